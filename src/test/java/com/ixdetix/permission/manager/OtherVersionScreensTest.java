package com.ixdetix.permission.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to lay out every row
public class OtherVersionScreensTest {

    @Before
    public void installApps() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestApps.install("com.example.sms", "Sms App", false, new String[]{"android.permission.READ_SMS"}, "android.permission.READ_SMS");
        TestApps.install("com.example.cam", "Cam App", false, new String[]{"android.permission.CAMERA"}, "android.permission.CAMERA");
        TestApps.install("com.example.sys", "Sys App", true, new String[]{"android.permission.CAMERA"}, "android.permission.CAMERA");
        TestApps.startApp();
    }

    /** The names the screen, started by intent (or its explicit intent if null), shows in its list. */
    static List<String> names(Class<? extends Activity> screen, Intent intent, int listId, int textId) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    static List<String> names(Class<? extends Activity> screen, int listId) {
        return names(screen, null, listId, R.id.appname);
    }

    @Test
    public void permissionCardListsAppsHoldingItsGroup() {
        Activity cards = Robolectric.buildActivity(AllPermissionListActivity.class).setup().get();
        cards.findViewById(R.id.menu_camera_card_view).performClick();
        assertEquals("Camera", AppHelper.Single_Permission_Name);
        Intent next = shadowOf(cards).getNextStartedActivity();
        assertEquals(ParticularPermissionAppActivity.class.getName(), next.getComponent().getClassName());
        List<String> apps = names(ParticularPermissionAppActivity.class, next, R.id.allapp_recycler_view, R.id.per_name_txt);
        assertEquals(List.of("Cam App"), apps);
    }

    @Test
    public void listScreensShowTheirApps() {
        List<String> high = names(HighRiskyAppActivity.class, R.id.allapp_recycler_view);
        assertTrue(high.contains("Sms App") && !high.contains("Cam App"));
        List<String> low = names(LowRiskyAppActivity.class, R.id.allapp_recycler_view);
        assertTrue(low.contains("Cam App") && !low.contains("Sms App"));
        List<String> installed = names(InstallAppsActivity.class, R.id.apps_recyclerview);
        assertTrue(installed.containsAll(List.of("Sms App", "Cam App")) && !installed.contains("Sys App"));
        assertEquals(List.of("Sys App"), names(SystemAppsActivity.class, R.id.apps_recyclerview));

        // With every user app high-risk (this app too, by its storage permission), the low-risk
        // screen shows its empty text.
        PermissionInfo storage = new PermissionInfo();
        storage.name = "android.permission.READ_EXTERNAL_STORAGE";
        storage.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(storage);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.cam");
        TestApps.startApp();
        Activity lowRisk = Robolectric.buildActivity(LowRiskyAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lowRisk.findViewById(R.id.notext).getVisibility());
    }
}
