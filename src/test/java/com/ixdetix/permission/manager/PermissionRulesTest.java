/*
 * Checks Permission.transformText, which turns a full permission name into a list of group labels.
 * Each name in the table, prefixed with android.permission., must give a one-entry list holding
 * its label, and INTERNET must give an empty list. Several storage and media permissions share the
 * Storage label.
 */
package com.ixdetix.permission.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdetix.permission.manager.classes.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRulesTest {

    @Test
    public void permissionsMapToTheirGroupName() {
        String[][] cases = {
                {"READ_CALENDAR", "Calendar"}, {"CAMERA", "Camera"}, {"WRITE_CONTACTS", "Contacts"},
                {"GET_ACCOUNTS", "Accounts"}, {"ACCESS_COARSE_LOCATION", "Location"}, {"RECORD_AUDIO", "Microphone"},
                {"READ_CALL_LOG", "Telephone"}, {"BODY_SENSORS", "Body Sensors"}, {"RECEIVE_SMS", "SMS"},
                {"WRITE_EXTERNAL_STORAGE", "Storage"}, {"MANAGE_EXTERNAL_STORAGE", "Storage"},
                {"READ_MEDIA_IMAGES", "Storage"}, {"READ_MEDIA_VIDEO", "Storage"}, {"READ_MEDIA_AUDIO", "Storage"},
                {"BLUETOOTH_CONNECT", "Nearby Devices"}, {"POST_NOTIFICATIONS", "Notifications"}};
        Context context = RuntimeEnvironment.getApplication();
        for (String[] c : cases) {
            // The permission name is the failure message, so a wrong mapping names its case.
            assertEquals(c[0], List.of(c[1]), Permission.transformText(context, "android.permission." + c[0]));
        }
        // A permission outside every group yields an empty list rather than null, so callers can
        // test it with isEmpty.
        assertTrue(Permission.transformText(context, "android.permission.INTERNET").isEmpty());
    }
}
