/*
 * Holds one page-timing record as public string fields and turns it back into its upload line in
 * toString.
 */
package app.monitor.webview;

/**
 * One page-timing record pushed from the WebView script: 22 '|'-separated timing fields.
 */
public class PageTiming {
    public String time;
    public String refer;
    public String pageName;
    public String appId;
    public String segment0;
    public String segment1;
    public String segment2;
    public String segment3;
    public String segment4;
    public String segment5;
    public String segment6;
    public String segment7;
    public String segment8;
    public String segment9;
    public String segment10;
    public String segment11;
    public String segment12;
    public String segment13;
    public String segment14;
    public String segment15;
    public String segment16;
    public String segment17;
    public String segment18;
    public String segment19;
    public String segment20;
    public String segment21;

    /**
     * The upload form: time, refer, pageName, appId, then the 22 segments, joined by "|".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(200);
        sb.append(time).append("|").append(refer).append("|").append(pageName).append("|").append(appId);
        // The array fixes the order of the segments in the line, so a new segment field only
        // reaches the upload if it is also added here.
        String[] segments = {segment0, segment1, segment2, segment3, segment4, segment5, segment6, segment7,
                segment8, segment9, segment10, segment11, segment12, segment13, segment14, segment15, segment16,
                segment17, segment18, segment19, segment20, segment21};
        // Each segment is prefixed by its separator, so the line has 4 + 22 = 26 fields and 25 '|'
        // with none trailing; a null field comes out as the text null, as StringBuilder.append
        // does for a null String.
        for (String segment : segments) {
            sb.append("|").append(segment);
        }
        return sb.toString();
    }
}
