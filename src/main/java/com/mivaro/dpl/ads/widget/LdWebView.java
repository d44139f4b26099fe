/*
 * WebView subclass that keeps the three standard constructors and adds a clones helper returning a
 * copy made by Object.clone.
 */
package com.mivaro.dpl.ads.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LdWebView extends WebView implements Cloneable {

    public LdWebView(Context context) {
        super(context);
    }

    public LdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns super.clone() cast to LdWebView, or null if CloneNotSupportedException is thrown, in
     * which case the exception text is printed to standard output.
     */
    public Object clones() {
        Object o = null;
        try {
            o = (LdWebView) super.clone();//Object 中的clone()识别出你要复制的是哪一个对象。
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());

        }
        return o;
    }
}
