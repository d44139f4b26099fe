package app.monitor.webview;

/**
 * One crash record. The text fields that carry logs or stacks are set Base64-encoded by the
 * callers.
 */
public class CrashData {
    public String createTime;
    public String crash;
    public String otherThread;
    public String systemLog;
    public String userCustomLog;
    public String sysRate;
    public String appRate;
    public String freeBattery;
    public String charging;
    public String trace;
    public String screenActivity;
    public String appStartTime;
    public String orientation;
    public String previousVersion;
    public long appMemory;
    public long sysMemory;
    public long freeMemory;
    public long freeDisk;
    /**
     * Fixed when the object is built, like the other records.
     */
    public String exclusive = ExclusiveData.toEncodedJson();

    /**
     * The crash_data upload form, joined by "|" in the order CrashHandler logs the fields.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(createTime).append("|").append(appStartTime).append("|").append(sysRate).append("|");
        sb.append(appRate).append("|").append(sysMemory).append("|").append(appMemory).append("|");
        sb.append(freeMemory).append("|").append(freeDisk).append("|").append(freeBattery).append("|");
        sb.append(orientation).append("|").append(charging).append("|").append(previousVersion).append("|");
        sb.append(screenActivity).append("|").append(trace).append("|").append(systemLog).append("|");
        sb.append(crash).append("|").append(otherThread).append("|").append(exclusive).append("|");
        sb.append(userCustomLog);
        return sb.toString();
    }
}
