/*
 * Opens the music dialog the way the engine does and drives its list, toggle and record button,
 * checking the chosen name, the player and the dialogs that appear. The list holds the game music,
 * English (which ships in the assets), Spanish (which is downloaded) and the recording, in that
 * order. choose clicks an item and idles the main looper so the choice's posted work finishes.
 * Downloads run inline through Host's executor unless a test swaps in one that holds or drops
 * them.
 */
package com.fennenia.ibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The music dialog and choosing music. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/** The engine opens the music dialog. */
	private static Dialog editMusic(AppActivity activity) throws Exception {
		// editMusic posts the dialog, so the looper runs before the latest dialog is read.
		Host.renderer(activity).editMusic();
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	private static void choose(Dialog dialog, int index) {
		shadowOf((ListView) dialog.findViewById(R.id.listView1)).performItemClick(index);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void dialogListsTheTitlesWithTheCurrentOneCheckedAndDoneClosesIt() throws Exception {
		Dialog dialog = editMusic(Host.start());
		ListView list = dialog.findViewById(R.id.listView1);

		// There are four titles when a microphone is present. Index 0, the game music, is checked
		// at the start, and button2 is the record button.
		assertEquals(4, list.getCount());
		assertEquals("My Recording", list.getItemAtPosition(3));
		assertEquals(0, list.getCheckedItemPosition());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.button2).getVisibility());
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void toggleStopsAndPlaysTheMusicAndHidesTheListAndRecord() throws Exception {
		AppActivity activity = Host.start();
		Dialog dialog = editMusic(activity);
		choose(dialog, 1);
		View toggle = dialog.findViewById(R.id.toggleButton1);

		// Toggling off stops the music, hides the list and disables record. Toggling on again
		// replays the chosen English track and enables record.
		toggle.performClick();
		assertNull(activity.m_music);
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.listView1).getVisibility());
		assertFalse(dialog.findViewById(R.id.button2).isEnabled());
		toggle.performClick();
		assertTrue(Host.plays("sounds/English.mp3"));
		assertTrue(dialog.findViewById(R.id.button2).isEnabled());
	}

	@Test
	public void recordIsHiddenWithoutAMicrophone() throws Exception {
		Dialog dialog = editMusic(Host.start(Host.siteUrl(), false));

		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.button2).getVisibility());
		// Without a microphone, the recording entry leaves the list as well as the record button.
		assertEquals(3, ((ListView) dialog.findViewById(R.id.listView1)).getCount());
	}

	@Test
	public void choosingBundledMusicPlaysItAndTheGameMusicHandsItBack() throws Exception {
		AppActivity activity = Host.start();
		Dialog dialog = editMusic(activity);

		choose(dialog, 1);
		assertEquals("English", activity.m_musicName);
		assertTrue(Host.plays("sounds/English.mp3"));
		// Going back to index 0 names the game music "Pizzs" and drops the activity's player,
		// leaving the music to the engine.
		choose(dialog, 0);
		assertEquals("Pizzs", activity.m_musicName);
		assertNull(activity.m_music);
	}

	@Test
	public void missingMusicIsDownloadedWithProgressThenStoredAndPlayed() throws Exception {
		AppActivity activity = Host.start();
		Dialog dialog = editMusic(activity);
		List<Runnable> downloads = new ArrayList<>();
		// Queuing the download instead of running it keeps the progress dialog up until the test
		// runs it.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);

		choose(dialog, 2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Running the task and then idling delivers its end on the main looper. That closes the
		// progress dialog, stores Spanish.mp3 in external storage and plays it.
		downloads.remove(0).run();
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.m_fileMgr.fileExists("Spanish.mp3", true));
		assertEquals("Spanish", activity.m_musicName);
		assertTrue(Host.playing());

		// Stored music plays without a download.
		choose(dialog, 1);
		choose(dialog, 2);
		// The queue is still empty, so the second choice of Spanish played the stored file without
		// a new download.
		assertTrue(downloads.isEmpty());
		assertTrue(Host.playing());
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		// Nothing listens at deadUrl, so the connection fails and the network alert shows.
		Dialog dialog = editMusic(Host.start(Host.deadUrl(), true));

		choose(dialog, 2);
		assertEquals("Unable to connect to server. Please check network settings.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aDownloadCutOffSaysSoAndKeepsNoPartOfTheFile() throws Exception {
		// Under cut/ the server sends half of each file and then drops the connection. The app
		// reports storage trouble and leaves no Spanish.mp3 behind.
		AppActivity activity = Host.start(Host.siteUrl() + "cut/", true);

		choose(editMusic(activity), 2);
		assertEquals("Unable to store music. Please check storage space on device.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(activity.m_fileMgr.fileExists("Spanish.mp3", true));
	}

	@Test
	public void backOnTheProgressDialogReturnsToEnglish() throws Exception {
		AppActivity activity = Host.start();
		Dialog dialog = editMusic(activity);
		// An executor that drops the task keeps the progress dialog open for Back to cancel.
		ShadowPausedAsyncTask.overrideExecutor(download -> { });

		choose(dialog, 2);
		ShadowDialog.getLatestDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		// Cancelling falls back to English, checked at index 1 and playing.
		assertEquals("English", activity.m_musicName);
		assertEquals(1, ((ListView) dialog.findViewById(R.id.listView1)).getCheckedItemPosition());
		assertTrue(Host.plays("sounds/English.mp3"));
	}

	@Test
	public void theRecordingWithoutARecordingOpensTheRecordDialog() throws Exception {
		AppActivity activity = Host.start();

		// With no recording stored, choosing it opens the record dialog, names the music
		// "Recording" and plays nothing.
		choose(editMusic(activity), 3);
		assertTrue(ShadowDialog.getLatestDialog() instanceof RecordDialog);
		assertEquals("Recording", activity.m_musicName);
		assertNull(activity.m_music);
	}
}
