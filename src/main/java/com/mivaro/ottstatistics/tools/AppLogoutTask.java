/*
 * Runs the app-exit sequence against a StatisticsTools owner. It saves any pending page info,
 * stops the app, keeps the caller's callback, cancels the timer and stamps the pause time. When
 * restart is set, it reports the exit tagged with the session tag, or with the start time if no
 * tag exists. It then clears the session and calls sendSysDataAndLog with 3.
 */
package com.mivaro.ottstatistics.tools;

import android.text.TextUtils;

final class AppLogoutTask implements Runnable {
    final StatisticsTools owner;
    final boolean restart;
    final Callback2 listener;
    final String launchType;
    final String launchSource;

    AppLogoutTask(StatisticsTools pOwner,Callback2 pListener, boolean pRestart, String pLaunchType, String pLaunchSource){
        owner = pOwner;
        this.listener = pListener;
        restart = pRestart;
        launchType = pLaunchType;
        launchSource = pLaunchSource;
    }

    @Override
    public final void run(){
        StatisticLog.logDebug("app launch logout");

        // 如果有页面信息则先保存页面信息
        if (owner.pageInfo != null){
            owner.savePageInfo();
        }

        owner.onAppStop();
        // 保存回调
        owner.listener = this.listener;
        // 关闭定时器
        owner.cancelTimer();
        owner.pauseTime = System.currentTimeMillis();

        if (restart){
            String tagString = TextUtils.isEmpty(owner.sessionTag)? owner.startTime : owner.sessionTag;
            owner.reportAppExit(launchType, tagString, launchSource);
        }
        owner.clearSession();
        owner.sendSysDataAndLog(3);
    }
}
