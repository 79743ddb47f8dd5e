/*
 * Robolectric tests for the common title, tab and advertisement features on TestActivity. The
 * title test follows setTitle, maps component type constants to view ids, throttles the About
 * dialog and finishes on the left button. The tab tests cover initializer hooks, page embedding
 * and checked state. They also cover finding tab buttons by name, index, button or page class, and
 * starting a page as an activity. The ad test checks the containers around the content, their
 * heights with ads enabled or disabled, and cleanup of the ad view on destroy.
 */
package com.pelrimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.adwo.adsdk.AdwoAdView;
import com.pelrimex.common.components.TabButton;
import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.example.ExampleTabPage;
import com.pelrimex.common.feature.AdvertiseFeature;
import com.pelrimex.common.feature.CommonTabFeature;
import com.pelrimex.common.feature.CommonTitleFeature;
import com.pelrimex.common.feature.FeatureType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {
	@Before
	public void setUp() {
		Host.reset();
		Host.declare(ExampleTabPage.class);
	}

	private static String allText(View view) {
		// TextView also covers Buttons and ToggleButtons, so a leaf's text is returned without
		// looking further.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		// Concatenates child text depth-first, in child order; other views contribute nothing.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(allText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void titleBarFollowsTheTitleGoesBackAndShowsAbout() throws InterruptedException {
		TestActivity.features = new int[] { FeatureType.CommonTitle };
		TestActivity act = Robolectric.buildActivity(TestActivity.class).setup().get();
		CommonTitleFeature title = (CommonTitleFeature) act.getFeature(FeatureType.CommonTitle);
		TextView text = (TextView) title.getComponent(CommonTitleFeature.C_Component_Type_Title);
		// At creation the title bar shows the activity's current title.
		assertEquals(act.getTitle(), text.getText());
		act.setTitle("新标题");
		assertEquals("新标题", text.getText().toString());
		// Setting the title by resource id also updates the bar.
		act.setTitle(R.string.app_message_about);
		assertEquals(act.getString(R.string.app_message_about), text.getText().toString());

		// Each pair is a key passed to getComponent and the id of the view it must return; the
		// last row shows that a view id is accepted as a key too.
		int[][] parts = { { CommonTitleFeature.C_Component_Type_TitleContainer, R.id.commontitle_layoutTitleContainer },
				{ CommonTitleFeature.C_Component_Type_LeftButtonContainer, R.id.commontitle_layoutLeftButtonContainer },
				{ CommonTitleFeature.C_Component_Type_LeftButton, R.id.commontitle_btnLeftBaseButton },
				{ CommonTitleFeature.C_Component_Type_RightButtonContainer, R.id.commontitle_layoutRightButtonContainer },
				{ CommonTitleFeature.C_Component_Type_RightButton, R.id.commontitle_btnRightBaseButton },
				{ R.id.commontitle_innerContainer, R.id.commontitle_innerContainer } };
		for (int[] part : parts) {
			assertEquals(part[1], ((View) title.getComponent(part[0])).getId());
		}

		// 500毫秒后的点击再次弹出对话框，500毫秒内的第二次点击不再弹出。
		// 第一次弹出要加载对话框的类和资源，可能超过500毫秒，所以两次快速点击放在它之后。
		Button about = (Button) title.getComponent(CommonTitleFeature.C_Component_Type_RightButton);
		assertEquals("关于", about.getText().toString());
		// The first click shows the dialog, which is dismissed so the next show is counted
		// separately.
		about.performClick();
		ShadowDialog.getLatestDialog().dismiss();
		Thread.sleep(600);
		about.performClick();
		about.performClick();
		// Two dialogs in total: one from the first click and one from the click after the pause;
		// the immediate second click was ignored.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(allText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
				.contains(act.getString(R.string.app_message_about)));

		((Button) title.getComponent(CommonTitleFeature.C_Component_Type_LeftButton)).performClick();
		// The left button finishes the activity.
		assertTrue(act.isFinishing());
	}

	private static TabButton tab(String name, String content) {
		// Each tab is keyed by name, captioned in upper case, opens ExampleTabPage and carries its
		// content text in the bundle.
		TabButton button = new TabButton(name);
		button.setButtonCaption(name.toUpperCase());
		button.setNextPage(ExampleTabPage.class);
		Bundle data = new Bundle();
		data.putString("content", content);
		button.setBundleData(data);
		return button;
	}

	@Test
	public void tabsEmbedTheirPagesMarkTheActiveButtonAndRunTheInitializer() {
		TestActivity.features = new int[] { FeatureType.CommonTab };
		// Only create is run, so the initializer and buttons are in place before start, postCreate
		// and resume.
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).create();
		TestActivity act = controller.get();
		CommonTabFeature tabs = (CommonTabFeature) act.getFeature(FeatureType.CommonTab);
		List<String> hooks = new ArrayList<String>();
		tabs.setTabInitializer(new CommonTabFeature.TabFeatureInitializer() {
			public void initTabViewContainer(ViewGroup viewContainer) {
				hooks.add("view " + viewContainer.getId());
			}

			public void initTabButtonContainer(ViewGroup viewContainer) {
				hooks.add("buttons " + viewContainer.getId());
			}

			public void initTabButton(Button btnTabButton) {
				hooks.add("button " + btnTabButton.getText());
			}
		});
		TabButton a = tab("a", "页面A");
		tabs.addTabButton(a);
		tabs.addTabButton(tab("b", "页面B"));
		controller.start().postCreate(null).resume();
		// Each hook fires once: the view container first, then the button container, then each
		// button by caption in the order added.
		assertEquals(Arrays.asList("view " + R.id.commontab_TabViewContainer, "buttons " + R.id.commontab_TabButtonContainer,
				"button A", "button B"), hooks);

		LinearLayout pages = act.findViewById(R.id.commontab_TabViewContainer);
		ToggleButton first = (ToggleButton) tabs.getTabButton(0);
		// Buttons are found by index or by name; the caption is the upper-case text.
		ToggleButton second = (ToggleButton) tabs.getTabButton("b");
		assertEquals("B", second.getText().toString());
		second.performClick();
		// Clicking a tab embeds its page, which shows the content text from the bundle.
		assertEquals("页面B", allText(pages));
		assertTrue(second.isChecked());
		first.performClick();
		assertEquals("页面A", allText(pages));
		assertTrue(first.isChecked());
		// Only the clicked tab stays checked.
		assertFalse(second.isChecked());

		tabs.initialTabView("b");
		assertTrue(second.isChecked());
		tabs.initialTabView(a);
		assertTrue(first.isChecked());
		tabs.initialTabView(1);
		// Index 1 selects b; the page class then selects the first button that uses it, which is
		// a, since both tabs share ExampleTabPage; getTabButton by class also returns that first
		// button.
		tabs.initialTabView(ExampleTabPage.class);
		assertEquals("页面A", allText(pages));
		assertSame(first, tabs.getTabButton(ExampleTabPage.class));
	}

	@Test
	public void pageClassWithoutItsButtonIsEmbeddedWithItsBundle() {
		TestActivity.features = new int[] { FeatureType.CommonTab };
		TestActivity act = Robolectric.buildActivity(TestActivity.class).setup().get();
		Bundle data = new Bundle();
		data.putString("content", "直接页面");
		((CommonTabFeature) act.getFeature(FeatureType.CommonTab)).initialTabView(ExampleTabPage.class, data);
		// A page class with its own bundle is embedded without any matching tab button.
		assertEquals("直接页面", allText(act.findViewById(R.id.commontab_TabViewContainer)));
	}

	@Test
	public void totalJumpStartsThePageAsAnActivityAndClosesWhenAsked() {
		TestActivity.features = new int[] { FeatureType.CommonTab };
		TestActivity act = Robolectric.buildActivity(TestActivity.class).setup().get();
		CommonTabFeature tabs = (CommonTabFeature) act.getFeature(FeatureType.CommonTab);
		TabButton jump = tab("jump", "跳转");
		jump.setTotalJumpSwitch(true);
		tabs.addTabButton(jump);
		// With total jump on, clicking starts the page as an activity with the bundle as extras
		// instead of embedding it.
		tabs.getTabButton(0).performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(ExampleTabPage.class.getName(), started.getComponent().getClassName());
		assertEquals("跳转", started.getStringExtra("content"));
		assertFalse(act.isFinishing());
		// The jump tab is not left checked, and the activity stays open.
		assertFalse(((ToggleButton) tabs.getTabButton(0)).isChecked());
		jump.setCloseAfterJump(true);
		tabs.getTabButton(0).performClick();
		// With closeAfterJump set, the activity finishes after starting the page.
		assertTrue(act.isFinishing());
	}

	@Test
	public void adSlotsSurroundTheContentShowOnlyWhenEnabledAndAreCleanedUp() {
		TestActivity.features = new int[] { FeatureType.AdvertiseMent };
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity act = controller.get();
		View content = new View(act);
		act.setContentView(content);
		ViewGroup contentContainer = act.findViewById(R.id.model_layoutContentContainer);
		ViewGroup root = (ViewGroup) contentContainer.getParent();
		// The content goes into model_layoutContentContainer, which sits between the top and
		// bottom ad containers, in that order.
		assertSame(content, contentContainer.getChildAt(0));
		assertEquals(R.id.model_layoutAdTopContainer, root.getChildAt(0).getId());
		assertSame(contentContainer, root.getChildAt(1));
		assertEquals(R.id.model_layoutAdBottomContainer, root.getChildAt(2).getId());

		AdvertiseFeature ads = (AdvertiseFeature) act.getFeature(FeatureType.AdvertiseMent);
		View top = act.findViewById(R.id.model_layoutAdTopContainer);
		View bottom = act.findViewById(R.id.model_layoutAdBottomContainer);
		// Slot 0 is the top container and slot 1 the bottom; true shows the slot at wrap_content
		// height, and false collapses it to 0.
		ads.setupAds(0, true);
		ads.setupAds(1, false);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, top.getLayoutParams().height);
		assertEquals(0, bottom.getLayoutParams().height);
		AppContext.setAdsEnabled(false);
		ads.setupAds(0, true);
		// With ads disabled, even a request to show collapses the slot to 0.
		assertEquals(0, top.getLayoutParams().height);

		AdwoAdView adView = new AdwoAdView(act);
		// The ad view is placed in the top container under the model_adViewTop id.
		adView.setId(R.id.model_adViewTop);
		((ViewGroup) top).removeAllViews();
		((ViewGroup) top).addView(adView);
		controller.pause().stop().destroy();
		// Destroying the activity calls finalize on the ad view.
		assertTrue(adView.cleaned);
	}
}
