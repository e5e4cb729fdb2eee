/*
 * Sends one local file to a URL as a single multipart/form-data part over HttpURLConnection, and
 * reports whether the server answered 200. getInstance lazily makes one shared instance.
 */
package com.obvitec.mjuyantickets.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads a file as multipart/form-data through HttpURLConnection.
 */
public class UploadUtil {
	private static final String LINE_END = "\r\n";
	private static UploadUtil instance;

	public static synchronized UploadUtil getInstance() {
		if (instance == null) {
			instance = new UploadUtil();
		}
		return instance;
	}

	/**
	 * POSTs the file under fileKey. True when the server answered 200. param and header are
	 * not sent: the only caller (AppLogService) passes null for both.
	 */
	public boolean uploadLogFile(String filePath, String fileKey, String requestURL,
			Map<String, String> param, Map<String, String> header) {
		// A random UUID is used as the boundary, so it will almost surely not appear inside the
		// file bytes.
		String boundary = UUID.randomUUID().toString();
		File file = new File(filePath);
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Each timeout is 10 s; the read timeout also covers waiting for the response after
			// the upload.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// The part header is followed by a blank line, then the raw file bytes, then the
			// closing "--boundary--" line.
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			// Reading the response code completes the request. Any status other than 200, such as
			// 201, counts as failure.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The file stream and the connection are always released, whether the call succeeds or
			// fails.
			Tool.closeSilently(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
