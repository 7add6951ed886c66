package com.ixdetix.permission.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.fragment.AllInstalledFragment;
import com.ixdetix.permission.manager.fragment.SystemAppsFragment;

/**
 * Two tabs: the user-installed apps and the system apps.
 */
public class MainPermissionActivity extends AppCompatActivity {

    TextView tab_installed, tab_system;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_permission);

        tab_installed = findViewById(R.id.tab_installed);
        tab_system = findViewById(R.id.tab_system);
        tab_installed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTab(new AllInstalledFragment(), tab_installed, tab_system);
            }
        });
        tab_system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTab(new SystemAppsFragment(), tab_system, tab_installed);
            }
        });

        if (savedInstanceState == null) {
            ShowTab(new AllInstalledFragment(), tab_installed, tab_system);
        }
    }

    private void ShowTab(Fragment fragment, TextView selected_tab, TextView other_tab) {
        selected_tab.setSelected(true);
        other_tab.setSelected(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
