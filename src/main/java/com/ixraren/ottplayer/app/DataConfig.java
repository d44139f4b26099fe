/*
 * Holds process-wide static playback settings and thin static setters and getters that forward to
 * PlayerManager, LogUtils, CloudyTraceUtil and the ad info class, so the library can be configured
 * in one place. The settings cover bitmap sampling and quality, frame-grab compression, H.265 and
 * 50 fps switches, the default definition and a P2P buffer cap. Fields are plain statics, so a
 * change is seen by whatever reads them afterwards.
 */
package com.ixraren.ottplayer.app;

import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.core.PlayerManager;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.cloudytrace.CloudyTraceUtil;

public class DataConfig {
	//图片缩放比例和采用格式原质量
	public static int bitmapSampleSize = 1;
	public static int bitmapQuality = 100;
	//当图片bitmap过大的时候，缩放的极限值
	public static int bitmapMaxSize = 512;
	//抽帧的时候，是否压缩
	public static boolean sampleCompress = true;
	public static boolean multiProcess = true;

	public static boolean test_mode = true;
	public static boolean cibn_api;
	private static boolean cropSurface;
	public static boolean h265_enabled;
	public static IPlayer.Definition defaultFt = IPlayer.Definition.BD;
	public static IPlayer.Definition H265_THRESHOLD = IPlayer.Definition.DOLBY;
	public static boolean fps50_enabled = true;

	/**
	 * p2p缓存上限
	 */
	public static int P2P_BUFFER_SIZE = 10 * 1024 * 1024;

	//设置LOG输出级别
	public static void setLogLevel(int level) {
		LogUtils.LOG_LEVEL = level;
	}

	/**设置默认播放控件
	 * @param engine 播放控件
	 */
	public static void setDefaultEngine(int engine) {
		PlayerManager.setDefaultEngine(engine);
	}

	/**
	 * @param on 设置是否输出调试期间的日志
	 */
	public static void setLogOn(boolean on) {
		LogUtils.logOn = on;
	}

	/**
	 * Keeps its own copy in cropSurface so isCropSurfaceEnabled can answer locally, and pushes the
	 * same value to PlayerManager.
	 */
	public static void enableCropSurfaceFun(boolean state){
		cropSurface = state;
		PlayerManager.setCropSurfaceEnabled(cropSurface);
	}

	/**获取当前使用的播放引擎**/

	public static int getDefaultEngine(){
		// Reads from PlayerManager rather than a local field, so it reflects the last
		// setDefaultEngine call.
		return PlayerManager.getDefaultEngine();
	}



	public static boolean isCropSurfaceEnabled(){
		return cropSurface;
	}

	public static void enableCloudTraceStatistics(boolean enable) {
		CloudyTraceUtil.enableCloudTrace(enable);
	}

	public static boolean isCloudTraceStatisticsEnabled() {
		return CloudyTraceUtil.isColudTaceEnabled();
	}

	public static void setCIBNApi(boolean enable) {
		// Writes a static flag on VastAdInfo; the cibn_api field above is not touched here.
		VastAdInfo.CIBN_API = enable;
	}
}
