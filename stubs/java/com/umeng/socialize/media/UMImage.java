// Stand-in for the share service SDK (not served): an image to share, given by its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
