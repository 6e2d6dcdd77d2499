package com.fennenia.base;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Where downloads, the recording and the tips images are kept. With useSD the files go to the
 * app's external storage when there is one, else to the internal files directory; without it they
 * always go to the internal files directory, where openFileInput finds them.
 */
public class FileMgr {
	public FileMgr(Context context) {
		m_context = context;
	}

	/**
	 * Returns null when the device has no external storage.
	 */
	public File getExternalAppStorageDir(boolean create) {
		File dir = m_context.getExternalFilesDir(null);
		if (dir != null && create) {
			dir.mkdirs();
		}
		return dir;
	}

	public boolean fileExists(String name, boolean useSD) {
		return new File(dir(useSD), name).exists();
	}

	/**
	 * Returns null when the file can't be opened.
	 */
	public FileInputStream openInputFile(String name, boolean useSD) {
		try {
			return new FileInputStream(new File(dir(useSD), name));
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public FileOutputStream openOutputFile(String name, boolean useSD) throws FileNotFoundException {
		return new FileOutputStream(new File(dir(useSD), name));
	}

	public void deleteFile(String name, boolean useSD) {
		new File(dir(useSD), name).delete();
	}

	private File dir(boolean useSD) {
		File dir = useSD ? getExternalAppStorageDir(true) : null;
		return (dir != null) ? dir : m_context.getFilesDir();
	}

	private Context m_context;
}
