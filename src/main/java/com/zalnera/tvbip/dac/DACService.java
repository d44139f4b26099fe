/*
 * Sends DAC report strings to a server as HTTP GET requests and keeps those that fail in a local
 * table for a later retry. A report comes either as a DacBaseInfo, which getDacSendURL turns into
 * the configured URL plus an encrypted or URL-encoded query, or as a ready string. The sendRequest
 * and sendEncryptRequest variants run the send on a new thread. After each attempt the stored
 * failures are retried and removed on a 200 reply, and only then is the current failed message
 * stored. One shared instance holds the URL and encoding flag, and every get call overwrites them.
 */
package com.zalnera.tvbip.dac;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.zalnera.tvbip.dac.logclient.DataLog;
import com.zalnera.tvbip.dac.logclient.DataLogSourceManager;
import com.zalnera.tvbip.dac.logclient.PostResult;
import com.zalnera.tvbip.keylog.BipKeyLogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DACService {

	public static final int DAC_REPORT_UNKNOWN = -1;
	public static final int DAC_REPORT_JUMPURL = 0;
	public static final int DAC_REPORT_GETTAG = 1;
	public static final int DAC_REPORT_GETTYPE = 2;
	public static final int DAC_REPORT_GETCOVER = 3;
	public static final int DAC_REPORT_GETRECOMMEND = 4;
	public static final int DAC_REPORT_GETRECOMMENDCHANNELLIST = 5;
	public static final int DAC_REPORT_GETCATEGORYCHANNELLIST = 6;
	public static final int DAC_REPORT_GETRANK = 7;
	public static final int DAC_REPORT_GETSEARCHCAHNNELLIST = 8;
	public static final int DAC_REPORT_GETHOTWORDS = 9;
	public static final int DAC_REPORT_GETRELEVANCE = 10;
	public static final int DAC_REPORT_DETAIL = 11;
	public static final int DAC_REPORT_COVERRECOMMEND = 12;
	public static final int DAC_REPORT_ONEAPK_CHECKDEVICE = 13;
	public static final int DAC_REPORT_TREELEFT = 14;
	public static final int DAC_REPORT_BOXPLAY = 15;
	public static final int DAC_REPORT_END = 15;

	private static final String TAG = "DACService";
	private static final int HTTPOK = 200;

	private static long succeedAllFunctionTime = 0L;
	private static long succeedTotalFunctionCount = 0L;

	private boolean urlEncode = false;
	private String mUrl;
	private Context context;

	private DACLocalFactory dacLocalFactory;

	private DACService(Context context) {
		this.context = context;
		dacLocalFactory = new DACLocalFactory(this.context);
	}

	private static DACService mInstance;

	/**
	 * Uses the default report URL with encryption rather than URL encoding.
	 */
	public static DACService get(Context context) {
		return get(context, "http://dac.example/1.html?", false);
	}

	/**
	 * Synchronized so that only one instance is built. The application context is kept so that an
	 * Activity passed here is not held. Every call overwrites url and encode on the shared
	 * instance, so the last caller's settings apply to all later sends, including any send whose
	 * thread has not yet built its URL.
	 */
	public static synchronized DACService get(Context context, String url,
			boolean encode) {
		if (mInstance == null) {
			mInstance = new DACService(context.getApplicationContext());
		}
		mInstance.setUrl(url);
		mInstance.setUrlEncode(encode);

		return mInstance;
	}

	/**
	 * Divides total time by count as integers and truncates: 1000 ms over 3 calls gives 333. If
	 * either total is zero it returns 0, which avoids dividing by zero.
	 */
	public static int getAverageTimeOfAllFunction() {
		if (succeedAllFunctionTime != 0L && succeedTotalFunctionCount != 0L) {
			return (int) (succeedAllFunctionTime / succeedTotalFunctionCount);
		}
		return 0;
	}

	/**
	 * getfill ends every field with '&', so the last character is cut: "Action=0&A=1&" becomes
	 * "Action=0&A=1". A buffer of one character or less leaves an empty string. The query is then
	 * URL-encoded or passed through encryption, depending on the flag set by get.
	 */
	public String getDacSendURL(DacBaseInfo chagneinfo) {
		StringBuffer dacBuffer = chagneinfo.getfill();

		String str = "";
		if (null != dacBuffer && dacBuffer.length() > 1) {
			str = dacBuffer.substring(0, dacBuffer.length() - 1);
		}
		Log.d(TAG, "DAC String->" + str);
		str = getUrl()
				+ (isUrlEncode() ? URLEncoder.encode(str) : encryption(str));
		return str;
	}

	/**
	 * Returns at once; the network work, the retry and the storing happen on a new thread for each
	 * call.
	 */
	public void sendEncryptRequest(final String encodeUrl) {
		synchronized (encodeUrl) {
			Thread senderThread = new Thread(new Runnable() {

				@Override
				public void run() {
					sendEncryptRequestDirectly(encodeUrl);
				}
			});
			senderThread.start();
		}
	}

	/**
	 * Stores the string for a later retry without trying to send it now.
	 */
	public void sendEncryptRequestNextTime(String encryptStr) {
		synchronized (encryptStr) {
			insertDataItem(encryptStr);
			Log.d(TAG, "sendNextTime ,add current to Database." + "---"
					+ encryptStr);
		}
	}

	/**
	 * With a null context nothing is stored and the message is lost.
	 */
	private void insertDataItem(String encryptStr) {
		if (context != null) {
			DACDataBaseItem item = new DACDataBaseItem();
			item.setMsg(encryptStr);
			dacLocalFactory.addDAC(item);
		}
	}

	public void sendEncryptRequestDirectly(String encryptStr) {
		sendEncryptRequestDirectly(encryptStr, false);
	}

	/**
	 * When BipKeyLogUtil reports no network, the string is stored without any attempt. Otherwise
	 * an exception from sending counts as a failure.
	 */
	public void sendEncryptRequestDirectly(String encryptStr, boolean IsLoding) {
		if (BipKeyLogUtil.isNetworkConnected() == false) {
			insertDataItem(encryptStr);
			Log.d(TAG, "network invalid ,add current to Database.");
		} else {
			boolean result = false;

			try {
				result = sendRequest(encryptStr);
				Log.e("DacAppRec", "--try send--" + encryptStr + "---ret="
						+ result);

			} catch (Exception e) {
				Log.e("DacAppRec", "--try send--" + encryptStr
						+ "---exception=" + e.toString());
			}

			// Retrying before the current failure is stored keeps it out of this pass, so a
			// message that has just failed is not sent twice in a row.
			resendFailedDAC();

			if (result == false) {

				insertDataItem(encryptStr);

				Log.d(TAG, "sendRequest failed,add current to Database.");
			}
		}
	}

	/**
	 * Follows the same flow as sendEncryptRequestDirectly, but it builds the URL from the report
	 * and skips the up-front network check. Exceptions are swallowed and treated as failure.
	 */
	public void sendRequestDirectly(DacBaseInfo chagneinfo) {
		String encryptStr = getDacSendURL(chagneinfo);
		boolean result = false;
		try {
			result = sendRequest(encryptStr);

		} catch (Exception e) {

		}
		resendFailedDAC();

		if (result == false && context != null) {
			DACDataBaseItem item = new DACDataBaseItem();
			item.setMsg(encryptStr);
			dacLocalFactory.addDAC(item);
			Log.d(TAG, "sendRequest failed,add current to Database.");
		}
	}

	public void sendRequest(final DacBaseInfo dacInfo) {
		synchronized (dacInfo) {
			Thread senderThread = new Thread(new Runnable() {

				@Override
				public void run() {
					sendRequestDirectly(dacInfo);
				}
			});
			senderThread.start();
		}
	}

	/**
	 * Returns false for a null context, when there is no active network, or when the active
	 * network is not available.
	 */
	private boolean isNetWorkOk(Context context) {
		ConnectivityManager cm;
		if (context == null)
			return false;

		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() == null
				|| cm.getActiveNetworkInfo().isAvailable() == false) {
			return false;
		}
		return true;
	}

	/**
	 * Success means only HTTP 200; any other code, including other 2xx codes, returns false. A bad
	 * URL or an I/O error throws instead.
	 */
	public boolean sendRequest(String url) throws IOException {
		boolean state = false;
		URL con = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) con.openConnection();
		connection.setRequestMethod("GET");
		int code = connection.getResponseCode();
		Log.d(TAG, "Send Request to DAC Server---" + url + "---" + code);
		state = (code == HTTPOK);

		return state;
	}

	/**
	 * Does nothing without a context, when the table is empty, or when there is no network. Each
	 * stored message is sent once per call and deleted by id only on success; failures stay for
	 * the next call. The outer catch stops any error here from reaching the caller's own send.
	 */
	private void resendFailedDAC() {
		try {
			if (context == null) {
				Log.d(TAG, "context = null ,not Resend DAC!");
				return;
			}

			ArrayList<DACDataBaseItem> failures = dacLocalFactory.getDAC();
			if (failures.size() <= 0) {
				return;
			}
			if (isNetWorkOk(context) == false) {
				Log.d(TAG, "Resend DAC failed Durto no network!");
				return;
			}

			Log.d(TAG, "Resend DAC!");
			boolean result;
			Iterator<DACDataBaseItem> it = failures.iterator();
			while (it.hasNext()) {
				DACDataBaseItem failure = it.next();
				result = false;
				try {
					result = sendRequest(failure.getMsg());
				} catch (Exception e) {
					Log.d(TAG, "Resend DAC Failed." + failure.getMsg());
				}
				if (result) {
					Log.e("DacAppRec", "--resend--" + failure.getMsg()
							+ "---ret=" + result);
					dacLocalFactory.removeDAC(failure.getId());
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Encodes the UTF-8 bytes of the text. The key character at the same position, with the key
	 * repeating, is added to each byte, the sum is kept to its low eight bits, and the result is
	 * Base64-encoded. For example, byte 97 with a key character of code 3 becomes 100. Empty input
	 * or an encoding failure returns null.
	 */
	public static String encryption(String local) {
		String response = null;

		byte[] dataToBeCiphered = null;
		int dataToBeCipheredLength = 0;

		char[] key = null;

		try {
			dataToBeCiphered = local.getBytes("utf-8");
			dataToBeCipheredLength = dataToBeCiphered.length;
		} catch (UnsupportedEncodingException e) {
			dataToBeCiphered = null;
		}

		if (dataToBeCiphered != null && dataToBeCipheredLength > 0) {
			key = "CIPHER_KEY_PLACEHOLDER".toCharArray();

			char[] dataCiphered = new char[dataToBeCipheredLength];
			for (int i = 0; i < dataToBeCipheredLength; ++i) {
				dataCiphered[i] = (char) ((((char) dataToBeCiphered[i]) + key[i
						% key.length]) % 256);
			}

			byte[] dataToSend = new byte[dataCiphered.length];
			for (int i = 0; i < dataToSend.length; ++i) {
				dataToSend[i] = (byte) dataCiphered[i];
			}

			dataToSend = Base64.encode(dataToSend);
			response = new String(dataToSend);
		}

		return response;
	}

	/**
	 * Reverses encryption: it Base64-decodes, subtracts the key character at each position, and
	 * reads the bytes as UTF-8. The byte cast keeps only the low eight bits, so a negative
	 * difference wraps around. Returns null for empty decoded data.
	 */
	public static String decryption(String response) {
		String local = null;

		byte[] dataToReceive = Base64.decode(response);

		char[] key = "CIPHER_KEY_PLACEHOLDER".toCharArray();

		if (dataToReceive != null && dataToReceive.length > 0) {
			char[] dataToBeDeciphered = new char[dataToReceive.length];
			for (int i = 0; i < dataToReceive.length; ++i) {
				char temp = (char) dataToReceive[i];

				char c = temp;

				dataToBeDeciphered[i] = (char) (((((char) c) - key[i
						% key.length])) % 256);
			}

			byte[] dataToBeDecipheredInBytes = new byte[dataToBeDeciphered.length];
			for (int i = 0; i < dataToBeDecipheredInBytes.length; ++i) {
				dataToBeDecipheredInBytes[i] = (byte) dataToBeDeciphered[i];

			}

			try {
				local = new String(dataToBeDecipheredInBytes, "utf-8");
			} catch (UnsupportedEncodingException e) {

			}
		}
		return local;
	}

	/**
	 * Picks the log source registered as "UserAction" and asks it for a post result built from the
	 * common and business fields.
	 */
	public static PostResult getBipData(Map.Entry<String, String>[] common,
			Map.Entry<String, String>[] business) {

		DataLog dataLog = new DataLog(DataLogSourceManager.INSTANCE
				.pickLogSource("UserAction"));
		PostResult result = dataLog.getPostResult(common, business, true, null);

		return result;
	}

	/**
	 * POSTs the raw UTF-8 bytes as an octet stream with a pure-data header and returns true only
	 * on HTTP 200. Any exception returns false.
	 */
	public static boolean upload(String url, String pureData) {
		final int SUCCESS = 200;
		try {
			byte[] data = pureData.getBytes("utf-8");
			URL serverUrl = new URL(url);
			HttpURLConnection postRequest = (HttpURLConnection) serverUrl
					.openConnection();
			// 设置一些POST属性
			postRequest.setRequestProperty("Content-Type",
					"application/octet-stream");
			postRequest.setRequestProperty("Content-length", "" + data.length);
			postRequest.setRequestProperty("pure-data", "yes");
			postRequest.setRequestProperty("Connection", "Keep-Alive");
			postRequest.setDoOutput(true);

			// 发送数据
			OutputStream out = postRequest.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.flush();
				out.close();
			}
			// 读取服务器返回信息
			int code = postRequest.getResponseCode();

			return code == SUCCESS;

		} catch (Exception e) {
		}
		return false;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public boolean isUrlEncode() {
		return urlEncode;
	}

	public void setUrlEncode(boolean urlEncode) {
		this.urlEncode = urlEncode;
	}
}
