/*
 * Static entry point of the SDK, where each method forwards to the DuoPuleManager singleton or to
 * APIConfig. initSDK checks the Application, records a start time and passes the application,
 * params, start time and listener to DuoPuleManager.init. getSetting exposes the manager's
 * DPLSetting for runtime parameters.
 */
package com.mivaro.dpl.api;

import android.app.Application;

import com.mivaro.dpl.biz.AdMonitorHelper;
import com.mivaro.dpl.biz.storage.net.constant.APIConfig;
import com.mivaro.dpl.biz.utils.ErrorCodeUtil;
import com.mivaro.dpl.biz.utils.SNLog;

public final class DuoPule {
    /**
     * description：获取参数设置{@link DPLSetting};
     */
    public static DPLSetting getSetting() {
        return DuoPuleManager.getInstance().getSetting();
    }


    /**
     * description：初始化方法
     */
    public static void initSDK(Application application) {
        // Passes null for both params and listener, so DuoPuleManager.init decides what defaults
        // apply.
        initSDK(application, null, null);
    }

    /**
     * description：初始化方法
     */
    public static void initSDK(Application application, DPLInitParams params, DuoPuleManager.InitListener listener) {

        // Taken before validation, so both the failure report and DuoPuleManager.init measure
        // elapsed time from the same instant.
        long beginTime = System.currentTimeMillis();
        if (application == null) {
            long endTime = System.currentTimeMillis();
            // Reports the failure before throwing, with elapsed time in whole seconds by integer
            // division (1500 ms gives "1") and status "2".
            AdMonitorHelper.onConsoleMessage2BD(ErrorCodeUtil.returnEventName(1),"", "", "", "", (endTime - beginTime) / 1000 + "", "2", "", "app初始化sdk失败");
            throw new NullPointerException("context or appId is null.");
        }
        SNLog.dLog("SNDPL" + " initSDK");
        DuoPuleManager.getInstance().init(application, params, beginTime, listener);
    }

    /**
     * description：设置上报监听器以及获取实例
     */

    @Deprecated
    public static DuoPuleManager setADListener(DuoPuleListener listener) {
        return DuoPuleManager.getInstance().setADListener(listener);
    }

    /**
     * description：设置环境
     */
    @Deprecated
    public static void setEnvi(boolean isPrd) {
        APIConfig.setPrd(isPrd);
    }
}
