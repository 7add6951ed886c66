package com.ixdetix.permission.manager.appmonitor.log;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The app-monitor log file on external storage.
 */
public class FileLogManager {

    private static final String FOLDER_NAME = "PermissionManager";
    private static final String FILE_NAME = "log.txt";

    /**
     * Creates the log folder and file when missing. Needs the storage permission.
     */
    public static void init() {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
        File file = new File(folder, FILE_NAME);
        try {
            if (!file.exists()) {
                folder.mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
