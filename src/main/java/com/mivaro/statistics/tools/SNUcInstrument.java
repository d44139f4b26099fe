/*
 * Wraps UC WebView setup and loading for collection. setWebViewListener installs the given or new
 * JSUCWebViewClient and JSUCWebChromeClient, gives the chrome client the view client's bridge, and
 * registers the view client in a static weak map when collection is ready. quitWebView looks that
 * client up, calls the page's quitWebView script once loading has finished, and unregisters it, so
 * it only acts on views registered by setWebViewListener. Both loadUrl variants call
 * MAAService.setProxyForWebView before loading unless StringBuilderUtil.isEnabled() is true.
 */
package com.mivaro.statistics.tools;

import android.text.TextUtils;

import com.mivaro.statistics.MAAService;
import com.uc.webview.export.WebView;

import ct0000.text.StringBuilderUtil;
import ct0000.ct0001.tasks.StatisticsService;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import app.crash.StatUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 封装UC浏览器所的埋点方法.
 * 
 */
public class SNUcInstrument
{
    /** weakhashmap 按WebView保存对应的JSUCWebViewClient */
    public static WeakHashMap<WebView, JSUCWebViewClient> mWebViewClientList =
        new WeakHashMap<WebView, JSUCWebViewClient>();
    
    /**
     * UC浏览器中loadUrl.
     * 
     * @param webview WebView
     * @param url url
     */
    public static void loadUrl(WebView webview, String url)
    {
        
        // The page loads on both paths; the proxy is set first only when not enabled.
        if (StringBuilderUtil.isEnabled())
        {
            webview.loadUrl(url);
        }
        else
        {
            MAAService.setProxyForWebView(webview, url);
            webview.loadUrl(url);
        }
    }
    
    /**
     * UC浏览器 webview销毁时调用jsfunc.
     * 
     * @param webview WebView
     */
    public static void quitWebView(WebView webview)
    {
        if (StringBuilderUtil.isEnabled())
        {
            return;
        }
        // The client is also absent when setWebViewListener skipped registration because
        // collection was not ready.
        JSUCWebViewClient client = mWebViewClientList.get(webview);
        if (client == null)
        {
            // client为null,说明已经执行过quitWebView方法。
            return;
        }
        
        // The script checks typeof first, so a page without a quitWebView function ignores the
        // call.
        if (StatUtils.isSupported() && client.isPageLoadFinished())
        {
            webview.loadUrl("javascript:if(typeof quitWebView==\"function\")quitWebView()");
        }
        
        // Removing the entry makes any later quitWebView call for this view return early.
        synchronized (mWebViewClientList)
        {
            mWebViewClientList.remove(webview);
        }
    }
    
    /**
     * 设置WebViewClient和WebChromeClient.
     * 
     * @param webview WebView
     * @param identify 标识符
     * @param client JSUCWebViewClient
     * @param chromeClient JSUCWebChromeClient
     * @return WebView
     */
    public static WebView setWebViewListener(WebView webview, String identify, JSUCWebViewClient client,
        JSUCWebChromeClient chromeClient)
    {
        // A null webview is returned as is, with nothing installed.
        if (webview != null)
        {
            if (TextUtils.isEmpty(identify))
            {
                // An empty identifier is replaced by one derived from the webview.
                identify = StatUtils.getWebViewId(webview);
            }
            
            if (client == null)
            {
                client = new JSUCWebViewClient();
            }
            if (chromeClient == null)
            {
                chromeClient = new JSUCWebChromeClient();
            }
            client.init(webview, identify);
            webview.setWebViewClient(client);
            webview.setWebChromeClient(chromeClient);
            
            // The chrome client shares the view client's bridge, so both feed the same per-page
            // data.
            chromeClient.setBridge(client.getBridge());
            // When collection is not ready the clients stay installed but are not registered, so
            // quitWebView later does nothing for this view.
            if (LogFileHelper.not(StatisticsService.getInstance().isReadyToCollect()))
            {
                return webview;
            }
            synchronized (mWebViewClientList)
            {
                mWebViewClientList.put(webview, client);
            }
        }
        return webview;
    }
    
    /**
     * loadUrl.
     * 
     * @param webview WebView
     * @param url String
     * @param headers Map<String, String>
     */
    public static void loadUrl(WebView webview, String url, Map<String, String> headers)
    {
        // Both paths load with the same headers; only the proxy step differs.
        if (StringBuilderUtil.isEnabled())
        {
            webview.loadUrl(url, headers);
            return;
        }
        MAAService.setProxyForWebView(webview, url);
        webview.loadUrl(url, headers);
    }
}
