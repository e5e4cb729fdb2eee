/*
 * Drives LoginActivity through Robolectric against the local test server: field input and button
 * state, captcha checks, the server's error codes, the saved user name list, and the screen's
 * timer and config loading. Results arrive from background threads, so the tests poll with waitFor
 * on toasts, started activities or the server log instead of asserting at once. Code is a
 * singleton, so the captcha read in a test is the one the screen is showing.
 */
package com.obvitec.mjuyantickets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvitec.mjuyantickets.activity.LoginActivity;
import com.obvitec.mjuyantickets.activity.TabMainActivity;
import com.obvitec.mjuyantickets.adapter.NameAdapter;
import com.obvitec.mjuyantickets.bean.AccountDBTask;
import com.obvitec.mjuyantickets.bean.UserSPTask;
import com.obvitec.mjuyantickets.util.Code;
import com.obvitec.mjuyantickets.util.StringUtils;
import com.obvitec.mjuyantickets.util.Tool;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {
	/**
	 * Each test builds its own screen into this field; field and tryLogin read it, so it must be
	 * set before they are used.
	 */
	private LoginActivity a;

	private EditText field(int id) {
		return a.findViewById(id);
	}

	// types the three fields and taps login (the button ignores taps within 1 s)
	private void tryLogin(String name, String pwd, String code) {
		field(R.id.UserNameET).setText(name);
		field(R.id.UserPwdET).setText(pwd);
		field(R.id.VerificationCodeInput).setText(code);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.findViewById(R.id.loginBut).performClick();
	}

	private String names() {
		// The name list is one comma-separated string under key "username" in the "usernamelist"
		// preferences; null means it was never written.
		return app.getSharedPreferences("usernamelist", Context.MODE_PRIVATE).getString("username", null);
	}

	/** Button enabling, password show/hide, captcha refresh, good login -> account, user and name list stored, tab screen. */
	@Test
	public void loginOpensTabs() throws Exception {
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View but = a.findViewById(R.id.loginBut);
		field(R.id.UserNameET).setText("staff");
		// With only a name typed the button stays disabled; it turns on once the password is
		// filled too.
		assertFalse(but.isEnabled());
		EditText pwd = field(R.id.UserPwdET);
		pwd.setText("123456");
		assertTrue(but.isEnabled());
		// Each tap on the eye swaps the password field between shown and masked.
		a.findViewById(R.id.SeeThePassWord).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		a.findViewById(R.id.SeeThePassWord).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		String old = Code.getInstance().getCode();
		a.findViewById(R.id.VerificationCode).performClick();
		// Tapping the captcha image must produce a new code; reading the singleton before and
		// after shows the refresh.
		assertNotEquals(old, Code.getInstance().getCode());
		// The captcha is typed in lower case, so the check must ignore case.
		tryLogin("staff", "123456", Code.getInstance().getCode().toLowerCase());
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(TabMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The server logs each login as "login <name>: ok" followed by the token it issued, and
		// the token stored in the account DB must be that one.
		String line = server.log.stream().filter(l -> l.startsWith("login staff: ok")).findFirst().get();
		assertTrue(line.endsWith(AccountDBTask.getAccountBean().getAccessToken()));
		// The user name is stored Base64-encoded, while the name list keeps it plain.
		assertEquals(Tool.encryptBase64("staff"), UserSPTask.getUserBean().getUserName());
		assertEquals("1001", UserSPTask.getUserBean().getUserId());
		assertEquals("staff", names());
	}

	/** The config loads while the screen stays usable (a busy task queue does not hold it), then the login goes on. */
	@Test
	public void configLoadsWithoutHoldingScreen() throws Exception {
		// Counts the config requests made so far, so the test can show that none is made while the
		// serial queue is held.
		long configs = server.log.stream().filter(l -> l.startsWith("apkconfig")).count();
		// While this latch is up the serial task queue is busy; the screen must still open and
		// accept the login.
		CountDownLatch busy = holdSerialQueue();
		try {
			a = Robolectric.buildActivity(LoginActivity.class).setup().get();
			tryLogin("staff", "123456", Code.getInstance().getCode());
			assertEquals(configs, server.log.stream().filter(l -> l.startsWith("apkconfig")).count());
		} finally {
			// Counting down frees the queue; the queued config load and the login then finish,
			// which the wait below observes.
			busy.countDown();
		}
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(TabMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Leaving the screen ends its captcha refresh timer. */
	@Test
	public void captchaTimerEndsWithScreen() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		// The captcha timer is found as the only new non-daemon thread whose name starts with
		// "Timer", the default name java.util.Timer gives its thread.
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && !t.isDaemon() && t.getName().startsWith("Timer")).findFirst().get();
		c.pause().stop().destroy();
		// The join is bounded at 2 s, so a timer left running fails the assertion instead of
		// hanging the test.
		timer.join(2000);
		assertFalse(timer.isAlive());
	}

	/** Rule: missing credentials, empty and wrong captcha toast without a request; codes 10001-10003 toast their text and renew the captcha. */
	@Test
	public void inputChecksAndErrorCodes() throws Exception {
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String code = Code.getInstance().getCode();
		// A name made only of a space counts as empty: the button is disabled and the
		// missing-credentials toast shows.
		tryLogin(" ", "123456", code);
		assertFalse(a.findViewById(R.id.loginBut).isEnabled());
		waitFor(() -> a.getString(R.string.No_InputUserNameOrPwd).equals(ShadowToast.getTextOfLatestToast()));
		tryLogin("staff", "123456", "");
		waitFor(() -> a.getString(R.string.No_InputVerificationCode).equals(ShadowToast.getTextOfLatestToast()));
		tryLogin("staff", "123456", code + "x");
		waitFor(() -> a.getString(R.string.VerificationCodeError).equals(ShadowToast.getTextOfLatestToast()));
		// None of the three input errors may reach the server, so no line starting with "login"
		// appears in its log.
		assertFalse(server.log.stream().anyMatch(l -> l.startsWith("login")));
		// Each case pairs a name and password with the message the server returns for codes 10001
		// to 10003: unknown user, wrong password, inactive user.
		String[][] cases = {{"nobody", "123456", "用户不存在"}, {"staff", "000000", "密码错误"}, {"guest", "111111", "用户状态未激活"}};
		for (String[] c : cases) {
			String shown = Code.getInstance().getCode();
			tryLogin(c[0], c[1], shown);
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
			// After every refused login the captcha must change, so the code just used cannot be
			// reused.
			assertNotEquals(shown, Code.getInstance().getCode());
		}
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(Tool.isLogin());
	}

	/** Rule: saved names are newest first, unique, at most 5; the first fills the field; the dropdown picks and deletes them, and hides its arrow when none is left. */
	@Test
	public void savedNames() {
		// Traced: after a to f the newest-first list keeps five, f,e,d,c,b, with a dropped; adding
		// c again moves it to the front and removes its old place, giving c,f,e,d,b.
		for (String n : "a b c d e f c".split(" ")) {
			StringUtils.setUserNameList(n);
		}
		assertEquals("c,f,e,d,b", names());
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("c", field(R.id.UserNameET).getText().toString());
		View spinner = a.findViewById(R.id.Spinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		spinner.performClick();
		// The dropdown is a PopupWindow whose content is a ListView backed by NameAdapter; row
		// views are taken from the adapter directly.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView();
		NameAdapter names = (NameAdapter) list.getAdapter();
		// Row 1 is "f"; choosing it fills the name field and closes the popup once the looper
		// runs.
		names.getView(1, null, list).findViewById(R.id.textview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("f", field(R.id.UserNameET).getText().toString());
		assertFalse(pop.isShowing());
		spinner.performClick();
		// Deleting a row removes the name from both the preferences and the adapter.
		names.getView(0, null, list).findViewById(R.id.delete).performClick();
		assertEquals("f,e,d,b", names());
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// Deleting row 0 four more times empties the list; the preference becomes an empty
			// string, not null, and the arrow is hidden.
			names.getView(0, null, list).findViewById(R.id.delete).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", names());
		assertEquals(View.GONE, spinner.getVisibility());
		assertFalse(pop.isShowing());
	}
}
