/*
 * Collects three category style codes as String constants, which are implicitly public static
 * final.
 */
package com.ixraren.tvsports.home.style;

public interface CategoryStyle {
    String RECOMMEND = "90";//推荐
    String VIP ="12";//VIP
    String CAROUSEL = "15";//轮播
}
