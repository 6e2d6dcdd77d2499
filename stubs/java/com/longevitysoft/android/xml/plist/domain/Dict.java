/*
 * Replacement for the plist parser library that ConfigHelper imports: a plist dict.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.HashMap;
import java.util.Map;

public class Dict extends PListObject {
	private final Map<java.lang.String, PListObject> m_configMap = new HashMap<java.lang.String, PListObject>();

	public Map<java.lang.String, PListObject> getConfigMap() {
		return m_configMap;
	}
}
