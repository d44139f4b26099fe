/*
 * Renders one carousel row for a category: the constructor wires focus and click listeners, onBind
 * sets the category title and restores highlight state, and a per-row cursor loader fetches
 * program rows for the category's id so the row can show one. Highlight state is recomputed from
 * two inputs read together each time: whether the row has focus and whether its position equals
 * the adapter's selected position. The adapter is shared state. The row reads its selected
 * position and auto-focus flag, and pushes the focused program back to it. The last focused
 * position goes into a static on CategoryLoaderView.
 */
package com.sn.ott.cinema.carousel.vh;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.i;
import com.sn.ott.cinema.BaseLoaderVH;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.carousel.CategoryLoaderView;
import com.sn.ott.cinema.carousel.adapter.CarouselAdapter;
import com.sn.ott.cinema.db.ProgramDatabase;
import com.sn.ott.cinema.model.CategoryModel;
import com.sn.ott.cinema.model.ProgramModel;
import com.sn.ott.cinema.utils.StatisticsUtil;
import com.sn.ott.cinema.utils.They;
import com.sn.ott.cinema.view.FocusLayout;

public class CarouselVH extends BaseLoaderVH<CategoryModel> {
    /**
     * Shared palette, also read by ProgramVH: black text on a focused row (whose background turns
     * the selected yellow), yellow for a selected but unfocused row, and near-white otherwise.
     * These are mutable statics, so changing one affects every row of both kinds.
     */
    public static int mFocusedColor = Color.parseColor("#000000");
    public static int mSelectedColor = Color.parseColor("#FFD213");
    public static int mNormalColor = Color.parseColor("#FFF2F2F2");

    private FocusLayout itemLayout;
    private ImageView imageView;
    private TextView carouselTitle;
    private TextView programTitle;
    private View mArrowView;
    private CarouselAdapter mAdapter;
    /**
     * Program last delivered by the loader; it stays null until the first non-empty cursor
     * arrives, so the focus and click handlers must cope with null.
     */
    private ProgramModel mProgramModel;

    public CarouselVH(CarouselAdapter adapter, @NonNull View itemView, LoaderManager loaderManager) {
        super(adapter.getContext(), itemView, loaderManager);
        itemLayout = (FocusLayout) itemView;
        mAdapter = adapter;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));
        imageView = itemView.findViewById(R.id.play_icon);
        carouselTitle = itemView.findViewById(R.id.carousel_title);
        programTitle = itemView.findViewById(R.id.program_title);
        mArrowView = itemView.findViewById(R.id.arrow);
        itemLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs both when focus is gained and when it is lost: background and arrow follow
                // focus, icon and colours are recomputed because both depend on hasFocus, and the
                // position is recorded even on focus loss.
                itemLayout.setBackgroundColor(b ? mSelectedColor : Color.TRANSPARENT);
                mArrowView.setVisibility(b ? View.VISIBLE : View.GONE);
                doGifStatus();
                doTextStatus();
                CategoryLoaderView.CAROUSEL_LAST_FOCUS = mPosition;
                if (b) {
                    // Only gaining focus publishes the program, which may still be null if loading
                    // has not finished.
                    mAdapter.setFocusedProgram(mProgramModel);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until a program has loaded and a listener is registered; tag
                // "1" is sent here, while ProgramVH sends "2" to the same call.
                if (mProgramModel != null && mAdapter.getOnProgramListener() != null) {
                    mAdapter.getOnProgramListener().onProgramSelected(mProgramModel);
                    CategoryLoaderView.CAROUSEL_LAST_FOCUS = mPosition;
                    StatisticsUtil.onClickCarousel("1",mProgramModel);
                }
            }
        });
    }

    @Override
    public int getLoaderId() {
        // Offsets the position so each row gets its own loader id; for example, position 3 uses
        // 203.
        return mPosition + 200;
    }

    @Override
    public void onBind(int position, CategoryModel model) {
        super.onBind(position, model);
        carouselTitle.setText(model.getTitle());
        doGifStatus();
        doTextStatus();
        // Auto-focus is one-shot: only the row at the selected position takes focus, and the flag
        // is cleared so later rebinds do not pull focus back.
        if (mAdapter.isAutoFocused() && position == mAdapter.getSelectPosition()) {
            itemLayout.requestFocus();
            mAdapter.setAutoFocused(false);
            
        }
    }

    private void doGifStatus() {
        // The selected row shows the play icon, dark when focused to contrast with the yellow
        // background and yellow otherwise. Other rows drop the drawable and use INVISIBLE, so the
        // row keeps its layout width, unlike ProgramVH, which uses GONE.
        if (mAdapter.getSelectPosition() == mPosition) {
            imageView.setVisibility(View.VISIBLE);
            i.b(mContext).a(itemView.hasFocus() ? R.drawable.play_dark_gif_30 : R.drawable.play_yellow_gif_30)
                    .k().a(imageView);
        } else {
            imageView.setImageResource(0);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    private void doTextStatus() {
        // Focus overrides selection: a focused row always has black text, so only unfocused rows
        // tell selected (yellow) from normal (near-white).
        if (mAdapter.getSelectPosition() == mPosition) {
            carouselTitle.setTextColor(itemView.hasFocus() ? mFocusedColor : mSelectedColor);
            programTitle.setTextColor(itemView.hasFocus() ? mFocusedColor : mSelectedColor);
        } else {
            carouselTitle.setTextColor(itemView.hasFocus() ? mFocusedColor : mNormalColor);
            programTitle.setTextColor(itemView.hasFocus() ? mFocusedColor : mNormalColor);
        }
    }

    private void bindProgram(ProgramModel model) {
        // Skips rebinding when the loader delivers the same program again (same id and same
        // category id); a differing category with the same id still counts as new.
        if (mProgramModel == null || mProgramModel.getId() != model.getId() || !They.areEquals(mProgramModel.getCategoryId
                (),
                model.getCategoryId())) {
            mProgramModel = model;
            if (mProgramModel != null) {
                // The id and display title are joined with " : ", e.g. "42 : Title".
                programTitle.setText(mProgramModel.getId() + " : " + mProgramModel.getContentDisplayTitle());
                // If the row already has focus, the adapter is told about the new program here,
                // since the focus listener will not fire again.
                if (itemView.hasFocus()) {
                    mAdapter.setFocusedProgram(mProgramModel);
                }
            }
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle bundle) {
        return new ProgramDatabase(mContext).getCursorLoader(mModel.getId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Only the first row is used; an empty cursor leaves the previously bound program in
        // place.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            bindProgram(ProgramModel.from(cursor));
        }
    }

}
