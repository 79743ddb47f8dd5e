/*
 * Static helpers that act on AppContext.activeActivity: showing a toast, resolving resource ids by
 * reflection on the app's generated R class, recording network state into AppContext, hiding or
 * showing the soft keyboard and launching another app's activity. Toast uses findResourceId to
 * look up an optional custom layout and its content view in the current package, falls back to a
 * plain TextView styled by formatToastView, and sizes text, padding and offset with ScreenAdapter.
 * startUpApp reports failures through Toast.
 */
package com.pelrimex.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.context.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

/**
 * 安卓中常用函数的集合
 * 
 */
public class AndroidUtils {

	/**
	 * 自定义Toast所使用的布局资源的ID。若能找到该资源，则使用自定义的布局，而不是系统默认的Toast模式。
	 */
	private static final String Custom_Toast_Layout_Id = "layout.common_toast";

	/**
	 * 自定义Toast布局中显示内容的TextView控件的ID
	 */
	private static final String Custom_Toast_Content_Id = "id.common_toast_content";

	/**
	 * 显示一个Toast消息（若应用中有自定义的Toast布局，则使用该布局）！
	 * 
	 * @param strContent
	 */
	public static void Toast(String strContent) {
		// With no active activity the toast is skipped and only a warning is logged.
		if (AppContext.activeActivity == null) {
			Log.w("PelrimexAndroidCommon", "无法使用Toast方法，当前活动的Activity不存在！");
			return;
		}

		// Activities not derived from AbstractBaseActivity get the platform's plain short toast,
		// because inflateView below needs the base class.
		if (!(AppContext.activeActivity instanceof AbstractBaseActivity)) {
			Toast.makeText(AppContext.activeActivity, strContent,
					Toast.LENGTH_SHORT).show();
			return;
		}

		AbstractBaseActivity activity = (AbstractBaseActivity) AppContext.activeActivity;
		TextView toastText = null;
		View toastView = null;
		String currentPackage = activity.getPackageName();
		int layoutId = findResourceId(Custom_Toast_Layout_Id, currentPackage);
		// findResourceId returns -1 on every failure; 0 is treated as missing too.
		if (layoutId <= 0) {
			// 如果找不到自定义的toast资源，则使用系统默认的toast显示方式。
			toastText = new TextView(activity);
			AndroidUtils.formatToastView(toastText, true);
		} else {
			toastView = activity.inflateView(layoutId);

			// 获取内容的id
			int contentResId = findResourceId(Custom_Toast_Content_Id,
					currentPackage);

			// When the inflated layout holds no view with that id, toastText is null and the
			// default TextView replaces the whole custom layout.
			toastText = (TextView) toastView.findViewById(contentResId);
			if (toastText == null) {
				// 自定义布局中没有内容控件：改用默认的toast显示方式
				toastView = null;
				toastText = new TextView(activity);
				AndroidUtils.formatToastView(toastText, true);
			} else {
				AndroidUtils.formatToastView(toastText, false);
			}
		}

		// In the default case the TextView itself becomes the toast's whole view.
		if (toastView == null) {
			toastView = toastText;
		}

		toastText.setText(strContent);

		Toast toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Offset down from the top by 12% of device height, e.g. 1280 px gives 153.6, truncated to
		// 153.
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
				(int) (ScreenAdapter.getInstance().getDeviceHeight() * 0.12f));
		toast.setView(toastView);
		toast.show();
	}

	private static void formatToastView(TextView toastText,
			boolean defaultProp) {
		if (toastText == null) {
			return;
		}

		// Horizontal padding is twice this value and bottom padding is 2 px less than it.
		int padding = ScreenAdapter.getInstance().ComputeWidth(8);

		// Size is set in raw pixels: the scaled size for 22 plus 2 px.
		toastText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter
				.getInstance().computeFontSize(22f).floatValue() + 2f);

		// Only the fallback TextView gets white centred text on a dark background; a custom layout
		// keeps its own colours but still gets size, padding, shadow, bold and line spacing.
		if (defaultProp) {
			toastText.setTextColor(Color.WHITE);
			toastText.setGravity(Gravity.CENTER);
			toastText.setBackgroundDrawable(null);
			toastText.setBackgroundColor(0xff3d3d30);
		}

		toastText.setPadding(padding * 2, padding, padding * 2, padding - 2);
		toastText.setShadowLayer(1.1f, 2f, 2f,
				Color.parseColor("#ef000000"));
		toastText.getPaint().setFakeBoldText(true);
		toastText.setLineSpacing(0, 1.3f);
	}

	/**
	 * 获取指定类型中的资源的ID
	 * 
	 * @param strId
	 *            资源的id，包括资源类的名称和资源的名称两层。例如：R.string.name应该写成：string.name
	 */
	public static int findResourceId(String strId, String currentPackage) {
		if ((strId == null) || strId.trim().length() == 0) {
			Log.w("PelrimexAndroidCommon", "资源ID为空，无法查找资源！");
			return -1;
		}

		int index = -1;
		// For "layout.common_toast", index is 6, fieldName is "common_toast" and the prefix is
		// "layout". A string without a dot, or with its only dot at position 0, keeps the whole
		// string as the field name with a null prefix, so the nested id class is searched.
		String fieldName = ((index = strId.lastIndexOf('.')) > 0) ? strId
				.substring(index + 1) : strId;
		String idPrefix = (index > 0) ? strId.substring(0, index) : null;

		// 若前缀中有包名间隔，只取最后的类名
		if ((idPrefix != null) && (idPrefix.indexOf('.') > 0)) {
			// E.g. the prefix "R.layout" becomes "layout".
			idPrefix = idPrefix.substring(idPrefix.indexOf('.') + 1);
		}

		Class<?> idClasses = null;
		try {
			// Loads the package's generated R class by name; if it cannot be found, -1 is
			// returned.
			idClasses = java.lang.Class.forName(currentPackage + ".R");
		} catch (ClassNotFoundException e1) {
			Log.e("PelrimexAndroidCommon", "找不到资源类" + currentPackage + ".R",
					e1);
			return -1;
		}

		if (idPrefix != null) {
			// Nested classes are matched case-insensitively by simple name; if none matches,
			// idClasses stays the R class itself and its own fields are searched.
			for (Class<?> myclass : idClasses.getDeclaredClasses()) {
				if (myclass.getSimpleName().equalsIgnoreCase(idPrefix)) {
					idClasses = myclass;
					break;
				}
			}
		} else {
			for (Class<?> myclass : idClasses.getDeclaredClasses()) {
				if (myclass.getSimpleName().equalsIgnoreCase("id")) {
					idClasses = myclass;
					break;
				}
			}
		}

		if (idClasses != null) {
			boolean hasResource = false;

			for (Field field : idClasses.getDeclaredFields()) { // 遍历资源类的所有字段

				// Only fields with exactly these modifiers match.
				if ((field.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL))
						&& field.getName().equals(fieldName)) {
					hasResource = true;

					try {

						// The object argument is ignored for a static field; if the read fails, a
						// warning is logged and the scan continues with the remaining fields.
						return field.getInt(idClasses);
					} catch (Exception e) {
						Log.w("PelrimexAndroidCommon",
								"无法获取资源的具体值：" + field.getName());
					}
				}
			}

			if (!hasResource) {
				Log.w("PelrimexAndroidCommon", "无法获取资源：" + strId);
			}
		} else {
			Log.e("PelrimexAndroidCommon",
					"没有找到包含了\"" + strId + "\"的合适的资源类，请重新指定！");
		}

		return -1;
	}

	/**
	 * 检测网络连接状态
	 */
	public static void detectNetwork(Activity act) {
		// 网络判断
		ConnectivityManager connectivityManager = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// No active network, or one not available, is recorded as None; the result is stored only
		// in AppContext.networkState and nothing is returned.
		if ((info == null) || !info.isAvailable()) {
			AppContext.networkState = Constants.NetWork.None;
		} else {
			AppContext.networkState = Constants.NetWork.Ok;
		}
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param v
	 */
	public static void closeSoftKeyboard(View v) {
		Activity activity = AppContext.activeActivity;

		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// Acts only when the input method is active and a view is given; it also switches the
			// window's soft input mode to always hidden before hiding by the view's window token.
			if (imm.isActive() && v != null) {
				v.clearFocus();
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 开启软键盘进行数据的输入
	 */
	public static void openSoftKeyboard(View v) {
		Activity activity = AppContext.activeActivity;
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm.isActive() && v != null) {
				// Flags 0 request the keyboard with no extra show options.
				imm.showSoftInput(v, 0);
			}
		}
	}

	/**
	 * 启动APP
	 */
	public static void startUpApp(String pkgName, String entryName,
			Bundle... bundles) {
		try {
			PackageManager pm = AppContext.activeActivity.getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
			Collections.sort(appList,
					new ResolveInfo.DisplayNameComparator(pm));

			Intent launchIntent = new Intent();
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK lets the target start in its own task; the extras of each non-null bundle
			// are merged in order, so a later bundle overrides earlier keys.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			if ((bundles != null) && (bundles.length != 0)) {
				for (Bundle bundle : bundles) {
					if (bundle != null) {
						launchIntent.putExtras(bundle);
					}
				}
			}

			// The target is fixed explicitly by package and class name; any exception, including a
			// null active activity or an unresolvable component, ends in Toast, which itself only
			// logs when no activity is active.
			launchIntent.setComponent(new ComponentName(pkgName, entryName));
			AppContext.activeActivity.startActivity(launchIntent);
		} catch (Exception ex) {
			Toast("无法启动应用:" + ex.getMessage());
		}
	}
}
