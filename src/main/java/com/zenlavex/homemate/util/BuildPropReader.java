/*
 * Loads build.prop from the system root directory once in create(), which throws IOException if
 * the file can't be read. It then answers lookups from that copy, returning the given default for
 * absent keys.
 */
package com.zenlavex.homemate.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {
	private final Properties properties;

	private BuildPropReader() throws IOException {
		this.properties = new Properties();
		FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(),
				"build.prop"));
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	public static BuildPropReader create() throws IOException {
		return new BuildPropReader();
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key,defaultValue);
	}

}
