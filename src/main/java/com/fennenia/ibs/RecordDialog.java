/*
 * Dialog that records up to 40 seconds of microphone audio into Recording.3gp and plays it back
 * through the activity. Three toggle buttons form one state machine: record(), playRecording() and
 * stopRecording() each leave exactly one button checked and unclickable, marking recording,
 * playing or stopped. m_recorder is non-null only while recording, and every path that ends a
 * recording also removes the pending time-limit message from m_recHandler. Opening the dialog
 * already starts playback of any existing recording.
 */
package com.fennenia.ibs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennenia.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class RecordDialog extends Dialog implements Handler.Callback {

	/**
	 * The context must be a BaseActivity, or the cast throws ClassCastException.
	 */
	public RecordDialog(Context context) {
		super(context);
		m_activity = (BaseActivity) context;
	}
	
    public RecordDialog(Context context, int theme) {
        super(context, theme);
		m_activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record);
        Button doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An active recording is stopped and released before the activity ends the dialog.
				if (m_recorder != null)
					stopRecording();
				m_activity.endRecordDialog();
			}
		});
        
        m_recordButton = (ToggleButton) findViewById(R.id.recordButton);
        m_recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				record();
			}
		});
        m_playButton = (ToggleButton) findViewById(R.id.playButton);
        m_playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playRecording();
			}
		});
        m_stopButton = (ToggleButton) findViewById(R.id.stopButton);
        // Stop starts checked and unclickable, which matches the state that stopRecording sets.
        m_stopButton.setClickable(false);
        m_stopButton.setChecked(true);
        m_stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecording();
			}
		});
        showScene();
    }
    
	private void showScene() {
		ImageView sceneImage = (ImageView) findViewById(R.id.sceneImage);
		Bitmap bitmap = null;
		try {
			InputStream istr = m_activity.getAssets().open("images/Mini_Screen1.png");
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			bitmap = null;
			sceneImage = null;
		}
		// If the asset cannot be opened or read, sceneImage was cleared and the view gets no
		// image.
		if (sceneImage != null)
			sceneImage.setImageBitmap(bitmap);
		
        TextView instructionText = (TextView) findViewById(R.id.instructionText); 
        instructionText.setText("Record your singing!");
		TextView verseText = (TextView) findViewById(R.id.verseText); 
        verseText.setText(m_sceneText);
        // Opening the dialog plays Recording at once, so a previous take is heard before any new
        // one.
        playRecording();
	}
	
	private void record() {
		File externalAppDir = m_activity.m_fileMgr.getExternalAppStorageDir(true);
		
		m_recordButton.setClickable(false);
		m_recordButton.setChecked(true);
		m_playButton.setClickable(true);
		m_playButton.setChecked(false);
		m_stopButton.setClickable(true);
		m_stopButton.setChecked(false);
		
		m_activity.stopMusic();
		
		
		// Every take is written to the same path: Recording.3gp in external app storage when the
		// file manager returns a directory, otherwise in the internal files directory.
		File rootDir = (externalAppDir != null) ? externalAppDir : m_activity.getFilesDir();
        String fileName = rootDir.getAbsolutePath() + "/Recording.3gp";
    	try {
            m_recorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, then prepare before start.
            m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    		m_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    		m_recorder.setOutputFile(fileName);
            m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 40000 ms is 40 seconds; the handler message below uses the same limit, so
            // stopRecording runs when the limit is reached.
            m_recorder.setMaxDuration(40000);
    		m_recorder.prepare();
    		m_recorder.start();
            // Set a handler to stop the recording. A recording that stops earlier takes the
            // message back.
    		final int timeToRecord = 40000;
            m_recHandler.sendEmptyMessageDelayed(0, timeToRecord);
        } catch (Exception e) {
        	// Tell the user that recording isn't supported on this device.
        	m_activity.showErrorMsg("Unable to record on this device.");
        	// Do whatever needs to be done to restore the display of this
        	// dialog.
        	m_recorder.release();
        	m_recorder = null;
    		// Puts the buttons back into the stopped state that stopRecording sets, now that the
    		// recorder is cleared.
    		m_recordButton.setClickable(true);
    		m_recordButton.setChecked(false);
    		m_playButton.setClickable(true);
    		m_playButton.setChecked(false);
    		m_stopButton.setClickable(false);
    		m_stopButton.setChecked(true);
        }
	}
	
	private void playRecording() {
		m_recordButton.setClickable(true);
		m_recordButton.setChecked(false);
		m_playButton.setClickable(false);
		m_playButton.setChecked(true);
		m_stopButton.setClickable(true);
		m_stopButton.setChecked(false);

		// A running recording is stopped and released first, so Recording.3gp is finished before
		// the activity plays it.
		if (m_recorder != null) {
			m_recHandler.removeMessages(0);
			m_recorder.stop();
			m_recorder.release();
			m_recorder = null;
		}
		
		m_activity.playMusic("Recording");
	}
	
	private void stopRecording() {
		m_recordButton.setClickable(true);
		m_recordButton.setChecked(false);
		m_playButton.setClickable(true);
		m_playButton.setChecked(false);
		m_stopButton.setClickable(false);
		m_stopButton.setChecked(true);
		
		if (m_recorder != null) {
			m_recHandler.removeMessages(0);
			m_recorder.stop();
			m_recorder.release();
			m_recorder = null;
		} else {
			// With no recording running, stop means stopping the activity's playback.
			m_activity.stopMusic();
		}
	}

	// Called when the recording time limit is reached.
	@Override
	public boolean handleMessage(Message msg) {
		stopRecording();
		return false;
	}

	private BaseActivity m_activity;
	private String m_sceneText = "The itsy bitsy spider...";
    private MediaRecorder m_recorder;
    /**
     * Created with this dialog as callback, so the delayed message sent by record() reaches
     * handleMessage on the looper of the thread that built the dialog.
     */
    private Handler m_recHandler = new Handler(this);
	private ToggleButton m_recordButton;
	private ToggleButton m_playButton;
	private ToggleButton m_stopButton;
}
