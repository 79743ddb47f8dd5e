/*
 * Base splash activity that loads only the Flash feature. On create it resolves its layout from
 * getLayoutId, sets it as content, then calls initialComponents. Subclasses also implement
 * initialCompleted, asyncInitialization and getNextPageClass, the hooks for asynchronous loading
 * and for choosing the next page.
 */
package com.pelrimex.common.activities;

import android.os.Bundle;
import android.util.Log;

import com.pelrimex.common.feature.FeatureType;

/**
 * <b>功能描述</b> 带页面装载的过渡启动页面。 作为一般的应用，启动时需要资源下载。
 *         但因为各自应用之间延迟等情况，不可一概而论。 本类提供异步装载数据场景。
 */
public abstract class FlashBaseActivity extends AbstractBaseActivity
{
	/**
	 * 当前的布局文件的id
	 */
	private int layoutId = -1;

	@Override
	protected int[] assignFeatures()
	{
		return new int[] { FeatureType.Flash };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Accepts either a resource name, looked up in this package, or a numeric id; anything
		// else, including null, leaves layoutId at -1.
		Object obj = getLayoutId();
		if (obj instanceof String)
		{
			layoutId = findResourceId((String) obj);
		}
		else if (obj instanceof Number)
		{
			layoutId = ((Number) obj).intValue();
		}

		// Returns before setContentView and initialComponents, so no content is set.
		if (layoutId == -1)
		{
			Log.e("PelrimexAndroidCommon", "FlashBase类未找到指定的布局文件：" + obj
					+ ",Flash页面未能完成加载！！！");
			return;
		}
		// super.onCreate has already loaded the Flash feature, so this layout is wrapped in that
		// feature's containers.
		setContentView(layoutId);
		//初始化控件
		initialComponents(savedInstanceState);
	}

	/**
	 * 初始化控件
	 *
	 * @param savedInstanceState
	 */
	public void initialComponents(Bundle savedInstanceState)
	{

	}

	/**
	 * 获取布局Id 可通过: <ul> <li>资源Id(eg. R.layout.activity_flash)</li>
	 * <li>资源名称字符串，通过findResourceId查找</li>
	 * </ul>
	 *
	 * @return 布局Id
	 */
	public abstract Object getLayoutId();

	/**
	 * 初始化是否完成
	 *
	 * @return true,初始化完成;反之
	 */
	public abstract boolean initialCompleted();

	/**
	 * 异步初始化方法 在该方法中完成异步任务。可以通过判断initialCompleted()结果，
	 * 判断是否需要继续进行异步任务
	 */
	public abstract void asyncInitialization();

	/**
	 * 如果initialCompleted方法值为true，则启动新的页面。
	 *
	 * @return 启动页面
	 */
	public abstract Class<?> getNextPageClass();
}
