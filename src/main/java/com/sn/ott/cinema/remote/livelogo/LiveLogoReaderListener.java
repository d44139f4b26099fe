/*
 * Callback contract through which LiveLogoReader delivers its single fetch result or failure.
 */
package com.sn.ott.cinema.remote.livelogo;

import com.sn.ott.cinema.databean.LiveLogoBean;

public interface LiveLogoReaderListener {
    void querySucceed(LiveLogoBean data);
    void queryFailed(int reason, String msg, String url);
}
