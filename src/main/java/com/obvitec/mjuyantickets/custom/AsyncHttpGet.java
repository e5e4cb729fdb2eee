/*
 * Runs one HTTP GET off the main thread and returns the reply as a string. doInBackground sets
 * 10-second connect and read timeouts and gets a client from getHttpClient, which preloads it with
 * the shared static cookie list. It then executes the request for the first argument. A 200 reply
 * yields the raw body decoded as UTF-8. Other statuses and several network failures yield a small
 * JSON object with "result" and "responseMsg", and any other failure yields an empty string.
 */
package com.obvitec.mjuyantickets.custom;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步网络请求类: <br>
 */
public class AsyncHttpGet extends AsyncTask<String, String, String> {

    /**
     * Shared by every instance and read only when a client is built in getHttpClient. Null means
     * requests go out with no preset cookies, so it has to be filled before execute for its
     * cookies to travel with a request.
     */
    public static List<Cookie> cookies = null;

    @Override
    protected String doInBackground(String... params) {

        // Stays empty when a ClientProtocolException, another IOException or any other exception
        // is caught, so callers see "" rather than JSON in those cases.
        String result = "";

        HttpParams httpParameters = new BasicHttpParams();
        //设置连接超时
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        //设置读取数据包超时
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        DefaultHttpClient client = getHttpClient(httpParameters);
        // Only params[0] is used as the URL; further arguments are ignored.
        HttpGet httpget = new HttpGet(params[0]);
        try {
            HttpResponse response = client.execute(httpget);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
            } else {
                // A non-200 reply gives result 0 with the numeric status as responseMsg, and its
                // body is not read. For example, a 404 becomes {"result":0,"responseMsg":404}.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("result", 0);
                jsonObj.put("responseMsg", response.getStatusLine().getStatusCode());
                result = jsonObj.toString();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {

            // An unknown host and a refused connection both report result 2. Callers can tell them
            // apart only by responseMsg.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("result", 2);
                jsonObj.put("responseMsg", "Network error");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            result = jsonObj.toString();
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {

            // Result 3 means no connection was made within the 10-second connect timeout.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("result", 3);
                jsonObj.put("responseMsg", "connect time out");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            result = jsonObj.toString();
            e.printStackTrace();
        } catch (SocketTimeoutException e) {

            // Result 4 means the connection was made but no data arrived within the 10-second
            // socket timeout.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("result", 4);
                jsonObj.put("responseMsg", "socket time out");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            result = jsonObj.toString();
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("result", 2);
                jsonObj.put("responseMsg", "connection host refused");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            result = jsonObj.toString();
            e.printStackTrace();
        } catch (IOException e) {
            // Covers I/O failures other than those above. Every specific exception above extends
            // IOException, so their catches must stay before this one. The result stays empty
            // here.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a fresh client per call with the given parameters and copies each cookie from the
     * static list into its cookie store. All requests thereby share one cookie set without sharing
     * a client.
     */
    public DefaultHttpClient getHttpClient(HttpParams httpParams) {
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
        if (cookies != null) {
            int size = cookies.size();
            for (int i = 0; i < size; i++) {
                httpclient.getCookieStore().addCookie(cookies.get(i));
            }
        } else {
            return httpclient;
        }
        return httpclient;
    }
}
