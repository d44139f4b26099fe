/*
 * Exposes a network probe's request host, exception code, ping and DNS results, and whether the
 * interval should be ignored. The trace-route value can only be set.
 */
package app.monitor.webview;

public interface NetworkProbe {
    String getDnsValue();

    String getExceptionCode();

    String getPingValue();

    String getRequestHostUrl();

    boolean ignoreInterval();

    void setDnsValue(String str);

    void setPingValue(String str);

    void setTraceRouteValue(String str);
}
