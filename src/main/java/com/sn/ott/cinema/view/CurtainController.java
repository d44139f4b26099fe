/*
 * Draws the curtain's bottom playback bar: a play or pause icon, a track whose played part is the
 * Cinema.getCinemaStaff() progress divided by its duration, and a "progress/duration" label to the
 * right of the track. Left and right D-pad keys switch it into operator mode, where mTempValue
 * builds up a pixel offset along the track, and onDraw moves the dot and a floating time bubble by
 * that offset. Each key up posts a delayed MESSAGE_DRAG_UP, which turns the offset into seconds,
 * seeks and hides the bar. While shown, mHandler reposts MESSAGE_SHOW every second to redraw.
 * show() and hide() also toggle mTitleView, so setTitleView must be called before either.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.R;
import com.sn.ott.cinema.player.CinemaStaff;
import com.sn.ott.cinema.utils.CinemaLog;
import com.sn.ott.cinema.utils.DimenUtils;

/**
 * 幕布底部播放控制view
 */

public class CurtainController extends CurtainBackgroundView {

    /**
     * In this mode the dot follows playback alone, because onDraw adds mTempValue only in
     * OPERATOR_MODEL.
     */
    public static final int AUTO_MODEL = 0;//自动模式，根据进度进行变化

    /**
     * Entered on the first left or right key event; onDraw then shifts the dot by mTempValue and
     * drawOperatorLayer draws the time bubble.
     */
    public static final int OPERATOR_MODEL = 1;//手动操作模式

    /**
     * What codes for mHandler: periodic redraw, committing a seek after key up, and a timed hide.
     */
    private static final int MESSAGE_SHOW = 1;
    private static final int MESSAGE_DRAG_UP = 2;
    private static final int MESSAGE_AUTO_HIDE = 3;

    private int mModel = AUTO_MODEL;

    //整体
    private float mProgressHeight;//进度条进度颜色，背景色大小

    //进度条绘制
    private float mOperatorCircleRadius;//操作进度点半径
    /**
     * Pixel length of the track; mTempValue divided by it gives the fraction of the duration to
     * seek by.
     */
    private float mMaxProgressWidth;//进度条最大进度长度

    protected float mProgressY;//进度条的中轴Y
    protected float mProgressStartX;//进度条长度（0点）
    protected float mProgressEndX;//进度条的长度（max点）

    private float mProgressCircleRadius;//进度条进度点半径

    //速度变化时间
    long mDragTime;

    //控制播放（截屏的）
    private Bitmap mDrapBitmap;
    private Bitmap mPlayBitmap;
    private Bitmap mPauseBitmap;
    private Rect mBitmapRect;

    // 时间进度
    private float mBigTimeSize;
    private float mNormalTimeSize;
    private float mTimeStartX;
    private float mTimeStartY;

    private float mTimeBgWidth;
    private float mTimeBgY;
    private float mTimeBgRadius;
    private RectF mTimeBgRect;
    private float mPx20;

    /**
     * Pending seek offset in pixels, positive meaning forward; only MESSAGE_DRAG_UP resets it to 0
     * after seeking.
     */
    private float mTempValue;//滑动跳转值大小

    //标题
    public View mTitleView;

    private Paint mPaint;//进度条播放进度的画笔
    private Paint mBgPaint;//进度条背景的画笔
    private Paint mOperatorPaint;//操作点的画笔
    private Paint mTimePaint;//时间播放进度
    private Paint mTimeBgPaint;//播放时间View底部背景

    public CurtainController(Context context) {
        super(context);
        init();
    }

    public CurtainController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurtainController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        mProgressHeight = DimenUtils.resetWidth(getContext(), 8);

        int px10 = DimenUtils.resetWidth(getContext(), 30);
        int px20 = DimenUtils.resetWidth(getContext(), 72);
        int px80 = DimenUtils.resetWidth(getContext(), 240);
        int px1920 = DimenUtils.resetWidth(getContext(), 1920);

        mTimeBgWidth = DimenUtils.resetWidth(getContext(), 200);
        float mTimeBgHeight = DimenUtils.resetWidth(getContext(), 80);
        mTimeBgY = DimenUtils.resetWidth(getContext(), 54);
        mTimeBgRadius = DimenUtils.resetWidth(getContext(), 4);

        mPx20 = DimenUtils.resetWidth(getContext(), 20);

        mTimeBgRect = new RectF(0, mTimeBgY, mTimeBgWidth, mTimeBgY + mTimeBgHeight);

        mMaxProgressWidth = DimenUtils.resetWidth(getContext(), 1361);
        // The icon spans px10*2 to px10*2+px20 (see mBitmapRect), so starting at px10*3+px20
        // leaves a gap of px10 between icon and track.
        mProgressStartX = px10 * 3 + px20;//进度条起点
        // The icon rect runs from px80-px10-px20 down to px80-px10, so its vertical middle is
        // px80-px10-px20/2, and the track lines up with the icon.
        mProgressY = px80 - px10 - px20 / 2;//两个控制播放圆圈中间
        mProgressEndX = mProgressStartX + mMaxProgressWidth;//进度条长度
        mProgressCircleRadius = px10 / 2;//小圆点的大小
        mOperatorCircleRadius = DimenUtils.resetWidth(getContext(), 6);//操作点半径

        mBitmapRect = new Rect(px10 * 2, px80 - px10 - px20, px10 * 2 + px20, px80 - px10);//bitmap大小

        mBigTimeSize = DimenUtils.resetWidth(getContext(), 40);
        mNormalTimeSize = DimenUtils.resetWidth(getContext(), 36);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#FFD213"));
        mPaint.setStrokeWidth(mProgressHeight);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStrokeWidth(mProgressHeight);
        mBgPaint.setColor(Color.parseColor("#33F2F2F2"));

        mOperatorPaint = new Paint();
        mOperatorPaint.setAntiAlias(true);
        mOperatorPaint.setColor(Color.parseColor("#FF000000"));

        // The text size set below is used to measure a fixed sample label, which centres the time
        // label between mProgressEndX and the right edge px1920 and keeps it from moving as the
        // digits change.
        mTimePaint = new Paint();
        mTimePaint.setAntiAlias(true);
        mTimePaint.setColor(Color.parseColor("#FFF2F2F2"));
        mTimePaint.setTextSize(DimenUtils.resetWidth(getContext(), 36));
        //重此时间是该文字，且固定不变

        mTimeStartX = mProgressEndX + (px1920 - mProgressEndX - mTimePaint.measureText("00:24:12/01:29:00")) / 2;
        mTimeStartY = px80 - DimenUtils.resetWidth(getContext(), 51);

        mTimeBgPaint = new Paint();
        mTimeBgPaint.setAntiAlias(true);
        mTimeBgPaint.setColor(Color.parseColor("#000000"));
    }

    /**
     * Bound to the looper of the thread that builds the view; because dispatchMessage is
     * overridden, every message is handled here by its what code.
     */
    Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == MESSAGE_SHOW) {
                // The redraw loop keeps going only while the view is shown and progress has not
                // passed the duration, rearming itself one second later; once either test fails it
                // stops until show() posts it again.
                if (isShown() && Cinema.getCinemaStaff().getProgress() <= Cinema.getCinemaStaff().getDuration()) {
                    invalidate();
                    removeCallbacksAndMessages(MESSAGE_SHOW);
                    sendEmptyMessageDelayed(MESSAGE_SHOW, 1000);
                }
            } else if (msg.what == MESSAGE_DRAG_UP) {

                float mDuration = Cinema.getCinemaStaff().getDuration();

                // Turns the pixel offset into seconds, e.g. progress 600, duration 3600, width
                // 1361 and mTempValue 136.1 give 600 + 0.1*3600 = 960.
                int mPos = (int) (Cinema.getCinemaStaff().getProgress() + mTempValue / mMaxProgressWidth * mDuration);

                if (mPos < 0) {
                    mPos = 0;
                } else if (mPos >= mDuration) {
                    // A target at or past the end is placed 5 seconds before it, e.g. duration
                    // 3600 gives 3595.
                    mPos = (int) (mDuration - 5);
                }

                Cinema.getCinemaStaff().seekTo(mPos);

                mDragTime = 0;

                mTempValue = 0;
                // The offset is cleared and auto mode restored before hiding, so the next show
                // starts with no pending seek.
                mModel = AUTO_MODEL;
                invalidate();
                hide();
            } else if (msg.what == MESSAGE_AUTO_HIDE) {
                hide();
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBitmap(canvas);

        //网解析进度条
        CinemaStaff cinemaStaff = Cinema.getCinemaStaff();

        float mDuration = cinemaStaff.getDuration();
        float mProgress = cinemaStaff.getProgress();

        float percent = mProgress / mDuration;

        // For example, start 102, width 1361 and progress 1800 of 3600 put the dot at 102 + 680.5
        // = 782.5.
        float progressEnd = mProgressStartX + mMaxProgressWidth * percent;//当前进度，是累加上次进度的变化量

        CinemaLog.e(this, "duration:" + mDuration + " progress:" + mProgress  + "  --" + percent);

        if (mModel == OPERATOR_MODEL) {
            //跳转过程中
            progressEnd += mTempValue;
        }

        //不能超过边界值  (超过不能绘制)
        if (progressEnd < mProgressStartX) {
            // Clamping keeps the dot and both segments on the track when mTempValue pushes past an
            // end; the background line is then drawn from the dot to the end and the played line
            // from the start to the dot, so the two never overlap.
            progressEnd = mProgressStartX;
        } else if (progressEnd > mProgressEndX) {
            progressEnd = mProgressEndX;
        }

        //添加时间进度显示
        drawTimeLabel(canvas);

        //进度条背景
        canvas.drawLine(progressEnd, mProgressY, mProgressEndX, mProgressY, mBgPaint);//背景进度条

        //已播放部分
        canvas.drawLine(mProgressStartX, mProgressY, progressEnd, mProgressY, mPaint);// 进度条长度

        //播放移动进度的小圆点
        canvas.drawCircle(progressEnd, mProgressY, mProgressCircleRadius, mPaint);//进度小圆点

        //手动控制视频进度处理
        if (mModel == OPERATOR_MODEL) {

            drawOperatorLayer(canvas, progressEnd);

        }
    }

    /**
     * Uses the same offset-to-seconds formula as MESSAGE_DRAG_UP, but clamps to the range 0 to
     * duration, so near the end the bubble can show the full duration while the seek lands 5
     * seconds earlier.
     */
    private void drawOperatorLayer(Canvas canvas, float operatorX) {
        //时间显示处理
        CinemaStaff cinemaStaff = Cinema.getCinemaStaff();
        //时间总长度
        float mDuration = cinemaStaff.getDuration();
        float mProgress = cinemaStaff.getProgress();//当前播放的秒数

       /*时间框底色框*/
        mTimeBgRect.offsetTo(operatorX - mTimeBgWidth * 0.5f, mTimeBgY);
        //底色
        canvas.drawRoundRect(mTimeBgRect, mTimeBgRadius, mTimeBgRadius, mTimeBgPaint);

        String text;
        //播放时间点
        float value = (mProgress + mTempValue / mMaxProgressWidth * mDuration);
        if (value < 0) {
            value = 0;
        } else {
            if (value > mDuration) {
                value = mDuration;
            }
        }
        text = secondToTime((int) value);

        // mTimePaint is shared with drawTimeLabel, so each draw sets its own text size before
        // measuring or drawing.
        mTimePaint.setTextSize(mBigTimeSize);

        float width = mTimePaint.measureText(text);
        //进度点
        canvas.drawCircle(operatorX, mProgressY, mOperatorCircleRadius, mOperatorPaint);//进度小圆点

        //时间字体
        Paint.FontMetrics fontMetrics = mTimePaint.getFontMetrics();
        // Half the font box height minus its bottom is the distance from the box centre to the
        // baseline; adding it to centerY centres the glyphs vertically in the bubble.
        float distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float baseLine = mTimeBgRect.centerY() + distance;

        //文字
        canvas.drawText(text, mTimeBgRect.centerX() - width * 0.5f, baseLine, mTimePaint);
    }

    /**
     * Both values are cast to whole seconds before formatting, so fractions are dropped; the
     * position was fixed in init.
     */
    private void drawTimeLabel(Canvas canvas) {
        String text;

        CinemaStaff cinemaStaff = Cinema.getCinemaStaff();
        int mDuration = (int) cinemaStaff.getDuration();//时间总长度
        int mProgress = (int) cinemaStaff.getProgress();//当前播放的秒数


        text = secondToTime((mProgress)) + "/" + secondToTime((mDuration));

        mTimePaint.setTextSize(mNormalTimeSize);
        canvas.drawText(text, mTimeStartX, mTimeStartY, mTimePaint);
    }

    private void drawBitmap(Canvas canvas) {
        Bitmap bitmap = getControllerBitmap();
        if (bitmap != null) {
            // The whole bitmap is scaled into mBitmapRect, the icon slot to the left of the track.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), mBitmapRect, mPaint);
        }
    }

    /**
     * Picks the pause icon while paused and the play icon otherwise, decoding each lazily and
     * again after recycle() has freed it, so drawing still works after recycle().
     */
    private Bitmap getControllerBitmap() {
        if (Cinema.getCinemaStaff().isPaused()) {
            if (mPauseBitmap == null || mPauseBitmap.isRecycled()) {
                mPauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_cinema_pause);
            }
            return mPauseBitmap;
        } else {
            if (mPlayBitmap == null || mPlayBitmap.isRecycled()) {
                mPlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_cinema_play);
            }
            return mPlayBitmap;
        }
    }

    /**
     * Returns false and does nothing if the view is already visible, so repeated calls do not
     * restart the timers; otherwise it starts the one-second redraw loop and, if asked, a 3-second
     * auto hide.
     */
    public boolean show(boolean autoHide) {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            mTitleView.setVisibility(VISIBLE);
            invalidate();
            mModel = AUTO_MODEL;
            mHandler.removeMessages(MESSAGE_SHOW);
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW, 1000);
            if (autoHide) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_HIDE, 3000);
            }
            return true;
        } else {
            return false;
        }
    }

    public void hide() {
        setVisibility(GONE);
        mTitleView.setVisibility(GONE);
        // A null token removes every pending message: the redraw loop, any auto hide and any
        // pending seek commit.
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CinemaLog.e(this, "onKeyDown : " + keyCode + "   action : " + event.getAction() + " " + event.getRepeatCount());
        // A repeat count of 0 is a single step and is consumed here; counts above 1 go to
        // long-press stepping and still reach super; a count of exactly 1 adds nothing.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            //点击操作
            if (event.getRepeatCount() == 0) {
                onOnceSeek(keyCode);
                return true;
            } else if (event.getRepeatCount() > 1) {
                onLongPressSeek(keyCode);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CinemaLog.e(this, "onKeyUp : " + keyCode + "   action : " + event.getAction());

        // Every key up schedules a seek commit 2 seconds later. A new left or right press within
        // that time clears it in dispatchKeyEvent, so a run of presses adds up to one seek.
        // Resetting mDragTime makes the next long press start slow again.
        mHandler.sendEmptyMessageDelayed(MESSAGE_DRAG_UP, 2000);
        mDragTime = 0;

        return super.onKeyUp(keyCode, event);
    }

    public void onOnceSeek(int keyCode) {
        CinemaLog.e(this, "onKeyDown \u70b9\u51fb");

        // One tap moves ten seconds' worth of track, e.g. 10/3600*1361 is about 3.78 px for a
        // one-hour video.
        float tempValue = 10 / Cinema.getCinemaStaff().getDuration() * mMaxProgressWidth;

        mTempValue += (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ? tempValue : -tempValue;
        invalidate();
    }

    public void onLongPressSeek(int keyCode) {
        CinemaLog.e(this, "onKeyDown \u957f\u6309");
        // The first call returns 0 and only starts the hold timer.
        float value = calculateValue();
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            mTempValue += value;
        } else {

            mTempValue -= value;
        }
        invalidate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // For left and right, all pending messages are removed first. The first such event only
        // switches to operator mode and is consumed before onKeyDown; later events go through
        // super to onKeyDown and onKeyUp. All other keys return false without calling super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            mHandler.removeCallbacksAndMessages(null);
            //拦截其他事件处理
            if (mModel != OPERATOR_MODEL) {
                mModel = OPERATOR_MODEL;
                invalidate();
                result = true;
            } else {
                //调用系统响应方法
                result = super.dispatchKeyEvent(event);
            }
        }
        return result;
    }

    /**
     * The step grows with how long the key has been held, from width/600 under 2 seconds to
     * width/90 after 7 seconds; for width 1361 that is about 2.27 px and then 15.1 px per repeat.
     */
    private float calculateValue() {
        float value = 0;
        if (mDragTime == 0) {
            mDragTime = System.currentTimeMillis();
            return value;
        } else {
            if (System.currentTimeMillis() - mDragTime > 7000) {

                value = mMaxProgressWidth / 90;
            } else if (System.currentTimeMillis() - mDragTime > 6000) {

                value = mMaxProgressWidth / 120;
            } else if (System.currentTimeMillis() - mDragTime > 5000) {

                value = mMaxProgressWidth / 150;
            } else if (System.currentTimeMillis() - mDragTime > 4000) {

                value = mMaxProgressWidth / 300;
            } else if (System.currentTimeMillis() - mDragTime > 3000) {

                value = mMaxProgressWidth / 400;
            } else if (System.currentTimeMillis() - mDragTime > 2000) {

                value = mMaxProgressWidth / 500;
            } else {

                value = mMaxProgressWidth / 600;
            }
        }
        return value;
    }

    /**
     * Frees both icons; getControllerBitmap decodes them again if the view draws afterwards.
     */
    public void recycle() {
        if (mPlayBitmap != null) {
            mPlayBitmap.recycle();
        }
        if (mPauseBitmap != null) {
            mPauseBitmap.recycle();
        }
    }

    /**
     * 秒转成时间格式
     */
    public static String secondToTime(int second) {
        String result;
        // Zero or negative input gives all zeros.
        if (second <= 0) {
            return "00:00:00";
        } else {

            int unit = 60;
            int firstLevel = second / unit;

            // Under an hour, e.g. 754 seconds gives 12 minutes and 34 seconds, which is
            // "00:12:34".
            if (firstLevel < unit) {
                int secondUnit = second % 60;
                result = "00:" + unitFormat(firstLevel) + ":" + unitFormat(secondUnit);
            } else {
                int secondLevel = firstLevel / unit;
                // Above 99 hours the text is capped at "99:59:59"; otherwise, e.g. 3725 seconds
                // gives firstLevel 62, secondLevel 1, thirdUnit 2 and 3725-3600-120 = 5, which is
                // "01:02:05".
                if (secondLevel > 99) {
                    result = "99:59:59";
                } else {
                    int thirdUnit = firstLevel % (unit);
                    int thirdUnitS = second - (secondLevel * (unit * unit)) - (thirdUnit * unit);
                    result = unitFormat(secondLevel) + ":" + unitFormat(thirdUnit) + ":" + unitFormat(thirdUnitS);
                }
            }
        }
        return result;
    }

    public static String unitFormat(int i) {
        String retStr;
        // Pads 0 to 9 to two digits; all other values, including negatives and 100 or more, print
        // as they are.
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * show() and hide() use this view directly, so it must be set before they are called.
     */
    public void setTitleView(View titleView) {
        mTitleView = titleView;
    }
}
