/*
 * Makes image captcha checks: getBitmap picks LENGTH random characters, keeps them in code and
 * paints them onto a light grey 140×50 bitmap, and getCode returns that stored text for comparison
 * with what the user typed. There is one shared instance, so the stored code always belongs to the
 * most recent bitmap drawn by any caller.
 */
package com.obvitec.mjuyantickets.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码: each getBitmap() draws a new random 4-character code; getCode() is the code of
 * the last bitmap drawn.
 */
public class Code {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int WIDTH = 140, HEIGHT = 50, LENGTH = 4, FONT_SIZE = 36;
	private static Code instance;
	private final Random random = new Random();
	private String code;

	public static synchronized Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public Bitmap getBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		// The code is stored before drawing, so a getCode call made after getBitmap returns the
		// text shown in that same bitmap.
		code = sb.toString();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// each character in a random dark colour, slightly shifted up or down
		for (int i = 0; i < LENGTH; i++) {
			// Each channel stays below 150, which keeps the text dark against the background of
			// 238.
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// Characters start at x = 12, 44, 76 and 108, and the baseline falls anywhere from 34
			// to 42.
			canvas.drawText(String.valueOf(code.charAt(i)), 12 + i * 32, 38 + random.nextInt(9) - 4, paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}
}
