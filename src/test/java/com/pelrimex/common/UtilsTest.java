/*
 * Tests the library's static helpers against a TestActivity built fresh in setUp. It covers
 * toasts, the soft keyboard and launching another app, the changeActivity overloads, and XML
 * serialize and parse. It also covers zipping and unzipping with their path and permission rules,
 * ScreenAdapter scaling against a 480x800 reference, and stack trace formatting. The helpers take
 * no context argument, yet their results appear on this activity, so each test needs setUp to have
 * built it after Host.reset.
 */
package com.pelrimex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ExceptionHandlingUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.common.utils.XmlUtils;
import com.pelrimex.common.utils.ZipUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private TestActivity act;

	@Before
	public void setUp() {
		Host.reset();
		act = Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	private static String toastText() {
		// Reads the text of the most recent toast, assuming its view is a TextView.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** Robolectric的输入法管理器总是报告未激活；宿主在这里让它像真机一样处于激活状态。 */
	@Implements(InputMethodManager.class)
	public static class ActiveInputMethodManager extends ShadowInputMethodManager {
		@Implementation
		@Override
		protected boolean isActive() {
			return true;
		}
	}

	@Test
	@Config(shadows = ActiveInputMethodManager.class)
	public void deviceHelpersToastHandleTheKeyboardAndStartAnotherApp() {
		AndroidUtils.Toast("你好");
		assertEquals("你好", toastText());

		EditText edit = new EditText(act);
		act.setContentView(edit);
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		AndroidUtils.openSoftKeyboard(edit);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		AndroidUtils.closeSoftKeyboard(edit);
		assertFalse(shadowOf(imm).isSoftInputVisible());

		Bundle extras = new Bundle();
		extras.putString("from", "pelrimex");
		AndroidUtils.startUpApp("com.other.app", "com.other.app.MainActivity", extras);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals("com.other.app.MainActivity", started.getComponent().getClassName());
		assertEquals("pelrimex", started.getStringExtra("from"));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// From here the shadow application rejects starts of activities it cannot resolve, so the
		// next launch fails and startUpApp reports it with a toast instead of throwing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AndroidUtils.startUpApp("no.such.app", "no.such.app.Main");
		assertTrue(toastText().startsWith("无法启动应用:"));
	}

	@Test
	public void changeActivityPassesExtrasRequestCodesAndFinishesWhenAsked() {
		Bundle extras = new Bundle();
		extras.putInt("n", 1);
		ActivityUtils.changeActivity(act, TestActivity.class);
		// The form with a request code starts for result, so it is read back with
		// getNextStartedActivityForResult rather than getNextStartedActivity.
		ActivityUtils.changeActivity(act, TestActivity.class, extras, 5);
		ShadowActivity shadow = shadowOf(act);
		assertEquals(TestActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		assertEquals(5, forResult.requestCode);
		assertEquals(1, forResult.intent.getIntExtra("n", 0));
		// 有请求码时源页面留下来接收结果。
		ActivityUtils.changeActivity(act, TestActivity.class, extras, true, 6);
		ActivityUtils.changeActivity(act, TestActivity.class, true, 7);
		assertFalse(act.isFinishing());
		ActivityUtils.changeActivity(act, TestActivity.class, false);
		ActivityUtils.changeActivity(act, TestActivity.class, extras, false);
		// Passing false does not finish the source either.
		assertFalse(act.isFinishing());
		ActivityUtils.changeActivity(act, TestActivity.class, true, extras);
		assertEquals(1, shadow.getNextStartedActivity().getIntExtra("n", 0));
		// Of these calls, only the form with true and no request code finishes the source.
		assertTrue(act.isFinishing());
	}

	@Test
	public void xmlValuesParseBackWhatSerializeWrites() {
		HashMap<String, String> first = new HashMap<String, String>();
		first.put("name", "a<b&c");
		HashMap<String, String> second = new HashMap<String, String>();
		second.put("name", "第二");
		HashMap<String, String> empty = new HashMap<String, String>();
		empty.put("name", null);
		List<HashMap<String, String>> list = Arrays.asList(first, empty, second);
		// A null value comes back as an empty string, and markup characters and Chinese text
		// survive the round trip.
		assertArrayEquals(new String[] { "a<b&c", "", "第二" }, XmlUtils.parseListValues(XmlUtils.serialize(list)));
		assertArrayEquals(new String[0], XmlUtils.parseListValues(XmlUtils.serialize(new ArrayList<HashMap<String, String>>())));
		assertEquals("值 & <值>", XmlUtils.parseSingleValue(XmlUtils.serialize("值 & <值>")));
		assertEquals("", XmlUtils.serialize((List<HashMap<String, String>>) null));
		// An empty string parses to null, unlike a serialized empty list, which parses to an empty
		// array.
		assertNull(XmlUtils.parseListValues(""));
		assertEquals("", XmlUtils.parseSingleValue(null));
	}

	@Test
	public void zipRoundTripsAFolderAndRefusesAnEntryOutsideTheTarget() throws Exception {
		File source = temp.newFolder("source");
		Files.write(new File(source, "a.txt").toPath(), "甲".getBytes("UTF-8"));
		new File(source, "sub").mkdir();
		Files.write(new File(source, "sub/b.txt").toPath(), "乙".getBytes("UTF-8"));
		File zip = new File(temp.getRoot(), "all.zip");
		assertTrue(ZipUtils.zipFiles(zip.getPath(), source.getPath()));
		File target = new File(temp.getRoot(), "target");
		// The target path ends with a separator here; the nested case below checks a path without
		// one.
		ZipUtils.unZipFile(zip, target.getPath() + File.separator);
		assertEquals("甲", new String(Files.readAllBytes(new File(target, "a.txt").toPath()), "UTF-8"));
		assertEquals("乙", new String(Files.readAllBytes(new File(target, "sub/b.txt").toPath()), "UTF-8"));

		File evil = new File(temp.getRoot(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write(1);
		}
		try {
			// The entry name climbs out of the target, so unZipFile throws ZipException and, as
			// the next check shows, writes nothing outside it.
			ZipUtils.unZipFile(evil, target.getPath() + File.separator);
			fail();
		} catch (ZipException expected) {
		}
		assertFalse(new File(temp.getRoot(), "escaped.txt").exists());
		// A missing source folder makes zipFiles return false.
		assertFalse(ZipUtils.zipFiles(new File(temp.getRoot(), "none.zip").getPath(), new File(temp.getRoot(), "none").getPath()));

		// 没有文件夹条目、目标路径不以分隔符结尾：新建的文件夹和文件对其他用户只读，解压目录之外的权限不变。
		Set<PosixFilePermission> rootRights = Files.getPosixFilePermissions(temp.getRoot().toPath());
		File nested = new File(temp.getRoot(), "nested.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(nested))) {
			out.putNextEntry(new ZipEntry("d/e.txt"));
			out.write("丙".getBytes("UTF-8"));
		}
		File second = new File(temp.getRoot(), "second");
		// The archive has no entry for folder d, so unZipFile has to create that folder itself.
		ZipUtils.unZipFile(nested, second.getPath());
		File extracted = new File(second, "d/e.txt");
		assertEquals("丙", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
		Set<PosixFilePermission> readOnlyForOthers = PosixFilePermissions.fromString("rwxr-xr-x");
		// Polls up to 100 × 50 ms, so the permissions may settle after unZipFile returns;
		// rwxr-xr-x lets other users read and enter but not write.
		for (int i = 0; i < 100 && !(readOnlyForOthers.equals(Files.getPosixFilePermissions(extracted.toPath()))
				&& readOnlyForOthers.equals(Files.getPosixFilePermissions(extracted.getParentFile().toPath()))); i++) {
			Thread.sleep(50);
		}
		assertEquals(readOnlyForOthers, Files.getPosixFilePermissions(extracted.toPath()));
		assertEquals(readOnlyForOthers, Files.getPosixFilePermissions(extracted.getParentFile().toPath()));
		assertEquals(rootRights, Files.getPosixFilePermissions(temp.getRoot().toPath()));

		// 条目数据损坏时解压失败，而不是当作成功。
		byte[] damaged = Files.readAllBytes(nested.toPath());
		// Offset 30 plus the name length passes the fixed local file header and the entry name, so
		// the change lands on the first byte of the entry's stored data.
		damaged[30 + "d/e.txt".length()] = (byte) 0xFF;
		Files.write(nested.toPath(), damaged);
		try {
			ZipUtils.unZipFile(nested, new File(temp.getRoot(), "third").getPath());
			fail();
		} catch (ZipException expected) {
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void screenAdapterScalesAgainst480x800() {
		ScreenAdapter screen = ScreenAdapter.getInstance();
		assertEquals(720, screen.getDeviceWidth());
		assertEquals(1280, screen.getDeviceHeight());
		// So 100 becomes 150 wide and 160 high, and the point (10,10) scales to (15,16).
		assertEquals(150, screen.ComputeWidth(100));
		assertEquals(160, screen.ComputeHeight(100));
		assertEquals(21.4f, screen.computeFontSize(19f).floatValue(), 0.001f);
		assertEquals(new Point(15, 16), screen.ComputePoint(new Point(10, 10)));
		// Portrait reads as 1; landscape, below, reads as 0.
		assertEquals(1, screen.getScreenOrintation());
		// 0.5 takes half the 720-pixel width, 360, while 25 takes a quarter of the 1280-pixel
		// height, 320, so that argument reads as a percentage; -1 gives 0.
		assertEquals(360f, screen.getWidthByRate(0.5f), 0f);
		assertEquals(320f, screen.getHeightByRate(25), 0f);
		assertEquals(0f, screen.getWidthByRate(-1), 0f);

		// Turning the screen swaps the pixel sizes to 1280×720, and getInstance recomputes the
		// rates with the reference swapped the same way: 1280/800 = 1.6 wide and 720/480 = 1.5
		// high, stored in AppContext.
		RuntimeEnvironment.setQualifiers("+land");
		screen = ScreenAdapter.getInstance();
		assertEquals(0, screen.getScreenOrintation());
		assertEquals(1.6f, AppContext.widthRate, 0.001f);
		assertEquals(1.5f, AppContext.heightRate, 0.001f);
	}

	@Test
	public void stackTraceHasOneFrameALine() {
		Throwable error = new Throwable("x");
		error.setStackTrace(new StackTraceElement[] { new StackTraceElement("A", "a", "A.java", 1),
				new StackTraceElement("B", "b", "B.java", 2) });
		// Each frame is printed as class.method(file:line) followed by CR LF, with no header line
		// for the throwable's message.
		assertEquals("A.a(A.java:1)\r\nB.b(B.java:2)\r\n", ExceptionHandlingUtils.getStackTraceString(error));
		// A null throwable gives an empty string.
		assertEquals("", ExceptionHandlingUtils.getStackTraceString(null));
	}
}
