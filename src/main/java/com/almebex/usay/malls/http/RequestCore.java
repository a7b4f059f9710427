/*
 * Builds one OkHttp request from its Builder's method, URL, headers and parameters and runs it
 * once, either enqueued with a RequestCallBack or executed on the calling thread. The constructor
 * copies the Builder's fields, and init() at once creates a dedicated OkHttpClient with 200-second
 * connect and read timeouts plus the finished Request, so later Builder changes have no effect.
 * asyncExecute routes OkHttp's failure to onFailure and its response to onSeccess.
 */
package com.almebex.usay.malls.http;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class RequestCore {

    private RequestCallBack callBack;

    private Request.Builder requestBuilder;

    private Method method;

    private String url;

    private Map<String, String> headerMap;

    private Map<String, String> paramsMap;

    private Request request;

    private OkHttpClient httpClient;


    private RequestCore(Builder builder) {
        method = builder.method;
        url = builder.url;
        headerMap = builder.headerMap;
        paramsMap = builder.paramsMap;
        callBack = builder.callBack;

        init();
    }

    /**
     * Without a callback nothing is sent and null is returned; otherwise the Call is returned so
     * the caller can cancel it. Both callbacks run on OkHttp's dispatcher threads.
     */
    Call asyncExecute() {
        if (callBack == null) {
            return null;
        }
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, final Response response)
                    throws IOException {
                callBack.onSeccess(call, response);
            }

        });
        return call;
    }

    /**
     * Blocks the calling thread until the response arrives; the caller owns the Response and must
     * close it.
     */
    Response syncExecute() throws IOException {
        Call call = httpClient.newCall(request);
        return call.execute();
    }

    /**
     * Order matters: for GET, setGetRequestParams rewrites url, so requestBuilder.url must come
     * after the switch.
     */
    private void init() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(200, TimeUnit.SECONDS)
                .readTimeout(200, TimeUnit.SECONDS).build();
        requestBuilder = new Request.Builder();
        setHeader();

        switch (method) {
            case GET:
                setGetRequestParams();
                break;
            case POST:
                setPostRequestParams();
                break;
        }

        requestBuilder.url(url);

        request = requestBuilder.build();
    }

    private void setHeader() {
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                // addHeader keeps any earlier value under the same name rather than replacing it.
                requestBuilder.addHeader(key, headerMap.get(key));
            }
        }
    }

    private void setGetRequestParams() {
        if (paramsMap != null) {
            // Values are URL-encoded, keys are appended as they are. The trailing "&" is cut off, e.g.
            // {a=1} gives url?a=1. An empty map leaves just url.
            StringBuilder stringBuilder = new StringBuilder(url);
            stringBuilder.append("?");
            for (String key : paramsMap.keySet()) {
                stringBuilder.append(key);
                stringBuilder.append("=");
                stringBuilder.append(Uri.encode(paramsMap.get(key)));
                stringBuilder.append("&");
            }
            url = stringBuilder.substring(0, stringBuilder.length() - 1);
        }
    }

    private void setPostRequestParams() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                formBuilder.add(key, paramsMap.get(key));
            }
        }
        // FormBody form-encodes keys and values; with no params the POST still carries an empty
        // form body.
        requestBuilder.post(formBuilder.build());
    }

    enum Method {
        GET, POST
    }

    /**
     * Plain field holder with no validation; method and url must be set before build(), since
     * init() switches on method and sets the url.
     */
    static class Builder {

        private Method method;

        private String url;

        private Map<String, String> headerMap;

        private Map<String, String> paramsMap;

        private RequestCallBack callBack;

        Builder setMethod(Method method) {
            this.method = method;
            return this;
        }

        Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        Builder setHeaderMap(Map<String, String> headerMap) {
            this.headerMap = headerMap;
            return this;
        }

        Builder setParamsMap(Map<String, String> paramsMap) {
            this.paramsMap = paramsMap;
            return this;
        }

        Builder setCallBack(RequestCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        /**
         * The client and request are created here, inside the constructor.
         */
        RequestCore build() {
            return new RequestCore(this);
        }
    }
}
