/*
 * Static entry points over RequestCore: each call builds a new RequestCore for one GET or POST and
 * runs it. asyncGet and asyncPost enqueue the request and return its Call, or null when callBack
 * is null; syncPost blocks and returns the Response. All three share newRequestCoreInstance, which
 * turns the access token into the only header.
 */
package com.almebex.usay.malls.http;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RequestUtil {

    private RequestUtil() {
    }

    /**
     * params are appended to the URL query, with values URL-encoded.
     */
    public static Call asyncGet(String url,
                                String accessToken,
                                Map<String, String> params,
                                RequestCallBack callBack)
            throws Exception {
        RequestCore httpRequest = newRequestCoreInstance(RequestCore.Method.GET,
                url, accessToken, params, callBack);
        return httpRequest.asyncExecute();
    }

    /**
     * params are sent as a form-encoded body.
     */
    public static Call asyncPost(String url,
                                 String accessToken,
                                 Map<String, String> params,
                                 RequestCallBack callBack)
            throws Exception {
        RequestCore httpRequest = newRequestCoreInstance(RequestCore.Method.POST,
                url, accessToken, params, callBack);
        return httpRequest.asyncExecute();
    }

    /**
     * Blocks until the response arrives; the caller must close the returned Response.
     */
    public static Response syncPost(String url,
                                    String accessToken,
                                    Map<String, String> params)
            throws Exception {
        RequestCore httpRequest = newRequestCoreInstance(RequestCore.Method.POST,
                url, accessToken, params, null);
        return httpRequest.syncExecute();
    }

    private static RequestCore newRequestCoreInstance(RequestCore.Method method,
                                                      String url,
                                                      String accessToken,
                                                      Map<String, String> params,
                                                      RequestCallBack callBack) {

        Map<String, String> headerMap = null;
        // A null token means no headers at all; otherwise the token is sent exactly as given, with
        // no scheme prefix added.
        if (accessToken != null) {
            headerMap = new HashMap<>();
            headerMap.put("authorization", accessToken);
        }

        return new RequestCore.Builder()
                .setMethod(method)
                .setUrl(url)
                .setHeaderMap(headerMap)
                .setParamsMap(params)
                .setCallBack(callBack)
                .build();
    }
}
