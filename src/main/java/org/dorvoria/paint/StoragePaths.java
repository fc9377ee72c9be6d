/*
 * Keeps the app's external-storage folder paths and stores two document paths in shared
 * preferences. initDirectories must run first, because until it succeeds the directory getters
 * return null. It builds the archive, tmp and export folders under one root and adds .nomedia
 * markers to tmp and archive.
 */
package org.dorvoria.paint;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class StoragePaths {

	private static String sdCardRoot = null;
	private static String archiveDir = null;
	private static String tmpDir = null;
	private static String exportDir = null;

	/** Returns a unique filename in the given directory, using a timestamp. */
	public static String uniqueFileName(String dir, String prefix, String ext) {
		String file = null;
		// The name is prefix + current milliseconds + a random number from 0 to 999 + ext,
		// appended directly to dir, so dir must end with a separator. The loop retries until no
		// file with that name exists.
		do {
			file = dir
					+ prefix
					+ System.currentTimeMillis()
					+ (int)(1000.0f * Math.random())
					+ ext;
		} while (new File(file).exists());
		return file;
	}

	/**
	 * The current autosave path, or null if none has been stored.
	 */
	public static String getAutosavePath(Context context) {
		// Both stored paths share the "DefaultSharedPreferences" file in private mode and return
		// null when unset.
		SharedPreferences prefs = context.getSharedPreferences(
				"DefaultSharedPreferences", Context.MODE_PRIVATE);
		return prefs.getString("autosave_document_path_pref", null);
	}
	
	/** Ensures that all storage directories exist and are initialized. */
	public static void initDirectories() throws IOException {
		// The body runs once per process; later calls return at once. If external storage is not
		// mounted, an unchecked exception is thrown.
		if (sdCardRoot == null) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				throw new RuntimeException("SD card unavailable.");
			}

			sdCardRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/org.dorvoria/paint/";
			archiveDir = sdCardRoot + "/archive/";
			tmpDir = sdCardRoot + "/tmp/";
			exportDir = sdCardRoot + "/exported/";

			ensureDirectory(archiveDir);
			ensureDirectory(tmpDir);
			ensureDirectory(exportDir);
			
			createNoMedia(tmpDir);
			createNoMedia(archiveDir);
			// try to delete old .nomedia file
			new File(sdCardRoot, ".nomedia").delete();
		}
	}

	public static void setAutosavePath(Context context, String path) {
		SharedPreferences prefs = context.getSharedPreferences(
				"DefaultSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("autosave_document_path_pref", path);
		// commit writes the value synchronously before returning.
		editor.commit();
	}

	private static void ensureDirectory(String dir) throws IOException {
		File file = new File(dir);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				throw new IOException("Error creating directory " + dir);
			}
		}
	}

	public static boolean deleteArchiveDirectory(File dir) {
		boolean status = false;
		try {
			File archiveDirectory = new File(archiveDir);
			if (!dir.isDirectory()) {
				throw new IOException("Not a directory: " + dir);
			}
			// Deletes only a directory whose parent is exactly the archive folder. Anything else,
			// or a delete that fails, is logged and returns false.
			if (!archiveDirectory.equals(dir.getParentFile())) {
				throw new IOException("Cannot delete " + dir
						+ " as this directory is not a direct subdirectory of "
						+ archiveDirectory);
			}
			status = deleteRecursively(dir);
			if (!status) {
				throw new IOException("Error deleting directory " + dir);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}

	public static String getArchiveDir() {
		return archiveDir;
	}


	public static String getEditingPath(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"DefaultSharedPreferences", Context.MODE_PRIVATE);
		return prefs.getString("document_being_edited_path_pref", null);
	}

	public static void setEditingPath(Context context, String path) {
		SharedPreferences prefs = context.getSharedPreferences(
				"DefaultSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("document_being_edited_path_pref", path);
		editor.commit();
	}

	private static void createNoMedia(String dir) throws IOException {
		new File(dir, ".nomedia").createNewFile();
	}

	private static boolean deleteRecursively(File dir) {
		// The result reflects only whether dir itself was removed; a child that fails to delete
		// leaves dir non-empty, so its own delete fails too.
		boolean result = false;
		if (dir.exists()) {
			File[] children = dir.listFiles();
			for (File child : children) {
				if (child.isDirectory()) {
					deleteRecursively(child);
				} else {
					child.delete();
				}
			}
			result = dir.delete();
		}
		return result;
	}

	public static String getExportDir() {
		return exportDir;
	}

	public static String getTmpDir() {
		return tmpDir;
	}
}
