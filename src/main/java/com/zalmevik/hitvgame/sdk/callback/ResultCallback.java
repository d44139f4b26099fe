/*
 * Reports an outcome: onSuccess with a data Bundle, or onFailure with a message and a numeric
 * code.
 */
package com.zalmevik.hitvgame.sdk.callback;

import android.os.Bundle;

public interface ResultCallback {

    void onSuccess(Bundle bundle);

    void onFailure(String errorMsg, int errorCode);

}
