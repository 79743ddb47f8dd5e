package com.pelrimex.common.feature;

import com.pelrimex.common.activities.AbstractBaseActivity;

/**
 * Feature工厂的接口类，供活动基类回调使用，该接口的实现类可以由开发者预先定义好，然后传参到Activity类中，即可完成Feature的基础扩展
 */
public interface IFeatureFactory {

	/**
	 * 根据Feature 类型，创建一个Feature
	 * 
	 * @param type
	 *            由接口方法自动提供
	 * @param act
	 *            作为参数，传入指定Feature所对应的Activity
	 */
	Feature createFeature(int type, AbstractBaseActivity act);
}
