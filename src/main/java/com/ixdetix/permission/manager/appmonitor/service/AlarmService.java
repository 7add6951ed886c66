package com.ixdetix.permission.manager.appmonitor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixdetix.permission.manager.appmonitor.data.AppItem;
import com.ixdetix.permission.manager.appmonitor.data.DataManager;
import com.ixdetix.permission.manager.appmonitor.db.DbHistoryExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records today's usage of each app in the history database, then stops.
 */
public class AlarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        for (AppItem item : DataManager.getInstance().getApps(this, 0, 0)) {
            DbHistoryExecutor.getInstance().insertItem(date, item);
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
