/*
 * Holds one static context for the QR helpers, preferring the application context. getContext
 * returns null until init has run.
 */
package com.google.zxing;

import android.content.Context;

/**
 * The context the QR helpers use; the application sets it with init in its onCreate.
 */
public class Qr {
	private static Context context;

	public static void init(Context ctx) {
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
	}

	public static Context getContext() {
		return context;
	}
}
