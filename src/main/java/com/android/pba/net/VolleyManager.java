/*
 * Single entry point for the app's HTTP calls: each post or get method builds a Volley
 * StringRequest, sends success and failure to the optional ResponseListener and ErrorListener,
 * tags the request for cancel, and adds it to RequestManager's shared queue. Every request carries
 * deviceid and version; POST sends them as form fields and GET appends them as path segments
 * through buildUrl. The signed variants add an sso cookie and a sign header that signParams
 * computes over the same parameters. Helpers test for empty replies, parse JSON with the app's
 * Gson and fill in default error codes and messages.
 */
package com.android.pba.net;

import android.net.Uri;
import android.text.TextUtils;

import com.android.pba.activity.UIApplication;
import com.android.pba.util.FileDigestUtil;
import com.android.pba.util.Logger;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VolleyManager {
    private static VolleyManager sInstance = null;

    private VolleyManager() {

    }

    /**
     * The instance is created on the first call and reused afterwards; with the constructor
     * private, this is the only way to obtain one.
     */
    public static VolleyManager getInstance() {
        if (sInstance == null) {
            sInstance = new VolleyManager();
        }
        return sInstance;
    }

    /**
     * 将参数打包成字符串上传
     */
    public void post(String url, Map<String, String> params, final ResponseListener<String> listener, final ErrorListener errorListener, Object tempSaveUrl) {
        // A null map is replaced so that getParams has somewhere to add fields; a map passed in by
        // the caller is changed in place and still holds deviceid and version afterwards.
        final Map<String, String> requestParams = params == null ? new HashMap<String, String>() : params;
        // Null listeners are allowed; the reply or the error is then dropped.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the form body, so the URL is logged and
                // deviceid and version are read at that point, not when post is called.
                Logger.logWarn("VolleyManager", "" + getUrl());
                requestParams.put("deviceid", UIApplication.getInstance().getDeviceId_2());
                requestParams.put("version", UIApplication.getInstance().getVersionName());
                return requestParams;
            }
        };
        // A null tag leaves the request untagged, so cancel can never reach it.
        if (tempSaveUrl != null) {
            request.setTag(tempSaveUrl);
        }
        // Adding the request to the queue starts it; the callbacks arrive later, on the main
        // thread under Volley's default delivery.
        RequestManager.getQueue().add(request);
    }

    /**
     * 将参数打包成字符串上传，并在请求头中加入签名
     */
    public void postSigned(String url, Map<String, String> params, final ResponseListener<String> listener, final ErrorListener errorListener, Object tempSaveUrl) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Unlike post, deviceid and version go into the map now, before signing, so the sign
        // header covers them.
        params.put("deviceid", UIApplication.getInstance().getDeviceId_2());
        params.put("version", UIApplication.getInstance().getVersionName());
        // The body and signParams share this one map object, so the signature is computed over
        // exactly the values that are sent.
        final Map<String, String> signedParams = params;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The fields were already added above, so nothing is added here.
                return signedParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are rebuilt on each call: the cookie is set only when a non-empty
                // sso value is stored, and sign is left out when signParams returns an empty
                // string.
                Logger.logWarn("VolleyManager", "" + getUrl());
                Map<String, String> headers = new HashMap<String, String>();
                if (!TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"))) {
                    headers.put("cookie", "sso=" + UIApplication.mSharePreference.getString("sso"));
                }
                String sign = signParams(signedParams);
                if (!TextUtils.isEmpty(sign)) {
                    headers.put("sign", sign);
                }
                return headers;
            }
        };
        if (tempSaveUrl != null) {
            request.setTag(tempSaveUrl);
        }
        RequestManager.getQueue().add(request);
    }

    /**
     * 将参数打包成字符串上传
     */
    public void postWithListener(String url, Map<String, String> params, final ResponseListener<String> listener, final ErrorListener errorListener, Object tempSaveUrl, final StringCallback callback) {
        // The parameters are handled as in post, but without the URL log.
        final Map<String, String> requestParams = params == null ? new HashMap<String, String>() : params;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                requestParams.put("deviceid", UIApplication.getInstance().getDeviceId_2());
                requestParams.put("version", UIApplication.getInstance().getVersionName());
                return requestParams;
            }
        };
        if (tempSaveUrl != null) {
            request.setTag(tempSaveUrl);
        }
        RequestManager.getQueue().add(request);
        // callback gets the reply's message before listener runs; a null callback is skipped.
        request.setMessageCallback(new StringRequest.MessageCallback() {

            @Override
            public void onMessage(String respones) {
                if (callback != null) {
                    callback.onSuccess(respones);
                }
            }
        });
    }

    /**
     * 将参数打包成字符串上传
     */
    public void postSimple(String url, final ResponseListener<String> listener, final ErrorListener errorListener) {
        // Nothing is sent beyond deviceid and version, and with no tag the request cannot be
        // cancelled.
        post(url, null, listener, errorListener, null);

    }

    /**
     * 将参数打包成字符串上传
     */
    public void postBody(String url, final ResponseListener<String> listener, final ErrorListener errorListener, String tempSaveUrl) {
        // Works like postSimple, but the request is tagged with tempSaveUrl so cancel can reach
        // it.
        post(url, null, listener, errorListener, tempSaveUrl);

    }

    /**
     * 使用get方式提交数据
     */
    public void getWithParams(String url, Map<String, String> params, ResponseListener<String> listener, ErrorListener errorListener, Object tempSaveUrl) {
        // GET has no body, so the fields go into the URL; a caller's map keeps the two added keys.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("deviceid", UIApplication.getInstance().getDeviceId_2());
        params.put("version", UIApplication.getInstance().getVersionName());
        // For example, "api/" with deviceid d1 and version 3.4 becomes
        // "api/deviceid/d1/version/3.4/", with pairs in the map's iteration order.
        String realUrl = buildUrl(url, params);
        Logger.logWarn("VolleyManager", "" + realUrl);
        // The constructor that takes only a URL makes a GET request.
        StringRequest request = new StringRequest(realUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        });
        if (tempSaveUrl != null) {
            request.setTag(tempSaveUrl);
        }
        RequestManager.getQueue().add(request);
    }

    /**
     * 使用get方式提交数据，并在请求头中加入签名
     */
    public void getSigned(String url, Map<String, String> params, ResponseListener<String> listener, ErrorListener errorListener, Object tempSaveUrl) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("deviceid", UIApplication.getInstance().getDeviceId_2());
        params.put("version", UIApplication.getInstance().getVersionName());
        String realUrl = buildUrl(url, params);
        Logger.logWarn("VolleyManager", "" + realUrl);
        // The sign header is computed from the same map that built the URL, so deviceid and
        // version are included.
        final Map<String, String> signedParams = params;
        StringRequest request = new StringRequest(realUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same header rules as in postSigned, without the URL log.
                Map<String, String> headers = new HashMap<String, String>();

                if (!TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"))) {
                    headers.put("cookie", "sso=" + UIApplication.mSharePreference.getString("sso"));
                }
                String sign = signParams(signedParams);
                if (!TextUtils.isEmpty(sign)) {
                    headers.put("sign", sign);
                }
                return headers;
            }
        };
        if (tempSaveUrl != null) {
            request.setTag(tempSaveUrl);
        }
        RequestManager.getQueue().add(request);
    }


    /**
     * 使用get方式提交数据
     */
    public void getWithListener(String url, Map<String, String> params, ResponseListener<String> listener, ErrorListener errorListener, StringCallback str, Object tempSaveUrl) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("deviceid", UIApplication.getInstance().getDeviceId_2());
        params.put("version", UIApplication.getInstance().getVersionName());
        String realUrl = buildUrl(url, params);
        Logger.logWarn("VolleyManager", "" + realUrl);
        StringRequest request = new StringRequest(realUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        });
        if (tempSaveUrl != null) {
            request.setTag(tempSaveUrl);
        }
        RequestManager.getQueue().add(request);
        // str plays the role that callback has in postWithListener, and a null one is skipped.
        request.setMessageCallback(new StringRequest.MessageCallback() {
            @Override
            public void onMessage(String respones) {
                if (str != null) {
                    str.onSuccess(respones);
                }
            }
        });
    }

    /**
     * 使用get方式提交数据
     */
    public void getSimple(String url, final ResponseListener<String> listener, ErrorListener errorListener, Object tempSaveUrl) {
        // Only deviceid and version go into the URL.
        getWithParams(url, null, listener, errorListener, tempSaveUrl);

    }

    /**
     * 取消属于tag的所有请求
     */
    public void cancel(Object tag) {
        // A null tag does nothing, because RequestManager skips it.
        RequestManager.cancelAll(tag);
    }

    /**
     * 判断是否为空
     */
    public boolean isEmptyResponse(String response) {
        // These are exact matches only, so " []" with a space counts as non-empty; a null or
        // zero-length reply counts as empty through TextUtils.
        if (TextUtils.isEmpty(response) || response.equals("[]") || response.equals("null") || response.equals("{}")) {
            return true;
        }
        return false;
    }

    /**
     * 对所有的请求字段进行签名
     */
    public String signParams(Map<String, String> params) {
        // Only keys whose value is non-null and non-empty are kept; for example, {b=2, a=1, c=""}
        // keeps b and a.
        List<String> list = new ArrayList<String>();
        Set<String> keys = params.keySet();
        Iterator<String> iter = keys.iterator();
        String key = null;
        while (iter.hasNext()) {
            key = iter.next();
            // 只对具有实际域的参数进行签名
            if (!TextUtils.isEmpty(params
                    .get(key))) {
                list.add(key);
            }
        }

        // With nothing to sign, the result is an empty string, and callers then send no sign
        // header.
        if (list.isEmpty()) {
            return "";
        }

        // Keys with the same first character compare as equal, and Collections.sort is stable, so
        // such keys keep the map's iteration order; in the example, a sorts before b.
        Collections.sort(list, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                // 只比较首字符
                return compareFirstChars((String) arg0, (String) arg1);
            }

            /**
             * 首字符相同则返回0，否则忽略大小写的比较。
             */
            public int compareFirstChars(String str1, String str2) {
                return str1.substring(0, 1).compareToIgnoreCase(
                        str2.substring(0, 1));
            }
        });
        StringBuffer buffer = new StringBuffer();
        Iterator<String> iterator = list.iterator();
        String paramName;
        while (iterator.hasNext()) {
            paramName = iterator.next();
            // Only the values are joined, each followed by &, and the keys decide only the order;
            // the example gives "1&2&".
            buffer.append(params.get(paramName) + "&");
        }
        // The constant suffix goes after the last &, so the same values always produce the same
        // string.
        buffer.append("SIGN_SALT_PLACEHOLDER");
        // The sign value is the digest of that string from FileDigestUtil.stringMd5.
        String signMsg = FileDigestUtil.stringMd5(buffer.toString());

        return signMsg;
    }

    /**
     * Appends key/value/ for each entry straight after url, adding no separator; values are percent-encoded.
     * Example: "base/" with {id=7} gives "base/id/7/". Order follows the map's iteration, and a
     * null value appears as "null".
     */
    public String buildUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        Set<String> keys = params.keySet();
        Iterator<String> iter = keys.iterator();
        String key = null, value = null;
        while (iter.hasNext()) {
            key = iter.next();
            value = params.get(key);
            builder.append(key);
            builder.append("/");
            // Uri.encode also escapes '/', so a value cannot add path segments; keys are appended
            // without encoding.
            builder.append(Uri.encode(value));
            builder.append("/");
        }
        return builder.toString();
    }

    /**
     * 解析类名是泛型的，如ArrayList
     */
    public <T> T parseJson(String response, TypeToken<T> typeToken) {
        T t = null;
        try {
            // Returns null when Gson throws, and logs the reply and the target type; use this
            // overload for generic targets such as List<Foo>, whose element type a Class object
            // cannot carry.
            t = UIApplication.getInstance().getGson().fromJson(response, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logWarn("fromJson", response + " change " + typeToken.getRawType().getName() + " error!");
        }
        return t;
    }

    /**
     * 解析类名不是泛型的
     */
    public <T> T parseJson(String response, Class<T> clazz) {
        T t = null;
        try {
            // Also returns null on failure, so callers must check the result before using it.
            t = UIApplication.getInstance().getGson().fromJson(response, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logWarn("fromJson", response + " change " + clazz.getSimpleName() + " error!");
        }
        return t;
    }

    public static String getErrorNo(VolleyError error) {
        // A null error is replaced by a fresh one so that a default can still be returned.
        if (error == null) {
            // 确保error不会为空
            error = new VolleyError();
        }
        // setErrNo changes the error passed in, so a caller's error still holds "-112" after this
        // call.
        if (TextUtils.isEmpty(error.getErrNo())) {
            error.setErrNo("-112");
        }
        return error.getErrNo();
    }

    public static String getErrorMessage(VolleyError error) {
        if (error == null) {
            // 确保error不会为空
            error = new VolleyError();
        }
        // As with getErrorNo, the default message is written into the caller's error object.
        if (TextUtils.isEmpty(error.getErrMsg())) {
            error.setErrMsg("获取数据失败");
        }
        return error.getErrMsg();
    }
}
