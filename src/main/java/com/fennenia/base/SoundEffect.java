package com.fennenia.base;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * One sound or piece of music on a MediaPlayer. Each init throws when the file can't be opened;
 * after a failed init every other method does nothing.
 */
public class SoundEffect {
	public void init(AssetManager assets, String path) throws IOException {
		init(assets, path, 0);
	}

	/**
	 * Playback starts startOffset milliseconds into the asset.
	 */
	public void init(AssetManager assets, String path, int startOffset) throws IOException {
		AssetFileDescriptor afd = assets.openFd(path);
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} finally {
			afd.close();
		}
		prepare(player, startOffset);
	}

	public void init(FileDescriptor fd) throws IOException {
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(fd);
		prepare(player, 0);
	}

	private void prepare(MediaPlayer player, int startOffset) throws IOException {
		player.prepare();
		player.seekTo(startOffset);
		m_player = player;
		m_startOffset = startOffset;
	}

	public void play() {
		start(false);
	}

	public void playContinuously() {
		start(true);
	}

	private void start(boolean looping) {
		if (m_player != null) {
			stop();
			m_player.setLooping(looping);
			m_player.start();
		}
	}

	public void pause() {
		if (m_player != null && m_player.isPlaying()) {
			m_player.pause();
			m_paused = true;
		}
	}

	/**
	 * Only a sound that pause() stopped starts again.
	 */
	public void resume() {
		if (m_player != null && m_paused) {
			m_player.start();
		}
		m_paused = false;
	}

	/**
	 * Goes back to the start offset, so the sound can be played again.
	 */
	public void stop() {
		if (m_player != null) {
			if (m_player.isPlaying()) {
				m_player.pause();
			}
			m_player.seekTo(m_startOffset);
			m_paused = false;
		}
	}

	public void release() {
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
	}

	private MediaPlayer m_player;
	private int m_startOffset;
	private boolean m_paused;
}
