/*
 * Runs the app-start sequence on a StatisticsTools owner. With flag set, it logs an error if a
 * previous session tag is still present, replaces the tag with a fresh timestamp, and reports the
 * start with type and params. In every case it then starts a session unless the owner already
 * reports started.
 */
package com.mivaro.ottstatistics.tools;

import android.text.TextUtils;

import java.util.Map;

final class AppStartTask implements Runnable
{
    final StatisticsTools owner;
    final Map params;
    final boolean flag;
    final String type;

    AppStartTask(StatisticsTools pOwner, boolean pFlag, String pType, Map pParams)
    {
        this.owner = pOwner;
        this.flag = pFlag;
        this.type = pType;
        this.params = pParams;
    }

    @Override
    public final void run()
    {
        StatisticLog.logDebug("app launch start");
        if (this.flag){
            if (!TextUtils.isEmpty(this.owner.sessionTag)){
                StatisticLog.logError("don't logout app after-" + this.owner.sessionTag);
            }

            this.owner.sessionTag = TimestampUtils.currentTimestamp();

            // 上报应用启动数据
            StatisticsTools localSimpleAnalysis = this.owner;
            localSimpleAnalysis.reportAppStart(this.type, localSimpleAnalysis.sessionTag, this.params);
            StatisticLog.logDebug("app launch time-" + this.owner.sessionTag);
        }

        if (!this.owner.started){
            // 未开始时开始会话
            this.owner.startSession();
        }
    }
}
