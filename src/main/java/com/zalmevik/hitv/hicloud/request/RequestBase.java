/*
 * Holds the HiSDKInfo for a request object and supplies the static helpers that build a signed
 * query string. appendSignedParams writes the URL-encoded pairs, then signs the sorted, unencoded
 * form from buildSortedParams, so the signature covers raw values and not the encoded ones.
 */
package com.zalmevik.hitv.hicloud.request;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.core.SignUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public abstract class RequestBase {

    /**
     * Raw zone offset in seconds, without daylight saving; a UTC+8 default zone gives 28800.
     */
    public int timeZoneOffset = TimeZone.getDefault().getRawOffset() / 1000;

    private HiSDKInfo info;
    private StringBuilder builder = new StringBuilder();

    protected RequestBase(HiSDKInfo info) {
        this.info = info;
        init();
    }

    /**
     * Hook run from the constructor and again on every setInfo, so subclasses can rebuild state
     * when the info changes; at construction it runs before subclass field initialisers.
     */
    protected void init() {
    }

    public void setInfo(HiSDKInfo info) {
        this.info = info;
        init();
    }

    public HiSDKInfo getInfo() {
        return info;
    }

    /**
     * Keys are sorted ascending and entries with null or empty values are dropped, so {b=2, a=1,
     * c=} yields "a=1&b=2"; values are not URL-encoded here.
     */
    public static String buildSortedParams(Map<String, String> params) {
        StringBuffer sortedParams = new StringBuffer();
        List<String> paramKeys = new ArrayList<String>(params.keySet());
        Collections.sort(paramKeys); // 将参数名按字母表顺序升序排列
        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            String value = params.get(key);
            if (!TextUtils.isEmpty(value)) {
                String append = "";
                if (i != 0) {
                    append = "&";
                }
                sortedParams.append(append + key + "=" + value);
            }
        }
        return sortedParams.toString();
    }

    /**
     * Any existing sign entry is first removed from the caller's map so the signature never covers
     * itself. Pairs follow the map's iteration order, each ending in "&", and sign=... closes the
     * query; a null map leaves the builder unchanged.
     */
    public static String appendSignedParams(Map<String, String> params, StringBuilder builder) {
        if (params != null) {
            params.remove("sign");
            try {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (value == null) {
                        value = "";
                    }
                    value = URLEncoder.encode(value, "UTF-8");
                    builder.append(key).append("=").append(value).append("&");
                }
                String sortedParams = buildSortedParams(params);
                String sign = null;
                try {
                    sign = SignUtil.sign(sortedParams, (Key) SignUtil.getSignKey());
                } catch (Exception e) {
                     ThrowableExtension.printStackTrace(e);
                }
                builder.append("sign").append("=").append(URLEncoder.encode(sign, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return builder.toString();
    }

}
