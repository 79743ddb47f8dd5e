/*
 * Robolectric tests for the base activity. They cover how features are created, ordered, nested
 * around the content view and notified of lifecycle and other calls. They also cover how messages
 * reach the activity and its features, how exitApp closes every tracked activity, how network
 * state is tracked, how resource names resolve, and how AppContext caches paths and app info. Each
 * test starts from Host.reset and an empty RecordingFeature log, and sets TestActivity's static
 * features, sort type or factory before the activity is built.
 */
package com.pelrimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.context.Constants;
import com.pelrimex.common.utils.AndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.reset();
		RecordingFeature.log.clear();
		// The factory returns null for type 99, so the activity's handling of a type it cannot
		// create can be checked.
		TestActivity.factory = (type, act) -> type == 99 ? null : new RecordingFeature(act, type);
	}

	@Test
	public void featuresAreCreatedOrderedNestedAroundTheContentAndReceiveTheCalls() {
		// 重复的类型只加载一次，工厂造不出的类型被跳过。
		TestActivity.features = new int[] { 1, 2, 2, 99 };
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity act = controller.get();
		// Under the default sort, feature 2 comes first: it is created first, and its views wrap
		// those of feature 1.
		RecordingFeature outer = (RecordingFeature) act.getFeature(2);
		RecordingFeature inner = (RecordingFeature) act.getFeature(1);
		assertFalse(act.hasFeature(99));

		TextView content = new TextView(act);
		act.setContentView(content);
		View extra = new View(act);
		act.addContentView(extra, new ViewGroup.LayoutParams(1, 1));
		// Nesting is checked from the outside in. Feature 2's outer view sits directly in the
		// content frame, and feature 1's outer view sits inside feature 2's inner view. Both
		// content views added later end up inside feature 1's inner view.
		assertSame(outer.outer, ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(outer.inner, inner.outer.getParent());
		assertSame(inner.inner, content.getParent());
		assertSame(inner.inner, extra.getParent());

		act.setTitle("标题");
		// onKeyDown returns true, and the log below shows the key passed to both features as 29,
		// the value of KEYCODE_A.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		Intent request = new Intent(act, TestActivity.class);
		act.startActivityForResult(request, 3);
		// receiveResult delivers a result for request code 3, which the features log as "result
		// 3".
		shadowOf(act).receiveResult(request, 0, null);
		act.showDialog(7);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		controller.pause().stop().destroy();
		// Every call reaches both features in the same order, except the dialog request, which
		// only feature 2 logs; pause and stop leave no entries, and destroy runs for 2 and then 1.
		assertEquals(Arrays.asList("2:create", "1:create", "2:resume", "1:resume", "2:title 标题", "1:title 标题",
				"2:key 29", "1:key 29", "2:result 3", "1:result 3", "2:dialog 7", "2:destroy", "1:destroy"),
				RecordingFeature.log);
	}

	@Test
	public void originAddOrderKeepsTheFeaturesAsAdded() {
		TestActivity.features = new int[] { 1, 2 };
		// The sort type is set before building, because setup creates the features.
		TestActivity.sortType = AbstractBaseActivity.C_Features_Sort_By_OriginAddOrder;
		TestActivity act = Robolectric.buildActivity(TestActivity.class).setup().get();
		act.setContentView(new View(act));
		// Here feature 1 wraps feature 2, the reverse of the default test, and the log follows the
		// order in which the types were listed.
		assertSame(((RecordingFeature) act.getFeature(1)).inner, ((RecordingFeature) act.getFeature(2)).outer.getParent());
		assertEquals(Arrays.asList("1:create", "2:create", "1:resume", "2:resume"), RecordingFeature.log);
	}

	@Test
	public void messagesReachProcessMessageAndFeaturesOnTheMainThread() throws Exception {
		TestActivity.features = new int[] { 1 };
		TestActivity act = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Drops the create and resume entries so that only message entries remain.
		RecordingFeature.log.clear();
		act.sendActivityMessage(1);
		Message msg = Message.obtain();
		msg.what = 2;
		act.sendActivityMessage(msg);
		// A send from another thread must still be delivered; join makes sure that send has
		// happened before the looper is advanced.
		Thread sender = new Thread(() -> act.sendActivityMessage(3));
		sender.start();
		sender.join();
		// The same Message object is reused for the delayed send after its first send.
		msg.what = 4;
		act.sendActivityMessageDelay(msg, 500);
		act.sendActivityMessageDelay(5, 800L);
		act.sendActivityMessageDelay(6, 900L);
		// Removing what 6 before it is due means it never arrives.
		act.removeMessage(6);
		// Advancing the main looper by one second runs the 500 ms and 800 ms messages; message 6
		// would have been due at 900 ms but was removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), act.messages);
		// Each delivered message also reaches the feature, in the same order as on the activity.
		assertEquals(Arrays.asList("1:message 1", "1:message 2", "1:message 3", "1:message 4", "1:message 5"), RecordingFeature.log);
	}

	@Test
	public void exitAppFinishesEveryRecordedActivityAndBroadcasts() {
		TestActivity first = Robolectric.buildActivity(TestActivity.class).setup().get();
		TestActivity second = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Called on one activity, exitApp also finishes the other recorded one and sends the exit
		// broadcast.
		second.exitApp();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		assertEquals(AbstractBaseActivity.C_ACTION_EXIT_APP, shadowOf(app).getBroadcastIntents().get(0).getAction());

		// 销毁的页面不再记录；先创建的页面销毁后，退出广播仍然关闭其余打开的页面。
		ActivityController<TestActivity> third = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity fourth = Robolectric.buildActivity(TestActivity.class).setup().get();
		third.pause().stop().destroy();
		// totalActivities is a private static list read through reflection; a destroyed activity
		// must no longer be in it.
		assertFalse(ReflectionHelpers.<List<?>>getStaticField(AbstractBaseActivity.class, "totalActivities").contains(third.get()));
		app.sendBroadcast(new Intent(AbstractBaseActivity.C_ACTION_EXIT_APP));
		// The broadcast receiver runs on the main looper, so the looper must be idled before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fourth.isFinishing());
	}

	@Test
	public void networkStateIsSetAtStartAndOnEachConnectivityBroadcast() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saves the shadow's active network so it can be restored for the broadcast step.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(TestActivity.class).setup();
		// With no active network at creation, the state is set to None.
		assertEquals(Constants.NetWork.None, AppContext.networkState);
		assertFalse(AppContext.isNetworkOk());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Once a network is active again, the connectivity broadcast updates the state.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppContext.isNetworkOk());
	}

	@Test
	public void resourcesResolveByNameAndBack() throws Exception {
		TestActivity act = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertEquals(R.layout.common_tab, act.findResourceId("layout.common_tab"));
		assertEquals(R.id.commontab_innerContainer, act.findResourceId("R.id.commontab_innerContainer"));
		// A bare name with no type prefix resolves to the same id as the "R.id." form.
		assertEquals(R.id.commontab_innerContainer, act.findResourceId("commontab_innerContainer"));
		assertEquals(R.string.app_message_about, AndroidUtils.findResourceId("string.app_message_about", "com.pelrimex.common"));
		// Unknown names and unknown packages both give -1.
		assertEquals(-1, act.findResourceId("layout.no_such_layout"));
		assertEquals(-1, AndroidUtils.findResourceId("layout.common_tab", "no.such.pkg"));
		assertEquals("com.pelrimex.common:layout/common_tab", act.getResourceName(R.layout.common_tab));
		assertTrue(act.inflateView(R.layout.common_tab) instanceof LinearLayout);

		List<Integer> animations = Arrays.asList(act.getAnimations());
		assertTrue(animations.contains(android.R.anim.fade_in));
		// The list contains the fade-in animation but not an interpolator resource.
		assertFalse(animations.contains(android.R.anim.accelerate_interpolator));
		// 随机动画取索引0以外的任一项。
		ReflectionHelpers.setStaticField(AbstractBaseActivity.class, "animations", new Integer[] { 10, 20, 30 });
		Set<Integer> seen = new HashSet<Integer>();
		// Draws up to 200 times, or until two distinct values appear; the assert then requires
		// exactly {20, 30}, so 10 at index 0 must never come out.
		for (int i = 0; i < 200 && seen.size() < 2; i++) {
			seen.add(act.getRandomAnimation());
			Thread.sleep(1);
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(20, 30)), seen);
	}

	@Test
	public void appContextGivesCachedPathsDeviceIdAndVersion() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(TestActivity.class).setup();
		String data = AppContext.getAppDataPath(true);
		// With the flag set, the data path ends in "/" and contains PelrimexData.
		assertTrue(data.endsWith("/") && data.contains("PelrimexData"));
		assertTrue(AppContext.getAppSdPath().endsWith("/"));
		String sdData = AppContext.getAppDataPath();
		// Without the flag, the path is the SD path followed by the package name and PelrimexData.
		assertEquals(AppContext.getAppSdPath() + "com.pelrimex.common/PelrimexData/", sdData);
		String tmp = AppContext.getAppTmpPath(true);
		assertTrue(tmp.endsWith("PelrimexTemp/"));
		assertEquals(AppContext.getAppSdPath() + "com.pelrimex.common/PelrimexTemp/", AppContext.getAppTmpPath());
		assertEquals("860000000000002", AppContext.getDeviceIMEI());
		// The version name and code are read from the package info of the test app.
		assertEquals("1.0", AppContext.getAppVersionName());
		assertEquals(1, AppContext.getAppVersionCode());
		// 每个标志的路径都已缓存，不再需要活动的Activity。
		AppContext.activeActivity = null;
		assertEquals(data, AppContext.getAppDataPath(true));
		assertEquals(sdData, AppContext.getAppDataPath());
		assertEquals(tmp, AppContext.getAppTmpPath(true));
		// The ads flag is kept in AppContext and read back from there.
		AppContext.setAdsEnabled(false);
		assertFalse(AppContext.isAdsEnabled());
	}
}
