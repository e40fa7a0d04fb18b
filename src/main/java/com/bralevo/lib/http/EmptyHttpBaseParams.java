/*
 * A pass-through IHttpParams that returns the very header and param maps it receives, adding and
 * changing nothing.
 */
package com.bralevo.lib.http;

import java.util.Map;

/**
 * No shared headers; the params as given.
 */
public class EmptyHttpBaseParams implements IHttpParams {

    @Override
    public Map<String, String> getHeaders(Map<String, String> headers) {
        return headers;
    }

    @Override
    public Map<String, String> getParams(Map<String, String> params) {
        return params;
    }
}
