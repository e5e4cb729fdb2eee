/*
 * Binds a screen's header views by id and wires up the back button; setTitle and ShowOrHideNewMark
 * update them later. Construct it only after the activity's content view is set, since
 * findViewById returns null before then.
 */
package com.obvitec.mjuyantickets.unit;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.custom.UpdateManager;

/**
 * The header bar (R.layout.header) included in a screen's layout. headerType "lable" hides the
 * back button; any other type ("default") shows it, and it finishes the screen.
 */
public class Header {
	private Activity activity;
	private TextView title;
	private ImageButton backer;
	private View newMark;

	public Header(final Activity activity, String headerType) {
		this.activity = activity;
		title = (TextView) activity.findViewById(R.id.title);
		backer = (ImageButton) activity.findViewById(R.id.backer);
		newMark = activity.findViewById(R.id.new_mark);
		// Only the exact string "lable" hides the button; null or any other value shows it.
		if ("lable".equals(headerType)) {
			backer.setVisibility(View.GONE);
		} else {
			backer.setVisibility(View.VISIBLE);
			backer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/** 有新版本时显示"新"标记，否则隐藏 */
	public void ShowOrHideNewMark() {
		// True only once configuration has loaded with a higher versioncode. Until then the mark
		// stays hidden.
		if (new UpdateManager(activity).hasNewVersion()) {
			newMark.setVisibility(View.VISIBLE);
		} else {
			newMark.setVisibility(View.GONE);
		}
	}
}
