package com.fennenia.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.fennenia.ibs.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;

/**
 * Base activity that hosts the GL view and owns the music, record, progress and error dialogs.
 * Subclasses supply names and behaviour through the do* hooks at the bottom. Any Handler message
 * finishes the activity.
 */
public class BaseActivity extends Activity implements Handler.Callback, AdapterView.OnItemClickListener,
		DialogInterface.OnCancelListener {

	private static final int kMusicDialog = 0;
	protected static final int kRecordDialog = 1;
	private static final int kProgressDialog = 2;
	private static final int kErrorDialog = 3;

	// Child's get to change this.
	protected static final int kSceneCount = 8;
	public String m_sceneArray[] = {""};

	// Instance
	public static BaseActivity sInstance;

	// Needed to be public.
	public String m_currentScene;
	public String m_versionCode;

	// Data.
	private String m_errorMsg;
	private DownloadFileAsync m_downloadFileAsync;
	private int m_musicIndex;
	private int m_appUsageCounter;
	private boolean m_canRecord;
	private long m_lastUpdateTime;
	private int m_failedCount;
	private boolean m_errorState;
	public boolean m_musicOn;
	public XmlDuckReader m_xmlReader;

	// Complex objects.
	public FileMgr m_fileMgr;
	public BasicGLSurfaceView m_glView;
	public String m_musicName;
	public SoundEffect m_music;
	private ListView m_musicListView;
	private Dialog m_musicDialog;
	private Dialog m_recordDialog;
	private ProgressDialog m_progressDialog;
	private Dialog m_errorDialog;
	private Button m_recordButton;
	protected boolean exitOnPause;

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the static always points at the most recently created
		// instance.
		sInstance = this;
		super.onCreate(savedInstanceState);

		// Init.
		m_canRecord = true;
		m_currentScene = "";
		m_downloadFileAsync = null;

		m_errorDialog = null;
		m_fileMgr = new FileMgr(this);

		m_music = null;
		m_musicDialog = null;
		m_musicIndex = -1;
		m_musicListView = null;
		m_musicOn = true;
		m_progressDialog = null;
		m_recordButton = null;
		m_recordDialog = null;

		// True if we encountered an error that should "close" the app.
		m_errorState = false;
		// Hardware volume keys adjust the music stream, not the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Get values.
		System.loadLibrary(doGetLibName());
		logMessage("Java Init");
		// These three keys are written back in onPause. Missing keys default to 0 on first run.
		SharedPreferences prefs = getSharedPreferences(doGetPrefsName(), Context.MODE_PRIVATE);
		m_appUsageCounter = prefs.getInt("appUsageCounter", 0);
		m_failedCount = prefs.getInt("fc", 0);
		m_lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
		doLoadPrefs(prefs);
		
		// Failures are swallowed. If the lookup throws, m_versionCode stays null and m_canRecord
		// stays true.
		try {
			// Get our version.
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			m_versionCode = String.valueOf(info.versionCode);
			
			// Check whether recording is possible.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				m_canRecord = manager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
			}

		} catch (Exception ex) {
		}

		// Create our main view.
		m_glView = new BasicGLSurfaceView(this);
		// From API 11 the EGL context survives pause, so the native engine is kept alive until
		// onDestroy. Below 11 it is stopped in onStop and rebuilt in onStart. exitOnPause chooses
		// between these two paths everywhere else.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_glView.setPreserveEGLContextOnPause(true); // Preserve the EGL context on pause.
			exitOnPause = false;
		} else {
			exitOnPause = true;
		}
		setContentView(m_glView);
	}
	
	protected void doTipsImageClicked() {
		// Start the cross-promo activity on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(BaseActivity.this, CrossPromoActivity.class);
				startActivity(intent);
			}
		});
	}


	/**
	 * Rotates through the comma-separated "newAppsImages" list by usage count. For "a,b,c" with a
	 * count of 4, entry 4 % 3 = 1 ("b") is picked. The count advances only when an image can be
	 * shown, so a file still downloading is retried on the next call. Requires m_xmlReader to be
	 * loaded.
	 */
	public String checkNewAppsButton() {
		// Load and parse the app buttons.
		String str = m_xmlReader.attrValue("newAppsImages");
		if (str == null) {
			return "";
		}

		// A limit of -1 keeps trailing empty entries, so "a," gives two entries and the empty one
		// maps to the generic image.
		String[] buttons = str.split(",", -1);
		if (buttons.length == 1) {
			if (buttons[0].length() == 0) {
				// Nothing.
				return "";
			}
		}

		// Keeps the saved counter bounded. Restarting at 0 still yields a valid index.
		if (m_appUsageCounter > 100000) {
			m_appUsageCounter = 0;
		}
		String button = buttons[m_appUsageCounter % buttons.length];
		if (button.length() == 0) {
			m_appUsageCounter++;
			return "hd_other_apps.png";
		}

		// Let the subclass check for the image.
		if (doCheckAppImage(button)) {
			m_appUsageCounter++;
			return "hd_tips_btn_icn_" + button + ".png";
		}

		// Use the stored image or download it.
		str = "hd_tips_btn_icn_" + button + ".png";
		if (m_fileMgr.fileExists(str, true)) {
			m_appUsageCounter++;

		} else {
			// The download is asynchronous and not kept in m_downloadFileAsync, so this call shows
			// the generic image. The "image" type makes onPostExecute report nothing.
			new DownloadFileAsync().execute(new String[] { str, "image", "true" });
			str = "hd_other_apps.png";
		}
		return str;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	//////////////////////////////////////////////////
	// Methods
	//////////////////////////////////////////////////

	public void gotoScene(int index) {
		// Scene ids in the renderer are offset by 2.
		m_glView.gotoScene(index + 2);
	}

	public void logMessage(String msg) {
	}

	public void playMusic() {
		playMusic(m_musicName);
	}

	public void playMusic(String name) {

	}

	public void playMusic(String key, String name) {
	}

	public void stopMusic() {
		if (m_music != null) {
			m_music.stop();
			m_music.release();
			m_music = null;
		}
	}

	public void pauseMusic() {
		if (m_music != null) {
			m_music.pause();
		}
	}

	public void resumeMusic() {
		if (m_music != null) {
			m_music.resume();
		}
	}

	/**
	 * Each id is built once and reused by showDialog until removeDialog. Every end* method removes
	 * its dialog, so the next show rebuilds it from current state.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case kMusicDialog: {
			// Mute sound effects unless the "Pizzs" music is selected.
			if (m_musicName.compareTo("Pizzs") != 0) {
				// m_musicName must be non-null before the music dialog is shown, or compareTo
				// throws.
				m_glView.setSoundEffectsOn(false);
			}

			dialog = new Dialog(this, R.style.MyTheme);
			m_musicDialog = dialog;
			m_musicDialog.setCancelable(false);
			dialog.setContentView(R.layout.music);

			// Create the list of music.
			m_musicListView = (ListView) dialog.findViewById(R.id.listView1);
			m_musicListView.setItemsCanFocus(false);
			m_musicListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			m_musicListView.setOnItemClickListener(this);
			m_musicListView.setAdapter(new ArrayAdapter<String>(this, R.layout.music_list_items, m_xmlReader.musicTitleArray()));
			m_musicListView.setItemChecked(m_xmlReader.musicIndex(m_musicName), true);

			// Create the button.
			Button button = (Button) dialog.findViewById(R.id.button1);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					endMusicDialog();
				}
			});

			// Record button.
			m_recordButton = (Button) dialog.findViewById(R.id.button2);
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			if (m_canRecord) {
				m_recordButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDialog(kRecordDialog);
					}
				});

				m_recordButton.setEnabled(m_musicOn);
			} else {
				m_recordButton.setVisibility(View.INVISIBLE);
			}

			// On/Off button.
			ToggleButton toggle = (ToggleButton) dialog.findViewById(R.id.toggleButton1);
			toggle.setChecked(m_musicOn);
			toggle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_musicOn = ((ToggleButton) v).isChecked();

					// Show and hide button.
					m_musicListView.setVisibility(m_musicOn ? View.VISIBLE : View.INVISIBLE);
					if (m_canRecord) {
						m_recordButton.setEnabled(m_musicOn);
					}

					if (m_musicOn) {
						playMusic();
					} else {
						stopMusic();
					}
					doMusicOnOff();
				}
			});

			// Hide or show the ListView.
			m_musicListView.setVisibility(m_musicOn ? View.VISIBLE : View.INVISIBLE);
			break;
		}

		// Relies on the music dialog being open, because m_musicListView is used. The record
		// button inside that dialog is the only caller.
		case kRecordDialog: {
			// Stop the music before recording.
			stopMusic();

			// Select the recording entry.
			m_musicName = "Recording";
			m_musicListView.setItemChecked(m_xmlReader.musicIndex(m_musicName), true);

			// Record it.
			dialog = doCreateRecordDialog();
			m_recordDialog = dialog;
			// doCreateRecordDialog must return a dialog here. The default hook returns null.
			dialog.setCancelable(false);
			break;
		}

		case kProgressDialog: {
			// Create the Progress Dialog.
			m_progressDialog = new ProgressDialog(this);
			m_progressDialog.setMessage("Downloading music...");
			m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_progressDialog.setProgress(0);
			m_progressDialog.setCancelable(true);
			// Cancelling with the back key routes through onCancel to endProgressDialog(true).
			m_progressDialog.setOnCancelListener(this);
			m_progressDialog.show();
			dialog = m_progressDialog;
			break;
		}

		case kErrorDialog:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(m_errorMsg);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					endErrorDialog();
				}
			});
			m_errorDialog = builder.create();
			m_errorDialog.setOnCancelListener(this);
			m_errorDialog.show();
			dialog = m_errorDialog;
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Only the progress and error dialogs register this listener.
	 */
	public void onCancel(DialogInterface dialog) {
		// Handle cancel message.
		if (dialog == m_progressDialog) {
			endProgressDialog(true);

		} else if (dialog == m_errorDialog) {
			endErrorDialog();
		}
	}

	/**
	 * The activity closes only when the latest showErrorMsg(msg, true) set m_errorState.
	 */
	public void endErrorDialog() {
		m_errorDialog.dismiss();
		removeDialog(kErrorDialog);
		m_errorDialog = null;

		// Error occurred so we can exit app.
		if (m_errorState) {
			finish();
		}
	}

	public void endRecordDialog() {
		// We're done recording, so stop the music and start the scene music.
		stopMusic();
		// m_musicName was set to "Recording" when the record dialog opened, so playback restarts
		// with that entry.
		playMusic();
		m_recordDialog.dismiss();
		removeDialog(kRecordDialog);
		m_recordDialog = null;
	}

	public void endMusicDialog() {
		m_musicDialog.dismiss();
		removeDialog(kMusicDialog);
		m_musicDialog = null;

		// Turn the sound back on.
		m_glView.setSoundEffectsOn(true);
		hideSystemUI();
	}

	/**
	 * cancel(false) lets the current transfer run to its end. A cancelled AsyncTask skips
	 * onPostExecute, so the chain in endDownloadingMusic stops. From onPause, canceled is false
	 * and no music is restarted.
	 */
	public void endProgressDialog(boolean canceled) {
		// Stop the download from happening.
		m_downloadFileAsync.cancel(false);
		removeDialog(kProgressDialog);
		m_progressDialog = null;

		// Reset the music.
		m_musicName = "English";
		m_musicListView.setItemChecked(m_xmlReader.musicIndex(m_musicName), true);

		// We can now play the selected music.
		if (canceled) {
			playMusic();
		}
	}

	public void tipsImageClicked() {
		doTipsImageClicked();
	}

	public void hideSystemUI() {
		// The immersive flags need API 19 (KitKat) or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			m_glView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			// Asks the parent to re-read the view's flags so they take effect at once.
			if (m_glView.getParent() != null) {
				m_glView.getParent().recomputeViewAttributes(m_glView);
			}
		}
	}

	//////////////////////////////////////////////////
	// Events.
	//////////////////////////////////////////////////

	public void showMusicDialog() {
		showDialog(kMusicDialog);
	}

	/**
	 * Uses the one-argument form, so the app closes afterwards only if an earlier error set
	 * m_errorState.
	 */
	@Override
	public void onLowMemory() {
		// Warn the user about low memory.
		showErrorMsg("Running Low on Memory!");
	}

	public void onItemClick(AdapterView<?> listView, View v, int index, long row) {
		// We now changed the music.
		doMusicChanged(index);
	}

	//////////////////////////////////////////////////
	// Sub-classes.
	//////////////////////////////////////////////////

	public boolean handleMessage(Message msg) {
		// Exit on any message.
		finish();

		// False in case we get more messages.
		return false;
	}

	//////////////////////////////////////////////////
	// Activity Overrides.
	//////////////////////////////////////////////////

	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		// When the GL context is preserved, only set up once.
		if (exitOnPause || m_xmlReader == null) {
			// The first start always runs this block. When exitOnPause is true it runs on every
			// start, since onStop stopped the native engine.
			logMessage("AppActivity.onStart");

			// Create the XML Reader.
			m_xmlReader = new XmlDuckReader(this, doGetXmlName(), m_canRecord);
			// Must load before checkNewAppsButton and the attribute loop read from the reader.
			m_xmlReader.loadXmlData();

			// Fetch a fresh XML for the next start once the update period has passed.
			if (System.currentTimeMillis() - m_lastUpdateTime > m_xmlReader.updateFrequency() * DateUtils.HOUR_IN_MILLIS) {
				startDownloadingXml();
			}

			// Start the GL Engine in the JNI.
			m_glView.startNative();

			// Set the tips image.
			m_glView.setTipsImageName(checkNewAppsButton());
			// queueEvent keeps order, so the renderer receives these after startNative.
			m_glView.setAttribute("versionCode", m_versionCode);

			// Set all the Map attributes.
			Set<Map.Entry<String, String>> set = m_xmlReader.attrNameValueSet();
			for (Map.Entry<String, String> entry : set) {
				m_glView.setAttribute(entry.getKey(), entry.getValue());
			}
		}

		// Do any other Activity stuff.
		super.onStart();
	}

	@Override
	protected void onResume() {
		logMessage("AppActivity.onResume");
		super.onResume();
		// GLSurfaceView requires this call to restart its render thread.
		m_glView.onResume();
		hideSystemUI();

		// We retain our views and do not destroy them.
		if (!exitOnPause) {
			resumeMusic();
		}
	}

	@Override
	protected void onPause() {
		// Save some preferences.
		SharedPreferences prefs = getSharedPreferences(doGetPrefsName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("appUsageCounter", m_appUsageCounter);
		editor.putInt("fc", m_failedCount);
		editor.putLong("lastUpdateTime", m_lastUpdateTime);
		doSavePrefs(editor);
		// Preferences are written first, so the counters survive even if a dialog below finishes
		// the activity.
		editor.commit();

		// Open dialogs are torn down on every pause and rebuilt on next show.
		if (m_errorDialog != null) {
			endErrorDialog();
		}

		if (m_recordDialog != null) {
			endRecordDialog();
		}

		if (m_progressDialog != null) {
			// false: the download is cancelled without restarting scene music.
			endProgressDialog(false);
		}

		if (m_musicDialog != null) {
			endMusicDialog();
		}

		// After the dialogs, as closing the record dialog starts the selected music again.
		// We retain our views and do not destroy them.
		if (exitOnPause) {
			stopMusic();
		} else {
			pauseMusic();
		}
		logMessage("AppActivity.onPause");

		// Pause the OpenGL View in Android.
		m_glView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		logMessage("AppActivity.onStop");

		// Stop the native engine when the context is not preserved.
		if (exitOnPause) {
			// Pairs with startNative in onStart on the non-preserved path.
			m_glView.stopNative();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		logMessage("AppActivity.onDestroy");

		// Stop the native engine when the context is preserved.
		if (!exitOnPause) {
			m_glView.stopNative();
		}

		// Clean up all the data.
		m_xmlReader = null;
		super.onDestroy();

		// Kill the process so the OpenGL resources are released.
		if (!exitOnPause) {
			System.exit(0);
		}
	}

	//////////////////////////////////////////////////
	// Helper methods.
	//////////////////////////////////////////////////

	public void showErrorMsg(final String errorMsg, final boolean endApp) {
		m_errorMsg = errorMsg;
		m_errorState = endApp;
		// An empty message with endApp finishes without a dialog. An empty message without endApp
		// does nothing.
		if (m_errorMsg.length() > 0) {
			showDialog(kErrorDialog);
		} else if (m_errorState) {
			finish();
		}

	}

	/**
	 * Always shows the dialog, even for an empty message, and leaves m_errorState as it was.
	 */
	public void showErrorMsg(final String errorMsg) {
		m_errorMsg = errorMsg;
		showDialog(kErrorDialog);

	}

	//////////////////////////////////////////////////
	// Download XML.
	//////////////////////////////////////////////////

	private void startDownloadingXml() {
		new DownloadFileAsync().execute(new String[] { m_xmlReader.xmlFileName(), "xml" });
	}

	private void endDownloadingXml(boolean error) {
		// Remember when the XML was updated.
		if (!error) {
			m_lastUpdateTime = System.currentTimeMillis();
			// A fresh XML restarts the tips-image rotation at its first entry.
			m_appUsageCounter = 0;
		}
	}

	//////////////////////////////////////////////////
	// Download Music.
	//////////////////////////////////////////////////

	protected void startDownloadingMusic(String name) {
		// Are we the first time here.
		if (name == null) {
			// Start at the beginning of the Music.
			m_musicIndex = 0;

			// Build the file name of the first scene's music.
			name = m_musicName + "_" + m_sceneArray[m_musicIndex] + ".mp3";

		} else {
			// We are outside of the music loop.
			m_musicIndex = -1;
		}

		// Create the dialog and the downloader.
		showDialog(kProgressDialog);
		// Kept so endProgressDialog can cancel it.
		m_downloadFileAsync = new DownloadFileAsync();
		m_downloadFileAsync.execute(new String[] { name, "music", "true" });
	}

	private void endDownloadingMusic(boolean error) {
		// The download failed, so stop.
		if (error) {
			// For music downloads, onPostExecute has already shown the error dialog before this
			// runs.
			dismissDialog(kProgressDialog);
			removeDialog(kProgressDialog);
			m_progressDialog = null;
			return;
		}

		// Download the next music if there is more music.
		if (m_musicIndex != -1 && m_musicIndex != kSceneCount - 1) {
			// Get the next music to download.
			m_musicIndex++;
			// m_sceneArray must hold at least kSceneCount entries in loop mode. The default holds
			// one.
			String str = m_musicName + "_" + m_sceneArray[m_musicIndex] + ".mp3";

			// Update the progress bar.
			m_progressDialog.setProgress((m_musicIndex + 1) * 100 / kSceneCount);

			// We still have some music to download.
			m_downloadFileAsync = new DownloadFileAsync();
			m_downloadFileAsync.execute(new String[] { str, "music", "true" });

		} else {
			// We have completed loading the music so remove it.
			dismissDialog(kProgressDialog);
			removeDialog(kProgressDialog);
			m_progressDialog = null;

			// Play the selected music.
			playMusic();
		}
	}

	/**
	 * Params: [0] is the file name, appended to the reader's base URL and reused as the local
	 * name. [1] is the type ("music", "xml" or anything else). [2] is "true" to store on the SD
	 * card. The result is null on success, or "network" / "storage".
	 */
	private class DownloadFileAsync extends AsyncTask<String, String, String> {

		private String m_downloadType;

		protected void onPreExecute() {
			super.onPreExecute();
			// Reset so a call without a type matches no branch in onPostExecute.
			m_downloadType = "";

		}

		protected String doInBackground(String... params) {
			// Create a buffer.
			byte data[] = new byte[1024];

			// Handle the parameters.
			if (params.length > 1) {
				m_downloadType = params[1];
			}

			// Do you write these files to the SDCard?
			boolean useSD = (params.length > 2 && params[2].compareTo("true") == 0);

			// Download the file.
			try {
				// A failure to reach the server returns "network". A failure to write the file
				// returns "storage".
				URL url = new URL(m_xmlReader.url() + params[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				InputStream input = new BufferedInputStream(url.openStream());

				try (FileOutputStream output = m_fileMgr.openOutputFile(params[0], useSD)) {

					int count;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}

					output.flush();
					input.close();

				} catch (Exception ex) {
					// Error occurred storing file. Nothing of it is kept.
					m_fileMgr.deleteFile(params[0], useSD);
					input.close();
					return "storage";
				}

			} catch (Exception e) {
				// Could not load file.
				return "network";
			}
			return null;
		}

		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Handle success and failure of download.
			boolean error = false;
			if (result != null) {
				error = true;

				// Display failure for music.
				if (m_downloadType.compareTo("music") == 0) {
					if (result.compareTo("network") == 0) {
						showErrorMsg("Unable to connect to server. Please check network settings.");
					} else if (result.compareTo("storage") == 0) {
						showErrorMsg("Unable to store music. Please check storage space on device.");
					}
				}
			}

			// Handle ending of download.
			if (m_downloadType.compareTo("music") == 0) {
				endDownloadingMusic(error);

			} else if (m_downloadType.compareTo("xml") == 0) {
				endDownloadingXml(error);
			}
		}
	}

	// Helper methods.

	protected boolean doCheckAppImage(String image) {
		return false;
	}

	/**
	 * onCreate loads the native library by this name, so subclasses must override it.
	 */
	protected String doGetLibName() {
		return "";
	}

	protected String doGetPrefsName() {
		return "";
	}

	protected String doGetXmlName() {
		return "";
	}

	protected void doLoadPrefs(SharedPreferences prefs) {
	}

	protected void doMusicChanged(int index) {
	}

	protected void doMusicOnOff() {
	}

	/**
	 * Subclasses that allow recording must return a dialog. kRecordDialog dereferences the result.
	 */
	protected Dialog doCreateRecordDialog() {
		return null;
	}

	protected void doSavePrefs(SharedPreferences.Editor editor) {
	}

}
