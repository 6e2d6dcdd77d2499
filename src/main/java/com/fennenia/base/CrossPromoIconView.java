/*
 * Shows an app icon as the background of a layout, loaded off the UI thread. A background task
 * tries the bundled asset, then a copy in the app's files directory, and finally downloads the
 * icon into that directory from the configured URL. The resulting bitmap is applied on the UI
 * thread.
 */
package com.fennenia.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CrossPromoIconView extends LinearLayout {
  public CrossPromoIconView(Context context, String appName) {
    super(context);
    
    SetIcon(appName);
  }
  
  @SuppressLint("NewApi")
  public void SetIcon(String name) {
    // A null or empty name starts no load. From Honeycomb on, the thread-pool executor lets
    // several icons load in parallel instead of one after another.
    if (null != name && name.length() > 0) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        (new ImageLoadTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name);
      } else {
        (new ImageLoadTask()).execute(name);
      }
    }
  }
  
  // Loads the icon from assets, then from the local cache, and finally downloads it into the cache
  private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    @Override
    protected Bitmap doInBackground(String... params) {
      String fileName = "icn_med_" + params[0] + "@2x.png";
      Bitmap bitmap = null;
      InputStream stream = null;
      
      try {
        stream = CrossPromoIconView.this.getContext().getAssets().open("images/" + fileName);
      } catch (IOException e1) {
        Log.w("CrossPromoIconView", fileName + " not exist in assets");
        stream = null;
      }
      
      if (null != stream) {
        bitmap = BitmapFactory.decodeStream(stream);
        try {
          stream.close();
        } catch (IOException e) {
        }
        return bitmap;
      }
      
      String filepath = CrossPromoIconView.this.getContext().getFilesDir().getAbsolutePath() + File.separator + fileName;
      File cachedFile = new File(filepath);
      if (cachedFile.exists()) {
        bitmap = BitmapFactory.decodeFile(filepath);
      }
      
      if (null != bitmap) {
        return bitmap;
      }
      
      // The base URL comes from ConfigHelper's static config, so ConfigHelper.loadPlist must have
      // run before any download.
      String downloadURL = ConfigHelper.getConfigUrl();
      downloadURL += File.separator + fileName;
      if (null == bitmap) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
          URL webAddress = new URL(downloadURL);
          input = webAddress.openStream();
          output = new FileOutputStream(filepath);
  
          byte[] buffer = new byte[1024];
          int bytesRead = 0;
  
          // The download is streamed straight into the cache file in 1 KB chunks and then decoded
          // from that file.
          while((bytesRead = input.read(buffer)) > 0) {
            output.write(buffer, 0, bytesRead);
          }
  
          output.close();
          input.close();
          
          bitmap = BitmapFactory.decodeFile(filepath);
        } catch (Exception ex) {
          Log.e("Error", ex.getMessage());
          // Nothing of a failed download stays in the cache.
          try {
            if (null != output) {
              output.close();
            }
            if (null != input) {
              input.close();
            }
          } catch (IOException e) {
          }
          // The partial file is removed so a later load does not find a truncated icon in the
          // cache.
          cachedFile.delete();
        }
      }
      
      return bitmap;
    }
    
    /**
     * Runs on the UI thread, so the view can be changed here.
     */
    protected void onPostExecute(Bitmap bitmap) {
      CrossPromoIconView.this.onBitmapReady(bitmap);
    }
  }
  
  protected void onBitmapReady(Bitmap bitmap) {
    // setBackground exists from Jelly Bean on; older versions use the older setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      this.setBackground(new BitmapDrawable(bitmap));
    } else {
      this.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
  }
}
