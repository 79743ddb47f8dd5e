/*
 * Prepares the example database in asyncInitialization, reports readiness through
 * initialCompleted, and names the instruction page as the next page to open.
 */
package com.pelrimex.common.example;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrimex.common.activities.FlashBaseActivity;
import com.pelrimex.common.utils.DataUtils;

/**
 * 示例闪屏页：后台准备示例数据库，完成后进入说明页。
 */
public class ExampleSplashActivity extends FlashBaseActivity {
	/**
	 * The field is volatile because asyncInitialization writes it and initialCompleted may read it
	 * from a different thread.
	 */
	private volatile boolean completed = false;

	@Override
	public Object getLayoutId() {
		return android.R.layout.simple_list_item_1;
	}

	@Override
	public void initialComponents(Bundle savedInstanceState) {
		((TextView) findViewById(android.R.id.text1)).setText("正在加载……");
	}

	@Override
	public void asyncInitialization() {
		// "if not exists" keeps repeated launches from failing, though each launch still adds one
		// visit row.
		DataUtils.execSQL("create table if not exists visit (id integer primary key, note text)");
		DataUtils.execSQL("insert into visit (note) values (?)", "启动");
		// This is set only after both statements return, so if either throws, the page never
		// reports completion.
		completed = true;
	}

	@Override
	public boolean initialCompleted() {
		return completed;
	}

	@Override
	public Class<?> getNextPageClass() {
		return ExampleInstructionActivity.class;
	}
}
