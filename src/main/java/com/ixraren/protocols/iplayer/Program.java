/*
 * Describes one item to play: its URL, id, start offset, loop and canTrail flags, extra string
 * parameters, playback speed, and its source and URL kinds. Both kinds are int constants limited
 * by IntDef annotations on their setters and getters. clone is a shallow copy, so the videoParams
 * map is shared with the original.
 */
package com.ixraren.protocols.iplayer;

import android.support.annotation.IntDef;

import com.google.a.a.a.a.a.a_2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public class Program implements Serializable, Cloneable {
    public static final int     PPTV = 0;
    public static final int     PPTV_AD = 1;
    public static final int     OTHER = 2;

    public static final int URL_VIDEO = 0;
    public static final int URL_PIC = 1;

    public void setSourceType(@Program.SourceType int sourceType) {
        this.sourceType = sourceType;
    }

    @Program.SourceType
    public int getSourceType() {
        return sourceType;
    }

    @IntDef({URL_VIDEO, URL_PIC})
    public @interface UrlType {
    }

    @IntDef({PPTV, PPTV_AD, OTHER})
    public @interface SourceType {
    }

    public int startOffset;
    public boolean loop;
    public boolean canTrail;
    public String id;

    public HashMap<String, String> videoParams;

    public String url;

    @SourceType
    private int sourceType = PPTV;
    public volatile int sourceHashcode;

    public float playbackSpeed = 1.0f;

    /**
     * A new random value is generated for each constructed Program; clone does not run field
     * initializers, so a clone keeps the same vvid.
     */
    public String vvid = UUID.randomUUID().toString();

    //0表示视频播放，1表示图片轮播
    @UrlType
    private int urlType = URL_VIDEO;

    //判断是否为Ops
    public boolean opsEnable = false;

    public void setUrlType(@UrlType int urlType) {
        this.urlType = urlType;
    }

    @UrlType
    public int getUrlType() {
        return urlType;
    }

    @Override
    public Program clone() {
        Program p = null;
        try {
            p = (Program) super.clone();
        } catch (CloneNotSupportedException e) {
            a_2.a(e);
        }
        return p;
    }
}
