/*
 * Sends HTTP GET, form POST and multipart POST requests through a single shared OkHttpUtils
 * client, and turns each JSON reply into an HttpResult for a listener. Relative URLs are resolved
 * against an API domain that is read from the "config" preferences, or from the home_url string
 * when none is stored, and setApiDomain persists it. get, post and postFile pass their headers and
 * params through the replaceable IHttpParams object, while simplePost sends its URL and maps as
 * given. JMCallBack parses each reply, converts data to the requested type when errcode is 0, and
 * sends both successes and transport errors to the listener's onBack.
 */
package com.bralevo.lib.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralevo.lib.BaseApplication;
import com.bralevo.lib.R;
import com.bralevo.lib.util.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class HttpRequest {
    private static final String KEY_API_DOMAIN = "api_domain";
    /**
     * Created on the first getSingle call and reused after that.
     */
    private static HttpRequest mBaseRequest;
    private static Context mContext = null;
    private String mApiDomain;
    /**
     * Used until setHttpBaseParams installs a different one.
     */
    IHttpParams requestParams = new EmptyHttpBaseParams();
    private SharedPreferences mSharedPreferences;

    private HttpRequest(Context context) {
        // initClient sets the client used by every OkHttpUtils call in the process, so these
        // 10-second connect and read timeouts apply globally.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS).build();

        OkHttpUtils.initClient(okHttpClient);
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        // mApiDomain is still null at this point, so the lookup yields null when no domain is
        // stored and the home_url resource is used instead.
        String apiDomain = mSharedPreferences.getString(KEY_API_DOMAIN, mApiDomain);
        if (!TextUtils.isEmpty(apiDomain)) {
            mApiDomain = apiDomain;
        } else {
            mApiDomain = context.getString(R.string.home_url);
        }
    }

    private String getAbsoluteUrl(String relativeUrl) {
        // The domain and path are joined with no separator added: a domain "D" and path
        // "user/login" give "Duser/login", so one of the two must supply the slash.
        if (!relativeUrl.startsWith("http:") && !relativeUrl.startsWith("https:")) {
            return mApiDomain + relativeUrl;
        }
        return relativeUrl;
    }


    public static HttpRequest getSingle() {
        // BaseApplication.appContext must already be set before the first call, since the
        // constructor reads preferences and resources from it.
        if (mBaseRequest == null) {
            mBaseRequest = new HttpRequest(BaseApplication.appContext);
        }
        return mBaseRequest;
    }

    public void cancelRequest(String str) {
    }

    public void get(String relativeUrl, Map<String, String> callParams, Class<?> responseType, HttpCallBackListener<?> httpCallBackListener) {

        String url = getAbsoluteUrl(relativeUrl);
        Map<String, String> headers = requestParams.getHeaders(null);
        Map<String, String> params = requestParams.getParams(callParams);
        GetBuilder builder = OkHttpUtils
                .get()
                .url(url);
        // The request runs asynchronously, and the listener is reached only through JMCallBack.
        builder.headers(headers).params(params).build().execute(new JMCallBack(httpCallBackListener, responseType));

    }

    public String getApiDomain() {
        return this.mApiDomain;
    }

    public void post(String relativeUrl, Map<String, String> callParams, Class<?> responseType, HttpCallBackListener<?> httpCallBackListener) {

        String url = getAbsoluteUrl(relativeUrl);
        Map<String, String> headers = requestParams.getHeaders(null);
        Map<String, String> params = requestParams.getParams(callParams);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(url);
        builder.headers(headers).params(params).build().execute(new JMCallBack(httpCallBackListener, responseType));
    }

    public void postFile(String relativeUrl, Map<String, String> callParams, Map<String, File> files, Class<?> responseType, HttpCallBackListener<?> httpCallBackListener) {

        String url = getAbsoluteUrl(relativeUrl);
        Map<String, String> headers = requestParams.getHeaders(null);
        Map<String, String> params = requestParams.getParams(callParams);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .files("upfile[]", files)
                .url(url);
        builder.headers(headers).params(params).build().execute(new JMCallBack(httpCallBackListener, responseType));
    }

    public void setApiDomain(String apiDomain) {
        this.mApiDomain = apiDomain;
        // commit writes synchronously, so the domain is stored before this returns and the next
        // constructor prefers it over home_url.
        this.mSharedPreferences.edit().putString(KEY_API_DOMAIN, apiDomain).commit();
    }

    public void setHttpBaseParams(IHttpParams httpBaseParams) {
        // A null argument is ignored, so the current params object stays in use.
        if (httpBaseParams != null) {
            this.requestParams = httpBaseParams;
        }
    }

    public void simplePost(String url, Map<String, String> params, Class<?> responseType, HttpCallBackListener<?> listener) {
        Log.d("http", url + "\n" + params);
        simplePost(url, null, params, responseType, listener);
    }

    /**
     * The URL is used as given, without domain resolution or requestParams, so only these headers
     * and params are sent.
     */
    public void simplePost(String url, Map<String, String> headers, Map<String, String> params, Class<?> responseType, HttpCallBackListener<?> listener) {
        Log.d("http", url + "\n" + params);
        OkHttpUtils.post()
                .url(url)
                .headers(headers)
                .params(params).
                build().execute(new JMCallBack(listener, responseType));
    }


    class JMCallBack<T> extends Callback<HttpResult<T>> {
        private HttpCallBackListener<T> httpCallBackListener;
        private Class<?> responseType;

        JMCallBack(HttpCallBackListener<T> httpCallBackListener, Class<?> responseType) {
            this.httpCallBackListener = httpCallBackListener;
            this.responseType = responseType;
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            Log.d(progress + "  " + total + " " + id);
            super.inProgress(progress, total, id);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures become an HttpResult that carries only errmsg, and they go
            // through onResponse so the listener has one entry point for both outcomes.
            HttpResult result = new HttpResult();
            result.errmsg = e.getMessage();
            onResponse(result, id);
        }

        @Override
        public void onResponse(HttpResult<T> result, int id) {
            // Exceptions thrown by the listener are caught here, logged and shown as a long toast
            // instead of propagating into the HTTP library.
            try {
                httpCallBackListener.onBack(result);
            } catch (Exception e) {
                Log.e("http", e);
                Toast.makeText(BaseApplication.appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public HttpResult<T> parseNetworkResponse(Response response, int id)
                throws Exception {
            HttpResult result = new HttpResult<>();
            try {
                String text = response.body().string();
                result.text = text;
                Log.i("http", response.request().url() + "\n result = " + text);

                // Parsing replaces the result object, so the raw body stored in text survives only
                // if this parse throws; otherwise text becomes data's JSON form when data is
                // present.
                result = JSON.parseObject(text, HttpResult.class);
                if (result.data != null) {
                    result.text = result.data.toString();
                }
                // Data is converted only when errcode is 0: a JSON object becomes one responseType
                // instance and a JSON array becomes a list of them, while any other value is left
                // as parsed.
                if (result.errcode == 0) {
                    if (result.data instanceof JSONObject) {
                        result.data = (T) JSON.parseObject(result.text, responseType);
                    } else if (result.data instanceof JSONArray) {
                        result.data = (T)JSON.parseArray(result.text, responseType);
                    }
                }
                Log.i("http", " errmsg = " + result.errmsg);

            } catch (Exception e) {
                // Any parsing failure is returned as a result carrying errmsg rather than thrown,
                // so the listener still receives it through onResponse.
                result.errmsg = e.getMessage();
            }
            return result;
        }


    }
}
