/*
 * Fetches an APK through the system DownloadManager and drives a progress dialog by polling the
 * download every half second on the main thread, then offers to install the file. Callers may run
 * checkUpdateInfo first (it sets apkName and clears an earlier copy), then call
 * showDownloadDialog, which enqueues the download, shows the dialog and schedules poll. poll
 * reschedules itself until the download succeeds or fails, then hands over to askInstall and
 * installApk. All of these share downloadManager and downloadId.
 */
package com.jm.jy.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

/**
 * Downloads a new version of the app (the APK at url) while a progress dialog shows how far it
 * got, then asks to install it.
 */
public class UpdateManager {

    private static final String APK_MIME = "application/vnd.android.package-archive";
    /**
     * Poll interval in milliseconds; each tick runs one DownloadManager query.
     */
    private static final long POLL_MS = 500;

    private Context mContext;
    private String updateMsg;
    private String apkUrl;
    private String apkName;

    private DownloadManager downloadManager;
    /**
     * Stays -1 until enqueue returns an id. The cancel button, poll and installApk all use this
     * id.
     */
    private long downloadId = -1;
    private ProgressDialog progressDialog;
    /**
     * Tied to the main looper, so poll, which updates the dialog, runs on the UI thread whatever
     * thread built this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context, String updateMsg, String apkUrl) {
        this.mContext = context;
        this.updateMsg = updateMsg;
        this.apkUrl = apkUrl;
    }

    /**
     * Works out the APK's file name and removes an earlier download of it, so the new version is
     * fetched again.
     *
     * @return false when there is no download address
     */
    public boolean checkUpdateInfo() {
        if (TextUtils.isEmpty(apkUrl)) {
            return false;
        }
        // The file name is the URL's last path segment when it ends in ".apk", otherwise
        // "update.apk". A path ending "/app-2.apk" gives "app-2.apk"; one ending "/download?id=3"
        // has the last segment "download" and so gives "update.apk".
        String name = Uri.parse(apkUrl).getLastPathSegment();
        if (TextUtils.isEmpty(name) || !name.endsWith(".apk")) {
            name = "update.apk";
        }
        apkName = name;
        // getExternalFilesDir returns null when external storage is unavailable. No old file is
        // removed then, but true is still returned.
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null) {
            File old = new File(dir, apkName);
            if (old.exists()) {
                // Removes the earlier copy so the file under this name comes from the new
                // download. The result of delete is not checked.
                old.delete();
            }
        }
        return true;
    }

    /**
     * Starts the download and shows its progress; cancelling the dialog cancels the download.
     */
    public void showDownloadDialog() {
        // checkUpdateInfo runs here only when apkName is still null. A caller who already ran it
        // does not have the directory cleaned a second time.
        if (apkName == null && !checkUpdateInfo()) {
            Toast.makeText(mContext, "下载地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
            request.setTitle(apkName);
            request.setMimeType(APK_MIME);
            // Saved in the app's own external Downloads directory, the same directory
            // checkUpdateInfo cleans.
            request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, apkName);
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "无法下载新版本", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("软件版本更新");
        if (!TextUtils.isEmpty(updateMsg)) {
            progressDialog.setMessage(updateMsg);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Not cancelable, so the back key cannot hide the dialog while poll keeps running. Only
        // the negative button stops it.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Polling is stopped before the download is removed. Otherwise a queued poll would
                // find no row for the id, treat that as failure and show the failure toast.
                handler.removeCallbacks(poll);
                downloadManager.remove(downloadId);
                dialog.dismiss();
            }
        });
        progressDialog.show();
        // The first poll runs after one interval; from then on poll reschedules itself.
        handler.postDelayed(poll, POLL_MS);
    }

    /** Reads the download's state, updates the dialog, and goes on until it ends. */
    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            // The PENDING default means a null cursor simply leads to another poll.
            int status = DownloadManager.STATUS_PENDING;
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        if (total > 0) {
                            // The percentage comes from bytes, e.g. 3,000,000 of 12,000,000 gives
                            // 25. The multiplication is done in long, so large sizes do not
                            // overflow. Total is -1 until the size is known, and the bar does not
                            // move meanwhile.
                            progressDialog.setProgress((int) (done * 100 / total));
                        }
                    } else {
                        // No row for the id is treated as a failure, which ends polling.
                        status = DownloadManager.STATUS_FAILED;
                    }
                } finally {
                    cursor.close();
                }
            }
            // Success and failure end the loop. Any other status, such as pending, running or
            // paused, posts another poll.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                askInstall();
            } else if (status == DownloadManager.STATUS_FAILED) {
                progressDialog.dismiss();
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
            } else {
                handler.postDelayed(this, POLL_MS);
            }
        }
    };

    private void askInstall() {
        new AlertDialog.Builder(mContext)
                .setTitle("软件版本更新")
                .setMessage("新版本已下载完成，是否安装？")
                .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installApk();
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void installApk() {
        // Asks DownloadManager for a content URI of the finished file instead of building a file
        // path. The read-permission flag below lets the installer open it.
        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
        if (uri == null) {
            Toast.makeText(mContext, "找不到安装包", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // NEW_TASK lets this start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "无法安装", Toast.LENGTH_SHORT).show();
        }
    }
}
