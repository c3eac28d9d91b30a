/*
 * Reads and writes whole text files as UTF-8, either by absolute path or under the app cache
 * folder or external storage, and walks folders to empty them or to total their size. Every stream
 * is closed in a finally block through close, which swallows close errors. A read error prints a
 * trace and returns null, and a write error prints a trace and leaves the file with whatever was
 * written.
 */
package com.androidhelper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files as UTF-8: the app's cache dir, external storage and absolute paths. Reads return null
 * when the file is missing or unreadable.
 */
public final class IO {

	private IO() {
	}

	public static String readCacheData(Context c, String fileName) {
		return readData(new File(c.getCacheDir(), fileName).getAbsolutePath());
	}

	public static void writeCacheData(Context c, String fileName, String data) {
		writeData(new File(c.getCacheDir(), fileName), data);
	}

	public static String readSDData(String dir, String fileName) {
		// dir is joined to the storage path as plain text, so it needs a leading separator: "/x"
		// with "a.txt" gives the file a.txt in folder x of external storage.
		return readData(new File(Environment.getExternalStorageDirectory() + dir, fileName).getAbsolutePath());
	}

	public static String readData(String absolutePath) {
		File file = new File(absolutePath);
		if (!file.isFile())
			return null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the length at open. The loop fills it across short reads
			// and stops early at end of stream, so only the bytes actually read are decoded.
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0)
					break;
				read += n;
			}
			return new String(bytes, 0, read, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes the text, creating the parent folders.
	 */
	public static void writeData(File file, String data) {
		OutputStream out = null;
		try {
			// mkdirs returns false when the folders already exist, so its result is not checked.
			// If the parent is still missing, the open that follows fails and prints a trace.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(data.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Deletes everything inside dir; dir itself stays.
	 */
	public static void deleteFolder(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				deleteFolder(f);
			f.delete();
		}
	}

	public static long folderSize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return 0;
		for (File f : files)
			size += f.isDirectory() ? folderSize(f) : f.length();
		return size;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
