package com.fennenia.base;

import android.app.Activity;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/*
 * ConfigHelper class loads in the DuckConfigAndroid.plist file and retrieves any config stuff needed
 */
public class ConfigHelper {
  static final String kConfigFileName = "DuckConfigAndroid.plist";
  
  /**
   * Set by loadPlist. Every getter below requires loadPlist to have run first.
   */
  static Map<String, PListObject> sRootConfig;
  
  /*
   * setup the plist and return the dict of config stuff
   */
  public static Map<String, PListObject> loadPlist(Activity context) {
    // A downloaded copy in the files directory takes precedence over the bundled default.
    Map<String, PListObject> configDict = ConfigHelper.loadDownloadedPlist(context);
    
    if (configDict == null) {
      configDict = ConfigHelper.loadDefaultPlist(context);
    }
    
    // Stored even when both loads failed and the result is null.
    sRootConfig = configDict;
    
    return configDict;
  }
  
  /*
   * retrieve the actual java string from the plist-based PListObject
   */
  public static String getStringValue(PListObject object) {
    if (object instanceof com.longevitysoft.android.xml.plist.domain.String) {
      com.longevitysoft.android.xml.plist.domain.String strObject = (com.longevitysoft.android.xml.plist.domain.String)object;
      return strObject.getValue();
    } 

    // Returns null when the key is absent or the value is not a plist string.
    return null;
  }
  
  /*
   * retrieve the actual java int from the plist-based PListObject
   */
  public static int getIntValue(PListObject object) {
    if (object instanceof com.longevitysoft.android.xml.plist.domain.Integer) {
      com.longevitysoft.android.xml.plist.domain.Integer intObject = (com.longevitysoft.android.xml.plist.domain.Integer)object;
      return intObject.getValue();
    } 
    
    // Returns -1 when the key is absent or the value is not a plist integer. A stored -1 looks the
    // same.
    return -1;
  }
  
  /*
   * retrieve the config url from the plist's root config
   */
  public static String getConfigUrl() {
    PListObject object = sRootConfig.get("configUrl");
    
    return ConfigHelper.getStringValue(object);
  }
  
  /*
   * get the update frequency in hours from the config plist file
   */
  public static int getUpdateFrequencyInHours() {
    PListObject object = sRootConfig.get("updateFrequencyInHours");
    
    return ConfigHelper.getIntValue(object);
  }
  
  /*
   * returns the analytics url parsed from the config plist file
   */
  public static String getAnalyticsUrl() {
    PListObject object = sRootConfig.get("analyticsUrl");
    
    return ConfigHelper.getStringValue(object);
  }

  /*
   * returns the analytics refresh frequency parsed from the config plist file
   */
  public static int getAnalyticsRefresh() {
    PListObject object = sRootConfig.get("analyticsRefresh");
    
    return ConfigHelper.getIntValue(object);
  }
  
  /*
   * retrieve the config from the default config file located in assets
   */
  @SuppressWarnings("unchecked")
  static Map<String, PListObject> loadDefaultPlist(Activity context) {
    PListXMLParser parser = new PListXMLParser();
    PListXMLHandler handler = new PListXMLHandler();
    parser.setHandler(handler);
    try (InputStream stream = context.getAssets().open("xml/" + ConfigHelper.kConfigFileName)) {
      parser.parse(stream);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    PList list = handler.getPlist();

    // The root element must be a dict. Any other root fails the cast.
    return ((Dict)list.getRootElement()).getConfigMap();
  }
  
  /*
   * retrieve the config from the local file stored in the app's internal files directory
   */
  @SuppressWarnings("unchecked")
  static Map<String, PListObject> loadDownloadedPlist(Activity context) {
    PListXMLParser parser = new PListXMLParser();
    PListXMLHandler handler = new PListXMLHandler();
    parser.setHandler(handler);
    
    String configpath = context.getFilesDir().getAbsolutePath() + File.separator + ConfigHelper.kConfigFileName;
    try (FileInputStream stream = new FileInputStream(configpath)) {
      parser.parse(stream);
    } catch (Exception e) {
      // A missing downloaded file is the normal case, so it fails silently, unlike the default
      // load.
      return null;
    }
    
    PList list = handler.getPlist();
    
    return ((Dict)list.getRootElement()).getConfigMap();
  }
}
