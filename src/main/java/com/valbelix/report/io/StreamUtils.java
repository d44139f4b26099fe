/*
 * Reads an InputStream to its end as a String or a byte array, and wraps a byte array as a stream.
 * Neither reader closes the stream, so the caller keeps ownership of it.
 */
package com.valbelix.report.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	/**
	 * 通过输入流读取字符串
	 */
	public static String readString(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		int len = 0;
		byte[] b = new byte[4096];
		while ((len = is.read(b)) != -1) {
			// Each chunk of up to 4096 bytes is decoded with the default charset and appended.
			String t = new String(b, 0, len);
			sb.append(t);
		}
		return sb.toString();
	}

	/**
	 * 通过输入流读取字节数组
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		// Bytes accumulate in a growing buffer, copied 1024 at a time until read returns -1.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] btt = new byte[1024];
		int len = 0;
		while ((len = is.read(btt, 0, btt.length)) != -1) {
			out.write(btt, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * 通过字节数组打开输入流
	 */
	public static InputStream openStream(byte[] bytes) {
		// ByteArrayInputStream reads the given array directly, so later changes to it show through
		// the stream.
		return new ByteArrayInputStream(bytes);
	}

}
