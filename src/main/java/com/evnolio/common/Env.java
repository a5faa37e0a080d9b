package com.evnolio.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read once from conf/env.properties under the folder named by the system property ntree.home.
 */
public class Env {
	private static Properties props = new Properties();

	static {
		String fileName = System.getProperty("ntree.home")+"/conf/env.properties";
		try (InputStream is = new FileInputStream(fileName)) {
			props.load(is);
		} catch (Exception e) {
			System.err.println("Exception at Env : cannot read "+fileName+" : "+e.getMessage());
		}
	}

	// null when the key is absent
	public static String get(String key) {
		return props.getProperty(key);
	}

	public static String get(String key, String default_value) {
		return props.getProperty(key, default_value);
	}

	// 0 when the key is absent or not a number
	public static int getInt(String key) {
		return UtilMgr.to_int(get(key));
	}
}
