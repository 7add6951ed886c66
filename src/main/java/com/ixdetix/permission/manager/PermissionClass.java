/*
 * Requests and checks this app's image-reading storage permission for an Activity held in a static
 * field, and offers a dialog that sends the user to the app's system settings page. The
 * constructor stores that Activity, and every static method reads it, so an instance must be
 * created before any of them is called. On API 33 and up only READ_MEDIA_IMAGES is involved; below
 * that the pair READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE is. HasPermission,
 * checkRequestPermissionRationale and RequestPermissions all work on the same API-dependent set
 * that permissions() returns.
 */
package com.ixdetix.permission.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionClass {
    /**
     * Request code passed to requestPermissions; the Activity's onRequestPermissionsResult
     * receives the answer with this value.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * Shared by every static method; each new instance replaces it with its own Activity.
     */
    public static Activity activity;

    public static String[] storage_permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] storage_permissions_33 = {Manifest.permission.READ_MEDIA_IMAGES};

    public static String[] permissions() {
        // Example: on API 33 this returns one entry, READ_MEDIA_IMAGES; on API 32 it returns both
        // legacy storage permissions.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? storage_permissions_33 : storage_permissions;
    }

    public PermissionClass(Activity activity) {
        PermissionClass.activity = activity;
    }

    public static void RequestPermissions() {
        try {
            // Shows the system prompt for the set from permissions(); the answer arrives later, so
            // returning from here says nothing about whether anything was granted.
            ActivityCompat.requestPermissions(activity, permissions(), REQUEST_CODE_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean HasPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED)) {
                return true;
            } else {
                return false;
            }
        } else {
            // Below API 33 both legacy permissions must be granted; READ granted alone still gives
            // false.
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                return true;
            } else {
                return false;
            }
        }
    }


    public static boolean checkRequestPermissionRationale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                return true;
            } else {
                return false;
            }
        } else {
            // Unlike HasPermission, a rationale request for either permission is enough to return
            // true.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return true;
            } else {
                return false;
            }
        }
    }


    public static void openSettingDialog() {
        // A new dialog is built on each call, so two calls show two dialogs.
        final Dialog conform_dialog = new Dialog(activity, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_permissions);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens this app's details page in system settings, where permissions can be
                    // granted by hand; if nothing handles the intent, the exception is printed and
                    // the dialog still closes.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }
}
