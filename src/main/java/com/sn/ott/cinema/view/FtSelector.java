/*
 * A selector list for definitions, filled through an FtAdapter from the definition and URL lists.
 * refresh() hands over the data and marks it pending. The adapter is told to rebind when the
 * selector next becomes visible, so data loaded while hidden is drawn once it is shown.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.PlayURL;
import com.sn.ott.cinema.carousel.adapter.FtAdapter;

import java.util.List;

public class FtSelector extends CurtainSelector {
    private FtAdapter mAdapter;
    private boolean isNeedShow;

    public FtSelector(Context context) {
        super(context);
    }

    public FtSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FtSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        mAdapter = new FtAdapter(getContext());
        setAdapter(mAdapter);
    }

    public void refresh(List<IPlayer.Definition> definitions, List<PlayURL> urls) {
        mAdapter.refresh(definitions, urls);
        isNeedShow = true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The flag is cleared before posting, so only the first VISIBLE after a refresh triggers
        // the rebind, which runs 100 ms later on the view's message queue.
        if (isNeedShow && visibility == VISIBLE) {
            isNeedShow = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            }, 100);
        }
    }
}
