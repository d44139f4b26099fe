/*
 * Told about an account change together with an access token; SDKActivity implements it.
 */
package com.zalmevik.hitvgame.sdk.callback;

public interface AccountChangeListener {
    void onAccountChanged(String accessToken);
}
