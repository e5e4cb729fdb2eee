/*
 * Shows a splash image, submits a device log in the background, and after a fixed delay opens
 * either the login screen or the main tab screen, depending on the stored account. onCreate starts
 * MyThread(0) for the log and posts a delayed message to handler, whose handleMessage makes the
 * routing choice and finishes this activity. A second chain, ThreadRun(1) to initConfig to
 * ThreadRun(0) to handlerll to downloadImager, loads the configuration and then fetches a splash
 * image and background colour from the server. startTimer holds routing logic similar to
 * handler's, run from a Timer thread.
 */
package com.obvitec.mjuyantickets.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.bean.AccountBean;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.MobileLogBean;
import com.obvitec.mjuyantickets.bean.UserSPTask;
import com.obvitec.mjuyantickets.custom.AsyncHttpRequest;
import com.obvitec.mjuyantickets.custom.InitConfigTask;
import com.obvitec.mjuyantickets.custom.MobileLogTask;
import com.obvitec.mjuyantickets.custom.MyAsyncTask;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.util.HttpUtil;
import com.obvitec.mjuyantickets.util.LogUtility;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Toast;
import com.obvitec.mjuyantickets.util.Tool;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class WelcomeActivity extends Activity{
	private ImageView l_welcome;
	private RelativeLayout r_welcome;
	/**
	 * Bundled splash drawable, shown at once in onCreate and reused as the loading, empty-URL and
	 * failure placeholder in downloadImager.
	 */
	private final int timg = R.drawable.welcome;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Delay in milliseconds before routing, used by both startHandler and startTimer.
	 */
	private final int TIMING = 2000;
	/**
	 * ThreadRun flag that posts to handlerll and so starts the image download.
	 */
	private final int CONFIGINT = 0;
	/**
	 * What-code of the routing message, which onDestroy removes while it is still pending.
	 */
	private final int IMAGEINT = 1;
	private InitConfigTask initConfigTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		r_welcome = (RelativeLayout) findViewById(R.id.r_welcome);
		l_welcome = (ImageView) findViewById(R.id.l_welcome);
		
		l_welcome.setImageResource(timg);
		initConfigTask = new InitConfigTask(this);
		// Code 0 collects and submits the device log on its own thread, so onCreate returns
		// without waiting for it.
		new MyThread(0).start();
		startHandler();
		
	}
	/**
	 * The 2000 ms delay keeps the splash on screen before routing; handleMessage never checks the
	 * what-code, so any message to handler triggers routing.
	 */
	private void startHandler(){
		Message message = new Message();
		message.what = IMAGEINT;
		handler.sendMessageDelayed(message, TIMING);
	}
	
	private void initConfig() {
		try {
			// Looper.prepare throws if the thread already has a looper, so this must run on a
			// fresh thread, as ThreadRun(1) provides.
			Looper.prepare();
			// get() blocks this worker thread until InitConfigTask finishes and hands back its
			// String array.
			String[] result = initConfigTask.executeOnExecutor(
					MyAsyncTask.SERIAL_EXECUTOR, new Void[0]).get();
			// Looper.loop() blocks this thread until its looper quits; quitting it first lets loop()
			// return at once, so the result check below runs.
			Looper.myLooper().quit();
			Looper.loop();
			// A null result and a first element equal to "success" both lead to the image
			// download; any other first element stops here without an image request.
			if (result != null) {
				if (result[0] != null && result[0].equals("success")) {
					ThreadRun(CONFIGINT);
				}
			} else {
				ThreadRun(CONFIGINT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs one job chosen by code: 0 builds and submits the device log, 1 copies a logged-in
	 * account's access token into AsyncHttpRequest.preCookieMap, and any other code does nothing.
	 */
	class MyThread extends Thread{
		private int code;
		public MyThread(int i){
			code = i;
		}
		public void run() {
			super.run();
			switch (code) {
			case 0:
				MobileLogBean mobileLogBean = LogUtility.getMobileLog(WelcomeActivity.this);
				MobileLogTask mobileLogTask = new MobileLogTask(mobileLogBean);
				mobileLogTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR, new Void[0]);
				break;
				
			case 1:
				if(Tool.isLogin()){
				Tool.decoderBase64(AccountDBTask.getAccountBean().getUser().getUserName());
				String cookieUserToken = AccountDBTask.getAccountBean().getAccessToken();
				AsyncHttpRequest.preCookieMap.put("token", cookieUserToken);
				}
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so the toast and navigation
	 * below run there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(Tool.isLogin() == true){
				String expiryTime = AccountDBTask.getAccountBean()
						.getExpiryDate();
				// The strings are compared character by character, which matches numeric order
				// only when both have the same number of digits: "200" against "150" is positive
				// and the session stays valid, while an expiry not later than now counts as
				// expired.
				if (expiryTime.compareTo(String.valueOf(Totp.getTimestamp())) <= 0) {
					Toast.makeText(WelcomeActivity.this,
							getResources().getString(R.string.LoginTimeOutReLogin), 3000)
							.show();
					// On expiry the stored account and the saved user are both deleted before the
					// login screen opens.
					AccountBean account = AccountDBTask.getAccountBean();
					AccountDBTask.deleteAccount(account);
					UserSPTask.deleteUser();
					Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				} else {
					//调用获取userTokenTasktoken线程
					new MyThread(1).start();
					// The token copy started just above runs in parallel and is not awaited before
					// the main tabs open.
					Intent intent = new Intent(WelcomeActivity.this, TabMainActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				}
			}else{
				Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
		};
	};
	
	/**
	 * Receives ThreadRun(0)'s message, so downloadImager and its request are started from the main
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerll = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				downloadImager();
				break;
	
			default:
				break;
			}
		};
	};

	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending navigation message so no screen opens after this activity
		// is gone.
		handler.removeMessages(IMAGEINT);
	}
	
	private void downloadImager(){
		// Asks the "lifeimgs" config URL for splash settings with apptype 1; a failed request is
		// ignored and the bundled image stays.
		String urlt = ConfigProvider.getConfigUrl("lifeimgs");
		RequestParams params = new RequestParams();
		params.put("apptype", "1");
		HttpUtil.get(urlt, params,new AsyncHttpResponseHandler() {		
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {				
			}
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				JSONObject localJSONObject = null;
				try {
					localJSONObject = new JSONObject(new String(responseBody, "UTF-8"));
				} catch (Exception e) {

					e.printStackTrace();
				}
				// A body that does not parse as JSON leaves localJSONObject null and ends the
				// handling here.
				if (localJSONObject == null) {
					return;
				}
				int n;
				String[] result = new String[4];
				result[0] = localJSONObject.optString("result");
				// A result of "1" gives an image "url" and an optional "color", applied only when
				// Tool.isColorValue accepts it; any other result shows the server's "des" text as
				// a toast.
				if (localJSONObject.optString("result").equals("1")) {
					result[1] = localJSONObject.optString("url");
					result[2] = localJSONObject.optString("color");
					if (result[2] != null && Tool.isColorValue(result[2])) {
						n = Color.parseColor(result[2]);r_welcome.setBackgroundColor(n);
					}
					// The loader is initialised before displayImage; the bundled image stays while
					// loading, for an empty URL and on failure, and loaded images are cached in
					// memory and on disk.
					imageLoader = ImageLoader.getInstance();
					imageLoader.init(ImageLoaderConfiguration.createDefault(WelcomeActivity.this));  

							// 显示图片的配置
					options = new DisplayImageOptions.Builder()
									.showImageOnLoading(timg)
									.showImageForEmptyUri(timg)
									.showImageOnFail(timg)
									.cacheInMemory(true).cacheOnDisk(true)
									.build();
					imageLoader.displayImage(result[1],l_welcome,options);
				
				} else {
					result[1] = localJSONObject.optString("des");
					Toast.makeText(WelcomeActivity.this, result[1], 3000)
							.show();
				}
			}	
		});
	}
	
	
	
	/**
	 * Routes like handler after TIMING ms, but from a Timer thread, taking the current time in
	 * whole seconds as the expiry cutoff and starting no token copy.
	 */
	private void startTimer() {
		Timer timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				// Cancelling first ends the timer after this single run.
				timer.cancel();
				if (Tool.isLogin() == true) {
					Date currentTime = new Date(System.currentTimeMillis());
					String expiryTime = AccountDBTask.getAccountBean()
							.getExpiryDate();
					if (expiryTime.compareTo(String.valueOf(currentTime.getTime() / 1000)) <= 0) {
						// Toast needs a Looper on the calling thread; loop() then keeps this timer
						// thread servicing it.
						Looper.prepare();
						Toast.makeText(WelcomeActivity.this,
								getResources().getString(R.string.LoginTimeOutReLogin), android.widget.Toast.LENGTH_SHORT)
								.show();
						AccountBean account = AccountDBTask.getAccountBean();
						AccountDBTask.deleteAccount(account);
						UserSPTask.deleteUser();
						Intent intent = new Intent(WelcomeActivity.this,
								LoginActivity.class);
						startActivity(intent);
						WelcomeActivity.this.finish();
						Looper.loop();
					} else {
						Intent intent = new Intent(WelcomeActivity.this,
								TabMainActivity.class);
						startActivity(intent);
						WelcomeActivity.this.finish();
					}
				} else {
					Intent intent = new Intent(WelcomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				}
			}
		};
		timer.schedule(tt, TIMING);
	}

	/**
	 * Flag 0 asks handlerll to start the image download; flag 1 runs initConfig on this new
	 * thread, which it needs because it prepares a Looper.
	 */
	public void ThreadRun(final int flag, final String... params) {
		new Thread() {
			public void run() {
				switch (flag) {
				case 0:
					try {
						Message message = new Message();
						message.what = 0;
						handlerll.sendMessage(message);
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;
				case 1:
					initConfig();
					break;

				default:
					break;
				}
			};
		}.start();
	}
}
