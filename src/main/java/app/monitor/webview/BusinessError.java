package app.monitor.webview;

/**
 * One ajax record pushed from the WebView script; records with an error status are also queued
 * as ajax errors.
 */
public class BusinessError {
    public String time;
    public String url;
    public String pageName;
    public String appId;
    public String reqUrl;
    public String segment1;
    public String segment2;
    public String segment3;
    public String segment4;
    public String httpStatusCode;
    public String segment6;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append(time).append("|").append(url).append("|").append(pageName).append("|").append(appId).append("|");
        sb.append(reqUrl).append("|").append(segment1).append("|").append(segment2).append("|");
        sb.append(segment3).append("|").append(segment4).append("|").append(httpStatusCode).append("|");
        sb.append(segment6);
        return sb.toString();
    }
}
