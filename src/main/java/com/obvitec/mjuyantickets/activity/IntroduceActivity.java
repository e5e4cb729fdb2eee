/*
 * Serves as a launch activity that does setup work and then closes itself. onCreate starts
 * AppLogService, registers MessageReceiver, registers the push device through PushTask (with the
 * stored user's id and name when an id exists), and initialises JPush. If the launch intent only
 * brought an existing task to the front, it finishes there. Otherwise it sets the layout and
 * queues, in order on the serial executor, a relegation-log upload (only when the installed
 * version code exceeds the saved one), the daily log alarm and config loading. It then calls
 * UiJump.WelcomeGo and finishes. A high-accuracy one-shot location request stores successful fixes
 * through CoordinatesSPTask, and a pager listener moves a four-dot indicator and saves the version
 * code on the last page.
 */
package com.obvitec.mjuyantickets.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.bean.CoordinatesBean;
import com.obvitec.mjuyantickets.bean.CoordinatesSPTask;
import com.obvitec.mjuyantickets.bean.RelegationLogBean;
import com.obvitec.mjuyantickets.bean.UserBean;
import com.obvitec.mjuyantickets.bean.UserSPTask;
import com.obvitec.mjuyantickets.custom.InitConfigTask;
import com.obvitec.mjuyantickets.custom.MyAsyncTask;
import com.obvitec.mjuyantickets.custom.PushTask;
import com.obvitec.mjuyantickets.custom.RelegationLogTask;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.push.ExampleUtil;
import com.obvitec.mjuyantickets.service.AppLogService;
import com.obvitec.mjuyantickets.util.AppLogAlarm;
import com.obvitec.mjuyantickets.util.LogUtility;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Tool;
import com.obvitec.mjuyantickets.util.UiJump;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Implements AMapLocationListener so onLocationChanged receives the fixes requested by
 * initLocation.
 */
public class IntroduceActivity extends Activity implements AMapLocationListener {

    /**
     * One indicator image per intro page (positions 0 to 3), switched between focused and
     * unfocused drawables by MyOnPageChangeListener.
     */
    private ImageView mPage0;
    private ImageView mPage1;
    private ImageView mPage2;
    private ImageView mPage3;

    //定位相关变量
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    private MessageReceiver mMessageReceiver;

    /**
     * The only action MessageReceiver is registered for and acts on.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * True from onResume until onPause; it is static, so it is shared by all instances.
     */
    public static boolean isForeground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(this, AppLogService.class));
        registerMessageReceiver();

        String registration_id = JPushInterface.getRegistrationID(this);
        PushTask pushTask;

        if (registration_id != null && !(registration_id.equals(""))) {
            UserBean userBean = UserSPTask.getUserBean();

            // A non-empty stored user id selects the branch that sets the push alias and sends the
            // user's id and name.
            if (!(userBean.getUserId().equals("")) && userBean.getUserId().length() > 0) {
                JPushInterface.setAlias(this, "m_android_" + Tool.decoderBase64(userBean.getUserName()), new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                    }
                });
                // Unlike ExitNoticeActivity, the user-name argument here is Base64-decoded and the
                // two flag arguments are "1" and "1".
                pushTask = new PushTask(Totp.totpEncode(Tool.encryptBase64(registration_id)), this, registration_id, "m_android_" + Tool.decoderBase64(userBean.getUserName()),
                        userBean.getUserId(), Tool.decoderBase64(userBean.getUserName()), "1", "1", false, "2", AppConstants.MAC);
            } else {
                // Anonymous registration: the alias and user fields are empty, and the flags are
                // "0" and "1".
                pushTask = new PushTask(Totp.totpEncode(Tool.encryptBase64(registration_id)), this, registration_id, "", "", "", "0", "1", false, "2", AppConstants.MAC);
            }

            pushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
        }
        init();

        // When the launcher merely brings an existing task forward, this new instance finishes at
        // once; the push registration above has still run.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_introduce);

            SharedPreferences sp = getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE);
            int curVersion = AppConstants.getPackInfo(this).versionCode;
            // Defaults to 1 when nothing is saved. With an installed version code of 3 and no
            // saved value, 3 > 1 queues the relegation log; with a code of 1 nothing is queued.
            // The saved value is written when the last intro page is shown.
            int versionCode = sp.getInt("versionCode", 1);

            if (curVersion > versionCode){
                RelegationLogBean relegationLogBean = LogUtility.getRelegationLog(this);
                RelegationLogTask relegationLogTask = new RelegationLogTask(relegationLogBean);
                relegationLogTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
            }

            // An upload cycle of 1 day gives an alarm interval of 1 × 86400 = 86400 seconds.
            new UploadLogTask(this, 1).executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);

            InitConfigTask initConfigTask = new InitConfigTask(this);
            // All three tasks use SERIAL_EXECUTOR, so they run one after another in the order they
            // are submitted here.
            initConfigTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);

            UiJump.WelcomeGo(IntroduceActivity.this, "home", "visiable");

            // Finishing right after the jump keeps this activity out of the back stack.
            finish();
        }
    }

    /**
     * Requests a single high-accuracy fix with address data and mock locations refused; the 2000
     * ms interval is set even though setOnceLocation(true) is also set.
     */
    public void initLocation() {
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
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

        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());

        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 设置定位监听
        mLocationClient.setLocationListener(this);
        //启动定位
        mLocationClient.startLocation();
    }

    //销毁定位
    private void stopLocation() {
        // 停止定位
        if (mLocationClient != null) {
            // The client is stopped, then destroyed, then nulled, so a repeat call (for example a
            // later onPause) does nothing.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        JPushInterface.onPause(this);
        super.onPause();
        // stopLocation runs on every pause, so a pending location request ends when the activity
        // leaves the foreground.
        stopLocation();
    }

    //定位结果回调监听
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            // Only error code 0 counts as a fix; failures are ignored and leave any previously
            // stored coordinates as they were.
            if (location.getErrorCode() == 0) {
                Double geoLat = location.getLatitude();
                Double geoLng = location.getLongitude();
                CoordinatesBean coordinatesBean = new CoordinatesBean();
                coordinatesBean.setGeoLat(geoLat);
                coordinatesBean.setGeoLng(geoLng);
                coordinatesBean.setProvince(location.getProvince());
                coordinatesBean.setCity(location.getCity());
                coordinatesBean.setDistrict(location.getDistrict());
                coordinatesBean.setTime(System.currentTimeMillis());
                // Marks the stored entry as coming from automatic location, with the current time
                // in milliseconds.
                coordinatesBean.setAuto(true);

                CoordinatesSPTask.addOrUpdateCoordinates(coordinatesBean);
            }
        }
    }

    private void init() {
        JPushInterface.init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate, which registers before either finish()
        // path, so the receiver is registered by the time this runs.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority affects only the order among receivers of an ordered broadcast for this
        // action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds a text from the message and any non-empty extras; the text is not shown or
            // passed on.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each case marks exactly one indicator as focused; a position outside 0 to 3 changes
            // nothing.
            switch (position) {
                case 0:
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
                    mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));

                    break;
                case 1:
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
                    mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));

                    break;
                case 2:
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));

                    break;
                case 3:
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
                    mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));

                    //进入应用时，存入最新版本号
                    SharedPreferences sp = getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE);
                    int curVersion = AppConstants.getPackInfo(IntroduceActivity.this).versionCode;
                    SharedPreferences.Editor editor = sp.edit();

                    editor.putBoolean("started", true);
                    editor.putInt("versionCode", curVersion);
                    // commit() writes synchronously on the calling thread before the method
                    // returns.
                    editor.commit();

                    break;
            }
        }

    }

    /**
     * Schedules the repeating log-upload alarm off the main thread.
     */
    private class UploadLogTask extends MyAsyncTask<Void, Void, Void> {
        /**
         * A weak reference keeps the finished activity from being held by the task; get() returns
         * null once it has been collected.
         */
        private WeakReference<Activity> mActivityWeakReference;
        private int uploadCycleDay;
        private int daySeconds = 60 * 60 * 24;

        public UploadLogTask(Activity activity, int uploadCycleDay) {
            mActivityWeakReference = new WeakReference<>(activity);
            this.uploadCycleDay = uploadCycleDay;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Activity activity = mActivityWeakReference.get();
            // The interval is passed in seconds: upload days × 86400.
            AppLogAlarm.startRepeatLogService(activity, uploadCycleDay * daySeconds, AppLogService.class, AppLogService.ACTION);
            return null;
        }
    }
}
