/*
 * Holds device, OS and network names, a duration, and fps, CPU and memory rates. The rate setters
 * round to two decimals, and toString writes a pipe record.
 */
package app.monitor.webview;

public class PerfMetrics {
    public float cpuRate;
    public String deviceName;
    public long duration;
    public float fps;
    public float memRate;
    public String netType;
    public String osName;

    /**
     * Rounds to two decimals: 59.996 gives round(5999.6) = 6000, so 60.0, and 12.344 gives 12.34.
     */
    public void setFps(float f) {
        try {
            this.fps = Math.round(f * 100.0f) / 100.0f;
        } catch (Exception unused) {
            this.fps = f;
        }
    }

    public void setCpuRate(float f) {
        try {
            this.cpuRate = Math.round(f * 100.0f) / 100.0f;
        } catch (Exception unused) {
            this.cpuRate = f;
        }
    }

    public void setMemRate(float f) {
        try {
            this.memRate = Math.round(f * 100.0f) / 100.0f;
        } catch (Exception unused) {
            this.memRate = f;
        }
    }

    /**
     * A rate within 0.01 of zero, such as 0.004, is written as an empty field rather than 0.0.
     * duration is always written, even when 0.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer(100);
        stringBuffer.append(this.deviceName).append("|");
        stringBuffer.append(this.osName).append("|");
        stringBuffer.append(this.netType).append("|");
        stringBuffer.append(Math.abs(this.fps) < 0.01f ? "" : Float.valueOf(this.fps)).append("|");
        stringBuffer.append(Math.abs(this.cpuRate) < 0.01f ? "" : Float.valueOf(this.cpuRate)).append("|");
        stringBuffer.append(this.duration).append("|");
        stringBuffer.append(Math.abs(this.memRate) < 0.01f ? "" : Float.valueOf(this.memRate));
        return stringBuffer.toString();
    }
}
