package com.obvitec.mjuyantickets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.obvitec.mjuyantickets.activity.*;
import com.obvitec.mjuyantickets.custom.AsyncHttpRequest;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.service.AppLogService;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Tool;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppTestBase {

	private long count(String prefix) {
		return server.log.stream().filter(l -> l.startsWith(prefix)).count();
	}

	// opens the splash, checks its image and returns the screen it opens after 2 s
	private String splash() {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(R.drawable.welcome, shadowOf(((ImageView) w.findViewById(R.id.l_welcome)).getDrawable()).getCreatedFromResId());
		assertNull(shadowOf(w).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(w.isFinishing());
		return shadowOf(w).getNextStartedActivity().getComponent().getClassName();
	}

	/** Launcher start: log service, upgrade log, upload alarm, config, welcome screen; the push id made by the first start's init is reported from the second. */
	@Test
	public void launchStartsEverything() throws Exception {
		app.getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE).edit().putInt("versionCode", 0).commit();
		long configs = count("apkconfig");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, IntroduceActivity.class);
		IntroduceActivity a = Robolectric.buildActivity(IntroduceActivity.class, launch).create().get();
		assertEquals(AppLogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(WelcomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		AlarmManager am = app.getSystemService(AlarmManager.class);
		waitFor(() -> count("apkconfig") > configs && !shadowOf(am).getScheduledAlarms().isEmpty());
		ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
		assertEquals(86400000L, alarm.getIntervalMs());
		assertEquals(AppLogService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(1, server.reports.get("relegation").size());
		assertEquals(1, app.getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE).getInt("versionCode", 0));
		assertNull(server.reports.get("addpushuser"));
		String regid = JPushInterface.getRegistrationID(app);
		assertNotEquals("", regid);
		// second start: the push id is reported, the upgrade log is not sent again
		Robolectric.buildActivity(IntroduceActivity.class, launch).create();
		waitFor(() -> count("apkconfig") > configs + 1 && server.reports.containsKey("addpushuser"));
		assertEquals(regid, server.reports.get("addpushuser").get(0).get("regid"));
		assertEquals(1, server.reports.get("relegation").size());
	}

	/** Splash shows the welcome image, reports the device, not logged in -> login after 2 s; a refused report is kept as a file. */
	@Test
	public void splashReportsAndRoutes() throws Exception {
		assertEquals(LoginActivity.class.getName(), splash());
		waitFor(() -> server.reports.containsKey("clientinfo"));
		// the backend refuses the report: it is written to OTHER_LOG_DIR
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(AppConstants.OTHER_LOG_DIR);
		int port = server.port();
		server.stop();
		HttpServer refuse = HttpServer.create(new InetSocketAddress(port), 0);
		refuse.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 10);
			ex.getResponseBody().write("{\"code\":0}".getBytes());
			ex.close();
		});
		refuse.start();
		try {
			long before = mobileLogs(dir);
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			waitFor(() -> mobileLogs(dir) > before);
		} finally {
			refuse.stop(0);
		}
	}

	private static long mobileLogs(File dir) {
		String[] names = dir.list();
		return names == null ? 0 : Arrays.stream(names).filter(n -> n.startsWith("mobile-")).count();
	}

	/** Rule: an expired token toasts, clears the account and goes to login; a valid one opens the tabs and sets the token cookie. */
	@Test
	public void expiryRouting() throws Exception {
		storeAccount("staff", "old", String.valueOf(Totp.getTimestamp() - 10));
		assertEquals(LoginActivity.class.getName(), splash());
		assertEquals(app.getString(R.string.LoginTimeOutReLogin), ShadowToast.getTextOfLatestToast());
		assertFalse(Tool.isLogin());
		String token = login("staff", "123456");
		AsyncHttpRequest.preCookieMap.clear();
		assertEquals(TabMainActivity.class.getName(), splash());
		waitFor(() -> token.equals(AsyncHttpRequest.preCookieMap.get("token")));
	}
}
