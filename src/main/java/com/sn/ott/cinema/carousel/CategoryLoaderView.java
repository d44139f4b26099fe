/*
 * RecyclerView of program categories fed by cursor loader id 100, laid out by
 * CarouselLayoutManager and bound by CarouselAdapter. show stores the selected rank and starts or
 * restarts the loader, and hide cancels it and hides the view. onLoadFinished swaps in a cursor
 * only while the view is visible and centers the selected position. Focus entering the list goes
 * to the item at CAROUSEL_LAST_FOCUS, a static rank that CarouselCurtain writes on each
 * playProgram. setLoaderManager must run before show, hide or the loader methods, since they all
 * use the manager.
 */
package com.sn.ott.cinema.carousel;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.sn.ott.cinema.carousel.adapter.CarouselAdapter;
import com.sn.ott.cinema.db.CategoryDatabase;
import com.sn.ott.cinema.model.ProgramModel;
import com.sn.ott.cinema.view.AutoSizeRecyclerView;

import java.util.ArrayList;

public class CategoryLoaderView extends AutoSizeRecyclerView implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * -1 means no category has been played yet, and focus then goes to position 0; being static,
     * the value is shared by all instances.
     */
    public static int CAROUSEL_LAST_FOCUS = -1;

    private LoaderManager mLoaderManager;
    private CarouselAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    public CategoryLoaderView(@NonNull Context context) {
        super(context);
        init();
    }

    public CategoryLoaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryLoaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initAdapter();
        setOverScrollMode(OVER_SCROLL_NEVER);
        setItemAnimator(null);
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        mLayoutManager = new CarouselLayoutManager(getContext(),  LinearLayoutManager.VERTICAL, false);
        setLayoutManager(mLayoutManager);
        setAdapter(mAdapter);
    }

    protected void initAdapter() {
        mAdapter = new CarouselAdapter(getContext());
    }

    public void setLoaderManager(LoaderManager manager) {
        this.mLoaderManager = manager;
        mAdapter.setLoaderManager(mLoaderManager);

        // Loading starts as soon as the manager arrives, but results are ignored until the view is
        // visible.
        mLoaderManager.initLoader(100, null, this);
    }

    public void show(int categoryRank) {
        setVisibility(VISIBLE);
        mAdapter.setAutoFocused(true);
        mAdapter.setSelectPosition(categoryRank);

        startLoader();
    }

    public void hide() {
        cancelLoader();
        setVisibility(GONE);
    }

    public void startLoader() {
        // getLoader returns null before the first initLoader; after that, restartLoader runs a
        // fresh query on every show.
        Loader<Cursor> loader = mLoaderManager.getLoader(100);
        if (loader == null) {
            mLoaderManager.initLoader(100, null, this);
        } else {
            mLoaderManager.restartLoader(100, null, this);
        }
    }

    public void cancelLoader() {
        Loader<Cursor> loader = mLoaderManager.getLoader(100);

        if (loader != null) {
            // Only an in-flight load is cancelled; the cursor already in the adapter stays.
            loader.cancelLoad();
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // findViewByPosition returns null when that position is not laid out, for example when it
        // is scrolled away; the default search then chooses the target.
        int lastFocus = CAROUSEL_LAST_FOCUS == -1 ? 0 : CAROUSEL_LAST_FOCUS;
        boolean result;
        View focusView = null;
        if (getLayoutManager() != null) {
            // Give focus to the item of the last played category, if it is laid out
            focusView = getLayoutManager().findViewByPosition(lastFocus);
        }

        if (focusView != null) {
            // The view's own focus listener is called with true before the chosen child takes
            // focus.
            if (getOnFocusChangeListener() != null) {
                getOnFocusChangeListener().onFocusChange(this, true);
            }

            result = focusView.requestFocus(direction, previouslyFocusedRect);
        } else {
            result = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }

        return result;
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // While the list lacks focus, it offers itself as a single focusable, so directional focus
        // lands on the list and onRequestFocusInDescendants picks the item. Once focused, its
        // children are offered as usual.
        if (!hasFocus() && isFocusable()) {
            views.add(this);
        } else {
            super.addFocusables(views, direction, focusableMode);
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View target = super.focusSearch(focused, direction);
        if (focused == null || target == null || findContainingItemView(target) != null) {
        }
        return target;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public ProgramModel getFocusedProgram() {
        return mAdapter == null ? null : mAdapter.getFocusedProgram();
    }

    @Override
    public
    @NonNull
    Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // A new CategoryDatabase supplies the CursorLoader each time the loader is created.
        return new CategoryDatabase(getContext()).getCursorLoader();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Results arriving while the view is hidden are dropped, leaving the previous cursor in
        // the adapter.
        if (data != null && getVisibility() == VISIBLE) {
            mAdapter.swapCursor(data);
            // The offset centers the selected item: a 1080 px view with 120 px items places it 480
            // px from the top.
            mLayoutManager.scrollToPositionWithOffset(mAdapter.getSelectPosition(), (getMeasuredHeight() - mAdapter.mItemHeight) / 2);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Releases the cursor from the adapter when the loader is reset.
        mAdapter.swapCursor(null);
    }

    public int getItemCount() {
        // CarouselCurtain uses this count to wrap the up and down category switches.
        return mAdapter.getItemCount();
    }

    public void setOnProgramListener(ProgramLoaderView.OnProgramListener listener) {
        mAdapter.setOnProgramListener(listener);
    }
}
