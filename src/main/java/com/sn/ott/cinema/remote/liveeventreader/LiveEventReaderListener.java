/*
 * Callback contract through which LiveEventReader delivers each poll's result or failure.
 */
package com.sn.ott.cinema.remote.liveeventreader;

import com.sn.ott.cinema.databean.LiveEventBean;

public interface LiveEventReaderListener {
    void querySucceed(LiveEventBean data);
    void queryFailed(int reason, String msg, String url);
}
