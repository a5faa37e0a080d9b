package com.evnolio.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Date, text and number helpers. Lengths and positions count characters, and short or null
 * text never throws.
 */
public class UtilMgr {

	// yyyyMMdd
	public static String get_date() {
		return get_date("");
	}

	// yyyy-sep-MM-sep-dd
	public static String get_date(String sep) {
		String d = new SimpleDateFormat("yyyyMMdd").format(new Date());
		return d.substring(0, 4)+sep+d.substring(4, 6)+sep+d.substring(6);
	}

	// HH-sep-mm-sep-ss
	public static String get_time(String sep) {
		String t = new SimpleDateFormat("HHmmss").format(new Date());
		return t.substring(0, 2)+sep+t.substring(2, 4)+sep+t.substring(4);
	}

	// Text read as 8859_1, decoded again as EUC-KR.
	public static String to_KR(String s) {
		if (s == null) return null;
		try {
			return new String(s.getBytes("8859_1"), "EUC-KR");
		} catch (Exception e) {
			return s;
		}
	}

	// value in len characters: zero-filled when zero (else spaces), right-aligned when right
	// (else left). For example, msg_int(108, 10, true, true) gives "0000000108".
	public static String msg_int(int value, int len, boolean zero, boolean right) {
		StringBuilder sb = new StringBuilder(String.valueOf(value));
		while (sb.length() < len) {
			if (right) sb.insert(0, zero ? '0' : ' ');
			else sb.append(zero ? '0' : ' ');
		}
		return sb.toString();
	}

	public static String substring(String s, int begin) {
		return substring(s, begin, length(s));
	}

	public static String substring(String s, int begin, int end) {
		int len = length(s);
		if (end > len) end = len;
		if (begin < 0) begin = 0;
		if (begin >= end) return "";
		return s.substring(begin, end);
	}

	public static int length(String s) {
		return (s == null) ? 0 : s.length();
	}

	// delim is taken literally, not as a regex.
	public static String[] split(String s, String delim) {
		if (s == null) return new String[0];
		return s.split(Pattern.quote(delim));
	}

	// 0 for null, empty or bad text
	public static int to_int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long to_long(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float to_float(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
