/*
 * Singleton factory that turns a FeatureType code into a new feature bound to the given activity.
 * Flash features require the activity to be a FlashBaseActivity and otherwise yield null with a
 * warning. Statistics and any unlisted code also yield null, so callers must check the result.
 */
package com.pelrimex.common.feature;

import android.util.Log;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.activities.FlashBaseActivity;

/**
 * 目前的做法是，将可能使用到的功能列出来，让传入的Activity随便选。<br/>
 * 使用功能时，必须要用到特定的类型，比如Flash需要使用FlashBaseActivity(当然这里得用FlashFeature)<br/>
 */
public class FeatureFactory implements IFeatureFactory {
    private static FeatureFactory instance = null;

    private FeatureFactory() {
    }

    public static FeatureFactory getInstance() {
        // The single instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new FeatureFactory();
        }
        return instance;
    }

    @Override
    public Feature createFeature(int featureType, AbstractBaseActivity act) {
        if (featureType == FeatureType.AdvertiseMent) {
            return new AdvertiseFeature(act);
        } else if (featureType == FeatureType.CommonTitle) {
            return new CommonTitleFeature(act);
        } else if (featureType == FeatureType.Flash) {
            // FlashFeature's constructor takes the narrower FlashBaseActivity type, so other
            // activities cannot host it.
            if (act instanceof FlashBaseActivity) {
                return new FlashFeature((FlashBaseActivity) act);
            } else {
                Log.w("PelrimexAndroidCommon", "功能工厂无法制造Flash功能点，Flash功能点要求传入的Activity是FlashBaseActivity。");
                return null;
            }
        } else if (featureType == FeatureType.CommonTab) {
            return new CommonTabFeature(act);
        } else if (featureType == FeatureType.Statistics) {
            // Statistics has no feature class here and yields null, just like an unknown code.
            return null;
        } else {
            return null;
        }
    }
}
