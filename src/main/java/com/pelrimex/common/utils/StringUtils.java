/*
 * Builds file-system paths by joining parts with File.separator and collapsing each run of
 * separators into one. contactForPath also guarantees a trailing separator, so a file name can be
 * appended directly.
 */
package com.pelrimex.common.utils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串相关的公用方法，全部是Static的方法
 */
public class StringUtils {

	/**
	 * 拼接目录路径，各部分之间只保留一个分隔符，结果以分隔符结尾（调用者直接在其后追加文件名）。
	 *
	 * @param parts
	 *            路径的各个部分
	 * @return 以分隔符结尾的目录路径
	 */
	public static String contactForPath(String... parts) {
		String path = join(parts);
		// No parts, or only null parts, give "", which becomes just the separator.
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * 拼接文件路径，目录与文件名之间只保留一个分隔符。
	 *
	 * @param folder
	 *            目录
	 * @param fileName
	 *            文件名
	 * @return 文件的完整路径
	 */
	public static String contactForFile(String folder, String fileName) {
		return join(folder, fileName);
	}

	/**
	 * 用分隔符连接各部分（忽略null），并把连续的分隔符合并为一个。
	 */
	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null) {
				sb.append(File.separator).append(part);
			}
		}
		// Drops the separator added before the first part; a first part that itself starts with a
		// separator keeps it, so absolute paths stay absolute.
		String path = sb.length() == 0 ? "" : sb.substring(File.separator.length());
		// With "/" as separator, {"a/", "/b"} builds "a///b", which collapses to "a/b"; quoting
		// keeps a backslash separator literal in both the pattern and the replacement.
		return path.replaceAll("(" + Pattern.quote(File.separator) + ")+", Matcher.quoteReplacement(File.separator));
	}
}
