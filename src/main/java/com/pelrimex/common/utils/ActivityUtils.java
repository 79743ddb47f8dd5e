package com.pelrimex.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity工具类，封装了安卓开发中频繁使用的一些基础操作
 * 
 */
public class ActivityUtils {
	/**
	 * 创建并启动一个Activity
	 * 
	 * @param srcAct
	 *            源Activity对象
	 * @param destAct
	 *            需要新建的目标Activity对象
	 * @param requestCode
	 */
	public static void changeActivity(Activity srcAct, Class<?> destAct,
			int... requestCode) {
		Intent intent = new Intent();
		intent.setClass(srcAct, destAct);

		// Only the first request code is used and any extra values are ignored. Passing one
		// switches to startActivityForResult.
		if ((requestCode != null) && (requestCode.length != 0)) {
			srcAct.startActivityForResult(intent, requestCode[0]);
		} else {
			srcAct.startActivity(intent);
		}
	}

	/**
	 * 创建并启动一个Activity
	 * 
	 * @param srcAct
	 *            源Activity对象
	 * @param destAct
	 *            需要新建的目标Activity对象
	 * @param params
	 *            传递给目标Activity的参数
	 * @param requestCode
	 */
	public static void changeActivity(Activity srcAct, Class<?> destAct,
			Bundle params, int... requestCode) {
		Intent intent = new Intent();
		intent.setClass(srcAct, destAct);

		// A null Bundle just starts the target without extras.
		if (params != null) {
			intent.putExtras(params);
		}

		if ((requestCode != null) && (requestCode.length != 0)) {
			srcAct.startActivityForResult(intent, requestCode[0]);
		} else {
			srcAct.startActivity(intent);
		}
	}

	/**
	 * 创建并启动一个Activity
	 * 
	 * @param srcAct
	 *            源Activity对象
	 * @param destAct
	 *            需要新建的目标Activity对象
	 * @param params
	 *            传递给目标Activity的参数
	 * @param killOlder
	 *            当跳转到目标页面之后，源页面是否需要结束自己
	 * @param requestCode
	 */
	public static void changeActivity(Activity srcAct, Class<?> destAct,
			Bundle params, boolean killOlder, int... requestCode) {
		Intent intent = new Intent();
		intent.setClass(srcAct, destAct);

		if (params != null) {
			intent.putExtras(params);
		}

		if ((requestCode != null) && (requestCode.length != 0)) {
			srcAct.startActivityForResult(intent, requestCode[0]);
		} else {
			srcAct.startActivity(intent);

			// The source is finished only when no request code was given, so it stays alive to
			// receive a result even if killOlder is true.
			if (killOlder) {
				srcAct.finish();
			}
		}

	}

	/**
	 * 创建并启动一个Activity
	 * 
	 * @param srcAct
	 *            源Activity对象
	 * @param destAct
	 *            需要新建的目标Activity对象
	 * @param killOlder
	 *            当跳转到目标页面之后，源页面是否需要结束自己
	 * @param requestCode
	 */
	public static void changeActivity(Activity srcAct, Class<?> destAct,
			boolean killOlder, int... requestCode) {
		// FlashFeature calls changeActivity(act, cls, true), which binds to this overload and
		// finishes the splash activity.
		Intent intent = new Intent();
		intent.setClass(srcAct, destAct);

		if ((requestCode != null) && (requestCode.length != 0)) {
			srcAct.startActivityForResult(intent, requestCode[0]);
		} else {
			srcAct.startActivity(intent);

			if (killOlder) {
				srcAct.finish();
			}
		}
	}

	/**
	 * 创建并启动一个Activity
	 * 
	 * @param srcAct
	 *            源Activity对象
	 * @param destAct
	 *            需要新建的目标Activity对象
	 * @param killOlder
	 *            当跳转到目标页面之后，源页面是否需要结束自己
	 * @param params
	 *            传递给目标Activity的参数
	 * @param requestCode
	 */
	public static void changeActivity(Activity srcAct, Class<?> destAct,
			boolean killOlder, Bundle params, int... requestCode) {
		Intent intent = new Intent();
		intent.setClass(srcAct, destAct);

		if (params != null) {
			intent.putExtras(params);
		}

		if ((requestCode != null) && (requestCode.length != 0)) {
			srcAct.startActivityForResult(intent, requestCode[0]);
		} else {
			srcAct.startActivity(intent);

			if (killOlder) {
				srcAct.finish();
			}
		}
	}
}
