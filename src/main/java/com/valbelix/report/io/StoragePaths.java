/*
 * Builds storage directory paths, each ending with a separator. getExternalRoot asks Environment
 * for the external storage directory and falls back to "/sdcard". getBaseDir returns rootDirCache
 * when it is non-empty. Otherwise it uses the external root plus the configured "rootdir" when the
 * SD card is mounted, or the app's private files directory plus ".qmt". The Qt, QD and .mdau
 * folders hang off the base directory, while config and qt/data always sit under the private files
 * root.
 */
package com.valbelix.report.io;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.valbelix.config.AppConfig;
import com.valbelix.report.CommonUtils;

import org.json.JSONObject;

import java.io.File;

public class StoragePaths {
	private static String rootDirCache = "";

	// 可靠获取根目录的方法
	public static String getExternalRoot(){
		// If the Environment call throws, "/sdcard" is used, and a separator is appended either
		// way.
		String string  = "/sdcard";
		try{
			string = Environment.getExternalStorageDirectory().getAbsolutePath();
		}catch(Throwable t){}

		return string+File.separator;
	}

	// 优先获取本地缓存
	public static String getBaseDir(Context c) {
		// With no external storage mounted, the base moves to the private files directory, so the
		// same subfolder can resolve to different places.
		if (!TextUtils.isEmpty(rootDirCache)) {
			return rootDirCache;
		} else {
			return AppUtils.isSdCardMounted() ? getExternalRoot() + getRootDirName()
					+ File.separator : getFilesRootDir(c);
		}
	}

	// 获取/data/data/包名/files/name/
	public static String getFilesRootDir(Context c) {
		// Passing true makes the private root always ".qmt", ignoring the configured "rootdir".
		return c.getFilesDir().getAbsolutePath() + File.separator
				+ resolveRootDirName(true) + File.separator;
	}

	// 获取/rootDir/Qt/
	public static String getQtDir(Context c) {
		return new StringBuilder().append(getBaseDir(c)).append("Qt")
				.append(File.separator).toString();
	}

	public static String getQdDir(Context c) {
		return new StringBuilder().append(getBaseDir(c)).append("QD")
				.append(File.separator).toString();
	}
	public static String getMdauDir(Context c) {
		return new StringBuilder().append(getBaseDir(c)).append(".mdau")
				.append(File.separator).toString();
	}

	// 获取/data/data/包名/files/name/config/
	public static String getConfigDir(Context cx) {
		return new StringBuilder().append(getFilesRootDir(cx)).append("config")
				.append(File.separator).toString();
	}

    public static String getQtDataDir(Context cx) {
        return new StringBuilder().append(getFilesRootDir(cx)).append("qt")
                .append(File.separator).append("data").append(File.separator).toString();
    }

    /**
     * Returns the builder rather than a string so callers can append more segments, e.g.
     * buildPath("a") followed by append("b") gives "<external root>a/b".
     */
    public static StringBuilder buildPath(String dir) {
        String root = StoragePaths.getExternalRoot();
        StringBuilder builder = new StringBuilder().append(root)
                .append(dir).append(File.separator);
        return builder;
    }

	private static String getRootDirName() {
		return resolveRootDirName(false);
	}

	/**
	 * A missing, blank or private-side name falls back to ".qmt"; for example, "rootdir" set to "
	 * " still gives ".qmt".
	 */
	private static String resolveRootDirName(boolean isPrivate) {
		String rootname = ".qmt";
		if (!isPrivate) {
			JSONObject config = AppConfig.config;
			rootname = config.optString("rootdir", ".qmt");
		}

		if (CommonUtils.isBlank(rootname)) {
			rootname = ".qmt";
		}
		return rootname;
	}
}
