/*
 * Packs a folder's contents into a zip file and extracts a zip file into a folder. Packing walks
 * the tree recursively, writing an entry for every subdirectory and file, named relative to the
 * folder, and reports any failure as false. Extraction resolves each entry against the target
 * folder and refuses any entry whose canonical path leaves it. It creates parent folders as needed
 * and runs chmod 755 on what it creates; errors propagate to the caller.
 */
package com.pelrimex.common.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**缓存大小*/
	private static final int BUFF_SIZE = 2048;

	/**
	 * 压缩文件目录。
	 * 
	 * @param zipFileName
	 *            目标文件名。
	 * @param folderPath
	 *            要压缩的目标文件夹路径。
	 * @return 压缩成功返回true，文件夹不存在或者读写出错时返回false
	 */
	public static boolean zipFiles(String zipFileName,String folderPath) {
		ZipOutputStream zos = null;
		try {
			// listFiles gives null for a missing folder or a non-directory; the loop then throws,
			// and the catch turns that into false.
			File[] files = new File(folderPath).listFiles();
			File zipfile = new File(zipFileName);
			if (!zipfile.exists())
				zipfile.createNewFile();
			// FileOutputStream truncates an existing archive, so the zip is always rebuilt from
			// scratch.
			FileOutputStream fos = new FileOutputStream(zipfile);
			zos = new ZipOutputStream(fos);
			byte[] bytes = new byte[BUFF_SIZE];
			for (File file : files) {
				if (file.isDirectory()) {
					zipDir(file.getAbsolutePath(), zos, file.getName() + "/");
				} else {
					ZipEntry zipentry = new ZipEntry(file.getName());
					zos.putNextEntry(zipentry);
					try (FileInputStream fis = new FileInputStream(file)) {
						int length = 0;
						while ((length = fis.read(bytes)) > 0) {
							zos.write(bytes, 0, length);
						}
					}
					zos.flush();
				}
			}
			// Closing inside the try lets final write errors return false; the quiet close in
			// finally covers paths that threw earlier.
			zos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtils.closeQuietly(zos);
		}
		return true;
	}
	
	
	/**
	 * Writes the directory entry first, so empty folders are kept, then recurses. entryPath always
	 * ends with /, so child names append directly, e.g. sub/ then sub/a.txt.
	 */
	private static void zipDir(String sourceDir, ZipOutputStream zos, String entryPath)
			throws IOException {
		File f = new File(sourceDir);
		ZipEntry ze = new ZipEntry(entryPath);
		zos.putNextEntry(ze);
		File[] flist = f.listFiles();
		if (flist != null) {
			for (File fsub : flist) {
				if (fsub.isDirectory()) {
					zipDir(fsub.getPath(), zos, entryPath + fsub.getName() + "/");
				} else {
					ze = new ZipEntry(entryPath + fsub.getName());
					zos.putNextEntry(ze);
					try (FileInputStream fis = new FileInputStream(fsub)) {
						int length = 0;
						byte[] bytes = new byte[BUFF_SIZE];
						while ((length = fis.read(bytes)) > 0) {
							zos.write(bytes, 0, length);
						}
					}
					zos.flush();
				}
			}
		}
	}

	/**
	 * 解压zip到指定的路径 
	 * 
	 * @param zipFile
	 *            ZIP的名称
	 * @param folderPath
	 *            要解压缩的路径
	 * @throws ZipException
	 *             压缩格式有误时抛出
	 * @throws Exception 
	 */
	public static void unZipFile(File zipFile, String folderPath) throws ZipException, Exception {
		ZipFile zf = null;
		try {
			File desDir = new File(folderPath);
			if (!desDir.exists()) {
				desDir.mkdirs();
			}
			// The canonical form resolves .. and links, so the containment check below compares
			// real locations.
			String desDirPath = desDir.getCanonicalPath();
			zf = new ZipFile(zipFile);
			byte[] buffer = new byte[BUFF_SIZE];
			InputStream in;
			for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
				int realLength;
				ZipEntry entry = (ZipEntry) entries.nextElement();
				in = zf.getInputStream(entry);
				// 路径可以不以分隔符结尾：条目总是放在解压目录之下
				String desPath = desDir.getPath() + File.separator + fixPath(entry.getName());
				File desFile = new File(desPath).getAbsoluteFile();
				String desFilePath = desFile.getCanonicalPath();
				// Accepts the target itself or anything below it. Appending the separator stops a
				// sibling like /out2 from matching /out. An entry such as ../x aborts the whole
				// extraction, but entries already written stay on disk.
				if (!desFilePath.equals(desDirPath)
						&& !desFilePath.startsWith(desDirPath.endsWith(File.separator)
								? desDirPath : desDirPath + File.separator)) {
					in.close();
					throw new ZipException("Entry is outside of the target dir: " + entry.getName());
				}
				OutputStream out = null;
				try {
					// 权限755：其他用户可以读取，但不能写入
					if (desFile.isDirectory()) {
						Runtime.getRuntime().exec(new String[] { "chmod", "755", desFile.getAbsolutePath() });
						// continue still runs the finally block, which closes the entry stream and
						// repeats the chmod.
						continue;
					}
					if (!desFile.exists()) {
						try {
							File fileParentDir = desFile.getParentFile();
							// The chmod loop walks up from the parent to the target folder,
							// excluding it, so existing ancestors in between are changed too.
							if (!fileParentDir.exists()) {
								fileParentDir.mkdirs();
								// 只修改解压目录之下新建的文件夹的权限
								while (fileParentDir != null && !fileParentDir.equals(desDir.getAbsoluteFile())) {
									Runtime.getRuntime().exec(new String[] { "chmod", "755", fileParentDir.getAbsolutePath() });
									fileParentDir = fileParentDir.getParentFile();
								}
							}
							// A name ending in a separator is treated as a directory entry: a
							// folder is made and no data is copied.
							if (desPath.endsWith(File.separator)
									|| desFile.isDirectory()) {
								desFile.mkdir();
								Runtime.getRuntime().exec(new String[] { "chmod", "755", desFile.getAbsolutePath() });
								continue;
							}
							desFile.createNewFile();
						} catch (Exception e) {
							e.printStackTrace();
							Log.w("PelrimexWarning", "Creating File Error:" + desFile.getAbsolutePath() + e.getMessage());
							continue;
						}
					}
					// false overwrites an existing file rather than appending to it.
					out = new FileOutputStream(desFile, false);
					while ((realLength = in.read(buffer)) > 0) {
						out.write(buffer, 0, realLength);
					}
				} finally {
					in.close();
					if (out != null) {
						out.close();
					}
					if (desFile != null) {
						Runtime.getRuntime().exec(new String[] { "chmod", "755", desFile.getAbsolutePath() });
					}
				}
			}
		} catch (Exception e) {
			// Rethrown unchanged; the finally block closes the archive on every path.
			throw e;
		} finally {
			if (zf != null) {
				zf.close();
			}
		}
	}

	// 将\转换成/
	private static String fixPath(String strTobeFixed) {
		int fPosition = -1;
		String result = strTobeFixed;
		// Replaces one backslash per pass, so a\b\c becomes a/b/c after two passes.
		while ((fPosition = result.indexOf("\\")) != -1) {
			result = result.substring(0, fPosition) + "/"
					+ result.substring(fPosition + 1);
		}
		return result;
	}

}
