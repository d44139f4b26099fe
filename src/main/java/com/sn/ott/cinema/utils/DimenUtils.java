/*
 * Scales layouts from a 1920x1080 design to the actual screen. init derives width and height
 * factors, matching the longer screen side to 1920, so portrait and landscape both work.
 * resetWidth and resetHeight apply these factors and run init lazily. resetViewWithScale walks a
 * view tree through the ViewGroup children array, read by reflection, and rescales each view's
 * padding, fixed sizes, margins and text.
 */
package com.sn.ott.cinema.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class DimenUtils {
    private static final float UIDesign_W = 1920;
    private static final float UIDesign_H = 1080;
    /**
     * Zero means not yet set; resetWidth and resetHeight call init when they see it.
     */
    public static float screenWidthScale = 0;
    public static float screenHeightScale = 0;

    /**
     * 初始化屏幕宽高
     */
    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a 1280x720 landscape screen gives 1280/1920 ≈ 0.667 and 720/1080 ≈ 0.667. The
        // same screen in portrait (720x1280) gives 720/1080 and 1280/1920, the same factors.
        if (dm.widthPixels > dm.heightPixels) {
            screenWidthScale = dm.widthPixels / UIDesign_W;
            screenHeightScale = dm.heightPixels / UIDesign_H;
        } else {
            screenWidthScale = dm.widthPixels / UIDesign_H;
            screenHeightScale = dm.heightPixels / UIDesign_W;
        }
    }

    public static int resetWidth(Context context, float dimen) {
        if (screenWidthScale == 0) {
            init(context);
        }

        // The cast truncates toward zero, so 100 design pixels at 0.667 give 66.
        return (int) (screenWidthScale * dimen);

    }

    public static int resetHeight(Context context, float dimen) {
        if (screenHeightScale == 0) {
            init(context);
        }

        return (int) (screenHeightScale * dimen);

    }

    /**
     * 遍历View中的所有控件,重置布局
     *
     * @param parentView: 最顶层的模板
     */
    public static void resetViewWithScale(View parentView, final float scale) {
        // A scale of 1 changes nothing; in recursion the null check also skips empty slots in the
        // reflected children array.
        if (scale == 1.0f || parentView == null) {
            return;
        }
        resetView(parentView, scale);
        if (parentView instanceof ViewGroup) {
            View[] views = null;
            Field f;
            try {
                // Reads the private children array by reflection. If that fails, the error is
                // logged and only the parent view itself is rescaled.
                f = ViewGroup.class.getDeclaredField("mChildren");
                f.setAccessible(true);
                views = (View[]) f.get(parentView);
            } catch (SecurityException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (NoSuchFieldException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (views != null) {
                for (View view : views) {
                    resetViewWithScale(view, scale);
                }
            }
        }

    }

    /**
     * 四舍五入为整数，(0, 1] 之间的值返回 1
     * 0.1 -> 1
     */
    public static int convertFloatToInt(float value) {
        BigDecimal bd = new BigDecimal(value);
        // Values in (0, 1] become 1 so that small positive sizes never vanish. Other values round
        // half away from zero: 2.5 gives 3, -2.5 gives -3, and 0 gives 0.
        return (value > 0 && value <= 1) ? 1 : bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * 对每一个View进行同步缩放
     */
    private static void resetView(View view, final float scale) {
        // Padding scales the same way as the margins below, and any positive product becomes at
        // least 1 pixel.
        int left = view.getPaddingLeft() * scale > 0 && view.getPaddingLeft() * scale < 0.5 ? 1 : convertFloatToInt(view.getPaddingLeft() * scale);
        int right = view.getPaddingRight() * scale > 0 && view.getPaddingRight() * scale < 0.5 ? 1 : convertFloatToInt(view.getPaddingRight() * scale);
        int top = view.getPaddingTop() * scale > 0 && view.getPaddingTop() * scale < 0.5 ? 1 : convertFloatToInt(view.getPaddingTop() * scale);
        int bottom = view.getPaddingBottom() * scale > 0 && view.getPaddingBottom() * scale < 0.5 ? 1 : convertFloatToInt(view.getPaddingBottom() * scale);
        view.setPadding(left, top, right, bottom);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        // Only positive sizes are scaled, which leaves MATCH_PARENT, WRAP_CONTENT and zero as they
        // are.
        if (layoutParams.width > 0) {
            layoutParams.width = convertFloatToInt(layoutParams.width * scale);
        }
        if (layoutParams.height > 0) {
            layoutParams.height = convertFloatToInt(layoutParams.height * scale);
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) layoutParams;
            m.leftMargin = m.leftMargin * scale > 0 && m.leftMargin * scale < 0.5 ? 1 : convertFloatToInt(m.leftMargin * scale);
            m.rightMargin = m.rightMargin * scale > 0 && m.rightMargin * scale < 0.5 ? 1 : convertFloatToInt(m.rightMargin * scale);
            m.topMargin = m.topMargin * scale > 0 && m.topMargin * scale < 0.5 ? 1 : convertFloatToInt(m.topMargin * scale);
            m.bottomMargin = m.bottomMargin * scale > 0 && m.bottomMargin * scale < 0.5 ? 1 : convertFloatToInt(m.bottomMargin * scale);
        }
        // TextViews also have their text size multiplied by screenWidthScale from init, not by the
        // scale argument.
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(((TextView) view).getTextSize() * screenWidthScale);
        }
    }
}
