/*
 * Owns the one Camera object for barcode scanning. openDriver attaches it to a surface,
 * startPreview and stopPreview toggle the preview, and the request methods arm one-shot frame and
 * auto-focus callbacks that post one message each to a handler. A caller must re-request after
 * every frame or focus result to keep the loop going. It also switches the torch and maps a
 * centred scan square from screen coordinates to preview-frame coordinates.
 */
package com.obvitec.mjuyantickets.zxing;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the camera: preview, one-shot frames, auto-focus, torch and the frame rectangle.
 */
public final class CameraManager {

	/**
	 * The delay before the auto-focus result is posted, so the handler triggers the next focus 1.5
	 * s after the last one ends.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * init must run before get, which returns null otherwise. Later init calls keep the first
	 * context.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Point previewResolution;
	/**
	 * Guards startPreview, stopPreview and the request methods so they only act in the right
	 * preview state.
	 */
	private boolean previewing;
	private final PreviewCallback previewCallback = new PreviewCallback();
	private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/** Opens the camera on the given surface; throws when there is none or it is in use. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second call while the camera is open does nothing.
		if (camera == null) {
			// Camera.open() returns null when the device has no back-facing camera.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// This is the camera's default preview size, which is never changed here.
			previewResolution = new Point(size.width, size.height);
			Point screen = getScreenResolution();
			// the sensor is landscape; turn the preview for a portrait screen
			if (screen.x < screen.y) {
				// Rotation changes only the on-screen preview; frame data still arrives in sensor
				// orientation, which is why getFramingRectInPreview works in preview coordinates.
				camera.setDisplayOrientation(90);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Resetting the flag lets startPreview work again after the camera is reopened.
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Disarms the pending frame request and drops both handlers, so a callback that still
			// arrives sends nothing.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/** The next preview frame goes to handler as message (arg1 width, arg2 height, obj data). */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, message);
			// The callback is one-shot, so each frame needs a new request.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, message);
			camera.autoFocus(autoFocusCallback);
		}
	}

	public void OpenLightOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void CloseLightOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			// Reads the current parameters and changes only the flash mode, so every other setting
			// is kept.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	private Point getScreenResolution() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/** The scan square in screen coordinates, centred, 3/5 of the short side. */
	public Rect getFramingRect() {
		Point screen = getScreenResolution();
		// Example on a 1080×1920 screen: side = 648, left = 216, top = 636, giving the rect (216,
		// 636, 864, 1284).
		int side = Math.min(screen.x, screen.y) * 3 / 5;
		int left = (screen.x - side) / 2;
		int top = (screen.y - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/** The same square in preview-frame coordinates (short side onto short side, centred). */
	public Rect getFramingRectInPreview() {
		Point screen = getScreenResolution();
		// This needs openDriver to have set previewResolution. Multiplying before dividing keeps
		// integer precision. With a 1920×1080 preview on a 1080×1920 screen: side = 648, left =
		// 636, top = 216.
		int side = getFramingRect().width() * Math.min(previewResolution.x, previewResolution.y)
				/ Math.min(screen.x, screen.y);
		int left = (previewResolution.x - side) / 2;
		int top = (previewResolution.y - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/**
	 * A non-static inner class, so it can read previewResolution and pass it as arg1 and arg2.
	 */
	private final class PreviewCallback implements Camera.PreviewCallback {
		private Handler handler;
		private int message;

		void setHandler(Handler handler, int message) {
			this.handler = handler;
			this.message = message;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// one frame per request
			if (handler != null) {
				handler.obtainMessage(message, previewResolution.x, previewResolution.y, data).sendToTarget();
				// Clearing the handler drops any extra frame until the next request.
				handler = null;
			}
		}
	}

	/**
	 * The success flag is boxed into obj of the message.
	 */
	private static final class AutoFocusCallback implements Camera.AutoFocusCallback {
		private Handler handler;
		private int message;

		void setHandler(Handler handler, int message) {
			this.handler = handler;
			this.message = message;
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// focus again a little later
			if (handler != null) {
				handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTO_FOCUS_INTERVAL_MS);
				handler = null;
			}
		}
	}
}
