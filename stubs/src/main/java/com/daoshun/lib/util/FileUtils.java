// Part of a small working replacement of the com.daoshun.lib library, which no registry serves: written here from the app's calls.
package com.daoshun.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

	/** The file name with extension: the part after the last '/' of the URL. */
	public static String getFileFullNameByUrl(String url) {
		return getFileFullNameByPath(url);
	}

	/** The file name with extension: the part after the last '/' (or '\') of the path. */
	public static String getFileFullNameByPath(String path) {
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(index + 1);
	}

	/** Copies src over dst, making dst's folders; false on any failure. */
	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			if (dst.getParentFile() != null) {
				dst.getParentFile().mkdirs();
			}
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
