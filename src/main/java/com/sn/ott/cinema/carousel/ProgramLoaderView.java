/*
 * Shows one channel's programs from a database cursor loaded through a LoaderManager.
 * setLoaderManager must run before changedChannelId or startLoader, because startLoader calls
 * mLoaderManager directly. changedChannelId stores the id that onCreateLoader reads, updates the
 * adapter, then starts or restarts loader 300. onLoadFinished swaps the cursor into ProgramAdapter
 * and scrolls mDefaultPosition to the vertical middle. Children can't take focus until
 * setAutoFocus receives a non-negative position, and clear blocks them again.
 */
package com.sn.ott.cinema.carousel;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sn.ott.cinema.carousel.adapter.ProgramAdapter;
import com.sn.ott.cinema.db.ProgramDatabase;
import com.sn.ott.cinema.model.ProgramModel;
import com.sn.ott.cinema.utils.DimenUtils;
import com.sn.ott.cinema.view.AutoSizeRecyclerView;

public class ProgramLoaderView extends AutoSizeRecyclerView implements LoaderManager
        .LoaderCallbacks<Cursor> {


    private ProgramAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private LoaderManager mLoaderManager;
    /**
     * The row scrolled to the middle after each load; it stays 0 until setAutoFocus sets it.
     */
    private int mDefaultPosition;
    private String mChannelId;
    /**
     * Scaled pixel height of one row, from base size 186; it is used only to compute the centering
     * offset.
     */
    private int mItemViewHeight;

    public interface OnProgramListener {
        void onProgramSelected(ProgramModel programModel);
    }

    public ProgramLoaderView(@NonNull Context context) {
        super(context);
        init();
    }

    public ProgramLoaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgramLoaderView(@NonNull Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void changedChannelId(String channelId) {
        mChannelId = channelId;
        mAdapter.changeChannelId(channelId);
        startLoader();
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        setItemAnimator(null);

        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);

        // Descendants stay unfocusable until setAutoFocus unblocks them.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        mAdapter = new ProgramAdapter(getContext());
        mLayoutManager = new ProgramLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false);
        setLayoutManager(mLayoutManager);

        setAdapter(mAdapter);


        mItemViewHeight = DimenUtils.resetWidth(getContext(), 186);

    }

    public void setLoaderManager(LoaderManager loaderManager) {
        mLoaderManager = loaderManager;
        mAdapter.setLoaderManager(loaderManager);
    }

    public void startLoader() {
        // The first call creates loader 300. Later calls restart it, so that onCreateLoader runs
        // again and reads the current mChannelId; initLoader alone would keep reusing the existing
        // loader.
        if (mLoaderManager.getLoader(300) == null) {
            mLoaderManager.initLoader(300, null, this);
        } else {
            mLoaderManager.restartLoader(300, null, this);
        }
    }

    public void setSelected(int selected) {
        mAdapter.setSelectPosition(selected);
    }

    public void setAutoFocus(int selected) {
        mDefaultPosition = selected;
        // A negative position still becomes the scroll target, but focus stays blocked and the
        // adapter's auto-focus flag is left unchanged.
        if (selected >= 0) {
            mAdapter.setAutoFocused(true);
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        return new ProgramDatabase(getContext()).getListLoader(mChannelId);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Log.e("program onLoadFinished", " " + (data == null ? "-1" : data.getCount() + ""));
        // A null cursor, or any cursor that arrives while the view is not visible, is not swapped
        // in, so the adapter keeps its previous data.
        if (data != null && getVisibility() == View.VISIBLE) {
            mAdapter.swapCursor(data);
            // Offsets the target row so it sits centered: for example, a measured height of 1000
            // and a row height of 186 give (1000-186)/2 = 407 pixels from the top.
            mLayoutManager.scrollToPositionWithOffset(mDefaultPosition, (getMeasuredHeight() -
                    mItemViewHeight) / 2);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    public void clear() {
        // Undoes setAutoFocus, so rows can't take focus again until it is called once more.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        mAdapter.clear();
    }

    public void setOnProgramListener(OnProgramListener listener) {
        mAdapter.setOnProgramListener(listener);
    }

    public ProgramModel findProgramById(int id){
        return mAdapter.findProgram(id);
    }

    public int getItemCount() {
        return mAdapter.getItemCount();
    }

}
