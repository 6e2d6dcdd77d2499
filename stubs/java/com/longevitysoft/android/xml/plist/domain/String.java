/*
 * Replacement for the plist parser library that ConfigHelper imports: a plist string.
 */
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {
	private final java.lang.String m_value;

	public String(java.lang.String value) {
		m_value = value;
	}

	public java.lang.String getValue() {
		return m_value;
	}
}
