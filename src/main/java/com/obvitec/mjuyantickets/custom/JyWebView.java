package com.obvitec.mjuyantickets.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.activity.BlueToothScanActivity;
import com.obvitec.mjuyantickets.activity.CaptureActivity;
import com.obvitec.mjuyantickets.activity.LoginActivity;
import com.obvitec.mjuyantickets.activity.MainActivity;
import com.obvitec.mjuyantickets.bean.AccountBean;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.CoordinatesBean;
import com.obvitec.mjuyantickets.bean.CoordinatesSPTask;
import com.obvitec.mjuyantickets.bean.UserBean;
import com.obvitec.mjuyantickets.bean.UserSPTask;
import com.obvitec.mjuyantickets.interfaces.OnTestListening;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.unit.CustomDialog;
import com.obvitec.mjuyantickets.unit.JuyanInterfaceWebView;
import com.obvitec.mjuyantickets.unit.MyProgressDialog;
import com.obvitec.mjuyantickets.unit.PullToRefreshWebView;
import com.obvitec.mjuyantickets.util.NetWorkUtil;
import com.obvitec.mjuyantickets.util.StringUtils;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Toast;
import com.obvitec.mjuyantickets.util.Tool;
import com.obvitec.mjuyantickets.util.UiJump;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

//自定义的webview，负责页面的跳转,缓存 ,请求 ,登录退出类
public class JyWebView {
	/**
	 * Sign-out spinner made by the no-argument showProgressDialog and dismissed when SignOuts
	 * reports a result.
	 */
	ProgressDialog dialog;
	WpwClient wc = new WpwClient();
	/**
	 * Passed to UiJump as the footer tab index; the shown code never changes it from 0.
	 */
	private int footerIndex = 0;
	private WebView wv;
	/**
	 * Target of the most recent navigation; WebViewUrlDone overwrites it and may append version
	 * parameters, and the no-network retry reloads it.
	 */
	private String localUrl = null;
	private CookieManager cookieManager;
	/**
	 * Read from the "maindomain" config; it serves as the host for CookieManager.setCookie and,
	 * with a leading dot, as each cookie's domain attribute.
	 */
	private String cookieDomain;
	public String baseUrl = null;
	private String cookieInfo = "";
	/**
	 * Key/value cookies handed to HandlerWebView on every RequestUrlData call; address and
	 * accountnumber are stored URL-encoded here.
	 */
	private HashMap cookieMap = new HashMap();
	private String userAgentMessage = null;
	/**
	 * Set only when the instance is built for the screenings URL, and cleared before the one-time
	 * reLoadMainActivity, so that reload happens at most once.
	 */
	private String urls;
	private String path;
	/**
	 * Loading spinner; null means none is pending. onProgressChanged(100) dismisses it and nulls
	 * it so the next navigation can create a new one.
	 */
	private MyProgressDialog progressDialog;
	private CustomDialog mDialog;
	/**
	 * Static, so every instance shares these; the most recently constructed matching page replaces
	 * the earlier reference.
	 */
	public static MainActivity screeningsActivity; // 首页
	public static MainActivity settingActivity; // 设置页
	public Handler hdRequestUrl;
	String htmlContents = null;
	/**
	 * Created lazily on the first load error and only shown or hidden after that; while it is
	 * non-null, WebViewUrlDone skips its busy throttle.
	 */
	LinearLayout noNetWorkView;
	final Activity activitywebview;
	/**
	 * Callback fired from MyWebChromeClient.onReceivedTitle each time a page title arrives.
	 */
	public interface Delegate {
		public void onLoad();
	}
	Delegate delegate = null;
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public JyWebView(Activity activity, PullToRefreshWebView prwv, String url,
			Delegate delegate) {
		hdRequestUrl = new Handler() {
			public void handleMessage(Message message) {
			}
		};
		pr_mv = prwv;
		wv = pr_mv.getRefreshableView();
		// 初始化委托
		this.delegate = delegate;
		activitywebview = activity;
		UpdateManager versionUpdater = new UpdateManager(activitywebview);

		// Appends " Mjuyantickets/<version>" to the default user agent so the server can tell app
		// requests from browser requests.
		String currentV = " Mjuyantickets/" + versionUpdater.currentVersion();
		userAgentMessage = wv.getSettings().getUserAgentString() + currentV;
		wv.getSettings().setUserAgentString(userAgentMessage);
		// Must be set before CookieManagerWebView runs, because that method reads cookies for this
		// domain.
		cookieDomain = ConfigProvider.getConfigUrl("maindomain");

		// 启动进度条
		showProgressDialog(activity);

		// Reads the existing cookies into preCookieMap and writes the token, Wi-Fi and location
		// cookies; the manager is kept for later navigation.
		cookieManager = CookieManagerWebView(activity);
		// 提高渲染的优先级
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv.getSettings().setJavaScriptEnabled(true);
		// Consuming the long press by returning true turns off the WebView's default long-press
		// handling.
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		wv.getSettings().setBuiltInZoomControls(true);
		// 设置缓存
		wv.getSettings().setCacheMode(
				android.webkit.WebSettings.LOAD_NO_CACHE);
		/** html5本地存储相关 **/
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		// The database and app cache share one directory; clearUserInfo passes the same path to
		// Tool.clearWebViewCache.
		path = activitywebview.getFilesDir().getAbsolutePath()
				+ "/webviewUrl";
		wv.getSettings().setDatabasePath(path);
		wv.getSettings().setAppCachePath(path);
		wv.getSettings().setAppCacheEnabled(true);
		wv.setWebViewClient(wc);
		// Exposes JuyanInterfaceWebView to page scripts under the name "Juyan".
		wv.addJavascriptInterface(new JuyanInterfaceWebView(activity), "Juyan");
		if (url.equals(ConfigProvider.getConfigUrl("screenings"))) {
			urls = url;
			screeningsActivity = (MainActivity) activity;
		}
		// Decorates the settings URL with version data. For example, "setting" becomes
		// "setting?version=V", and "setting?a=1" becomes "setting?a=1&version=V". newversion=1
		// always follows with '&' because version has already added a query.
		if (url.equals(ConfigProvider.getConfigUrl("setting"))) {
			settingActivity = (MainActivity) activity;
			if (activity != null) {
				UpdateManager updateManager = new UpdateManager(activity);
				if (url.indexOf("?") != -1) {
					url += "&version=";
					url += updateManager.currentVersion();
				} else {
					url += "?version=";
					url += updateManager.currentVersion();
				}
				if (updateManager.hasNewVersion()) {
					url += "&newversion=1";
				}
			}
		}
		wv.setWebChromeClient(new MyWebChromeClient());
		// Keeps the decorated URL so that retries and reloads use it.
		localUrl = url;
		// Writes preCookieMap after CookieManagerWebView has refreshed it, and syncs before the
		// first request so the request carries the cookies.
		setCookies(cookieManager);
		CookieSyncManager.getInstance().sync();
		RequestUrlData(url);
	}
	
	PullToRefreshWebView pr_mv;

	// 将预存的cookie写入CookieManager
	private void setCookies(CookieManager cookieManager) {
		if (AsyncHttpRequest.preCookieMap.size() > 0) {
			Set cookieKeyValues = AsyncHttpRequest.preCookieMap.entrySet();
			Iterator it = cookieKeyValues.iterator();
			if (it != null) {
				while (it.hasNext()) {
					Map.Entry<String, String> me = (Map.Entry<String, String>) it
							.next();
					if (me == null) {
						return;
					}
					String key = "";
					if (me.getKey() != null) {
						key = me.getKey().toString();
					}
					String val = "";
					if (me.getValue() != null) {
						val = me.getValue().toString();
					}
					String cookieValue = key + "=" + val + ";domain=."
							+ cookieDomain;
					cookieManager.setCookie(cookieDomain,
							cookieValue);
				}
			}
		}
	}

	/**
	 * Creates a spinner only when none is pending, so repeated calls during one load show a single
	 * dialog.
	 */
	public void showProgressDialog(Activity activity) {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(activity);
			progressDialog.setMessage("");
			progressDialog.show();
		}
	}

	/**
	 * Passes the string straight to loadUrl, so the caller must supply the "javascript:" form.
	 */
	public void runJs(String js) {
		wv.loadUrl(js);
	}

	public String getTitle() {
		return wv.getTitle();
	}

	public String getUrls() {
		return wv.getUrl();
	}

	public WebView getWebview() {
		return wv;
	}

	/**
	 * Splits the domain's cookie string on ';' and then '='. cart and ecart are copied into
	 * preCookieMap. For accountnumber, a logged-in user's saved value (URL-encoded) wins;
	 * otherwise the cookie value is decoded, saved into the user record and fed to
	 * StringUtils.StringCut. The flag below makes the stored-user fallback run once per call, on
	 * the first cookie that is not accountnumber.
	 */
	private CookieManager CookieManagerWebView(Activity activity) {
		// 设置cookie值 域名与url请求域名需要对应,/token ,/area
		CookieSyncManager.createInstance(activity);
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		boolean AccountnumberISok = true;
		String cookieStr = cm.getCookie(cookieDomain);
		if (cookieStr != null) {
			String[] cookieAtt = cookieStr.split("[;]");
			for (int i = 0; i < cookieAtt.length; i++) {
				String[] cookieKeyValue = cookieAtt[i].split("[=]");
				String cKey = cookieKeyValue[0].toString().trim();
				String cValue = "";
				if (cookieKeyValue.length > 1) {
					cValue = cookieKeyValue[1].toString().trim();
				}
				if (cKey.equals("cart")) {
					AsyncHttpRequest.preCookieMap.put(cKey, cValue);
				}
				if (cKey.equals("ecart")) {
					AsyncHttpRequest.preCookieMap.put(cKey, cValue);
				}
				if (cKey.equals("accountnumber")) {
					if (Tool.isLogin()) {
						UserBean user = UserSPTask.getUserBean();
						AsyncHttpRequest.preCookieMap.put(cKey,
								URLEncoder.encode(user.getUserSave()));
					} else {
						AsyncHttpRequest.preCookieMap.put(cKey, cValue);
						UserBean user = UserSPTask.getUserBean();
						user.setUserSave(URLDecoder.decode(cValue));
						UserSPTask.addOrUpdateUser(user);
						StringUtils.array = new ArrayList<String>();
						StringUtils.StringCut(URLDecoder.decode(cValue));
					}
				} else {
					if(AccountnumberISok){
						UserBean userB = UserSPTask.getUserBean();
						StringUtils.array = new ArrayList<String>();
						StringUtils.StringCut(userB.getUserSave());
						AccountnumberISok = false;
					}
				}
			}
		}
		// Reported to the server as "1" on Wi-Fi and "0" otherwise.
		String isWifi;
		if (Tool.isWiFi()) {
			isWifi = "1";
		} else {
			isWifi = "0";
		}
		String cookieIsWifi = "iswifi=" + isWifi + ";domain=." + cookieDomain;
		cookieInfo += "iswifi=" + isWifi;
		cookieMap.put("iswifi", isWifi);
		CoordinatesBean coordinatesBean = CoordinatesSPTask
				.getCoordinatesBean();
		String cookieCoordinates = "coordinates="
				+ coordinatesBean.toString() + ";domain=." + cookieDomain;
		// The cookie joins province|city|district unencoded, while the cookieMap copy below
		// URL-encodes each part.
		String cookieAddress = "address="
				+ coordinatesBean.getProvince() + "|"
				+ coordinatesBean.getCity() + "|"
				+ coordinatesBean.getDistrict() + ";domain=."
				+ cookieDomain;
		AccountBean accountBean = AccountDBTask.getAccountBean();
		cookieInfo += ";coordinates="
				+ coordinatesBean.toString();
		cookieMap.put("coordinates",
				coordinatesBean.toString());
		cookieMap.put(
				"address",
				URLEncoder.encode(coordinatesBean.getProvince()) + "|"
						+ URLEncoder.encode(coordinatesBean.getCity()) + "|"
						+ URLEncoder.encode(coordinatesBean.getDistrict()));
		cookieMap.put("accountnumber", URLEncoder.encode(UserSPTask.getUserBean()
				.getUserSave()));
		// Defaults to an empty token, so with no stored account any earlier token cookie for the
		// domain is overwritten with an empty value.
		String cookieUserInfo = "token=;domain=." + cookieDomain;
		if (accountBean != null) {
			String accessToken = accountBean.getAccessToken();
			cookieUserInfo = "token=" + accessToken + ";domain=."
					+ cookieDomain;
			cookieInfo += ";token=" + accessToken;
			cookieMap.put("token", accessToken);
		}
		cm.setCookie(cookieDomain,
				cookieUserInfo);
		cm.setCookie(cookieDomain,
				cookieIsWifi);
		cm.setCookie(cookieDomain,
				cookieCoordinates);
		cm.setCookie(cookieDomain, cookieAddress);
		return cm;
	}
	public enum DBResult {
		add_successfuly, update_successfully
	}

	/**
	 * Handles page events; every link is diverted to WebViewUrlDone and load errors go to the
	 * no-network view.
	 */
	class WpwClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView never follows a link by itself; WebViewUrlDone
			// decides what loads.
			WebViewUrlDone(view, url);
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode,
				String description, final String failingUrl) {
			// Replaces the browser's error page with an empty UTF-8 page before the overlay is
			// shown.
			view.loadData("<html><head><meta charset='utf-8' /></head><body></body></html>", "text/html", "utf-8");
			networkErrorDone(failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	private Boolean busy = false;
	/**
	 * Dispatches an intercepted URL. With no overlay yet, a second call within the busy window is
	 * ignored. busy is cleared by the timer at the end, or directly before an in-place load.
	 */
	private void WebViewUrlDone(WebView view, String url) {
		// 防止短时间内重复处理跳转
		if (noNetWorkView == null) {
			if (busy) {
				return;
			}
			busy = true;
		}
		localUrl = url;
		// Forced login: the toast is suppressed when f=update or the stored KillProcess flag reads
		// "true". Local user data is cleared, push is re-registered, the login screen opens, and
		// every tracked main and notice activity is finished.
		if (url.startsWith("jy://OpenLogin")) {
			Map<String, String> values = Tool.urlStringToMap(url);
			String fromParam = values.get("f");
			Toast toast = Toast.makeText(activitywebview, activitywebview.getResources().getString(R.string.YouLoginNumberIsOutLogin),
					android.widget.Toast.LENGTH_SHORT);
			Object killProcessValue = (Tool.getData("KillProcess", false, "Process"));
			// String.valueOf then parseBoolean yields true only for the text "true" in any letter
			// case; a missing value gives false.
			boolean killProcess = Boolean.parseBoolean(String.valueOf(killProcessValue));
			if ((fromParam != null && fromParam.equals("update")) || killProcess) {
				toast.cancel();
			} else {
				toast.show();//"你的登录账号在其他设备登录";
			}
			clearUserInfo();
			jPushListener();
			activitywebview.startActivity(new Intent(activitywebview,
					LoginActivity.class));
			for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
				AppConstants.m_MainActivity.get(i).finish();
			}
			for (int i = 0; i < AppConstants.exitNoticeActivities.size(); i++) {
				AppConstants.exitNoticeActivities.get(i).finish();
			}
		} else if (url.startsWith("jy://NoNetwork")) {
			// 没有网络，需要再处理
			Toast.makeText(activitywebview,
					activitywebview.getResources().getString(R.string.PleaseCheckNetWork), android.widget.Toast.LENGTH_SHORT).show();
		} else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
			
		} else if (url.indexOf("jy://OpenLogout") != -1) {
			// 自定义弹框，点击退出按钮重新请求网络退出，如果退出网络问题重新弹出自定义对话框
			if(NetWorkUtil.isNetConnected(activitywebview)){
				showLogoutDialog();
			}else{
				Toast.makeText(activitywebview,
						activitywebview.getResources().getString(R.string.NetWorkError_LoginOutFail), android.widget.Toast.LENGTH_SHORT).show();
			}
		} else if (url.indexOf("jy://CheckVersion") != -1) {
			// 检查版本
			new InitConfigTask(activitywebview) {
				@Override
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					if (result[0] == null) {
						Toast.makeText(activitywebview,
								activitywebview.getResources().getString(R.string.PleaseCheckNetWork), android.widget.Toast.LENGTH_SHORT).show();
					} else if (result[0].equals("success")
							&& new UpdateManager(activitywebview).checkVersion() == null) {
						Toast.makeText(activitywebview,
								activitywebview.getResources().getString(R.string.TheVersionCodeisNew), android.widget.Toast.LENGTH_SHORT).show();
					}
				}
			}.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
		} else if (url.contains("jy://Ticket?")) {
			// 检票
			Map<String, String> values = Tool.urlStringToMap(url);
			String showId = values.get("showid");
			JumpToActivity(showId,CaptureActivity.class);
			
		} else {
			// The ht parameter picks the destination, and a missing or empty value becomes
			// "default". "weipu" and "home" replace this activity. newActivity=1 opens a new
			// screen with the flag flipped to 0, so that screen loads the page in place instead of
			// opening yet another screen.
			Map<String, String> values = Tool.urlStringToMap(url);
			// 头部跳转
			String headerType = values.get("ht");
			
			if (headerType == null || headerType.equals("")) {
				headerType = "default";
			}
			// 外部跳转
			Intent intent = new Intent();
			if (headerType != null && headerType.equals("weipu")) {
				UiJump.TabMainHeaderGo(activitywebview, intent, "lable", 4);
				activitywebview.finish();
			} else if (headerType != null && headerType.equals("home")) {
				UiJump.TabMainGo(activitywebview, intent, url, footerIndex, "home");
				activitywebview.finish();
			} else {
				String newValue = values.get("newActivity");
				if (newValue != null && newValue.equals("1")) {
					String s = url.replace("newActivity=1", "newActivity=0");
					UiJump.MainGo(activitywebview, intent, s, footerIndex, headerType);
				} else {
					if (progressDialog == null) {
						progressDialog = MyProgressDialog.createDialog(activitywebview);
						progressDialog.setMessage("");
						// Avoids showing a dialog over an activity that is already closing.
						if (! activitywebview.isFinishing()) {
							progressDialog.show();
						}
					}
					// Compares the undecorated url but appends to localUrl, which equals url at
					// this point, so the same version query as in the constructor is added.
					if (url.equals(ConfigProvider.getConfigUrl("setting"))) {
						UpdateManager updateManager = new UpdateManager(
								activitywebview);
						if (localUrl.indexOf("?") != -1) {
							localUrl += "&version=";
							localUrl += updateManager.currentVersion();
						} else {
							localUrl += "?version=";
							localUrl += updateManager.currentVersion();
						}
						if (updateManager.hasNewVersion()) {
							localUrl += "&newversion=1";
						}
					}
					// Cleared here because this branch loads in place and the page should accept
					// the next link at once.
					busy = false;
					CookieSyncManager.getInstance().sync();
					cookieDomain = ConfigProvider.getConfigUrl("maindomain");
					String cookieStr = cookieManager.getCookie(cookieDomain);
					// With no cookies for the domain, the method returns before requesting the
					// page, and no timer is scheduled.
					if (cookieStr == null) {
						return;
					}
					// Syncs cart and ecart from cookies the page may have changed, so
					// HandlerWebView sends current cart values.
					setCookie(cookieStr,"ecart");
					setCookie(cookieStr,"cart");
					RequestUrlData(localUrl);
				}
			}
		}
		// A one-shot daemon Timer fires after 500 ms, cancels itself and posts to a Handler made
		// on the calling thread, so busy is cleared on that thread rather than the timer thread.
		final Timer timer = new Timer(true);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					busy = false;
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 500);
	}
	//分割字符串之后再替换掉
	private void setCookie(String cookieStr,String cookieName){
		if(cookieStr.contains("; " + cookieName +  "=")) {
			if (cookieStr != null) {
				String[] cookieAtt = cookieStr.split("[;]");
				for (int i = 0; i < cookieAtt.length; i++) {
					String[] cookieKeyValue = cookieAtt[i].split("[=]", 2);
					String cKey = cookieKeyValue[0].toString().trim();
					String cValue = "";
					if (cookieKeyValue.length > 1) {
						cValue = cookieKeyValue[1].toString().trim();
					}
					if (cKey.equals(cookieName)) {
						AsyncHttpRequest.preCookieMap.put(cKey, cValue);
					}
				}
			}
		} else {
			AsyncHttpRequest.preCookieMap.remove(cookieName);
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Exceptions from the delegate are printed and swallowed so that title updates keep
			// working.
			try {
				if (delegate != null) {
					delegate.onLoad();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At full progress, ends the pull-to-refresh, drops the spinner, and when online makes
			// the one-time main-activity reload for a screenings instance.
			if (newProgress == 100) {
				pr_mv.onRefreshComplete();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if(NetWorkUtil.isNetConnected(activitywebview)){
					if (screeningsActivity != null && !TextUtils.isEmpty(urls) && urls.contains("screenings")) {
						urls = "";
						screeningsActivity.reLoadMainActivity();
					}
				}
			}
		}
	}

	/**
	 * Lets the user pick Bluetooth or camera scanning for a show. The Bluetooth path asks for the
	 * adapter to be enabled and hides the keyboard before opening BlueToothScanActivity.
	 */
	private void showchooseScanType(final String showId){
		mDialog = new CustomDialog(activitywebview);
		mDialog.setAmountViesable(false);
		mDialog.setMessage(activitywebview.getString(R.string.PleaseChooseScanType));
		mDialog.setMessageTextSize(16);
		mDialog.setPositiveButtonText(activitywebview.getString(R.string.BlueTooth));
		mDialog.setNegativeButtonButtonText(activitywebview.getString(R.string.CamareScan));
		mDialog.setOnPositiveListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkBleDevice(activitywebview);
				InputMethodManager imm = (InputMethodManager) activitywebview.getSystemService(Context.INPUT_METHOD_SERVICE);  
		        if (imm != null) {
		        	imm.hideSoftInputFromWindow(activitywebview.getWindow().getDecorView().getWindowToken(), 0);
		        }  
		       
				JumpToActivity(showId,BlueToothScanActivity.class);
				mDialog.dismiss();
			}
		});
		mDialog.setOnNegativeListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JumpToActivity(showId,CaptureActivity.class);
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	
	/**
	 * A showId of "0" is only recorded and opens no screen; any other id is recorded and passed as
	 * the "showid" extra. showId must not be null, since equals is called on it.
	 */
	private void JumpToActivity(String showId,Class<?> activity){
		if(showId.equals("0")){
			AppConstants.getInstance().setShowId(showId);
		}else{
			AppConstants.getInstance().setShowId(showId);
			Intent intent = new Intent(activitywebview, activity); 
			intent.putExtra("showid", showId);
			activitywebview.startActivity(intent);
		}
	}
	
	@SuppressLint("NewApi")
	public void checkBleDevice(Context context){
		
		
		BluetoothManager bluetoothManager = (BluetoothManager) activitywebview.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(enableBtIntent);
            }
        } else {
        	Toast.makeText(activitywebview, "该手机不支持蓝牙", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
	}
	
	/**
	 * Does nothing without a push registration id. With a stored user id, it sets the alias
	 * "m_android_<decoded user name>" and registers the device with the user's details; otherwise
	 * it registers the device with empty user fields.
	 */
	private void jPushListener() {
		String jpushResitracId = JPushInterface
				.getRegistrationID(activitywebview);
		if (jpushResitracId != null && !jpushResitracId.equals("")) {
			UserBean user = UserSPTask.getUserBean();
			PushTask pushTask;
			if (!user.getUserId().equals("")
					&& user.getUserId().length() > 0) {
				JPushInterface
						.setAlias(activitywebview,
								"m_android_" + Tool.decoderBase64(user.getUserName()),
								new TagAliasCallback() {
									@Override
									public void gotResult(int arg0,
											String arg1, Set<String> arg2) {
									}
								});
				pushTask = new PushTask(Totp.totpEncode(Tool.encryptBase64((jpushResitracId))),
						activitywebview, JPushInterface.getRegistrationID(activitywebview),
						"m_android_" + Tool.decoderBase64(user.getUserName()),
						user.getUserId(), user.getUserName(), "0", "0", false,
						"2", AppConstants.MAC);
			} else {
				pushTask = new PushTask(Totp.totpEncode(Tool.encryptBase64((jpushResitracId))),
						activitywebview, JPushInterface.getRegistrationID(activitywebview),
						"", "", "", "0", "0", false, "2", AppConstants.MAC);
			}
			pushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Drops the session cookie from preCookieMap, deletes the stored account and user, clears the
	 * WebView cache directory, and resets the show id to "0", which JumpToActivity treats as no
	 * show.
	 */
	private void clearUserInfo() {
		AsyncHttpRequest.preCookieMap.remove("PHPSESSID");
		AccountDBTask.deleteAccount(AccountDBTask.getAccountBean());
		UserSPTask.deleteUser();
		Tool.clearWebViewCache(true, activitywebview,
				activitywebview.getBaseContext(), path);
		AppConstants.getInstance().setShowId("0"); // 清除展会ID
	}

	/**
	 * 显示弹框的方法
	 */
	private void showLogoutDialog(){
		mDialog = new CustomDialog(activitywebview);
		mDialog.setAmountViesable(false);
		mDialog.setMessage(activitywebview.getString(R.string.AreYouSureLoginOut));
		mDialog.setMessageTextSize(16);
		mDialog.setPositiveButtonText(activitywebview.getString(R.string.ok));
		mDialog.setNegativeButtonButtonText(activitywebview.getString(R.string.cancel));
		mDialog.setOnPositiveListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checks the network again at click time, because it may have dropped since the
				// dialog opened.
				if(NetWorkUtil.isNetConnected(activitywebview)){
					showProgressDialog();
					final SignOuts outs = new SignOuts(activitywebview);
					outs.signOut();
					outs.setOnTestListening(new OnTestListening() {

						@Override
						public void TestListening(int result) {
							// 0 表示退出成功
							if (result == 0) {
								// 清除用户数据
								clearUserInfo();
								// 极光可以登录不同的帐号,清除极光用户信息
								jPushListener();
								activitywebview.startActivity(new Intent(activitywebview, LoginActivity.class));
								mDialog.dismiss();
								activitywebview.finish();
							}
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
						}
					});
				}else{
					Toast.makeText(activitywebview,
							activitywebview.getResources().getString(R.string.NetWorkError_LoginOutFail), android.widget.Toast.LENGTH_SHORT).show();
				}
				
			}

		});
		mDialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		mDialog.show();
	}
	private void refreshPage(MainActivity Act){
		if(Act != null){
			Act.reLoadMainActivity();
		}
	}
	/**
	 * Returns null for a null URL without loading. Otherwise it starts a HandlerWebView thread
	 * with the current cookies and settings and returns htmlContents immediately; this class never
	 * assigns that field after its initial null.
	 */
	public String RequestUrlData(String urlConection) {
		
		if (urlConection == null) {
			return null;
		}
		if(activitywebview == null){
			showProgressDialog(activitywebview);
		}
		new HandlerWebView(this, urlConection, cookieMap, userAgentMessage,
				cookieDomain, cookieManager, baseUrl, htmlContents, wv).startThreadRun();
		
		return htmlContents;
	}

	/**
	 * The first error inflates the overlay and sets its reload listener; later errors only show it
	 * again. The listener keeps the failing URL of that first error.
	 */
	public void networkErrorDone(final String urlConection) {
		if (noNetWorkView == null) {
			noNetWorkView = (LinearLayout) activitywebview.getLayoutInflater()
					.inflate(R.layout.no_network, null);
			// 添加无网络提示布局
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			activitywebview.addContentView(noNetWorkView, lp);
			((ImageButton) noNetWorkView.findViewById(R.id.reload))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							showProgressDialog(activitywebview);
							UpdateManager updateManager = new UpdateManager(
									activitywebview);
							// A meaningful URL is reloaded directly. An empty URL, "null", or a
							// bare "?version=<current>" instead re-fetches the config, then on
							// success reloads localUrl.
							if (!urlConection.equals("")
									&& urlConection != null
									&& !urlConection.equals("null")
									&& !urlConection.equals("?version="
											+ updateManager.currentVersion())) {
								restoreNetwork();
								RequestUrlData(urlConection);
							} else {
								new InitConfigTask(
										activitywebview) {
									@Override
									protected void onPostExecute(String[] result) {
										super.onPostExecute(result);
										if (result[0] == null) {
											Toast.makeText(activitywebview, "请先检查网络",
													android.widget.Toast.LENGTH_SHORT).show();
										} else if (result[0].equals("success")) {
											if (screeningsActivity != null && !TextUtils.isEmpty(urls)
													&& urls.contains("screenings")) {
												urls = "";
												screeningsActivity.reLoadMainActivity();
											}
											restoreNetwork();
											RequestUrlData(localUrl);
										}
									}
								}.executeOnExecutor(
										MyAsyncTask.SERIAL_EXECUTOR);
							}
						}
					});
		}else{
			noNetWorkView.setVisibility(View.VISIBLE);
		}
	}

	public void restoreNetwork() {
		if (noNetWorkView != null) {
			noNetWorkView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the token, Wi-Fi and location cookies, writes preCookieMap, syncs, and reloads the
	 * current page so the server sees fresh values.
	 */
	public void reRefreshWebView() {
		CookieManager cm = CookieManagerWebView(activitywebview);
		setCookies(cm);
		CookieSyncManager.getInstance().sync();
		wv.reload();
	}

	/**
	 * 显示ProgressDialog的方法
	 */
	private void showProgressDialog() {
		// Sign-out spinner, separate from the loading spinner; the user can cancel it.
		if (activitywebview != null) {
			dialog = new ProgressDialog(activitywebview);
			dialog.setIndeterminate(false);
			dialog.setMessage(activitywebview.getString(R.string.signOut));
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	/**
	 * Dismisses without nulling the reference, so showProgressDialog(Activity) creates no new
	 * spinner until onProgressChanged clears it.
	 */
	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
