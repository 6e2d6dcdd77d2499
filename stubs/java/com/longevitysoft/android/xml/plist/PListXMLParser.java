/*
 * Replacement for the plist parser library that ConfigHelper imports, which no registry here
 * serves: only the members ConfigHelper calls. The parsing itself is handed on to dd-plist.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.InputStream;
import java.util.Map;

public class PListXMLParser {
	private PListXMLHandler m_handler;

	public void setHandler(PListXMLHandler handler) {
		m_handler = handler;
	}

	/**
	 * Parses the stream into the handler's plist. Throws when the stream is not a plist.
	 */
	public void parse(InputStream stream) throws Exception {
		m_handler.setPlist(new PList(wrap(PropertyListParser.parse(stream))));
	}

	// Dicts, strings and integers keep their values; any other value is a plain PListObject.
	private static PListObject wrap(NSObject object) {
		if (object instanceof NSDictionary) {
			Dict dict = new Dict();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
				dict.getConfigMap().put(entry.getKey(), wrap(entry.getValue()));
			}
			return dict;
		}
		if (object instanceof NSString) {
			return new com.longevitysoft.android.xml.plist.domain.String(((NSString) object).getContent());
		}
		if (object instanceof NSNumber && ((NSNumber) object).type() == NSNumber.INTEGER) {
			return new com.longevitysoft.android.xml.plist.domain.Integer(((NSNumber) object).intValue());
		}
		return new PListObject();
	}
}
