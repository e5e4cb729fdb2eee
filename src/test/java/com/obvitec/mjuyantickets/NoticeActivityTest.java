package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvitec.mjuyantickets.activity.MainActivity;
import com.obvitec.mjuyantickets.activity.NoticeActivity;
import com.obvitec.mjuyantickets.activity.TabMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A notice opens MainActivity on its URL, or the tab screen without one. */
public class NoticeActivityTest extends AppTestBase {

	@Test
	public void urlOpensPageElseTabs() {
		Intent withUrl = new Intent(app, NoticeActivity.class).putExtra("strUrl", "http://localhost/userorder/todetail?orderid=1");
		ActivityController<NoticeActivity> c = Robolectric.buildActivity(NoticeActivity.class, withUrl).create();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://localhost/userorder/todetail?orderid=1", next.getStringExtra("url"));
		assertTrue(c.get().isFinishing());

		c = Robolectric.buildActivity(NoticeActivity.class, new Intent(app, NoticeActivity.class)).create();
		assertEquals(TabMainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
