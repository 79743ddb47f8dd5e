/*
 * Supplies an ad-framed layout as a feature's content view and controls the top and bottom ad
 * slots. getContentView inflates the ad layout through findViews on first use and returns its
 * outer view and inner content area. setupAds shows or collapses a slot by setting its layout
 * height, and onDestroy tells any known ad views found on screen to release themselves through
 * reflection. Resources are looked up by name through the owning activity's findResourceId, and in
 * findViews a result of -1 means not found.
 */
package com.pelrimex.common.feature;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.context.Constants;
import com.pelrimex.common.utils.AlgorithmicUtils;

import java.util.ArrayList;

public class AdvertiseFeature extends Feature {
	public AdvertiseFeature(AbstractBaseActivity act) {
		super(act);
	}
	@Override
	public int getFeatureType() {
		return FeatureType.AdvertiseMent;
	}
	@Override
	public void onDestroy() {
		finalizePossibleComponents();
	}
	@Override
	public int contentViewSetOrder() {
		// The largest int, so no feature can report a higher order value.
		return Integer.MAX_VALUE;
	}
	@Override
	public FeatureContainer getContentView() {
		// Lookup reruns while either container is empty, so if findViews fails after filling only
		// the outer one, a later call tries again. Each successful call wraps the same two views
		// in a new FeatureContainer.
		if (AlgorithmicUtils.hasEmpty(totalContainer, contentContainer)) {
			if (!findViews()) {
				return null;
			}
		}
		FeatureContainer container = new FeatureContainer();
		container.setOuterContainer(totalContainer);
		container.setInnerContainer(contentContainer);
		return container;
	}
	private boolean findViews() {
		int iAdvLayoutId = targetActivity.findResourceId(Mc_Str_Adv_Layout_Id);
		if (iAdvLayoutId == -1) {
			Log.d(Constants.CommonString.Log_TagName, getClass().getName() + " : 无法找到广告通用配置ID：(" + Mc_Str_Adv_Layout_Id + ")，广告创建失败！");
			return false;
		}
		// The cast requires the inflated root to be a LinearLayout. The content container is then
		// searched inside this new tree rather than in the activity's views.
		totalContainer = (LinearLayout) targetActivity.inflateView(iAdvLayoutId);
		if (totalContainer == null) {
			Log.d(Constants.CommonString.Log_TagName, getClass().getName() + " : 无法根据广告通用配置ID找到对应控件：(" + Mc_Str_Adv_Layout_Id + ")，广告创建失败！");
			return false;
		}
		int iRealContentId = targetActivity.findResourceId(Mc_Str_Content_Container_Id);
		if (iRealContentId == -1) {
			Log.d(Constants.CommonString.Log_TagName, getClass().getName() + " : 无法找到缩小后的内容容器ID：(" + Mc_Str_Content_Container_Id + ")，广告创建失败！");
			return false;
		}
		contentContainer = (LinearLayout) totalContainer.findViewById(iRealContentId);
		if (contentContainer == null) {
			Log.d(Constants.CommonString.Log_TagName, getClass().getName() + " : 无法根据容器ID找到对应控件：(" + Mc_Str_Content_Container_Id + ")，广告创建失败！");
			return false;
		}
		return true;
	}
	/**
	 * 调整广告显示或隐藏
	 * @param position 0：处理顶部广告位置控件显示；其他：处理底部广告位置控件显示
	 * @param visible 设置广告可见性
	 */
	public void setupAds(int position, boolean visible) {
		View adsContainer = null;
		if (position == 0) {
			adsContainer = targetActivity.findViewById(targetActivity.findResourceId(Mc_Str_Top_AdContainer_Id));
		}
		else {
			adsContainer = targetActivity.findViewById(targetActivity.findResourceId(Mc_Str_Bottom_AdContainer_Id));
		}
		if (adsContainer == null) {
			return;
		}
		// A slot opens only when the caller asks for it and ads are enabled in AppContext.
		// Otherwise a height of 0 collapses it while it stays in the layout, and requestLayout
		// applies either change.
		if (visible && AppContext.isAdsEnabled()) {
			adsContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else {
			adsContainer.getLayoutParams().height = 0;
		}
		adsContainer.requestLayout();
	}
	private void finalizePossibleComponents() {
		String strTopAdViewId = "R.id.model_adViewTop";
		String strBottomAdViewId = "R.id.model_adViewBottom";

		ArrayList<View> lstViews = new ArrayList<View>();
		View topAdView = targetActivity.findViewById(targetActivity.findResourceId(strTopAdViewId));
		View bottomAdView = targetActivity.findViewById(targetActivity.findResourceId(strBottomAdViewId));
		lstViews.add(topAdView);
		lstViews.add(bottomAdView);
		// Views are matched by their runtime class-name string and cleaned up through reflective
		// calls, so these classes need not be on the compile path. One exception ends the loop,
		// skipping any remaining view, and is only logged.
		try {
			for (View view : lstViews) {
				if (view == null) {
					continue;
				}
				if (view.getClass().getName().equals("com.adwo.adsdk.AdwoAdView")) {	//AdwoAdView
					AlgorithmicUtils.invokeMethod(view, "finalize", null, null);
				}
				if (view.getClass().getName().equals("com.guohead.sdk.GuoheAdLayout")) {	//GuoheAdLayout
					AlgorithmicUtils.invokeMethod("com.guohead.sdk.GuoheAdManager", "finish", new Object[]{this}, null);
				}
				if (view.getClass().getName().equals("com.admogo.AdMogoLayout")) {	//AdMogoLayout
					AlgorithmicUtils.invokeMethod("com.admogo.AdMogoManager", "clear", new Object[0], null);
				}
			}
		} catch (Exception e) {
			Log.w(Constants.CommonString.Log_TagName, "析构可能存在的控件时发生错误。", e);
		}
	}
	/**
	 * 广告创建通用配置文件
	 */
	private static final String Mc_Str_Adv_Layout_Id = "layout.adv_model";
	/**
	 * 顶部广告容器ID
	 */
	private static final String Mc_Str_Top_AdContainer_Id = "id.model_layoutAdTopContainer";
	/**
	 * 底部广告容器ID
	 */
	private static final String Mc_Str_Bottom_AdContainer_Id = "id.model_layoutAdBottomContainer";
	/**
	 * 内容容器ID
	 */
	private static final String Mc_Str_Content_Container_Id = "id.model_layoutContentContainer";
	/**
	 * 整体广告容器
	 */
	private ViewGroup totalContainer = null;
	/**
	 * 实际内容容器
	 */
	private LinearLayout contentContainer = null;
}
