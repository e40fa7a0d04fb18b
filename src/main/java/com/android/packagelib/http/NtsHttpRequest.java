/*
 * Sends form POSTs with one shared OkHttp client and turns every outcome into an HttpResult. post
 * builds the request and enqueues it; on OkHttp's callback thread the body is read and parse
 * decodes the {errcode, errmsg, data} answer; deliver then posts the result to the main thread.
 * Every path, including a bad url, ends in exactly one deliver call.
 */
package com.android.packagelib.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the backend. The server answers {errcode, errmsg, data}; see HttpResult for what
 * the listener gets. The request runs on a background thread and the listener is called on the
 * main thread.
 */
public class NtsHttpRequest {

    /** errcode of a post that got no usable answer. */
    private static final int FAILED = -1;

    private static NtsHttpRequest instance;

    /**
     * Timeouts: 15 s to connect, 30 s each to read and write.
     */
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NtsHttpRequest() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized NtsHttpRequest getInstance() {
        if (instance == null) {
            instance = new NtsHttpRequest();
        }
        return instance;
    }

    /**
     * Posts params form-encoded to url (absolute). clazz is the type data is parsed into; null
     * leaves data as parsed JSON, String.class gives its text.
     */
    public void post(String url, Map<String, String> params, final HttpCallBackListener listener,
                     final Class<?> clazz) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                // Entries with a null key or value are left out of the form.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        Request request;
        try {
            // A url that OkHttp cannot parse throws here; the listener then gets errcode -1 with
            // the exception's message, still on the main thread.
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (RuntimeException e) {
            deliver(listener, failure(e));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, failure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResult result;
                try {
                    if (!response.isSuccessful()) {
                        result = new HttpResult();
                        result.errcode = FAILED;
                        // A non-2xx status gives errcode -1 and, for example, errmsg "HTTP 500";
                        // the body is not read.
                        result.errmsg = "HTTP " + response.code();
                    } else {
                        result = parse(response.body().string(), clazz);
                    }
                } catch (Exception e) {
                    // A failed body read or a parse error ends here as errcode -1.
                    result = failure(e);
                } finally {
                    // Closed on every path so the connection is released.
                    response.close();
                }
                deliver(listener, result);
            }
        });
    }

    static HttpResult parse(String body, Class<?> clazz) {
        HttpResult result = new HttpResult();
        // OrderedField keeps the server's key order, so the JSON text rebuilt into errmsg lists
        // fields as they came.
        JSONObject answer = JSON.parseObject(body, Feature.OrderedField);
        Integer errcode = answer == null ? null : answer.getInteger("errcode");
        // An answer with no errcode counts as failed, with the whole body in errmsg.
        if (errcode == null) {
            result.errcode = FAILED;
            result.errmsg = "bad answer: " + body;
            return result;
        }
        result.errcode = errcode;
        // On a server error, data is left as parsed, whatever clazz was asked for.
        if (errcode != 0) {
            result.errmsg = answer.getString("errmsg");
            result.data = answer.get("data");
            return result;
        }
        Object data = answer.get("data");
        String text;
        // Example: data {"id":1} gives errmsg {"id":1}; a string is kept as it is rather than
        // quoted; absent data gives an empty string.
        if (data == null) {
            text = "";
        } else if (data instanceof String) {
            text = (String) data;
        } else {
            text = JSON.toJSONString(data);
        }
        result.errmsg = text;
        if (data == null || clazz == null) {
            result.data = data;
        } else if (clazz == String.class) {
            result.data = text;
        } else if (data instanceof JSONArray) {
            result.data = JSON.parseArray(text, clazz);
        } else if (data instanceof JSONObject) {
            result.data = JSON.parseObject(text, clazz);
        } else {
            // Any other value, such as a number or boolean, is converted straight to clazz.
            result.data = answer.getObject("data", clazz);
        }
        return result;
    }

    private static HttpResult failure(Exception e) {
        HttpResult result = new HttpResult();
        result.errcode = FAILED;
        // For an exception without a message, its toString is used instead.
        result.errmsg = e.getMessage() != null ? e.getMessage() : e.toString();
        return result;
    }

    private void deliver(final HttpCallBackListener listener, final HttpResult result) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBack(result);
            }
        });
    }
}
