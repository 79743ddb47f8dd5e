/*
 * Builds a page with title, tab and advertisement features. It fills the tab feature with two
 * buttons that both open ExampleTabPage, each carrying its own content string, and selects the
 * first.
 */
package com.pelrimex.common.example;

import android.os.Bundle;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.TabButton;
import com.pelrimex.common.feature.CommonTabFeature;
import com.pelrimex.common.feature.FeatureType;

/**
 * 示例主页：通用标题、通用标签和广告位，两个标签页嵌入同一个页面类，各带自己的数据。
 */
public class ExampleMainActivity extends AbstractBaseActivity {
	@Override
	protected int[] assignFeatures() {
		return new int[] { FeatureType.CommonTitle, FeatureType.CommonTab, FeatureType.AdvertiseMent };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("示例主页");
		// The cast holds because assignFeatures lists CommonTab among this page's features.
		CommonTabFeature tabs = (CommonTabFeature) getFeature(FeatureType.CommonTab);
		tabs.addTabButton(tab("news", "新闻", "今日新闻"));
		tabs.addTabButton(tab("weather", "天气", "今天晴"));
		// Index 0 is the news tab, the first one added above.
		tabs.initialTabView(0);
	}

	private TabButton tab(String name, String caption, String content) {
		TabButton button = new TabButton(name);
		button.setButtonCaption(caption);
		button.setNextPage(ExampleTabPage.class);
		Bundle data = new Bundle();
		// This key must match the extra that ExampleTabPage reads, or the tab page shows empty
		// text.
		data.putString("content", content);
		button.setBundleData(data);
		return button;
	}
}
