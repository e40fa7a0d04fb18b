/*
 * Draws the signed-in username as a QR code, with the avatar from the bitmap extra painted over
 * its centre. onCreate works out the side length from the screen width and returns with no code
 * when no username is stored. Otherwise it calls createQRCode, which encodes with zxing's
 * QRCodeWriter, turns the bit matrix into a black-and-white bitmap and paints the avatar on top.
 */
package com.jm.jy.actvity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's QR code: the signed-in number encoded, with the avatar (extra "bitmap") in the
 * middle.
 */
public class QRCodeActivity extends NtsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrc);
        Back_Finsh();
        SetMidTitle("我的二维码");
        String username = NtsApplication.getInstance().getSpUtil().getString("username");
        ((TextView) findViewById(R.id.tv_username)).setText(username);
        Bitmap avatar = getIntent().getParcelableExtra("bitmap");
        // Two thirds of the screen width, e.g. 1080 pixels give a 720-pixel square. 480 is used
        // when the width reads as zero or less.
        int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        if (size <= 0) {
            size = 480;
        }
        if (TextUtils.isEmpty(username)) {
            return;
        }
        try {
            ((ImageView) findViewById(R.id.img_create_qrcode)).setImageBitmap(
                    createQRCode(username, size, avatar));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private Bitmap createQRCode(String content, int size, Bitmap avatar) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // High correction so the code still reads with the avatar over its middle.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone one module wide leaves more of the requested size to the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        // Sizes are read back from the matrix rather than assumed to equal the requested size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order, as setPixels expects: pixel (x, y) sits at y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (avatar != null) {
            // The avatar fills a centred square one fifth of the side, e.g. 720 gives 144 pixels
            // starting at (288, 288). drawBitmap scales it into that square whatever its own size.
            int logo = width / 5;
            int left = (width - logo) / 2;
            int top = (height - logo) / 2;
            new Canvas(bitmap).drawBitmap(avatar, null, new Rect(left, top, left + logo, top + logo), null);
        }
        return bitmap;
    }
}
