/*
 * Replacement for the plist parser library that ConfigHelper imports: holds what
 * PListXMLParser parsed.
 */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {
	private PList m_plist;

	public PList getPlist() {
		return m_plist;
	}

	void setPlist(PList plist) {
		m_plist = plist;
	}
}
