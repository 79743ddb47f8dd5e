/*
 * Robolectric tests for DataUtils. They cover SQL statements, inserts, updates, deletes and
 * queries on the app database file, versioned upgrade scripts, typed preferences and serialized
 * objects. Each test resets Host and builds a TestActivity first, so AppContext has an active
 * activity for paths and package info. closeDb is used to make the next call open the database
 * file again.
 */
package com.pelrimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {
	@Before
	public void setUp() {
		Host.reset();
		Robolectric.buildActivity(TestActivity.class).setup();
	}

	/**
	 * Builds the single-column value set used by every insert and update here.
	 */
	private static ContentValues row(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return values;
	}

	@Test
	public void statementsRunOnTheAppDatabaseCopiedOnFirstUse() {
		assertTrue(DataUtils.execSQL("create table item (id integer primary key, name text unique)"));
		// The first statement creates the database file PelrimexCommonDb under the data path.
		assertTrue(new File(AppContext.getAppDataPath(true) + "PelrimexCommonDb").exists());
		assertTrue(DataUtils.checkTableExists("item"));
		assertFalse(DataUtils.checkTableExists("nothing"));

		assertEquals(1, DataUtils.insert("item", null, row("甲")));
		// The last insert id comes back as a string.
		assertEquals("1", DataUtils.getLastInsertId());
		// 批量插入时违反约束的行被跳过，其余的提交。
		DataUtils.insertBatch("item", null, Arrays.asList(row("乙"), row("甲"), row("丙")));
		// execSQL binds its trailing arguments to the placeholders in order, renaming row 1 to 丁.
		assertTrue(DataUtils.execSQL("update item set name = ? where id = ?", "丁", 1));
		// update and delete return the number of rows affected.
		assertEquals(1, DataUtils.update("item", row("戊"), "name = ?", "乙"));
		assertEquals(1, DataUtils.delete("item", "name = ?", "丙"));
		assertFalse(DataUtils.execSQL("insert into nothing values (1)"));
		// Failures come back as false from execSQL and as -1 from insert, not as exceptions.
		assertEquals(-1, DataUtils.insert("nothing", null, row("x")));

		DataUtils.beginTransaction();
		DataUtils.insert("item", null, row("回滚"));
		// Ending the transaction without marking it successful rolls the insert back, as the final
		// row list shows.
		DataUtils.endTransaction();

		DataUtils.closeDb();
		ArrayList<HashMap<String, String>> rows = DataUtils.getSqlResult("select id, name from item order by id");
		// Each row is a map from column name to string value; the expected text follows HashMap's
		// iteration order.
		assertEquals("[{name=丁, id=1}, {name=戊, id=2}]", rows.toString());
		// No matching rows gives null, not an empty list.
		assertNull(DataUtils.getSqlResult("select * from item where id = ?", "9"));
		Cursor cursor = DataUtils.rawQuery("select count(*) from item");
		cursor.moveToFirst();
		assertEquals(2, cursor.getInt(0));
		// The caller must close the returned cursor.
		cursor.close();
		// A failed query gives null.
		assertNull(DataUtils.rawQuery("select * from nothing"));
	}

	@Test
	public void storedVersionBelowTheAppsRunsEachUpgradeScriptInOrder() {
		String path = AppContext.getAppDataPath(true) + "PelrimexCommonDb";
		// Creates an empty database with user version 0 before DataUtils opens it.
		SQLiteDatabase.openOrCreateDatabase(path, null).close();
		// Raising the package's version code to 2 makes the next open run scripts 1 and 2, which
		// log their versions into upgrade_log.
		shadowOf(AppContext.activeActivity.getPackageManager()).getInternalMutablePackageInfo("com.pelrimex.common").versionCode = 2;
		assertEquals("[{version=1}, {version=2}]", DataUtils.getSqlResult("select version from upgrade_log order by rowid").toString());
		DataUtils.closeDb();
		// 已是当前版本：不再执行。
		assertEquals(2, DataUtils.getSqlResult("select * from upgrade_log").size());

		// 脚本出错（表已存在）：停在出错之前的版本，之后的脚本不执行；下次打开时从出错的脚本重新开始。
		DataUtils.execSQL("pragma user_version = 0");
		DataUtils.closeDb();
		// Reopening from 0, script 1 fails at once, so user_version stays 0 and upgrade_log still
		// holds only its 2 rows.
		assertEquals("[{user_version=0}]", DataUtils.getSqlResult("pragma user_version").toString());
		assertEquals(2, DataUtils.getSqlResult("select * from upgrade_log").size());
		DataUtils.execSQL("drop table upgrade_log");
		DataUtils.closeDb();
		// With the table gone, script 1 succeeds again and both scripts run, leaving versions 1
		// and 2.
		assertEquals("[{version=1}, {version=2}]", DataUtils.getSqlResult("select version from upgrade_log order by rowid").toString());
	}

	@Test
	public void preferencesRoundTripAndFallBackToDefaults() {
		DataUtils.savePreference("b", Boolean.TRUE);
		DataUtils.savePreference("f", 1.5f);
		DataUtils.savePreference("i", 7);
		DataUtils.savePreference("l", 8L);
		DataUtils.savePreference("s", "文字");
		// Each value is read back through the getter that matches the type of the default.
		assertTrue(DataUtils.getPreference("b", false));
		assertEquals(1.5f, DataUtils.getPreference("f", 0f), 0f);
		assertEquals(7, DataUtils.getPreference("i", 0));
		assertEquals(8L, DataUtils.getPreference("l", 0L));
		assertEquals("文字", DataUtils.getPreference("s", ""));
		// Missing keys return the default passed in.
		assertEquals(3, DataUtils.getPreference("absent", 3));
		assertEquals("默认", DataUtils.getPreference("absent", "默认"));
		// 类型不符时返回默认值。
		assertEquals(5L, DataUtils.getPreference("s", 5L));
	}

	@Test
	public void serializableObjectsRoundTrip() {
		DataUtils.saveSerializable("list", new ArrayList<String>(Arrays.asList("a", "b")));
		// getSerializable takes its result type from the assignment target.
		ArrayList<String> list = DataUtils.getSerializable("list");
		assertEquals(Arrays.asList("a", "b"), list);
		// A missing key gives null.
		assertNull(DataUtils.getSerializable("absent"));
	}
}
