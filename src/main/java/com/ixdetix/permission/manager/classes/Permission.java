/*
 * Turns one permission name into the display name of the group it belongs to, read from string
 * resources through the given Context. Six fixed lists hold the groups with several permissions,
 * and six more groups match a single permission by equals, so transformText walks one if/else
 * chain and stops at the first hit. A resource id of 0 marks that nothing matched, and the result
 * is a list holding either one name or none.
 */
package com.ixdetix.permission.manager.classes;

import android.content.Context;

import com.ixdetix.permission.manager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps a permission name to the display name of its group, using the same groups as
 * PermissionWiseActivity's list.
 */
public class Permission
{
    /**
     * Each list is static and shared by every call. contains compares with equals, so a permission
     * name must match exactly, case included.
     */
    private static final List<String> CALENDAR = Arrays.asList("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
    private static final List<String> CONTACTS = Arrays.asList("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
    private static final List<String> LOCATION = Arrays.asList("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    /**
     * Voicemail is listed under both its com.android and its android prefix, so either spelling
     * maps to the phone group.
     */
    private static final List<String> PHONE = Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
            "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.ADD_VOICEMAIL", "android.permission.USE_SIP", "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.READ_PHONE_NUMBERS", "android.permission.ANSWER_PHONE_CALLS");
    private static final List<String> SMS = Arrays.asList("android.permission.RECEIVE_MMS", "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.SEND_SMS");
    private static final List<String> STORAGE = Arrays.asList("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.MANAGE_EXTERNAL_STORAGE");

    /**
     * Returns a list holding the group's display name, or an empty list for a permission outside
     * the twelve groups.
     */
    public static List<String> transformText(Context context, String permission)
    {
        List<String> names = new ArrayList<>();
        // 0 works as the no-match marker because generated resource ids are never 0. For example,
        // "android.permission.INTERNET" falls through every branch, keeps 0 and yields an empty
        // list.
        int name_res = 0;
        if (CALENDAR.contains(permission)) {
            name_res = R.string.permission_name_calendar;
        } else if (permission.equals("android.permission.CAMERA")) {
            name_res = R.string.permission_name_camera;
        } else if (CONTACTS.contains(permission)) {
            name_res = R.string.permission_name_contacts;
        } else if (permission.equals("android.permission.GET_ACCOUNTS")) {
            name_res = R.string.permission_name_accounts;
        } else if (LOCATION.contains(permission)) {
            name_res = R.string.permission_name_location;
        } else if (permission.equals("android.permission.RECORD_AUDIO")) {
            name_res = R.string.permission_name_microphone;
        } else if (PHONE.contains(permission)) {
            name_res = R.string.permission_name_phone;
        } else if (permission.equals("android.permission.BODY_SENSORS")) {
            name_res = R.string.permission_name_sensors;
        } else if (SMS.contains(permission)) {
            name_res = R.string.permission_name_sms;
        } else if (STORAGE.contains(permission)) {
            name_res = R.string.permission_name_storage;
        } else if (permission.equals("android.permission.BLUETOOTH_CONNECT")) {
            name_res = R.string.permission_bluetooth;
        } else if (permission.equals("android.permission.POST_NOTIFICATIONS")) {
            name_res = R.string.permission_notification;
        }
        if (name_res != 0) {
            // Example: "android.permission.READ_SMS" misses the earlier checks, matches SMS, and
            // returns a one-element list holding the SMS group's string.
            names.add(context.getString(name_res));
        }
        return names;
    }
}
