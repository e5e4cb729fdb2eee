/*
 * Hosts the app's bottom tab bar as an ActivityGroup. Two tabs embed MainActivity pages loaded
 * from configured urls, and the middle tab launches the code scanner instead of switching content.
 * onCreate schedules an update check one second after start, builds the three tabs, styles the
 * bar, selects the tab named by the tabindex extra and refreshes the login. TabChangeListener
 * swaps the indicator icons between their selected and normal drawables, and the login refresh
 * runs again on every onResume.
 */
package com.obvitec.mjuyantickets.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.custom.UpdateManager;
import com.obvitec.mjuyantickets.custom.UserLoginDelay;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.util.Toast;
import com.obvitec.mjuyantickets.util.Tool;

import java.util.Timer;
import java.util.TimerTask;

public class TabMainActivity extends ActivityGroup {

	private TabHost TabHost;
	private ImageView home, openshop, shop;
	Intent intentHome = new Intent();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		// The daemon Timer fires once after 1000 ms on its own thread. The task only posts message
		// 1 to the Handler, which is created here on the main thread, so checkVersion runs on the
		// main thread.
		Timer timer = new Timer(true);
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					// 检测应用更新
					try {
						new UpdateManager(TabMainActivity.this).checkVersion();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			};
		};
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 1000);
		TabHost = null;
		TabHost = (TabHost) findViewById(R.id.tabhost_footer2);
		// Setup with the local activity manager is needed before adding tabs whose content is an
		// Intent, since those activities run inside this group.
		TabHost.setup(this.getLocalActivityManager());
		TabHost.setOnTabChangedListener(TabChangeListener);

		// 最近场次按钮
		home = new ImageView(this);
		home.setImageDrawable(this.getResources().getDrawable(R.drawable.footer_recently));
		home.setPadding(Tool.dp2px(this, 22), Tool.dp2px(this, 22), Tool.dp2px(this, 22), 0);
		// 第一个标签
		TabHost.TabSpec tab1 = TabHost.newTabSpec("home");
		tab1.setIndicator(home);
		intentHome.setClass(TabMainActivity.this, MainActivity.class);
		intentHome.putExtra("isMainTab", true);
		intentHome.putExtra("headerType", "lable");
		intentHome.putExtra("footerType", "visiable");
		intentHome.putExtra("titleStr", "最近场次");
		intentHome.putExtra("url", ConfigProvider.getConfigUrl("screenings"));
		tab1.setContent(intentHome);
		TabHost.addTab(tab1);

		// 扫码按钮
		shop = new ImageView(this);
		shop.setImageDrawable(this.getResources().getDrawable(R.drawable.footer_scan_code));
		TabHost.TabSpec tab2 = TabHost.newTabSpec("shop");
		shop.setPadding(Tool.dp2px(this, 0), Tool.dp2px(this, 0), Tool.dp2px(this, 0), 0);
		tab2.setIndicator(shop);
		Intent intentShop = new Intent();
		// An empty Intent is used as content. The click listener set on this indicator below
		// replaces the widget's own tab switching, so this content appears only if the tab is
		// selected some other way, such as a tabindex extra of 1.
		tab2.setContent(intentShop);
		TabHost.addTab(tab2);

		// 个人中心
		openshop = new ImageView(this);
		openshop.setImageDrawable(this.getResources().getDrawable(R.drawable.footer_mine));
		openshop.setPadding(Tool.dp2px(this, 22), Tool.dp2px(this, 22), Tool.dp2px(this, 22), 0);
		TabHost.TabSpec tab3 = TabHost.newTabSpec("openshop");
		tab3.setIndicator(openshop);
		Intent intentOpenshop = new Intent();
		intentOpenshop.setClass(TabMainActivity.this, MainActivity.class);
		intentOpenshop.putExtra("isMainTab", true);
		intentOpenshop.putExtra("titleStr", "我的");
		intentOpenshop.putExtra("headerType", "lable");
		intentOpenshop.putExtra("footerType", "visiable");
		intentOpenshop.putExtra("url", ConfigProvider.getConfigUrl("setting"));
		tab3.setContent(intentOpenshop);
		TabHost.addTab(tab3);

		@SuppressWarnings("deprecation")
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.footer_tabback);
		BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bitmap);
		// Below API 16 the drawable becomes the tab bar's background, so its bitmap must stay.
		if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			bitmap.recycle();
		bmpDraw.setTileModeX(Shader.TileMode.REPEAT);
		bmpDraw.setDither(true);
		// From API 16 on, the bar gets a fully transparent color instead of the tiled drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			TabHost.getTabWidget().setBackgroundColor(Color.parseColor("#00000000"));
		} else {
			TabHost.getTabWidget().setBackgroundDrawable(bmpDraw);
		}

		// tabindex defaults to 0, the recent-screenings tab. Values follow the order in which the
		// tabs were added: 0 home, 1 shop, 2 openshop.
		int tabindex = getIntent().getIntExtra("tabindex", 0);
		TabHost.setCurrentTab(tabindex);

		// Overrides the middle indicator's click handling. A show id that is set and not "0" opens
		// CaptureActivity with that id; otherwise the PleaseChooseOnce string is toasted and the
		// current tab stays.
		TabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new MainActivity().reLoadMainActivity();
				if (!TextUtils.isEmpty(AppConstants.getInstance().getShowId()) && !AppConstants.getInstance().getShowId().equals("0")) {
					Intent intent = new Intent(TabMainActivity.this, CaptureActivity.class);
					intent.putExtra("showid", AppConstants.getInstance().getShowId());
					startActivity(intent);
				} else {
					Toast.makeText(TabMainActivity.this, getResources().getString(R.string.PleaseChooseOnce), android.widget.Toast.LENGTH_SHORT).show();
				}
			}

		});
		RefrshLogin();
	}

	/**
	 * Runs only when Tool.isLogin is true, passing the stored user name and token to
	 * UserLoginDelay. Because onResume follows onCreate, the first start refreshes twice.
	 */
	private void RefrshLogin() {
		if (Tool.isLogin()) {
			String username = AccountDBTask.getAccountBean().getUser().getUserName();
			String usertoken = AccountDBTask.getAccountBean().getAccessToken();
			new UserLoginDelay(TabMainActivity.this, username, usertoken).refreshLogin();
		}
	}

	@Override
	protected void onResume() {

		RefrshLogin();
		super.onResume();
	}

	private TabHost.OnTabChangeListener TabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			int tabCount = TabHost.getTabWidget().getTabCount();
			ImageView currentView;
			currentView = (ImageView) TabHost.getCurrentTabView();
			// Of the selected tabs, only "home" and "openshop" have a clicked drawable, so the
			// shop tab keeps its normal icon. Every other index is reset by position to its normal
			// drawable, which relies on the tabs keeping the order they were added in.
			for (int i = 0; i < tabCount; i++) {
				if (TabHost.getCurrentTab() == i) {
					currentView.setEnabled(true);
					if (tabId.equals("home")) {
						currentView.setImageResource(R.drawable.footer_recently_clicked);
					} else if (tabId.equals("openshop")) {
						currentView.setImageResource(R.drawable.footer_mine_clicked);
					}
				} else {
					if (TabHost.getTabWidget().getChildTabViewAt(i) != null) {
						ImageView nofocusImage = (ImageView) TabHost.getTabWidget().getChildTabViewAt(i);
						// An index past 2 leaves nofocus at 0.
						int nofocus = 0;
						switch (i) {
						case 0:
							nofocus = R.drawable.footer_recently;
							break;
						case 1:
							nofocus = R.drawable.footer_scan_code;
							break;
						case 2:
							nofocus = R.drawable.footer_mine;
							break;
						default:
							break;
						}
						nofocusImage.setImageResource(nofocus);
						nofocusImage.setEnabled(true);
					}
				}
			}
		}
	};

}
