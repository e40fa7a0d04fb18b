/*
 * Plain holder that NtsHttpRequest fills and hands to the listener; its fields are public and set
 * directly, with no checks.
 */
package com.android.packagelib.http;

/**
 * The answer of a NtsHttpRequest post. errcode 0 is success: errmsg then holds the JSON text of
 * the server's data and data holds it parsed into the class asked for (an object gives one
 * instance, an array a List). Otherwise errmsg is the server's message and data its data as parsed
 * JSON, or errmsg is the failure's message
 * with errcode -1 when no answer came.
 */
public class HttpResult {
    public int errcode;
    public String errmsg;
    public Object data;
}
