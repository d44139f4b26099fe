/*
 * Callback contract for reporting which sampling rule was obtained, with a result enum and a
 * default implementation that only writes the values to the debug log.
 */
package com.mivaro.statistics;

import app.crash.TraceLog;

public interface CloudytraceListener {
    /**
     * 获取是本地采样率还是服务端采样率
     * @param resultCode 结果编码
     * @param collectorUrl 上传地址
     * @param normalLogRate   非急时采样率
     * @param urgentLogRate  急时采样率
     */
    void getCustomSamplineRule(int resultCode, String collectorUrl, boolean normalLogRate, boolean urgentLogRate);


    /**
     * 获取是本地采样率还是服务端采样率
     */
    enum CloudytraceListenerResult {
        /**
         * getCustomSamplineRule takes a plain int, so callers compare it with getCode() rather
         * than with the constant.
         */
        SUCCESS(0),
        FAILED(1);

        public int code;

        CloudytraceListenerResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    class CloudytraceSimpleListener implements CloudytraceListener {
        @Override
        public void getCustomSamplineRule(int code, String collectorUrl, boolean normalLogRate, boolean urgentLogRate) {
            // Code 1 is logged as the locally saved rule, and any other code as a server request.
            TraceLog.logDebug("采样率获取回调结果： resultCode " + code + " ---->" + (code == 1 ? "本地之前保存" : "服务端请求") +
                    " 日志急时采样率:" + urgentLogRate + " 非急时采样率：" + normalLogRate);
        }
    }

}
