/*
 * Draws three shading views into bitmaps and samples their alpha. The carousel shade fades from
 * left to right, the curtain shade from bottom to top, and the title shade from top to bottom.
 * Each goes from 0xE6 at its dark edge, through about 0x9A near the middle, to 0x00.
 */
package com.sn.ott.cinema.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode is needed so that Canvas drawing writes real pixels into the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GradientViewsTest {

    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs and a layout at the origin give the view the full bitmap size before it
        // draws.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void assertAlpha(int expected, Bitmap bitmap, int x, int y) {
        // A delta of 4 on the 0 to 255 alpha scale absorbs rounding in the interpolated gradient.
        assertEquals("alpha at " + x + "," + y, expected, Color.alpha(bitmap.getPixel(x, y)), 4);
    }

    @Test
    public void carouselShadeDarkensTheLeftSide() {
        Bitmap shade = draw(new CarouselBackgroundView(RuntimeEnvironment.getApplication()), 1000, 100);
        assertAlpha(0xE6, shade, 0, 50);
        assertAlpha(0x9A, shade, 470, 0);
        assertAlpha(0x00, shade, 999, 99);
    }

    @Test
    public void curtainShadeDarkensTheBottom() {
        Bitmap shade = draw(new CurtainBackgroundView(RuntimeEnvironment.getApplication()), 1920, 500);
        assertAlpha(0xE6, shade, 0, 499);
        assertAlpha(0xE6, shade, 1919, 499);
        assertAlpha(0x9A, shade, 960, 260);
        assertAlpha(0x00, shade, 0, 0);
    }

    @Test
    public void titleShadeDarkensTheTop() {
        Bitmap shade = draw(new CurtainTitle(RuntimeEnvironment.getApplication()), 1920, 500);
        assertAlpha(0xE6, shade, 0, 0);
        assertAlpha(0x9A, shade, 960, 260);
        assertAlpha(0x00, shade, 1919, 499);
    }
}
