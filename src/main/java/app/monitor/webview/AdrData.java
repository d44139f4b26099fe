/*
 * Holds one stutter record with the check duration, top page, page trail, memory sample and
 * request info. Each record is stamped with its creation time and a snapshot of ExclusiveData
 * taken when the object is built. describe gives a labelled form for logs, and toString gives the
 * pipe-separated record.
 */
package app.monitor.webview;

import ct0000.text.StringBuilderUtil;
import app.crash.StatUtils;

public class AdrData {
    public long checkSpendTime;
    public String topPageName;
    public String pageTrace;
    public String requestInfo;
    public long sampleMemory;
    /**
     * Field initializers run at construction, so createTime and exclusiveData describe the moment
     * the record was built, not when it is sent.
     */
    public String createTime = StatUtils.getCompactNow();
    public String exclusiveData = ExclusiveData.toEncodedJson();

    /**
     * Leaves out requestInfo and writes sampleMemory under the short label sm.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder("AdrData{");
        sb.append("createTime='");
        StringBuilderUtil.appendSeparated(sb, this.createTime, '\'', sb, ", checkSpendTime=");
        sb.append(this.checkSpendTime);
        sb.append(", topPageName='");
        StringBuilderUtil.appendSeparated(sb, this.topPageName, '\'', sb, ", pageTrace='");
        StringBuilderUtil.appendSeparated(sb, this.pageTrace, '\'', sb, ", sm=");
        sb.append(this.sampleMemory);
        sb.append(", exclusive='");
        sb.append(this.exclusiveData);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Field order is fixed, and only requestInfo is Base64-encoded, so raw '|' characters in the
     * other strings would shift the fields after them.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer(50);
        stringBuffer.append(this.createTime).append("|");
        stringBuffer.append(this.checkSpendTime).append("|");
        stringBuffer.append(this.topPageName).append("|");
        stringBuffer.append(this.pageTrace).append("|");
        stringBuffer.append(this.sampleMemory).append("|");
        stringBuffer.append(StatUtils.encodeStringBase64(this.requestInfo)).append("|");
        stringBuffer.append(this.exclusiveData);
        return stringBuffer.toString();
    }
}
