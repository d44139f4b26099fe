/*
 * A timer task that, on each run, reads the playback snapshot held in a QosInfo and sends one
 * online-report record through OnlineDataMiningHandler. Between runs, callers set the QosInfo, the
 * play status and buffer events; setting the QosInfo also copies its play state and seek totals.
 * Each full run maps the status to a playPhase code, computes seek deltas against the counters
 * kept in the shared OnLineTaskWatcher, and attaches the one-time launch latency. It then resets
 * the per-interval buffer totals. The fields of each report are also kept in lastOnlineParams, so
 * once end is set the next run resends them with the latest buffer totals and returns without
 * reading QosInfo.
 */
package com.zalnera.qos;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalnera.qos.utils.LogUtils;
import com.zalnera.qos.utils.NetworkUtils;
import com.zalnera.qos.xml.BoxPlay2;

import java.util.TimerTask;

class OnlineTask extends TimerTask {
    private Context mContext;
    /**
     * Set by callers to mark a new start; the next full run forces playPhase to "1", sends
     * livetime 0 and clears the flag.
     */
    public boolean start = false;
    /**
     * When true and a previous report exists, run only resends lastOnlineParams with the current
     * buffer totals and livetime "300".
     */
    public boolean end = false;
    /**
     * Rebuilt on every full run from the same fields as the sent report. Its buffer and network
     * fields are null and its launch and seek fields "0"; only the launch-time fields are filled
     * in later.
     */
    public OnlineDataMiningHandler.MiningParams lastOnlineParams = null;
    private QosInfo mQosInfo;
    private BoxPlay2 mBoxPlay = null;
    /**
     * Seek totals copied from QosInfo in setQosInfo; run reports only their change since the
     * baseline stored in molWatcher.
     */
    private long seekBuffTime = 0;
    private int seekCount;
    /**
     * Buffering count and total time accumulated by bufferEnd since the last full report; run
     * sends and then zeroes them.
     */
    private long bufferDuration;
    private int bufferCount;
    /**
     * 0 on the run that handles start, 300 on every other full run.
     */
    private int livetime;

    private int mPlayStatus;
    private static String versionName;
    /**
     * Kept across runs, so a STATUS_BUFFER_END status leaves the phase at "3" when the previous
     * report was paused.
     */
    private String playPhase = "5"; //默认在播中
    /**
     * Shared with the caller; holds the seek baseline and the launch timing fields, and its apart
     * method is called after each full report.
     */
    public OnLineTaskWatcher molWatcher;

    public OnlineTask(Context context, OnLineTaskWatcher molw) {
        mContext = context;
        molWatcher = molw;
    }

    public QosInfo getQosInfo() {
        return mQosInfo;
    }

    /**
     * Also snapshots play state, seek count and seek buffer time from info. Later changes to those
     * fields in info are not seen until this is called again, and a null info throws here.
     */
    public void setQosInfo(QosInfo info) {
        mQosInfo = info;

        mPlayStatus = info.getPlayState();
        seekCount = info.getSeekCount();
        seekBuffTime = info.getSeekBuffTime();
    }

    public int getPlayStatus() {
        return mPlayStatus;
    }

    public void setPlayStatus(int playStatus) {
        mPlayStatus = playStatus;
    }

    /**
     * Counts one finished buffering period and adds its length now - buffutter to bufferDuration,
     * e.g. buffutter 1000 and now 1750 add 750.
     */
    public void bufferEnd(long buffutter, long now) {
        bufferCount++;
        bufferDuration = (int) (now - buffutter) + bufferDuration;
        LogUtils.error("endTime=" + now + ", bufferingStart =" + buffutter + ", bufferDuration = " + bufferDuration);
    }

    public BoxPlay2 getBoxPlay() {
        return mBoxPlay;
    }

    public void setBoxPlay(BoxPlay2 boxplay) {
        mBoxPlay = boxplay;
    }

    /**
     * Reads the app's versionName from the package manager and caches it in a static field shared
     * by all instances. Returns null if context is null or the lookup failed; a failed lookup is
     * retried on the next call.
     */
    private String getVersionName(Context context) {
        if (OnlineTask.versionName == null && context != null) {
            PackageManager packageManager;
            PackageInfo packageInfo;
            try {
                packageManager = context.getPackageManager();
                packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                OnlineTask.versionName = packageInfo.versionName;
            } catch (Exception e) {
                LogUtils.error(e.toString(), e);
            }
        }
        return OnlineTask.versionName;
    }

    /**
     * True only for the new start, prepared, play, pause, buffer start and buffer end statuses;
     * for any other status run sends nothing.
     */
    public boolean isInPlaybackState() {
        LogUtils.error("mPlayStatus = " + mPlayStatus);
        return (mPlayStatus == QosHelper.STATUS_NEW_START
                || mPlayStatus == QosHelper.STATUS_PLAY_START
                || mPlayStatus == QosHelper.STATUS_PLAY_PAUSE
                || mPlayStatus == QosHelper.STATUS_PLAY_PREPARED
                || mPlayStatus == QosHelper.STATUS_BUFFER_START
                || mPlayStatus == QosHelper.STATUS_BUFFER_END);
    }

    /**
     * Runs on the timer thread. Either resends the final report or builds and sends a full report.
     * Fields are read from QosInfo, or from its inner info when present, and every step is wrapped
     * so a failure only skips this tick.
     */
    @Override
    public void run() {
        int playStatus;

        try {
            // Final report path: reuses the last full report's fields with the buffer totals
            // gathered since then. It returns before any QosInfo or status checks, so it still
            // sends after playback has left a reporting state.
            if (end && lastOnlineParams != null) {
                lastOnlineParams.sc = "" + bufferCount;
                lastOnlineParams.sds = "" + bufferDuration;
                lastOnlineParams.livetime = "300";
                onlineDataMining(lastOnlineParams);
                return;
            }
            LogUtils.error("实时在线");
            // mQosInfo must be set before the first full run; a null value throws here and is
            // caught and logged below, so nothing is sent.
            LogUtils.error("info = " + mQosInfo.toString());
            if (isInPlaybackState() == false) {
                LogUtils.error("未播放");
                return;
            }

            String plt = mQosInfo.getPlt();

            //连接类型
            String connType = "";
            String bwt ="";
            String cid ="";
            String cname ="";
            String cdnIp ="";
            if (mQosInfo != null) {

                // Inner info takes precedence: an A value of 4 maps connType to "2", any other
                // number to "0", and a non-numeric value throws and aborts the run. Without inner
                // info, connType comes from vt and the other fields straight from QosInfo.
                if (mQosInfo.getQosInnerInfo() != null) {
                    if (Integer.valueOf(mQosInfo.getQosInnerInfo().getA()) == 4) {
                        connType = "2";
                    } else {
                        connType = "0";
                    }

                    bwt = mQosInfo.getQosInnerInfo().getBwt();
                    cid = mQosInfo.getQosInnerInfo().getCid();
                    cname = mQosInfo.getQosInnerInfo().getCname();
                    cdnIp = mQosInfo.getQosInnerInfo().getCdnIp();
                } else {
                    connType = mQosInfo.getVt();
                    bwt = mQosInfo.getBwt();
                    cid = mQosInfo.getCid();
                    cname = mQosInfo.getCname();
                    cdnIp = mQosInfo.getCdnIp();
                }
            }
            String type = mQosInfo.getType();
            String typeName = mQosInfo.getTypeName();
            String vvid = mQosInfo.getVvid();
            String uid = mQosInfo.getUid();
            String deviceId = mQosInfo.getDevice();
            String tec = mQosInfo.getTec();
            String sectionId = mQosInfo.getSectionId();
            String timestamp = String.valueOf(System.currentTimeMillis()/1000);
            String ver = "";
            // Uses the version supplied in QosInfo when non-empty, falling back to the app's
            // package versionName, which can be null.
            if (!TextUtils.isEmpty(mQosInfo.getVer())) {
                ver = mQosInfo.getVer();
            } else {
                ver = getVersionName(mContext);
            }

            playStatus = mPlayStatus;

            if (mPlayStatus == QosHelper.STATUS_PLAY_PAUSE) {
                playStatus = QosHelper.STATUS_PLAY_PAUSE;
            }

            // Maps status to phase: new start "1", buffer start "2", prepared or playing "4",
            // paused "3", finished or stopped "5"; other statuses keep the previous phase.
            if (playStatus == QosHelper.STATUS_NEW_START) {
                playPhase = "1";//起播过程
            } else if (playStatus == QosHelper.STATUS_BUFFER_START) {
                playPhase = "2";//缓冲中
            } else if (playStatus == QosHelper.STATUS_PLAY_PREPARED || playStatus == QosHelper.STATUS_PLAY_START) {
                playPhase = "4";//播放中
            } else if (playStatus == QosHelper.STATUS_PLAY_PAUSE) {
                playPhase = "3";//暂停中
            } else if (playStatus == QosHelper.STATUS_PLAY_FINISH || playStatus == QosHelper.STATUS_PLAY_STOP) {
                playPhase = "5";//在看中
            } else {
                if (!"3".equals(playPhase) && playStatus == QosHelper.STATUS_BUFFER_END) {//非暂停态,buffer结束
                    playPhase = "4";//播放中
                }
            }

            // The start flag overrides the status mapping, so the first report after a start
            // carries phase "1" and livetime 0. Clearing the flag limits this to one report.
            if (start) {
                playPhase = "1"; //起播
                livetime = 0;
                start = false;
            } else {
                if (livetime != 300) {
                    livetime = 300;
                }
            }
            LogUtils.error("p =" + playPhase + ", mPlayStatus=" + mPlayStatus + ", mQosInfo.getPlayState=" + mQosInfo.getPlayState());

            String channelID = mQosInfo.getChannel();
            String ft = "";
            String romver = "";
            String romchannel = "";
            String swtype = "";
            String controlmode = "";
            String serial = "";
            String devicetype = "";
            String apkname = "";
            String usertype = "";
            String appid = "";
            String traceid = "";

            ft = mQosInfo.getFt();
            romver = mQosInfo.getRomver();
            romchannel = mQosInfo.getRomchannel();
            swtype = mQosInfo.getSwtype();
            controlmode = mQosInfo.getControlmode();
            serial = mQosInfo.getSerial();
            devicetype = mQosInfo.getDevicetype();
            apkname = mQosInfo.getApkname();
            usertype = mQosInfo.getUsertype();
            appid = mQosInfo.getAppid();
            traceid = mQosInfo.getTraceid();

            // A null plt throws, is caught below and skips this report. "atv" sets the shared
            // static QosHelper.NAME to "dol_launcher2", any other value to "smart".
            if (plt == null) {
                throw new RuntimeException("plt is null");
            }

            if (plt.equals("atv")) {
                QosHelper.NAME = "dol_launcher2";
            } else {
                QosHelper.NAME = "smart";
            }

            lastOnlineParams = new OnlineDataMiningHandler.MiningParams(plt, connType, uid, vvid, cid, cname, type, typeName,
                    timestamp, playPhase, ver, deviceId, channelID, "" + livetime, null
                    , null, null, cdnIp, "0", "0", "0", "0", tec, ft, bwt, romver, romchannel, swtype, controlmode, serial, devicetype, apkname, usertype, appid, traceid, sectionId);

            LogUtils.error("OnlineTask.run: molWatcher.lastDragCount=" + molWatcher.lastDragCount + ", molWatcher.lastDragTime=" + molWatcher.lastDragTime);
            // Seek deltas since the previous full report, e.g. seekCount 5 with lastDragCount 3
            // gives dc 2. Negative results, when the current totals are below the stored baseline,
            // are clamped to 0, and the current totals then become the new baseline.
            int dc = seekCount - molWatcher.lastDragCount;
            long dst = seekBuffTime - molWatcher.lastDragTime;
            LogUtils.error("OnlineTask.run: dc=" + dc + ", dst=" + dst + ", seekCount=" + seekCount + ", seekBuffTime=" + seekBuffTime);

            if (dc < 0) {
                dc = 0;
            }
            if (dst < 0) {
                dst = 0;
            }

            molWatcher.lastDragCount = seekCount;
            molWatcher.lastDragTime = seekBuffTime;

            String ltS = "0";
            String ilt = "0";
            //在线数据上报
            if (!molWatcher.sendLaunchTime && "1".equals(playPhase)) {
                molWatcher.sendLaunchTime = true;//该条字段只上报一次
                ltS = "" + (molWatcher.preparedTime - molWatcher.launchTime);
                if ("0".equals(ltS)) {
                    ltS = "0";
                }
                ilt = "1";

                lastOnlineParams.lt = "" + (molWatcher.preparedTime - molWatcher.launchTime);
                lastOnlineParams.ilt = "1";
            }

            LogUtils.error("bufferDuration=" + bufferDuration + ", bufferCount =" + bufferCount);

            //上报在线数据
            onlineDataMining(new OnlineDataMiningHandler.MiningParams(plt, connType, uid, vvid, cid, cname, type, typeName,
                    timestamp, playPhase, ver, deviceId, channelID, "" + livetime, "" + bufferCount
                    , bufferDuration < 0 ? "0" : "" + bufferDuration, NetworkUtils.getNT(mContext), cdnIp, ltS, ilt, "" + dc, "" + dst, tec, ft, bwt, romver, romchannel, swtype, controlmode, serial, devicetype, apkname, usertype, appid, traceid, sectionId));

            // Buffer totals are per interval and are cleared only after the report is handed to
            // the handler. A negative duration was sent as "0".
            bufferDuration = 0;
            bufferCount = 0;

            // Called only after a full report, not after the final resend or a skipped run.
            molWatcher.apart();

        } catch (Exception e) {
            // Every exception in a run is logged here and not rethrown, so a java.util.Timer
            // thread is not terminated and later runs still happen.
            LogUtils.error("" + e);
        }
    }

    /**
     * Creates a new handler per report and calls handleMessage directly on the calling timer
     * thread rather than posting to a queue.
     */
    private void onlineDataMining(OnlineDataMiningHandler.MiningParams params) {
        OnlineDataMiningHandler onlineMiningHandler = new OnlineDataMiningHandler();
        onlineMiningHandler.handleMessage(params);
    }

}
