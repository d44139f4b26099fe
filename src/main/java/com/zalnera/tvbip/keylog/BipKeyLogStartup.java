/*
 * Application startup log that adds to the common fields the start type, controller, network, app
 * category and serial, the milliseconds since the manager's start time, and the result given to
 * setStartResult.
 */
package com.zalnera.tvbip.keylog;

import java.util.LinkedHashMap;

public class BipKeyLogStartup extends BipKeyLog
{
    private int mStartResult;

    @Override
    public int getLogType()
    {
        return BipKeyLogConstant.LOG_TYPE_APPSTARTUP;
    }

    protected void fillParams(LinkedHashMap<String, String> maps)
    {
        super.fillParams(maps);

        maps.put("k", String.valueOf(BipKeyLogUtil.getStartType()));
        maps.put("C2", String.valueOf(BipKeyLogUtil.getControllerType()));
        maps.put("at", String.valueOf(BipKeyLogUtil.getNetworkType()));
        maps.put("appcate", String.valueOf(BipKeyLogManager.INSTANCE.getAppCategory()));
        maps.put("C3", BipKeyLogUtil.getDeviceSerial());
        // Unlike the exit log's seconds, this value is in milliseconds and is always measured to
        // the current time. For example, a start at 1,000,000 ms and a build at 1,002,300 ms gives
        // 2300.
        maps.put("time", String.valueOf((System.currentTimeMillis() - BipKeyLogManager.INSTANCE.getStartTime())));
        maps.put("S", String.valueOf(mStartResult));
    }

    public BipKeyLogStartup setStartResult(int result)
    {
        mStartResult = result;
        return this;
    }
}
