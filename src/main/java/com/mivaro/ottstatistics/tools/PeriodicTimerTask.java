/*
 * On each timer tick while the owner is started, stamps lastActiveTime and calls sendSysDataAndLog
 * with 1; otherwise it does nothing.
 */
package com.mivaro.ottstatistics.tools;

import java.util.TimerTask;

final class PeriodicTimerTask extends TimerTask {
    final StatisticsTools owner;

    PeriodicTimerTask(StatisticsTools pOwner){
        owner = pOwner;
    }

    @Override
    public final void run() {
        // 已开始时记录时间并上报
        if (owner.isStarted()){
            owner.lastActiveTime = System.currentTimeMillis();
            owner.sendSysDataAndLog(1);
        }
    }
}
