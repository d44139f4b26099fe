/*
 * Receives WebView page-script callbacks carrying page timing, resource timing, ajax results and
 * JS errors, stamping each record with the page name, this bridge's appId and the current time.
 * Page, resource and sampled ajax records wait in three per-page maps until onSaveResult is called
 * with the same key. That call bundles them into one PageTimingData and appends it to the static
 * HttpMonitor.runEntries queue. JS errors and failing ajax calls skip the maps and go straight to
 * shared HttpMonitor lists. Each shared list asks StatisticsService to send its queue once it
 * passes a size threshold, and every entry point returns at once when
 * StringBuilderUtil.isEnabled() is true.
 */
package com.mivaro.statistics.tools;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import ct0000.text.StringBuilderUtil;
import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.http.HttpMonitor;
import app.monitor.webview.BusinessError;
import app.monitor.webview.PageTiming;
import app.monitor.webview.PageTimingData;
import app.monitor.webview.PerfRecord;
import app.monitor.webview.ResourceTimingData;
import app.crash.StatUtils;
import app.crash.TraceLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * js调用java方法的接口类.
 * 
 */
public class SNJavaScriptBridge
{
    /**
     * Keyed by page name; holds at most one PageTiming per page, and a later push for the same page
     * replaces the earlier one until onSaveResult takes it.
     */
    public HashMap<String, PageTiming> pageDataMap = new HashMap<String, PageTiming>();
    
    /**
     * Sampled ajax records per page name, appended by onPushAjaxData only when isSampling is true;
     * the list for a page is taken by onSaveResult only if a PageTiming exists for that page at
     * the time.
     */
    public HashMap<String, ArrayList<BusinessError>> ajaxDataMap = new HashMap<String, ArrayList<BusinessError>>();
    
    /**
     * Resource timing records per page name; successive onPushResData calls append to the same
     * list until onSaveResult removes it.
     */
    public HashMap<String, ArrayList<ResourceTimingData>> resDataMap = new HashMap<String, ArrayList<ResourceTimingData>>();
    
    /** 应用ID */
    public final String appId;
    
    /**
     * 构造函数
     * 
     * @param appId 应用ID
     */
    public SNJavaScriptBridge(String appId)
    {
        // Copied onto every record this bridge builds, so records from different bridges can be
        // told apart.
        this.appId = appId;
    }
    
    /** 输出调试日志 */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void logDebug(String line)
    {
        if (StringBuilderUtil.isEnabled())
        {
            return;
        }
        TraceLog.logDebug(line);
    }
    
    /** 搜集js错误信息 */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void onCollectJsError(String pageName, String errorMessage, String errorStack, String httpStatus, String url,
        String jserr, String extraInfo)
    {
        if (StringBuilderUtil.isEnabled())
        {
            return;
        }
        // A JS error with an empty page name is dropped without logging.
        if (!TextUtils.isEmpty(pageName))
        {
            PerfRecord rd = new PerfRecord(StatUtils.getCompactNow(), jserr, pageName, this.appId, errorMessage,
                httpStatus, url, errorStack, extraInfo);
            logDebug("wv_jserror: " + rd);
            
            // ajaxEntries is a static list shared by every bridge instance, so the add and the
            // size check happen under its lock.
            synchronized (HttpMonitor.ajaxEntries)
            {
                HttpMonitor.ajaxEntries.add(rd);
                // With more than 100 entries, for example on the 101st add, a send of the JS error
                // queue is requested, and again on each later add while the size stays above 100.
                if (HttpMonitor.ajaxEntries.size() > 100)
                {
                    StatisticsService.getInstance().sendQueue("sendQueueJsError");
                }
            }
        }
    }
    
    /** 搜集ajax请求的数据 */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void onPushAjaxData(String pageName, String url, String data, boolean isSampling)
    {
        
        if (StringBuilderUtil.isEnabled())
        {
            return;
        }
        
        // Missing data or page name drops the whole call, including sampling and error reporting.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(pageName))
        {
            return;
        }
        BusinessError ajaxData = new BusinessError();
        ajaxData.time = StatUtils.getCompactNow();
        url = StatUtils.normalizeUrl(url);
        ajaxData.url = url;
        ajaxData.pageName = pageName;
        ajaxData.appId = this.appId;
        if (data != null)
        {
            // The limit of -1 keeps trailing empty fields, so "u|a|b|c|d|500|" still gives 7
            // pieces; any other count leaves reqUrl, the segments and httpStatusCode unset.
            String[] strings = data.split("\\|", -1);
            if (strings.length == 7)
            {
                ajaxData.reqUrl = StatUtils.normalizeUrl(strings[0]);
                ajaxData.segment1 = strings[1];
                ajaxData.segment2 = strings[2];
                ajaxData.segment3 = strings[3];
                ajaxData.segment4 = strings[4];
                ajaxData.httpStatusCode = strings[5];
                ajaxData.segment6 = strings[6];
            }
        }
        TraceLog.logWarn("timingData" + data);
        
        TraceLog.logDebug("ajaxData isSampling >>>== " + isSampling);
        // Only sampled records are kept for onSaveResult; the error check below runs whether or
        // not the call was sampled.
        if (isSampling)
        {
            if (ajaxDataMap.get(pageName) == null)
            {
                ajaxDataMap.put(pageName, new ArrayList<BusinessError>());
            }
            
            ajaxDataMap.get(pageName).add(ajaxData);
        }
        
        try
        {
            // A null status (field count was not 7) or non-numeric text throws
            // NumberFormatException, which is caught below, so such a record is never queued as an
            // ajax error.
            int statusCode = Integer.valueOf(ajaxData.httpStatusCode);
            
            if (StatisticsService.getInstance().getSettings().ajaxErrorSamp)
            {
                // Any status outside 200 to 399 counts as an error: 404 and 0 qualify, 200 and 302
                // do not.
                if ((statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) || (statusCode < HttpURLConnection.HTTP_OK))
                {
                    synchronized (HttpMonitor.busiEntries)
                    {
                        HttpMonitor.busiEntries.add(ajaxData);
                        // The ajax error queue is flushed on the 51st entry and on each add after
                        // it while the size stays above 50.
                        if (HttpMonitor.busiEntries.size() > 50)
                        {
                            StatisticsService.getInstance().sendQueue("sendQueueAjaxError");
                        }
                        TraceLog.logDebug("mAjaxErrorData.size() ==" + HttpMonitor.busiEntries.size());
                    }
                }
            }
            
        }
        catch (Exception e)
        {
            TraceLog.logDebug("ajaxData.getHttpStatusCode() >>> " + ajaxData.httpStatusCode);
        }
        
        TraceLog.logDebug("wv_ajax_data: " + ajaxData);
        
    }
    
    /**
     * pageData.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void onPushPageData(String pageName, String refer, String data)
    {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(pageName) || StringBuilderUtil.isEnabled())
        {
            return;
        }
        PageTiming pageData = new PageTiming();
        pageData.time = StatUtils.getCompactNow();
        refer = StatUtils.normalizeUrl(refer);
        pageData.refer = refer;
        pageData.pageName = pageName;
        pageData.appId = this.appId;
        if (data != null)
        {
            String[] strings = data.split("\\|", -1);
            // A payload with other than 22 fields still stores a PageTiming, just with every
            // segment unset.
            if (strings.length == 22)
            {
                pageData.segment0 = strings[0];
                pageData.segment1 = strings[1];
                pageData.segment2 = strings[2];
                pageData.segment3 = strings[3];
                pageData.segment4 = strings[4];
                pageData.segment5 = strings[5];
                pageData.segment6 = strings[6];
                pageData.segment7 = strings[7];
                pageData.segment8 = strings[8];
                pageData.segment9 = strings[9];
                pageData.segment10 = strings[10];
                pageData.segment11 = strings[11];
                pageData.segment12 = strings[12];
                pageData.segment13 = strings[13];
                pageData.segment14 = strings[14];
                pageData.segment15 = strings[15];
                pageData.segment16 = strings[16];
                pageData.segment17 = strings[17];
                pageData.segment18 = strings[18];
                pageData.segment19 = strings[19];
                pageData.segment20 = strings[20];
                pageData.segment21 = strings[21];
            }
        }
        
        this.pageDataMap.put(pageName, pageData);
        
        logDebug("wv_page_data: " + pageData);
    }
    
    /**
     * 搜集res资源统计数据，
     * 
     * @param pageName 页面名称，
     * @param url 页面地址.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void onPushResData(String pageName, String url, String data)
    {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(pageName) || StringBuilderUtil.isEnabled())
        {
            return;
        }
        // One timestamp is shared by all records in this push.
        String nowTime = StatUtils.getCompactNow();
        // Records are separated by "$^$". Trailing empty records are dropped by split, but an
        // empty record in the middle, as in "a$^$$^$b", still yields a ResourceTimingData with no
        // segments.
        String[] dataString = data.split("\\$\\^\\$");
        ArrayList<ResourceTimingData> list = new ArrayList<ResourceTimingData>();
        
        for (int i = 0; i < dataString.length; i++)
        {
            ResourceTimingData resdata = new ResourceTimingData();
            resdata.time = nowTime;
            String refer = StatUtils.normalizeUrl(url);
            resdata.refer = refer;
            resdata.appId = this.appId;
            resdata.pageName = pageName;
            String string = dataString[i];
            if (string != null)
            {
                String[] resStrings = string.split("\\|", -1);
                // Only a record with exactly 17 fields fills the segments; other records are still
                // added with refer, appId, pageName and time set.
                if (resStrings.length == 17)
                {
                    resdata.segment0 = resStrings[0];
                    resdata.segment1 = resStrings[1];
                    resdata.segment2 = resStrings[2];
                    resdata.segment3 = resStrings[3];
                    resdata.segment4 = resStrings[4];
                    
                    resdata.segment5 = resStrings[5];
                    resdata.segment6 = resStrings[6];
                    resdata.segment7 = resStrings[7];
                    resdata.segment8 = resStrings[8];
                    resdata.segment9 = resStrings[9];
                    
                    resdata.segment10 = resStrings[10];
                    resdata.segment11 = resStrings[11];
                    resdata.segment12 = resStrings[12];
                    resdata.segment13 = resStrings[13];
                    resdata.segment14 = resStrings[14];
                    
                    resdata.segment15 = resStrings[15];
                    resdata.segment16 = resStrings[16];
                }
            }
            list.add(resdata);
        }
        
        // The first push for a page stores the new list itself; later pushes append to it, so
        // records from several pushes accumulate.
        if (this.resDataMap.get(pageName) == null)
        {
            this.resDataMap.put(pageName, list);
        }
        else
        {
            this.resDataMap.get(pageName).addAll(list);
        }
        
        TraceLog.logDebug("wv_res_data size: " + list.size());
    }
    
    /**
     * 汇总页面数据并加入发送队列.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void onSaveResult(String url)
    {
        if (StringBuilderUtil.isEnabled())
        {
            return;
        }
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        
        // The parameter is used as the page-name key, so it must equal the pageName passed to the
        // push methods.
        PageTiming pageData = this.pageDataMap.get(url);
        // Without page timing for this key nothing is queued, and any resource or ajax records
        // under the key stay in their maps.
        if (pageData != null)
        {
            
            PageTimingData pageTimingData = new PageTimingData();
            pageTimingData.pageTiming = pageData;
            this.pageDataMap.remove(url);
            
            ArrayList<ResourceTimingData> resourceDatas = this.resDataMap.get(url);
            
            if (resourceDatas != null && resourceDatas.size() > 0)
            {
                
                if (pageTimingData.resourceTimings == null)
                {
                    pageTimingData.resourceTimings = new ArrayList<ResourceTimingData>();
                }
                
                // Records are copied into the bundle and the map entry removed, so the next load
                // of the same page starts with an empty list.
                pageTimingData.resourceTimings.addAll(resourceDatas);
                
                this.resDataMap.remove(url);
            }
            
            List<BusinessError> ajaxDatas = this.ajaxDataMap.get(url);
            if (ajaxDatas != null && ajaxDatas.size() > 0)
            {
                // The ajax list is handed over as is rather than copied, and its map entry is then
                // removed.
                pageTimingData.ajaxRecords = ajaxDatas;
                this.ajaxDataMap.remove(url);
            }
            
            // runEntries is static and shared, so the add and the size count run under its lock.
            synchronized (HttpMonitor.runEntries)
            {
                
                HttpMonitor.runEntries.add(pageTimingData);
                int runDataSize = HttpMonitor.runEntries.size();
                int dataSize = 0;
                // Counts every item queued: each bundle adds 1 for its page timing plus its
                // resource and ajax counts, so a page with 3 resources and 2 ajax calls adds 6.
                for (int i = 0; i < runDataSize; i++)
                {
                    PageTimingData data = HttpMonitor.runEntries.get(i);
                    int size = 0;
                    if (data.pageTiming != null)
                    {
                        size += 1;
                    }
                    if (data.resourceTimings != null)
                    {
                        size += data.resourceTimings.size();
                    }
                    if (data.ajaxRecords != null)
                    {
                        size += data.ajaxRecords.size();
                    }
                    dataSize += size;
                }
                
                // A send of the WebView queue is requested once the total across all queued
                // bundles exceeds 150.
                if (dataSize > 150)
                {
                    StatisticsService.getInstance().sendQueue("sendQueueWebView");
                }
            }
        }
    }
}
