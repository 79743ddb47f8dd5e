/*
 * Builds a tab bar inside a host activity: a layout named by a resource string is inflated, and
 * its inner container, tab content container and button container are found. Each tab is a
 * ToggleButton whose tag holds its TabButton config. A click runs the config's listener, then
 * either switches to another activity or embeds the next page's activity view in the content
 * container and marks that button as the only checked one. onCreate must run before addTabButton,
 * since buttons are attached only once the button container has been found. onPostCreate then runs
 * the initializer hooks, and initialTabView picks the first tab.
 */
package com.pelrimex.common.feature;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ToggleButton;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.TabButton;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;

/**
 * Holds at most one checked tab at a time, tracked in btnActive, and reuses one click listener for
 * every tab button.
 */
public class CommonTabFeature extends Feature {
	private static final String C_Feature_Layout_Id = "layout.common_tab";
	private LinearLayout outerContainer = null;
	private static final String C_InnerContainer_Id = "R.id.commontab_innerContainer";
	private LinearLayout innerContainer = null;
	private LinearLayout layoutTabViewContainer = null; // 用于存放各个标签页内容的容器
	private static final String C_TabViewContainer = "R.id.commontab_TabViewContainer";
	private LinearLayout layoutButtonContainer = null; // 用于存放标签按钮的容器
	private static final String C_TabButtonContainer = "R.id.commontab_TabButtonContainer";

	private TabFeatureInitializer initializer = null;
	/**
	 * One shared params instance goes to every tab button; zero width with weight 1 splits the row
	 * equally, so three buttons each get one third of the width.
	 */
	private LayoutParams tabButtonLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);

	private TabButtonClicker buttonClicker = null;

	/**
	 * Last button passed to the private setActiveButton; it stays null until a tab is first
	 * activated.
	 */
	private CompoundButton btnActive = null;

	public CommonTabFeature(AbstractBaseActivity act) {
		super(act);
		tabButtonLayoutParams.gravity = Gravity.CENTER;
		tabButtonLayoutParams.weight = 1;
		tabButtonLayoutParams.setMargins(0, 0, 0, 0);

		if (this.buttonClicker == null) {
			this.buttonClicker = new TabButtonClicker();
		}
	}

	@Override
	public int getFeatureType() {
		return FeatureType.CommonTab;
	}

	public void setTabInitializer(TabFeatureInitializer initializer) {
		this.initializer = initializer;
	}

	@Override
	public int contentViewSetOrder() {
		return Integer.MIN_VALUE;
	}

	@Override
	public FeatureContainer getContentView() {
		// findViews sets outerContainer and innerContainer before it looks for the other two
		// containers, so a container pair can be returned here even when findViews reported
		// failure later on.
		if (null == this.outerContainer) {
			Log.e("PelrimexAndroidCommon", "没有找到包含有通用标签功能的外部容器。请确认通用标签功能初始化正常。");
			return null;
		}
		if (null == this.innerContainer) {
			Log.e("PelrimexAndroidCommon", "没有找到通用标签功能的内部容器。请确认通用标签功能初始化正常。");
			return null;
		}

		FeatureContainer container = new FeatureContainer();
		container.setOuterContainer(this.outerContainer);
		container.setInnerContainer(this.innerContainer);

		return container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initialPossibleComponents dereferences layoutButtonContainer, so it runs only when all
		// four views were found; the transparent content view is set either way.
		if (this.findViews()) {
			this.initialPossibleComponents();
		}

		// 为Activity指定一个透明的内容容器
		LinearLayout layout = new LinearLayout(this.targetActivity);
		layout.setBackgroundColor(Color.TRANSPARENT);
		this.targetActivity.setContentView(layout);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// The hooks run only if an initializer was set before this call, in this order: content
		// container, button container, then each Button child in container order. Tab buttons
		// added after onPostCreate never reach initTabButton.
		if (this.initializer != null) {
			if (null != this.layoutTabViewContainer) {
				this.initializer.initTabViewContainer(this.layoutTabViewContainer);
			}
			if (null != this.layoutButtonContainer) {
				this.initializer.initTabButtonContainer(this.layoutButtonContainer);
				int childrenCount = this.layoutButtonContainer.getChildCount();
				for (int i = 0; i < childrenCount; i++) {
					View view = this.layoutButtonContainer.getChildAt(i);
					if (view instanceof Button) {
						this.initializer.initTabButton((Button) view);
					}
				}
			}
		}
	}

	/**
	 * A null config is ignored. If the button container was not found, the button is built but
	 * never attached, so no lookup can return it. The caption is used for both checked and
	 * unchecked text, so the label does not change when the tab toggles.
	 */
	public void addTabButton(TabButton tabButton) {
		if (tabButton != null) {
			ToggleButton button = new ToggleButton(this.targetActivity);
			button.setText(tabButton.getButtonCaption());
			button.setTextOn(tabButton.getButtonCaption());
			button.setTextOff(tabButton.getButtonCaption());
			button.setTag(tabButton);
			button.setOnClickListener(this.buttonClicker);
			if (this.layoutButtonContainer != null) {
				this.layoutButtonContainer.addView(button, this.tabButtonLayoutParams);
			}
		}
	}

	public Button getTabButton(int index) {
		if (this.layoutButtonContainer == null) {
			return null;
		}
		int total = this.layoutButtonContainer.getChildCount();
		// Bounds check, e.g. with three buttons, indexes 0 to 2 return a button while 3 or -1
		// return null.
		if (index < total && index >= 0) {
			return (Button) this.layoutButtonContainer.getChildAt(index);
		} else {
			return null;
		}
	}

	public Button getTabButton(Class<?> clsNextPage) {
		if (this.layoutButtonContainer == null) {
			return null;
		}
		int total = this.layoutButtonContainer.getChildCount();
		// Returns the first button whose config names this page class. Every child is cast to
		// Button and every tag to TabButton, so the container must hold only tab buttons.
		for (int i = 0; i < total; i++) {
			Button btn = (Button) this.layoutButtonContainer.getChildAt(i);
			if (btn.getTag() != null) {
				TabButton buttonConfig = (TabButton) btn.getTag();
				if (buttonConfig != null) {
					if (clsNextPage.equals(buttonConfig.getNextPage())) {
						return btn;
					}
				}
			}
		}
		return null;
	}

	public Button getTabButton(String buttonName) {
		// Returns null before scanning when AlgorithmicUtils.isEmpty reports the name empty.
		if (AlgorithmicUtils.isEmpty(buttonName)) {
			return null;
		}
		if (this.layoutButtonContainer == null) {
			return null;
		}
		int total = this.layoutButtonContainer.getChildCount();
		for (int i = 0; i < total; i++) {
			Button btn = (Button) this.layoutButtonContainer.getChildAt(i);
			if (btn.getTag() != null) {
				TabButton buttonConfig = (TabButton) btn.getTag();
				if (buttonConfig != null) {
					// 此处按钮的Tag必须为TabButton
					if (buttonName.equals(buttonConfig.getButtonName())) {
						return btn;
					}
				}
			}
		}
		return null;
	}

	public Button getTabButton(TabButton buttonConfig) {
		if (this.layoutButtonContainer == null) {
			return null;
		}
		int total = this.layoutButtonContainer.getChildCount();
		for (int i = 0; i < total; i++) {
			Button btn = (Button) this.layoutButtonContainer.getChildAt(i);
			// Matches through the tag's equals against the given config and returns the first
			// match.
			if (btn.getTag() != null && (btn.getTag()).equals(buttonConfig)) {
				return btn;
			}
		}
		return null;
	}

	private void setActiveButton(ToggleButton btn) {
		// A null button leaves the current active button unchanged.
		if (null == btn) {
			return;
		}
		// 取消原先激活按钮
		if (this.btnActive != null) {
			// Activating the already active button unchecks it here and checks it again on the
			// next step, so it ends up checked.
			this.btnActive.setChecked(false);
		}
		// 激活新的按钮
		btn.setChecked(true);
		// 记录新的按钮
		this.btnActive = btn;
	}

	public void setActiveButton(int index) {
		// A lookup that finds nothing passes null through, and the private overload then does
		// nothing.
		this.setActiveButton((ToggleButton) this.getTabButton(index));
	}

	public void setActiveButton(String buttonName) {
		this.setActiveButton((ToggleButton) this.getTabButton(buttonName));
	}

	public void setActiveButton(TabButton btnConfig) {
		this.setActiveButton((ToggleButton) this.getTabButton(btnConfig));
	}

	/**
	 * initial the tab container with a specific component
	 * 
	 * @param objTabView
	 *            4 cases of supported value:<br>
	 *            1. Integer<br>
	 *            2. String<br>
	 *            3. TabButton<br>
	 *            4. Class<?> as the next page's class
	 * @param NextPageBundleData
	 *            extras for the next page's intent (only the first one is used)
	 */
	public void initialTabView(Object objTabView, Bundle... NextPageBundleData) {
		// Integer, String, TabButton and Class values each pick a button through the matching
		// lookup; a value of any other type finds no button and does nothing.
		if (AlgorithmicUtils.isEmpty(objTabView)) {
			Log.e("PelrimexAndroidCommon", "没有提供初始化Tab页需要的参数，无法初始化标签！");
			return;
		}

		ToggleButton btnParam = null;
		if (objTabView instanceof Integer) {
			btnParam = (ToggleButton) this.getTabButton(((Integer) objTabView).intValue());
		}
		if (objTabView instanceof String) {
			btnParam = (ToggleButton) this.getTabButton((String) objTabView);
		}
		if (objTabView instanceof TabButton) {
			btnParam = (ToggleButton) this.getTabButton((TabButton) objTabView);
		}
		if (objTabView instanceof Class<?>) {
			btnParam = (ToggleButton) this.getTabButton((Class<?>) objTabView);
		}

		// A found button goes through the same click handler, so the initial tab jumps or embeds
		// exactly as a user click would and becomes the active button on the embed path.
		if (btnParam != null) {
			if (this.buttonClicker != null) {
				this.buttonClicker.onClick(btnParam);
			}
		} else {
			// 以下为直接初始化TabView页界面的功能
			if (objTabView instanceof Class<?>) {
				Class<?> clsNextPage = (Class<?>) objTabView;
				Intent intent = new Intent(this.targetActivity, clsNextPage);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (NextPageBundleData != null && NextPageBundleData.length > 0) {
					intent.putExtras(NextPageBundleData[0]);
				}
				// Clearing first keeps exactly one embedded page in the content container.
				this.layoutTabViewContainer.removeAllViews();
				// The embedded activity is keyed by the class's simple name, so two page classes
				// with the same simple name share one id.
				this.layoutTabViewContainer.addView(this.targetActivity.getLocalActivityManager()
						.startActivity(clsNextPage.getSimpleName(), intent).getDecorView(), LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			}
		}

	}

	// Find the views used by the tab feature via resource ids and assign them to the member
	// variables.
	private boolean findViews() {
		// Each id is resolved from its name at runtime, with -1 meaning not found. The search
		// stops at the first failure, leaving earlier fields set and later ones null.
		int featureLayoutId = this.targetActivity.findResourceId(C_Feature_Layout_Id);
		if (featureLayoutId == -1) {
			Log.d("PelrimexAndroidCommon",
					this.getClass().getSimpleName() + " : " + "无法找到通用标签的布局文件ID：(" + C_Feature_Layout_Id + ")，不能初始化可能存在的组件。");
			return false;
		}
		this.outerContainer = (LinearLayout) this.targetActivity.inflateView(featureLayoutId);
		if (this.outerContainer == null) {
			Log.d("PelrimexAndroidCommon", this.getClass().getSimpleName() + " : " + "无法根据布局文件创建通用标签的容器：(" + C_Feature_Layout_Id + ")");
			return false;
		}

		// 通用Tab功能内部容器
		int innerContainerId = this.targetActivity.findResourceId(C_InnerContainer_Id);
		if (innerContainerId == -1) {
			Log.d("PelrimexAndroidCommon", this.getClass().getSimpleName() + " : " + "无法找到通用标签的内部容器ID：(" + C_InnerContainer_Id
					+ ")。");
			return false;
		}
		// Each container is searched inside the inflated tab layout, not in the activity's content
		// view.
		this.innerContainer = (LinearLayout) this.outerContainer.findViewById(innerContainerId);
		if (this.innerContainer == null) {
			Log.d("PelrimexAndroidCommon", this.getClass().getSimpleName() + " : " + "无法根据通用标签的内部容器ID找到对应的控件：("
					+ C_InnerContainer_Id + ")");
			return false;
		}

		// 通用Tab显示内容的容器
		int tabViewContainerId = this.targetActivity.findResourceId(C_TabViewContainer);
		if (tabViewContainerId == -1) {
			Log.d("PelrimexAndroidCommon", this.getClass().getSimpleName() + " : " + "无法找到通用Tab显示内容的容器ID：(" + C_TabViewContainer
					+ ")。");
			return false;
		}
		this.layoutTabViewContainer = (LinearLayout) this.outerContainer.findViewById(tabViewContainerId);
		if (this.layoutTabViewContainer == null) {
			Log.d("PelrimexAndroidCommon", this.getClass().getSimpleName() + " : " + "无法根据通用Tab显示内容容器ID找到对应的控件：("
					+ C_TabViewContainer + ")");
			return false;
		}

		// 通用Tab按钮的容器
		int tabButtonContainerId = this.targetActivity.findResourceId(C_TabButtonContainer);
		if (tabButtonContainerId == -1) {
			Log.d("PelrimexAndroidCommon", this.getClass().getSimpleName() + " : " + "无法找到通用Tab按钮的容器ID：(" + C_TabButtonContainer
					+ ")。");
			return false;
		}
		this.layoutButtonContainer = (LinearLayout) this.outerContainer.findViewById(tabButtonContainerId);
		if (this.layoutButtonContainer == null) {
			Log.d("PelrimexAndroidCommon", this.getClass().getSimpleName() + " : " + "无法根据通用Tab按钮容器ID找到对应的控件：("
					+ C_TabButtonContainer + ")");
			return false;
		}

		return true;
	}

	private void initialPossibleComponents() {
		// 设置按钮为横向排列
		this.layoutButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Lets the host style the content container, the button container and each tab button once,
	 * from onPostCreate.
	 */
	public abstract static class TabFeatureInitializer {
		public abstract void initTabViewContainer(ViewGroup viewContainer);

		public abstract void initTabButtonContainer(ViewGroup viewContainer);

		public abstract void initTabButton(Button btnTabButton);
	}

	private class TabButtonClicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(!(v instanceof ToggleButton)){
				return;
			}
			ToggleButton btnTabButton = (ToggleButton) v;
			// A real click has already toggled the button through CompoundButton.performClick, so
			// flipping it here restores its earlier state. A direct call from initialTabView has
			// no earlier toggle, so this flips it instead.
			btnTabButton.setChecked(!btnTabButton.isChecked());
			TabButton tabButton = (TabButton) btnTabButton.getTag();
			if (tabButton == null) {
				Log.w("PelrimexAndroidCommon", "按钮没有设置Tag，请确认按钮配置(页面跳转信息)正确!");
				return;
			}
			// 首先调用开发者自定义的点击事件
			if (tabButton.getClickListener() != null) {
				// The custom listener always runs before any page change and receives the toggle
				// button itself.
				tabButton.getClickListener().onClick(v);
			}
			// 以下为页面跳转的处理
			Class<?> nextPage = tabButton.getNextPage();
			if (nextPage != null) {
				if (tabButton.isTotalJump()) {
					// A total jump hands off to ActivityUtils.changeActivity with the
					// close-after-jump flag, passing the bundle only when one is set; the active
					// button is not updated on this path.
					if(tabButton.getBundleData() != null){
						ActivityUtils.changeActivity(targetActivity, nextPage, tabButton.isCloseAfterJump(), tabButton.getBundleData());
					} else {
						ActivityUtils.changeActivity(targetActivity, nextPage, tabButton.isCloseAfterJump());
					}
				} else {
					Intent intent = new Intent(targetActivity, nextPage);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (tabButton.getBundleData() != null) {
						intent.putExtras(tabButton.getBundleData());
					}
					// 以下为Tab页面的初始化过程（开始动画编号为0时不使用动画）
					if (targetActivity.getStartAnimation() != 0) {
						LayoutAnimationController tabViewAnimation = new LayoutAnimationController(
								AnimationUtils.loadAnimation(targetActivity, targetActivity.getStartAnimation()));
						layoutTabViewContainer.setLayoutAnimation(tabViewAnimation);
						layoutTabViewContainer.startLayoutAnimation();
					}
					layoutTabViewContainer.removeAllViews();
					layoutTabViewContainer.addView(
							targetActivity.getLocalActivityManager().startActivity(nextPage.getSimpleName(), intent)
									.getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					// 设置被点击按钮为激活按钮
					setActiveButton(btnTabButton);
				}
			} else {
				// With no next page, only a total jump that also closes after jumping does
				// anything here, and it finishes the current activity; otherwise the click ends
				// after the listener.
				if (tabButton.isTotalJump() && tabButton.isCloseAfterJump()) {
					// if the next page is not set, and it's a totalJump and CloseAfterJump, just close the current
					// Activity
					targetActivity.finish();
				}
			}
		}
	}

}
