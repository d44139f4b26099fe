/*
 * An image view for a pause ad that paints an ad label bitmap over the top-left corner of the
 * image that is set. The label is decoded lazily in setImageBitmap(), and hide() recycles both the
 * label and the ad bitmap. A later setImageBitmap() decodes the label again, because it checks for
 * a missing or recycled label. Style changes do nothing here.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.sn.ott.cinema.R;

public class PauseAdImageView extends AppCompatImageView implements iVideoTipView {
    private Bitmap mBitmap;
    private Bitmap mAdLabelIm;
    private Paint mAdPaint;


    public PauseAdImageView(Context context) {
        super(context);
    }

    public PauseAdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PauseAdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    void init() {
        mAdPaint = new Paint();
        mAdPaint.setAntiAlias(true);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // The label is decoded only when absent or already recycled, so repeated image changes
        // reuse one label bitmap.
        if (mAdLabelIm == null || mAdLabelIm.isRecycled()) {
            mAdLabelIm = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.cinema_ad_label_image);
        }
        super.setImageBitmap(bitmap);
    }

    @Override
    public void normalStyle() {

    }

    @Override
    public void fullStyle() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled or absent label is skipped, so drawing after hide() adds no label.
        if (mAdLabelIm != null && !mAdLabelIm.isRecycled()) {
            canvas.drawBitmap(mAdLabelIm, 0, 0, mAdPaint);
        }
    }

    @Override
    public void hide() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if (mAdLabelIm != null && !mAdLabelIm.isRecycled()) {
            mAdLabelIm.recycle();
        }
        // The fields are nulled so the next setImageBitmap() starts fresh instead of holding
        // recycled bitmaps.
        mBitmap = null;
        mAdLabelIm = null;
    }
}
