/*
 * Entry point of the 4K check flow. start stores the caller's callback in a static field that the
 * tips page reads later. It then opens the check activity when no result is stored, or the tips
 * activity when a result is already known. The tips page also calls check4KSupport to run the
 * check again.
 */
package com.sn.ott.cinema.ui;

import android.content.Context;
import android.content.Intent;

import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.model.Remote4KConfig;
import com.sn.ott.cinema.utils.It;

/** 4K 检测 */
public class Check4KHook {
    /**
     * Shared between activities; replaced on every start call and cleared after the tips page runs
     * continuePlay.
     */
    public static CheckCallback mCallback;

    /**
     * 开始检测
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void start(Context context, CheckCallback callback) {
        mCallback = callback;
        Remote4KConfig remote4KConfig = Cinema.getRemoteConfig().getRemote4KConfig();
        if (It.isEmpty(remote4KConfig.getReport4KResult())
            || "0".equals(remote4KConfig.getReport4KResult())) {// 无结果，去检测
            check4KSupport(context, true);
        } else {
            context.startActivity(new Intent(context, Check4KTipsActivity.class));
        }
    }

    /**
     * 检测4K支持
     *
     * @param context   上下文
     * @param autoCheck 是否自动检测
     */
    public static void check4KSupport(Context context, boolean autoCheck) {
        Intent intent = new Intent(context, Check4KSupportActivity.class);
        intent.putExtra(Check4KSupportActivity.AUTO_CHECK, autoCheck);
        context.startActivity(intent);
    }

    public interface CheckCallback {
        /** 继续播放 */
        void continuePlay();
    }
}
