package com.xyz.storage;

import android.content.Context;

import com.xyz.provider.Probe;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keys kept one file each in the app's files folder "keys": a key is there when its file is,
 * and its value is the file's text.
 */
public class FileKeyValueStore implements Probe {

	private final File dir;

	public FileKeyValueStore(Context context) {
		// Nothing here creates the folder; without it every key reads as missing.
		dir = new File(context.getFilesDir(), "keys");
	}

	public boolean hasKey(String key) {
		return new File(dir, key).exists();
	}

	/**
	 * The key's text (UTF-8), or null if there is none.
	 */
	public String getKey(String key) {
		File f = new File(dir, key);
		if (!f.exists()) {
			return null;
		}
		try {
			// A read failure also gives null, so it looks the same as a missing key.
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public boolean isPresent(String label) {
		return hasKey(label);
	}

	/**
	 * The key's length in bytes, 0 if there is none.
	 */
	@Override
	public long getLength(String label) {
		// File.length gives 0 for a missing file, so a missing key and an empty one both give 0.
		return new File(dir, label).length();
	}
}
