/*
 * Combines one WebView page's timing record with its resource timings and ajax records into a
 * single string. The page record comes first, followed by each resource and then each ajax record.
 * Every record is prefixed with its type tag and "#!#", and records are joined by "$^$". For
 * example, a page with one resource gives
 * "wv_pageTiming_data#!#<page>$^$wv_resTiming_data#!#<resource>".
 */
package app.monitor.webview;

import java.util.List;

/**
 * WebView页面性能、资源及ajax数据
 */

public class PageTimingData {

    public PageTiming pageTiming;
    public List<BusinessError> ajaxRecords;
    public List<ResourceTimingData> resourceTimings;

    @Override
    public String toString() {
        // pageTiming must not be null, since its toString is called unconditionally; null or empty
        // lists are simply skipped.
        StringBuffer sb = new StringBuffer(100);
        // 页面性能
        sb.append("wv_pageTiming_data").append("#!#").append(pageTiming.toString());
        // 资源性能
        if (resourceTimings != null && !resourceTimings.isEmpty()) {
            for (int i = 0; i < resourceTimings.size(); i++) {
                sb.append("$^$").append("wv_resTiming_data").append("#!#")
                        .append(resourceTimings.get(i).toString());
            }
        }
        // ajax
        if (ajaxRecords != null && !ajaxRecords.isEmpty()) {
            for (int j = 0; j < ajaxRecords.size(); j++) {
                sb.append("$^$").append("wv_ajax_data").append("#!#")
                        .append(ajaxRecords.get(j).toString());
            }
        }

        return sb.toString();
    }
}
