package com.pelrimex.common.feature;

/**
 * 功能点的类型
 */
public class FeatureType {
    /**
     * 这项功能尚"未知"
     */
    public static final int Unknown = 299;
    /**
     * 界面中选项卡的功能
     */
    public static final int CommonTab = 228;
    /**
     * 界面中统计信息的功能
     */
    public static final int Statistics = 227;
    /**
     * 加载Flash的功能
     */
    public static final int Flash = 226;
    /**
     * 广告条的功能
     */
    public static final int AdvertiseMent = 225;
    /**
     * 通用标题的功能
     */
    public static final int CommonTitle = 224;
}
