/*
 * Checks the push message list against the test server: newest-first order with relative times, a
 * details link, deletion by long press, pull to refresh, and the server's refusal codes. open
 * waits until the list has rows, and row and text build views straight from the adapter, so they
 * work on rows that are not laid out. delete and pull each wait for the screen to react before
 * returning, so assertions after them see the updated list.
 */
package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvitec.mjuyantickets.activity.MainActivity;
import com.obvitec.mjuyantickets.activity.MessageShowActivity;
import com.obvitec.mjuyantickets.unit.PullToRefreshListView;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The push message list. */
public class MessageShowActivityTest extends AppTestBase {
	private MessageShowActivity a;
	private PullToRefreshListView p;
	private ListView lv;

	private void open() throws Exception {
		a = Robolectric.buildActivity(MessageShowActivity.class).setup().get();
		p = a.findViewById(R.id.show_notification_listview);
		lv = p.getRefreshableView();
		// Having child views means the first fetch has been shown.
		waitFor(() -> lv.getChildCount() > 0);
	}

	private View row(int i) {
		// Building a fresh view from the adapter shows exactly what it binds for position i.
		return lv.getAdapter().getView(i, null, lv);
	}

	private String text(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	// long press, confirm, wait for the reply (the dialog closes on it); returns the toast
	private String delete(int i) throws Exception {
		// A long press on row i opens the delete confirm dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), i, i);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_confirm).performClick();
		waitFor(() -> !d.isShowing());
		return ShadowToast.getTextOfLatestToast().toString();
	}

	// a finger pulls the list down from its top; waits for the new list
	private void pull() throws Exception {
		ListAdapter old = lv.getAdapter();
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and a y position: down at 20, moves to 60 and 400, then up at 400
		// (MotionEvent actions 0, 2 and 1).
		for (float[] e : new float[][] { { 0, 20 }, { 2, 60 }, { 2, 400 }, { 1, 400 } }) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
		}
		// A refresh installs a new adapter, so a different adapter object marks the reload as
		// done.
		waitFor(() -> lv.getAdapter() != old);
	}

	@Test // newest first with relative times, details link of key 10001, delete, pull to refresh
	public void listsDeletesRefreshes() throws Exception {
		login("staff", "123456");
		open();
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("今晚19:30场次已开始检票", text(0, R.id.notification_content_push));
		assertEquals("5分钟前", text(0, R.id.notification_show_time_push));
		assertEquals("系统将于周日凌晨维护", text(2, R.id.notification_content_push));
		// Only rows with a details key show the link: row 0 has none, row 1 has key 10001.
		assertEquals(View.GONE, row(0).findViewById(R.id.notification_txet_push).getVisibility());
		row(1).findViewById(R.id.notification_txet_push).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://localhost:" + server.port() + "/userorder/todetail?orderid=1001", next.getStringExtra("url"));

		assertEquals(a.getString(R.string.delSuccess), delete(0));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("您有一个新订单待处理", text(0, R.id.notification_content_push));
		pull();
		assertEquals(2, lv.getAdapter().getCount());
		// Two list requests were logged for staff: the first load and the pull.
		assertEquals(2, server.log.stream().filter(l -> l.startsWith("pushmsg staff")).count());
	}

	@Test // rules: deleting a message gone meanwhile (10004) or of another user (10005) keeps the row; none -> icon
	public void deleteErrorsAndEmptyList() throws Exception {
		String token = login("staff", "123456");
		open();
		// Message 3 is deleted directly on the server first, so the app's delete of row 0 gets
		// code 10004.
		new URL("http://localhost:" + server.port() + "/delpushmsg?msgid=3&token=" + token).openStream().close();
		assertEquals("信息不存在", delete(0));
		// Logging in as another user changes the token the app sends, so deleting row 1 gets code
		// 10005.
		login("checker", "654321");
		assertEquals("信息不属于该用户", delete(1));
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.No_Message_Icon).getVisibility());

		// After the pull the list is the checker's, which holds a single message.
		pull();
		assertEquals("请检查蓝牙扫描枪电量", text(0, R.id.notification_content_push));
		assertEquals(a.getString(R.string.delSuccess), delete(0));
		// Deleting the last row shows the empty icon at once, before any refresh.
		assertEquals(View.VISIBLE, a.findViewById(R.id.No_Message_Icon).getVisibility());
		pull();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.No_Message_Icon).getVisibility());
		// With no messages the list itself is hidden and only the icon shows.
		assertEquals(View.GONE, p.getVisibility());
	}
}
