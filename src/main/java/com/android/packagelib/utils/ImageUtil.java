/*
 * Loads local pictures at reduced size and quality, corrects their orientation, crops them square,
 * and downloads remote images into a cache directory. A typical local path is: readPictureDegree
 * on the file, getimage to decode and shrink it, rotaingImageView with that angle, then ImageCrop.
 * getImageURI stands apart: it names cached files by the MD5 of the url and writes through a
 * ".part" file.
 */
package com.android.packagelib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture helpers for the avatar and the shared images.
 */
public class ImageUtil {

    /** Longest side a picture is read at. */
    private static final int MAX_SIDE = 800;
    /** A read picture is recompressed until its JPEG is at most this many bytes. */
    private static final int MAX_BYTES = 100 * 1024;

    /** The rotation (0, 90, 180 or 270) the photo's EXIF orientation asks for. */
    public int readPictureDegree(String path) {
        // An IOException while reading the EXIF data counts as no rotation. Mirrored and
        // transposed orientations also fall to 0.
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Reads the picture at srcPath scaled down so its longer side is about MAX_SIDE, and
     * compressed to at most about 100 KB; null when it cannot be read.
     */
    public Bitmap getimage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // The sample doubles while halving once more still leaves the longer side at 800 or more.
        // For 3264 px: 1632 gives sample 2, 816 gives 4, and 408 stops the loop, so the picture is
        // decoded at 816. When no size could be read, the loop never runs and the decode below
        // returns null.
        while (longer / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        return compressImage(bitmap);
    }

    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality drops by 10 from 100 until the JPEG fits in 100 KB or quality reaches 10. At 10
        // the result is kept even if it is still larger.
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Decoding the JPEG bytes again yields a bitmap with the lossy compression applied. If
        // that decode fails, the uncompressed input is returned instead.
        Bitmap compressed = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
        return compressed != null ? compressed : image;
    }

    /** The bitmap turned by angle degrees. */
    public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // A null bitmap or a zero angle returns the same object, not a copy.
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing true filters the turned pixels. Width and height swap for 90 and 270 degrees.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The largest centred square of the bitmap. */
    public Bitmap ImageCrop(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        // The offsets centre the square: 800x600 gives a side of 600 at x 100, y 0.
        return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
    }

    /**
     * Downloads the image at url into cacheDir (once: a file already there is used as it is) and
     * returns the file's Uri.
     */
    public static Uri getImageURI(String url, File cacheDir) throws Exception {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        String name = MD5Util.MD5(url);
        int dot = url.lastIndexOf('.');
        if (dot > url.lastIndexOf('/') && url.length() - dot <= 5) {
            name += url.substring(dot);
        }
        File file = new File(cacheDir, name);
        // A file already cached is returned without being checked or downloaded again.
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(15000);
        try {
            // Any final status other than 200 throws before anything is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            // Bytes go to the ".part" file and are renamed only after the full copy. An
            // interrupted download therefore leaves nothing under the final name, and the next
            // call downloads again, overwriting the old part file.
            File part = new File(cacheDir, name + ".part");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            // Runs on every path, including the throws above.
            conn.disconnect();
        }
        return Uri.fromFile(file);
    }
}
