/*
 * Builds an intent asking the system to open a local file, with the MIME type chosen from the
 * file's lower-cased extension.
 */
package com.jalmerio.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileOpenIntent {

	/** An ACTION_VIEW intent for the file at path, typed by its extension. */
	public static Intent openFile(String path) {
		File file = new File(path);
		String name = file.getName();
		// Takes what follows the last dot, so "Book.PDF" gives "pdf". A name without a dot has
		// lastIndexOf -1, so the whole name becomes the extension.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type;
		if ("apk".equals(ext)) {
			type = "application/vnd.android.package-archive";
		} else {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (type == null) {
				// An extension with no known type falls back to the wildcard type.
				type = "*/*";
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
