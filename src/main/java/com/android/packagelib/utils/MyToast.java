/*
 * Shows a short toast with the message, and does nothing when no context is given.
 */
package com.android.packagelib.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    public static void showShort(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
