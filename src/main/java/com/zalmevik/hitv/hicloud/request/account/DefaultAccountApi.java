/*
 * Fetches the current user's customer profile: it puts the token and query type into a map, adds
 * the common parameters, signs them into a URL, downloads the response and parses it with
 * AccountParser. One process-wide instance is kept.
 */
package com.zalmevik.hitv.hicloud.request.account;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.core.HttpUtil;
import com.zalmevik.hitv.hicloud.parser.AccountParser;
import com.zalmevik.hitv.hicloud.request.AccountApi;

import java.io.IOException;
import java.util.HashMap;

public class DefaultAccountApi extends AccountApi {
    private static AccountApi instance;
    private static String TOKEN_KEY = "accessToken";

    protected DefaultAccountApi(HiSDKInfo info) {
        super(info);
    }

    /**
     * The first call creates the instance under a class lock. Later calls reuse it and swap in the
     * given info through setInfo, which also reruns init, so all callers share the info that was
     * passed last.
     */
    public static AccountApi getInstance(HiSDKInfo info) {
        if (instance == null) {
            synchronized (DefaultAccountApi.class) {
                if (instance == null) {
                    instance = new DefaultAccountApi(info);
                }
            }
        } else {
            instance.setInfo(info);
        }
        return instance;
    }

    /**
     * 获取用户信息
     * 
     * @param token
     */
    public CustomerInfo fetchCustomerInfo(String token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TOKEN_KEY, token);
        params.put("queryType", "1");
        addCommonParams(params);
        String url = buildUrl("cam/user/get_customer_info", params);
        String json = HttpUtil.fetch(url, "UTF-8");
        CustomerInfo cif = null;
        // A parse IOException is printed and swallowed, so the caller gets null rather than an
        // exception.
        try {
            cif = AccountParser.parseCustomerInfo(json);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return cif;
    }

    @Override
    public CustomerInfo getCustomerInfo() {
        // Uses the token stored in the current info, which is the one given to the latest
        // getInstance call.
        return fetchCustomerInfo(getInfo().getToken());
    }
}
