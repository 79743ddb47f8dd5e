/*
 * Concrete activity for tests. Each new instance reads its feature list, feature factory and sort
 * order from static fields set beforehand, and it records the what of every message before passing
 * the message on.
 */
package com.pelrimex.common;

import android.os.Bundle;
import android.os.Message;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.feature.IFeatureFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试用的具体Activity：由静态字段指定功能点、功能点工厂和排序方式，并记录收到的消息。
 */
public class TestActivity extends AbstractBaseActivity {
	public static int[] features = {};
	public static IFeatureFactory factory = null;
	public static int sortType = C_Features_Sort_By_ContentViewOrder;
	public final List<Integer> messages = new ArrayList<Integer>();

	@Override
	protected int[] assignFeatures() {
		return features;
	}

	@Override
	protected IFeatureFactory getFeatureFactory() {
		// A null factory falls back to the base class's factory.
		return factory != null ? factory : super.getFeatureFactory();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The sort type is set before super.onCreate runs.
		setFeaturesSortType(sortType);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void processMessage(Message msg) {
		messages.add(msg.what);
		super.processMessage(msg);
	}
}
