/*
 * Title text view drawn over a dark vertical gradient. The text stored by setProgramTitle is
 * applied only on the next setVisibility call.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * 幕布标题view，带渐变背景
 */

public class CurtainTitle extends AutoSizeTextView {

    private String title;

    public CurtainTitle(Context context) {
        super(context);
        init();
    }

    public CurtainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurtainTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        // Goes from transparent at the bottom to the darkest colour at the top, with a middle stop
        // at 48% of the height.
        Shader shader = new LinearGradient(0, getMeasuredHeight(), 0, 0,
                new int[]{Color.parseColor("#00000000"), Color.parseColor("#9A000000"), Color.parseColor("#E6000000")}, new float[]{0f, 0.48f, 1f}, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // The gradient is painted by a diagonal line whose stroke equals the view width; because
        // the shader is vertical, the colour depends only on y.
        paint.setStrokeWidth(getMeasuredWidth());
        canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), 0, paint);
    }

    @Override
    public void setVisibility(int visibility) {
        // A title set through setProgramTitle appears only after the next setVisibility call.
        setText(title);
        super.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before super so the text sits on top of it.
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    public void setProgramTitle(String title) {
        this.title = title;
    }

}
