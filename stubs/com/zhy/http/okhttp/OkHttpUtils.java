// Stand-in for okhttputils (com.zhy:okhttputils), which no registry serves: the calls the app makes,
// handing the real work to okhttp3 and delivering results on the main looper.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient != null ? okHttpClient : new OkHttpClient();
    }

    /**
     * Sets the client every request of this class uses (replaces an earlier one).
     */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        // Every call here builds a new instance, unlike okhttputils, whose initClient creates one
        // only while none exists and then returns that first instance, ignoring later clients.
        synchronized (OkHttpUtils.class) {
            mInstance = new OkHttpUtils(okHttpClient);
        }
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(null);
                }
            }
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Runs r on the main thread.
     */
    public void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
