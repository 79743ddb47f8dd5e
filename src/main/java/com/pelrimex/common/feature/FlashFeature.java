/*
 * Runs a splash activity through a timed handoff: the integer extra under the type key picks a
 * beginning screen, which runs the activity's asynchronous initialization on a worker thread and
 * then moves to the next page, or an ending screen, which exits the app. Navigation is requested
 * by posting activity messages that processMessage checks against the time since the last resume,
 * reposting itself until the minimum display time has passed and, for the next page, until the
 * activity reports initialization complete. onPause clears pending messages and onResume resets
 * the clock and posts again, so each pause restarts the wait. displayMe stops goNextActivity from
 * switching pages twice.
 */
package com.pelrimex.common.feature;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pelrimex.common.activities.FlashBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;

/**
 * 闪屏页功能类
 * 
 */
public class FlashFeature extends Feature {

	/**
	 * 开屏画面
	 */
	public static final int Type_Beginning_Screen = 0;

	/**
	 * 结束画面
	 */
	public static final int Type_Ending_Screen = 2;

	/**
	 * Flash闪屏单元所使用的参数的键值（必须在Intent中指定参数的键值以及参数数据类型：整型)
	 */
	public static final String C_Str_Type_Param = "adflash.params.int.type";

	/**
	 * 事件1：跳转到下一个页面
	 */
	public static final int Event_Next_Page = 192;

	/**
	 * 事件2：退出系统
	 */
	public static final int Event_Exit_App = 193;

	/**
	 * 页面最短显示时间
	 */
	private float minDisplayTime = 3.0f;

	/**
	 * 控件的初始化开始时间点
	 */
	private long initialTime = 0;

	/**
	 * AdFlash单元的类型
	 */
	private int type = Type_Beginning_Screen;

	/**
	 * 可以显示我自己
	 */
	private boolean displayMe = true;
	/**
	 * Set in onPause and cleared in onResume; while true, a next-page message that still arrives
	 * is dropped without reposting, so the post made in onResume restarts the wait.
	 */
	private boolean isPausing;

	/**
	 * 构造函数
	 * 
	 * @param act
	 *            本Feature对应的Activity
	 */
	public FlashFeature(FlashBaseActivity act) {
		super(act);
	}

	@Override
	public int getFeatureType() {
		return FeatureType.Flash;
	}

	/**
	 * 获取该Feature绑定的Activity实例对象
	 * 
	 * @return 获取该Feature绑定的Activity实例对象
	 */
	private FlashBaseActivity getActivity() {
		return (FlashBaseActivity) targetActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = targetActivity.getIntent().getExtras();
		if (bundle != null) {
			// getInt yields 0 when the key is absent, which equals Type_Beginning_Screen; any
			// value other than 0 or 2 makes initialEvents schedule nothing.
			this.type = bundle.getInt(C_Str_Type_Param);
		}
		initialEvents();
	}

	@Override
	public void onResume() {
		// Elapsed time in processMessage counts from the latest resume; with the default 3.0
		// seconds the next-page message is posted 3000 ms ahead.
		this.initialTime = System.currentTimeMillis();
		targetActivity.sendActivityMessageDelay(Event_Next_Page,
				(int) (this.minDisplayTime * 1000f));

		displayMe = true;
		isPausing = false;
	}

	/**
	 * 设置广告页面的最少显示时间
	 * 
	 * @param seconds
	 *            页面显示的最少等待时间（单位：秒）
	 */
	public void setMinDisplayTime(float seconds) {
		this.minDisplayTime = seconds;
	}

	@Override
	public void onPause() {
		super.onPause();

		clearMessage();
		isPausing = true;
	}

	@Override
	public void processMessage(Message msg) {
		// Milliseconds since the last onResume; next-page checks compare it to the full minimum
		// time, exit checks to half of it.
		long timePast = (System.currentTimeMillis() - this.initialTime);

		switch (msg.what) {
		case Event_Next_Page:
			if (!isPausing) {
				// With the default 3.0 s, a message arriving at 1200 ms takes the else branch and
				// is posted again after 3000 - 1200 = 1800 ms.
				if (timePast >= this.minDisplayTime * 1000f) {
					if (!this.getActivity().initialCompleted()) {
						Log.i("PelrimexAndroidCommon", this.targetActivity
								.getClass().getName()
								+ "类将要跳转到下一个页面,但是初始化操作还没有完成。");

						// Initialization not yet reported complete: poll again every 500 ms
						// instead of navigating.
						targetActivity.sendActivityMessageDelay(
								Event_Next_Page, 500);
						break;
					}

					goNextActivity(this.getActivity().getNextPageClass());
				} else {
					Log.i("PelrimexAndroidCommon",
							"AdFlash类 将要跳转到下一个页面，但是页面的显示时间还不够");

					targetActivity.sendActivityMessageDelay(Event_Next_Page,
							(int) (this.minDisplayTime * 1000f - timePast));
				}
			} // end if

			break;
		case Event_Exit_App:
			// The ending screen only needs half the minimum time: with 3.0 s, an exit message at
			// 1000 ms is posted again after 1500 - 1000 = 500 ms.
			if (timePast >= this.minDisplayTime * 1000f / 2) {
				Log.i("PelrimexAndroidCommon", "退出系统");
				System.gc();
				targetActivity.exitApp();
			} else {
				Log.i("PelrimexAndroidCommon",
						"AdFlash类 将要退出系统，但是页面的显示时间还不够");

				targetActivity.sendActivityMessageDelay(Event_Exit_App,
						(int) (this.minDisplayTime * 1000f / 2 - timePast));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Flash闪屏单元的事件初始化
	 */
	private void initialEvents() {
		if (this.type == Type_Beginning_Screen) {
			/**
			 * 跳转页面：新启动一个线程来进行其它项目的初始化操作（比如：资源的初始化等，而且有可能控件的初始化工作要在异步操作完成之后，这样可以避免由于界面不停的切换，而影响初始化的操作）
			 */
			new Thread() {
				@Override
				public void run() {
					try {
						// 通知所属的FlashBaseActivity类对象开始进行异步的初始化操作
						FlashFeature.this.getActivity()
								.asyncInitialization();

						// 清除跳转到下一个页面的标记
						clearMessage();

						// Asks for an immediate next-page check once initialization returns;
						// processMessage still enforces the pause state and minimum time. If
						// initialization throws, only a log is written and navigation waits for
						// the message posted in onResume.
						targetActivity
								.sendActivityMessage(Event_Next_Page);
					} catch (Exception e) {
						Log.e("PelrimexAndroidCommon", "FlashFeature::initialEvents, 异步初始化失败。", e);
					}
				}

			}.start();
		} else if (this.type == Type_Ending_Screen) {
			// 通知自己退出整个应用系统（显示时间不够时会延迟退出）
			targetActivity.sendActivityMessage(Event_Exit_App);
		}
	}

	/**
	 * 跳转到下一个页面
	 * 
	 */
	private void goNextActivity(Class<?> clsTarget) {
		// displayMe is cleared on the first switch and set again only in onResume, so repeated
		// messages cannot start the next activity twice.
		if (!displayMe) {
			Log.i("PelrimexAndroidCommon", "已经跳转到下一个页面了，不需要再次跳转。直接返回。");
			return;
		}

		displayMe = false;

		// Drops messages still pending so no later poll or exit fires after the switch.
		clearMessage();

		// 跳转到下一个页面的逻辑（如果没有指定需要跳转到哪个Activity，则直接退出整个应用程序）
		if ((this.type == Type_Beginning_Screen) && (clsTarget != null)) {
			// 直接跳转到所指定的页面，并且结束闪屏页所对应的Activity
			ActivityUtils.changeActivity(targetActivity,
					clsTarget, true);
		} else if ((this.type == Type_Ending_Screen) || (clsTarget == null)) {
			// 直接退出系统
			targetActivity.exitApp();
		}
	}

	/**
	 * 清除跳转到下一个页面以及退出系统的消息
	 */
	private void clearMessage() {
		// 清除跳转到下一个页面的标记
		targetActivity.removeMessage(Event_Next_Page);

		// 清除退出系统的标记
		targetActivity.removeMessage(Event_Exit_App);
	}
}
