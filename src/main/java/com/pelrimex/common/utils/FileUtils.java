/*
 * Opens asset files, reads whole input streams into bytes or UTF-8 text, and closes streams
 * without raising errors. getAssetsInputStream needs AppContext.activeActivity to be set and
 * returns null instead of throwing. getStreamContent decodes what getStreamBytes collects.
 * getStreamBytes always closes the stream it is given, so handing a stream to either reader hands
 * over its ownership.
 */
package com.pelrimex.common.utils;

import android.util.Log;

import com.pelrimex.common.context.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件相关的公用方法，全部是Static的方法
 */
public class FileUtils {

	/**
	 * 打开当前应用Assets目录下的文件。
	 *
	 * @param fileName
	 *            Assets目录下的文件路径
	 * @return 文件的输入流；没有活动的Activity或者文件不存在时返回null
	 */
	public static InputStream getAssetsInputStream(String fileName) {
		if (AppContext.activeActivity == null) {
			Log.w("PelrimexAndroidCommon", "当前活动的Activity不存在，无法读取Assets文件：" + fileName);
			return null;
		}
		try {
			// The caller owns the returned stream; passing it to getStreamBytes or
			// getStreamContent closes it.
			return AppContext.activeActivity.getAssets().open(fileName);
		} catch (Exception e) {
			Log.w("PelrimexAndroidCommon", "无法读取Assets文件：" + fileName, e);
			return null;
		}
	}

	/**
	 * 读取输入流的全部内容（UTF-8），读取后关闭输入流。
	 *
	 * @param in
	 *            输入流
	 * @return 文本内容；输入流为null或者读取出错时返回空字符串
	 */
	public static String getStreamContent(InputStream in) {
		byte[] data = getStreamBytes(in);
		// An empty stream yields a zero-length array and so an empty string, which looks the same
		// as a read failure.
		return data == null ? "" : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * 读取输入流的全部字节，读取后关闭输入流。
	 *
	 * @param in
	 *            输入流
	 * @return 全部字节；输入流为null或者读取出错时返回null
	 */
	public static byte[] getStreamBytes(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon", "读取输入流时出错！", e);
			return null;
		} finally {
			// Runs on success and on failure alike, so the stream is closed even when reading
			// throws.
			closeQuietly(in);
		}
	}

	/**
	 * 关闭输入输出流，忽略为null的参数和关闭时的错误。
	 *
	 * @param streams
	 *            要关闭的流
	 */
	public static void closeQuietly(Closeable... streams) {
		for (Closeable stream : streams) {
			try {
				// Null entries are skipped and close failures are swallowed, so one failing stream
				// does not stop the rest from closing.
				if (stream != null)
					stream.close();
			} catch (Exception e) {
			}
		}
	}
}
