/*
 * Checks whether files exist relative to the external storage root, which is read once when the
 * object is built.
 */
package com.jm.jy.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    private File sdRoot;

    public FileUtils() {
        sdRoot = Environment.getExternalStorageDirectory();
    }

    /**
     * Whether the file exists, its name taken under external storage (e.g. "/NtsDownloads/a.mp3").
     */
    public boolean isFileExist(String fileName) {
        // File(parent, child) joins a child with a leading "/" under sdRoot as well.
        return new File(sdRoot, fileName).exists();
    }
}
