package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.obvitec.mjuyantickets.activity.CaptureActivity;
import com.obvitec.mjuyantickets.activity.LoginActivity;
import com.obvitec.mjuyantickets.activity.MainActivity;
import com.obvitec.mjuyantickets.activity.TabMainActivity;
import com.obvitec.mjuyantickets.bean.CoordinatesSPTask;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.unit.CustomDialog;
import com.obvitec.mjuyantickets.unit.PullToRefreshWebView;
import com.obvitec.mjuyantickets.util.HttpUtility;
import com.obvitec.mjuyantickets.util.Tool;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** A page of the backend in MainActivity, its title and its links. */
public class MainActivityTest extends AppTestBase {
	private MainActivity a;
	private WebView wv;

	private void open(String key) throws Exception {
		Intent i = new Intent(app, MainActivity.class).putExtra("isMainTab", true).putExtra("headerType", "lable")
				.putExtra("url", ConfigProvider.getConfigUrl(key));
		a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		wv = ((PullToRefreshWebView) a.findViewById(R.id.wv_main)).getRefreshableView();
		// The app fetches the page itself and passes it to loadDataWithBaseURL, so waiting for
		// that call is how open knows the page has arrived.
		waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
	}

	// the page title a real WebView would report (Robolectric's reads no HTML; its getTitle() gives this field)
	private void title(String t) {
		ReflectionHelpers.setField(shadowOf(wv), "originalUrl", t);
		// The chrome client's title callback is where the activity reacts to a title, so it is
		// called directly.
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, t);
	}

	// a tapped link (as after the page's 500 ms guard against repeated links)
	private void link(String url) {
		// busy is set after each link; clearing it lets several links in one test all take effect.
		ReflectionHelpers.setField(ReflectionHelpers.getField(a, "MainWebView"), "busy", false);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
		// Link handling posts work to the main looper; idling it makes started activities and
		// toasts visible at once.
		shadowOf(a.getMainLooper()).idle();
	}

	// a downward pull at the page's top; true when it reloaded the page
	private boolean pull() {
		View p = a.findViewById(R.id.wv_main);
		int n = shadowOf(wv).getReloadInvocations();
		long t = SystemClock.uptimeMillis();
		// A down at y 0 and then a move to y 500 is a long downward drag from the top, enough to
		// start a refresh when the page allows one.
		p.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		p.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500, 0));
		((PullToRefreshWebView) p).onRefreshComplete();
		return shadowOf(wv).getReloadInvocations() > n;
	}

	private String started() {
		Intent i = shadowOf(app).getNextStartedActivity();
		// Takes the next started activity off the queue and returns its class name, or null when
		// none was started since the last call.
		return i == null ? null : i.getComponent().getClassName();
	}

	// the page is fetched with the login cookie and shown; its title drives header, refresh and shop id
	@Test
	public void pageLoadsWithTitle() throws Exception {
		login("staff", "123456");
		open("screenings");
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(wv).getLastLoadDataWithBaseURL();
		assertTrue(page.data.contains("jy://Ticket?showid=1"));
		// The base URL is the server root, so relative links in the page resolve against it.
		assertEquals("http://localhost:" + server.port(), page.baseUrl);
		String ck = CookieManager.getInstance().getCookie("localhost");
		// Cookies named iswifi, coordinates, address and token are set for the host before the
		// page loads.
		assertTrue(ck, ck.contains("iswifi=") && ck.contains("coordinates=") && ck.contains("address=") && ck.contains("token="));
		// The title is cut from the HTML's title element, because the shadow does not parse it.
		title(page.data.replaceFirst("(?s).*<title>(.*)</title>.*", "$1"));
		assertEquals("最近场次", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertTrue(pull());
		// The header shows only the part before '?'; this title carries shopid but no
		// isPullToRefresh flag, so shopId becomes "7" and the next pull does not reload.
		title("我的?shopid=7");
		assertEquals("我的", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals("7", MainActivity.shopId);
		assertFalse(pull());
		// first Back on a main tab only warns (a second would exit the process)
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// a located district other than the stored one is offered and saved on yes
		AMapLocation loc = new AMapLocation("gps");
		loc.setDistrict("朝阳区");
		loc.setLatitude(39.9);
		loc.setLongitude(116.4);
		// The located district differs from the stored one, so a confirm dialog offers the switch.
		a.onLocationChanged(loc);
		CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals("定位到当前您在朝阳区,是否切换?", ((TextView) d.getMessage()).getText().toString());
		d.findViewById(R.id.dialog_confirm).performClick();
		assertEquals("朝阳区", CoordinatesSPTask.getCoordinatesBean().getDistrict());
		// Coordinates are stored with longitude first, then latitude.
		assertEquals("116.4,39.9", CoordinatesSPTask.getCoordinatesBean().toString());
	}

	// a pending map check reloads the config without holding the screen, then reopens the tabs
	@Test
	public void mapCheckOnResume() throws Exception {
		login("staff", "123456");
		long configs = server.log.stream().filter(l -> l.startsWith("apkconfig")).count();
		// The flag is static and is read when the screen resumes; it is cleared once the check
		// finishes, which the wait below relies on.
		AppConstants.isCheckMap = true;
		CountDownLatch busy = holdSerialQueue();
		try {
			a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
			// No config request yet shows it was queued behind the held task instead of being run
			// on the UI thread.
			assertEquals(configs, server.log.stream().filter(l -> l.startsWith("apkconfig")).count());
		} finally {
			busy.countDown();
		}
		waitFor(() -> !AppConstants.isCheckMap);
		assertEquals(TabMainActivity.class.getName(), started());
		assertTrue(a.isFinishing());
	}

	// links: ticket, no network, version check, new screen, in place, tabs, forced logout
	@Test
	public void links() throws Exception {
		login("staff", "123456");
		open("screenings");
		String base = "http://localhost:" + server.port();
		// showid 0 only records the id and starts nothing; a nonzero id also opens the capture
		// screen with the id as an extra.
		link("jy://Ticket?showid=0");
		assertEquals("0", AppConstants.getInstance().getShowId());
		assertNull(started());
		link("jy://Ticket?showid=2");
		assertEquals("2", AppConstants.getInstance().getShowId());
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("showid"));
		link("jy://NoNetwork");
		assertEquals(a.getString(R.string.PleaseCheckNetWork), ShadowToast.getTextOfLatestToast());
		// the version check does not hold up the screen while the config is slow to come
		apkConfig(serve(3000, "200 OK", "", HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, base + "/apkconfig", new HashMap<String, String>())));
		long t = System.currentTimeMillis();
		link("jy://CheckVersion");
		assertTrue(System.currentTimeMillis() - t < 2000);
		waitFor(() -> a.getString(R.string.TheVersionCodeisNew).equals(ShadowToast.getTextOfLatestToast()));
		apkConfig(base + "/apkconfig");
		// Raising the server's version code makes the next check offer an update dialog.
		server.versionCode = "2";
		link("jy://CheckVersion");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& ((TextView) ((CustomDialog) ShadowDialog.getLatestDialog()).getMessage()).getText().toString().contains("发现新版本"));
		// newActivity=1 opens the page in a new MainActivity, with the flag rewritten to 0 so that
		// screen loads it in place rather than opening another.
		link(base + "/userorder/todetail?orderid=5&newActivity=1");
		i = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(base + "/userorder/todetail?orderid=5&newActivity=0", i.getStringExtra("url"));
		// Without newActivity the page loads in this WebView and no activity is started.
		link(base + "/userorder/todetail?orderid=5");
		waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("订单号 5"));
		assertNull(started());
		link(base + "/x?ht=weipu");
		assertEquals(TabMainActivity.class.getName(), started());
		// the tab link is not also loaded in place
		link(base + "/userorder/todetail?orderid=6");
		waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("订单号 6"));
		// "GET /x: 404" missing from the log shows the tab link was never fetched.
		assertFalse(server.log.contains("GET /x: 404"));
		link(base + "/x?ht=home");
		assertEquals(TabMainActivity.class.getName(), started());
		// After the ht=home link this screen is finishing as well.
		assertTrue(a.isFinishing());
		// The forced logout shows its toast, opens the login screen, clears the login and resets
		// the show id to "0".
		link("jy://OpenLogin");
		assertEquals(a.getString(R.string.YouLoginNumberIsOutLogin), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started());
		assertFalse(Tool.isLogin());
		assertEquals("0", AppConstants.getInstance().getShowId());
	}

	// setting page: failed load -> no-network view, reload works; a failed fetch shows it again; logout
	@Test
	public void settingFailedLoadAndLogout() throws Exception {
		login("staff", "123456");
		open("setting");
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("jy://OpenLogout"));
		// The server logs the app version sent with the setting page request.
		assertTrue(server.log.contains("setting staff: version 1.0"));
		ShadowWebView.LoadDataWithBaseURL first = shadowOf(wv).getLastLoadDataWithBaseURL();
		// Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, reported for the page's own URL.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net::ERR_FAILED", first.historyUrl);
		// The no-network view is the reload button's parent.
		View reload = a.findViewById(R.id.reload), noNet = (View) reload.getParent();
		assertEquals(View.VISIBLE, noNet.getVisibility());
		reload.performClick();
		waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != first);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("jy://OpenLogout"));
		assertEquals(View.GONE, noNet.getVisibility());
		// A link to a path the server does not know is fetched by the app, and the failed fetch
		// brings the no-network view back.
		link("http://localhost:" + server.port() + "/nothing");
		waitFor(() -> noNet.getVisibility() == View.VISIBLE);
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		link("jy://OpenLogout");
		CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.AreYouSureLoginOut), ((TextView) d.getMessage()).getText().toString());
		// Confirming sends storeuserout with the current token, closes the dialog and opens the
		// login screen.
		d.findViewById(R.id.dialog_confirm).performClick();
		waitFor(() -> a.isFinishing());
		assertTrue(server.log.contains("storeuserout staff: token ended"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(LoginActivity.class.getName(), started());
		assertFalse(Tool.isLogin());
	}
}
