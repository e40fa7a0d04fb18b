/*
 * Plain mutable holder with public fields. data carries the request-specific type T.
 */
package com.bralevo.lib.http;

/**
 * The answer {errcode, errmsg, data}; text holds the raw data (or body) text.
 * errcode stays -1 when no answer was read.
 */
public class HttpResult<T> {
    public int errcode = -1;
    public String errmsg;
    public T data;
    public String text;
}
