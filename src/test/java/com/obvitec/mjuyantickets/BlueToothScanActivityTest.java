/*
 * Runs BlueToothScanActivity against the test backend, simulating the scanner by appending
 * characters to the scan field. It checks the show header, the bonded device label, admitted and
 * refused tickets, the list row and sound for each backend error code, and that malformed codes
 * are refused without a request. The scan helper types a code, waits until the activity clears the
 * field, and reads the newest row plus the resource id of the started sound player, or 0 if none
 * started.
 */
package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvitec.mjuyantickets.activity.BlueToothScanActivity;
import com.obvitec.mjuyantickets.bean.DriverScanBeanSP;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.unit.CustomDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Bluetooth scanner's ticket check; the code format checks and backend error codes on its path. */
public class BlueToothScanActivityTest extends AppTestBase {
	/**
	 * The server log lines asserted in these tests show that K + "1" has one admission and K + "3"
	 * has three.
	 */
	static final String K = "a1b2c3d4e5f60718293a4b5c6d7e8f0";
	private ShadowMediaPlayer sound;

	private Activity start(String showid) {
		// Keeps the most recently created player, so a later sound replaces an earlier one here.
		ShadowMediaPlayer.setCreateListener((p, s) -> sound = s);
		return Robolectric.buildActivity(BlueToothScanActivity.class,
				new Intent(app, BlueToothScanActivity.class).putExtra("showid", showid)).setup().get();
	}

	/** Types text key by key as the scanner does. */
	private EditText type(Activity a, String text) {
		EditText field = a.findViewById(R.id.scanResult);
		for (char c : text.toCharArray()) {
			// One append per character, so the field's text changes once per key, as with a real
			// scanner.
			field.append(String.valueOf(c));
		}
		return field;
	}

	/** Types text and waits for its check; returns the top row (type, number) and the sound started. */
	private String scan(Activity a, String text) throws Exception {
		sound = null;
		EditText field = type(a, text);
		// The field being emptied marks the end of the check.
		waitFor(() -> field.length() == 0);
		ListView list = a.findViewById(R.id.check_list_content);
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.checkType)).getText() + " " + ((TextView) row.findViewById(R.id.checkNumber)).getText()
				+ " " + (sound != null && sound.getState() == ShadowMediaPlayer.State.STARTED ? sound.getSourceResId() : 0);
	}

	private long requests() {
		return server.log.stream().filter(l -> l.startsWith("newsqrcode")).count();
	}

	// show info, bonded scanner's name, a scanned ticket admitted and saved, bond broadcasts, settings link
	@Test
	public void scannerChecksTicketAndFollowsBond() throws Exception {
		login("staff", "123456");
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(dev).setName("扫描枪A");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(dev));
		Activity a = start("1");
		waitFor(() -> ((TextView) a.findViewById(R.id.Filmname)).length() > 0);
		assertEquals("流浪星球", ((TextView) a.findViewById(R.id.Filmname)).getText().toString());
		assertEquals("1号厅", ((TextView) a.findViewById(R.id.playMedio)).getText().toString());
		TextView label = a.findViewById(R.id.showBlue_content_drivice);
		assertEquals("已与设备 扫描枪A 配对完成 >", label.getText().toString());

		assertEquals("验票成功 1 张 " + R.raw.sound1, scan(a, ticket(K + "1")));
		assertEquals(View.GONE, a.findViewById(R.id.no_result).getVisibility());
		assertEquals("1 张", DriverScanBeanSP.getDriverScan().getCheckNumber());
		// The server logged this ticket as used once, with none left.
		assertEquals(1, server.log.stream().filter(l -> l.endsWith(K + "1 show 1: used 1, 0 left")).count());

		int[] states = {BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED};
		String[] labels = {"正在连接", "未连接到外部设备  >", "已与设备 扫描枪A 配对完成 >"};
		// Each bond broadcast must update the label before the next one is sent: bonding, then
		// unbonded, then bonded again.
		for (int i = 0; i < states.length; i++) {
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
					.putExtra(BluetoothDevice.EXTRA_BOND_STATE, states[i]).putExtra(BluetoothDevice.EXTRA_DEVICE, dev));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(labels[i], label.getText().toString());
		}
		a.findViewById(R.id.Conncetion_Drivice).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	// rules: each backend error code's row text and sound; bad formats give 10006 without a request; newest row on top
	@Test
	public void errorCodesAndBadFormats() throws Exception {
		login("staff", "123456");
		// Columns: showid, code, expected message, expected sound (0 for none), and how many
		// requests the case sends.
		Object[][] cases = {
				{"1", ticket("b1b2c3d4e5f60718293a4b5c6d7e8f01"), R.string.PleaseRecheckTicket, R.raw.scanfail_please_recheck, 1},
				{"1", ticket(K + "0"), R.string.AfterScann, R.raw.scanfail_yijian, 1},
				{"1", K + "1|000000", R.string.NoRecoverQcode, R.raw.scanfail_wuxiao, 1},
				{"1", K + "1-123456", R.string.NoRecoverQcode, R.raw.scanfail_wuxiao, 0},
				{"1", K + "|1234567", R.string.NoRecoverQcode, R.raw.scanfail_wuxiao, 0},
				{"3", ticket("c1b2c3d4e5f60718293a4b5c6d7e8f02"), R.string.FilmTicketOverTime, R.raw.scanfail_wucipiao, 1},
				{"3", null, R.string.ScanFail, 0, 1}};
		Activity a = null;
		for (int i = 0; i < cases.length; i++) {
			Object[] c = cases[i];
			// A new activity starts only when the show changes, so cases 5 and 6 share the last
			// one.
			if (a == null || !c[0].equals(a.getIntent().getStringExtra("showid"))) {
				a = start((String) c[0]);
			}
			if (c[1] == null) {
				// the login ended elsewhere: 10005
				storeAccount("staff", "ended", "9999999999");
				c[1] = ticket(K + "1");
			}
			long before = requests();
			assertEquals("case " + i, "验票失败 " + a.getString((Integer) c[2]) + " " + c[3], scan(a, (String) c[1]));
			// The change in the request count shows whether the case reached the backend.
			assertEquals("case " + i, before + (Integer) c[4], requests());
		}
		// Only cases 5 and 6 ran on the last activity, so its list holds two rows.
		assertEquals(2, ((ListView) a.findViewById(R.id.check_list_content)).getAdapter().getCount());
	}

	// A cancelled count dialog and a failed request clear the field, the request does not hold the UI thread,
	// and a code without its own sound does not replay the last one
	@Test
	public void fieldClearedAndNoStaleSound() throws Exception {
		login("staff", "123456");
		Activity a = start("1");
		EditText field = type(a, ticket(K + "3"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		// Cancel must clear the field so the next scan starts empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertEquals("", field.getText().toString());
		assertEquals("验票成功 1 张 " + R.raw.sound1, scan(a, ticket(K + "1")));
		ShadowMediaPlayer first = sound;
		// Lets time pass after the first sound before the failing scan.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		storeAccount("staff", "ended", "9999999999");
		assertEquals("验票失败 " + a.getString(R.string.ScanFail) + " 0", scan(a, ticket(K + "3")));
		// The failing scan has no sound of its own (0 above), and the earlier player is not
		// started again.
		assertNotEquals(ShadowMediaPlayer.State.STARTED, first.getState());

		// a backend that takes the request and never answers, then goes away
		try (ServerSocket mute = new ServerSocket(0)) {
			ReflectionHelpers.<Map<String, String>>getStaticField(ConfigProvider.class, "configMap")
					.put("newsqrcode", "http://localhost:" + mute.getLocalPort() + "/newsqrcode");
			long t = System.currentTimeMillis();
			type(a, ticket(K + "3"));
			// Typing returned within 5 s although no answer came, so the request does not run on
			// the UI thread.
			assertTrue(System.currentTimeMillis() - t < 5000);
			mute.setSoTimeout(5000);
			// Accepting and then closing the connection makes the request fail, which should clear
			// the field and show the network toast.
			mute.accept().close();
		}
		waitFor(() -> field.length() == 0);
		assertEquals(a.getString(R.string.PleaseCheckNetWork), ShadowToast.getTextOfLatestToast());
	}
}
