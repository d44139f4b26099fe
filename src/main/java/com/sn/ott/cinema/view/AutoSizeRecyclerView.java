/*
 * A RecyclerView that scales its inflated padding and any layout params by DimenUtils screen
 * factors, and throttles held keys. Once a key has repeated at least twice, the event still
 * reaches the list but every key event after it is swallowed until a handler message 220 ms later
 * clears the flag. While a key is held, this lets about one event per 220 ms through, slowing
 * focus movement.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.sn.ott.cinema.utils.DimenUtils;

public class AutoSizeRecyclerView extends RecyclerView {
    public AutoSizeRecyclerView(Context context) {
        super(context);
    }

    public AutoSizeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //设置padding
        setPadding(DimenUtils.resetWidth(getContext(), getPaddingLeft()),
                DimenUtils.resetWidth(getContext(), getPaddingTop()),
                DimenUtils.resetWidth(getContext(), getPaddingRight()),
                DimenUtils.resetWidth(getContext(), getPaddingBottom()));
    }

    /**
     * Mutates the passed params in place; width and margins use the width factor, height the
     * height factor, and only positive sizes are scaled.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (null != params){
            if (params.width > 0){
                params.width = (int)(params.width * DimenUtils.screenWidthScale);
            }
            if (params.height > 0){
                params.height = (int)(params.height * DimenUtils.screenHeightScale);
            }
            if (params instanceof ViewGroup.MarginLayoutParams){
                ((ViewGroup.MarginLayoutParams) params).leftMargin = (int)(((ViewGroup.MarginLayoutParams) params).leftMargin * DimenUtils.screenWidthScale);
                ((ViewGroup.MarginLayoutParams) params).topMargin = (int)(((ViewGroup.MarginLayoutParams) params).topMargin * DimenUtils.screenWidthScale);
                ((ViewGroup.MarginLayoutParams) params).rightMargin = (int)(((ViewGroup.MarginLayoutParams) params).rightMargin * DimenUtils.screenWidthScale);
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = (int)(((ViewGroup.MarginLayoutParams) params).bottomMargin * DimenUtils.screenWidthScale);
            }
        }

        super.setLayoutParams(params);
    }

    /**
     * True while key events are being swallowed; cleared by mInterceptKeyEventHandler.
     */
    private boolean mInterceptKeyEvent = false;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private Handler mInterceptKeyEventHandler = new Handler(){
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            // Clears the flag after any message this handler dispatches, which ends the swallowing
            // window.
            mInterceptKeyEvent = false;
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the event without passing it on, so neither the list nor its children see it.
        if (mInterceptKeyEvent){
            return true;
        }
        //long press
        if (event.getRepeatCount() >= 2){
            mInterceptKeyEvent = true;
            // Dropping any pending message before queueing keeps a single timer, so the window
            // always ends 220 ms after the latest trigger.
            mInterceptKeyEventHandler.removeMessages(1);
            Message message = mInterceptKeyEventHandler.obtainMessage(1);
            mInterceptKeyEventHandler.sendMessageDelayed(message, 220);
        }

        return super.dispatchKeyEvent(event);
    }

}
