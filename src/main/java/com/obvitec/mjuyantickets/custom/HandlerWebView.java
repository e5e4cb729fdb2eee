/*
 * Fetches a page on a worker thread and shows the reply in a WebView. The fetch uses
 * AsyncHttpRequest with the given cookies and user agent. startThreadRun calls ThreadRun with flag
 * 0 and the stored URL. The worker blocks until the request finishes, then posts a Message to
 * handlerll. The Message carries the request object, the URL and the raw result. On the thread
 * that built this object, handlerll expires the cookies the request reported, updates th_baseUrl
 * and th_htmlContents from the JSON reply, and loads them into th_wv.
 */
package com.obvitec.mjuyantickets.custom;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.obvitec.mjuyantickets.kit.ConfigProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class HandlerWebView {
	private JyWebView th_wpwWebView;
	private String th_urlConection;
	private HashMap th_cookieMap = new HashMap();
	private String th_userAgentMessage = null;
	private String th_cookieDomain = null;
	private CookieManager th_cookieManager;
	private String th_baseUrl = null;
	private String th_htmlContents = null;
	private WebView th_wv;

	public HandlerWebView(JyWebView wpwWebView, String urlConection, HashMap cookieMap, String userAgentMessage, String cookieDomain, CookieManager cookieManager, String baseUrl, String htmlContents, WebView wv) {
		th_wpwWebView = wpwWebView;
		th_urlConection = urlConection;
		th_cookieMap = cookieMap;
		th_userAgentMessage = userAgentMessage;
		th_cookieDomain = cookieDomain;
		th_cookieManager = cookieManager;
		th_baseUrl = baseUrl;
		th_htmlContents = htmlContents;
		th_wv = wv;
	}
	
	public void startThreadRun() {
		ThreadRun(0, th_urlConection);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread running the field initializer, so
	 * HandlerWebView must be built on a Looper thread, normally the UI thread, for WebView calls
	 * to run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerll = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String urlm = b.getString("urlm");
				String result = b.getString("result");
				AsyncHttpRequest ahrk = (AsyncHttpRequest) msg.obj;
				// expire the cookies the request marked as deleted
				ArrayList<String> expiresCookieStr = ahrk.getExpiresCookie();
				for(int i = 0 ; i < expiresCookieStr.size() ; i++){
					// For a cookie named sid and th_cookieDomain example.com this gives
					// "sid=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT; domain=.example.com",
					// an expiry in the past.
					String cookieExpiresInfo = expiresCookieStr.get(i).toString() + "=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT; domain=." + th_cookieDomain;
					th_cookieManager.setCookie(th_cookieDomain, cookieExpiresInfo);
					CookieSyncManager.getInstance().sync();
					th_cookieManager.getCookie(th_cookieDomain);
				}
				
				// A reply whose "result" is 1 supplies the HTML in "responseMsg" and takes the
				// base URL from the request's current host; any other code reports the URL as a
				// network error and clears the content. If the JSON fails to parse, both fields
				// keep their previous values.
				try {
					JSONObject jsonObj = new JSONObject(result);
					int code = jsonObj.getInt("result");
					if (code != 1) {
						th_wpwWebView.networkErrorDone(urlm);
						th_htmlContents = "";
					} else {
						th_baseUrl = ahrk.getCurrentHost();
						th_htmlContents = jsonObj.getString("responseMsg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on every path, including a parse failure; urlm is passed as the history
				// URL.
				th_wv.loadDataWithBaseURL(th_baseUrl, th_htmlContents, "text/html", "utf-8", urlm);
			}
		}
	};
	
	/**
	 * flag picks the job; only 0 is handled, and it expects the URL in params[0].
	 */
	private void ThreadRun(final int flag, final String... params) {
		new Thread() {
			public void run() {
				switch (flag) {
				case 0:
					AsyncHttpRequest ahr = new AsyncHttpRequest();
					ahr.setCookie(th_cookieMap);
					// The request's cookie domain comes from the "maindomain" config entry with a
					// leading dot, not from th_cookieDomain.
					ahr.setCookieDomain("." + ConfigProvider.getConfigUrl("maindomain"));
					ahr.setCookiePath("/");
					ahr.setUserAgent(th_userAgentMessage);
					String r;
					try {
						// get() blocks this worker thread until the request completes; on
						// InterruptedException or ExecutionException no message is sent, so the
						// WebView is not updated.
						r = ahr.execute(params[0]).get();
						Message msg = new Message();
						msg.what = 0;
						msg.obj = ahr;
						Bundle bu = new Bundle();
						bu.putString("urlm", params[0]);
						bu.putString("result", r);
						msg.setData(bu);
						handlerll.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}

					break;
				}
			}
		}.start();
	}
}
