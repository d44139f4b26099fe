/*
 * Singleton that turns player lifecycle callbacks into quality reports sent by an OnlineTask. init
 * must run first: it stores the application context and watcher, sets QosHelper.IP and, for
 * non-empty XML, parses it into BoxPlay2; the watcher methods then dereference mOlWatcher.
 * playStart, or changeFT when nothing is running, creates a Timer that runs the task at once and
 * then every PERIOD. Each event records its state in the static mPlayState and pushes it to the
 * live task. playStop cancels the timer, fills the task's final parameters and submits it once to
 * ThreadPool.
 */
package com.zalnera.qos;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.a.a.a.a.a.a_2;
import com.zalnera.qos.utils.LogUtils;
import com.zalnera.qos.utils.NetworkUtils;
import com.zalnera.qos.utils.ParseUtil;
import com.zalnera.qos.utils.ThreadPool;
import com.zalnera.qos.xml.BoxPlay2;
import com.zalnera.qos.xml.BoxPlayHandler2;

import java.util.Timer;

public class QosManager {
    private static final int DELAY = 0;
    /**
     * Milliseconds between task runs: 5 * 60 * 1000 = 300000; it is not final, so a change only
     * affects timers scheduled afterwards.
     */
    private static int PERIOD = 5 * 60 * 1000;   //5min

    /**
     * Last state passed to any event method; static, so it is shared by every caller and is not
     * reset by playStop.
     */
    public static int mPlayState;
    public static final String VERSION = "1.0.20170810.0";

    /**
     * Wall-clock start of the current buffering, set by startWathcher and read when pauseWathcher
     * gets 702.
     */
    private long bufferingStart;
    /**
     * True between preparedTimeWathcher and the next playStart or playStop; while true, playStart
     * keeps the recorded prepared time instead of overwriting it.
     */
    private boolean isPrepared = false;
    private Context mContext;
    /**
     * Non-null exactly while reports are scheduled; playStart, changeFT and playStop branch on it.
     */
    private Timer mOLTimer;
    private OnlineTask onlineTask;
    private OnLineTaskWatcher mOlWatcher;
    private BoxPlay2 mBoxPlay2;

    private static QosManager mQosMgr = null;

    /**
     * Lazily creates the one shared instance; the method lock makes concurrent first calls see the
     * same object.
     */
    public static synchronized QosManager getInstance() {
        if (mQosMgr == null) {
            synchronized (QosManager.class) {
                if (mQosMgr == null) {
                    mQosMgr = new QosManager();
                }
            }
        }
        return mQosMgr;
    }

    /**
     * 更新状态
     * @param state
     */
    private void updateStatus(int state) {
        mPlayState = state;
        if (onlineTask != null) {
            onlineTask.setPlayStatus(mPlayState);
        }
    }

    public void pauseWathcher(int state) {
        LogUtils.error("pauseWathcher");
        // 702: buffering end
        if (state == 702) {
            if (onlineTask != null) {
                // Pairs with startWathcher: the interval runs from its stored start to now, both
                // in wall-clock milliseconds.
                onlineTask.bufferEnd(bufferingStart, System.currentTimeMillis());
            }
        }
        mOlWatcher.pause();
        updateStatus(state);
    }

    public void startWathcher(int state) {
        LogUtils.error("startWathcher");
        bufferingStart = System.currentTimeMillis();
        mOlWatcher.start();
        updateStatus(state);
    }

    public void launchTimeWathcher(int state) {
        LogUtils.error("launchTimeWathcher");
        // Launch and prepared times use elapsedRealtime, which wall-clock changes do not affect,
        // unlike the buffering timestamps.
        mOlWatcher.launchTime = SystemClock.elapsedRealtime();
        updateStatus(state);
    }

    public void preparedTimeWathcher(int state) {
        LogUtils.error("preparedTimeWathcher");
        isPrepared = true;
        mOlWatcher.preparedTime = SystemClock.elapsedRealtime();
        updateStatus(state);
    }

    /**
     * qos初始化
     * @param context
     * @param olWatcher
     * @param ip
     * @param xml
     */
    public void init(Context context, OnLineTaskWatcher olWatcher, String ip, String xml) {
        LogUtils.error("init: version=" + VERSION);
        // Only the application context is kept, since this singleton lives for the whole process.
        this.mContext = context.getApplicationContext();
        mOlWatcher = olWatcher;
        QosHelper.IP = ip;
        // Null or empty XML clears any earlier BoxPlay2, so later reports carry no inner info.
        if (!TextUtils.isEmpty(xml)) {
            mBoxPlay2 = getBoxPlay(context, xml);
        } else {
            mBoxPlay2 = null;
        }
    }

    public void playStartSeek(QosInfo qosInfo, int state) {
        LogUtils.error("===playStartSeek===");
        updateStatus(state);
        qosInfo.setPlayState(mPlayState);
        // A missing or non-numeric ft parses to 0, which is then the value passed to getDt.
        int ft = ParseUtil.parseInt(qosInfo.getFt());
        QosInnerInfo qosInnerInfo = null;
        if (mBoxPlay2 != null) {
            qosInnerInfo = new QosInnerInfo();
            qosInnerInfo.setCdnIp(mBoxPlay2.getDt(ft).sh);
            qosInnerInfo.setBwt(mBoxPlay2.getDt(ft).bwt);
            if (mBoxPlay2.channel != null) {
                qosInnerInfo.setCname(mBoxPlay2.channel.nm);
                qosInnerInfo.setCid(mBoxPlay2.channel.id);
                qosInnerInfo.setA(mBoxPlay2.channel.vt);
            }
        }
        qosInfo.setQosInnerInfo(qosInnerInfo);

        // Does not start the timer: before playStart there is no task, so only qosInfo and the
        // static state change.
        if (onlineTask != null) {
            onlineTask.setQosInfo(qosInfo);
            if (mBoxPlay2 != null) {
                onlineTask.setBoxPlay(mBoxPlay2);
            }
        }
    }

    public void playStart(QosInfo qosInfo, int state, boolean isSeeking) {
        LogUtils.error("===playStart===");
        // With no preparedTimeWathcher call since the last start, and not resuming from a seek,
        // this start counts as the prepared moment.
        if (!isPrepared && !isSeeking) {
            mOlWatcher.preparedTime =  SystemClock.elapsedRealtime();
        }

        updateStatus(state);
        qosInfo.setPlayState(mPlayState);
        int ft = ParseUtil.parseInt(qosInfo.getFt());
        QosInnerInfo qosInnerInfo = null;
        // If reading the parsed data throws, it is logged and whatever qosInnerInfo holds by then,
        // possibly partly filled, is still attached.
        try {
            if (mBoxPlay2 != null) {
                qosInnerInfo = new QosInnerInfo();
                qosInnerInfo.setCdnIp(mBoxPlay2.getDt(ft).sh);
                qosInnerInfo.setBwt(mBoxPlay2.getDt(ft).bwt);
                if (mBoxPlay2.channel != null) {
                    qosInnerInfo.setCname(mBoxPlay2.channel.nm);
                    qosInnerInfo.setCid(mBoxPlay2.channel.id);
                    qosInnerInfo.setA(mBoxPlay2.channel.vt);
                }
            }
        }catch (Exception e){
            LogUtils.error("Exception-playStart null == mOLTimer");
            a_2.a(e);
        }
        qosInfo.setQosInnerInfo(qosInnerInfo);
        // First start after init or playStop: delay 0 runs the first report at once, then one
        // every PERIOD. A cancelled Timer cannot be rescheduled, so each session needs a fresh
        // one.
        if (mOLTimer == null) {
            LogUtils.error("playStart null == mOLTimer");
            mOLTimer = new Timer();
            onlineTask = new OnlineTask(mContext, mOlWatcher);
            onlineTask.start = true;
            onlineTask.setQosInfo(qosInfo);
            if (mBoxPlay2 != null) {
                onlineTask.setBoxPlay(mBoxPlay2);
            }
            mOLTimer.schedule(onlineTask, 0, PERIOD);
        } else {
            onlineTask.setQosInfo(qosInfo);
        }

        // Cleared so the next start without a prepared callback records its own time.
        isPrepared = false;
    }

    public void changeFT(QosInfo qosInfo, int state) {
        LogUtils.error("===changeFT===");
        // Only acts when nothing is scheduled; with a running timer this call changes nothing, not
        // even the state.
        if (mOLTimer == null) {
            LogUtils.error("changeFT null == mOLTimer");
            updateStatus(state);
            qosInfo.setPlayState(mPlayState);
            int ft = ParseUtil.parseInt(qosInfo.getFt());
            QosInnerInfo qosInnerInfo = null;
            if (mBoxPlay2 != null) {
                qosInnerInfo = new QosInnerInfo();
                qosInnerInfo.setCdnIp(mBoxPlay2.getDt(ft).sh);
                qosInnerInfo.setBwt(mBoxPlay2.getDt(ft).bwt);
                if (mBoxPlay2.channel != null) {
                    qosInnerInfo.setCname(mBoxPlay2.channel.nm);
                    qosInnerInfo.setCid(mBoxPlay2.channel.id);
                    qosInnerInfo.setA(mBoxPlay2.channel.vt);
                }
            }
            qosInfo.setQosInnerInfo(qosInnerInfo);

            // Same setup as playStart except that the task's start flag is left unset.
            mOLTimer = new Timer();
            onlineTask = new OnlineTask(mContext, mOlWatcher);
            onlineTask.setQosInfo(qosInfo);
            if (mBoxPlay2 != null) {
                onlineTask.setBoxPlay(mBoxPlay2);
            }
            mOLTimer.schedule(onlineTask, 0, PERIOD);
        }
    }

    public void playStop(QosInfo qosInfo,int state) {
        LogUtils.error("===playStop===");
        // Cleared even when no timer runs; everything else here needs a running timer.
        isPrepared = false;
        if (mOLTimer != null) {
            LogUtils.error("play status stop send end");
            updateStatus(state);
            qosInfo.setPlayState(mPlayState);
            int ft = ParseUtil.parseInt(qosInfo.getFt());
            QosInnerInfo qosInnerInfo = null;
            if (mBoxPlay2 != null) {
                qosInnerInfo = new QosInnerInfo();
                qosInnerInfo.setCdnIp(mBoxPlay2.getDt(ft).sh);
                qosInnerInfo.setBwt(mBoxPlay2.getDt(ft).bwt);
                if (mBoxPlay2.channel != null) {
                    qosInnerInfo.setCname(mBoxPlay2.channel.nm);
                    qosInnerInfo.setCid(mBoxPlay2.channel.id);
                    qosInnerInfo.setA(mBoxPlay2.channel.vt);
                }
            }
            qosInfo.setQosInnerInfo(qosInnerInfo);
            // cancel stops further runs and purge drops cancelled tasks from the queue; nulling
            // the field lets the next playStart build a new timer.
            mOLTimer.cancel();
            mOLTimer.purge();
            mOLTimer = null;

            // A final report is submitted only when the task holds parameters from an earlier run.
            if (onlineTask != null && onlineTask.lastOnlineParams != null) {
                onlineTask.end = true;
                onlineTask.lastOnlineParams.p = Integer.toString(5);
                onlineTask.lastOnlineParams.nt = NetworkUtils.getNT(mContext);
                // Drag values are read before mOlWatcher.reset() runs, and negatives are clamped:
                // a dc of -1 is sent as "0".
                int dc = mOlWatcher.lastDragCount;
                long dst = mOlWatcher.lastDragTime;
                LogUtils.error("stop dc = " + dc + " , dst = " + dst);
                if (dc < 0) {
                    dc = 0;
                }
                if (dst < 0) {
                    dst = 0;
                }
                onlineTask.lastOnlineParams.dc = dc + "";
                onlineTask.lastOnlineParams.dst = dst + "";
                mOlWatcher.reset();
                // The task, flagged end, runs once more on a pool thread instead of the timer; the
                // reference is then dropped so later events do not reach it.
                ThreadPool.add(onlineTask);
                onlineTask = null;
            }
        }
    }

    private BoxPlay2 getBoxPlay(Context context, String xml) {
        BoxPlayHandler2 handler = new BoxPlayHandler2(context);
        return handler.parseXMLforStreamSDK(xml);
    }
}
