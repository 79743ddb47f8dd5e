/*
 * Holds process-wide static state and resolves storage paths, device id and version details from
 * whichever Activity is stored in activeActivity. The path getters need that Activity to be set
 * first; without it they return null and cache nothing, so a later call can still succeed. Once a
 * path is found it is cached in mapPaths under the folder name plus the no-SD flag, and the SD
 * root is cached in appSdPath, so later mount changes are not seen. The device id and version name
 * are cached the same way, while the version code is read fresh on each call.
 */
package com.pelrimex.common.context;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelrimex.common.utils.StringUtils;

import java.io.File;
import java.util.HashMap;

public class AppContext {
	/**
	 * 保存当前程序执行过程中各种状态
	 * （1）是否报告过启动（启动报告只能报告一次）
	 * （2）当前宽度比率值（基于480）
	 * （3）当前高度比例值（基于800）
	 * （4）当前显示器背光密度基准值（基于常用dpi）
	 * （5）当前Activity对象（主要用于控件执行事件中声明Activity对象时使用）
	 * （6）当前网络状态
	 * （7）最后一次更新广告图片时间（主要用于同一程序的多个组件更新广告时时间间隔的统一）
	 */
	public static boolean startupReported = false;
	/**
	 * The three ratios and lastUpdateAdsPic all start at -1, and no method of this class assigns
	 * them.
	 */
	public static float widthRate = -1;
	public static float heightRate = -1;
	public static float dencityRate = -1;
	/**
	 * The path, device id and version methods all read this Activity, so each of them depends on
	 * it being set.
	 */
	public static Activity activeActivity = null;
	/**
	 * Starts as Unknown, so isNetworkOk reports false until other code stores Ok here.
	 */
	public static Constants.NetWork networkState = Constants.NetWork.Unknown;
	public static long lastUpdateAdsPic = -1;
	
	/**
	 * 获取当前平台对应的数据存储目录<BR/>
	 * 如果SD卡存在，则根据SD卡来确定；如果不存在，则存放在和应用本身数据目录相同的路径下。
	 * @param forceNoSdcard 是否强制不使用SD卡（默认使用SD卡）
	 * @return
	 */
	public static String getAppDataPath(boolean... forceNoSdcard) {
		boolean nosdCard = false;
		// Only a true first argument disables the SD card. No argument, a null array or false all
		// share one cache entry, e.g. key "PelrimexDatafalse".
		if (forceNoSdcard != null && forceNoSdcard.length > 0 && forceNoSdcard[0]) {
			nosdCard = forceNoSdcard[0];
		}
		if (mapPaths.containsKey(Mc_String_DataPath + nosdCard)) {
			return mapPaths.get(Mc_String_DataPath + nosdCard);
		}
		String strPath = null;

		if (activeActivity == null) {
			Log.e(Constants.CommonString.Log_TagName, "没有启动Activity时无法确定AppDataPath，请确认每一个类继承自AbstractBaseActivity");
			return null;
		}
		// getDir creates the app-private folder if it is missing, so that folder exists even when
		// the SD card path is chosen below.
		strPath = activeActivity.getApplication().getDir(Mc_String_DataPath, Context.MODE_PRIVATE).getAbsolutePath();
		// Adds a final separator unless one is already there, so callers can append a file name
		// directly.
		String appDataPath = strPath.endsWith(File.separator) ? strPath : (strPath + File.separator);
		if (nosdCard) {
			mapPaths.put(Mc_String_DataPath + nosdCard, appDataPath);
			return appDataPath;
		}
		// When the SD card is allowed, StringUtils.contactForPath joins the SD root, the package
		// name and the folder name. If there is no SD path, the private folder from above is kept
		// and cached.
		String sdPath = getAppSdPath();
		if (sdPath != null) {
			appDataPath = StringUtils.contactForPath(sdPath, activeActivity.getPackageName(), Mc_String_DataPath);
		}
		mapPaths.put(Mc_String_DataPath + nosdCard, appDataPath);
		return appDataPath;
	}
	
	/**
	 * 获取当前平台对应的临时存储目录<BR/>
	 * 如果SD卡存在，则根据SD卡来确定；如果不存在，则存放在和应用本身数据目录相同的路径下。
	 * @param forceNoSdcard 是否强制不使用SD卡（默认使用SD卡）
	 * @return
	 */
	public static String getAppTmpPath(boolean... forceNoSdcard) {
		boolean nosdCard = false;
		if (forceNoSdcard != null && forceNoSdcard.length > 0 && forceNoSdcard[0]) {
			nosdCard = forceNoSdcard[0];
		}
		// Same cache rules as getAppDataPath, keyed by "PelrimexTemp" plus the flag.
		if (mapPaths.containsKey(Mc_String_TempPath + nosdCard)) {
			return mapPaths.get(Mc_String_TempPath + nosdCard);
		}
		
		String strPath = null;
		if (activeActivity == null) {
			Log.e(Constants.CommonString.Log_TagName, "没有启动Activity时无法确定AppTmpPath，请确认每一个类继承自AbstractBaseActivity");
			return null;
		}
		strPath = activeActivity.getApplication().getDir(Mc_String_TempPath, Context.MODE_PRIVATE).getAbsolutePath();
		String appTmpPath = strPath.endsWith(File.separator) ? strPath : (strPath + File.separator);
		if (nosdCard) {
			mapPaths.put(Mc_String_TempPath + nosdCard, appTmpPath);
			return appTmpPath;
		}
		String sdPath = getAppSdPath();
		if (sdPath != null) {
			appTmpPath = StringUtils.contactForPath(sdPath, activeActivity.getPackageName(), Mc_String_TempPath);
		}
		mapPaths.put(Mc_String_TempPath + nosdCard, appTmpPath);
		return appTmpPath;
	}
	
	/**
	 * 获取当前平台SD卡存储路径
	 * @return
	 */
	public static String getAppSdPath() {
		if (appSdPath != null) {
			return appSdPath;
		}
		String strPath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// strPath itself takes the separator, since it is what is kept below.
			appSdPath = strPath = strPath.endsWith(File.separator) ? strPath : (strPath + File.separator);
		}
		
		// The fixed path is tried only when external storage is not mounted, and only if the storage
		// at that path is itself mounted: an unmounted card's mount point may still exist. Null is
		// returned if no usable path exists.
		if (strPath == null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File("/mnt/sdcard/")))) {
			strPath = "/mnt/sdcard/";
		}
		
		if (strPath != null && (new File(strPath)).exists()) {
			appSdPath = strPath;
			return appSdPath;
		}
		
		return null;
	}
	
	/**
	 * 判断当前平台网络状态是否正常
	 * @return
	 */
	public static boolean isNetworkOk() {
		// Only Ok counts; None and Unknown both give false.
		return networkState == Constants.NetWork.Ok;
	}
    
	/**
	 * 判断当前平台是否支持广告，并且没有购买付费版本<BR/>
	 * 默认应用支持广告显示
	 * @return
	 */
	public static boolean isAdsEnabled() {
		// True unless setAdsEnabled(false) has been called, since the field starts true.
		return adsEnabled;
	}
	
	/**
	 * 设置当前程序是否支持广告，外层逻辑应该根据是否购买等相关逻辑来判断
	 * @param enabled
	 */
	public static void setAdsEnabled(boolean enabled) {
		AppContext.adsEnabled = enabled;
	}
	
	/**
	 * 根据IMEI唯一标识当前应用程序
	 * @return
	 */
	public static String getDeviceIMEI() {
		// A non-null id is cached for the life of the process. With no Activity, null is returned
		// and nothing is cached, so a later call can retry.
		if (Mc_String_DeviceId != null) {
			return Mc_String_DeviceId;
		}
		if (activeActivity == null) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) activeActivity.getSystemService(Context.TELEPHONY_SERVICE); 
		Mc_String_DeviceId = tm.getDeviceId();
		// When the telephony service gives no device id, the Settings.Secure ANDROID_ID value is
		// used instead.
		if (Mc_String_DeviceId == null) {
			Mc_String_DeviceId = Settings.Secure.getString(activeActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
		}
		return Mc_String_DeviceId;
	}
	
	/**
	 * 获取软件版本号
	 * @return
	 */
	public static String getAppVersionName() {
		// The name is read once and kept in the static version field. If the package is not found,
		// the fixed fallback string is stored instead, so the lookup is not retried.
		if (version == null) {
			try {
				PackageManager packageManager = activeActivity.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(activeActivity.getPackageName(), 0);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				version = "4.5";
				Log.w(Constants.CommonString.Log_TagName, "无法获取到当前应用程序的版本名称，请重启后再试！", e);
			}
		}
		return version;
	}
	
	/**
	 * 获取应用程序版本号 
	 * @return
	 */
	public static int getAppVersionCode() {
		// This local variable shadows the static version field, so the code is looked up on every
		// call and never touches the name cache; 0 is returned when the package is not found.
		int version = 0;
		try {
			PackageManager packageManager = activeActivity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(activeActivity.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(Constants.CommonString.Log_TagName, "无法获取到当前应用程序的版本号，请重启后再试！", e);
		}
		return version;
	}
	
	private static String version = null;
	
	/**
	 * 是否支持广告显示，可以根据是否收费来确认<BR/>
	 * 默认应用支持广告，需要从外部调用setAdsEnabled方法来修改广告是否支持显示。
	 */
	private static boolean adsEnabled = true;
	
	private static String appSdPath = null;
	
	private static String Mc_String_DeviceId = null;
	
	private static final String Mc_String_DataPath = "PelrimexData";
	
	private static final String Mc_String_TempPath = "PelrimexTemp";
	
	/**
	 * Path cache shared by both path getters. Keys join the folder name and the flag, so the data
	 * and temp entries never collide.
	 */
	private static final HashMap<String, String> mapPaths = new HashMap<String, String>();
}
