/*
 * Drives the example end to end under Robolectric. Each page is built from the intent its
 * predecessor started, its visible text is printed, and user actions are simulated by clicking
 * views. The splash page must have started its intent before next is called on it, and the skip
 * click creates the main page's intent. The title buttons are reached through the title feature.
 * The only assertion is that the back button finishes the main page; everything else is printed
 * for reading.
 */
package com.pelrimex.common.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrimex.common.Host;
import com.pelrimex.common.feature.CommonTabFeature;
import com.pelrimex.common.feature.CommonTitleFeature;
import com.pelrimex.common.feature.FeatureType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * 示例的宿主：启动闪屏页，依次建立每个页面要求启动的下一个页面，点击第二个标签、关于按钮和返回按钮，
 * 并打印每个画面显示的内容。
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
	@Test
	public void run() throws Exception {
		Host.reset();
		Application app = RuntimeEnvironment.getApplication();
		Host.declare(ExampleTabPage.class);

		Activity splash = Robolectric.buildActivity(ExampleSplashActivity.class).setup().get();
		print("闪屏页", splash);
		// 最短显示时间按真实时钟计算。
		Thread.sleep(3100);
		// Advancing the main looper by three seconds lets delayed tasks posted on the main thread
		// run, so the splash page can start the next page before next reads the intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Activity instruction = next(splash);
		print("说明页", instruction);
		// The id is resolved by name at runtime. If no such id exists, getIdentifier returns 0,
		// findViewById returns null and the click throws.
		instruction.findViewById(instruction.getResources().getIdentifier("instruction_operation_skip", "id", app.getPackageName())).performClick();

		ExampleMainActivity main = (ExampleMainActivity) next(instruction);
		print("主页", main);
		((CommonTabFeature) main.getFeature(FeatureType.CommonTab)).getTabButton(1).performClick();
		print("点击第二个标签后", main);

		CommonTitleFeature title = (CommonTitleFeature) main.getFeature(FeatureType.CommonTitle);
		((View) title.getComponent(CommonTitleFeature.C_Component_Type_RightButton)).performClick();
		StringBuilder dialog = new StringBuilder();
		// Reads whichever dialog was shown last, which here is the one opened by the right title
		// button.
		texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), dialog);
		System.out.println("== 关于对话框\n" + dialog);

		((View) title.getComponent(CommonTitleFeature.C_Component_Type_LeftButton)).performClick();
		System.out.println("== 点击返回后，主页已关闭：" + main.isFinishing());
		assertTrue(main.isFinishing());
	}

	/** 建立上一个页面要求启动的页面。 */
	@SuppressWarnings("unchecked")
	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity returns null when nothing was started, so a page that started
		// nothing makes this line throw. Passing the same intent on lets the new page read its
		// extras.
		Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(target, intent).setup().get();
	}

	private static void print(String screen, Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		System.out.println("== " + screen + "\n" + out);
	}

	/** 按界面顺序列出可见的文字，选中的按钮标上[选中]。 */
	private static void texts(View view, StringBuilder out) {
		// A hidden or gone view skips its whole subtree, so children of an invisible container
		// never print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views are skipped. Buttons print their captions because they are TextViews,
		// and tab buttons that are checkable show their selection.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			boolean checked = view instanceof CompoundButton && ((CompoundButton) view).isChecked();
			out.append("  ").append(((TextView) view).getText()).append(checked ? " [选中]" : "").append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
