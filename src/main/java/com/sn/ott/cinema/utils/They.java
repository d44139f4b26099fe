/*
 * Static checks over varargs arrays that delegate every emptiness test, for the array and for each
 * element, to It.isEmpty.
 */
package com.sn.ott.cinema.utils;

/**
 * 单词They，针对多个元素的判断
 */

public class They {

    /**
     * 是否为2个或2个以上全部相同的字符串
     */
    public static boolean areEquals(String ... ss){

        //是否为空,是否有2个及2个以上的字符串
        if (It.isEmpty(ss) || ss.length < 2){
            // Fewer than two strings never count as equal, so areEquals("a") is false.
            return false;
        }

        //对比
        String reference = ss[0];
        // Each later string must be non-empty and equal the first: ("a","a") is true,
        // ("a","a","b") fails at index 2; an empty first string fails because the second would
        // have to equal it.
        for (int i = 1; i < ss.length; i++){
            //任意一个元素为空即返回false
            //任意一个元素与第一个元素不相等都返回false
            if (It.isEmpty(ss[i]) || !ss[i].equals(reference)){
                return false;
            }
        }

        return true;
    }

    /**
     * 是否包含为空的元素，数组本身为空也返回true
     */
    public static boolean haveEmpty(Object ... objects){
        if (It.isEmpty(objects)){
            return true;
        }

        //是否存在一个元素为空
        for (Object o : objects){
            if (It.isEmpty(o)){
                return true;
            }
        }

        return false;
    }

    /**
     * 是否全部不为空
     */
    public static boolean areNotEmpty(Object ... objects){
        // For every input this returns the opposite of haveEmpty, including an empty or null array
        // (haveEmpty true, this false).
        if (It.isEmpty(objects)){
            return false;
        }

        //是否存在一个元素为空
        for (Object o : objects){
            if (It.isEmpty(o)){
                return false;
            }
        }

        return true;
    }
}
