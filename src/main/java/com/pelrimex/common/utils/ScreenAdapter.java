/*
 * Computes scaling rates from the display size against a standard portrait size and stores them in
 * shared AppContext fields. It then scales widths, heights, points and font sizes by those rates.
 * One instance is created lazily: the first call should pass an Activity so the WindowManager can
 * be obtained. After that, the no-argument getInstance re-reads the display metrics on every call,
 * so rotation is picked up. The rates live in AppContext rather than the instance, so every reader
 * sees the latest values.
 */
package com.pelrimex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.context.Constants;

public final class ScreenAdapter {

  /**
   * Static and kept once set, so later initialize calls with a null activity reuse it.
   */
  private static WindowManager manager = null;
  private static ScreenAdapter adapter = null;
  private int deviceWidth = 0;
  private int deviceHeight = 0;

  private ScreenAdapter() {
  }

  /**
   * Only the first call builds the instance; later calls ignore act and do not refresh the
   * metrics.
   */
  public static ScreenAdapter getInstance(Activity act) {
    if (adapter == null)
      adapter = new ScreenAdapter(act);
    return adapter;
  }

  /**
   * With no instance and no active activity this logs an error and returns null.
   */
  public static ScreenAdapter getInstance() {
    if (adapter != null)
      adapter.initialize(null);
    else if (AppContext.activeActivity != null)
      adapter = new ScreenAdapter(AppContext.activeActivity);
    else
      Log.e("PelrimexAndroidCommon", "屏幕适配器未能初始化，找不到可用的活动页面！您需要首先调用getInstance(Activity)方法！");
    return adapter;
  }

  private void initialize(Activity act) {
    DisplayMetrics metrics = new DisplayMetrics();

    if (manager == null && act != null)
      manager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);

    if (manager == null) {
      Log.e("PelrimexAndroidCommon", "无法初始化屏幕适配器，无法获取系统的：WindowManager。请确认已经由getInstance(Activity act)方法初始化。");
      return;
    }

    // deviceWidth is zero only before the first successful read, so the device details below are
    // logged once.
    boolean firstTime = deviceWidth == 0;

    manager.getDefaultDisplay().getMetrics(metrics);
    deviceWidth = metrics.widthPixels;
    deviceHeight = metrics.heightPixels;
    // The shorter side is divided by StandardWidth and the longer by StandardHeight, so the rates
    // swap when the screen rotates. For example, 1080x1920 gives widthRate 1080/StandardWidth,
    // while 1920x1080 gives 1920/StandardHeight.
    if (deviceWidth < deviceHeight) {
      AppContext.widthRate = (float) deviceWidth / Constants.CommonSize.StandardWidth;
      AppContext.heightRate = (float) deviceHeight / Constants.CommonSize.StandardHeight;
    } else {
      AppContext.widthRate = (float) deviceWidth / Constants.CommonSize.StandardHeight;
      AppContext.heightRate = (float) deviceHeight / Constants.CommonSize.StandardWidth;
    }

    AppContext.dencityRate = metrics.density;

    if (firstTime) {
      Log.i("PelrimexAndroidCommon", "Device density：" + metrics.density);
      Log.i("PelrimexAndroidCommon", "Device width:" + metrics.widthPixels);
      Log.i("PelrimexAndroidCommon", "Device height:" + metrics.heightPixels);
    }
  }

  private ScreenAdapter(Activity act) {
    initialize(act);
  }

  public Number ComputeWidth(Number oldWidth) {
    // A negative rate leaves the value unscaled. A zero rate, or a non-positive input such as -5,
    // fails the positive check below and also returns the input.
    if (AppContext.widthRate < 0 || AppContext.heightRate < 0)
      return oldWidth;
    Number newWidth = oldWidth.floatValue() * AppContext.widthRate;
    if (newWidth.floatValue() > 0)
      return newWidth;
    else
      return oldWidth;
  }

  /**
   * intValue truncates, so with widthRate 1.5 an input of 3 gives 4.
   */
  public int ComputeWidth(int oldWidth) {
    return ComputeWidth(Integer.valueOf(oldWidth))
        .intValue();
  }

  public Number ComputeHeight(Number oldHeight) {
    if (AppContext.widthRate < 0 || AppContext.heightRate < 0)
      return oldHeight;
    Number newHeight = oldHeight.floatValue() * AppContext.heightRate;
    if (newHeight.floatValue() > 0)
      return newHeight;
    else
      return oldHeight;
  }

  public int ComputeHeight(int oldHeight) {
    return ComputeHeight(Integer.valueOf(oldHeight))
        .intValue();
  }

  public Point ComputePoint(Point oldPoint) {
    return new Point(ComputeWidth(oldPoint.x), ComputeHeight(oldPoint.y));
  }

  public Number computeFontSize(Number oldFontSize) {
    // Unlike the size methods, zero rates are rejected here too. The font grows by Base_Font_Size
    // times (heightRate - 1), divided by density, so at heightRate 1 the size is unchanged.
    if (AppContext.widthRate <= 0 || AppContext.heightRate <= 0)
      return oldFontSize;
    float old = oldFontSize.floatValue();
    return old + Constants.CommonSize.Base_Font_Size * (AppContext.heightRate - 1) / AppContext.dencityRate;
  }

  public int getDeviceWidth() {
    return deviceWidth;
  }

  public int getDeviceHeight() {
    return deviceHeight;
  }

  // 0: landscape, 1: portrait
  public int getScreenOrintation() {
    // A square screen, including the zero size before initialization, counts as portrait.
    if (deviceWidth > deviceHeight)
      return 0;
    else
      return 1;
  }

  /**
   * rate is a fraction here: 0.5 of a 1080 px width gives 540.
   */
  public float getWidthByRate(float rate) {
    if (rate <= 0)
      return 0;
    else
      return deviceWidth * rate;
  }

  public float getHeightByRate(float rate) {
    if (rate <= 0)
      return 0;
    else
      return deviceHeight * rate;
  }

  /**
   * The int overloads take a percentage: 50 of 1080 gives 540, and a literal 1 means 1%.
   */
  public float getWidthByRate(int rate) {
    if (rate <= 0)
      return 0;
    else
      return deviceWidth * (rate / 100f);
  }

  public float getHeightByRate(int rate) {
    if (rate <= 0)
      return 0;
    else
      return deviceHeight * (rate / 100f);
  }
}
