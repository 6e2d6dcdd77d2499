/*
 * Starts the app, through Host or straight from Robolectric, and checks what the start sets up.
 * That covers the GL view as content, the version code, which music list is read, the tips image
 * handed to the engine, and when a fresh list is fetched. Preferences saved before the start set
 * the usage counter and the update time.
 */
package com.fennenia.ibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The start. Run it alone to start the app: mvn test -Dtest=StartTest */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("IBSPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void showsTheGlViewAndHandsTheEngineTheMusicList() throws Exception {
		AppActivity activity = Host.start();

		// The GL view must be the first child of the content view.
		assertSame(activity.m_glView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("1", activity.m_versionCode);
		// The downloaded XML, which names the test's site, comes before the bundled one.
		assertEquals(Host.siteUrl(), activity.m_xmlReader.url());
		assertEquals(Arrays.asList("Game Music", "English", "Spanish", "My Recording"), activity.m_xmlReader.musicTitleArray());
		assertEquals("spider,star", activity.m_xmlReader.attrValue("newAppsImages"));
		// The tips image name reaches the renderer through the GL thread's queue, so the test
		// waits for that queue before reading it.
		Host.glIdle(activity);
		// The first app's image is not stored yet, so the engine starts on the generic image.
		assertEquals("hd_other_apps.png", Host.renderer(activity).getTipsImageName());
	}

	@Test
	public void readsTheBundledListWithoutADownloadAndTheSavedUsageCount() throws Exception {
		prefs().edit().putInt("appUsageCounter", 1).putLong("lastUpdateTime", System.currentTimeMillis()).commit();
		// The stored tips image of the second app, so nothing is fetched from the bundled site.
		File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		Files.write(new File(storage, "hd_tips_btn_icn_star.png").toPath(), new byte[1]);
		// The activity is built directly, so no downloaded list exists and the bundled one, naming
		// localhost:8000, is read. The recent update time means no fresh list is due.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		assertEquals("http://localhost:8000/", activity.m_xmlReader.url());
		Host.glIdle(activity);
		// With the counter at 1 the start picks the second app, star, whose image is already
		// stored.
		assertEquals("hd_tips_btn_icn_star.png", Host.renderer(activity).getTipsImageName());
	}

	@Test
	public void fetchesAFreshListOnlyOnceItsPeriodHasPassed() throws Exception {
		File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IBSMusic.xml");
		// Twenty-three hours back is still inside the period, so pause saves the time unchanged
		// and the stored list keeps the test site's url.
		long recent = System.currentTimeMillis() - 23 * 3600000L;
		prefs().edit().putLong("lastUpdateTime", recent).commit();
		Host.start();
		// Pause writes the preferences, so they are read only after it.
		Host.sController.pause();
		assertEquals(recent, prefs().getLong("lastUpdateTime", 0));
		assertTrue(Files.readString(stored.toPath()).contains(Host.siteUrl()));

		// Twenty-five hours back is past the period, so the start fetches the site's list and
		// stores it as is, and pause saves a newer time.
		long old = System.currentTimeMillis() - 25 * 3600000L;
		prefs().edit().putLong("lastUpdateTime", old).commit();
		Host.start();
		Host.sController.pause();
		assertTrue(prefs().getLong("lastUpdateTime", 0) > old);
		assertEquals(Files.readString(Host.SITE.resolve("IBSMusic.xml")), Files.readString(stored.toPath()));
	}
}
