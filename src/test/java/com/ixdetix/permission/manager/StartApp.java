package com.ixdetix.permission.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdetix.permission.manager.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Robolectric boots the Application and the launcher activity from the
 * manifest, and this prints what the start screen shows. It is no test (surefire runs it only when
 * named with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Installed apps:  " + text(activity, R.id.installed_app_count_txt));
        System.out.println("High-risk apps:  " + text(activity, R.id.highrisk_app_count_txt));
        System.out.println("Ad area:         " + shown(activity, R.id.ad_layout));
        System.out.println("Ad-free icon:    " + shown(activity, R.id.img_ad_free));
        System.out.println("Info icon:       " + shown(activity, R.id.img_info));
        System.out.println("Permission button: " + text(activity, R.id.tvPermission));
    }

    private static CharSequence text(StartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static String shown(StartActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }
}
