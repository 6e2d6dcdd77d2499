/*
 * Replacement for the plist parser library that ConfigHelper imports: any plist value.
 */
package com.longevitysoft.android.xml.plist.domain;

public class PListObject {
}
