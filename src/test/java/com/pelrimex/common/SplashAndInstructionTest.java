/*
 * Tests two start-up screens built on the library's base activities. Splash runs
 * asyncInitialization on a worker thread and waits out a one-second minimum display time. It then
 * starts TestActivity and finishes; as an ending screen it skips initialization and closes after
 * half that time. Instruction shows the instruction asset until the user unticks the keep-showing
 * box, and after that it forwards straight to the next page. Both test activities keep their state
 * in static fields, so setUp resets those along with the library.
 */
package com.pelrimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.FlashBaseActivity;
import com.pelrimex.common.activities.InstructionActivity;
import com.pelrimex.common.components.SentenceLayout;
import com.pelrimex.common.components.SentenceTextView;
import com.pelrimex.common.feature.FeatureType;
import com.pelrimex.common.feature.FlashFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAndInstructionTest {
	public static class Splash extends FlashBaseActivity {
		/**
		 * Returned as is from getLayoutId; the tests use both a layout name string and an R.layout
		 * id.
		 */
		static Object layout;
		/**
		 * Volatile because the background initialization writes it while the test thread polls it.
		 */
		static volatile Thread worker;

		@Override
		public Object getLayoutId() {
			return layout;
		}

		@Override
		public void initialComponents(Bundle savedInstanceState) {
			((FlashFeature) getFeature(FeatureType.Flash)).setMinDisplayTime(1.0f);
		}

		@Override
		public void asyncInitialization() {
			worker = Thread.currentThread();
		}

		@Override
		public boolean initialCompleted() {
			// Initialization counts as complete as soon as asyncInitialization has recorded its
			// thread.
			return worker != null;
		}

		@Override
		public Class<?> getNextPageClass() {
			return TestActivity.class;
		}
	}

	public static class Instruction extends InstructionActivity {
		static boolean display;

		@Override
		protected Class<?> getNextPageClass() {
			return TestActivity.class;
		}

		@Override
		protected boolean isDisplayInstruction() {
			return display;
		}

		@Override
		protected void saveDisplayInstruction(boolean display) {
			// Keeps the choice in the static field that isDisplayInstruction reads, so a later
			// instance sees it.
			Instruction.display = display;
		}
	}

	@Before
	public void setUp() {
		Host.reset();
		Splash.worker = null;
	}

	/** 最短显示时间按真实时钟计算：先真实地等待，再让主线程的消息按Robolectric的时钟运行。 */
	private static void passTime(long millis) throws InterruptedException {
		Thread.sleep(millis);
		// Once the real time has passed, idling two simulated seconds runs whatever delayed work
		// the screen has posted on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void splashInitializesOffTheMainThreadThenStartsTheNextPage() throws Exception {
		Splash.layout = "layout.instruction_model";
		Splash act = Robolectric.buildActivity(Splash.class).setup().get();
		assertNotNull(act.findViewById(R.id.instruction_layoutScrollContainer));
		// Waits up to 100 × 50 ms, five seconds in all, for the worker thread to run.
		for (int i = 0; i < 100 && Splash.worker == null; i++) {
			Thread.sleep(50);
		}
		assertNotSame(Looper.getMainLooper().getThread(), Splash.worker);
		// 1050 ms is just past the one-second minimum display time set in initialComponents.
		passTime(1050);
		assertEquals(TestActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void endingScreenExitsAfterHalfTheMinimumTime() throws Exception {
		Splash.layout = R.layout.common_tab;
		Intent intent = new Intent().putExtra(FlashFeature.C_Str_Type_Param, FlashFeature.Type_Ending_Screen);
		Splash act = Robolectric.buildActivity(Splash.class, intent).setup().get();
		assertNotNull(act.findViewById(R.id.commontab_innerContainer));
		assertFalse(act.isFinishing());
		// 550 ms is past half of the one-second minimum, the limit for an ending screen.
		passTime(550);
		assertTrue(act.isFinishing());
		// An ending screen never runs asyncInitialization, so worker stays null.
		assertNull(Splash.worker);
	}

	@Test
	public void instructionPageShowsTheAssetAndSkipSavesTheChoice() {
		Instruction.display = true;
		ActivityController<Instruction> controller = Robolectric.buildActivity(Instruction.class).setup();
		Instruction act = controller.get();
		LinearLayout content = act.findViewById(R.id.instruction_layoutContentContainer);
		// The title, the indented paragraph and a key row pairing a label with its description are
		// children 0, 1 and 3; child 2 is not checked.
		assertEquals(4, content.getChildCount());
		assertEquals("使用说明", ((SentenceTextView) content.getChildAt(0)).getText().toString());
		String paragraph = ((TextView) ((LinearLayout) content.getChildAt(1)).getChildAt(0)).getText().toString();
		assertEquals("\u00a0\u00a0\u00a0\u00a0欢迎使用本应用，以下是主要按键的功能。", paragraph);
		SentenceLayout row = (SentenceLayout) content.getChildAt(3);
		assertEquals("关于", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("显示应用的相关信息", ((TextView) row.getChildAt(1)).getText().toString());

		CheckBox keep = act.findViewById(R.id.instrutction_operation_displayInstruction);
		assertTrue(keep.isChecked());
		keep.setChecked(false);
		act.findViewById(R.id.instruction_operation_skip).performClick();
		// Skipping with the box unticked saves false through saveDisplayInstruction.
		assertFalse(Instruction.display);
		assertEquals(TestActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// 不再显示时，回到本页也直接进入下一页面。
		controller.pause().resume();
		assertNotNull(shadowOf(act).getNextStartedActivity());
		assertTrue(act.isFinishing());
	}

	@Test
	public void instructionPageNotToBeShownGoesStraightOn() {
		Instruction.display = false;
		Activity act = Robolectric.buildActivity(Instruction.class).setup().get();
		// The content container is absent because the page forwards before showing the instruction
		// layout.
		assertNull(act.findViewById(R.id.instruction_layoutContentContainer));
		assertNotNull(shadowOf(act).getNextStartedActivity());
		assertTrue(act.isFinishing());
	}
}
