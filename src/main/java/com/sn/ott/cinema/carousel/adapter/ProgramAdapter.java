/*
 * Cursor-backed adapter for the program list: each bind turns the cursor row at that position into
 * a ProgramModel and passes it, with the position, to a ProgramVH. Holders are built with this
 * adapter and the loader manager, so they can read and set the selected position, channel id and
 * auto-focus flag kept here. Selections go on to the registered OnProgramListener.
 */
package com.sn.ott.cinema.carousel.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sn.ott.cinema.R;
import com.sn.ott.cinema.carousel.ProgramLoaderView;
import com.sn.ott.cinema.carousel.vh.ProgramVH;
import com.sn.ott.cinema.model.ProgramModel;
import com.sn.ott.cinema.provider.RecyclerViewCursorAdapter;

public class ProgramAdapter extends RecyclerViewCursorAdapter<ProgramVH> {
    private String mCurrentChannelId;
    /**
     * -1 means no program selected yet.
     */
    private int mSelectPosition = -1;
    private LoaderManager loaderManager;
    private ProgramLoaderView.OnProgramListener mOnProgramListener;
    private boolean mAutoFocused = false;

    public ProgramAdapter(Context context) {
        // Starts with no cursor; rows arrive once a cursor is swapped in.
        super(context, null, 2);
    }

    @Override
    public void onBindViewHolder(ProgramVH holder, Cursor cursor) {
        holder.onBind(cursor.getPosition(), ProgramModel.from(cursor));
    }

    @NonNull
    @Override
    public ProgramVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cinema_item_program_view, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each holder keeps the loader manager set at its creation, so setLoaderManager must come
        // before the first layout.
        return new ProgramVH(this, view, loaderManager);
    }

    public ProgramModel findProgram(int position) {
        ProgramModel findProgram = null;
        Cursor cursor = getCursor();

        // Returns null for a missing or closed cursor, a position past the last row (count 5,
        // position 5) or a failed move such as position -1; a success leaves the shared cursor on
        // that row.
        if (cursor != null && !cursor.isClosed() && position <= cursor.getCount() - 1) {
            if (cursor.moveToPosition(position)) {
                findProgram = ProgramModel.from(cursor);
            }
        }
        return findProgram;
    }

    /**
     * Content-change notifications are ignored here.
     */
    @Override
    protected void onContentChanged() {

    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    /**
     * Records the position before notifying, unlike the single-argument overload, which leaves
     * mSelectPosition unchanged.
     */
    public void selectProgram(int pos, ProgramModel program) {
        this.mSelectPosition = pos;
        if (mOnProgramListener != null) {
            mOnProgramListener.onProgramSelected(program);
        }
    }

    public void selectProgram(ProgramModel program) {
        if (mOnProgramListener != null) {
            mOnProgramListener.onProgramSelected(program);
        }
    }

    public void setLoaderManager(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    public boolean isAutoFocused() {
        return mAutoFocused;
    }

    public void setAutoFocused(boolean autoFocused) {
        mAutoFocused = autoFocused;
    }

    public void clear() {
        // Swapping in null leaves the adapter without rows.
        swapCursor(null);
    }

    public void setOnProgramListener(ProgramLoaderView.OnProgramListener onProgramListener) {
        mOnProgramListener = onProgramListener;
    }

    public void setSelectPosition(int selectPosition) {
        this.mSelectPosition = selectPosition;
    }
    public void changeChannelId(String cid) {
        mCurrentChannelId = cid;
    }

    public String getCurrentChannelId() {
        return mCurrentChannelId;
    }
}
