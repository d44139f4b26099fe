/*
 * Receives replies from the data worker on the looper it is given. 60001, sent after the config
 * URLs are stored, calls onAppStart; 60002, sent after the exit upload, calls refreshSysData;
 * other codes are ignored.
 */
package com.mivaro.ottstatistics.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SessionHandler extends Handler {
    final StatisticsTools owner;

    SessionHandler(StatisticsTools pOwner, Looper pLooper){
        super(pLooper);
        owner = pOwner;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        super.handleMessage(paramMessage);
        switch(paramMessage.what) {
            // 当工作线程中配置数据获取完成后回馈主线程
            case 60001:
                owner.onAppStart();
                break;
            // 应用退出时的数据上报已处理
            case 60002:
                owner.refreshSysData();
                break;
        }
    }
}
