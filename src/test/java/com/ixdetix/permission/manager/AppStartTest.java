package com.ixdetix.permission.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdetix.permission.manager.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Runs AsyncTasks on the calling thread, so StartActivity's count task ends before idle(). */
    static void directTasks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app again over what is installed now, with its billing answers delivered. */
    static void startApp() {
        TestApps.startApp();
        idle();
    }

    /** Starts the launcher activity from the launcher intent, laid out. */
    static StartActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        return activity;
    }

    static String text(StartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        directTasks();
        TestApps.install("com.example.sms", "Sms App", false,
                new String[]{"android.permission.READ_SMS", "android.permission.READ_CONTACTS"}, "android.permission.READ_SMS");
        TestApps.install("com.example.cam", "Cam App", false, new String[]{"android.permission.CAMERA"});
        TestApps.install("com.example.sys", "Sys App", true, new String[]{"android.permission.READ_CONTACTS"});
    }

    @Test
    public void startShowsCountsAndHidesAdsForNonStoreUser() {
        startApp();
        StartActivity activity = launch();

        // The two user apps and the app itself; the system app is not counted.
        assertEquals("3", text(activity, R.id.installed_app_count_txt));
        // Only the SMS/Contacts app is high-risk: Camera is not, and system apps are skipped.
        assertEquals("1", text(activity, R.id.highrisk_app_count_txt));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_ad_free).getVisibility());
    }

    @Test
    public void highRiskCountDoesNotGrowWhenScreenIsCreatedAgain() {
        startApp();
        launch();
        StartActivity again = launch();

        assertEquals("1", text(again, R.id.highrisk_app_count_txt));
    }
}
