/*
 * Reads the running package's version code from PackageManager, falling back to -1 when the
 * package lookup fails.
 */
package com.android.packagelib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** The app's version code; -1 when it cannot be read. */
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
