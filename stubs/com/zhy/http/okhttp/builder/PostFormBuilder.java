// Stand-in for okhttputils' form POST builder (com.zhy:okhttputils), which no registry serves:
// form-encoded params, or multipart when files are added.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<String[]> fileKeys = new ArrayList<>();
    private final List<File> fileList = new ArrayList<>();

    /**
     * Each entry is sent as a part named key, with the map key as its file name.
     */
    public PostFormBuilder files(String key, Map<String, File> files) {
        if (files != null) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                fileKeys.add(new String[]{key, e.getKey()});
                fileList.add(e.getValue());
            }
        }
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (fileList.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            for (int i = 0; i < fileList.size(); i++) {
                String[] names = fileKeys.get(i);
                RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(names[1])), fileList.get(i));
                multipart.addFormDataPart(names[0], names[1], fileBody);
            }
            body = multipart.build();
        }
        return new RequestCall(url, headers, body, id);
    }

    private static String guessMimeType(String name) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = null;
        try {
            type = fileNameMap.getContentTypeFor(name);
        } catch (Exception ignored) {
        }
        return type == null ? "application/octet-stream" : type;
    }
}
