package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obvitec.mjuyantickets.activity.CaptureActivity;
import com.obvitec.mjuyantickets.activity.ExitNoticeActivity;
import com.obvitec.mjuyantickets.activity.MainActivity;
import com.obvitec.mjuyantickets.activity.TabMainActivity;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.unit.CustomDialog;
import com.obvitec.mjuyantickets.unit.ScannDrawLine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The tab screen of a logged-in user. */
public class TabMainActivityTest extends AppTestBase {

	private int icon(TabWidget w, int i) {
		return shadowOf(((ImageView) w.getChildTabViewAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsScanTabRefreshAndUpdate() throws Exception {
		login("staff", "123456");
		server.versionCode = "2";
		ConfigProvider.initApiUrl();
		AppConstants.getInstance().setShowId(null);
		ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class).setup();
		TabMainActivity a = c.get();
		TabHost host = (TabHost) a.findViewById(R.id.tabhost_footer2);
		TabWidget w = host.getTabWidget();
		// the pages: screenings and setting in MainActivity; the scan circle behind the tab bar
		String[] tags = {"home", "openshop"}, keys = {"screenings", "setting"}, titles = {"最近场次", "我的"};
		for (int i = 0; i < 2; i++) {
			Intent page = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(host).getSpecByTag(tags[i]))).getContentAsIntent();
			assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(ConfigProvider.getConfigUrl(keys[i]), page.getStringExtra("url"));
			assertEquals(titles[i], page.getStringExtra("titleStr"));
			assertTrue(page.getBooleanExtra("isMainTab", false));
		}
		int circle = -1;
		for (int i = 0; i < host.getChildCount(); i++) {
			circle = host.getChildAt(i) instanceof ScannDrawLine ? i : circle;
		}
		assertTrue(circle >= 0 && circle < host.indexOfChild(w));
		// icons follow the selection
		assertEquals(R.drawable.footer_recently_clicked, icon(w, 0));
		w.getChildTabViewAt(2).performClick();
		assertEquals(2, host.getCurrentTab());
		assertEquals(R.drawable.footer_mine_clicked, icon(w, 2));
		assertEquals(R.drawable.footer_recently, icon(w, 0));
		// scan tab: no show chosen -> toast; a chosen show -> camera scanner for it
		w.getChildTabViewAt(1).performClick();
		assertEquals(a.getString(R.string.PleaseChooseOnce), ShadowToast.getTextOfLatestToast());
		AppConstants.getInstance().setShowId("1");
		w.getChildTabViewAt(1).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("1", scan.getStringExtra("showid"));
		// login refreshed on create and resume; the update dialog after 1 s
		waitFor(() -> server.log.stream().filter(l -> l.startsWith("refreshlogin staff")).count() == 2);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		TextView msg = (TextView) ((CustomDialog) ShadowDialog.getLatestDialog()).getMessage();
		assertTrue(msg.getText().toString().contains("发现新版本"));
		// UserLoginDelay: a session the server ended -> session-ended notice on resume
		c.pause();
		storeAccount("staff", "ended", "0");
		c.resume();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ExitNoticeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
