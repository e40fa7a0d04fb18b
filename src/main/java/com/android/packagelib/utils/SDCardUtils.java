/*
 * Ensures a directory exists beneath external storage, creating missing parents too. False means
 * it is neither present nor could be made.
 */
package com.android.packagelib.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    /**
     * Makes the directory at path (under external storage, e.g. "/NtsDownloads") when it is not
     * there; returns whether it exists afterwards.
     */
    public static boolean checkAndCreateDirectory(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
