package com.ixdetix.permission.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdetix.permission.manager.EUGeneralClass;
import com.ixdetix.permission.manager.R;

/**
 * Privacy policy, rate and share.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        findViewById(R.id.rel_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InfoActivity.this, PrivacyPolicyActivity.class));
            }
        });
        findViewById(R.id.rel_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EUGeneralClass.RateApp(InfoActivity.this);
            }
        });
        findViewById(R.id.rel_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EUGeneralClass.ShareApp(InfoActivity.this);
            }
        });
    }
}
