/*
 * Exercises the networking layer against the shared local test server: AsyncHttpRequest's cookie
 * handling and result codes, HttpUtility's mapping of errors into JyException, the background
 * tasks' replies, Tool's URL and split parsers, and the user, photo and GET calls made after a
 * login. Several cases end by contacting a port that was just freed, which gives each client's
 * connection failure branch. The static cookie map and AsyncHttpGet.cookies outlive a single test,
 * so the latter is reset in a finally block.
 */
package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.UserSPTask;
import com.obvitec.mjuyantickets.custom.AsyncHttpGet;
import com.obvitec.mjuyantickets.custom.AsyncHttpRequest;
import com.obvitec.mjuyantickets.custom.GetFilmInfoTask;
import com.obvitec.mjuyantickets.custom.InitConfigTask;
import com.obvitec.mjuyantickets.custom.InitAvatorDao;
import com.obvitec.mjuyantickets.custom.JyException;
import com.obvitec.mjuyantickets.custom.MyAsyncTask;
import com.obvitec.mjuyantickets.custom.OAuthTask;
import com.obvitec.mjuyantickets.custom.QcodeTask;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.util.HttpUtility;
import com.obvitec.mjuyantickets.util.Tool;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AsyncHttpRequest, JavaHttpUtility, Tool's parsers and the public calls OAuthTask, InitAvatorDao and AsyncHttpGet. */
public class HttpTest extends AppTestBase {
	/**
	 * Binds an ephemeral port and closes the socket at once, so the returned URL normally points
	 * at a port with nothing listening and requests to it are refused.
	 */
	private static String closedPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://localhost:" + s.getLocalPort() + "/p";
		}
	}

	/**
	 * Runs the request and blocks on get() for its string result, which AsyncHttpRequest gives as
	 * JSON text with fields such as result, responseMsg and responseStatus.
	 */
	private static JSONObject get(AsyncHttpRequest r, String url) throws Exception {
		return new JSONObject(r.execute(url).get());
	}

	// AsyncHttpRequest: own and shared cookies sent; Set-Cookie kept (a value with '=', either expires date form), expired ones dropped; result codes
	@Test
	public void asyncHttpRequestCookiesAndCodes() throws Exception {
		// "old" is set beforehand so the server's expired Set-Cookie for it can be seen removing
		// it; "pre" shows that the shared map is sent along with the request's own cookie.
		AsyncHttpRequest.preCookieMap.put("old", "1");
		AsyncHttpRequest.preCookieMap.put("pre", "x");
		// The four headers cover a plain session cookie, a future expiry written with dashes, an
		// expiry already passed, and a Base64 value whose '=' padding must survive the name/value
		// split, with its expiry written with spaces.
		String url = serve(0, "200 OK", "Set-Cookie: sid=abc; path=/\r\nSet-Cookie: keep=1; expires=Fri, 01-Jan-2100 00:00:00 GMT\r\n"
				+ "Set-Cookie: old=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT\r\nSet-Cookie: b64=YQ==; expires=Fri, 01 Jan 2100 00:00:00 GMT\r\n", "page");
		AsyncHttpRequest r = new AsyncHttpRequest();
		r.setCookie("mine", "y");
		r.setCookieDomain(".localhost");
		JSONObject j = get(r, url);
		assertEquals(1, j.getInt("result"));
		assertEquals("page", j.getString("responseMsg"));
		// head is passed as the failure message so the received headers are printed when one of
		// the three cookies is missing.
		assertTrue(head, head.contains("mine=y") && head.contains("pre=x") && head.contains("old=1"));
		assertEquals("abc", AsyncHttpRequest.preCookieMap.get("sid"));
		assertEquals("1", AsyncHttpRequest.preCookieMap.get("keep"));
		assertEquals("YQ==", AsyncHttpRequest.preCookieMap.get("b64"));
		assertFalse(AsyncHttpRequest.preCookieMap.containsKey("old"));
		// getExpiresCookie lists only names whose expiry had passed, so "old" appears alone and
		// the future-dated cookies do not.
		assertEquals(Arrays.asList("old"), r.getExpiresCookie());
		assertEquals(url.replace("/p", ""), r.getCurrentHost());
		// Result codes traced: the 200 reply gave 1, a 404 from the same server gives 0 with the
		// status in responseStatus, and an unreachable port gives 5.
		j = get(new AsyncHttpRequest(), "http://localhost:" + server.port() + "/nothing");
		assertEquals(0, j.getInt("result"));
		assertEquals(404, j.getInt("responseStatus"));
		assertEquals(5, get(new AsyncHttpRequest(), closedPort()).getInt("result"));
	}

	// JavaHttpUtility: a JSON error reply gives its "des"; a plain error body is returned; no server -> timeout text
	@Test
	public void javaHttpUtilityErrors() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		try {
			// A 401 whose body is JSON makes executeNormalTask throw JyException carrying the
			// body's "des" text instead of returning the body.
			HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, serve(0, "401 Unauthorized", "", "{\"result\":3,\"des\":\"令牌无效\"}"), p);
			throw new AssertionError("no JyException");
		} catch (JyException e) {
			assertEquals("令牌无效", e.getError());
		}
		// A 404 with a non-JSON body is not thrown but returned as the method's result.
		assertEquals("not found", HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, "http://localhost:" + server.port() + "/nothing", p));
		try {
			HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, closedPort(), p);
			throw new AssertionError("no JyException");
		} catch (JyException e) {
			// A refused connection is reported as the app's timeout string, not as the underlying
			// exception text.
			assertEquals(app.getString(R.string.timeout), e.getError());
		}
	}

	// the config task returns a retry's success; replies without a code end in the timeout toast; a
	// check's progress dialog closes when it ends
	@Test
	public void taskReplies() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String busy = "{\"message\":\"busy\"}";
		// The config URL answers code "0" first and code "1" second, with data whose getshowinfo
		// and newsqrcode entries point at servers that reply without any code field.
		apkConfig(serve(0, "200 OK", "", "{\"code\":\"0\"}", "{\"code\":\"1\",\"data\":{\"getshowinfo\":\""
				+ serve(0, "200 OK", "", busy) + "\",\"newsqrcode\":\"" + serve(0, "200 OK", "", busy) + "\"}}"));
		assertEquals("success", new InitConfigTask(act).executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR).get()[0]);
		new GetFilmInfoTask(act, "1").executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR).get();
		// Toasts and dialog changes are posted to the main looper, so it is idled before each
		// assertion on them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
		new QcodeTask(true, act, "k", "t", "1", "u", "1", "").executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR).get();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is the check's progress dialog; it must be closed once the task ends,
		// even though the reply carried no code.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// Tool.urlStringToMap on links and page titles; SplitS on ticket codes
	@Test
	public void toolParsers() {
		// Whatever comes before '?' is dropped, whether a custom scheme link or a page title, and
		// each key=value pair after it becomes a map entry.
		assertEquals("5", Tool.urlStringToMap("jy://Ticket?showid=5").get("showid"));
		Map<String, String> t = Tool.urlStringToMap("最近场次?isPullToRefresh=1&shopid=7");
		assertEquals("1", t.get("isPullToRefresh"));
		assertEquals("7", t.get("shopid"));
		// A title without '?' yields an empty map rather than null.
		assertTrue(Tool.urlStringToMap("我的").isEmpty());
		// Unlike String.split, a trailing empty field is kept, so "key|" gives two elements.
		assertArrayEquals(new String[] {"key", ""}, Tool.SplitS("key|", "\\|"));
		assertArrayEquals(new String[] {"a", "b"}, Tool.SplitS("a|b", "\\|"));
	}

	// userinfo stored to prefs and DB; member photo URL; a GET with the shared cookies, or its JSON errors
	@Test
	public void publicCalls() throws Exception {
		String token = login("staff", "123456"), base = "http://localhost:" + server.port();
		// OAuthTask fetches the logged-in user's info; the assertions below read it back from both
		// shared preferences and the account DB.
		new OAuthTask().executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR).get();
		assertEquals("13800000001", UserSPTask.getUserBean().getMobile());
		assertEquals("星光影城", AccountDBTask.getAccountBean().getUser().getShopname());
		// The first element of the result is the member photo URL for user 1001 on the test
		// server.
		assertEquals(base + "/photo/1001.png", new InitAvatorDao(token).get()[0]);
		BasicClientCookie c = new BasicClientCookie("token", token);
		c.setDomain("localhost");
		c.setPath("/");
		// AsyncHttpGet sends this static cookie list; it is cleared in finally so later tests do
		// not carry the token.
		AsyncHttpGet.cookies = Arrays.asList(c);
		try {
			assertTrue(new AsyncHttpGet().execute(base + "/screenings").get().contains("jy://Ticket?showid=1"));
			// AsyncHttpGet reports a 404 as JSON with result 0 and the status in responseMsg, and
			// a connection failure as result 2, unlike AsyncHttpRequest's 5.
			assertEquals("{\"result\":0,\"responseMsg\":404}", new AsyncHttpGet().execute(base + "/nothing").get());
			assertEquals(2, new JSONObject(new AsyncHttpGet().execute(closedPort()).get()).getInt("result"));
		} finally {
			AsyncHttpGet.cookies = null;
		}
		// a refused userinfo request keeps the stored user
		storeAccount("staff", "ended", "0");
		new OAuthTask().executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR).get();
		// The name still held is the one OAuthTask saved earlier, kept in its Base64 form.
		assertEquals(Tool.encryptBase64("staff"), UserSPTask.getUserBean().getUserName());
	}
}
