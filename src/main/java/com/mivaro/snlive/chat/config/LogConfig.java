/*
 * Global switch, on by default, that LogcatLogger checks before each Logcat write.
 */
package com.mivaro.snlive.chat.config;

/**
 * 全局log配置
 */
public class LogConfig {
	public static boolean logEnabled = true;// 默认日志开
}
