/*
 * Paints a bottom-to-top shade behind its content: near-opaque black at the bottom edge, fading to
 * transparent at the top, with the middle stop at 48% of the height.
 */
package com.sn.ott.cinema.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

public class CurtainBackgroundView extends AutoSizeView {


    public CurtainBackgroundView(Context context) {
        super(context);
    }

    public CurtainBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurtainBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    /**
     * The gradient runs from (0, height) up to (0, 0), so each pixel's colour depends on y alone.
     * It is painted by stroking the diagonal from bottom-left to top-right with a stroke as thick
     * as the view is wide. Both the Paint and the shader are rebuilt from the measured size on
     * every draw.
     */
    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setShader(
                new LinearGradient(
                        0,
                        getMeasuredHeight(),
                        0,
                        0,
                        new int[]{
                                Color.parseColor("#E6000000"),
                                Color.parseColor("#9A000000"),
                                Color.parseColor("#00000000"),
                        },
                        new float[]{
                                0,
                                0.48f,
                                1f,
                        },
                        Shader.TileMode.CLAMP
                )
        );

        paint.setStrokeWidth(getMeasuredWidth());
        canvas.drawLine(
                0,
                getMeasuredHeight(),
                getMeasuredWidth(),
                0,
                paint);
    }
}
