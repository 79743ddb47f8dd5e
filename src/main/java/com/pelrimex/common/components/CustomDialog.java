/*
 * Wraps an AlertDialog whose content is a caller-supplied view group, with settings for size,
 * position, centering, dim amount, theme, animation and back-key handling. Most setters only store
 * a value that initialize reads once, so they must be called before the first show. setSize,
 * setLocation and setWindowAnimation also apply at once when the dialog already exists, and the
 * back-key flag is read on every key press. show initializes on its first call and then shows the
 * same dialog each time. Content goes through totalContainer, which setLayoutId,
 * setLayoutContainer or getDialogContainer fill, and which initialize installs as the dialog's
 * content.
 */
package com.pelrimex.common.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ScreenAdapter;

/**
 * 用于页面调用的对话框，可以设置大小、位置、居中、模态等。
 * 默认遮蔽比率0.4
 */
public class CustomDialog {
	//唯一的界面ID
	private int iLayoutId = -1;
	//对话框尺寸
	private android.graphics.Point size = null;
	//对话框取消监听
	private DialogInterface.OnCancelListener onCancelListener = null;
	//对话框位置
	private android.graphics.Point location = null;
	//X轴是否居中
	private boolean centerX = false;
	//Y轴是否居中
	private boolean centerY = false;
	//遮蔽比率
	private float maskalpha = 0.4f;
	
	//自定义对话框样式
	private String customWindowStyleId = "R.style.CustomDialog";
	private boolean customWindowStyle = false;
	
	//对话框对象
	private AlertDialog dialog = null;
	//父窗体
	protected AbstractBaseActivity activity = null;
	//窗体大小
	private android.graphics.Point screen = null;

	/**
	 * Holds the dialog's content; when nothing else was supplied, it is created on demand as an
	 * empty LinearLayout.
	 */
	private ViewGroup totalContainer = null;
	/**
	 * Set at the end of initialize; show and getDialog test it, so show runs initialize only once.
	 */
	private boolean initialized = false;
	
	private boolean disableBackKey = false;
	private boolean cancelOnTouchOut = true;
	
	/**
	 * -1 means no custom window animation.
	 */
	private int windowAnimation = -1;
	
	/**
	 * 构造函数，需要给定父窗口，否则对话框无法产生。<br/>
	 * 该构造函数，会默认将对话框大小设置为自适应，即（android.view.ViewGroup.LayoutParams.WRAP_CONTENT，<br/>
	 * android.view.ViewGroup.LayoutParams.WRAP_CONTENT）<br/>
	 * @param activity 对话框的父窗口。Activity类型。
	 */
	public CustomDialog(AbstractBaseActivity activity){
		this.activity = activity;
		screen = new android.graphics.Point();
		screen.x = ScreenAdapter.getInstance().getDeviceWidth();
		screen.y = ScreenAdapter.getInstance().getDeviceHeight();
		
		// size is still null here from its field initializer, so the default is always
		// WRAP_CONTENT on both axes until setSize is called.
		if(size == null){
			size = new android.graphics.Point(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * 判定参数是否已经完备，当前总是返回true。
	 * @return boolean 参数完备时返回true。
	 */
	private boolean checkParams(){
		return true;
	}

	/**
	 * 初始化一个自定义对话框，非继承自AlertDialog。
	 */
	public void initialize(){
		
		AlertDialog.Builder builder = null;
		if(customWindowStyle){
			// The style is looked up by name only when initialize runs; if it cannot be found, a
			// warning is logged and the plain builder without a theme is used.
			int iStyleId = activity.findResourceId(customWindowStyleId);
			if(iStyleId != -1){
				builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, iStyleId));
			}else{
				Log.w("PelrimexAndroidCommon", "无法获取对话框样式：" +
						customWindowStyleId + 
						"，请确保工程的文件夹：res/values/下有styles.xml文件，且其中包含了对话框样式的描述。");
			}
		}
		if(builder == null){
			builder = new AlertDialog.Builder(activity);
		}
		
		builder.setMessage("");
		builder.setCustomTitle(null);
		dialog = builder.create();
		dialog.setOwnerActivity(activity);
		if(windowAnimation != -1){
			dialog.getWindow().setWindowAnimations(windowAnimation);
		}
		
		//首先显示、然后立即隐藏
		dialog.show();
		dialog.hide();
		
		// cancelOnTouchOut is read only at this point, so setCancelOnTouchOutside after initialize
		// does not change this dialog.
		dialog.setCanceledOnTouchOutside(cancelOnTouchOut);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			//对话框按键消息监听
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the back key, so it neither cancels nor dismisses the
				// dialog; disableBackKey is read on each press, so setDisableBackKey works even
				// after initialize.
				if(disableBackKey && keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
		
		//设置对话框遮蔽色
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		if(lp != null){
			// dimAmount is taken from maskalpha here only; it is 0.4 by default, on the platform's
			// scale where 0 leaves the background undimmed and 1 makes it fully dark.
			lp.dimAmount = this.maskalpha;
			dialog.getWindow().setAttributes(lp);
		}
		//清理FLAG_ALT_FOCUSABLE_IM
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		//设置FLAG_DIM_BEHIND，背景变暗
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		if(this.onCancelListener != null){
			dialog.setOnCancelListener(onCancelListener);
		}
		// Views added before initialize through getDialogContainer or the layout setters end up in
		// the dialog, because the same field is reused here.
		if(totalContainer == null){
			totalContainer = new LinearLayout(activity);
		}
		
		android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		dialog.setContentView(totalContainer, layoutParams);
		
		// These are the same helpers the setters call, so a size or location set earlier, when
		// there was no dialog yet, is applied now.
		setupLocation();
		setupSize();
		initialized = true;
	}
	
	
	
	/**
	 * 设置Dialog的动画效果
	 * 默认不设置
	 * @param resId 系统配置的动画效果
	 */
	public void setWindowAnimation(int resId){
		windowAnimation = resId;
		if(windowAnimation != -1){
			if(dialog != null && dialog.getWindow() != null){
				dialog.getWindow().setWindowAnimations(windowAnimation);
			}
		}
	}

	/**
	 * 显示对话框。
	 */
	public void show(){
		// checkParams returns true, so show always goes on to initialize and display.
		if(!checkParams()){
			Log.e("Pelrimex Error", "PopupDialog needs more params to run!");
			return;
		}
		
		if(!initialized){
			initialize();
		}
		if(dialog != null){
			dialog.show();
		}
	}

	/**
	 * 设置位置。
	 */
	private void setupLocation(){
		// When setLocation is called before initialize, this only logs; the location is kept in
		// the field and applied later by initialize.
		if(dialog == null || dialog.getWindow().getAttributes() == null){
			Log.w("PelrimexAndroidCommon",
					"对话框尚未初始化，无法获取对话框，或者对话框布局属性为空。无法设置对话框位置。");
			return;
		}
		if(location == null){
			location = new android.graphics.Point(0, 0);
		}
		// The caller's Point itself is changed. Centering therefore overwrites it: (30, 50) with
		// centerX becomes (0, 50).
		
		int xGravity = 0;
		// With centering, the axis offset is zeroed so the window sits at the center. Otherwise
		// gravity LEFT and TOP make x and y offsets from the top-left corner, e.g. (30, 50) places
		// the window 30 pixels right and 50 pixels down.
		if(centerX){
			xGravity = Gravity.CENTER_HORIZONTAL;
			location.x = 0;
		}else{
			xGravity = Gravity.LEFT;
		}
		int yGravity = 0;
		if(centerY){
			yGravity = Gravity.CENTER_VERTICAL;
			location.y = 0;
		}else{
			yGravity = Gravity.TOP;
		}

		dialog.getWindow().setGravity(xGravity | yGravity);
		dialog.getWindow().getAttributes().x = location.x;
		dialog.getWindow().getAttributes().y = location.y;
		// 通知窗口属性已改变，已显示的对话框随之移动
		dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
	}
	/**
	 * 设置大小。
	 */
	private final void setupSize() {
		if (dialog == null || dialog.getWindow().getAttributes() == null) {
			Log.w("PelrimexAndroidCommon",
					"对话框尚未初始化，无法获取对话框，或者对话框布局属性为空。无法设置对话框大小。");
			return;
		}
		if (size == null) {
			Log.w("PelrimexAndroidCommon", "尚未设定对话框大小，请确保已经设置对话框大小！");
			return;
		}
		// size.x and size.y go straight to setLayout, so each may be a pixel length or the
		// WRAP_CONTENT or FILL_PARENT constant.
		dialog.getWindow().setLayout(size.x, size.y);
	}
	
	/**
	 * 设置布局，使用布局ID的字符串。
	 * @param layoutId
	 */
	public final void setLayoutId(String layoutId){
		if(activity != null){
			setLayoutId(activity.findResourceId(layoutId));
		}
	}
	
	
	/**
	 * 设置布局，使用布局ID
	 * @param layoutId
	 */
	public final void setLayoutId(int layoutId){
		// Replaces any container set so far, including one given to setLayoutContainer; -1, the
		// result for a missing resource name, gives an empty LinearLayout. After initialize this
		// changes only the field, and the dialog keeps the container it was given.
		iLayoutId = layoutId;
		if(iLayoutId != -1){
			totalContainer = (ViewGroup)activity.inflateView(iLayoutId);
		}else{
			totalContainer = new LinearLayout(activity);
		}
	}
	
	public final void setLayoutContainer(ViewGroup viewContainer){
		// A non-null group is nested inside the existing container, or becomes the container when
		// there is none yet; null is ignored.
		if(viewContainer != null){
			if(totalContainer != null){
				// The added group fills the existing container.
				totalContainer.addView(viewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}else{
				totalContainer = viewContainer;
			}
		}
	}

	/**
	 * 设置大小。
	 * @param size 大小参数。android.graphics.Point.x指代width,
	 * android.graphics.Point.y指代height。<br>
	 * 若是定长，直接填写长度即可；<br>
	 * 若是自适应，使用android.view.ViewGroup.LayoutParams.WRAP_CONTENT；<br>
	 * 若是拉伸全屏，使用android.view.ViewGroup.LayoutParams.FILL_PARENT；
	 */
	public final void setSize(android.graphics.Point size) {
		this.size = size;
		setupSize();
	}

	/**
	 * 设置位置。
	 * @param location 位置坐标。android.graphics.Point.x指代X轴坐标，
	 * android.graphics.Point.y指代Y轴坐标。
	 */
	public final void setLocation(android.graphics.Point location) {
		this.location = location;
		
		setupLocation();
	}

	/**
	 * 设置对话框取消监听方法。
	 * @param onCancelListener 取消监听方法
	 */
	public final void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	/**
	 * 设置X轴是否居中。
	 * @param centerX 居中标志。true为居中，false为不居中。若居中，则location设置的X轴坐标无效。
	 */
	public final void setCenterX(boolean centerX) {
		this.centerX = centerX;
	}

	/**
	 * 设置Y轴是否居中。
	 * @param centerY 居中标志。true为居中，false为不居中。若居中，则location设置的Y轴坐标无效。
	 */
	public final void setCenterY(boolean centerY) {
		this.centerY = centerY;
	}
	
	/**
	 * 获得Dialog
	 */
	public final Dialog getDialog(){
		// Returns null before the first show or initialize, so callers must check the result.
		if(initialized){
			return dialog;
		}else{
			Log.w("PelrimexAndroidCommon",
					"还没有进行初始化，无法获取Dialog.");
			return null;
		}
	}
	
	/**
	 * 获得Dialog容器，用于增加Dialog中的控件。
	 * @return ViewGroup 容器对象。
	 */
	public final ViewGroup getDialogContainer(){
		// Creating the container here lets callers add views before show; initialize then uses
		// this same container as the dialog's content.
		if(totalContainer == null){
			totalContainer = new LinearLayout(activity);
		}
		return totalContainer;
	}
	
	public final Context getContext(){
		return activity;
	}
	
	/**
	 * 设置对话框遮蔽比率
	 */
	public final void setMaskalpha(float maskalpha) {
		// Read only during initialize, so changes made after the first show do not reach the
		// window.
		this.maskalpha = maskalpha;
	}
	
	/**
	 * 设置自定义的窗体标志。
	 * @param customWindowStyleId 自定义的窗体风格标志，例如：R.style.RotateProgressDialog。
	 */
	public final void setCustomWindowStyleId(String customWindowStyleId){
		this.customWindowStyleId = customWindowStyleId;
	}

	/**
	 * 设置是否适用自定义的窗体。<br>
	 * 假如适用，则dialog在初始化时使用自定义的窗体样式。
	 */
	public final void setCustomWindowStyle(boolean customWindowStyle){
		this.customWindowStyle = customWindowStyle;
	}

	
	/**
	 * 设置是否屏蔽返回键
	 */
	public void setDisableBackKey(boolean disableBackKey) {
		this.disableBackKey = disableBackKey;
	}

	/**
	 * 设置点击窗口外部时是否取消
	 */
	public void setCancelOnTouchOutside(boolean cancelOn){
		cancelOnTouchOut = cancelOn;
	}
}
