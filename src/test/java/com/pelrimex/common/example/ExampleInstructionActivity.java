/*
 * Supplies the instruction page's next page and stores its show-again flag as a preference, which
 * is read with a default of true, so the page shows until false is saved.
 */
package com.pelrimex.common.example;

import com.pelrimex.common.activities.InstructionActivity;
import com.pelrimex.common.utils.DataUtils;

/**
 * 示例说明页：是否继续显示保存在偏好设置中，跳过后进入主页。
 */
public class ExampleInstructionActivity extends InstructionActivity {
	private static final String KEY = "example.displayInstruction";

	@Override
	protected Class<?> getNextPageClass() {
		return ExampleMainActivity.class;
	}

	@Override
	protected boolean isDisplayInstruction() {
		return DataUtils.getPreference(KEY, true);
	}

	@Override
	protected void saveDisplayInstruction(boolean display) {
		DataUtils.savePreference(KEY, display);
	}
}
