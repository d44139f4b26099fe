package com.mivaro.statistics;

import android.support.annotation.WorkerThread;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** 手动传时间用参数 */
public interface ManuallySpecifyListener {

    /**
     * 手动传时间的取值
     */
    int START = 1;
    /**
     * Paired with START = 1. onCallBack receives one of these values as type.
     */
    int END = 0;

    /**
     * 手动传时间用参数
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Type{
    }

    /**
     * 回调方法
     * @param type 开始 or 结束
     * @param time 手动传时间
     * @param extra 额外给的
     */
    @WorkerThread
    void onCallBack(@Type int type, long time, long extra);

}
