package com.pelrimex.common.components;

import android.os.Bundle;
import android.view.View;

import java.util.Locale;

/**
 * Tab按钮
 */
public class TabButton {
	//按钮名称
	private String buttonName = "";
	//按钮文字
	private String buttonCaption = "";
	//下一Activity
	private Class<?> nextPage = null;
	//点击处理
	private View.OnClickListener clickListener = null;
	//是否跳出所有界面
	private boolean totalJump = false;
	//跳出界面后，是否关闭当前界面
	private boolean closeAfterJump = false;
	//需要传递的参数
	private Bundle bundleData = null;

	/**
	 * Tab的按钮
	 * @param buttonName 按钮名称
	 */
	public TabButton(String buttonName){
		this.buttonName = buttonName;
	}

	/**
	 * 重写equals()方法
	 * @param button
	 * @return true 意味着 相同的button
	 */
	@Override
	public boolean equals(Object button){
		// Two buttons are equal when their toString values match, ignoring case. bundleData is not
		// part of the comparison.
		if(!(button instanceof TabButton)){
			return false;
		}
		TabButton btnNew = (TabButton) button;
		if(toString().equalsIgnoreCase(btnNew.toString())){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 与equals()一致：忽略大小写的toString()相同，哈希值就相同
	 */
	@Override
	public int hashCode(){
		return toString().toLowerCase(Locale.ROOT).hashCode();
	}

	/**
	 * 重写toString()方法
	 * @return String
	 */
	@Override
	public String toString(){
		// Fields are joined without separators. Name "Home", caption "Top", next page
		// MainActivity, no listener and both flags false give "HomeTopMainActivityfalsefalse".
		String result = "";
		result += buttonName + buttonCaption;
		if(nextPage != null){
			result += nextPage.getSimpleName();
		}
		if(clickListener != null){
			// The listener's hashCode is included, so buttons with different listener objects
			// usually compare unequal.
			result += clickListener.hashCode();
		}
		result += totalJump + "" + closeAfterJump;
		return result;
	}

	/**
	 * 获取按钮名称
	 * @return String 按钮名称
	 */
	public String getButtonName() {
		return buttonName;
	}

	/**
	 * 设置按钮名称
	 * @param buttonName
	 */
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	/**
	 * 获取按钮文字
	 * @return String 按钮文字
	 */
	public String getButtonCaption() {
		return buttonCaption;
	}

	/**
	 * 设置按钮文字
	 * @param buttonCaption
	 */
	public void setButtonCaption(String buttonCaption) {
		this.buttonCaption = buttonCaption;
	}

	/**
	 * 获取下一界面
	 * @return Class<?> 下一界面
	 */
	public Class<?> getNextPage() {
		return nextPage;
	}

	/**
	 * 设置下一界面
	 * @param clsNextPage 下一界面
	 */
	public void setNextPage(Class<?> clsNextPage) {
		this.nextPage = clsNextPage;
	}

	/**
	 * 获取按钮事件监听器
	 * @return OnClickListener
	 */
	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * 设置按钮事件监听器
	 * @param clickListener
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 是否跳出所有界面
	 * @return boolean 是否跳出所有界面
	 */
	public boolean isTotalJump() {
		return totalJump;
	}

	/**
	 * 设置是否跳出所有界面
	 * @param jumpSwitch
	 */
	public void setTotalJumpSwitch(boolean jumpSwitch) {
		this.totalJump = jumpSwitch;
	}

	/**
	 * 跳转到下一界面后，是否关闭当前界面
	 * @return boolean 是否关闭当前界面
	 */
	public boolean isCloseAfterJump() {
		return closeAfterJump;
	}

	/**
	 * 设置标识：跳转到下一界面后，是否关闭当前界面
	 * @param closeAfterJump
	 */
	public void setCloseAfterJump(boolean closeAfterJump) {
		this.closeAfterJump = closeAfterJump;
	}

	/**
	 * 获取需要跳转时传递的数据
	 * @return Bundle 需要跳转时传递的数据
	 */
	public Bundle getBundleData() {
		return bundleData;
	}

	/**
	 * 设置需要跳转时传递的数据
	 * @param bundleData
	 */
	public void setBundleData(Bundle bundleData) {
		this.bundleData = bundleData;
	}
}
