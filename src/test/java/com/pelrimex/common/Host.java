/*
 * Restores the library's static state between tests and registers activities with Robolectric's
 * package manager. reset must run at the start of each test, before any activity is built.
 * Activities, DataUtils, ScreenAdapter and AppContext all keep state in static fields, and those
 * fields carry over from one test to the next in the same sandbox. declare is called before an
 * embedded tab activity is launched.
 */
package com.pelrimex.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.context.Constants;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ScreenAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * 测试宿主：每个测试开始前重置库的静态状态（同一沙箱中的测试共用它们），并完成Robolectric需要的宿主设置。
 */
public final class Host {
	public static void reset() {
		// Robolectric的ActivityThread无法回答LocalActivityManager的SDK沙箱检查，关闭该平台开关。
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((name, flag) -> false));
		// The database is closed before the static fields below are nulled, so an open handle is
		// not simply dropped.
		DataUtils.closeDb();
		for (String field : new String[] { "pelrimexPreferences", "dataFilePath", "dataFile" }) {
			ReflectionHelpers.setStaticField(DataUtils.class, field, null);
		}
		ReflectionHelpers.setStaticField(ScreenAdapter.class, "manager", null);
		ReflectionHelpers.setStaticField(ScreenAdapter.class, "adapter", null);
		for (String field : new String[] { "animations", "exitAppFilter" }) {
			ReflectionHelpers.setStaticField(AbstractBaseActivity.class, field, null);
		}
		// totalActivities is emptied in place rather than nulled, so the field stays non-null for
		// the next test.
		ReflectionHelpers.<List<?>>getStaticField(AbstractBaseActivity.class, "totalActivities").clear();
		// These three values match the field initializers in TestActivity, so a test that changed
		// them does not pass its choices on to the next one.
		TestActivity.features = new int[0];
		TestActivity.factory = null;
		TestActivity.sortType = AbstractBaseActivity.C_Features_Sort_By_ContentViewOrder;
		// 启动报告只在专门的测试中发送。
		AppContext.startupReported = true;
		AppContext.activeActivity = null;
		AppContext.networkState = Constants.NetWork.Unknown;
		AppContext.widthRate = AppContext.heightRate = AppContext.dencityRate = -1;
		AppContext.setAdsEnabled(true);
		for (String field : new String[] { "version", "appSdPath", "Mc_String_DeviceId" }) {
			ReflectionHelpers.setStaticField(AppContext.class, field, null);
		}
		ReflectionHelpers.<Map<?, ?>>getStaticField(AppContext.class, "mapPaths").clear();
	}

	/** 嵌入的标签页由LocalActivityManager启动，需要包管理器认识它。 */
	public static void declare(Class<? extends Activity> activity) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityInfo info = new ActivityInfo();
		info.name = activity.getName();
		info.packageName = app.getPackageName();
		// Without this entry the package manager cannot resolve the activity by its class name
		// when it is launched.
		Shadows.shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
	}
}
