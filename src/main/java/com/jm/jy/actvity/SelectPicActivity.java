/*
 * Lets the user pick a gallery image and returns a readable file path for it. It also provides two
 * static helpers that other screens use for media picks: pick starts a picker for a media
 * collection and MIME type, and getPath turns the returned Uri into a local file path. The
 * activity's own flow is button, pick, onActivityResult, getPath, then a result holding
 * photo_path. A cancelled pick or an unreadable file leaves the screen open with no result set.
 */
package com.jm.jy.actvity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery and returns RESULT_OK with its file path as "photo_path".
 */
public class SelectPicActivity extends NtsBaseActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult, so results for other requests are ignored.
     */
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        findViewById(R.id.btn_picture).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_picture:
                pick(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*", REQUEST_PICK);
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // jpg is used only as the extension of a cache copy whose type can't be found.
        String path = getPath(this, data.getData(), "jpg");
        if (TextUtils.isEmpty(path)) {
            MyToast.showShort(this, "无法读取该图片");
            return;
        }
        Intent result = new Intent();
        result.putExtra("photo_path", path);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Starts the gallery picker for the media collection, or any app that gives content of the
     * type when there is no gallery.
     */
    static void pick(Activity activity, Uri collection, String type, int requestCode) {
        // ACTION_PICK with a media collection Uri opens the gallery for that collection.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(collection, type);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType(type);
            content.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                activity.startActivityForResult(content, requestCode);
            } catch (ActivityNotFoundException e1) {
                MyToast.showShort(activity, "没有可用的相册");
            }
        }
    }

    /**
     * The file path of a picked item: the file itself for a file Uri, the media store's path when
     * it has one, else a copy in the cache directory. Null when nothing can be read.
     */
    static String getPath(Context context, Uri uri, String defaultExt) {
        // A file Uri already names a path on disk, so it is returned without a lookup or a copy.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // The media store's DATA column can be empty or point to a file this app can't
                // read; both cases fall through to the copy below.
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The extension comes from the MIME type, e.g. image/png gives png. A null type or a type
        // with no known extension falls back to defaultExt.
        String mime = context.getContentResolver().getType(uri);
        String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        if (TextUtils.isEmpty(ext)) {
            ext = defaultExt;
        }
        // The millisecond timestamp in the name keeps successive picks from overwriting each other
        // in the cache directory.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + "." + ext);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null for some providers; nothing is copied then and the
            // caller gets null.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening or copying yields null, which both callers treat as an
            // unreadable file.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
