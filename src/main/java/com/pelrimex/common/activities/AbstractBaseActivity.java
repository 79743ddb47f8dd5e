/*
 * Hosts a set of Feature objects in an ActivityGroup. On create it loads the feature ids returned
 * by assignFeatures through the feature factory, sorts them, and then forwards most lifecycle,
 * key, dialog, title, activity-result and message callbacks to each loaded Feature in list order.
 * setContentView nests the features' container views around the given view, so later
 * addContentView calls land in the innermost container. Static state shared by all instances
 * tracks live activities for exitApp, caches the animation list and holds the broadcast filter for
 * the exit and connectivity actions. Each instance registers its own receiver in onCreate and
 * unregisters it in onDestroy, and messages sent through the send methods reach processMessage on
 * the handler's thread.
 */
package com.pelrimex.common.activities;

import android.R;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.context.Constants;
import com.pelrimex.common.feature.Feature;
import com.pelrimex.common.feature.FeatureFactory;
import com.pelrimex.common.feature.IFeatureFactory;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.common.utils.WebHttpUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * <b>功能描述</b>
 * Activity基类，实现了功能点的Activity的抽象类。默认实现对功能点的加载处理。默认实现对广播的处理。
 */
public abstract class AbstractBaseActivity extends ActivityGroup
{
	/**
	 * 功能点列表的排序方式。按照ContentView的设定顺序排序。例如：有两个功能点feature1,feature2。
	 * feature1的contentViewSetOrder返回1,feature2的contentViewSetOrder返回2。则feature2排在前面，作为最外层容器。
	 */
	public static final int C_Features_Sort_By_ContentViewOrder = 334;

	/**
	 * 功能点列表的排序方式。按照添加到Features列表的顺序排序。例如：有两个功能点feature1,feature2。相继添加到Features列表中。
	 * 则功能点在列表中的排序是：0：feature1.class;1:feature2.class;
	 */
	public static final int C_Features_Sort_By_OriginAddOrder = 335;

	/**
	 * Features的排序方式，默认按照C_Features_Sort_By_ContentViewOrder排序
	 */
	private int featureSortType = C_Features_Sort_By_ContentViewOrder;

	/**
	 * 功能点列表。在指定需要加载的功能点后，Activity会建立相对应的功能点来监听Activity
	 * 的状态和数据传递。不要直接修改本变量的内容。
	 */
	private List<Feature> features = null;

	/**
	 * 动画列表，除应用R.anim类中的动画外，还会加上 android.R.anim 类下的动画 （由于变量是static
	 * 的，只要 在初次获取时做一次处理即可）
	 */
	private static Integer[] animations = null;

	/**
	 * 记录本应用中的Activity
	 */
	protected static ArrayList<AbstractBaseActivity> totalActivities = new ArrayList<AbstractBaseActivity>();

	/**
	 * 退出应用的广播常量
	 */
	public static final String C_ACTION_EXIT_APP = "ExitApp";

	/**
	 * 消息处理器。子类可直接使用该消息处理器。对于该处理器的处理都会最终走到processMessage中。
	 * 子类可直接重写processMessage方法。该方法就是处理消息回调的。
	 */
	protected Handler messageHandler = null;

	/**
	 * Created lazily on the first inflateView call and reused after that.
	 */
	private LayoutInflater layoutInflaterInService = null;

	/**
	 * 应用广播接收器（每个Activity一个，收到退出广播时关闭自己）
	 */
	private BroadcastReceiver broadcastReceiver = null;

	/**
	 * 应用内广播过滤器
	 */
	private static IntentFilter exitAppFilter = null;
    //存储开机次数的Key.
    private static final String C_String_StartUp_Statistic_Key="pelrimex.StartupStatisticKey";
	/**
	 * 获取到功能点的工厂类。可在子类中重载该方法，提供自定义的Feature。
	 *
	 * @return 功能点工厂的实现类
	 */
	protected IFeatureFactory getFeatureFactory()
	{
		// Subclasses that override this change which Feature object addFeatures gets for each id.
		return FeatureFactory.getInstance();
	}

	/**
	 * 指定要加载的功能点
	 *
	 * @return 加载功能点的参数
	 */
	protected abstract int[] assignFeatures();

	/**
	 * 当前正在显示的布局
	 */
	private ViewGroup currentContentView = null;

	/**
	 * Order matters: initialBaseActivity fills the feature list, so sorting must come after it,
	 * and features receive onCreate only after sorting, in their final order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 初始化
		initialBaseActivity();

		//报告启动情况.
        reportStartup();

		// 功能点排序
		sortFeatures(featureSortType);

		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onCreate(savedInstanceState);
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onStart();
			}
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onRestart();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Also set in initialBaseActivity; setting it again here makes an activity that returns to
		// the foreground the active one.
		AppContext.activeActivity=this;
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onResume();
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onPause();
			}
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onStop();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onDestroy();
			}
		}

		// Unregisters this instance's receiver and removes it from totalActivities. The receiver
		// is registered once per onCreate, so each create is matched by this one unregister.
		finalizeBaseActivity();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onSaveInstanceState(outState);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onRestoreInstanceState(savedInstanceState);
			}
		}
	}
	
	/**
	 * 当Activity的onBackPressed事件发生时，关闭当前Activity
	 */
	public void onBackPressed()
	{
		// Closes only this activity; features get no callback for the back press.
		finish();
	}

	/**
	 * 将按键事件分发给各功能点，任一功能点或父类处理了该事件即返回true。
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if (features != null)
		{
			for (Feature sf : features)
			{
				// The non-short-circuit |= lets every feature see the key event even after an
				// earlier one reports it handled, and super is always called below as well.
				result |= sf.onKeyUp(keyCode, event);
			}
		}
		return result | super.onKeyUp(keyCode, event);
	}

	/**
	 * 将按键事件分发给各功能点，任一功能点或父类处理了该事件即返回true。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if (features != null)
		{
			for (Feature sf : features)
			{
				result |= sf.onKeyDown(keyCode, event);
			}
		}
		return result | super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if (features != null)
		{
			for (Feature sf : features)
			{
				result |= sf.onKeyLongPress(keyCode, event);
			}
		}
		return result | super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		boolean result = false;
		if (features != null)
		{
			for (Feature sf : features)
			{
				result |= sf.onKeyMultiple(keyCode, repeatCount, event);
			}
		}
		return result | super.onKeyMultiple(keyCode, repeatCount, event);
	}

	/**
	 * 功能点事件：当Activity的onActivityResult事件发生时
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onPostCreate(savedInstanceState);
			}
		}
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onPostResume();
			}
		}
	}

	/**
	 * 功能点事件：设置ContentView元素时
	 */
	public final void setContentView(int layoutResID)
	{
		// Inflates without a parent; a null view leaves the current content untouched.
		View view = inflateView(layoutResID);
		if (view != null)
			setContentView(view);
	}

	/**
	 * 功能点事件：设置ContentView元素时
	 */
	public final void setContentView(View view)
	{
		setContentView(view, null);
	}

	/**
	 * 功能点事件：设置ContentView元素时 <br>
	 * 按功能点的顺序将各功能点的容器逐层嵌套，第一个功能点的外层容器作为Activity的内容，
	 * 传入的view放入最后一个功能点的内层容器中。
	 */
	@Override
	public final void setContentView(android.view.View view,
			ViewGroup.LayoutParams params)
	{
		// The default makes every nested container and the given view fill its parent. The same
		// params object is reused for each addView below.
		if (params == null)
		{
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		ViewGroup lastFeatureOuterContainer = null;
		ViewGroup lastFeatureInnerContainer = null;
		if (features != null)
		{
			synchronized (features)
			{
				for (Feature sf : features)
				{
					Feature.FeatureContainer featureContainer = sf.getContentView();
					if (featureContainer == null)
						continue;
					// The first feature that has a container supplies the outermost view, which
					// becomes the activity content.
					if (lastFeatureOuterContainer == null)
					{
						lastFeatureOuterContainer = featureContainer
								.getOuterContainer();
					}
					if (lastFeatureInnerContainer != null)
					{
						// Each later feature's outer container goes inside the previous feature's
						// inner container, e.g. with features A and B the tree is A.outer >
						// A.inner > B.outer > B.inner > view. A container that already has a
						// parent is not added again, because Android rejects adding a child that
						// already has a parent.
						ViewGroup tmpOuterView = featureContainer
								.getOuterContainer();
						//防止重复添加View
						if (tmpOuterView.getParent() == null)
						{
							lastFeatureInnerContainer
									.addView(
											featureContainer.getOuterContainer(),
											params);
						}
					}
					lastFeatureInnerContainer = featureContainer
							.getInnerContainer();
				}
			}
		}

		// Both are set by the first feature that has a container; when no feature supplies one,
		// the view is set directly.
		if (lastFeatureInnerContainer != null && lastFeatureOuterContainer != null)
		{
			super.setContentView(lastFeatureOuterContainer, params);
			lastFeatureInnerContainer.addView(view, params);
			// Remembered so addContentView adds into the innermost feature container instead of
			// the window.
			this.currentContentView=lastFeatureInnerContainer;
		}
		else
		{
			super.setContentView(view, params);
		}
	}

	@Override
	public final void addContentView(View view,ViewGroup.LayoutParams params)
	{
		// currentContentView is set only when features wrapped the content; otherwise the default
		// window behaviour applies.
		if(this.currentContentView!=null)
	    {
			this.currentContentView.addView(view, params);
	    }
		else
		{
			super.addContentView(view, params);
		}
	}
	
	/**
	 * 功能点事件：设置AppTitle元素时，同时通知各功能点。子类可直接重载该方法。
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.setTitle(title);
			}
		}
	}

	public void setTitle(int resourceId)
	{
		// Goes through the CharSequence overload so the features are notified as well.
		this.setTitle(this.getResources().getString(resourceId));
	}

	/**
	 * 功能点事件：对话框操作时
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		if (features != null)
		{
			for (Feature sf : features)
			{
				sf.onPrepareDialog(id, dialog);
			}
		}
	}

	/**
	 * 功能点事件：对话框操作时。返回第一个功能点创建的对话框。
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
		if (features != null)
		{
			for (Feature sf : features)
			{
				// Features are asked in list order and the first non-null dialog wins, so later
				// features never see this id. Returns null when no feature creates one.
				result = sf.onCreateDialog(id);
				if (result != null)
					return result;
			}
		}
		return result;
	}

	/**
	 * 判断是否加载了此功能点
	 *
	 * @param featuretype
	 *            功能点编号
	 *
	 * @return True 加载了此功能点。反之。
	 */
	public boolean hasFeature(int featuretype)
	{
		if (features == null || features.size() == 0)
		{
			return false;
		}

		// 遍历获取功能点。
		for (Feature sf : features)
		{
			if (sf.getFeatureType() == featuretype)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 取得功能点 通过功能类型编号取得加载的功能点。如果未加载。返回null。
	 *
	 * @param featuretype
	 *            功能点编号
	 *
	 * @return 功能点
	 */
	public Feature getFeature(int featuretype)
	{
		// Scans twice, once inside hasFeature. Because addFeatures skips ids already loaded, the
		// first match is the only one.
		if (!hasFeature(featuretype))
		{
			return null;
		}

		// 遍历获取功能点。
		for (Feature sf : features)
		{
			if (sf.getFeatureType() == featuretype)
			{
				return sf;
			}
		}
		return null;
	}

	/**
	 * 从动画列表中随机获取一种动画(排除索引0)。
	 *
	 * @return 随机的动画
	 */
	public int getRandomAnimation()
	{
		Integer[] all = getAnimations();
		// Seeded with the current time, so two calls in the same millisecond pick the same index.
		Random rand = new Random(System.currentTimeMillis());
		// With 5 entries, nextInt(5) yields 0..4 and the loop rejects 0, so the result comes from
		// indices 1 to 4.
		int index = rand.nextInt(all.length);

		// 排除索引0，重新随机直到取得有效索引。
		while (index <= 0 || index >= all.length)
		{
			index = rand.nextInt(all.length);
		}
		return all[index];
	}

	/**
	 * 获取可使用的动画列表。除应用R.anim类中的动画外，还会加上 android.R.anim 类下的动画
	 *
	 * @return 动画列表
	 */
	public Integer[] getAnimations()
	{
		// The array is static, so the first caller builds it once and every activity shares it.
		if (animations != null)
			return animations;
		List<Integer> result = new ArrayList<Integer>();
		Class<?> myAnimClass = null;
		try
		{
			// Loads the app's own R.anim class by name; if it cannot be found, only the platform
			// animations are collected.
			myAnimClass = Class.forName(this.getPackageName() + ".R$anim");
		}
		catch (Exception ex)
		{
		}
		if (myAnimClass != null)
		{
			// 只取公共静态常量
			for (Field field : myAnimClass.getDeclaredFields())
			{
				// Requires an exact modifier match: only fields whose modifiers are precisely
				// public static final are read.
				if (field.getModifiers() == (Modifier.PUBLIC
						| Modifier.STATIC | Modifier.FINAL))
				{
					try
					{
						result.add(field.getInt(myAnimClass));
					}
					catch (Exception ex)
					{
						Log.i("PelrimexAndroidCommon", "无法获取动画效果的具体值：" + field.getName());
					}
				}
			}
		}
		// 只取公共静态常量
		for (Field field : R.anim.class.getDeclaredFields())
		{
			if (field.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC
					| Modifier.FINAL))
			{
				// interpolator不是动画效果
				if (!field.getName().endsWith("_interpolator"))
				{
					try
					{
						result.add(field.getInt(myAnimClass));
					}
					catch (Exception ex)
					{
						Log.i("PelrimexAndroidCommon", "无法获取安卓系统动画效果的具体值："
								+ field.getName());
					}
				}
			}
		}
		animations = result.toArray(new Integer[] { 1 });
		return animations;
	}

	/**
	 * 退出应用程序 通过发送广播的方式退出本应用。
	 */
	public synchronized void exitApp()
	{
		// 如果存在多个Activity，则关闭除当前窗口以外的窗口。
		if (totalActivities != null && totalActivities.size() > 1)
		{
			// Finishes every other tracked activity and removes it from the list. The current one
			// is skipped before it.remove, so it stays listed until its own onDestroy.
			Iterator<AbstractBaseActivity> it = totalActivities.iterator();
			while (it.hasNext())
			{
				AbstractBaseActivity act = it.next();
				if (act != null)
				{
					if (act == this)
						continue;
					act.finish();
				}
				it.remove();
			}
		}
		// 发送广播退出应用程序
		Intent exitAppIntent = new Intent();
		exitAppIntent.setAction(C_ACTION_EXIT_APP);
		// Every instance with a registered receiver finishes itself on this action, which also
		// reaches activities not in totalActivities; then this one finishes too.
		sendBroadcast(exitAppIntent);
		this.finish();
	}

	/**
	 * 设置功能点的排序方式。
	 * 默认：C_Features_Sort_By_ContentViewOrder
	 *
	 * @param sortType
	 *            排序类型
	 */
	protected void setFeaturesSortType(int sortType)
	{
		this.featureSortType = sortType;
	}

	/**
	 * 处理消息，并分发给各功能点。
	 * 子类可重写该方法做特别处理，子类重写时，可选择调用super方法。
	 *
	 * @param msg
	 *            传送来的消息
	 */
	protected void processMessage(Message msg)
	{
		Log.i("PelrimexAndroidCommon", "这是父类以及Features的消息处理。接收到消息：" + msg.what);
		if (features != null)
		{
			for (Feature sf : features)
			{
				// Each feature gets every message, whether or not an earlier feature used it.
				sf.processMessage(msg);
			}
		}
	}

	/**
	 * 移除消息
	 * @param messageType 消息的类型
	 */
	public void removeMessage(int messageType)
	{
		if(this.messageHandler!=null)
		{
			// Drops pending messages with this what value; this does nothing until
			// initialBaseActivity has created the handler.
			messageHandler.removeMessages(messageType);
		}
	}
	
	/**
	 * 子类和当前类的处理消息方法：<br>
	 * 发送自定义消息（该消息无参数传入）。消息在processMessage方法中处理。
	 *
	 * @param what
	 *            消息类型常量。
	 */
	public void sendActivityMessage(final int what)
	{
		// Requires onCreate to have run, since messageHandler is created only in
		// initialBaseActivity.
		messageHandler.sendEmptyMessage(what);
	}

	/**
	 * 子类和当前类的处理消息方法：<br>
	 * 发送自定义消息的副本。消息在processMessage方法中处理。
	 *
	 * @param msg
	 *            消息
	 */
	public void sendActivityMessage(final Message msg)
	{
		// Sends a copy so the caller keeps its own Message, because a Message already in a queue
		// cannot be sent again.
		Message message = Message.obtain();
		message.copyFrom(msg);
		messageHandler.sendMessage(message);
	}

	/**
	 * 子类和当前类的处理消息方法：<br>
	 * 发送自定义消息并延迟。消息在processMessage方法中处理。
	 *
	 * @param msg
	 *            消息
	 *@param miliSeconds
	 *            毫秒(1s = 1000millis)
	 */
	public void sendActivityMessageDelay(final Message msg, int miliSeconds)
	{
		Message message = Message.obtain();
		message.copyFrom(msg);
		messageHandler.sendMessageDelayed(message, miliSeconds);
	}

	/**
	 * 子类和当前类的处理消息方法：<br>
	 * 发送自定义消息并延迟。消息在processMessage方法中处理。
	 *
	 * @param msgWhat
	 *            消息（无参数传递）
	 * @param miliSeconds
	 *            毫秒(1s = 1000millis)
	 */
	public void sendActivityMessageDelay(int msgWhat, long miliSeconds)
	{
		Message message = Message.obtain();
		message.what = msgWhat;
		// Only what is set; arg1, arg2 and obj keep their obtained defaults.
		messageHandler.sendMessageDelayed(message, miliSeconds);
	}

	/**
	 * 加载布局文件
	 *
	 * @param layoutId
	 *            布局文件Id
	 * @return 加载的View
	 */
	public View inflateView(int layoutId)
	{
		if (layoutInflaterInService == null)
		{
			layoutInflaterInService = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		// With a null root the returned view is detached, and the layout params of its root XML
		// element are not applied until it is added to a parent.
		return layoutInflaterInService.inflate(layoutId, null);
	}

	/**
	 * 获取资源名称。先从Resources获取，获取不到时通过反射遍历应用的R类查找，
	 * 返回格式为 包名:类名/字段名
	 *
	 * @param resourceId
	 *            资源Id。 如传入R.mipmap.icon
	 *
	 */
	public String getResourceName(int resourceId)
	{
		String result = "";
		try
		{
			try
			{
				// Resources throws for an unknown id; the exception is swallowed so the reflective
				// search below can still try.
				result = this.getResources().getResourceName(resourceId);
			}
			catch (Exception ex)
			{
			}
			if (!AlgorithmicUtils.isEmpty(result))
				return result;

			// Fallback: walks every nested class of the app's R and compares each public static
			// final int field with the id.
			Class<?> lister = Class.forName(this.getPackageName() + ".R");
			for (Class<?> myclass : lister.getDeclaredClasses())
			{
				// 只取公共静态常量
				for (Field field : myclass.getDeclaredFields())
				{
					if (field.getModifiers() == (Modifier.PUBLIC
							| Modifier.STATIC | Modifier.FINAL))
					{
						int value = field.getInt(null);
						if (value == resourceId)
						{
							// Produces package:class/field, e.g. a match in field main of R.layout
							// in package com.example gives com.example:layout/main, the same shape
							// Resources returns.
							result = myclass.getPackage().getName() + ":"
									+ myclass.getSimpleName() + "/"
									+ field.getName();
							return result;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("PelrimexAndroidCommon", "找不到资源类" + this.getPackageName() + ".R",
					ex);
		}
		// Returns the empty string when neither lookup finds the id or when reflection fails.
		return result;
	}

	/**
	 * 在当前应用包中查找资源ID
	 *
	 * @param name
	 *            资源名称
	 */
	public int findResourceId(String name)
	{
		String currentPackage = getPackageName();
		return AndroidUtils.findResourceId(name, currentPackage);
	}

	/**
	 * 功能点排序
	 *
	 * @param typeSortColumn
	 *            功能点所需的排序条件
	 */
	private synchronized void sortFeatures(int typeSortColumn)
	{
		if (features != null)
		{
			Comparator<Feature> myComparator = null;
			// Any sort type other than C_Features_Sort_By_ContentViewOrder leaves myComparator
			// null, which keeps the order in which features were added.
			switch (typeSortColumn)
			{
				case C_Features_Sort_By_ContentViewOrder:
				{
					myComparator = new BaseComparator();
					break;
				}
				case C_Features_Sort_By_OriginAddOrder:
				{
					break;
				}
			}
			// C_Features_Sort_By_OriginAddOrder没有比较器：保持添加时的顺序。
			if (myComparator != null)
				Collections.sort(features, myComparator);
		}
	}

	/**
	 * 释放资源处理
	 */
	private void finalizeBaseActivity()
	{	
		// Matches the registerReceiver call in initialBaseActivity.
		this.unregisterReceiver(broadcastReceiver);
		// 已销毁的Activity不再记录
		synchronized (totalActivities)
		{
			totalActivities.remove(this);
		}
	}
	
	/**
	 * 开始动画编号。可重写该方法指定活动开始时的动画效果。
	 */
	public int getStartAnimation()
	{
		return 0;
	}

	/**
	 * 结束动画编号。可重写该方法指定活动结束时的动画效果。
	 */
	public int getEndAnimation()
	{
		return 0;
	}

	/**
	 * 基类初始化
	 */
	private void initialBaseActivity()
	{
		// 屏幕自适应最确保在加载布局文件之前执行。
		ScreenAdapter.getInstance(this);
		//记录当前激活的活动
		AppContext.activeActivity=this;
		// 初始化当前网络状态
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Sets the shared network state once at creation; later changes arrive through the
		// connectivity broadcast handled below.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable())
		{
			AppContext.networkState = Constants.NetWork.Ok;
		}
		else
		{
			AppContext.networkState = Constants.NetWork.None;
		}

		// 消息处理器。由父类统一处理的。
		if (messageHandler == null)
		{
			// 消息最终交由processMessage处理。
			messageHandler = new BaseMessageHandler(this);
		}

		// 设置activity出现和退出时的动画效果。
		overridePendingTransition(getStartAnimation(), getEndAnimation());

		// 记录程序的Activity
		if (!totalActivities.contains(this))
		{
			synchronized (totalActivities)
			{
				totalActivities.add(this);
			}
		}

		//注册广播
		if(broadcastReceiver==null)
		{
			// Each instance has its own receiver that finishes only its own activity, so one exit
			// broadcast closes each registered activity.
			broadcastReceiver=new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// The two checks are independent, but an intent carries a single action, so at
					// most one branch runs.
					if (intent.getAction().equals(C_ACTION_EXIT_APP))
					{
						AbstractBaseActivity.this.finish();
					}
					if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
					{
						//网络状态发生改变。
						AndroidUtils.detectNetwork(AbstractBaseActivity.this);
					}
				}
			};
		}
		
		// The filter is static and built once; every instance registers its own receiver with this
		// same filter.
		if(exitAppFilter==null)
		{
			// 应用内广播过滤器
			exitAppFilter = new IntentFilter();
			// 注册广播过滤 一旦广播过滤内容被调用。调用广播接收器处理。
			exitAppFilter.addAction(C_ACTION_EXIT_APP);
			exitAppFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		// 注册广播接收器
		registerReceiver(broadcastReceiver, exitAppFilter);
		
		// 窗体全屏显示
		try
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		catch (Exception ex)
		{
			// 全屏失败时忽略
		}

		// 初始化。动态加载功能点。
		int[] config = this.assignFeatures();
		// Each id goes through addFeatures, which skips ids already loaded, so a duplicate in the
		// array loads once. A null array loads nothing and leaves features null.
		if (config != null)
		{
			for (int index : config)
			{
				this.addFeatures(index);
			}
		}
	}

	/**
	 * 加入功能点，已加载或无法创建的功能点不会加入。
	 */
	private void addFeatures(int featuretype)
	{
		// 判断当前功能点是否已经建立。
		if (hasFeature(featuretype))
		{
			return;
		}

		// The factory receives this activity; a null result is logged and the id is skipped.
		Feature feature = this.getFeatureFactory().createFeature(featuretype,
				this);
		if (feature == null)
		{
			Log.e("PelrimexAndroidCommon", "功能点工厂无法创建功能点.增加失败："
					+ this.getClass().getName()
					+ ".class 。请确认功能点工厂类能够生产出指定的功能点。");
			return;
		}
		// The list is created on the first successful add, so features stays null, not empty, when
		// no feature loads; every caller checks for null.
		if (features == null)
		{
			features = new ArrayList<Feature>();
		}
		synchronized (features)
		{
			features.add(feature);
		}
	}

	/**
	 * 协调主线程和子线程之间的Handler类
	 */
	private static class BaseMessageHandler extends Handler
	{
		/**
		 * Holds a direct reference to the owning activity, so pending messages keep it reachable
		 * until they are delivered or removed.
		 */
		private AbstractBaseActivity act = null;

		public BaseMessageHandler(AbstractBaseActivity activity)
		{
			act = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the thread whose Looper the handler was bound to, which is the thread that
			// ran onCreate.
			act.processMessage(msg);
		}
	}

	/**
	 * 功能点排序类 按照功能点的ContentView加载顺序降序排序
	 */
	private static class BaseComparator implements Comparator<Feature>
	{
		public int compare(Feature o1, Feature o2)
		{
			int o1Order = o1.contentViewSetOrder();
			int o2Order = o2.contentViewSetOrder();
			// The reversed comparison sorts by descending contentViewSetOrder: orders 1 and 2 give
			// [2, 1], so the feature returning 2 becomes the outermost container.
			if (o1Order < o2Order)
				return 1;
			else if (o1Order > o2Order)
			{
				return -1;
			}
			return 0;
		}
	}

   /**
    * 报告启动情况.
    */
   private void reportStartup()
   {
       // Every activity's onCreate calls this, but it does nothing once AppContext.startupReported
       // is true.
       if(AppContext.startupReported) return;

       //读取本地的开机次数.
       long startUpCount=DataUtils.getPreference(C_String_StartUp_Statistic_Key,0L);
       // Counts this launch on top of launches not yet reported. A stored 2 while offline becomes
       // 3 and is saved; the next launch with a network sends count 4 and resets the stored value
       // to 0.
       startUpCount++;

       //如果有网络.发送结果到服务器
       if(AppContext.isNetworkOk())
       {
           String pkgName=this.getApplicationInfo().packageName;
           HashMap<String,String> data=new HashMap<String, String>();
           data.put("from",pkgName);
           data.put("type","startUp");
           data.put("count",startUpCount+"");
           data.put("deviceid",AppContext.getDeviceIMEI());
           // Sends the package name, type, count and device id. The counter is reset right after
           // this call without checking any result.
           WebHttpUtils.requestUrl(Constants.CommonString.Start_WebSite_Path, data);
           //重置本地计数.
           DataUtils.savePreference(C_String_StartUp_Statistic_Key,0L);
       }
       else
       {
           //保存到本地.
           DataUtils.savePreference(C_String_StartUp_Statistic_Key,startUpCount);
       }
       // Set in both branches, so an offline launch is also marked reported and is not counted
       // again.
       AppContext.startupReported=true;
   }
}
