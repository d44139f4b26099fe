/*
 * Process-wide enum singleton that holds the device and app attributes read by every key log's
 * common fields, and that sends built logs. init must run first: it hands the Context to
 * BipKeyLogUtil, fills device type, ROM channel, ROM version and APK version, and records the
 * session start used by the startup and exit logs. Setters return the singleton so calls can be
 * chained. Sending picks a DataLogSource by environment name, builds a URL from the log's entries
 * with DataLog, and gives it to DACService either at once or for a later send.
 */
package com.zalnera.tvbip.keylog;

import android.content.Context;
import android.util.Log;

import com.zalnera.tvbip.dac.DACService;
import com.zalnera.tvbip.dac.logclient.DataLog;
import com.zalnera.tvbip.dac.logclient.DataLogSource;
import com.zalnera.tvbip.dac.logclient.DataLogSourceManager;

public enum BipKeyLogManager
{
    INSTANCE;

    private Context mCtx;
    private int mTerminalCategory = BipKeyLogConstant.TERMINAL_TYPE_OTT;
    private int mAppName = BipKeyLogConstant.APP_NAME_TVMARKET;
    private int mApkType = BipKeyLogConstant.APK_TYPE_NORMAL;
    private String mApkVersion;

    /**
     * mDeviceType and mRomChannel are filled by init and can then be overridden by their setters.
     * mApkVersion and mRomVersion are set only by init.
     */
    private int mDeviceType;
    private String mRomChannel; // rom渠道号
    private String mRomVersion; // ppbox的版本号
    /**
     * Null means not yet known. getChannel then looks the value up in manifest meta-data under
     * KEY_CHANNEL_STRING and caches it.
     */
    private String mChannel = null; // 渠道标识
    private int mAppCategory = BipKeyLogConstant.APP_CATEGORY_OTHER;
    private long mStartTime;

    /**
     * Changing this key has an effect only while mChannel is still null. Once getChannel has
     * cached a value, no further lookup is made.
     */
    private String KEY_CHANNEL_STRING = "CHANNEL"; // 渠道标识的key

    /**
     * Set by init and read through the static isCIBN. It stays false until init(ctx, true) runs.
     */
    private static boolean isCIBN = false;

    public BipKeyLogManager init(Context ctx)
    {
        return init(ctx, false);
    }

    public BipKeyLogManager init(Context ctx, boolean cibn)
    {
        mCtx = ctx;
        isCIBN = cibn;

        BipKeyLogUtil.init(mCtx);

        mDeviceType = BipKeyLogUtil.getDeviceType();
        mRomChannel = BipKeyLogUtil.getRomChannel();
        mApkVersion = BipKeyLogUtil.getAppVersion();
        mRomVersion = BipKeyLogUtil.getRomVersion();

        // Calling init again also resets the session start, so elapsed times in the startup and
        // exit logs count from the latest init.
        setStartTime();
        return this;
    }

    public static boolean isCIBN()
    {
        return isCIBN;
    }

    public BipKeyLogManager setStartTime()
    {
        mStartTime = System.currentTimeMillis();
        return this;
    }

    public long getStartTime()
    {
        return mStartTime;
    }

    public BipKeyLogManager setTerminalCategory(int category)
    {
        mTerminalCategory = category;
        return this;
    }

    public int getTerminalCategory()
    {
        return mTerminalCategory;
    }

    public BipKeyLogManager setAppName(int name)
    {
        mAppName = name;
        return this;
    }

    public int getAppName()
    {
        return mAppName;
    }

    public BipKeyLogManager setDeviceType(int type)
    {
        mDeviceType = type;
        return this;
    }

    public int getDeviceType()
    {
        return mDeviceType;
    }

    public BipKeyLogManager setRomChannel(String channel)
    {
        mRomChannel = channel;
        return this;
    }

    public String getRomChannel()
    {
        return mRomChannel;
    }

    public BipKeyLogManager setApkType(int type)
    {
        mApkType = type;
        return this;
    }

    public int getApkType()
    {
        return mApkType;
    }

    public String getApkVersion()
    {
        return mApkVersion;
    }

    public String getRomVersion()
    {
        return mRomVersion;
    }

    public BipKeyLogManager setChannelKey(String key)
    {
        KEY_CHANNEL_STRING = key;
        return this;
    }

    public BipKeyLogManager setChannelValue(String value)
    {
        mChannel = value;
        Log.e("BipKeyLogManager", "channel value " + value);
        return this;
    }

    public String getChannel()
    {
        if (mChannel == null)
        {
            // The single-argument getMetaData substitutes a default string for null, so after this
            // the cached channel is non-null and the lookup does not repeat unless
            // setChannelValue(null) clears it.
            mChannel = BipKeyLogUtil.getMetaData(KEY_CHANNEL_STRING);
        }
        return mChannel;
    }

    public BipKeyLogManager setAppCategory(int type)
    {
        mAppCategory = type;
        return this;
    }

    public int getAppCategory()
    {
        return mAppCategory;
    }

    /**
     * 发送日志数据，默认以盒子环境来发送
     **/
    public void sendKeyLog(BipKeyLog keyLog)
    {
        sendKeyLog("Box", keyLog);
    }

    /**
     * 发送日志数据
     * 
     * @param environmentName 环境名，通过 DataLogSourceManager 来选取
     * @param keyLog 日志数据
     */
    public void sendKeyLog(String environmentName, BipKeyLog keyLog)
    {
        // When no source matches the name, the log is dropped without any error.
        DataLogSource dataLogSource = DataLogSourceManager.INSTANCE.pickLogSource(environmentName);
        if (dataLogSource != null)
        {
            sendKeyLog(dataLogSource, keyLog, true);
        }
    }

    /**
     * 延迟发送日志数据，默认以盒子环境来发送
     **/
    public void sendKeyLogNextTime(BipKeyLog keyLog)
    {
        sendKeyLogNextTime("Box", keyLog);
    }

    /**
     * 延迟发送日志数据
     * 
     * @param environmentName 环境名，通过 DataLogSourceManager 来选取
     * @param keyLog 日志数据
     */
    public void sendKeyLogNextTime(String environmentName, BipKeyLog keyLog)
    {
        DataLogSource dataLogSource = DataLogSourceManager.INSTANCE.pickLogSource(environmentName);
        if (dataLogSource != null)
        {
            sendKeyLog(dataLogSource, keyLog, false);
        }
    }

    /**
     * 发送日志数据
     * 
     * @param dataLogSource 日志环境
     * @param keyLog 日志数据
     * @param sendNow true表示立即发送，否则延迟发送请求
     */
    private void sendKeyLog(DataLogSource dataLogSource, BipKeyLog keyLog, boolean sendNow)
    {
        DataLog log = new DataLog(dataLogSource);
        // getEntry runs fillParams here, so the field values reflect the state at send time, not
        // when the log object was created.
        String logUrl = log.getLogUrl(keyLog.getEntry(), null, (Object) null);
        // Both paths send the same URL. sendNow only chooses between an immediate encrypted
        // request and one held for the next send.
        if (sendNow)
        {
            DACService.get(mCtx, null, false).sendEncryptRequest(logUrl);
        }
        else
        {
            DACService.get(mCtx, null, false).sendEncryptRequestNextTime(logUrl);
        }
    }

}
