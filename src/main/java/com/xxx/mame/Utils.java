package com.xxx.mame;

import android.content.Context;
import android.os.Environment;

public class Utils {

    /**
     * Also the name of the preferences file that MainActivity and LaunchActivity share.
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getExternalStorageDir(Context context) {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
