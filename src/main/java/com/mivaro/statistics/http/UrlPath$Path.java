package com.mivaro.statistics.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * URL路径串的说明注解
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UrlPath$Path {

}
