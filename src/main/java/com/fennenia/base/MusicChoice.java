package com.fennenia.base;

/**
 * One music entry of the music list XML, as XmlDuckReader reads it.
 */
public class MusicChoice {
	public void init(String name, String title, String fileName, boolean fromResource,
			boolean singleTrack, int startOffset) {
		m_name = name;
		m_title = title;
		m_fileName = fileName;
		m_fromResource = fromResource;
		m_singleTrack = singleTrack;
		m_startOffset = startOffset;
	}

	public String name() {
		return m_name;
	}

	public String title() {
		return m_title;
	}

	public String fileName() {
		return m_fileName;
	}

	/**
	 * True when the music ships in the assets under "sounds/".
	 */
	public boolean livesInResource() {
		return m_fromResource;
	}

	/**
	 * True when one file holds the music for every scene.
	 */
	public boolean singleTrack() {
		return m_singleTrack;
	}

	/**
	 * Where playback starts, in milliseconds.
	 */
	public int startOffset() {
		return m_startOffset;
	}

	private String m_name;
	private String m_title;
	private String m_fileName;
	private boolean m_fromResource;
	private boolean m_singleTrack;
	private int m_startOffset;
}
