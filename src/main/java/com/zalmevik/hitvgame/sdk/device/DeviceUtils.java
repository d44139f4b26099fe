/*
 * Small helpers built on SdkState.app: checking that a package is installed, opening its page
 * through a himarket deep link, looking up resource IDs by name, reading an image file into a
 * Bitmap, and detecting the platform version from a system property.
 */
package com.zalmevik.hitvgame.sdk.device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zalmevik.hitv.hicloud.util.SdkUtil;
import com.zalmevik.hitvgame.sdk.state.SdkState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class DeviceUtils {

	public static boolean isAppInstalled(String packageName) {
		PackageManager packageManager = SdkState.app.getPackageManager();
		boolean installed;
		try {
			packageManager.getPackageInfo(packageName, 16384);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			installed = false;
		}
		return installed;

	}

	public static void openMarketDetail(String packageName) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("himarket://details?id=" + packageName));
		// Needed because the activity is started from a context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SdkState.app.startActivity(intent);
	}

	public static int getResourceId(String name, String type) {
		String packageName = SdkState.app.getPackageName();
		if (SdkUtil.isEmpty(packageName)) {
			packageName = SdkState.app.getPackageName();
		}
		return SdkState.app.getResources().getIdentifier(name, type, packageName);
	}

	public static Bitmap loadBitmap(String path) throws IOException {
		File f = new File(path);
		if (f.exists()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int i = 0;
			// The whole file is buffered in 1024-byte chunks before decoding; the stream is closed
			// even if a read throws, and the IOException still reaches the caller.
			InputStream is = new FileInputStream(f);
			try {
				i = is.read(b);
				while (i != -1) {
					bos.write(b, 0, i);
					i = is.read(b);
				}
			} finally {
				is.close();
			}
			byte[] bimage = bos.toByteArray();
			// Yields null if the bytes are not a decodable image, the same result as for a missing
			// file.
			return BitmapFactory.decodeByteArray(bimage, 0, bimage.length);
		} else {
			return null;
		}
	}

	public static boolean isVidaa6() {
		String CHANNEL;
		try {
			// SystemProperties is not public API, so it is reached by reflection; any failure
			// leaves an empty value and a false result.
			Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			Method get = SystemProperties.getMethod("get", String.class);
			CHANNEL = (String) get.invoke(null, "ro.product.vidaa.version");
		} catch (Exception e) {
			CHANNEL = "";
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		} catch (Throwable t) {
			CHANNEL = "";
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(t);
		}
		// True when the property begins with 6, e.g. 6.0 gives true and 5.2 gives false.
		return !SdkUtil.isEmpty(CHANNEL) && CHANNEL.startsWith("6");
	}

}
