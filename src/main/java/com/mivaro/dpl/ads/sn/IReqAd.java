/*
 * Single-method callback through which a list of AdBean results is delivered.
 */
package com.mivaro.dpl.ads.sn;

import com.mivaro.dpl.ads.bean.AdBean;

import java.util.List;

public interface IReqAd {
    void callBack(List<AdBean> list);
}
