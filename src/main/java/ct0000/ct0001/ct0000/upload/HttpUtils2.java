/*
 * Sends blocking HTTP requests with HttpURLConnection and reports the outcome as a boolean and,
 * for doPost and doGet, through an optional ResponseListener. doPost form-encodes a parameter map
 * into the body and gzips it once it reaches 500 bytes. doGet sends no body. uploadFile streams
 * one file as a multipart part, optionally XOR-masking its bytes. All three use fixed timeouts,
 * count only HTTP 200 as success, log under the caller's tag, and close streams and disconnect in
 * finally.
 */
package ct0000.ct0001.ct0000.upload;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import ct0000.ct0001.tasks.StatisticsService;
import net.jalvovia.listener.ResponseListener;
import ct0000.ct0001.ct0000.encoding.Utf8Charset;
import app.crash.StatUtils;
import app.crash.TraceLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * 网络操作功能的封装，提供指定的Url进行Get、Post、上传文件的请求，并将结果返回。
 *
 */
public class HttpUtils2 {
    /**
     * 请求一个Url进行Post操作。
     *
     * @param logTag   日志的标签
     * @param httpUrl  要请求的Url
     * @param params   要提交的参数
     * @param listener 请求结果的监听者
     * @return 成功返回true，失败返回false
     */
    public static boolean doPost(String logTag, String httpUrl, Map<String, Object> params, ResponseListener listener) {
        boolean success = false;
        HttpURLConnection httpURLConnection = null;
        OutputStream out = null;
        InputStream in = null;

        // Builds "k1=v1&k2=v2". Only values are URL-encoded; keys go in unchanged, and entries
        // with a null key or value are skipped. For example, {"a":"x y"} gives "a=x+y".
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    if (sb.length() != 0) {
                        sb.append("&");
                    }
                    // The value is cast to String, so a non-String value throws here; the catch
                    // below ends the loop, and the entries already appended are still sent.
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                }
            } catch (Exception e) {
                TraceLog.logException("HttpUtils.doPost.URLEncoder", e);
            }
        }
        // Logs the whole encoded body, before any compression.
        TraceLog.logInfoTagged(logTag, "HttpUrl = " + httpUrl + ", Params = {" + sb.toString() + "}");

        try {
            URL url = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("accept", "*/*");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpURLConnection.setConnectTimeout(20 * 1000);
            httpURLConnection.setReadTimeout(20 * 1000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setRequestMethod("POST");

            String content = sb.toString();
            byte[] bytes = content.getBytes(Utf8Charset.charset);
            // A 499-byte body goes out raw. A 500-byte body is compressed unless the tag is
            // "getSampling", and ctmam-OrigLength carries "500", the uncompressed size.
            if (bytes.length >= 500 && !"getSampling".equals(logTag)) {
                // Gzip压缩发送
                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                httpURLConnection.setRequestProperty("ctmam-Encoding", "gzip");
                httpURLConnection.setRequestProperty("ctmam-OrigLength", String.valueOf(bytes.length));
                out = httpURLConnection.getOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                gzip.write(bytes);
                // finish writes the gzip trailer, and closing the gzip stream also closes the
                // connection's output stream beneath it.
                gzip.finish();
                gzip.close();
            } else {
                out = httpURLConnection.getOutputStream();
                out.write(bytes);
                out.flush();
                out.close();
            }

            // Blocks until the server answers or the 20-second read timeout runs out.
            int httpCode = httpURLConnection.getResponseCode();
            // Only 200 counts. Every other code, other 2xx codes included, reports failure with
            // that code and a null Throwable.
            if (httpCode == HttpURLConnection.HTTP_OK) {
                in = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, Utf8Charset.charset));
                StringBuilder result = new StringBuilder();
                String line;
                // readLine strips line breaks, so a body "ok\ndone" reaches the listener as
                // "okdone".
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                String response = result.toString();
                if (!TextUtils.isEmpty(response)) {
                    TraceLog.logInfoTagged(logTag, "HttpCode = 200, " + response);
                } else {
                    TraceLog.logInfoTagged(logTag, "HttpCode = 200");
                }
                if (listener != null) {
                    listener.onSuccess(response);
                }
                success = true;
            } else {
                TraceLog.logWarnTagged(logTag, "HttpCode = " + httpCode);
                if (listener != null) {
                    listener.onFailure(httpCode, null);
                }
                success = false;
            }
        } catch (Throwable e) {
            TraceLog.logWarnTagged(logTag, e.getMessage());
            if (listener != null) {
                listener.onFailure(-1, e);
            }
            success = false;
        } finally {
            // The write branch may already have closed these streams; any exception from closing
            // again is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return success;
    }

    @WorkerThread
    public static boolean doGet(String logTag, String httpUrl, ResponseListener listener) {
        boolean success = false;
        HttpURLConnection httpURLConnection = null;
        InputStream in = null;
        TraceLog.logInfoTagged(logTag, "HttpUrl = " + httpUrl);

        try {
            URL url = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(20 * 1000);
            httpURLConnection.setReadTimeout(20 * 1000);

            int httpCode = httpURLConnection.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                in = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, Utf8Charset.charset));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                String response = result.toString();
                if (!TextUtils.isEmpty(response)) {
                    TraceLog.logInfoTagged(logTag, "HttpCode = 200, " + response);
                } else {
                    TraceLog.logInfoTagged(logTag, "HttpCode = 200");
                }
                if (listener != null) {
                    listener.onSuccess(response);
                }
                success = true;
            } else {
                TraceLog.logWarnTagged(logTag, "HttpCode = " + httpCode);
                if (listener != null) {
                    listener.onFailure(httpCode, null);
                }
                success = false;
            }
        } catch (Throwable e) {
            TraceLog.logWarnTagged(logTag, e.getMessage());
            if (listener != null) {
                listener.onFailure(-1, e);
            }
            success = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return success;
    }

    /**
     * @param logTag  日志的标签
     * @param httpUrl 要请求的Url
     * @param file    要上传的文件
     * @return 成功返回true，失败返回false
     */
    public static boolean uploadFile(String logTag, String httpUrl, File file) {
        boolean success = false;
        HttpURLConnection httpURLConnection = null;
        OutputStream out = null;
        FileInputStream in = null;
        TraceLog.logInfoTagged(logTag, "HttpUrl = " + httpUrl);

        // A missing file and an unreadable file both log the same warning and return false before
        // any connection opens.
        if (file == null || !file.exists() || !file.canRead()) {
            TraceLog.logWarnTagged(logTag, "File not exists!!!");
            return success;
        }
        boolean enc = StatisticsService.getInstance().getSettings().encryptSwitch;
        try {
            // The boundary is built from the current time and must match across the Content-Type
            // header and both delimiter lines written below.
            String boundary = String.format("=========%s", StatUtils.getCurrentTime());
            URL url = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("accept", "*/*");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);  // multipart/form-data
            httpURLConnection.setRequestProperty("Cache-Control", "no-cache");

            httpURLConnection.setRequestProperty("snctAppKey", StatisticsService.getInstance().appKey);
            httpURLConnection.setRequestProperty("snctUploadTime", StatUtils.getCompactNow());
            // Stays 0 when encryption is off. When it is on, the mask is the character at index 19
            // of the 32-char random hex mid, which is also sent in the snctMid header. XOR undoes
            // itself, so applying the same character again restores the file bytes.
            char flag = 0;
            if (enc) {
                String mid = StatUtils.randomHexString(32);
                httpURLConnection.setRequestProperty("snctMid", mid);
                flag = mid.charAt(19);
            }
            httpURLConnection.setConnectTimeout(20 * 1000);
            httpURLConnection.setReadTimeout(60 * 1000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            // Chunked streaming in 50 KB pieces writes the body as it goes instead of buffering
            // the whole file to learn its length.
            httpURLConnection.setChunkedStreamingMode(50 * 1024);
            httpURLConnection.setRequestMethod("POST");
            out = httpURLConnection.getOutputStream();

            // Part header: the delimiter line, a Content-Disposition naming form field "file" with
            // the file's own name, the content type, then the blank line that precedes the raw
            // bytes.
            StringBuilder sb = new StringBuilder();
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: ").append("form-data;name=\"file\";filename=\"").append(file.getName()).append("\"").append("\r\n");
            sb.append("Content-Type:application/octet-stream").append("\r\n");
            sb.append("\r\n");
            out.write(sb.toString().getBytes(Utf8Charset.charset));

            byte[] buffer = new byte[1024 * 2];
            int read;
            in = new FileInputStream(file);
            while ((read = in.read(buffer)) != -1) {
                // 开启加密时，用mid的第20个字符逐字节异或文件内容
                if (enc) {
                    for (int i = 0; i < read; ++i) {
                        // The compound XOR narrows back to byte; with mask 'a' (0x61), byte 0x00
                        // becomes 0x61, and masking again gives 0x00.
                        buffer[i] ^= flag;
                    }
                }
                out.write(buffer, 0, read);
            }
            sb.setLength(0);
            // The trailing "--" after the boundary marks the end of the multipart body.
            sb.append("\r\n").append("--").append(boundary).append("--").append("\r\n");
            out.write(sb.toString().getBytes(Utf8Charset.charset));
            out.flush();
            out.close();
            // Nulling the references after closing keeps the finally block from closing them a
            // second time.
            out = null;
            in.close();
            in = null;

            int httpCode = httpURLConnection.getResponseCode();
            TraceLog.logInfoTagged(logTag, "HttpCode = " + httpCode);
            // The response body is never read; the status code alone decides success.
            success = httpCode == HttpURLConnection.HTTP_OK;
        } catch (Throwable e) {
            TraceLog.logWarnTagged(logTag, e.getMessage());
            success = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return success;
    }
}
