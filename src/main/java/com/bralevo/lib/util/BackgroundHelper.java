/*
 * Builds state-list backgrounds from one to three drawable resource ids, so a view shows a
 * different image when pressed or focused. When only one id is given, the pressed look is made by
 * darkening that bitmap in getDrawableFocused. The class extends View only to reach resources
 * through getResources. Its shared instance is created from BaseApplication.appContext.
 */
package com.bralevo.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.bralevo.lib.BaseApplication;

public class BackgroundHelper extends View {
    private static BackgroundHelper helper = null;

    /**
     * 单例化
     */
    public static BackgroundHelper getSingle() {
        if (helper == null) {
            helper = new BackgroundHelper(BaseApplication.appContext);
        }
        return helper;
    }

    private BackgroundHelper(Context context) {
        super(context);
    }

    public void setbg(View view, int... drawableId) {
        view.setBackgroundDrawable(getStateListDrawable(drawableId));
    }

    public StateListDrawable getStateListDrawable(int... drawableId) {
        StateListDrawable sd = new StateListDrawable();
        // With null or no ids, the returned StateListDrawable has no states, and the view gets an
        // empty background.
        if (drawableId != null && drawableId.length != 0) {
            Drawable normal = getResources().getDrawable(drawableId[0]);
            Drawable pressed = null;
            Drawable focused = null;
            // One id: the pressed and focused images are generated, and the normal drawable must
            // be a BitmapDrawable or the cast throws ClassCastException. Two ids: the second
            // serves both pressed and focused. Three ids: the second is focused and the third is
            // pressed.
            if (drawableId.length == 1) {
                // only one image: derive a darkened version for pressed/focused
                Bitmap bitmap = ((BitmapDrawable) normal).getBitmap();
                pressed = getDrawableFocused(bitmap);
                focused = pressed;
            } else if (drawableId.length == 2) {
                pressed = getResources().getDrawable(drawableId[1]);
                focused = pressed;
            } else if (drawableId.length == 3) {
                pressed = getResources().getDrawable(drawableId[2]);
                focused = getResources().getDrawable(drawableId[1]);
            }
            // Order matters because StateListDrawable uses the first entry whose state set
            // matches. The pressed and focused entries come before ENABLED_STATE_SET and
            // EMPTY_STATE_SET, which would otherwise match every enabled view.
            sd.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
            sd.addState(View.ENABLED_FOCUSED_STATE_SET, focused);
            sd.addState(View.ENABLED_STATE_SET, normal);
            sd.addState(View.FOCUSED_STATE_SET, focused);
            sd.addState(View.EMPTY_STATE_SET, normal);
        }
        return sd;
    }

    private Drawable getDrawableFocused(Bitmap bitmap) {
        // The darkened copy goes into a new bitmap of the same size, so the source bitmap is left
        // unchanged.
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        int alpha = 45;
        ColorMatrix cMatrix = new ColorMatrix();
        // Each red, green and blue channel becomes the input minus 45, clamped to 0..255, and
        // alpha is kept. For example, a pixel (200,120,30) becomes (155,75,0).
        cMatrix.set(new float[]{1, 0, 0, 0, -alpha,
                0, 1, 0, 0, -alpha,
                0, 0, 1, 0, -alpha,
                0, 0, 0, 1, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        new Canvas(bmp).drawBitmap(bitmap, 0, 0, paint);
        return new BitmapDrawable(getResources(), bmp);
    }
}
