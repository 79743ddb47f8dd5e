/*
 * Implements a Feature whose type value is also its content-view order. Each call to
 * getContentView returns a new container wrapping the same nested layouts. Every callback appends
 * "type:event" to a static log shared by all instances, so a test can read the order in which an
 * activity dispatched calls to several features.
 */
package com.pelrimex.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.feature.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试用的功能点：类型即ContentView顺序，有一对嵌套的容器，把收到的调用记入log。
 * 类型1处理按键，类型2创建对话框。
 */
public class RecordingFeature extends Feature {
	/**
	 * Static and never cleared in this class, so entries from earlier instances stay until a test
	 * clears the list.
	 */
	public static final List<String> log = new ArrayList<String>();
	public final LinearLayout outer;
	public final LinearLayout inner;
	private final int type;

	public RecordingFeature(AbstractBaseActivity act, int type) {
		super(act);
		this.type = type;
		outer = new LinearLayout(act);
		inner = new LinearLayout(act);
		outer.addView(inner);
	}

	@Override
	public int getFeatureType() {
		return type;
	}

	@Override
	public int contentViewSetOrder() {
		return type;
	}

	@Override
	public FeatureContainer getContentView() {
		FeatureContainer container = new FeatureContainer();
		container.setOuterContainer(outer);
		container.setInnerContainer(inner);
		return container;
	}

	private void add(String event) {
		log.add(type + ":" + event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		add("create");
	}

	@Override
	public void onResume() {
		add("resume");
	}

	@Override
	public void onDestroy() {
		add("destroy");
	}

	@Override
	public void setTitle(CharSequence title) {
		add("title " + title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		add("key " + keyCode);
		// Only type 1 reports the key as consumed; every other type returns false.
		return type == 1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		add("result " + requestCode);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		add("dialog " + id);
		return type == 2 ? new Dialog(targetActivity) : null;
	}

	@Override
	public void processMessage(Message msg) {
		// The suffix marks a message handled on a thread other than the main looper's, for example
		// "2:message 7 off the main thread".
		add("message " + msg.what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
	}
}
