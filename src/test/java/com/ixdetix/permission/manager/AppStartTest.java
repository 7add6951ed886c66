package com.ixdetix.permission.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdetix.permission.manager.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsCounts() {
        TestApps.install("com.example.sms", "Sms App", false, new String[]{"android.permission.READ_SMS", "android.permission.CAMERA"}, "android.permission.READ_SMS");
        TestApps.install("com.example.cam", "Cam App", false, new String[]{"android.permission.CAMERA"});
        TestApps.install("com.example.sys", "Sys App", true, new String[]{"android.permission.READ_CONTACTS"});
        TestApps.startApp();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        StartActivity activity = controller.get();
        System.out.println("installed=" + ((TextView) activity.findViewById(R.id.installed_app_count_txt)).getText());
        System.out.println("high=" + ((TextView) activity.findViewById(R.id.highrisk_app_count_txt)).getText());
        System.out.println("ad_layout=" + activity.findViewById(R.id.ad_layout).getVisibility());
        System.out.println("rows=" + AppHelper.array_PermisionClass.size());
        for (Object o : AppHelper.array_PermisionClass) { com.ixdetix.permission.manager.classes.PermissionListClass p = (com.ixdetix.permission.manager.classes.PermissionListClass) o; System.out.println(p.Permission_App_Name + " " + p.Permission_Name + " granted=" + p.Permission_isGRANTED + " dang=" + p.Permission_isDangerous + " sys=" + p.Permission_System_App); }
    }
}
