/*
 * Enumerates page, resource and ajax data pushes, save results, JS errors and debug logging.
 */
package app.monitor.webview;

public enum EventType {
    onPushPageData,
    onPushResData,
    onPushAjaxData,
    onSaveResult,
    onCollectJsError,
    logDebug
}
