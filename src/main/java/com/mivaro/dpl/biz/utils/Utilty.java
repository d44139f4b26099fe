/*
 * Android helpers that check an SslCertificate's SHA-256 fingerprint against a built-in value,
 * give the current date or time as text, decide from stored configuration whether this is the
 * first launch of the day, and read the clientSearch.js asset into a string. isTodayFstLaunch
 * compares today's formatDate value with the stored one and writes it back.
 */
package com.mivaro.dpl.biz.utils;

import android.content.Context;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * <p><b>包       名：</b> com.mivaro.dpl.biz.utils<br>
 * 
 */
public class Utilty {

	/**
	 * 校验ssl证书的SHA-256指纹。
	 */
	public static boolean checkMySSLCNCert(SslCertificate certificate) {
		// Fixed 32-byte value, the size of a SHA-256 digest; only an exact byte-for-byte match
		// passes.
		byte[] X509_SIGN_256 = new byte[] { 60, -37, 44, -43, 115, -111, -31,
				-28, 61, 105, 117, -99, 123, 98, -87, 71, -30, 58, -109, 70, 55,
				-84, -116, 74, -108, 64, -122, -56, -45, 34, -23, 12 };
		Bundle bundle = SslCertificate.saveState(certificate);
		// The raw certificate bytes are taken from the saved state bundle under
		// "x509-certificate"; if they are absent the check fails.
		byte[] bytes = bundle.getByteArray("x509-certificate");
		if (bytes == null) {
			return false;
		}
		// Any parse or digest exception is swallowed and ends in false, so a certificate that
		// cannot be read is never accepted.
		try {
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			X509Certificate mCert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(bytes));
			MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
			byte[] derBytes = mCert.getEncoded();
			byte[] shaBytes = mDigest.digest(derBytes);
			return Arrays.equals(shaBytes, X509_SIGN_256);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 返回当前系统日期 yyyy-MM-dd
	 * 
	 * @return String
	 */
	private static String formatDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	/**
	 * 获取当前时间 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTime() {
		Date currentTime = new Date();
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * 判断是否是今天的首次启动
	 * 
	 * @param context
	 * @return boolean true 表示是今天的第一次启动 false 表示非第一次启动
	 */
	public static boolean isTodayFstLaunch(Context context) {
		boolean isFstLaunch = false;
		// The stored value is the date of the last first launch. An empty value or a different
		// date means this is today's first launch, and today's date is written back so later calls
		// on the same day return false.
		if (TextUtils.isEmpty(SpUtil.getConf(context, "first_lanch_app"))) {
			isFstLaunch = true;
			SpUtil.saveConf(context, "first_lanch_app", formatDate());
		} else if (SpUtil.getConf(context, "first_lanch_app").equals(
				formatDate())) {
			isFstLaunch = false;
		} else {
			isFstLaunch = true;
			SpUtil.saveConf(context, "first_lanch_app", formatDate());
		}
		return isFstLaunch;
	}

	/**
	 * open the clientSearch.js
	 * 
	 * @param context
	 * @return the result string of clientSearch.js
	 */
	public static String openJs(Context context) {
		String result = "";
		String fileName = "clientSearch.js";
		int bufSize = 1024;
		try {
			InputStream inStream = context.getAssets().open(fileName);
			byte[] buffer = new byte[bufSize];
			int len = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// read returns -1 at end of stream, which ends the loop. toString decodes with the
			// platform default charset, and on IOException result is still "".
			while ((len = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, len);
			}
			result = outStream.toString();
			inStream.close();
			outStream.close();
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}
}
