/*
 * Records one app launch step: a label, a detail string, a timestamp and the AppLaunchType. It can
 * be written out as a pipe-separated line.
 */
package app.monitor.webview;

import com.mivaro.statistics.agent.outenum.AppLaunchType;

public class LaunchRecord {
    public String detail;
    public String label;
    public AppLaunchType launchType;
    public long timestamp;

    public LaunchRecord(String str, String str2, long j, AppLaunchType appLaunchType) {
        this.label = str;
        this.detail = str2;
        this.timestamp = j;
        this.launchType = appLaunchType;
    }

    /**
     * launchType must be non-null, since name() is called on it. The order is label, timestamp,
     * detail, type.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer(50);
        stringBuffer.append(this.label).append("|").append(this.timestamp).append("|").append(this.detail).append("|").append(this.launchType.name());
        return stringBuffer.toString();
    }
}
