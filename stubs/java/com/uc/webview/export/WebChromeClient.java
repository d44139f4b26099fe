/*
 * Stand-in for the UC browser core's WebChromeClient: the callbacks the project overrides. A
 * prompt is left to the default handling (false).
 */
package com.uc.webview.export;

public class WebChromeClient {
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
