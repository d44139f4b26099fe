/*
 * Adds the query parameters that every cloud request carries and turns a path plus parameters into
 * a signed GET URL. Version, language and host are read from the HiSDKInfo held by RequestBase.
 */
package com.zalmevik.hitv.hicloud.request;

import android.text.TextUtils;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * common request utility
 *
 */
abstract class CommonRequest extends RequestBase {

    protected CommonRequest(HiSDKInfo info) {
        super(info);
    }

    /**
     * Changes and returns the same map, overwriting any caller key with the same name. timeStamp
     * is in seconds, so 1700000000123 ms becomes "1700000000", and randStr is a fresh UUID on each
     * call.
     */
    protected HashMap<String, String> addCommonParams(HashMap<String, String> params) {
        HiSDKInfo info = getInfo();
        params.put("version", info.getVersion());
        params.put("timeStamp", "" + System.currentTimeMillis() / 1000L);
        params.put("format", String.valueOf(0));
        params.put("languageId", info.getLanguageId());
        params.put("sourceType", "1");
        params.put("randStr", UUID.randomUUID().toString());
        return params;
    }

    protected String buildUrl(String path, Map<String, String> params) {
        String url = "";
        // An empty path gives an empty URL and nothing is signed; a missing domain name falls back
        // to the fixed default host.
        if (!TextUtils.isEmpty(path)) {
            StringBuilder urlBuilder = new StringBuilder("http://");
            String host = getInfo().getDomainName();
            if (!TextUtils.isEmpty(host)) {
                urlBuilder.append(host);
            } else {
                urlBuilder.append("api.cloudservice.example");
            }
            urlBuilder.append("/").append(path).append("?");
            url = appendSignedParams(params, urlBuilder);
        }
        return url;
    }
}
