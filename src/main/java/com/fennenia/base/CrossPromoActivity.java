package com.fennenia.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * The cross-promotion screen: one icon for each app of the running game's "newAppsImages" attr,
 * the same apps that checkNewAppsButton rotates over. Back closes it.
 */
public class CrossPromoActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The icons download from the config's url, so it must be loaded first.
		ConfigHelper.loadPlist(this);

		LinearLayout layout = new LinearLayout(this);
		String apps = BaseActivity.sInstance.m_xmlReader.attrValue("newAppsImages");
		if (apps != null) {
			int size = (int) (kIconSize * getResources().getDisplayMetrics().density);
			for (String app : apps.split(",")) {
				if (app.length() > 0) {
					layout.addView(new CrossPromoIconView(this, app), new LinearLayout.LayoutParams(size, size));
				}
			}
		}
		setContentView(layout);
	}

	// In dp.
	private static final int kIconSize = 114;
}
