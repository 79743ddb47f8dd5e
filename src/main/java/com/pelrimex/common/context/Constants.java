/*
 * Groups fixed values shared across the library: a network state enum with display captions and
 * codes, plus nested classes of names, colors and sizes.
 */
package com.pelrimex.common.context;

import android.graphics.Color;

public class Constants {
	public enum NetWork {
		Ok("正常", 0x16d6),
		None("无网络", 0xfe),
		Unknown("未知", 0xfffeefc1);
		/**
		 * Keeps a caption and a code for each constant. getCaption falls back to name() for a
		 * blank caption and getValue falls back to ordinal() for a zero code, but all three
		 * constants here have non-blank captions and nonzero codes, so the given ones are
		 * returned.
		 */
		NetWork(String caption, int Type) {
			this.caption = caption;
			this.value = Type;
		}
		public String getCaption() {
			if (caption == null || caption.trim().length() == 0) {
				return name();
			}
			return caption;
		}
		public int getValue() {
			if (value == 0) {
				return ordinal();
			}
			return value;
		}
		private String caption = null;
		private int value = 0;
	}
	
	public static class CommonString {
		public static final String Log_TagName = "PelrimexAndroidCommon";
		public static final String DB_Strutcture_FileName = "InitDbStruts.xml";
		/**
		 * A positional format pattern: String.format with "3" gives DBUpgradeScripts_3.xml.
		 */
		public static final String DBUpgradeScripts_FileName = "DBUpgradeScripts_%1$s.xml";
		public static final String DataBase_Name = "PelrimexCommonDb";
		public static final String SharedPreferences_Name = "PelrimexCommonPreferences";
		public static final String WebSite_Path = "http://stats.example/statistics/statistics.html";
		/**
		 * 启动报告地址
		 */
		public static final String Start_WebSite_Path = "https://stats.example/apps/statistics/startreport.html";
	}
	
	/**
	 * These are Android ARGB color ints. The two backgrounds use alpha 0xf0 (240 of 255), so they
	 * are slightly see-through.
	 */
	public static class CommonColor {
		/**
		 * 业务共用——标题颜色定义
		 */
		public static final int Title_Front = Color.WHITE;
		/**
		 * 业务共用——内容背景颜色定义
		 */
		public static final int Content_Background = 0xf04072e5;
		/**
		 * 业务共用——内容前景颜色定义，采用白色
		 */
		public static final int Content_Front = Color.WHITE;
		/**
		 * 业务共用——高亮背景
		 */
		public static final int HighLight_Background = 0xf068d2ff;
		/**
		 * 业务共用——高亮文字，朱砂红
		 */
		public static final int KeyWord_Front = 0xFFFF4040;
	}
	
	public static class CommonSize {
		/**
		 * 基准字体尺寸。
		 */
		public static final float Title_Font_Size = 22;
		public static final float Content_Font_Size = 19;
		public static final float Base_Font_Size = 8;
		/**
		 * 窗口标准设计宽度
		 */
		public static final int StandardWidth = 480;
		/**
		 * 窗口标准设计高度
		 */
		public static final int StandardHeight = 800;
		/**
		 * 基础CommonButton标准尺寸
		 */
		public static final int Common_Button_Width = 48;
		public static final int Common_Button_Height = 48;
	}
}
