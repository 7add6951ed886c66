package com.ixdetix.permission.manager.appmonitor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.ixdetix.permission.manager.appmonitor.data.DataManager;
import com.ixdetix.permission.manager.appmonitor.ui.AppMonitorActivity;

/**
 * Opens the usage-access settings and waits for the user to grant access, then opens the
 * app monitor.
 */
public class AppService extends Service {

    private static final String SERVICE_ACTION = "service_action";
    private static final String SERVICE_ACTION_CHECK = "service_action_check";
    private static final long CHECK_INTERVAL = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mCheckPermission = new Runnable() {
        @Override
        public void run() {
            if (DataManager.getInstance().hasPermission(AppService.this)) {
                Intent intent = new Intent(AppService.this, AppMonitorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            } else {
                mHandler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (SERVICE_ACTION_CHECK.equals(intent.getStringExtra(SERVICE_ACTION))) {
            Intent settings = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settings);
            // A second start restarts the polling rather than adding another.
            mHandler.removeCallbacks(mCheckPermission);
            mHandler.postDelayed(mCheckPermission, CHECK_INTERVAL);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mCheckPermission);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
