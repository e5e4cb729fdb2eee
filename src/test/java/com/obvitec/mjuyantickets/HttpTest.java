package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.UserSPTask;
import com.obvitec.mjuyantickets.custom.AsyncHttpGet;
import com.obvitec.mjuyantickets.custom.AsyncHttpRequest;
import com.obvitec.mjuyantickets.custom.InitAvatorDao;
import com.obvitec.mjuyantickets.custom.JyException;
import com.obvitec.mjuyantickets.custom.MyAsyncTask;
import com.obvitec.mjuyantickets.custom.OAuthTask;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.util.HttpUtility;
import com.obvitec.mjuyantickets.util.Tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Test;

/** AsyncHttpRequest, JavaHttpUtility, Tool's parsers and the public calls of J14. */
public class HttpTest extends AppTestBase {
	private String head;

	// answers one request with the given status, headers and body; the request head goes to `head`
	private String serve(String status, String headers, String body) throws IOException {
		ServerSocket ss = new ServerSocket(0);
		byte[] b = body.getBytes("UTF-8");
		new Thread(() -> {
			try (ServerSocket s0 = ss; Socket s = ss.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				StringBuilder h = new StringBuilder();
				for (String l; (l = in.readLine()) != null && !l.isEmpty(); ) h.append(l).append('\n');
				head = h.toString();
				s.getOutputStream().write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + b.length
						+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
				s.getOutputStream().write(b);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		return "http://localhost:" + ss.getLocalPort() + "/p";
	}

	private static String closedPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://localhost:" + s.getLocalPort() + "/p";
		}
	}

	private static JSONObject get(AsyncHttpRequest r, String url) throws Exception {
		return new JSONObject(r.execute(url).get());
	}

	// AsyncHttpRequest: own and shared cookies sent; Set-Cookie kept, expired ones dropped; result codes
	@Test
	public void asyncHttpRequestCookiesAndCodes() throws Exception {
		AsyncHttpRequest.preCookieMap.put("old", "1");
		AsyncHttpRequest.preCookieMap.put("pre", "x");
		String url = serve("200 OK", "Set-Cookie: sid=abc; path=/\r\nSet-Cookie: keep=1; expires=Fri, 01-Jan-2100 00:00:00 GMT\r\n"
				+ "Set-Cookie: old=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT\r\n", "page");
		AsyncHttpRequest r = new AsyncHttpRequest();
		r.setCookie("mine", "y");
		r.setCookieDomain(".localhost");
		JSONObject j = get(r, url);
		assertEquals(1, j.getInt("result"));
		assertEquals("page", j.getString("responseMsg"));
		assertTrue(head, head.contains("mine=y") && head.contains("pre=x") && head.contains("old=1"));
		assertEquals("abc", AsyncHttpRequest.preCookieMap.get("sid"));
		assertEquals("1", AsyncHttpRequest.preCookieMap.get("keep"));
		assertFalse(AsyncHttpRequest.preCookieMap.containsKey("old"));
		assertEquals(Arrays.asList("old"), r.getExpiresCookie());
		assertEquals(url.replace("/p", ""), r.getCurrentHost());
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
			HttpUtility.getInstance().executeNormalTask(HttpMethod.Get, serve("401 Unauthorized", "", "{\"result\":3,\"des\":\"令牌无效\"}"), p);
			throw new AssertionError("no JyException");
		} catch (JyException e) {
			assertEquals("令牌无效", e.getError());
		}
		assertEquals("not found", HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, "http://localhost:" + server.port() + "/nothing", p));
		try {
			HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, closedPort(), p);
			throw new AssertionError("no JyException");
		} catch (JyException e) {
			assertEquals(app.getString(R.string.timeout), e.getError());
		}
	}

	// Tool.urlStringToMap on links and page titles; SplitS on ticket codes
	@Test
	public void toolParsers() {
		assertEquals("5", Tool.urlStringToMap("jy://Ticket?showid=5").get("showid"));
		Map<String, String> t = Tool.urlStringToMap("最近场次?isPullToRefresh=1&shopid=7");
		assertEquals("1", t.get("isPullToRefresh"));
		assertEquals("7", t.get("shopid"));
		assertTrue(Tool.urlStringToMap("我的").isEmpty());
		assertArrayEquals(new String[] {"key", ""}, Tool.SplitS("key|", "\\|"));
		assertArrayEquals(new String[] {"a", "b"}, Tool.SplitS("a|b", "\\|"));
	}

	// J14: userinfo stored to prefs and DB; member photo URL; a GET with the shared cookies, or its JSON errors
	@Test
	public void publicCalls() throws Exception {
		String token = login("staff", "123456"), base = "http://localhost:" + server.port();
		new OAuthTask().executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR).get();
		assertEquals("13800000001", UserSPTask.getUserBean().getMobile());
		assertEquals("星光影城", AccountDBTask.getAccountBean().getUser().getShopname());
		assertEquals(base + "/photo/1001.png", new InitAvatorDao(token).get()[0]);
		BasicClientCookie c = new BasicClientCookie("token", token);
		c.setDomain("localhost");
		c.setPath("/");
		AsyncHttpGet.cookies = Arrays.asList(c);
		try {
			assertTrue(new AsyncHttpGet().execute(base + "/screenings").get().contains("jy://Ticket?showid=1"));
			assertEquals("{\"result\":0,\"responseMsg\":404}", new AsyncHttpGet().execute(base + "/nothing").get());
			assertEquals(2, new JSONObject(new AsyncHttpGet().execute(closedPort()).get()).getInt("result"));
		} finally {
			AsyncHttpGet.cookies = null;
		}
	}
}
