/*
 * Entry point for account requests: create hands back the shared DefaultAccountApi instance, and
 * subclasses implement getCustomerInfo with the request helpers inherited from CommonRequest.
 */
package com.zalmevik.hitv.hicloud.request;

import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.request.account.DefaultAccountApi;

public abstract class AccountApi extends CommonRequest {
    protected AccountApi(HiSDKInfo info) {
        super(info);
    }

    public static AccountApi create(HiSDKInfo info) {
        return DefaultAccountApi.getInstance(info);
    }
    public abstract CustomerInfo getCustomerInfo();
}
