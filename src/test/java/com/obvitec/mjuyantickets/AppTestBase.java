/*
 * Gives every Robolectric test a fresh TicketServer on a free port and points the app's apkConfig
 * meta-data at it. It also clears the static app state that would otherwise leak from one test
 * into the next. Helpers let tests log in and store an account as the app does, build ticket
 * codes, serve raw one-shot HTTP replies, block the serial task queue, and wait for asynchronous
 * results by idling the main looper.
 */
package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obvitec.mjuyantickets.bean.AccountBean;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.UserBean;
import com.obvitec.mjuyantickets.bean.UserSPTask;
import com.obvitec.mjuyantickets.custom.AsyncHttpRequest;
import com.obvitec.mjuyantickets.custom.MyAsyncTask;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.util.HttpUtility;
import com.obvitec.mjuyantickets.util.Totp;
import com.obvitec.mjuyantickets.util.Tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.TicketServer;

/** Starts the backend stand-in on a free port for each test and points the manifest's apkConfig at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected TicketServer server;
	protected Application app;
	protected String head;

	@Before
	public void startServer() throws Exception {
		server = TicketServer.start(0);
		app = RuntimeEnvironment.getApplication();
		apkConfig("http://localhost:" + server.port() + "/apkconfig");
		// Static maps and flags survive between tests in the same JVM, so they are emptied here.
		AsyncHttpRequest.preCookieMap.clear();
		AppConstants.m_MainActivity.clear();
		AppConstants.exitNoticeActivities.clear();
		AppConstants.isCheckMap = false;
		// Every data source gets empty media info, so the sound players the app creates do not
		// fail under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		ConfigProvider.initApiUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void apkConfig(String url) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("apkConfig", url);
	}

	// answers one request per body, each after delayMs, with the given status and headers; the last request head goes to `head`
	protected String serve(long delayMs, String status, String headers, String... bodies) throws IOException {
		ServerSocket ss = new ServerSocket(0);
		new Thread(() -> {
			try (ServerSocket s0 = ss) {
				for (String body : bodies) {
					try (Socket s = ss.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						StringBuilder h = new StringBuilder();
						// Reads request header lines up to the blank line; any request body is
						// left unread.
						for (String l; (l = in.readLine()) != null && !l.isEmpty(); ) h.append(l).append('\n');
						head = h.toString();
						// The delay comes after the request has arrived, so the client sees a slow
						// answer, not a slow connect.
						Thread.sleep(delayMs);
						byte[] b = body.getBytes("UTF-8");
						// Content-Length counts UTF-8 bytes, not chars: a two-character Chinese
						// body is 6 bytes. Each given header must end in \r\n, since
						// Content-Length follows it directly.
						s.getOutputStream().write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + b.length
								+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
						s.getOutputStream().write(b);
					}
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}).start();
		// The path is not checked; any request is answered in turn.
		return "http://localhost:" + ss.getLocalPort() + "/p";
	}

	/** Idles the main looper until the condition holds; background threads do their real work meanwhile. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 8 s. The assert below then checks once more, so a condition met on the
		// last pass still passes.
		long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Idling runs the callbacks that background work has posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}

	/** Keeps the serial task queue busy (as a slow earlier task would) until the latch is counted down, 5 s at most. */
	protected static CountDownLatch holdSerialQueue() {
		CountDownLatch busy = new CountDownLatch(1);
		// Tasks queued behind this one wait until it returns.
		MyAsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				// The 5 s bound keeps a test that never counts down from blocking later tests'
				// tasks.
				busy.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		return busy;
	}

	/** Stores an account the way SignIn does after a good login, with a token the server issued. */
	protected void storeAccount(String name, String token, String expiry) {
		UserBean user = new UserBean();
		user.setUserName(Tool.encryptBase64(name));
		user.setUserId("1001");
		user.setDialogShowTime("3");
		UserSPTask.addOrUpdateUser(user);
		AccountBean account = new AccountBean();
		account.setAccessToken(token);
		account.setExpiryDate(expiry);
		account.setUser(user);
		AccountDBTask.addOrUpdateAccount(account);
		// Also puts the token in the shared cookie map that startServer clears.
		AsyncHttpRequest.preCookieMap.put("token", token);
	}

	/** Logs in on the backend stand-in the way LoginActivity builds the request, and stores the account. */
	protected String login(String name, String password) throws Exception {
		String pwd = Tool.PasswordEncryption(name, password);
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", Tool.encryptBase64(name));
		params.put("pwd", pwd);
		// The ttoken is the Totp code of the Base64 of the encrypted password, just as ticket()
		// signs a key.
		params.put("ttoken", Totp.totpEncode(Tool.encryptBase64(pwd)));
		params.put("devicecode", "");
		JSONObject data = new JSONObject(HttpUtility.getInstance().executeNormalTask(HttpMethod.Post,
				ConfigProvider.getConfigUrl("login"), params)).getJSONObject("data");
		storeAccount(name, data.getString("token"), data.getString("token_expiration_time"));
		return data.getString("token");
	}

	/** A ticket code as printed on a ticket: key|ttoken. */
	protected static String ticket(String key) {
		return key + "|" + Totp.totpEncode(Tool.encryptBase64(key));
	}
}
