/*
 * Stand-in for the UC browser core's WebResourceRequest: the request a load error belongs to.
 */
package com.uc.webview.export;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest {
    Uri getUrl();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
