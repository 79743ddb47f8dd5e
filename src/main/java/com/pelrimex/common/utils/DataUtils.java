package com.pelrimex.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import com.pelrimex.common.context.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 与数据有关的公用方法，全部是Static的方法
 */
public class DataUtils {
	/**
	 * LAST_INSERT_ROWID() reports the rowid of the latest insert on this connection. The alias
	 * "id" is the key that getLastInsertId reads.
	 */
	private static final String SELECT_LAST_INSERT_ID = "SELECT LAST_INSERT_ROWID() AS id";
	private static SharedPreferences pelrimexPreferences = null;
	private static String dataFilePath = null;
	private static File dataFile = null;
	private static SQLiteDatabase pelrimexDb = null;
	/**
	 * getDb and closeDb both lock on this object, so the one shared connection is never opened and
	 * closed at the same time.
	 */
	private static Object objLock = new Object();

	/**
	 * 获得数据库对象，如有必要，首先打开数据库
	 * 
	 * @return SQLiteDatabase 数据库对象
	 */
	private synchronized static SQLiteDatabase getDb() {
		synchronized (objLock) {
			// 1.打开数据库
			if ((pelrimexDb == null) || (!pelrimexDb.isOpen())) {
				// The path and File are built on first use and then reused for the life of the
				// process.
				if (dataFilePath == null) {
					dataFilePath = StringUtils.contactForFile(
							AppContext.getAppDataPath(true),
							"PelrimexCommonDb");
				}
				if (dataFile == null) {
					dataFile = new File(dataFilePath);
				}
				// On first run, the bundled asset "PelrimexCommonDb" is copied into place and
				// stamped with the current app version code. No upgrade script runs for a fresh
				// copy, so the asset must already carry the current schema.
				if (!dataFile.exists()) {
					// 若文件不存在，则把 Asset目录下的文件拷贝到指定的文件中去！
					{
						InputStream in = null;
						FileOutputStream fos = null;
						try {
							in = AppContext.activeActivity.getResources()
									.getAssets().open("PelrimexCommonDb");
							fos = new FileOutputStream(dataFilePath);
							byte[] buffer = new byte[1024];
							int count = 0;
							// read returns -1 at end of stream, so the loop stops on any result of
							// 0 or less.
							while ((count = in.read(buffer)) > 0) {
								fos.write(buffer, 0, count);
							}
						} catch (Exception e) {
							// A failed copy is logged and the partial file deleted, so the open below
							// fails and the next call copies the asset again.
							dataFile.delete();
							Log.e("PelrimexAndroidCommon","安装数据库出错，请检查磁盘空间是否已满。",e);
						} finally {
							FileUtils.closeQuietly(in, fos);
						}
					}
					pelrimexDb = SQLiteDatabase.openDatabase(dataFilePath, null,
							SQLiteDatabase.OPEN_READWRITE);
					if (pelrimexDb != null) {
						pelrimexDb.setVersion(AppContext.getAppVersionCode());
					}
				} else {
					// For an existing file, a stored version below the app version code runs every
					// upgrade step in between and then raises the stored version. For example,
					// stored 3 and app 5 run the scripts for 4 and 5.
					pelrimexDb = SQLiteDatabase.openOrCreateDatabase(dataFile,
							null);
					if ((pelrimexDb != null)
							&& ((pelrimexDb.getVersion() < AppContext
									.getAppVersionCode()))) {
						/* 这个地方提供数据库升级的通用功能 */
						// 只记录已成功升级到的版本，失败的脚本下次打开时重新执行
						pelrimexDb.setVersion(upgradeDatabase(pelrimexDb.getVersion(),
								AppContext.getAppVersionCode()));
					}
				}
			}
			// 2.若要执行数据库操作，查看JDB是否繁忙，并对相应情况进行处理。
			try {
				// 先试图释放出一些内存，以防止错误发生
				SQLiteDatabase.releaseMemory();
				// There is a single 10 ms pause, not a wait loop. The connection is returned
				// whether or not the other thread has released it.
				if (pelrimexDb.isDbLockedByOtherThreads()) {
					// 如果有别的线程操作数据库，则 代码停顿10毫秒
					Thread.sleep(10);
				}
			} catch (Exception e) {
				Log.e("PelrimexAndroidCommon","安装数据库出错，请检查磁盘空间是否已满。",e);
			}
			
			// Callers get the one shared connection. If it was closed, the next call reopens it.
			return pelrimexDb;
		}
	}

	/**
	 * 数据库从一个版本升级到另一个版本
	 * 
	 * @param oldVersion
	 *            int 原版本
	 * @param newVersion
	 *            int 新版本
	 * @return int 成功升级到的版本
	 */
	private static int upgradeDatabase(int oldVersion, int newVersion) {
		// Steps run in ascending order from oldVersion + 1 through newVersion inclusive, so 2 to 5
		// runs 3, 4 and 5. Nothing runs when oldVersion is not below newVersion. A failed step
		// stops the upgrade at the version before it.
		for (int iVersion = oldVersion + 1; iVersion <= newVersion; iVersion++) {
			if (!upgradeToVersion(iVersion))
				return iVersion - 1;
		}
		return newVersion;
	}

	/**
	 * 数据库需要升级到的一个版本
	 * 
	 * @param version
	 *            升级到的版本
	 * @return boolean true-升级成功或者没有该版本的脚本 false-脚本执行出错
	 */
	private static boolean upgradeToVersion(int version) {
		InputStream in = null;
		try {
			// The script for version N is the asset DBUpgradeScripts_N.xml at the asset root. A
			// version without such a file is skipped.
			String fileName = String.format("DBUpgradeScripts_%1$s.xml",
					version);
			String[] assets = AppContext.activeActivity.getResources()
					.getAssets().list("");
			if (Arrays.asList(assets).contains(fileName)) {
				in = AppContext.activeActivity.getResources()
						.getAssets().open(fileName);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// 定义一个switch必须的变量
				int eventType = XmlPullParser.START_DOCUMENT;
				// 开启一个事务
				String currentTag = "";
				// All statements of one script share one transaction. If any statement throws,
				// endTransaction runs without setTransactionSuccessful, so that script's changes
				// are rolled back and the error is logged below.
				try {
					pelrimexDb.beginTransaction();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_TAG :
								currentTag = parser.getName();
								break;
							case XmlPullParser.END_TAG :
								currentTag = "";
								break;
							case XmlPullParser.TEXT :
								// Only text directly inside a <sql> element is executed.
								// currentTag is cleared on every end tag, so whitespace between
								// elements is never sent to SQLite.
								if (currentTag.equals("sql")) {
									String strSql = parser.getText();
									pelrimexDb.execSQL(strSql.trim());
								}
								break;
						}
						eventType = parser.next();
					}
					pelrimexDb.setTransactionSuccessful();
				} finally {
					// 发现异常，则把事务结束掉！
					pelrimexDb.endTransaction();
				}
			}// 若文件存在则开始读取，否则什么都不做。
			return true;
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","数据库升级脚本执行出现异常",e);
			return false;
		} finally {
			FileUtils.closeQuietly(in);
		}
	}
	

	/**
	 * 查帖数据库中是否存在指定的表是否存在
	 * @param tableName String 表格名
	 * @return boolean true-存在 false-不存在
	 *
	 */
	public static boolean checkTableExists(String tableName) {
		// In sqlite_master, tbl_name also matches the table's indexes and triggers. Any row at all
		// means the name exists.
		String strSql = "select * from sqlite_master where tbl_name=?";
		Cursor cursor = null;
		try {
			// A null cursor from rawQuery ends in the catch and yields false.
			cursor = rawQuery(strSql, tableName);
			// 结果不为空，则返回true
			if (cursor.getCount() != 0) {
				return true;
			}
			return false;// 结果为空，则返回false
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * 执行select语句的方法，结果为返回一个Cursor对象
	 * 
	 * @param strSql
	 *          String SQL语句
	 * @param bindArgs
	 *          String[] 与SQL里面的?表达式有关的更新参数
	 * @return Cursor 返回的结果集
	 */
	public static Cursor rawQuery(String strSql, String... bindArgs) {
		// Returns null on any error. The caller owns the returned cursor and must close it.
		try {
			return getDb().rawQuery(strSql, bindArgs);
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","查询数据库时出现错误！",e);
			return null;
		}
	}

	public synchronized static boolean execSQL(String strSql, Object... bindArgs) {
		try {
			// A null or empty argument array uses the overload without bind arguments.
			if (bindArgs != null && bindArgs.length != 0) {
				getDb().execSQL(strSql, bindArgs);
			} else {
				getDb().execSQL(strSql);
			}
			return true;
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","执行SQL语句时出现错误！",e);
			return false;
		}
	}

	/**
	 * 向一个表格中插入一条数据，失败时，返回-1
	 * @param strTable String 表格名
	 * @param nullColumnHack String  列名
	 * @param values ContentValues 值
	 * @return long 插入记录的id，失败时，返回-1
	 */
	public synchronized static long insert(String strTable,String nullColumnHack, ContentValues values) {
		try {
			return getDb().insert(strTable, nullColumnHack, values);
		}catch (Exception e) {
			Log.e("PelrimexAndroidCommon","执行插入语句时出现错误！",e);
		}
		return -1;
	}
	/**
	 * 将传入的多条数据插入数据库
	 * @param table String 表名
	 * @param nullColumnHack String nullColumnHack
	 * @param lstValues List<ContentValues> 要保存的值
	 */
	public synchronized static void insertBatch(String table,String nullColumnHack,
			List<ContentValues> lstValues) {
		// A null or empty list is a no-op.
		if ((lstValues == null) || (lstValues.isEmpty())){
			return;
		}
		// One transaction covers all rows, so an exception discards the whole batch.
		// SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so such a
		// row is skipped while the others commit.
		try {
			getDb().beginTransaction();
			for(ContentValues values : lstValues){
				getDb().insert(table,nullColumnHack, values);
			}
			getDb().setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","执行插入语句时出现错误！",e);
		} finally {
			// inTransaction guards against calling endTransaction when beginTransaction itself
			// failed.
			if (getDb().inTransaction()){
				getDb().endTransaction();
			}
		}
	}

	/**
	 * Returns the number of rows deleted, or -1 after logging an error.
	 */
	public synchronized static long delete(String strTable,
			String whereClause,String... whereArgs) {
		try {
			return getDb().delete(strTable, whereClause, whereArgs);
		}catch (Exception e) {
			Log.e("PelrimexAndroidCommon","执行删除语句时出现错误！",e);
		}
		return -1;
	}

	/**
	 * 更新数据库方法
	 *
	 * @param strTable String 要更新的数据库表名
	 * @param values ContentValues 包含要更新的字段及更新信息的对象
	 * @param whereClause String 执行的条件。语句中使用？占位符。
	 * @param bindArgs String[] 给占位符赋值的参数
	 * @return 返回成功完成更新的记录数，错误时返回-1
	 */
	public synchronized static int update(String strTable, ContentValues values,
			String whereClause, String... bindArgs) {
		try {
			return getDb().update(strTable, values, whereClause, bindArgs);
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","执行更新语句时出现错误！",e);
		}
		return -1;
	}

	/**
	 * 根据查询字符串获得查询结果的哈希表列表。没有结果时返回null
	 * 
	 * @param sql
	 *          String 要执行的sql语句
	 * @param selectionArgs
	 *          String 语句中的？参数取值
	 * @return ArrayList<HashMap<String, String>>
	 */
	public static ArrayList<HashMap<String, String>> getSqlResult(String sql,
			String... selectionArgs) {
		// This call sits outside the try, so SQL errors reach the caller. Every column is read
		// with getString. No rows gives null; a failure while reading gives the rows read so far.
		Cursor cursor = getDb().rawQuery(sql, selectionArgs);
		ArrayList<HashMap<String, String>> lstResult = new ArrayList<HashMap<String, String>>();
		try {
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			while (cursor.moveToNext()) {
				HashMap<String, String> mapRow = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					mapRow.put(cursor.getColumnName(i), cursor.getString(i));
				}
				lstResult.add(mapRow);
			}
		} catch (Exception e) {
			// 出错时返回已读取到的结果
			return lstResult;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return lstResult;
	}

	/**
	 * 关闭数据库
	 */
	public static void closeDb() {
		synchronized (objLock) {
			if ((pelrimexDb != null) && (pelrimexDb.isOpen())) {
				pelrimexDb.close();
				// Clearing the reference makes the next getDb open a new connection.
				pelrimexDb = null;// 清空数据库，以备下次重新打开
			}
		}
	}

	/**
	 * 获得最后插入数据库数据的ID
	 * @return String ID
	 *
	 */
	public static String getLastInsertId() {
		// Reads from the shared connection, so it reflects the latest insert made through this
		// class.
		ArrayList<HashMap<String, String>> lst = getSqlResult(SELECT_LAST_INSERT_ID);
		return lst.get(0).get("id");
	}

	/**
	 * 开始数据库事务
	 *
	 */
	public synchronized static void beginTransaction() {
		// These wrappers let a caller group several of the calls above in one transaction on the
		// shared connection.
		getDb().beginTransaction();
	}

	/**
	 * 标记事务为成功，一般在FINALLY中调用endTransaction
	 *
	 */
	public synchronized static void setTransactionSuccessful() {
		getDb().setTransactionSuccessful();
	}

	/**
	 * 结束数据库事务
	 *
	 */
	public synchronized static void endTransaction() {
		getDb().endTransaction();
	}

	/**
	 * The preferences are cached once an activity exists. Before that this returns null, so the
	 * save methods just log and the get methods return their default.
	 */
	private static SharedPreferences getPreferences() {
		if (pelrimexPreferences == null) {
			if (AppContext.activeActivity == null) {
				return null;// 若活动窗体还没有生成，则返回！
			}
			pelrimexPreferences = AppContext.activeActivity.getSharedPreferences(
					"PelrimexCommonPreferences", Context.MODE_PRIVATE);
		}
		return pelrimexPreferences;
	}

	/**
	 * 根据键值保存偏好设置
	 *
	 * @param key
	 *            String 键
	 * @param value
	 *            Boolean 值
	 */
	public static void savePreference(String key, Boolean value) {
		try {
			// commit writes synchronously before returning.
			getPreferences().edit().putBoolean(key, value).commit();
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","保存偏好设置时出错！",e);
		}
	}

	/**
	 * 获得偏好设置的值
	 * 
	 * @param key
	 *            String 键
	 * @param defValue
	 *            Boolean 当没有键值或者获取出错时，返回的默认值
	 * @return boolean 键值对应的值
	 */
	public static boolean getPreference(String key, boolean defValue) {
		boolean result = defValue;
		try {
			result = getPreferences().getBoolean(key, defValue);
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","获取偏好设置时出错！",e);
		}
		return result;
	}

	/**
	 * 保存float键值对
	 * 
	 * @param key
	 *            String 键
	 * @param value
	 *            float 值
	 */
	public static void savePreference(String key, float value) {
		try {
			getPreferences().edit().putFloat(key, value).commit();
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","保存偏好设置时出错！",e);
		}
	}

	/**
	 * 获取float类型的偏好设置值
	 * 
	 * @param key
	 *            String 键
	 * @param defValue
	 *            float 默认值
	 * @return float 值
	 */
	public static float getPreference(String key, float defValue) {
		float result = defValue;
		try {
			result = getPreferences().getFloat(key, defValue);
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","获取偏好设置时出错！",e);
		}
		return result;
	}

	public static void savePreference(String key, int value) {
		try {
			getPreferences().edit().putInt(key, value).commit();
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","保存偏好设置时出错！",e);
		}
	}

	public static int getPreference(String key, int defValue) {
		int result = defValue;
		try {
			result = getPreferences().getInt(key, defValue);
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","获取偏好设置时出错！",e);
		}
		return result;
	}

	public static void savePreference(String key, long value) {
		try {
			getPreferences().edit().putLong(key, value).commit();
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","保存偏好设置时出错！",e);
		}
	}

	public static long getPreference(String key, long defValue) {
		long result = defValue;
		try {
			result = getPreferences().getLong(key, defValue);
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","获取偏好设置时出错！",e);
		}
		return result;
	}

	public static void savePreference(String key, String value) {
		try {
			getPreferences().edit().putString(key, value).commit();
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","保存偏好设置时出错！",e);
		}
	}

	public static String getPreference(String key, String defValue) {
		String result = defValue;
		try {
			result = getPreferences().getString(key, defValue);
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","获取偏好设置时出错！",e);
		}
		return result;
	}

	/**
	 * 保存序列化对象
	 * 
	 * @param key
	 *            String 键
	 * @param value
	 *            Serializable 值
	 */
	public static void saveSerializable(String key, Serializable value) {
		try {
			// The key is appended to the data path as-is and becomes the file name.
			String filePath = AppContext.getAppDataPath(true) + key;
			try (FileOutputStream fos = new FileOutputStream(filePath);
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(value); // 向特定的文件中写入值。
			}
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","保存序列化对象的时候出错",e);
		}
	}

	/**
	 * 根据键值获取序列化对象
	 * 
	 * @param key
	 *            String 键
	 * @return Object 对象
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getSerializable(String key) {
		// Returns null when the file is missing or cannot be read. The cast to T is unchecked, so
		// a type mismatch only shows up at the caller's assignment.
		try {// 首先拼接路径
			String filePath = AppContext.getAppDataPath(true) + key;
			// 看是否有这个文件
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}// 文件不存在，则返回空即可
			
				try (FileInputStream fis = new FileInputStream(file);
						ObjectInputStream ois = new ObjectInputStream(fis)) {
					return (T) ois.readObject();
				}

		} catch (Exception e) {
			Log.d("PelrimexAndroidCommon","获得序列化对象的时候出错");
			return null;
		}

	}

}
