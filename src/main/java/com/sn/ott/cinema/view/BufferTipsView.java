/*
 * Buffering indicator whose content is inflated from cinema_buffering_view as soon as any
 * constructor runs.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.sn.ott.cinema.R;

public class BufferTipsView extends PercentRelativeLayout {


    public BufferTipsView(Context context) {
        super(context);
        init();
    }

    public BufferTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BufferTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * With attachToRoot true, the layout's views are added straight into this layout, so nothing
     * else has to add them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cinema_buffering_view, this, true);
    }
}
