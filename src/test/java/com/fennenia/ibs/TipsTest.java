/*
 * Checks the tips image rotation, the cross-promotion screen that the engine's tips button opens,
 * and how ConfigHelper chooses between the bundled plist and one stored in the files directory.
 * storePlist writes that stored config. openCrossPromo clicks the tips image through the renderer,
 * builds the activity from the intent that was started, and idles so its icon downloads finish
 * before the icons are read.
 */
package com.fennenia.ibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.fennenia.base.ConfigHelper;
import com.fennenia.base.CrossPromoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The tips button, the cross-promotion screen and the config plist. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {
	/** Stores a downloaded config with only these two keys. */
	private static void storePlist(AppActivity activity, String body) throws Exception {
		// The downloaded config lives in the internal files directory under this name.
		Files.writeString(new File(activity.getFilesDir(), "DuckConfigAndroid.plist").toPath(),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + body + "</plist>");
	}

	private static void storeConfigUrl(AppActivity activity, String url) throws Exception {
		// Only the url changes between calls, and the frequency is always 6 hours.
		storePlist(activity, "<dict><key>configUrl</key><string>" + url + "</string>"
				+ "<key>updateFrequencyInHours</key><integer>6</integer></dict>");
	}

	/** The engine's tips button opens the cross-promotion screen; returns its icon views. */
	private static ViewGroup openCrossPromo(AppActivity activity) throws Exception {
		Host.renderer(activity).tipsImageClicked();
		ShadowLooper.idleMainLooper();
		// The click starts the screen through an intent, so the test builds that activity itself
		// from it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CrossPromoActivity.class.getName(), intent.getComponent().getClassName());
		CrossPromoActivity screen = Robolectric.buildActivity(CrossPromoActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		// The content's first child is the LinearLayout that holds one icon view per app.
		return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static boolean showsIcon(ViewGroup icons, int index) {
		// An icon counts as shown once its background bitmap has loaded.
		return ((BitmapDrawable) icons.getChildAt(index).getBackground()).getBitmap() != null;
	}

	@Test
	public void theTipsImageRotatesOverTheAppsAndIsFetchedWhenMissing() throws Exception {
		// The start asked for the first app's image, which was not stored, so it fetched it.
		AppActivity activity = Host.start();

		// The start fetched spider's image, so the first call names it. The calls then rotate
		// through the generic image, star's image (stored by then) and back to spider.
		assertEquals("hd_tips_btn_icn_spider.png", activity.checkNewAppsButton());
		assertEquals("hd_other_apps.png", activity.checkNewAppsButton());
		assertTrue(activity.m_fileMgr.fileExists("hd_tips_btn_icn_star.png", true));
		assertEquals("hd_tips_btn_icn_star.png", activity.checkNewAppsButton());
		assertEquals("hd_tips_btn_icn_spider.png", activity.checkNewAppsButton());
	}

	@Test
	public void theCrossPromotionScreenShowsAnIconForEachAppFetchedOnceThenCached() throws Exception {
		AppActivity activity = Host.start();
		// The icons are fetched from the site named by configUrl, which is given here without the
		// trailing slash.
		storeConfigUrl(activity, Host.siteUrl().replaceAll("/$", ""));

		ViewGroup icons = openCrossPromo(activity);
		assertEquals(2, icons.getChildCount());
		assertTrue(showsIcon(icons, 0) && showsIcon(icons, 1));
		// A fetched icon is cached in the files directory under its app's name with an @2x suffix.
		assertTrue(new File(activity.getFilesDir(), "icn_med_star@2x.png").exists());

		// Nothing listens at the new url, so the second screen can only show icons from that
		// cache.
		storeConfigUrl(activity, Host.deadUrl());
		icons = openCrossPromo(activity);
		assertTrue(showsIcon(icons, 0) && showsIcon(icons, 1));
	}

	@Test
	public void theConfigIsTheBundledOneUntilADownloadedOneReadsAndMissingKeysGiveNothing() throws Exception {
		AppActivity activity = Host.start();

		assertNotNull(ConfigHelper.loadPlist(activity));
		// Before any download, the bundled plist supplies these values.
		assertEquals("http://localhost:8000", ConfigHelper.getConfigUrl());
		assertEquals(24, ConfigHelper.getUpdateFrequencyInHours());
		assertEquals("http://localhost:8000/analytics", ConfigHelper.getAnalyticsUrl());
		assertEquals(60, ConfigHelper.getAnalyticsRefresh());

		storePlist(activity, "<dict><key>configUrl</key><string>http://downloaded.test</string></dict>");
		ConfigHelper.loadPlist(activity);
		assertEquals("http://downloaded.test", ConfigHelper.getConfigUrl());
		// Keys that the stored plist lacks come back as -1 and null, not as the bundled values.
		assertEquals(-1, ConfigHelper.getUpdateFrequencyInHours());
		assertNull(ConfigHelper.getAnalyticsUrl());

		// A plist cut off mid-dict fails to read, and the bundled config is used again.
		storePlist(activity, "<dict><key>configUrl</key>");
		ConfigHelper.loadPlist(activity);
		assertEquals("http://localhost:8000", ConfigHelper.getConfigUrl());
	}
}
