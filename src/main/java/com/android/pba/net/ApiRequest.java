/*
 * Collects a base url and parameters and turns them into one request url through
 * VolleyManager.buildUrl. The map keeps insertion order; a repeated key keeps its first position
 * but takes the last value.
 */
package com.android.pba.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求地址拼装类：基础地址加上参数，按VolleyManager.buildUrl的格式（每个参数 key/value/）拼成完整地址
 */
public class ApiRequest {
    private String url;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public static ApiRequest getInstance() {
        return new ApiRequest();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Params follow the url in the order they were added.
     */
    public String buildUrl() {
        // A slash is added only when the url lacks one and there are params; for example, "a/b"
        // with one param becomes "a/b/".
        return VolleyManager.getInstance().buildUrl(url.endsWith("/") || params.isEmpty() ? url : url + "/", params);
    }
}
