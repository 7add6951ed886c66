package com.ixdetix.permission.manager.appmonitor.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.fragment.PermissionWiseFragment;

/**
 * The app monitor screen: hosts PermissionWiseFragment.
 */
public class AppMonitorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_monitor);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new PermissionWiseFragment())
                    .commit();
        }
    }
}
