/*
 * Holds the ad countdown label and Uri and an ft Uri, each Uri settable as a Uri or a string;
 * Cinema creates one in init.
 */
package com.sn.ott.cinema;

import android.net.Uri;

public class VideoConfig {
    /**
     * Default label, kept until setAdCountdownLabel replaces it.
     */
    private String adCountdownLabel = "购买体育会员去广告";

    private Uri adCountdownUri;

    private Uri ftUri;

    public String getAdCountdownLabel() {
        return adCountdownLabel;
    }

    public void setAdCountdownLabel(String label) {
        this.adCountdownLabel = label;
    }

    public void setAdCountdownUri(Uri uri) {
        this.adCountdownUri = uri;
    }

    /**
     * If parsing throws, the exception is only printed and the previous Uri stays in place.
     */
    public void setAdCountdownUri(String uri) {
        try {
            this.adCountdownUri = Uri.parse(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Uri getAdCountdownUri() {
        return adCountdownUri;
    }

    public Uri getFtUri() {
        return ftUri;
    }

    public void setFtUri(Uri uri) {
        this.ftUri = uri;
    }

    /**
     * If parsing throws here, ftUri likewise keeps its previous value.
     */
    public void setFtUri(String uri) {
        try {
            this.ftUri = Uri.parse(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
