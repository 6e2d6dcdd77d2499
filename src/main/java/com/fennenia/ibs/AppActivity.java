/*
 * Hooks app-specific music behaviour into BaseActivity. The choice named Pizzs is never played
 * through a SoundEffect; it is signalled to the GL view through the defaultMusic attribute. Other
 * choices play through m_music, from assets when the entry lives in resources and from m_fileMgr
 * storage otherwise. doMusicChanged first checks that such a stored file exists and starts a
 * download or the record dialog instead of playing. playMusic then builds the file name from the
 * MusicChoice that m_xmlReader read.
 */
package com.fennenia.ibs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fennenia.base.BaseActivity;
import com.fennenia.base.MusicChoice;
import com.fennenia.base.SoundEffect;

import java.io.FileInputStream;
import java.util.ArrayList;

public class AppActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   }

    @Override
    protected void onStart() {
    	// Both are set before super.onStart, so anything the base start does with them already
    	// sees Pizzs with music on.
    	m_musicName = "Pizzs";
    	m_musicOn = true;
        super.onStart();
        m_glView.setAttribute("defaultMusic", "true");
    }

	@Override
	protected String doGetLibName() {
		return kLibName;
	}

	@Override
	protected String doGetPrefsName() {
		return kPrefsName;
	}

	@Override
	protected String doGetXmlName() {
		return kXmlName;
	}

	@Override
	protected void doLoadPrefs(SharedPreferences prefs) {
	}

	@Override
	protected void doSavePrefs(SharedPreferences.Editor prefsEditor) {
	}

	protected void doShowLicenseError() {
	}

	protected Dialog doCreateRecordDialog() {
        return new RecordDialog(this, R.style.MyTheme);
	}
	
	@Override
	protected void doMusicOnOff() {
		// Only switching off is handled here; switching on leaves defaultMusic unchanged.
		if (m_musicOn == false) {
			m_glView.setAttribute("defaultMusic", "false");
			
		}
	}
	
	/**
	 * "Pizzs" plays through the GL view with sound effects on; every other choice turns them off.
	 * A choice not in resources must exist in storage first. If it is missing, a download starts,
	 * or the record dialog opens, and nothing plays.
	 */
	@Override
	protected void doMusicChanged(int newIndex) {
        ArrayList<MusicChoice> musicArray = m_xmlReader.musicArray();
        stopMusic();
        MusicChoice musicChoice = musicArray.get(newIndex);
        m_musicName = musicChoice.name();

		if (m_musicName.compareTo("Pizzs") == 0) {
			m_glView.setSoundEffectsOn(true);
			playMusic(m_musicName);
			return;
		}
		
		m_glView.setSoundEffectsOn(false);
		
		if (musicChoice.livesInResource() == false) {
			if (musicChoice.singleTrack() == true) {
				// Single-track entries use their own file-name plus .mp3, so file-name a gives
				// a.mp3, and that exact file is downloaded.
				String fileName = musicChoice.fileName() + ".mp3";
				if (m_fileMgr.fileExists(fileName, true) == false) {
					startDownloadingMusic(fileName);
					return;
				}
			} else {
				String fileName = m_musicName;
				if (fileName.compareTo("Recording") == 0) {
					fileName = m_musicName + ".3gp";
					if (m_fileMgr.fileExists(fileName, true) == false) {
						showDialog(kRecordDialog);
						return;
					}
				} else {
					// Other downloads are per scene: the name, an underscore, the eighth
					// m_sceneArray entry and .mp3, so name X and entry Y give X_Y.mp3; here the
					// download starts with null instead of a file name.
					fileName = m_musicName + "_" + m_sceneArray[7] + ".mp3";
					if (m_fileMgr.fileExists(fileName, true) == false) {
						startDownloadingMusic(null);
						return;
					}
				}
			}
		}					
		
		playMusic(m_musicName);
	}
	
	@Override
	public void playMusic() {
		playMusic(m_musicName);
	}
	
	@Override
	public void playMusic(String musicName) {
		// With music off nothing is stopped or changed, so whatever is already playing keeps
		// playing.
		if (m_musicOn == false)
			return;
		
		stopMusic();
		
		if (musicName.compareTo("Pizzs") == 0) {
			m_musicName = musicName;
			m_glView.setAttribute("defaultMusic", "true");
			return;
		}
		
		m_music = new SoundEffect();
		
		// Tips plays from a fixed asset and leaves m_musicName and defaultMusic untouched, so a
		// later playMusic() replays the previous choice.
		if (musicName.compareTo("Tips") == 0) {
			// Play the tips.
	        try {
				m_music.init(this.getAssets(), "sounds/English_Tips.mp3");
		        m_music.playContinuously();
			} catch (Exception e) {
				showErrorMsg(e.getMessage());
			}
	        return;
		}
		
		m_musicName = musicName;
		m_glView.setAttribute("defaultMusic", "false");
		
		// The name must match an entry read by m_xmlReader; the file name follows the same rules
		// doMusicChanged checks, so Recording gives Recording.3gp.
		MusicChoice musicChoice = m_xmlReader.musicChoice(musicName);
        
        String fileName = "";
		if (musicChoice.singleTrack() == true) {
			fileName = musicChoice.fileName() + ".mp3";
		} else {
			fileName = m_musicName;
			if (fileName.compareTo("Recording") == 0)
				fileName += ".3gp";
			else
				fileName += ".mp3";
		}
		
		if (musicChoice.livesInResource()) {
			String filePath = "sounds/" + fileName;
			try {
				m_music.init(this.getAssets(), filePath, musicChoice.startOffset());
			} catch (Exception e) {
				showErrorMsg(e.getMessage());
			}
		} else {
			// The stream is closed once init has the descriptor, or has failed. On failure m_music
			// is cleared and nothing plays.
			try (FileInputStream fis = m_fileMgr.openInputFile(fileName, true)) {
				m_music.init(fis.getFD());
			} catch (Exception e) {				
				m_music = null;
				return;			
			}
		}
		
		m_music.playContinuously();
	}
	
	private static final String kLibName = "ibs";
	private static final String kPrefsName = "IBSPrefs";
	private static final String kXmlName = "IBSMusic.xml";
}
