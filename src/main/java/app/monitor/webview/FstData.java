/*
 * Holds timing and memory figures for one module load: module, HTTP, JSON parse, JSON-to-bean and
 * view start and end times, plus app and free memory. Identity rests only on requestId, so equals
 * and hashCode let collections find a record by its id. describe labels every field for logs.
 * toString emits the unlabelled pipe record.
 */
package app.monitor.webview;

public class FstData {
    public long appMemory;
    public long freeMemory;
    public long httpEndTime;
    public long httpStartTime;
    public long jsonEndTime;
    public long jsonStartTime;
    public String logTime;
    public String moduleName;
    public long viewEndTime;
    public long viewStartTime;
    public String requestId;
    public String requestUrl;
    public long moduleStart;
    public long moduleEnd;
    public long jsonToBeanStart;
    public long jsonToBeanEnd;
    public String exclusive;

    /**
     * Only the module name, URL, module start and id are set here. The other timings stay 0 and
     * logTime and exclusive stay null until set.
     */
    public FstData(String str, String str2, long j, String str3) {
        this.moduleName = str;
        this.requestUrl = str2;
        this.moduleStart = j;
        this.requestId = str3;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder("FstData{");
        sb.append("id=").append(this.requestId);
        sb.append(", logTime=").append(this.logTime);
        sb.append(", moduleName=").append(this.moduleName);
        sb.append(", requestURL=").append(this.requestUrl);
        sb.append(", moduleStart=").append(this.moduleStart);
        sb.append(", moduleEnd=").append(this.moduleEnd);
        sb.append(", httpStartTime=").append(this.httpStartTime);
        sb.append(", httpEndTime=").append(this.httpEndTime);
        sb.append(", jsonStartTime=").append(this.jsonStartTime);
        sb.append(", jsonEndTime=").append(this.jsonEndTime);
        sb.append(", viewStartTime=").append(this.viewStartTime);
        sb.append(", viewEndTime=").append(this.viewEndTime);
        sb.append(", jsonToBeanStart=").append(this.jsonToBeanStart);
        sb.append(", jsonToBeanEnd=").append(this.jsonToBeanEnd);
        sb.append(", appMemory=").append(this.appMemory);
        sb.append(", freeMemory=").append(this.freeMemory);
        sb.append(", exclusive=").append(this.exclusive);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Two records are equal when both requestIds are null or both are equal strings. A null id
     * never equals a non-null one, and no other field is compared.
     */
    public boolean equals(Object obj) {
        String str2;
        if (this == obj) {
            return true;
        }
        if (obj == null || FstData.class != obj.getClass()) {
            return false;
        }
        FstData fstData = (FstData) obj;
        String str3 = this.requestId;
        // Example: ids "r1" and "r1" are equal; null and "r1" are not.
        return (str3 == null || (str2 = fstData.requestId) == null) ? fstData.requestId == null && this.requestId == null : str3.equals(str2);
    }

    /**
     * Matches equals: equal ids give equal hashes, and a null id hashes to 0.
     */
    public int hashCode() {
        String str = this.requestId;
        if (str != null) {
            return str.hashCode();
        }
        return 0;
    }

    /**
     * The order differs from describe: moduleEnd comes after viewEndTime, and requestId is left
     * out. Null strings print as "null". That gives 16 fields separated by 15 pipes.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append(this.logTime).append("|");
        sb.append(this.moduleName).append("|");
        sb.append(this.requestUrl).append("|");
        sb.append(this.moduleStart).append("|");
        sb.append(this.httpStartTime).append("|");
        sb.append(this.httpEndTime).append("|");
        sb.append(this.jsonStartTime).append("|");
        sb.append(this.jsonEndTime).append("|");
        sb.append(this.viewStartTime).append("|");
        sb.append(this.viewEndTime).append("|");
        sb.append(this.moduleEnd).append("|");
        sb.append(this.jsonToBeanStart).append("|");
        sb.append(this.jsonToBeanEnd).append("|");
        sb.append(this.appMemory).append("|");
        sb.append(this.freeMemory).append("|");
        sb.append(this.exclusive);
        return sb.toString();
    }

    /**
     * Builds a record that carries only an id. Because equality looks at nothing else, it matches
     * any full record with that id in a set or list lookup.
     */
    public FstData(String str) {
        this.requestId = str;
    }
}
