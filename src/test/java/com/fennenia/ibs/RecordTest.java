/*
 * Opens the record dialog from the music dialog's record button and checks how its record, play,
 * stop and done buttons drive the MediaRecorder, the player and one another's states.
 * openRecordDialog first stores a one-byte recording so that play has a file. The dialog's
 * recorder is read by reflection because the tests need its Robolectric shadow. Two nested
 * shadows, a recorder whose prepare throws and an asset manager that can't open the scene image,
 * apply only to the tests that opt in through Config.
 */
package com.fennenia.ibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.media.MediaRecorder;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The record dialog. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	/** A device whose recorder fails. */
	@Implements(MediaRecorder.class)
	public static class FailingRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void prepare() {
			// Thrown from prepare, so the failure reaches the dialog while it starts to record.
			throw new IllegalStateException("no recorder");
		}
	}

	/** A package whose scene image can't be opened. */
	@Implements(AssetManager.class)
	public static class NoSceneImage extends ShadowArscAssetManager14 {
		@Implementation
		protected static long nativeOpenAsset(long ptr, String fileName, int accessMode) throws FileNotFoundException {
			// Only this one asset fails, and every other name opens through the normal shadow.
			if (fileName.equals("images/Mini_Screen1.png"))
				throw new FileNotFoundException(fileName);
			return ShadowArscAssetManager14.nativeOpenAsset(ptr, fileName, accessMode);
		}
	}

	private AppActivity m_activity;

	/** Starts the app with a recording in place (the recorder here writes none) and opens the dialog as the user does. */
	private Dialog openRecordDialog() throws Exception {
		m_activity = Host.start();
		// The recorder shadow writes no file, so this byte is what the recording entry and play
		// find.
		Files.write(recording().toPath(), new byte[1]);
		Host.renderer(m_activity).editMusic();
		ShadowLooper.idleMainLooper();
		// Clicking button2, the music dialog's record button, opens the record dialog over it.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private File recording() {
		// This is the same external path that the recorder must be told to write to.
		return new File(m_activity.m_fileMgr.getExternalAppStorageDir(true), "Recording.3gp");
	}

	private static MediaRecorder recorder(Dialog dialog) throws Exception {
		Field field = RecordDialog.class.getDeclaredField("m_recorder");
		field.setAccessible(true);
		return (MediaRecorder) field.get(dialog);
	}

	private static ToggleButton button(Dialog dialog, int id) {
		return dialog.findViewById(id);
	}

	@Test
	public void recordsPlaysStopsAndDonePlaysTheRecording() throws Exception {
		Dialog dialog = openRecordDialog();
		assertTrue(dialog instanceof RecordDialog);
		assertEquals("Recording", m_activity.m_musicName);
		// Opening the dialog selects the recording and plays the stored one.
		assertTrue(Host.playing());

		button(dialog, R.id.recordButton).performClick();
		ShadowMediaRecorder recorder = shadowOf(recorder(dialog));
		// Record starts the recorder on the external Recording.3gp, checks the record button,
		// makes it unclickable and stops the music.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(recording().getAbsolutePath(), recorder.getOutputPath());
		assertTrue(button(dialog, R.id.recordButton).isChecked());
		assertFalse(button(dialog, R.id.recordButton).isClickable());
		assertNull(m_activity.m_music);

		button(dialog, R.id.playButton).performClick();
		// Play ends recording first: the recorder is released before the recording plays.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(Host.playing());

		button(dialog, R.id.stopButton).performClick();
		assertNull(m_activity.m_music);
		assertTrue(button(dialog, R.id.stopButton).isChecked());

		dialog.findViewById(R.id.doneButton).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(Host.playing());
	}

	@Test
	public void theRecordingStopsAtItsLimitAndAnEarlierStopTakesTheLimitBack() throws Exception {
		Dialog dialog = openRecordDialog();

		button(dialog, R.id.recordButton).performClick();
		ShadowMediaRecorder recorder = shadowOf(recorder(dialog));
		// Forty seconds of main looper time pass the dialog's recording limit. The limit then
		// releases the recorder and checks stop by itself.
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(button(dialog, R.id.stopButton).isChecked());

		button(dialog, R.id.recordButton).performClick();
		// The test expects playback to last through the next 40 seconds, so the limit posted for
		// this short recording must no longer act once stop is pressed.
		button(dialog, R.id.stopButton).performClick();
		button(dialog, R.id.playButton).performClick();
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		assertTrue(Host.playing());
	}

	@Test
	@Config(shadows = FailingRecorder.class)
	public void aRecorderFailureSaysSoAndLeavesTheDialogStopped() throws Exception {
		Dialog dialog = openRecordDialog();

		button(dialog, R.id.recordButton).performClick();
		// A failed prepare shows the alert and leaves no recorder. Record becomes clickable again
		// and stop is checked, as if recording had stopped.
		assertEquals("Unable to record on this device.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(recorder(dialog));
		assertTrue(button(dialog, R.id.recordButton).isClickable());
		assertTrue(button(dialog, R.id.stopButton).isChecked());
	}

	@Test
	@Config(shadows = NoSceneImage.class)
	public void theDialogOpensWithoutItsSceneImage() throws Exception {
		Dialog dialog = openRecordDialog();

		assertTrue(dialog.isShowing());
		// Without the image the view stays empty, yet the dialog shows and the recording plays.
		assertNull(((ImageView) dialog.findViewById(R.id.sceneImage)).getDrawable());
		assertTrue(Host.playing());
	}

	@Test
	public void aPauseClosesTheDialogAndPausesTheMusic() throws Exception {
		Dialog dialog = openRecordDialog();

		// Pausing the activity closes the dialog and pauses the player, and resume starts the
		// player again.
		Host.sController.pause();
		assertFalse(dialog.isShowing());
		assertEquals(ShadowMediaPlayer.State.PAUSED, Host.sPlayer.getState());
		Host.sController.resume();
		assertTrue(Host.playing());
	}
}
