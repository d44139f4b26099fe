/*
 * Application exit log that adds to the common fields the exit status, controller, network, app
 * category and serial, plus the session length in whole seconds since the manager's start time.
 */
package com.zalnera.tvbip.keylog;

import java.util.LinkedHashMap;

public class BipKeyLogExit extends BipKeyLog
{
    private int mExitStatus = 0;
    private long mExitTime = 0;

    @Override
    public int getLogType()
    {
        return BipKeyLogConstant.LOG_TYPE_APPEXIT;
    }

    public BipKeyLogExit setStatus(int exitStatus)
    {
        mExitStatus = exitStatus;
        return this;
    }

    public BipKeyLogExit setExitTime(long time)
    {
        mExitTime = time;
        return this;
    }

    protected void fillParams(LinkedHashMap<String, String> maps)
    {
        super.fillParams(maps);

        maps.put("k", String.valueOf(mExitStatus));
        maps.put("C2", String.valueOf(BipKeyLogUtil.getControllerType()));
        maps.put("at", String.valueOf(BipKeyLogUtil.getNetworkType()));
        maps.put("appcate", String.valueOf(BipKeyLogManager.INSTANCE.getAppCategory()));
        maps.put("C3", BipKeyLogUtil.getDeviceSerial());
        // A time of zero or less means none was set, so now is used and stored. For example, a
        // start at 1,000,000 ms and an exit at 1,125,500 ms gives apputime 125.
        if (mExitTime <= 0)
        {
            mExitTime = System.currentTimeMillis();
        }
        maps.put("apputime", String.valueOf((mExitTime - BipKeyLogManager.INSTANCE.getStartTime()) / 1000));

    }

}
