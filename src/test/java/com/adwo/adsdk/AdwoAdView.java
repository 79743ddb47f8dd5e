/*
 * A View subclass whose finalize only sets the public cleaned flag, so tests can check that the
 * cleanup call was made.
 */
package com.adwo.adsdk;

import android.content.Context;
import android.view.View;

/**
 * 测试用的广告控件替身（不连接任何广告服务）：AdvertiseFeature按类名找到它并调用finalize清理，这里只记下清理。
 */
public class AdwoAdView extends View {
	public boolean cleaned = false;

	public AdwoAdView(Context context) {
		super(context);
	}

	@Override
	protected void finalize() {
		cleaned = true;
	}
}
