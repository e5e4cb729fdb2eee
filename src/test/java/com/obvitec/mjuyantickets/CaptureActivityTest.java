/*
 * Drives CaptureActivity's camera path end to end. A QR code is drawn into a synthetic NV21
 * preview frame and pushed through the shadow camera's preview callback, then the result overlay's
 * status, count text and started sound are read back. The tests cover admission and the count
 * dialog, the overlay's timed and touch hiding, the torch, each backend refusal code, and a check
 * that hangs and then fails without freezing the UI thread. The controller is kept so the previous
 * activity is paused before a new one starts and after each test.
 */
package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvitec.mjuyantickets.activity.CaptureActivity;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.unit.CustomDialog;
import com.obvitec.mjuyantickets.zxing.CameraManager;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The camera ticket check, and each backend code on its result overlay. */
public class CaptureActivityTest extends AppTestBase {
	static final String K = BlueToothScanActivityTest.K;
	private ActivityController<CaptureActivity> c;
	private ShadowMediaPlayer sound;

	@After
	public void pause() {
		c.pause();
	}

	private CaptureActivity start(String showid) {
		if (c != null) {
			c.pause();
		}
		// Records the latest created player, whose state and source show which sound was started.
		ShadowMediaPlayer.setCreateListener((p, s) -> sound = s);
		c = Robolectric.buildActivity(CaptureActivity.class, new Intent(app, CaptureActivity.class).putExtra("showid", showid)).setup();
		SurfaceView view = c.get().findViewById(R.id.preview_view);
		// Robolectric's fake holder does not create a surface on its own, so the activity's
		// surface callbacks are invoked directly.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(view.getHolder());
		}
		return c.get();
	}

	/** Holds a QR code of text in front of the camera: one NV21 preview frame. */
	private void feed(String text) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		sound = null;
		// NV21 is a full luminance plane plus half as many bytes of chroma: 640*480*3/2 = 460800
		// bytes, all set to 128 first.
		byte[] f = new byte[640 * 480 * 3 / 2];
		Arrays.fill(f, (byte) 128);
		// a still frame this decoder finds: some renderings are missed (no TRY_HARDER), where a live camera just sends the next frame
		for (int size = 200; ; size -= 10) {
			// Whitens the luminance plane again, so a larger failed rendering leaves nothing
			// behind.
			Arrays.fill(f, 0, 640 * 480, (byte) 255);
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Places the code with its top-left corner at (220, 140). A 200 px code spans
					// 220..419 by 140..339, centred on (320, 240) like the 288×288 crop at (176,
					// 96) used below.
					f[(140 + y) * 640 + 220 + x] = m.get(x, y) ? 0 : (byte) 255;
				}
			}
			try {
				new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(f, 640, 480, 176, 96, 288, 288, false))));
				break;
			} catch (ReaderException e) {
				// next size
			}
		}
		// Hands the frame to the preview callback registered on CameraManager's camera, as a live
		// preview would.
		shadowOf((Camera) ReflectionHelpers.getField(CameraManager.get(), "camera")).invokePreviewCallback(f);
	}

	/** Waits for the result overlay; returns its status, count text and the sound started. */
	private String overlay() throws Exception {
		waitFor(() -> c.get().findViewById(R.id.scanLayout).getVisibility() == View.VISIBLE);
		return text(R.id.scanSucces) + " " + text(R.id.FilmCount) + " "
				+ (sound != null && sound.getState() == ShadowMediaPlayer.State.STARTED ? sound.getSourceResId() : 0);
	}

	private String text(int id) {
		return ((TextView) c.get().findViewById(id)).getText().toString();
	}

	private long log(String part) {
		return server.log.stream().filter(l -> l.contains(part)).count();
	}

	// header, one admission -> "1张"; overlay hides after dialogShowTime, scanning resumes; more -> count dialog -> type 2;
	// touch hides the overlay; torch
	@Test
	public void scanChecksTicketsAndResumes() throws Exception {
		login("staff", "123456");
		CaptureActivity a = start("1");
		waitFor(() -> text(R.id.Filmname).length() > 0);
		assertEquals("流浪星球 1号厅", text(R.id.Filmname) + " " + text(R.id.playMedio));
		feed(ticket(K + "1"));
		// This overlay writes the count as "1张", without the space the Bluetooth list uses.
		assertEquals("验票成功 1张 " + R.raw.sound1, overlay());
		assertEquals(1, log(K + "1 show 1: used 1, 0 left"));

		View scanLayout = a.findViewById(R.id.scanLayout);
		// storeAccount sets dialogShowTime to "3", so the overlay is still shown at 2.9 s and gone
		// at 3 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(View.VISIBLE, scanLayout.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, scanLayout.getVisibility());

		feed(ticket(K + "3"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
		// The dialog starts at the ticket's three admissions; one decrease confirms 2.
		assertEquals("3", d.getAmountViewEtNumber());
		d.findViewById(R.id.btnDecrease).performClick();
		d.findViewById(R.id.dialog_confirm).performClick();
		assertEquals("验票成功 2张 " + R.raw.sound2, overlay());
		assertFalse(d.isShowing());
		assertEquals(1, log(K + "3 show 1: used 2, 1 left"));

		scanLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.GONE, scanLayout.getVisibility());
		// The same ticket now has one admission left, so it is admitted directly without the
		// dialog.
		feed(ticket(K + "3"));
		assertEquals("验票成功 1张 " + R.raw.sound1, overlay());

		View flash = a.findViewById(R.id.openFlashLight);
		flash.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Without the camera flash feature, the torch button only shows a toast.
		assertEquals(a.getString(R.string.YouPhoneNotFlash), ShadowToast.getTextOfLatestToast());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Camera cam = ReflectionHelpers.getField(CameraManager.get(), "camera");
		// With the feature present, clicks toggle the camera's flash mode between torch and off.
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());
	}

	// rules: each backend code's overlay text and sound; a code without "|" gives 10006 without a request
	@Test
	public void backendCodesOnOverlay() throws Exception {
		login("staff", "123456");
		Object[][] cases = {
				{"1", ticket("b1b2c3d4e5f60718293a4b5c6d7e8f01"), R.string.PleaseRecheckTicket, R.raw.scanfail_please_recheck, 1},
				{"1", ticket(K + "0"), R.string.AfterScann, R.raw.scanfail_yijian, 1},
				{"1", K + "1", R.string.NoRecoverQcode, R.raw.scanfail_wuxiao, 0},
				{"2", ticket("b1b2c3d4e5f60718293a4b5c6d7e8f01"), R.string.ThisPlayIsNotStart, R.raw.scanfail_playnotstart, 1},
				{"3", ticket("c1b2c3d4e5f60718293a4b5c6d7e8f02"), R.string.FilmTicketOverTime, R.raw.scanfail_wucipiao, 1},
				{"3", null, R.string.YouLoginNumberIsOutLogin, 0, 1}};
		String showid = "";
		for (int i = 0; i < cases.length; i++) {
			Object[] k = cases[i];
			if (!k[0].equals(showid)) {
				// start() pauses the previous activity before building a new one for the new show.
				start(showid = (String) k[0]);
			}
			if (k[1] == null) {
				// the login ended elsewhere: 10005
				storeAccount("staff", "ended", "9999999999");
				k[1] = ticket(K + "1");
			}
			long before = log("newsqrcode");
			feed((String) k[1]);
			assertEquals("case " + i, "验票失败 " + app.getString((Integer) k[2]) + " " + k[3], overlay());
			assertEquals("case " + i, before + (Integer) k[4], log("newsqrcode"));
			// Three seconds let the overlay hide so that the next frame is scanned.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
	}

	// A slow check does not hold the UI thread; when it ends without a result, scanning resumes
	@Test
	public void slowOrFailedCheckKeepsScanning() throws Exception {
		login("staff", "123456");
		start("1");
		// a backend that takes the request and never answers, then goes away
		try (ServerSocket mute = new ServerSocket(0)) {
			ReflectionHelpers.<Map<String, String>>getStaticField(ConfigProvider.class, "configMap")
					.put("newsqrcode", "http://localhost:" + mute.getLocalPort() + "/newsqrcode");
			feed(ticket(K + "1"));
			long t = System.currentTimeMillis();
			// Vibration shows the frame was decoded and handled while the request still hangs.
			// Reaching it in under 5 s shows the UI thread was not held.
			waitFor(() -> shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0);
			assertTrue(System.currentTimeMillis() - t < 5000);
			mute.setSoTimeout(5000);
			// Closing the accepted connection makes the hanging request fail, which the network
			// toast below confirms.
			mute.accept().close();
		}
		waitFor(() -> app.getString(R.string.PleaseCheckNetWork).equals(ShadowToast.getTextOfLatestToast()));
		// A code refused locally still gets its overlay, which shows that scanning resumed after
		// the failed request.
		feed(K + "1");
		assertEquals("验票失败 " + app.getString(R.string.NoRecoverQcode) + " " + R.raw.scanfail_wuxiao, overlay());
	}
}
