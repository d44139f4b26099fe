/*
 * Draws event icons over the progress bar that the base controller paints, for media type 1 only.
 * setShowEvent() and setMediaType() just store their values, and onDraw() reads both on every
 * frame. Each event is placed along the bar in proportion to its time against the current
 * duration.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.databean.LiveEventBean;

import java.util.List;

public class LiveCurtainController extends CurtainController {
    private LiveEventBean mLiveEventBean;
    private int mMediaType;

    public LiveCurtainController(Context context) {
        super(context);
    }

    public LiveCurtainController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveCurtainController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float duration = Cinema.getCinemaStaff().getDuration();
        /*如果是直播类型，则切入事件这一块。*/
        if (1 == mMediaType && mLiveEventBean != null) {

            List<LiveEventBean.DataBean.ListBean> list = mLiveEventBean.getData().getList();
            if (list != null) {

                for (LiveEventBean.DataBean.ListBean bean : list) {
                    // Event time is multiplied by 60 before it is compared with the duration, and
                    // events past the end are skipped.
                    int time = bean.getEventTime() * 60;
                    if(time>duration){
                        continue;
                    }
                    int drawId = -1;
                    //进球
                    if ("1".equals(bean.getEvent())) {
                        drawId = R.drawable.goal;
                    } else if ("5".equals(bean.getEvent())) {
                        drawId = R.drawable.yellowcard;
                    } else if ("6".equals(bean.getEvent())) {
                        drawId = R.drawable.redcard;
                    }else{
                        continue;
                    }

                    // The position is linear along the bar. For example, a bar from 100 to 1100
                    // with duration 3600 and time 1800 gives startX 600, and the 30 by 30 icon
                    // sits just above mProgressY.
                    float startX = mProgressStartX + (float)time*(mProgressEndX - mProgressStartX)/duration;
                    RectF rect = new RectF(startX, mProgressY - 30, startX + 30, mProgressY);
                    Bitmap bitmapCa = BitmapFactory.decodeResource(getResources(), drawId);
                    canvas.drawBitmap(bitmapCa, null, rect, new Paint());

                    // Each icon is decoded per event on every draw and recycled right after it is
                    // drawn.
                    bitmapCa.recycle();
                }


            }
        }
    }


    public void setShowEvent(LiveEventBean liveEventBean) {

        mLiveEventBean = liveEventBean;
    }


    public void setMediaType(int mediaType) {
        this.mMediaType = mediaType;
    }
}
