/*
 * Callback that NtsHttpRequest.post calls once per request, on the main thread.
 */
package com.android.packagelib.http;

/**
 * Receives the answer of a NtsHttpRequest post, on the main thread.
 */
public interface HttpCallBackListener {
    void onBack(HttpResult result);
}
