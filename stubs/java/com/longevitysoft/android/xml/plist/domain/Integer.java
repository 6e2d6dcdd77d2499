/*
 * Replacement for the plist parser library that ConfigHelper imports: a plist integer.
 */
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {
	private final int m_value;

	public Integer(int value) {
		m_value = value;
	}

	public int getValue() {
		return m_value;
	}
}
