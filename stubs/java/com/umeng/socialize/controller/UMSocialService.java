// Stand-in for the share service SDK (not served): holds the share text and media; openShare hands
// the text to the system share chooser (ACTION_SEND) instead of the platforms' own panel.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.ShareContent;

import java.util.LinkedHashMap;

public class UMSocialService {
	private String shareContent;
	private LinkedHashMap<Class<?>, Object> shareMedia = new LinkedHashMap<Class<?>, Object>();

	public void setShareContent(String content) {
		shareContent = content;
	}

	// An image or a platform's content (title, text, image, link); replaces the one of its kind
	public void setShareMedia(Object media) {
		shareMedia.put(media.getClass(), media);
	}

	// The boolean of the caller has no use here
	public void openShare(Activity activity, boolean b) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		for (Object media : shareMedia.values()) {
			if (media instanceof ShareContent && ((ShareContent) media).getTitle() != null) {
				send.putExtra(Intent.EXTRA_SUBJECT, ((ShareContent) media).getTitle());
			}
		}
		activity.startActivity(Intent.createChooser(send, null));
	}
}
