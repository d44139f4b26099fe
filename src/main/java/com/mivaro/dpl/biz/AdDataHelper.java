/*
 * Static helpers that start network actions for ad lists and ad configuration, plus a synchronous
 * reader for a bundled config file. Each loadAd and loadAdConf overload builds an action object
 * from its arguments and calls start on it, so results reach the given listener rather than a
 * return value. loadConf instead reads DPLConfig.json directly and maps it to a ConfBean.
 */
package com.mivaro.dpl.biz;

import android.util.Log;

import com.mivaro.dpl.ads.bean.AdBean;
import com.mivaro.dpl.ads.bean.ConfBean;
import com.mivaro.dpl.biz.storage.ActionListListener;
import com.mivaro.dpl.biz.storage.ActionListener;
import com.mivaro.dpl.biz.storage.CookieListener;
import com.mivaro.dpl.biz.storage.net.action.AdConfAction;
import com.mivaro.dpl.biz.storage.net.action.AdsListAction;
import com.mivaro.dpl.biz.storage.net.action.SimpleAction;
import com.mivaro.dpl.biz.utils.FileUtil;
import com.mivaro.dpl.biz.utils.JsonUtils;

import org.json.JSONObject;

public class AdDataHelper {

    /**
     * This overload also hands a CookieListener to SimpleAction, while the overload below does
     * not.
     */
    public static void loadAd(ActionListener<String> listener, CookieListener cookieListener, String requestJson, String id, String env, String url) {
        new SimpleAction(requestJson, listener, cookieListener, id, env, url).start();
    }

    public static void loadAd(ActionListener<String> listener, String requestJson, String id, String env, String url) {
        new SimpleAction(requestJson, listener, id, env, url).start();
    }

    /**
     * Passes the location, JSON, error code and description through to AdsListAction, and results
     * come back as AdBean items on the list listener.
     */
    public static void loadAd(final String location,String json,  ActionListListener<AdBean> listener, String errCode, String errDesc) {
        new AdsListAction(location,json,  listener, errCode, errDesc).start();
    }

    public static void loadAdConf(ActionListener<ConfBean> listener, String id, String env) {
        new AdConfAction(listener, id, env).start();
    }

    //加载配置信息
    public static ConfBean loadConf() {
        // Returns null if reading, parsing or mapping fails, because every exception is caught and
        // only its stack trace is printed. If fromJson yields null, the toString call throws
        // inside the try block, so the result is still null.
        ConfBean adBean = null;
        try {
            String jsonString = FileUtil.readAssert("DPLConfig.json");
            JSONObject json = new JSONObject(jsonString);
            adBean = JsonUtils.fromJson(json, ConfBean.class);
            Log.i("dpl"," load config local json:"+adBean.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adBean;
    }
}
