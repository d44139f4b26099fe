/*
 * Binds each cursor row as a CategoryModel into a CarouselVH of fixed scaled size 390 by 140.
 * Holders receive the adapter itself and read shared state from it: the selected position, the
 * focused program, the auto-focus flag, the program listener and the LoaderManager.
 * onCreateViewHolder and onBindViewHolder both pass the current loaderManager field to the holder,
 * so a manager set later reaches holders on their next bind.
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
import com.sn.ott.cinema.carousel.vh.CarouselVH;
import com.sn.ott.cinema.model.CategoryModel;
import com.sn.ott.cinema.model.ProgramModel;
import com.sn.ott.cinema.provider.RecyclerViewCursorAdapter;
import com.sn.ott.cinema.utils.DimenUtils;

public class CarouselAdapter extends RecyclerViewCursorAdapter<CarouselVH> {

    /**
     * -1 means no row is selected; this class only stores the value for its holders.
     */
    private int mSelectPosition = -1;

    public int mItemWidth;
    public int mItemHeight;

    private ProgramModel mFocusedProgram;
    private boolean mAutoFocused;

    private ProgramLoaderView.OnProgramListener mListener;


    protected int getItemLayoutId() {
        return R.layout.cinema_item_carousel_view;
    }

    public CarouselAdapter(Context context) {
        super(context, null, 2);
        mItemWidth = DimenUtils.resetWidth(context, 390);
        mItemHeight = DimenUtils.resetWidth(context, 140);
    }

    @Override
    public void onBindViewHolder(CarouselVH vh, Cursor cursor) {
        // The row index is taken from the cursor's current position, the same row
        // CategoryModel.from reads.
        int position = cursor.getPosition();
        CategoryModel categoryModel = CategoryModel.from(cursor);
        // The manager is re-passed on every bind, so a holder created before setLoaderManager
        // still gets the current one.
        vh.changeLoadManager(loaderManager);
        vh.onBind(position, categoryModel);
    }

    /**
     * Left empty, so content-change callbacks trigger no reload or notify here.
     */
    @Override
    protected void onContentChanged() {
        //Empty
    }

    @NonNull
    @Override
    public CarouselVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the fixed-size layout params on the next line are the only
        // size the row gets.
        View v = LayoutInflater.from(mContext).inflate(this.getItemLayoutId(), null);
        v.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, mItemHeight));
        return new CarouselVH(this, v, loaderManager);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
    }

    /**
     * Null until setLoaderManager runs; its value is handed to holders at both creation and bind
     * time.
     */
    private LoaderManager loaderManager;

    public void setLoaderManager(LoaderManager manager) {
        loaderManager = manager;
    }

    public ProgramModel getFocusedProgram() {
        return mFocusedProgram;
    }

    public void setFocusedProgram(ProgramModel program) {
        mFocusedProgram = program;
    }

    public boolean isAutoFocused() {
        return mAutoFocused;
    }

    public void setAutoFocused(boolean value) {
        mAutoFocused = value;
    }

    public void setOnProgramListener(ProgramLoaderView.OnProgramListener listener) {
        mListener = listener;
    }

    public ProgramLoaderView.OnProgramListener getOnProgramListener(){
        return mListener;
    }
}
