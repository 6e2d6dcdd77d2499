/*
 * Reads a music-list XML file with a SAX parser and keeps what it finds for later queries.
 * loadXmlData opens the file, preferring the activity's stored copy over the bundled asset under
 * xml/, and registers this object as content handler. startElement then fills the shared state:
 * music elements become MusicChoice entries in file order, a site element sets the URL and update
 * frequency, and attr elements fill a name-to-value map. Until loadXmlData runs, the getters
 * return the defaults set in the constructor.
 */
package com.fennenia.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlDuckReader extends DefaultHandler {
	public XmlDuckReader(BaseActivity activity, String fileName, boolean canRecord) {
		m_activity = activity;
		m_attrMap = new HashMap<String, String>();
		m_canRecord = canRecord;
		m_fileName = fileName;
		m_musicArray = new ArrayList<MusicChoice>();
		m_updateFrequency = 0;
		m_url = "";
	}

	public String url() {
		return m_url;
	}

	public long updateFrequency() {
		return m_updateFrequency;
	}

	public String xmlFileName() {
		return m_fileName;
	}

	/**
	 * Null for a name that no attr element gave; a repeated name keeps its last value.
	 */
	public String attrValue(String name) {
		return m_attrMap.get(name);
	}

	public Set<Map.Entry<String, String>> attrNameValueSet() {
		return m_attrMap.entrySet();
	}

	public ArrayList<MusicChoice> musicArray() {
		return m_musicArray;
	}

	/**
	 * Titles follow musicArray order, so index i names the same choice in both lists.
	 */
	public ArrayList<String> musicTitleArray() {
		int numTitles = m_musicArray.size();
		ArrayList<String> titleArray = new ArrayList<String>();

		for (int index = 0; index < numTitles; ++index) {
			MusicChoice choice = m_musicArray.get(index);
			titleArray.add(choice.title());
		}
		return titleArray;
	}

	public MusicChoice musicChoice(String name) {
		int numMusics = m_musicArray.size();

		for (int index = 0; index < numMusics; ++index) {
			MusicChoice choice = m_musicArray.get(index);
			if (choice.name().equals(name))
				return choice;
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match; the first of repeated names wins, and -1 means no choice has
	 * that name.
	 */
	public int musicIndex(String name) {
		int numMusics = m_musicArray.size();

		for (int index = 0; index < numMusics; ++index) {
			MusicChoice choice = m_musicArray.get(index);
			if (choice.name().equals(name))
				return index;
		}
		return -1;
	}
	public void loadXmlData() {
		InputStream myInput = null;
		String inFileName = "xml/" + m_fileName;

		try {
			// Open the xml file from internal storage if it is there - i.e. if
			// it was downloaded.
			myInput = m_activity.openFileInput(m_fileName);
		} catch (IOException ex) {
			myInput = null;
		}

		// Reached when openFileInput failed; a stored file of the same name shadows this asset.
		if (myInput == null) {
			// Least we expect the file to be where we check in the project xml
			// folder.
			try {
				myInput = m_activity.getAssets().open(inFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (myInput == null) {
			// Need to handle this or we will get an NPE exception.
			return;
		}

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// startElement reads localName, which only a namespace aware parser fills.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Don't resolve external entities.
			xr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			xr.setContentHandler(this);
			xr.parse(new InputSource(myInput));
		} catch (Exception e) {
		}
		// A parse exception ends parsing but keeps the entries handled before it; the stream is
		// closed either way.
		try {
			myInput.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		if (localName.equals("music")) {
			String musicName = atts.getValue("name");
			String musicTitle = atts.getValue("title");
			String musicFileName = atts.getValue("file-name");

			if (musicName == null || musicTitle == null)
				return;

			// When recording is not allowed, the Recording entry is left out of musicArray and
			// musicTitleArray.
			if (m_canRecord == false
					&& musicName.compareTo("Recording") == 0)
				return;

			if (musicFileName == null)
				musicFileName = "";

			// These are presence flags: any value, even an empty one, sets them true.
			boolean isFromResource = atts.getValue("resource") != null;
			boolean isSingleTrack = atts.getValue("single-track") != null;
			int startOffset = 0;
			// A non-numeric start-offset throws NumberFormatException, which ends the whole parse
			// in loadXmlData, so later elements are not read.
			if (atts.getValue("start-offset") != null)
				startOffset = Integer.parseInt(atts.getValue("start-offset"));

			MusicChoice musicChoice = new MusicChoice();
			musicChoice.init(musicName, musicTitle, musicFileName,
					isFromResource, isSingleTrack, startOffset);
			m_musicArray.add(musicChoice);
		} else if (localName.equals("site")) {
			m_url = atts.getValue("url");
			// A missing or non-numeric update-frequency-in-hours likewise ends the parse; a
			// missing url leaves m_url null.
			m_updateFrequency = Integer.parseInt(atts
					.getValue("update-frequency-in-hours"));
		} else if (localName.equals("attr")) {
			// HashMap accepts null, so a missing name or value is stored as null.
			m_attrMap.put(atts.getValue("name"), atts.getValue("value"));
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
	}

	public void characters(char[] ch, int start, int length) {
	}

	public void endDocument() throws SAXException {
	}

	public void startDocument() throws SAXException {
	}

	private BaseActivity m_activity;
	private Map<String, String> m_attrMap;
	private boolean m_canRecord;
	private String m_fileName;
	private ArrayList<MusicChoice> m_musicArray;
	private long m_updateFrequency;
	private String m_url;
}
