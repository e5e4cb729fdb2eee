package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.obvitec.mjuyantickets.activity.MainActivity;
import com.obvitec.mjuyantickets.custom.JyPayMoney;
import com.obvitec.mjuyantickets.kit.SocialShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Payment and share, the public calls. */
public class PayAndShareTest extends AppTestBase {

	// pays order 1001 from a fresh screen; returns the page opened after the result toast
	private String pay(String toast) throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new JyPayMoney(a, "流浪星球 1号厅", "电影票2张", "70.00", "1001", "http://localhost/notify", "2016", "30m",
				"http://localhost/iu").myWpwShopPay();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("url");
	}

	@Test // the billing stand-in answers unpaid -> retry toast, iu page; paid (test-only setter) -> success, order page
	public void payUnpaidThenPaid() throws Exception {
		assertEquals("http://localhost/iu", pay("请重新支付"));
		PayTask.setResultStatus("9000");
		try {
			assertEquals("http://localhost:" + server.port() + "/userorder/todetail?orderid=1001", pay("支付成功"));
		} finally {
			PayTask.setResultStatus("6001");
		}
	}

	@Test // show() opens the share panel with the text and link
	public void shareOpensPanel() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new SocialShare(a, "流浪星球", "今晚19:30 1号厅", "http://localhost/photo/1.png", "http://localhost/show/1").show();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("今晚19:30 1号厅 http://localhost/show/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
