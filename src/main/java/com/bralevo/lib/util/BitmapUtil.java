/*
 * Shrinks images in two stages. compressWidthAndHeight lowers the pixel dimensions by decoding
 * with a sample size derived from the maximum width and height. compressSize then re-encodes as
 * JPEG at falling quality until the byte size is near a KB limit. compress chains both stages for
 * a file path. compressPicFile writes the result beside the source with a ".temp" suffix through
 * saveImg, which also recycles the bitmap.
 */
package com.bralevo.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 操作图片的工具类
 */

public class BitmapUtil {
    private static BitmapUtil bitmapUtil = null;
    private static final int QUALITY = 80;

    public static BitmapUtil getSingle() {
        if (bitmapUtil == null) {
            bitmapUtil = new BitmapUtil();
        }
        return bitmapUtil;
    }

    /**
     * 将图片路径为srcFile压缩成pw*ph中大小为接近最大存储空间为maxK
     *
     * @param srcFile 图片的路径
     * @param pw      图片宽度
     * @param ph      高度
     * @param maxK    最大值
     * @return 压缩后的图片, null when srcFile is no image
     */
    public Bitmap compress(final String srcFile, final int pw, final int ph, final int maxK) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcFile);
        // decodeFile gives null when the path can't be decoded, so both stages are skipped.
        if (bitmap == null) {
            return null;
        }
        bitmap = compressWidthAndHeight(bitmap, pw, ph);
        bitmap = compressSize(bitmap, maxK);
        return bitmap;
    }

    /**
     * 将图片路径为srcFile压缩成pw*ph中大小为接近最大存储空间为maxK
     *
     * @param srcFile 图片的路径
     * @param pw      图片宽度
     * @param ph      高度
     * @param maxK    最大值
     * @return 生产的图片名称
     */
    public String compressPicFile(final String srcFile, final int pw, final int ph, final int maxK) {
        //文件尺寸压缩
        Bitmap bitmap = compress(srcFile, pw, ph, maxK);
        // saveImg recycles the bitmap, so only the returned path is usable afterwards; the source
        // file itself is never overwritten.
        if (bitmap != null && saveImg(srcFile + ".temp", bitmap)) {
            return srcFile + ".temp";
        }
        return null;
    }


    /**
     * 质量压缩方法
     *
     * @param image
     * @param maxK  最大值
     * @return 压缩后的图片
     */
    public Bitmap compressSize(Bitmap image, final int maxK) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first encode at 100 only measures the size. The loop then tries 100, 90, … down to 0
        // and stops once options reaches -10, so the result can still exceed maxK. The size check
        // uses integer KB, so 100 KB plus 1023 bytes still counts as 100.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > maxK && options >= 0) { // 循环判断如果压缩后图片是否大于maxK kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // Returns a fresh decode of the JPEG bytes; the input image is not recycled here.
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }

    /**
     * 按最大宽高进行采样压缩
     *
     * @param image 原图
     * @param pw    最大宽度
     * @param ph    最大高度
     * @return 压缩后的图片
     */
    public Bitmap compressWidthAndHeight(final Bitmap image, int pw, int ph) {

        final int MAX_WIDTH = pw;
        final int MAX_HEIGHT = ph;
        //读取图片，不申请内存，获得图片大小
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (out.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            out.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, out);//这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(out.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; //只解析图片边沿，获取宽高(此时返回的bm为空)
        // This bounds-only pass consumes isBm, which is why a second stream over the same bytes is
        // created for the real decode.
        BitmapFactory.decodeStream(isBm, null, opts);
        opts.inJustDecodeBounds = false;
        int originWidth = opts.outWidth;
        int originHeight = opts.outHeight;
        // Square images take the width branch. Example: 4000×3000 with pw 1000 gives 4000/1000 =
        // 4. 3000×4000 with ph 800 gives 5, which BitmapFactory rounds down to the power of two 4.
        if (originWidth >= originHeight && originWidth > MAX_WIDTH) {
            //以宽度为基准转换
            opts.inSampleSize = (int) (opts.outWidth / (float) MAX_WIDTH);
        } else if (originWidth < originHeight && originHeight > MAX_HEIGHT) {
            //以高度为基准转换
            opts.inSampleSize = (int) (opts.outHeight / (float) MAX_HEIGHT);
        }
        // Images already within both limits leave inSampleSize at 0, which is raised to 1 so the
        // image decodes at full size.
        if (opts.inSampleSize <= 0) {
            opts.inSampleSize = 1;
        }
        //生产图片
        ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());
        return BitmapFactory.decodeStream(is, null, opts);
    }

    /**
     * 用于保存图片，将参数bitmap保存为一张图片
     *
     * @param path   保存name
     * @param bitmap 需要保存图片
     * @return true为保存成功，false代表保存失败
     */
    public boolean saveImg(String path, Bitmap bitmap) {
        File checkFile = new File(path);
        if (!checkFile.exists()) {
            // Missing parent directories are created; a createNewFile failure is only printed, and
            // the stream open below then turns it into a false result.
            checkFile.getParentFile().mkdirs();
            try {
                checkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        boolean result = false;
        try {
            FileOutputStream fos = new FileOutputStream(checkFile);
            // Saved files always use QUALITY 80, whatever quality compressSize settled on.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.close();

        } catch (Exception e) {
            result = false;
            e.printStackTrace();

        }
        // The bitmap is recycled whether or not the save succeeded.
        bitmap.recycle();
        return result;
    }
}
