/*
 * Lays out a horizontal two-column row of SentenceTextViews: a bold role name on the left and its
 * content on the right. Every constructor ends in initialize, which builds both views once and
 * then sets their weights through resize and their gravity through setAlignType. The setters keep
 * the role and content in fields and push them to the views once the views exist.
 */
package com.pelrimex.common.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrimex.common.utils.ScreenAdapter;

/**
 * 显示案由角色对应语句的Layout控件。
 * 包括案由角色的TextView和content部分的TextView。
 */
public class SentenceLayout extends LinearLayout{
	public static final int Align_Type_Both_Left = 1;
	public static final int Align_Type_Both_Right = 2;
	public static final int Align_Type_Right_Left = 3;
	public static final int Align_Type_Left_Right = 4;
	public static final int Align_Type_Center_Left = 5;
	
	/**
	 * Each view keeps its own params object, so later changes to it, such as the margin set in
	 * setSeparatorWidth, reach the view's layout itself, not a copy.
	 */
	private final LayoutParams roleFwLp = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	private final LayoutParams contentFwLp = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	private SentenceTextView txtRoleName = null;
	private SentenceTextView txtContent = null;
	/**
	 * -1 matches no Align_Type constant, so at first both views get LEFT gravity.
	 */
	private int alignType = -1;
	private CharSequence roleName = null;
	private CharSequence content = null;
	
	public SentenceLayout(Context context, CharSequence roleName, CharSequence content) {
		super(context);
		this.roleName = roleName;
		this.content = content;
		initialize();
	}

	/**
	 * 构造函数。
	 * @param context 父界面
	 */
	public SentenceLayout(Context context) {
		super(context);
		initialize();
	}
	
	/**
	 * XML文档构造函数。
	 * @param context 父界面
	 * @param attrs 属性
	 */
	public SentenceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	/**
	 * 修改Content和内容文字比例。
	 * @param left 案由部分比例
	 * @param right 对应内容文字部分比例
	 */
	public void resize(Number left, Number right){
		int total = getChildCount();
		for(int i = 0;i < total;i ++){
			View sen = getChildAt(i);
			LayoutParams layoutparams = (LayoutParams)sen.getLayoutParams();
			// Child 0, the role view, takes the right value and every other child takes the left
			// one; with initialize's call resize(2, 8), the role view gets weight 8 and the
			// content view weight 2.
			if(i == 0){
				layoutparams.weight = right.floatValue();
			}else{
				layoutparams.weight = left.floatValue();
			}			
		}
	}
	
	private void initialize(){
		// Stops the views from being built or added twice.
		if(txtRoleName != null && txtContent != null){
			return;
		}
		setOrientation(LinearLayout.HORIZONTAL);

		txtRoleName = new SentenceTextView(getContext());
		txtRoleName.setTypeface(Typeface.DEFAULT_BOLD);
		txtRoleName.getPaint().setFakeBoldText(true);
		if(roleName != null){
			txtRoleName.setText(roleName);
		}
		txtRoleName.setCursorVisible(false);
		//尺寸针对父VIEW处理
		txtRoleName.setLayoutParams(roleFwLp);
		addView(txtRoleName);
		
		txtContent = new SentenceTextView(getContext());
		// The default gap between the columns is 10 scaled by ScreenAdapter's width rule;
		// setSeparatorWidth overrides it with an unscaled value.
		contentFwLp.leftMargin = ScreenAdapter.getInstance().ComputeWidth(10);
		if(content != null){
			txtContent.setText(content);
		}
		txtContent.setLayoutParams(contentFwLp);
		txtContent.setCursorVisible(false);
		addView(txtContent);
		
		// resize must follow both addView calls, because it walks only the children present at
		// that moment.
		resize(2, 8);
		setAlignType(alignType);
	}
	
	/**
	 * 设置左右区域的间距。
	 * @param width 左右区域间距
	 */
	public void setSeparatorWidth(int width){
		contentFwLp.leftMargin = width;
	}
	
	/**
	 * 获得当前左右区域的间距。
	 * @return 左右区域间距
	 */
	public int getSeparatorWidth(){
		return contentFwLp.leftMargin;
	}
	
	public void setAlignType(int alignType) {
		this.alignType = alignType;
		int roleGravity = Gravity.LEFT;
		int contentGravity = Gravity.LEFT;
		// Any value other than the five constants leaves both gravities LEFT, though the value is
		// still stored and returned by getAlignType.
		switch(this.alignType){
			case Align_Type_Both_Left:{
				roleGravity = Gravity.LEFT;
				contentGravity = Gravity.LEFT;
			}break;
			case Align_Type_Both_Right:{
				roleGravity = Gravity.RIGHT;
				contentGravity = Gravity.RIGHT;
			}break;
			case Align_Type_Right_Left:{
				roleGravity = Gravity.RIGHT;
				contentGravity = Gravity.LEFT;
			}break;
			case Align_Type_Left_Right:{
				roleGravity = Gravity.LEFT;
				contentGravity = Gravity.RIGHT;
			}break;
			case Align_Type_Center_Left:{
				roleGravity = Gravity.CENTER_HORIZONTAL;
				contentGravity = Gravity.LEFT;
			}break;
		}
		
		txtRoleName.setGravity(roleGravity);
		txtContent.setGravity(contentGravity);
	}
	
	public int getAlignType(){
		return this.alignType;
	}
	
	/**
	 * 设置主体内容角色名
	 * @param roleName 主体内容角色名
	 */
	public void setRoleName(CharSequence roleName){
		this.roleName = roleName;
		if(txtRoleName != null){
			txtRoleName.setText(roleName);
		}
	}
	
	/**
	 * 设置主体内容角色对应的语句内容
	 * @param content 主体内容角色对应的语句内容
	 */
	public void setContent(CharSequence content){
		this.content = content;
		if(txtContent != null){
			txtContent.setText(content);
		}
	}
	
	/**
	 * 设置主体内容角色名
	 * @param roleName 主体内容角色名
	 */
	public void setRoleName(int roleName){
		// The field holds the resolved text, while the view is given the resource id and resolves
		// it itself.
		this.roleName = getResources().getText(roleName);
		if(txtRoleName != null){
			txtRoleName.setText(roleName);
		}
	}
	
	/**
	 * 设置主体内容角色对应的语句内容
	 * @param content 主体内容角色对应的语句内容
	 */
	public void setContent(int content){
		this.content = getResources().getText(content);
		if(txtContent != null){
			txtContent.setText(content);
		}
	}
}
