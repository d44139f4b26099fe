/*
 * Stand-in for the UC browser core's JsPromptResult: confirm() answers the script's prompt.
 */
package com.uc.webview.export;

public class JsPromptResult {
    private boolean confirmed;

    public void confirm() {
        confirmed = true;
    }
}
