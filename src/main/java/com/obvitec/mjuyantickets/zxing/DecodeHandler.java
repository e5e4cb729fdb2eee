/*
 * Turns camera preview frames into barcode results on the looper it is built with, and reports
 * each outcome back to captureHandler. The constructor fixes the reader's hints once. Each
 * R.id.decode message then carries the frame bytes in obj and the preview width and height in arg1
 * and arg2. Only the part inside CameraManager's framing rectangle, in preview coordinates, is
 * decoded. Every frame gets exactly one reply: decode_succeeded with the Result and a thumbnail
 * bitmap, or decode_failed.
 */
package com.obvitec.mjuyantickets.zxing;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obvitec.mjuyantickets.R;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Decodes preview frames on the decode thread and reports to the capture handler.
 */
final class DecodeHandler extends Handler {

	private final Handler captureHandler;
	/**
	 * One reader serves every frame; it is reset after each attempt so nothing from one frame
	 * carries into the next.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(Looper looper, Handler captureHandler, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(looper);
		this.captureHandler = captureHandler;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// QR codes unless other formats are asked for
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			// A fresh vector is used here, so an empty vector passed in by the caller is never
			// modified.
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		}
	}

	/** data: a YUV (NV21) frame; only its width*height luminance bytes inside the frame rectangle are read. */
	private void decode(byte[] data, int width, int height) {
		// The rectangle must fit inside the width×height frame, or the luminance source
		// constructor throws.
		Rect rect = CameraManager.get().getFramingRectInPreview();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				rect.left, rect.top, rect.width(), rect.height(), false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
		if (result != null) {
			Message message = Message.obtain(captureHandler, R.id.decode_succeeded, result);
			Bundle bundle = new Bundle();
			// The thumbnail is half the crop in each dimension: a 288×288 crop gives 144×144
			// pixels. The stride equals the thumbnail width because its rows are packed.
			int[] pixels = source.renderThumbnail();
			bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0,
					source.getThumbnailWidth(), source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
