/*
 * Drives the engine's calls into the activity through the renderer that Host takes from the GL
 * view, then checks what appears on the main thread: alert dialogs, whether the activity finishes,
 * sound slots, textures, music and saved preferences. Most engine calls post their work, so each
 * check first idles the main looper. lastAlert and ok bundle that idling with reading or
 * confirming the latest alert. withGl feeds the renderer a proxy GL whose only real answers are
 * texture ids and empty strings.
 */
package com.fennenia.ibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.fennenia.base.BasicRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/** Errors, calls from the engine, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	/**
	 * The alert is posted rather than shown at once, so the looper must run before the latest one
	 * exists.
	 */
	private static AlertDialog lastAlert() {
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog alert) {
		// Idling after the click lets whatever the OK button posted, such as finishing the
		// activity, run before the test checks.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String message(AlertDialog alert) {
		return shadowOf(alert).getMessage().toString();
	}

	@Test
	public void anErrorShowsADialogTitledWithTheAppWhoseOkClosesTheAppWhenAsked() throws Exception {
		AppActivity activity = Host.start();

		Host.renderer(activity).showErrorMsg("Scene failed", true);
		AlertDialog alert = lastAlert();
		// The title is the app's name, and the message is the text the engine passed.
		assertEquals("IBS", shadowOf(alert).getTitle().toString());
		assertEquals("Scene failed", message(alert));
		ok(alert);
		assertFalse(alert.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void errorsThatLeaveTheAppOpenAndThoseThatCloseIt() throws Exception {
		AppActivity activity = Host.start();
		BasicRenderer engine = Host.renderer(activity);

		// With false, OK only closes the alert and the activity keeps running.
		engine.showErrorMsg("Try again", false);
		ok(lastAlert());
		assertFalse(activity.isFinishing());
		activity.onLowMemory();
		assertEquals("Running Low on Memory!", message(lastAlert()));
		ok(lastAlert());
		assertFalse(activity.isFinishing());

		// Kept so the next step can show that an empty message opens no new dialog yet still
		// finishes the activity.
		Dialog shown = ShadowDialog.getLatestDialog();
		engine.showErrorMsg("", true);
		ShadowLooper.idleMainLooper();
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());

		activity = Host.start();
		// The activity serves as the Handler's callback, and a message with what 0 finishes it
		// without any dialog.
		new Handler(activity).sendEmptyMessage(0);
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aMissingSoundEffectSaysSoAndAFreedSlotIsReused() throws Exception {
		BasicRenderer engine = Host.renderer(Host.start());

		// A missing sound still takes a slot and shows the alert, and the second load gets slot 1.
		assertEquals(0, engine.loadSoundEffect("Splash"));
		assertEquals("File Missing : Splash", message(lastAlert()));
		assertEquals(1, engine.loadSoundEffect("Splash"));
		// Play and stop on the slot of a missing sound must not throw.
		engine.playSoundEffect(1, true);
		engine.stopSoundEffect(1);
		// Freeing slot 0 lets the next load reuse it, and the load after that goes to 2, the next
		// unused slot.
		engine.unloadSoundEffect(0);
		assertEquals(0, engine.loadSoundEffect("Splash"));
		assertEquals(2, engine.loadSoundEffect("Splash"));
	}

	/** The GL host's part: texture ids from 1 up, and no extensions. */
	private static BasicRenderer withGl(BasicRenderer engine) {
		int[] next = {1};
		// Every GL call returns null except two. glGetString returns an empty string, so there are
		// no extensions. glGenTextures fills the array with ids counting up from next, so the
		// first texture is 1.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			if (method.getName().equals("glGenTextures")) {
				for (int i = 0; i < (int) args[0]; i++) {
					((int[]) args[1])[i] = next[0]++;
				}
			}
			return method.getName().equals("glGetString") ? "" : null;
		});
		// The surface is created and then changed to 800 by 480, in the order GL reports them,
		// before any texture loads.
		engine.onSurfaceCreated(gl, null);
		engine.onSurfaceChanged(gl, 800, 480);
		return engine;
	}

	@Test
	public void texturesArePaddedToPowersOfTwoOrSplitIntoTiles() throws Exception {
		BasicRenderer engine = withGl(Host.renderer(Host.start()));

		// The first field is the id from withGl. The 100 by 74 image pads to 128 by 128, and at
		// scale 0.5 the 50 by 36 image pads to 64 by 64 with id 2.
		assertEquals("1,100,74,128,128", engine.loadTexture("images/hd_other_apps.png", 1f, false, 0, 0));
		assertEquals("2,50,36,64,64", engine.loadTexture("images/hd_other_apps.png", 0.5f, false, 0, 0));
		// 1300 x 300: columns 1024, 256, 16, 4 and rows 256, 32, 8, 4, column by column.
		String tiles = engine.loadTexture("images/Mini_Screen1.png", 2f, true, 1300, 300);
		// Four columns by four rows make sixteen tiles with ids 3 to 18, after the two single
		// textures took 1 and 2, so the first tile carries 3 and the last 18.
		assertTrue(tiles.startsWith("0,1300,300,0,0,3,512,172,1024,256,4,512,28,1024,32,"));
		assertTrue(tiles.endsWith(",18,1298,2,4,4"));
	}

	@Test
	public void theStoredTipsImageIsATextureToo() throws Exception {
		AppActivity activity = Host.start();
		BasicRenderer engine = withGl(Host.renderer(activity));

		// Once the engine has the tips image name, loading that image by its images/ path must
		// succeed as texture 1, padded to 128 by 128.
		engine.setTipsImageName(activity.checkNewAppsButton());
		assertEquals("1,100,74,128,128", engine.loadTexture("images/hd_tips_btn_icn_spider.png", 1f, false, 0, 0));
	}

	@Test
	public void theTipsMusicPlaysWithoutChangingTheChoiceAndStops() throws Exception {
		AppActivity activity = Host.start();
		BasicRenderer engine = Host.renderer(activity);

		// Tips music plays its own asset but leaves the user's choice, m_musicName, untouched.
		engine.playMusic("Tips");
		ShadowLooper.idleMainLooper();
		assertTrue(Host.plays("sounds/English_Tips.mp3"));
		assertEquals("Pizzs", activity.m_musicName);
		engine.stopMusic();
		ShadowLooper.idleMainLooper();
		assertNull(activity.m_music);
	}

	@Test
	public void pauseSavesThePreferencesClosesDialogsAndPausesTheMusicWhichResumeResumes() throws Exception {
		AppActivity activity = Host.start();
		// The test expects pause to save appUsageCounter as 1 after this one start and one
		// checkNewAppsButton call.
		activity.checkNewAppsButton();
		activity.playMusic("English");
		activity.showMusicDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();

		// Pause must save the counter, the update time and an "fc" entry, close the open music
		// dialog and pause the player. Resume then starts English again.
		Host.sController.pause();
		SharedPreferences prefs = activity.getSharedPreferences("IBSPrefs", Context.MODE_PRIVATE);
		assertEquals(1, prefs.getInt("appUsageCounter", 0));
		assertTrue(prefs.getLong("lastUpdateTime", 0) > 0);
		assertTrue(prefs.contains("fc"));
		assertFalse(dialog.isShowing());
		assertEquals(ShadowMediaPlayer.State.PAUSED, Host.sPlayer.getState());
		Host.sController.resume();
		assertTrue(Host.plays("sounds/English.mp3"));
	}
}
