/*
 * Stand-in for the UC browser core's WebSettings: it keeps the two switches the project sets.
 */
package com.uc.webview.export;

public class WebSettings {
    private boolean javaScriptEnabled;
    private boolean domStorageEnabled;

    public void setJavaScriptEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
    }

    public void setDomStorageEnabled(boolean enabled) {
        domStorageEnabled = enabled;
    }
}
