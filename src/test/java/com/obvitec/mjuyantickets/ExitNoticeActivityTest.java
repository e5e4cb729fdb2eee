/*
 * Checks the logout confirmation screen: a Back press leaves it open and the user still logged in,
 * while tapping OK ends the session in several places at once. The test first sets up a login, a
 * PHPSESSID entry in the shared cookie map and an entry in the main screen list. It then asserts
 * that each of those is cleared or finished and that the login screen is the next activity
 * started.
 */
package com.obvitec.mjuyantickets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.obvitec.mjuyantickets.activity.ExitNoticeActivity;
import com.obvitec.mjuyantickets.activity.LoginActivity;
import com.obvitec.mjuyantickets.bean.UserSPTask;
import com.obvitec.mjuyantickets.custom.AsyncHttpRequest;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.util.Tool;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExitNoticeActivityTest extends AppTestBase {

	/** Back does nothing; OK clears the login and the session cookie, opens login and finishes the main screens. */
	@Test
	public void okLogsOut() throws Exception {
		login("staff", "123456");
		AsyncHttpRequest.preCookieMap.put("PHPSESSID", "s1");
		// a main screen registered the way MainActivity and CaptureActivity register themselves
		Activity main = Robolectric.buildActivity(Activity.class).create().get();
		AppConstants.m_MainActivity.add(main);
		ExitNoticeActivity e = Robolectric.buildActivity(ExitNoticeActivity.class).setup().get();
		// Both the down and the up event are sent, so a full Back press reaches the screen
		// whichever of the two it reacts to.
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(e.isFinishing());
		assertTrue(Tool.isLogin());
		e.findViewById(R.id.btn_ok).performClick();
		assertTrue(e.isFinishing());
		assertTrue(main.isFinishing());
		assertFalse(AsyncHttpRequest.preCookieMap.containsKey("PHPSESSID"));
		assertFalse(Tool.isLogin());
		// Logging out sets the stored user id to the empty string rather than leaving the previous
		// user's id.
		assertEquals("", UserSPTask.getUserBean().getUserId());
		assertEquals(LoginActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
	}
}
