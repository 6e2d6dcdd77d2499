/*
 * Bridges an Android GLSurfaceView to a native renderer, and gives that native code access to
 * sounds, textures, music and dialogs. The GL callbacks store the GL handle and the surface size.
 * onDrawFrame then either renders a frame through nativeRender or, after a resize, waits for the
 * size to settle before calling nativeResize. loadTexture decodes images from assets into GL
 * textures, using the GL handle stored by onSurfaceChanged. It returns a comma-separated
 * description of the texture or its tiles. Calls that touch the activity's UI are posted to the UI
 * thread, because renderer callbacks run on the GL thread.
 */
package com.fennenia.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class BasicRenderer implements GLSurfaceView.Renderer {

  protected BaseActivity m_activity;
  
  /**
   * Sound pool indexed by the handle returned from loadSoundEffect; a null entry is a free slot
   * that the next load reuses.
   */
  private ArrayList<SoundEffect> m_soundArray;
  private int m_lastHeight;
  private long m_lastUpdateTime;
  private int m_lastWidth;
  /**
   * Zero means no resize is pending; otherwise it holds the uptime at which the surface size last
   * changed.
   */
  private long m_resizeStartTime;
  private boolean m_soundEffectsOn;
  
  private String m_tipsImageName;
  /**
   * Set from the GL extension string in onSurfaceCreated; while false, unstretched textures are
   * padded to power-of-two sizes.
   */
  private boolean m_supportsNpotTexture;
  /**
   * Full asset path of the tips image, which loadTexture compares against to allow a fallback to
   * local storage.
   */
  private String m_tipsImageNameWithPath;
  
  protected Random m_random;
  
  public BasicRenderer(BaseActivity activity) {
    this.m_activity = activity;
    this.m_random = new Random(SystemClock.uptimeMillis());
    this.m_soundArray = new ArrayList<SoundEffect>();
    this.m_lastHeight = 0;
    this.m_lastUpdateTime =  0;
    this.m_lastWidth = 0;
    this.m_resizeStartTime = 0;
    this.m_soundEffectsOn = true;
    this.m_supportsNpotTexture = false;
    this.m_tipsImageName = "";
    this.m_tipsImageNameWithPath = "";
  }
  
  /**
   * Handles stay stable because slots are never removed, only nulled. For example, with slots [A,
   * null, C] the new sound goes to index 1; with no free slot it is appended at index size.
   */
  public int loadSoundEffect(final String fileName) {
    // Find slot in pool (if it exists)
    int index = -1;
    int size = m_soundArray.size();
    
    for (int i = 0; i < size; i++) {
      if (m_soundArray.get(i) == null) {
        index = i;
        break;
      }
    }
    
    // Create slot if not in pool
    if (index == -1) {
      m_soundArray.add(null);
      index = size;
    }
    
    // Add sound effect to slot
    SoundEffect sound = new SoundEffect();
    
    // The asset path is built as sounds/<fileName>.ogg; if init throws, the error dialog is posted
    // to the UI thread rather than shown from this GL thread.
    try {
      sound.init(m_activity.getAssets(), "sounds/" + fileName + ".ogg");
    } catch (Exception e) {
      m_activity.runOnUiThread(new Runnable() {
        public void run() {
          m_activity.showErrorMsg("File Missing : " + fileName);
        }
      });
    }
    
    m_soundArray.set(index, sound);
    
    // Return index
    return index;
  }
  
  public String getTipsImageName() {
    return this.m_tipsImageName;
  }
  
  /**
   * The "images/" prefix must match the path callers later pass to loadTexture, or the tips-image
   * fallback is never taken.
   */
  public void setTipsImageName(String name) {
    this.m_tipsImageName = name;
    this.m_tipsImageNameWithPath = "images/" + this.m_tipsImageName;
  }
  
  public void tipsImageClicked() {
    m_activity.runOnUiThread(new Runnable() {
      public void run() {
        m_activity.tipsImageClicked();
      }
    });
  }
  
  public void setSoundEffectsOn(boolean sound) {
    this.m_soundEffectsOn = sound;
  }
  
  /**
   * The index must come from loadSoundEffect; while sound effects are off the call does nothing,
   * but stopSoundEffect still works.
   */
  public void playSoundEffect(int index, boolean continuous) {
    if (this.m_soundEffectsOn) {
      SoundEffect sound = m_soundArray.get(index);
      
      if (continuous) {
        sound.playContinuously();
      } else {
        sound.play();
      }
    }
  }
  
  public void stopSoundEffect(int index) {
    SoundEffect sound = m_soundArray.get(index);
    sound.stop();
  }
  
  /**
   * After this the index is free and may be handed out again by the next loadSoundEffect, so old
   * handles must not be reused.
   */
  public void unloadSoundEffect(int index) {
    SoundEffect sound = m_soundArray.get(index);
    sound.stop();
    sound.release();
    m_soundArray.set(index, null);
  }
  
  // Loads a texture from the assets images folder and returns info about it's sections once loaded in the form:
  // [int]id + "," + [int]width + "," + [int]height + "," + [int]textureWidth + "," + [int]textureHeight
  // followed, when split into tiles, by one such group per tile (id, center x, center y, width, height)
  public String loadTexture(String imagePath, float scale, boolean stretchToScale, int width, int height) {
    // Per-column tile widths and per-row tile heights, filled only when stretchToScale splits the
    // image into tiles.
    int[] tileWidth = new int[10];
    int[] tileHeight = new int[10];
    String textureInfo = "";
    
    try {
      // Open the file specified as an InputStream
      InputStream inputStream;
      
      // Only the tips image may come from local storage when it is absent from assets; any other
      // missing image throws IOException.
      if (imagePath.compareTo(this.m_tipsImageNameWithPath) == 0) {
      	try {
          // Try opening from assets first
      		inputStream = m_activity.getAssets().open(imagePath);
      	} catch (Exception e3) {
      	  // If not in asset try opening from local nonpublic storage
      	  inputStream = new FileMgr(m_activity).openInputFile(this.m_tipsImageName, true);
      	}
      } else {
        // Try opening from assets
        inputStream = m_activity.getAssets().open(imagePath);
      }
      
      // Decode the image
      Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
      
      // Close the InputStream
      inputStream.close();
      
      // Get bitmap attributes
      int originalWidth = bitmap.getWidth();
      int originalHeight = bitmap.getHeight();
      int scaledWidth = originalWidth;
      int scaledHeight = originalHeight;
      
      // Resize if needed
      if (scale != 1.0f) {
        // When stretching, the target size is exactly width by height. Otherwise each side is
        // multiplied by scale and truncated by the int compound assignment, e.g. 301 * 0.5 gives
        // 150.
        if (stretchToScale)  {
          scaledWidth = width;
          scaledHeight = height;
        } else {
          scaledWidth *= scale;
          scaledHeight *= scale;
        }
      }
      
      // Verify even dimensions
      if ((scaledWidth % 2) != 0) {
        // Odd sizes lose one pixel, e.g. 151 becomes 150.
        scaledWidth--;
      }
      
      if ((scaledHeight % 2) != 0) {
        scaledHeight--;
      }
      
      // Pad if not stretching
      if (!stretchToScale) {
        int newWidth = scaledWidth;
        int newHeight = scaledHeight;
        Bitmap paddedBitmap = null;
        Canvas canvas = null;
        
        // Each side is the smallest power of two, at least 2, that is not below the scaled size:
        // 150 grows 2, 4, … to 256.
        if (!m_supportsNpotTexture) {
          newWidth = 2;
          while (newWidth < scaledWidth) {
            newWidth *= 2;
          }
          
          newHeight = 2;
          while (newHeight < scaledHeight) {
            newHeight *= 2;
          }
          
          paddedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
          canvas = new Canvas(paddedBitmap);
        }
        
        if (scale != 1.0f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        }
        
        if (!m_supportsNpotTexture) {
          // The image is centred in the padded bitmap; a 150-wide image in 256 starts at x = (256
          // - 150) / 2 = 53.
          canvas.drawBitmap(bitmap, (newWidth - bitmap.getWidth()) / 2, (newHeight - bitmap.getHeight()) / 2, null);
          bitmap = paddedBitmap;
        }
      } else {
        if (scale != 1.0f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        }
      }
      
      // The padded bitmap, or the scaled one when NPOT is supported or when stretching.
      int textureWidth = bitmap.getWidth();
      int textureHeight = bitmap.getHeight();
  
  
      // Get number of tiles (stretched textures are split into power of 2 tiles)
      int nrTilesX = 1;
      int nrTilesY = 1;
      
      // Each side is split greedily into power-of-two tiles no larger than 1024. For a width of
      // 1600: 1024 fits (576 left), then 512 halves down to fit (64 left), then 256 and 128 are
      // skipped and 64 fits. That gives tiles 1024, 512 and 64. The counter ends one past the tile
      // count, so it is decremented after each loop.
      if (stretchToScale)  {
        int remainingX = textureWidth;
        int tempWidth = 1024;
        
        while (remainingX > 0 && tempWidth != 0) {
          if (tempWidth > remainingX) {
            tempWidth = tempWidth/2;
          } else {
            remainingX -= tempWidth;
            tileWidth[nrTilesX-1] = tempWidth;
            nrTilesX++;
          }
        }
        nrTilesX--;
        
        int remainingY = textureHeight;
        int tempHeight = 1024;
        
        while (remainingY > 0 && tempHeight != 0) {
          if (tempHeight > remainingY) {
            tempHeight = tempHeight / 2;
          } else {
            remainingY -= tempHeight;
            tileHeight[nrTilesY-1] = tempHeight;
            nrTilesY++;
          }
        }
        nrTilesY--;
      }
      
      // Get texture ids
      int[] ids = new int[nrTilesX * nrTilesY];
      // Relies on m_gl having been stored by onSurfaceChanged; one texture id is generated per
      // tile.
      m_gl.glGenTextures(nrTilesX * nrTilesY, ids, 0);
      
      // Unstretched images, and stretched images that fit a single tile, produce one group: id,
      // scaled width, scaled height, texture width, texture height.
      if (ids.length == 1) {
        // Calculate results
        textureInfo += ids[0] + ",";
        textureInfo += scaledWidth + ",";
        textureInfo += scaledHeight + ",";
        textureInfo += textureWidth + ",";
        textureInfo += textureHeight;
  
        m_gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);                         
        m_gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        m_gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        
        m_gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
        m_gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
      } else {
        // Calculate results
        int topLeftX = 0;
        int tileIndex = 0;
        
        // For tiled images the first group has id 0 and texture size 0,0, and only carries the
        // overall scaled size; the tile groups follow.
        textureInfo += 0 + ",";
        textureInfo += scaledWidth + ",";
        textureInfo += scaledHeight + ",";
        textureInfo += 0 + ",";
        textureInfo += 0;
        
        for (int i = 0; i < nrTilesX; i++) {
          int topLeftY = 0;
          for (int j = 0; j < nrTilesY; j++) {
            // Tiles are emitted column by column, x outer and y inner, in the same order as ids.
            // The y centre is measured from the bottom: with height 1600 and a first row of 1024,
            // it is 1600 - 512 = 1088.
            textureInfo += "," + ids[tileIndex] + ",";
            textureInfo += (topLeftX + (tileWidth[i] / 2)) + ",";
            textureInfo += (textureHeight - (topLeftY + (tileHeight[j] / 2))) + ",";
            textureInfo += tileWidth[i] + ",";
            textureInfo += tileHeight[j];
            
            m_gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[tileIndex]);
            m_gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            m_gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            m_gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
            m_gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
            
            Bitmap tile = Bitmap.createBitmap(bitmap, topLeftX, topLeftY, tileWidth[i], tileHeight[j]);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tile, 0);
            
            tileIndex++;
            topLeftY += tileHeight[j];
          }
          topLeftX += tileWidth[i];
        }
      }
    } catch (IOException exception) {
        // IOException can come only from opening or closing the stream, so textureInfo is still
        // empty and the caller gets an empty string.
        exception.printStackTrace();
    }
    
    return textureInfo;
  }
  
  public void editMusic() {
    m_activity.runOnUiThread(new Runnable() {
      public void run() {
        m_activity.showMusicDialog();
      }
    });
  }
  
  public void showErrorMsg(final String errorMsg, final boolean shouldExit) {
    m_activity.runOnUiThread(new Runnable() {
      public void run() {
        m_activity.showErrorMsg(errorMsg, shouldExit);
      }
    });
  }

  public void playMusic(final String file) {
    m_activity.runOnUiThread(new Runnable() {
      public void run() {
        m_activity.playMusic(file);
      }
    });
  }

  public void stopMusic() {
    m_activity.runOnUiThread(new Runnable() {
      public void run() {
        m_activity.stopMusic();
      }
    });
  }
  
  // Required rendering interface methods
  
  public void onDrawFrame(GL10 gl) {
    // The uptime is stored both as the render time passed to native code and as the reference for
    // the resize delay.
    m_lastUpdateTime =  SystemClock.uptimeMillis();
    
    // While a resize is pending no frame is rendered. If the size changes at t=1000, frames at
    // 1100 are skipped, a frame at 1201 resizes, and the next frame renders.
    if (this.m_resizeStartTime != 0) {
      // Delay the resize until the size has been stable for a moment
      if ((m_lastUpdateTime - m_resizeStartTime) > 200) {
        this.m_resizeStartTime = 0;
        nativeResize(m_lastWidth, m_lastHeight);
      }
    } else {
      nativeRender(m_lastUpdateTime);
    }

  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // Clear update states
    m_lastWidth = 0;
    // Clearing the stored size makes the next landscape onSurfaceChanged count as a change, so
    // native code is resized for the new surface.
    m_lastHeight = 0;
    m_resizeStartTime = 0;
    
    // Check supported GL extensions
    final String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
    // A surface without this extension keeps the flag's previous value, which starts false.
    if (extensions.indexOf("GL_APPLE_texture_2D_limited_npot") >= 0) {
      this.m_supportsNpotTexture = true;
    }
  }

  public void onSurfaceChanged(GL10 gl, int width, int height) { 
    // The GL handle is stored before the orientation check so that loadTexture has it even when
    // the size is ignored.
    this.m_gl = gl;
    
    // Ignore any size that is not landscape
    if (width < height) {
      // Portrait sizes neither update the stored size nor start the resize timer.
      return; 
    }
    
    // Only send resize if something has actually changed
    if ((width != m_lastWidth) || (height != m_lastHeight)) {
      m_lastWidth = width;
      m_lastHeight = height;
      // Each new size restarts the timer, so a burst of changes yields a single nativeResize 200
      // ms after the last one.
      this.m_resizeStartTime = SystemClock.uptimeMillis(); // Start resize timer
    }
  }
  
  // Native interface specific methods
  
  public void changeResolution(int width, int height) {
    // Native code is stopped and started again before the new resolution is applied.
    nativeStop();
    nativeStart();
    nativeChangeResolution(width, height);
  }
  
  public void gotoScene(int scene) {
    nativeGotoScene(scene);
  }
  
  public void setAttribute(String key, String value) {
    nativeSetAttribute(key, value);
  }
  
  public void startNative() {
    nativeStart();
  }
  
  public void stopNative() {
    nativeStop();
  }
  
  // Native renderer methods
  
  public void processTouchBegin(float x, float y) {
    // Touch coordinates are truncated toward zero before being passed to native code.
    nativeTouchBegin((int)x, (int)y);
  }
  
  public void processTouchEnd(float x, float y) {
    nativeTouchEnd((int)x, (int)y);
  }
  
  public void processTouchMove(float x, float y) {
    nativeTouchMove((int)x, (int)y);
  }
  
  // Native code interface
  
  private native void nativeChangeResolution(int width, int height);
  private native void nativeGotoScene(int scene);
  private native void nativeRender(long time);
  private native void nativeResize(int width, int height);
  private native void nativeSetAttribute(String key, String value);
  private native void nativeStart();
  private native void nativeStop();
  private native void nativeTouchBegin(int x, int y);
  private native void nativeTouchEnd(int x, int y);
  private native void nativeTouchMove(int x, int y);

  private GL10 m_gl;
}
