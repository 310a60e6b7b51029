/*
 * Small file-system helpers over java.io.File for the recorder and image picker, plus the cache
 * path they share.
 */
package com.pellalix.nativeaccess;

import com.pellalix.MainActivity;

import java.io.File;

class FileUtil {

	public static boolean isDirectoryExist(String dirPath) {
		File f = new File(dirPath);
		if (f.exists() && f.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}

	public static void addDirectory(String dirPath) {
		File f = new File(dirPath);
		if (f.exists()) {
			return;
		}
		// mkdir creates only the last path segment, so the parent must already exist.
		f.mkdir();
	}

	public static boolean isFileExist(String filePath) {
		File f = new File(filePath);
		return f.exists();
	}

	public static void delFile(String filePath) {
		File f = new File(filePath);
		if (!f.exists()) {
			return;
		}
		f.delete();
	}

	static boolean delDirectory(String dirPath) {
		return delDirectory(dirPath, false);
	}

	/**
	 * With deleteSelf false the top directory is kept and only its contents are removed;
	 * subdirectories recurse with deleteSelf true. The first failed deletion returns false and
	 * leaves the rest in place, and a null listFiles result ends in the catch, also returning
	 * false.
	 */
	private static boolean delDirectory(String dirPath, boolean deleteSelf) {
		try {
			File dir = new File(dirPath);
			if (!dir.exists() || !dir.isDirectory()) {
				return false;
			}
			// delete all the files of the folder
			for (File file : dir.listFiles()) {
				boolean deleted = false;
				if (file.isFile()) {
					deleted = file.delete();
				} else {
					deleted = delDirectory(file.getAbsolutePath(), true);
				}
				if (!deleted) {
					return false;
				}
			}
			return deleteSelf ? dir.delete() : true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	static String externalCacheDir() {
		// The parent of the app's external files dir plus "/files/cache/". The trailing slash lets
		// callers append file names directly.
		return MainActivity.Get().getExternalFilesDir(null).getParent() + "/files/cache/";
	}
}
