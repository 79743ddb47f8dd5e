/*
 * Shows the content extra from the launching intent as the whole screen; without that extra the
 * text view stays empty.
 */
package com.pelrimex.common.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 示例标签页：显示标签按钮传来的内容。
 */
public class ExampleTabPage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("content"));
		setContentView(text);
	}
}
