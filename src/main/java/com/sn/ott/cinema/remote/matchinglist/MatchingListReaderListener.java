/*
 * Callback pair that MatchingListReader uses to report a parsed bean, or an error code, message
 * and request URL.
 */
package com.sn.ott.cinema.remote.matchinglist;

import com.sn.ott.cinema.databean.MatchingListBean;

public interface MatchingListReaderListener {

    void queryFailed(int errorCode, String desc, String url);

    void querySucceed(MatchingListBean gsonBean);
}
