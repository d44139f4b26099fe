/*
 * Static state shared across the home screen: references to its main views, the VIP frame bitmap
 * and a set of pixel sizes. Nothing is set until the caller assigns the views and runs
 * convertDimens. Until then every DIM field is 0 and VipBitmap is null.
 */
package com.ixraren.tvsports.home.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.ixraren.tvsports.R;
import com.ixraren.tvsports.common.utils.SizeUtil;
import com.ixraren.tvsports.home.activity.HomeActivity;
import com.sn.ott.support.utils.AnimateUtils;

public class ViewRelevance {
    public static final int CATEGORY_LIST_LOADER_ID = 400;

    public static BlockLoaderView blockLoaderView;
    public static CategoryLoaderView categoryView;
    public static CarouselLoaderView carouselView;
    public static CarouselVideoView carouselVideo;
    public static int CAROUSEL_LAST_FOCUS = -1;
    public static HomeActivity HomeActivity;
    /**
     * Links the carousel video's up and left focus targets to the category and carousel views. All
     * three must be assigned first, or this throws NullPointerException.
     */
    public static void relevance(){
        carouselVideo.setNextFocusUpId(categoryView.getId());
        carouselVideo.setNextFocusLeftId(carouselView.getId());
    }

    /**
     * The bitmap is recycled but the field keeps the reference. convertDimens checks isRecycled
     * and decodes it again.
     */
    public static void release() {
        blockLoaderView = null;
        categoryView = null;
        carouselView = null;
        carouselVideo = null;
        HomeActivity = null;
        if (VipBitmap != null&&!VipBitmap.isRecycled())
            VipBitmap.recycle();
        CAROUSEL_LAST_FOCUS = -1;
    }

    public static boolean isVipShow=false;
    public static Bitmap VipBitmap;
    public static Rect VipBitmapRect;
    /**
     * Each DIM field takes sizeUtil.a of its numbered value. DIM35 is also copied into
     * AnimateUtils so the block animation shares it. The VIP rectangle starts at (DIM3, DIM3) and
     * spans sizeUtil.a(60) by sizeUtil.a(45).
     */
    public static void convertDimens(Context context){
        if (VipBitmap==null||VipBitmap.isRecycled())
        VipBitmap= BitmapFactory.decodeResource(context.getResources(),R.drawable.item_vip_frame_icon);
        SizeUtil sizeUtil=SizeUtil.a(context);
        DIM3 = sizeUtil.a(3);
        DIM15 = sizeUtil.a(15);
        DIM20 = sizeUtil.a(20);
        DIM35 = sizeUtil.a(35);
        DIM54 = sizeUtil.a(54);
        DIM58 = sizeUtil.a(58);
        DIM78 = sizeUtil.a(78);
        DIM90 = sizeUtil.a(90);
        DIM146 = sizeUtil.a(146);
        DIM166 = sizeUtil.a(166);
        DIM246 = sizeUtil.a(246);
        DIM328 = sizeUtil.a(328);
        DIM351 = sizeUtil.a(351);
        DIM395 = sizeUtil.a(395);
        DIM497 = sizeUtil.a(497);
        DIM540 = sizeUtil.a(540);
        DIM583 = sizeUtil.a(583);
        DIM834 = sizeUtil.a(834);
        DIM1716 = sizeUtil.a(1716);
        AnimateUtils.DIM35 = DIM35;
        VipBitmapRect = new Rect(DIM3,DIM3,DIM3+sizeUtil.a(60) ,DIM3+ sizeUtil.a(45));

    }

    public static int DIM35, DIM3, DIM15, DIM20, DIM54, DIM58, DIM78, DIM90, DIM146, DIM166, DIM246, DIM328, DIM351;
    public static int DIM395, DIM497, DIM540, DIM583, DIM834, DIM1716;
}
