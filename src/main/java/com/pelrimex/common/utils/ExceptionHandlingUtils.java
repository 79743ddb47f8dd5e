/*
 * Turns a throwable's stack frames into one string, each followed by CRLF; null input gives an
 * empty string.
 */
package com.pelrimex.common.utils;

public class ExceptionHandlingUtils {
	public static String getStackTraceString(Throwable throwable) {
		if ((throwable == null) || (throwable.getStackTrace() == null)) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (StackTraceElement ste : throwable.getStackTrace()) {
			sb.append(ste);
			sb.append("\r\n");
		}
		return sb.toString();
	}
}
