/*
 * Sends GET or POST requests over HttpURLConnection and returns the response body as a string,
 * turning every failure into a JyException with a localized message. executeNormalTask picks doGet
 * or doPost. Both open the connection, through an HTTP proxy when the http.proxyHost and
 * http.proxyPort system properties are set, apply timeouts, ask for gzip or deflate bodies and
 * hand the connection to handleResponse. handleResponse routes status 200 to readResult and every
 * other status to handleError, which reads the body through readError; both readers disconnect
 * when done, so each connection serves one request.
 */
package com.obvitec.mjuyantickets.util;

import android.text.TextUtils;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.custom.JyException;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.kit.MyApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaHttpUtility {

	/**
	 * A method that is neither Post nor Get sends nothing and returns the empty string.
	 */
	public String executeNormalTask(HttpMethod httpMethod, String url,
			Map<String, String> param) throws JyException {
		String result = "";
		switch (httpMethod) {
		case Post:
			result = doPost(url, param);		
			break;
		case Get:
			result = doGet(url, param);
			break;
		default:
			break;
		}
		return result;

	}

	private String handleResponse(HttpURLConnection httpUrlConnection)
			throws JyException {
		int responseCode = 0;
		String result = "";
		String errorStr = MyApplication.getInstance().getString(  R.string.timeout );
		try {
			// An IOException while reading the status disconnects and is rethrown with the timeout
			// message.
			responseCode = httpUrlConnection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			httpUrlConnection.disconnect();
			throw new JyException(  errorStr, e );
		}
		// Only 200 counts as success; 201, 204 or a 3xx status (POST does not follow redirects)
		// also go to handleError.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			result = handleError(httpUrlConnection);
		} else {
			result = readResult(httpUrlConnection);
		}
		return result;
	}

	/**
	 * Parses the error body as JSON, taking the message from "des", or from "error" when "des" is
	 * empty, and the int code from "result", then throws them as a JyException. For example,
	 * {"des":"","error":"bad","result":3} throws code 3 with message "bad". If the body is not
	 * JSON or lacks those keys, the JSONException is caught and the raw error text is returned to
	 * the caller like a normal result.
	 */
	private String handleError(HttpURLConnection urlConnection)
			throws JyException {
		String result = readError(urlConnection);
		try {
			JSONObject json = new JSONObject(result);
			String err = json.optString( "des", "" );
			if ( TextUtils.isEmpty(err) ){
				err = json.getString( "error" );
			}
			int errCode = json.getInt( "result" );
			JyException exception = new JyException();
			exception.setError_code(errCode);
			exception.setApiError( err);
			throw exception;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Decompresses only when Content-Encoding is exactly "gzip" or "deflate". The finally block
	 * always disconnects, so a connection cannot be read twice.
	 */
	private String readResult(HttpURLConnection urlConnection)
			throws JyException {
		InputStream inputStream = null;
		BufferedReader reader = null;
		MyApplication myApplication = MyApplication.getInstance();
		String errorStr = myApplication.getString(R.string.timeout);
		String unknowHostErrorStr = myApplication
				.getString(R.string.unknown_network_error);
		String content_encode = "";
		try {
			inputStream = urlConnection.getInputStream();
			content_encode = urlConnection.getContentEncoding();
			if (!TextUtils.isEmpty(content_encode)
					&& content_encode.equals("gzip")) {
				inputStream = new GZIPInputStream(inputStream);
			} else if ("deflate".equals(content_encode)) {
				inputStream = new InflaterInputStream(inputStream);
			}
			// InputStreamReader uses the default charset, and readLine drops line breaks, so a
			// multi-line body comes back joined into one line.
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String str;
			StringBuffer strBuffer = new StringBuffer();
			while ((str = reader.readLine()) != null) {
				strBuffer.append(str);
			}
			return strBuffer.toString();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new JyException(unknowHostErrorStr, e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new JyException(errorStr, e);
		} finally {
			Tool.closeSilently(inputStream);
			Tool.closeSilently(reader);
			urlConnection.disconnect();
		}
	}

	/**
	 * Decodes and joins lines the same way as readResult, but reads getErrorStream. A response
	 * with no error body gives null, which becomes the unknown-network message. The connection is
	 * disconnected before handleError parses the text.
	 */
	private String readError(HttpURLConnection urlConnection)
			throws JyException {
		InputStream inputStream = null;
		BufferedReader reader = null;
		MyApplication myApplication = MyApplication.getInstance();
		String errorStr = myApplication.getString(R.string.timeout);
		String content_encode = "";
		try {
			inputStream = urlConnection.getErrorStream();
			if ( inputStream == null ){
				errorStr = myApplication.getString(R.string.unknown_network_error);
				throw new JyException(errorStr);
			}
			content_encode = urlConnection.getContentEncoding();
			if (!TextUtils.isEmpty(content_encode)
					&& content_encode.equals("gzip")) {
				inputStream = new GZIPInputStream(inputStream);
			} else if ("deflate".equals(content_encode)) {
				inputStream = new InflaterInputStream(inputStream);
			}
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String str;
			StringBuffer strBuffer = new StringBuffer();
			while ((str = reader.readLine()) != null) {
				strBuffer.append(str);
			}
			return strBuffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
			throw new JyException(errorStr, e);
		} finally {
			Tool.closeSilently(inputStream);
			Tool.closeSilently(reader);
			urlConnection.disconnect();
		}
	}

	public String doGet(String urlStr, Map<String, String> param)
			throws JyException {
		String errorStr = MyApplication.getInstance().getString(
				R.string.timeout);
		try {
			StringBuilder urlBuilder = new StringBuilder(urlStr);
			// The '?' is always appended, so a url that already has a query would get a second
			// one.
			urlBuilder.append("?").append(Tool.urlMapToString(param));
			URL url = new URL(urlBuilder.toString());
			Proxy proxy = getProxy();
			HttpURLConnection urlConnection;
			if (proxy != null) {
				urlConnection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			// 10 * 1000 ms is 10 seconds for connecting and for each read.
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(10 * 1000);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Accept-Encoding",
					"gzip, deflate");
			urlConnection.connect();
			return handleResponse(urlConnection);
		} catch (IOException e) {
			e.printStackTrace();
			throw new JyException(errorStr, e);
		}
	}

	public String doPost(String urlStr, Map<String, String> param)
			throws JyException {
		String errorStr = MyApplication.getInstance().getString(
				R.string.timeout);
		try {
			URL url = new URL(urlStr);
			Proxy proxy = getProxy();
			HttpURLConnection uRLConnection;
			if (proxy != null) {
				uRLConnection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				uRLConnection = (HttpURLConnection) url.openConnection();
			}
			uRLConnection.setDoInput(true);
			uRLConnection.setDoOutput(true);
			uRLConnection.setRequestMethod("POST");
			uRLConnection.setUseCaches(false);
			uRLConnection.setConnectTimeout(10 * 1000);
			uRLConnection.setReadTimeout(10 * 1000);
			uRLConnection.setInstanceFollowRedirects(false);
			uRLConnection.setRequestProperty("Connection", "Keep-Alive");
			uRLConnection.setRequestProperty("Charset", "UTF-8");
			uRLConnection.setRequestProperty("Accept-Encoding",
					"gzip, deflate");
			uRLConnection.connect();
			DataOutputStream out = new DataOutputStream(
					uRLConnection.getOutputStream());
			// The body is the string from urlMapToString, encoded with getBytes() in the default
			// charset; no Content-Type header is set here.
			out.write(Tool.urlMapToString(param).getBytes());
			out.flush();
			// Closing the stream completes the body before handleResponse asks for the status.
			out.close();
			return handleResponse(uRLConnection);
		} catch (IOException e) {
			e.printStackTrace();
			throw new JyException(errorStr, e);
		}
	}

	/**
	 * Returns a proxy only when both host and port are non-empty, otherwise null so a direct
	 * connection is used; Integer.valueOf throws NumberFormatException for a non-numeric port.
	 */
	private static Proxy getProxy() {
		Proxy proxy = null;
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,
					Integer.valueOf(port)));
		}
		return proxy;
	}
}
