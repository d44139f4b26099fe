/*
 * Holds one network probe's outcome: the source name, request host URL and a numeric exception
 * code, set at construction. The ping, DNS and trace-route results are filled in later through the
 * setters. It serves them through NetworkProbe, and its string fields start as "" rather than
 * null.
 */
package app.monitor.webview;

public class ProbeResult implements NetworkProbe {
    public int exceptionCode;
    public boolean skipInterval;
    public String pingValue = "";
    public String dnsValue = "";
    public String traceRouteValue = "";
    public String sourceName = "";
    public String requestHostUrl = "";

    /**
     * skipInterval is always false after construction, and no method here changes it.
     */
    public ProbeResult(String str, int i, String str2) {
        this.skipInterval = false;
        this.exceptionCode = 0;
        this.sourceName = str;
        this.exceptionCode = i;
        this.requestHostUrl = str2;
    }

    @Override
    public String getDnsValue() {
        return this.dnsValue;
    }

    /**
     * Returns the code as decimal text, so 404 gives "404" and the default 0 gives "0".
     */
    @Override
    public String getExceptionCode() {
        return String.valueOf(this.exceptionCode);
    }

    @Override
    public String getPingValue() {
        return this.pingValue;
    }

    @Override
    public String getRequestHostUrl() {
        return this.requestHostUrl;
    }

    @Override
    public boolean ignoreInterval() {
        return this.skipInterval;
    }

    @Override
    public void setDnsValue(String str) {
        this.dnsValue = str;
    }

    @Override
    public void setPingValue(String str) {
        this.pingValue = str;
    }

    @Override
    public void setTraceRouteValue(String str) {
        this.traceRouteValue = str;
    }
}
