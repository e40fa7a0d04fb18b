/*
 * Hook that receives a request's headers and params and returns the maps to be used in their
 * place.
 */
package com.bralevo.lib.http;

import java.util.Map;

/**
 * Headers and params shared by every request of HttpRequest.
 */
public interface IHttpParams {

    Map<String, String> getHeaders(Map<String, String> headers);

    Map<String, String> getParams(Map<String, String> params);
}
