/*
 * Measures how long a client event takes, summing the running time across pauses with the
 * monotonic SystemClock.elapsedRealtime. start, pause and stop move time between the current start
 * mark and an accumulated base. stop or getDuration fixes the total and clears both, so the watch
 * can be started again. For example, starting at 1000 and pausing at 1500 gives a base of 500;
 * starting again at 2000 and stopping at 2300 gives 800.
 */
package com.zalnera.tvbip.dac;

import android.os.SystemClock;

/**
 * DAC应用计时器</br>
 * 用来收集客户端事件耗时
 * 
 */
public class DACWatch {
    long mBaseDuration = 0; // 第pause后被累加到的时间,默认为0
    long mStartTime = 0; // 启动时间
    long mDuration = 0; // 最终时间
    public int num; // 执行次数
    boolean succeed = false; // 成功失败
    boolean running = false;

    public DACWatch() {

    }

    public DACWatch(long start) {
        running = true;
        mStartTime = start;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public long getDuration() {
        if (running) {
            stop(false);
        }

        return mDuration;
    }

    public void start() {
        running = true;
        // Sets the mark and counts a run only when not already timing, so repeated start calls do
        // not reset the time.
        if (mStartTime <= 0) {
            mStartTime = SystemClock.elapsedRealtime();
            num++;
        }
    }

    public void pause() {
        if (mStartTime > 0) {
            mBaseDuration = SystemClock.elapsedRealtime() - mStartTime
                    + mBaseDuration;
        }
        mStartTime = 0;
    }

    public long getBase() {
        return mBaseDuration;
    }
    
    public void stop(boolean isSuccess) {
        running = false;
        // With no mark and no base, succeed and the previous duration stay unchanged.
        if (mStartTime > 0 || mBaseDuration > 0) {
            succeed = isSuccess;
            if (mStartTime <= 0) {
                // 在没有start前已经被停止了
                mDuration = mBaseDuration;
            } else {
                mDuration = SystemClock.elapsedRealtime() - mStartTime
                        + mBaseDuration;
            }
            mStartTime = 0;
            mBaseDuration = 0;
        }
    }
}
