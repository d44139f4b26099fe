/*
 * Mutable record of one playback session: source URL, position and duration, buffering state,
 * status and event codes, DRM details, load timings and the Program being played. Several fields
 * are volatile, so a value written on one thread is seen by readers on another without locking.
 * toString builds a single log line, and clone gives the copy its own Program object so that
 * changing one session's program does not touch the other.
 */
package com.ixraren.protocols.iplayer;

import com.google.a.a.a.a.a.a_2;

import java.io.Serializable;

public class MediaPlayInfo implements Serializable, Cloneable {

    public String drmPlayUrl;
    public boolean isDrm = false;
    public int drmLicense = -1;
    public int drmErrorCode = 0;
    public long drmLicenseTime = 0;
    public boolean isDrmNeedSend = false;
    public String drmNemoId;
    //当前播放进度
    public volatile int currentPos;
    //当前播放时长
    public volatile int duration;
    public int bufferedPos;
    //起始拖动位置 [{@link StartPos}]
    public StartPos startPos = StartPos.NULL.setValue(0);
    //停止码率
    public IPlayer.Definition currentFt;
    public IPlayer.StopType stopType;
    public Program program;
    public volatile String url;
    public volatile int status;
    public volatile int event = -1;
    public volatile boolean buffering;
    public MediaType mediaType = MediaType.VOD;
    public volatile int retryCount = 0;
    public int w;
    public int h;
    public int what = Integer.MIN_VALUE;
    public int extra = Integer.MIN_VALUE;
    public boolean isps;
    //播放业务自己的其他信息
    public Object extraInfo;
    public int bufferingSpeed;
    //从开始到收到MediaFile获取成功所花时间
    public long mediaFileLoadTimeMs = -1;
    //从开始到收到第一个I帧所花时间
    public long firstIDRLoadtimeMs = -1;
    public long splts;

    public Object ppMediaSourceBean;

    @Override
    public String toString() {
        String temp = null;
        // Cuts the URL just before "&program.play_xml", so "a?x=1&program.play_xml=..." is logged
        // as "a?x=1"; URLs without that marker are printed whole.
        if (url != null && url.contains("&program.play_xml=")) {
            temp = url.substring(0, url.indexOf("&program.play_xml"));
        }
        return "[MediaPlayInfo][url:" + (temp == null ? url : temp)
                + ",currentPos:" + currentPos
                + ",duration:" + duration
                + ",starPos:" + (startPos == null ? "" : startPos.getValue())
                + ",stopft:" + currentFt
                + ",status:" + StatesEnu.getName(status)
                + ",statusBuff:"
                + ",mediaType:" + mediaType
                + ",retryCount:" + retryCount
                + ",what:" + what + "extra:" + extra;
    }

    @Override
    public MediaPlayInfo clone() {
        MediaPlayInfo mediaplayinfo = null;
        try {
            mediaplayinfo = (MediaPlayInfo) super.clone();
            // super.clone is shallow, so without this line the copy and the original would share
            // one Program; if cloning fails, the exception is handed to a_2.a and null is
            // returned.
            mediaplayinfo.program = mediaplayinfo.program.clone();
        } catch (CloneNotSupportedException e) {
            a_2.a(e);
        }
        return mediaplayinfo;
    }


}
