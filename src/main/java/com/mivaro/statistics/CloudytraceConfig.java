/*
 * Process-wide settings for the statistics code, held in public static fields with matching static
 * getters and setters. The fields can also be assigned directly, and no locking guards them. Three
 * switches control business-error logging, crash capture and mini-program filtering, and two
 * listener slots stay null until something sets them.
 */
package com.mivaro.statistics;

public class CloudytraceConfig {

    /**
     * Receives the sampling-rule result defined by CloudytraceListener; it stays null until a
     * setter or a direct assignment fills it.
     */
    public static CloudytraceListener cloudytraceListener;

    public static ManuallySpecifyListener manuallySpecifyListener;

    /**
     * 业务异常日志开关 默认开启
     */
    public static boolean busiErrorFilterFlag = true;

    /**
     * 崩溃日志开关 默认关闭
     */
    public static boolean catchFatalExceptionFlag = false;

    /**
     * 小程序过滤开关 默认开启
     */
    public static boolean miniProgramFilterFlag = true;

    public static CloudytraceListener getCloudytraceListener() {
        return cloudytraceListener;
    }

    public static ManuallySpecifyListener getManuallySpecifyListener() {
        return manuallySpecifyListener;
    }

    public static boolean isBusiErrorFilterFlag() {
        return busiErrorFilterFlag;
    }

    public static boolean isCatchFatalExceptionFlag() {
        return catchFatalExceptionFlag;
    }

    public static boolean isMiniProgramFilterFlag() {
        return miniProgramFilterFlag;
    }

    public static void setBusiErrorFilterFlag(boolean busiErrorFilterFlag) {
        CloudytraceConfig.busiErrorFilterFlag = busiErrorFilterFlag;
    }

    public static void setCatchFatalExceptionFlag(boolean catchFatalExceptionFlag) {
        CloudytraceConfig.catchFatalExceptionFlag = catchFatalExceptionFlag;
    }

    public static void setCloudytraceListener(CloudytraceListener cloudytraceListener) {
        CloudytraceConfig.cloudytraceListener = cloudytraceListener;
    }

    public static void setManuallySpecifyListener(ManuallySpecifyListener manuallySpecifyListener) {
        CloudytraceConfig.manuallySpecifyListener = manuallySpecifyListener;
    }

    public static void setMiniProgramFilterFlag(boolean miniProgramFilterFlag) {
        CloudytraceConfig.miniProgramFilterFlag = miniProgramFilterFlag;
    }
}
