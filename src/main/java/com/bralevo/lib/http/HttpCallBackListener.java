/*
 * Callback that is handed the HttpResult a request produced.
 */
package com.bralevo.lib.http;

public interface HttpCallBackListener<T> {

    void onBack(HttpResult<T> result);
}
