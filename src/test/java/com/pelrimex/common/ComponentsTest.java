/*
 * Robolectric tests for CustomDialog and the sentence views. The dialog test sets size, position,
 * centering, custom style and key handling, shows the dialog, then reads the window attributes and
 * the back-key behaviour. The sentence test checks text, per-type alignment, layout weights, the
 * separator margin and paragraph indentation. A fresh TestActivity built after Host.reset is the
 * context for every view.
 */
package com.pelrimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.components.SentenceLayout;
import com.pelrimex.common.components.SentenceTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
	private TestActivity act;

	@Before
	public void setUp() {
		Host.reset();
		act = Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	private static boolean themedWith(Context context, int style) {
		// Walks down the chain of base contexts, because the dialog's theme wrapper may sit
		// beneath other wrappers.
		for (; context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
			if (context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == style) {
				return true;
			}
		}
		return false;
	}

	/** Robolectric中没有按键分发状态，抬起事件自带跟踪标志，如同真机上按下后抬起。 */
	private static void pressBack(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Dialog handles Back on key-up only when the event is tracking and not cancelled, so the
		// flag is needed for Back to reach the dialog.
		dialog.dispatchKeyEvent(KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), KeyEvent.FLAG_TRACKING));
	}

	@Test
	public void customDialogShowsItsContainerWithSizeLocationStyleAndKeySettings() {
		CustomDialog custom = new CustomDialog(act);
		TextView text = new TextView(act);
		// Content views go into the dialog's container before show is called.
		custom.getDialogContainer().addView(text);
		custom.setSize(new Point(300, 200));
		custom.setLocation(new Point(30, 50));
		custom.setCenterX(true);
		custom.setCustomWindowStyle(true);
		custom.setDisableBackKey(true);
		custom.setCancelOnTouchOutside(false);
		custom.show();
		Dialog dialog = custom.getDialog();
		assertTrue(dialog.isShowing());
		assertSame(dialog.getWindow().getDecorView(), text.getRootView());
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		assertEquals(300, lp.width);
		assertEquals(200, lp.height);
		// With centerX set, gravity becomes horizontal center plus top: the x offset of 30 is
		// dropped to 0, while y keeps 50.
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, lp.gravity);
		assertEquals(0, lp.x);
		assertEquals(50, lp.y);
		// The 0.4 dim and the CustomDialog theme come from the custom window style set above.
		assertEquals(0.4f, lp.dimAmount, 0f);
		assertTrue(themedWith(dialog.getContext(), R.style.CustomDialog));
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
		pressBack(dialog);
		// Back is disabled, so the dialog stays showing.
		assertTrue(dialog.isShowing());

		CustomDialog fromLayout = new CustomDialog(act);
		// A layout named in "type.name" form is resolved and inflated as the dialog's content.
		fromLayout.setLayoutId("layout.common_tab");
		fromLayout.setCenterY(true);
		fromLayout.show();
		dialog = fromLayout.getDialog();
		assertNotNull(dialog.findViewById(R.id.commontab_TabButtonContainer));
		// centerY without centerX gives left plus vertical center.
		assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, dialog.getWindow().getAttributes().gravity);
		// With no settings, the dialog cancels on a touch outside and Back dismisses it.
		assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
		pressBack(dialog);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sentenceViewsShowRoleAndContentAlignedWeightedAndIndented() {
		SentenceLayout layout = new SentenceLayout(act, "角色", "内容");
		TextView role = (TextView) layout.getChildAt(0);
		TextView content = (TextView) layout.getChildAt(1);
		assertEquals("角色", role.getText().toString());
		assertEquals("内容", content.getText().toString());
		// Each row holds an align value, the expected role gravity and the expected content
		// gravity; -1 gives left and left, the same as Align_Type_Both_Left.
		int[][] aligns = { { -1, Gravity.LEFT, Gravity.LEFT }, { SentenceLayout.Align_Type_Both_Left, Gravity.LEFT, Gravity.LEFT },
				{ SentenceLayout.Align_Type_Both_Right, Gravity.RIGHT, Gravity.RIGHT },
				{ SentenceLayout.Align_Type_Right_Left, Gravity.RIGHT, Gravity.LEFT },
				{ SentenceLayout.Align_Type_Left_Right, Gravity.LEFT, Gravity.RIGHT },
				{ SentenceLayout.Align_Type_Center_Left, Gravity.CENTER_HORIZONTAL, Gravity.LEFT } };
		for (int[] align : aligns) {
			layout.setAlignType(align[0]);
			assertEquals(align[1], role.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
			assertEquals(align[2], content.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		}
		// The role view starts with weight 8.
		assertEquals(8f, ((LinearLayout.LayoutParams) role.getLayoutParams()).weight, 0f);
		layout.resize(3, 7);
		// resize takes the content weight first and the role weight second: resize(3, 7) gives the
		// role 7 and the content 3.
		assertEquals(7f, ((LinearLayout.LayoutParams) role.getLayoutParams()).weight, 0f);
		assertEquals(3f, ((LinearLayout.LayoutParams) content.getLayoutParams()).weight, 0f);
		layout.setSeparatorWidth(12);
		// The separator width is applied as the content view's left margin.
		assertEquals(12, ((LinearLayout.LayoutParams) content.getLayoutParams()).leftMargin);
		layout.setRoleName(R.string.app_message_about);
		assertEquals(act.getString(R.string.app_message_about), role.getText().toString());

		SentenceTextView paragraph = new SentenceTextView(act);
		paragraph.setParagraph(true);
		paragraph.setText("  段落");
		// In paragraph mode the two leading spaces come out as four no-break spaces.
		assertEquals("\u00a0\u00a0\u00a0\u00a0段落", paragraph.getText().toString());
		SentenceTextView plain = new SentenceTextView(act);
		plain.setText("  句子");
		// Without paragraph mode the text is kept exactly as given.
		assertEquals("  句子", plain.getText().toString());
	}
}
