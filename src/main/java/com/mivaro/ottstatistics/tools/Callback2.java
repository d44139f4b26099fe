/*
 * No-argument completion callback; AppLogoutTask stores one on its StatisticsTools owner.
 */
package com.mivaro.ottstatistics.tools;

public interface Callback2 {
    void onComplete();
}
