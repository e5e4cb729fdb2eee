/*
 * Web page screen that hosts a JyWebView inside a pull-to-refresh container and copies page titles
 * into the header. onCreate records the instance in AppConstants.m_MainActivity, sets swipe-back
 * from the isMainTab extra, builds the header, and creates the web view through a message to
 * mWebHandler, so MainWebView stays null until that message is handled. onLoad, the web view's
 * delegate callback, parses each loaded page title for the header text, the refresh switch and the
 * shop id. On the main tab, back works as a press-twice exit that finishes every recorded
 * instance. onRestart and onResume run one-shot location and config checks driven by the static
 * flags isMapFre and AppConstants.isCheckMap.
 */
package com.obvitec.mjuyantickets.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.bean.CoordinatesBean;
import com.obvitec.mjuyantickets.bean.CoordinatesSPTask;
import com.obvitec.mjuyantickets.custom.InitConfigTask;
import com.obvitec.mjuyantickets.custom.JyWebView;
import com.obvitec.mjuyantickets.custom.MyAsyncTask;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.unit.CustomDialog;
import com.obvitec.mjuyantickets.unit.Header;
import com.obvitec.mjuyantickets.unit.PullToRefreshWebView;
import com.obvitec.mjuyantickets.util.NetWorkUtil;
import com.obvitec.mjuyantickets.util.Toast;
import com.obvitec.mjuyantickets.util.Tool;

import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends BaseActivity implements JyWebView.Delegate,AMapLocationListener{
	
	private PullToRefreshWebView mPullRefreshWebView;
  
    private JyWebView MainWebView;
    
    /**
     * Set by the first back press on the main tab and cleared by mHandler 3000 ms later; a second
     * press while it is set exits.
     */
    private boolean isExit = false;
    private boolean isMainTab = false;  
    private String my_activityStr = "";
    private String urlStr = "";
	/**
	 * When true, the next onRestart requests a single location fix; onLocationChanged clears it.
	 */
	public static boolean isMapFre = false;
	/**
	 * Last shopid parsed from a page title by onLoad; null until then or when the parsed title has
	 * no such key.
	 */
	public static String shopId = null;
	private CustomDialog mDialog;
	/**
	 * Holds the most recently created instance.
	 */
	public static Context context;
	private static boolean registerYoN = true;
	private boolean registered = false;
	public static ListView searchText;
	public static String textSearch;

	
	public AMapLocationClient mLocationClient = null;  
	public AMapLocationClientOption mLocationOption = null;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = MainActivity.this;
		AppConstants.m_MainActivity.add(MainActivity.this);
		initView();		
        // The flag is static, so only one live instance at a time registers this receiver.
        if (registerYoN) {
            registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            registerYoN = false;
            registered = true;
        }
	}

	private void initView(){		
		// The main tab disables swipe-back and makes onKeyDown turn the back key into the
		// press-twice exit.
		isMainTab = getIntent().getBooleanExtra("isMainTab",false);
		if (isMainTab) {
			setSwipeBackEnable(false);
		}else {
			setSwipeBackEnable(true);
		}
		
		String headerType = args("headerType", "default");
	    header = new Header(this, headerType);	
	    header.setTitle(args("titleStr", ""));
	    
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.wv_main);
		
		// Creates the web view indirectly through webThreadLoad and mWebHandler.
		webThreadLoad(0);
		
	}

	@Override
	public void onLoad() {
		urlStr = MainWebView.getUrls();
		if (MainWebView.getTitle() != null) {
			String title = MainWebView.getTitle().trim();
			// Titles containing the configured main domain, "about:" or either of the two error
			// phrases are ignored, leaving the header unchanged.
			if (title.contains(ConfigProvider.getConfigUrl("maindomain")) || title.contains("无法打开") || title.contains("about:") || title.contains("找不到")) {
				;
			}else {
				// The text before the first '?' becomes the header title. The rest is read for
				// isPullToRefresh (only "1" enables refresh) and shopid, which is stored in the
				// static shopId.
				String[] arrSplit = title.split("[?]", -1);
		  		// For a title "Shows?x=1", the header and my_activityStr become "Shows".
		  		if (arrSplit.length > 0) {
		  			Map<String, String> paramsTitle = Tool.urlStringToMap(title);
		  			String isPullToRefresh = paramsTitle.get("isPullToRefresh"); //是否启动下拉刷新
		  			shopId = paramsTitle.get("shopid"); //门店id
		  			String s = paramsTitle.get("isAcceleration");
		  			if(isPullToRefresh != null && isPullToRefresh.equals("1")){
						mPullRefreshWebView.setPullToRefreshEnabled(true);
					} else {
						mPullRefreshWebView.setPullToRefreshEnabled(false);
					}
		  		}else {
		  			mPullRefreshWebView.setPullToRefreshEnabled(false);
		  		}
				header.setTitle(arrSplit[0]);
				my_activityStr = arrSplit[0];
			}			
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the main tab is consumed and returns true; every other key, and back elsewhere,
		// goes to the default handling.
		boolean isOver = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isMainTab) {
			ToQuitTheApp();
			isOver = true;
		}else {
			isOver = super.onKeyDown(keyCode, event);
		}
		return isOver;
	}
	
	private void ToQuitTheApp(){
		// The first press arms isExit and schedules its reset after 3000 ms, so only a second
		// press within that window exits.
		if (!isExit) {
			isExit = true;
			Toast.makeText(MainActivity.this, "再按一次退出APP", android.widget.Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}else {
			SharedPreferences sp = getSharedPreferences(AppConstants.USER_INFO, MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("signoutFromBack", true);
			// commit writes synchronously, so the flag is stored before System.exit ends the
			// process below.
			editor.commit();
			Tool.saveData("backExit",true,"JPushMessage");
	    	
			// Finishes every instance recorded in onCreate, then sends the user to the home screen
			// and ends the process.
			for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
				AppConstants.m_MainActivity.get(i).finish();
			}
			isExit = false;

            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            System.exit(0);
		}		
	}
	
	/**
	 * Any message clears isExit; ToQuitTheApp posts the one that closes the double-press window.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
		
	};
	
	//刷新mainActivity
	public void reLoadMainActivity(){
		if(MainWebView != null){
			MainWebView.reRefreshWebView();
		}
	}
	
    @Override
	protected void onRestart() {
		super.onRestart();
		
		header.ShowOrHideNewMark();
		
		// A set isMapFre triggers one location request on return to this screen; onLocationChanged
		// then clears the flag.
		if (isMapFre) {
			initLocation();
		}
					
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
    
	@Override
	protected void onResume() {
		super.onResume();		
		
		
		header.ShowOrHideNewMark();

		// Closes the web view's progress dialog on every resume, skipped while the web view does
		// not yet exist.
		if (MainWebView != null) {
			MainWebView.closeProgressDialog();
		}
		
		// Runs only while AppConstants.isCheckMap is set and the device is online. The flag is
		// cleared only when the task returns a non-null first result, so an offline or null-result
		// attempt is retried on the next resume. On success this screen is replaced by
		// TabMainActivity on tab 0.
		if (AppConstants.isCheckMap && NetWorkUtil.isNetConnected(MainActivity.this)) {
			new InitConfigTask(MainActivity.this) {
				@Override
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					if (result[0] != null) {
						if (result[0].equals("success")) {
							Intent intent =new Intent();
							intent.setClass(MainActivity.this, TabMainActivity.class);
							intent.putExtra("headerType", "default");
							intent.putExtra("tabindex", 0);
							startActivity(intent);
							finish();
						}
						// Skips a web view that mWebHandler has not created yet; it loads the page itself.
						reLoadMainActivity();
						AppConstants.isCheckMap = false;
					}
				}
			}.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases any location client still running, so it stops calling this listener.
		stopLocation();
		// The instance that registered the receiver unregisters it, so the next instance may register.
		if (registered) {
			unregisterReceiver(mHomeKeyEventReceiver);
			registerYoN = true;
		}
	}

    /**
     * Created with the activity on the main thread, so the JyWebView is built on the main thread
     * even though webThreadLoad posts from a worker thread. Message 0 builds the view from the url
     * argument, defaulting to the configured screenings url; other values are ignored.
     */
    Handler mWebHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				MainWebView = new JyWebView(MainActivity.this, mPullRefreshWebView,args("url", ConfigProvider.getConfigUrl("screenings")),MainActivity.this);
				break;
			default:
				break;
			}			
		}
		
		
	};
	
	/**
	 * Only flag 0 acts: the worker thread posts message 0 to mWebHandler, so the web view is
	 * created on a later main-thread turn, after onCreate has returned.
	 */
	public void webThreadLoad(final int flag,final String... params){
		new Thread(){
			public void run() {
				Message msg = new Message();
				switch (flag) {
				case 0:
					msg.what = 0;
					mWebHandler.sendMessage(msg);
					break;

				default:
					break;
				}
			};
		}.start();
	}


	/**
	 * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS; onReceive takes no action.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    
    /**
     * Builds a new option set and client on each call and requests one high-accuracy fix with
     * address data; the result arrives in onLocationChanged, which stops and releases the client.
     */
    public void initLocation() {
    	
    	//初始化定位参数  
        mLocationOption = new AMapLocationClientOption();  	   	
    	//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
    	mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
    	//设置是否返回地址信息
    	mLocationOption.setNeedAddress(true);
    	//设置是否只定位一次
    	mLocationOption.setOnceLocation(true);
    	//设置是否强制刷新WIFI
    	mLocationOption.setWifiActiveScan(true);
    	//设置是否允许模拟位置
    	mLocationOption.setMockEnable(false);
    	//设置定位间隔,单位毫秒
    	mLocationOption.setInterval(2000);
    	//给定位客户端对象设置定位参数
        mLocationClient = new AMapLocationClient(getApplicationContext());

    	mLocationClient.setLocationOption(mLocationOption);	
        mLocationClient.setLocationListener(MainActivity.this);
        //启动定位
    	mLocationClient.startLocation();
    }
    
    
    
	@Override
	public void onLocationChanged(final AMapLocation location) {
		
		// Only an error-free fix whose district differs from the stored one prompts the user;
		// confirming saves the new latitude, longitude, province, city, district and current time,
		// marked as automatic.
		if (location != null) {
			if (location.getErrorCode() == 0) {					
				final CoordinatesBean coordinatesBean = new CoordinatesBean();//定位得到的信息
				CoordinatesBean mcoordinatesBean = CoordinatesSPTask.getCoordinatesBean();//本地已经存有的城市信息				
				if (!mcoordinatesBean.getDistrict().equals(location.getDistrict())) {
					mDialog = new CustomDialog(MainActivity.this);// 自定义弹出框
					mDialog.setMessage("定位到当前您在"+location.getDistrict()+",是否切换?");
					mDialog.setOnPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//先从定位中取出经纬度 再保存更新
							Double geoLat = location.getLatitude();
							Double geoLng = location.getLongitude();						
							coordinatesBean.setGeoLat(geoLat);
							coordinatesBean.setGeoLng(geoLng);
							coordinatesBean.setProvince(location.getProvince());
							coordinatesBean.setCity(location.getCity());
							coordinatesBean.setDistrict(location.getDistrict());
							coordinatesBean.setTime(System.currentTimeMillis());
							coordinatesBean.setAuto(true);//标记为自动定位
							CoordinatesSPTask.addOrUpdateCoordinates(coordinatesBean);							
							mDialog.dismiss();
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
			}	
		}
		// Runs for every callback, including null or failed fixes, so the flag is cleared and the
		// client released whatever the outcome.
		isMapFre = false;
		stopLocation();//停止定位		
	}
	
	private void stopLocation() {
		// 停止定位      
		if (mLocationClient != null) {
			mLocationClient.stopLocation();  
	        mLocationClient.onDestroy();
		}
        mLocationClient = null; 
	}

}
