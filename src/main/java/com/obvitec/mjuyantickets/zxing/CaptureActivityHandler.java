/*
 * Drives the scan loop on the main thread. While in PREVIEW, each decode_failed message asks the
 * camera for one more frame for the decode thread, and each auto_focus message starts another
 * focus. decode_succeeded switches to SUCCESS, which stops both loops until a restart_preview
 * message arrives. quitSynchronously moves to DONE and shuts the decode thread down.
 */
package com.obvitec.mjuyantickets.zxing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.activity.CaptureActivity;

import java.util.Vector;

/**
 * Runs the scan loop on the main thread: asks the camera for frames, hands them to the
 * decode thread and passes a decoded code to the activity.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * The key under which the barcode bitmap is read from the data Bundle of a decode_succeeded
	 * message.
	 */
	static final String BARCODE_BITMAP = "barcode_bitmap";

	/**
	 * PREVIEW means decoding and focusing are running, SUCCESS means they are paused, and DONE
	 * means the handler is shutting down.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet, int id) {
		this.activity = activity;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);
		// Starting in SUCCESS lets restartPreviewAndDecode pass its guard.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		// R.id.restart: the count dialog is still open, wait for restart_preview
		if (id == R.id.restart_preview) {
			restartPreviewAndDecode();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			// Only while PREVIEW, so focusing stops once a code is found or the handler quits.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			// decoding pauses until restart_preview
			state = State.SUCCESS;
			Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed) {
			if (state == State.PREVIEW) {
				CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			}
		}
	}

	public void quitSynchronously() {
		// DONE is set first so auto_focus or decode_failed messages still queued do nothing.
		state = State.DONE;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waiting for the decode thread to end means it posts no more results, so the removals
			// below clear the last of them.
			decodeThread.join();
		} catch (InterruptedException e) {
			// go on
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// The guard stops a second restart from arming a second loop, and a handler in DONE never
		// restarts.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
