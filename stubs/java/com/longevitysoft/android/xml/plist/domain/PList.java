/*
 * Replacement for the plist parser library that ConfigHelper imports: a parsed plist.
 */
package com.longevitysoft.android.xml.plist.domain;

public class PList {
	private final PListObject m_root;

	public PList(PListObject root) {
		m_root = root;
	}

	public PListObject getRootElement() {
		return m_root;
	}
}
