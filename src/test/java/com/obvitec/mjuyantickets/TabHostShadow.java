package com.obvitec.mjuyantickets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/** Robolectric's TabHost shadow adds tab indicators to the TabHost, not its TabWidget; this one moves them there. */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		TabHost host = (TabHost) realView;
		int n = host.getChildCount();
		super.addTab(spec);
		if (host.getChildCount() > n) {
			View v = host.getChildAt(n);
			host.removeView(v);
			v.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1f));
			getTabWidget().addView(v);
		}
	}

	@Implementation
	protected View getCurrentTabView() {
		return getTabWidget().getChildTabViewAt(getCurrentTab());
	}
}
