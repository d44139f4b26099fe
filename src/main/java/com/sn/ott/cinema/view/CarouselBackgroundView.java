/*
 * Paints a left-to-right shade behind its content: near-opaque black at the left edge, fading to
 * transparent at the right, with the middle stop at 47% of the width.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

public class CarouselBackgroundView extends AutoSizeView {


    public CarouselBackgroundView(Context context) {
        super(context);
    }

    public CarouselBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The gradient is drawn before super.onDraw, so anything the base view draws sits on top of
     * it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    /**
     * Fills the view by stroking one horizontal line through its vertical middle with a stroke as
     * thick as the view is tall. For a 400×100 view the line runs at y=50 with a 100-pixel stroke,
     * and the shader colours each pixel by x alone. A new Paint and gradient are built from the
     * measured size on every draw.
     */
    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setShader(
                new LinearGradient(
                        0,
                        getMeasuredHeight() * 0.5f,
                        getMeasuredWidth(),
                        getMeasuredHeight() * 0.5f,
                        new int[]{
                                Color.parseColor("#E6000000"),
                                Color.parseColor("#9A000000"),
                                Color.parseColor("#00000000")
                        },
                        new float[]{
                                0,
                                0.47f,
                                1,
                        },
                        Shader.TileMode.CLAMP
                )
        );

        paint.setStrokeWidth(getMeasuredHeight());
        canvas.drawLine(
                0,
                getMeasuredHeight() * 0.5f,
                getMeasuredWidth(),
                getMeasuredHeight() * 0.5f,
                paint);
    }
}
