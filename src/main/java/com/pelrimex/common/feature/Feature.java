/*
 * Base class for pluggable pieces of an activity. Each feature keeps the AbstractBaseActivity it
 * serves and exposes lifecycle, key, dialog, activity-result and message callbacks as empty
 * defaults, so a subclass overrides only what it needs. A feature that adds UI returns a
 * FeatureContainer from getContentView, pairing the outer view it contributes with the inner view
 * where further content is mounted. The base version returns null and an order of -1. The
 * getFeatureComponnet lookups search inside that outer container, and the string form first
 * resolves a name through the activity.
 */
package com.pelrimex.common.feature;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelrimex.common.activities.AbstractBaseActivity;

/**
 * 功能点的基类<br/>
 * 增加了一个getFeatureType，用来判断本功能点的类型<br/>
 */

public abstract class Feature {
    /**
     * Set only by the constructor and used by subclasses for resource lookups and inflation.
     */
    protected AbstractBaseActivity targetActivity = null;

    public Feature(AbstractBaseActivity act) {
        targetActivity = act;
    }

    public abstract int getFeatureType();

    /**
     * Works only when getContentView returns a container. With the base implementation it always
     * logs an error and returns null.
     */
    public View getFeatureComponnet(int resId) {
        FeatureContainer container = getContentView();
        if (container == null) {
            Log.e("PelrimexAndroidCommon", "无法找到功能列表的容器，无法查找控件！");
            return null;
        }
        return container.getOuterContainer().findViewById(resId);
    }

    /**
     * Converts a resource name, in the same form CommonTitleFeature uses, into an id and then
     * delegates to the int version. A result of -1 from the lookup means the name did not resolve.
     */
    public View getFeatureComponnet(String resId) {
        if (targetActivity == null) {
            Log.e("PelrimexAndroidCommon", "功能列表所在的Activity为空，无法根据字符串查找控件Id！");
            return null;
        }
        int iResource = targetActivity.findResourceId(resId);
        if (iResource == -1) {
            Log.e("PelrimexAndroidCommon", "找不到对应字符串的控件ID，无法查找控件！");
            return null;
        }
        return getFeatureComponnet(iResource);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Each key callback returns false by default, so the event is reported as not handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onPostResume() {
    }

    /**
     * -1 is the default for features that supply no content view; CommonTitleFeature overrides it
     * with 100.
     */
    public int contentViewSetOrder() {
        return -1;
    }

    public FeatureContainer getContentView() {
        return null;
    }

    public void setTitle(CharSequence title) {

    }

    public Dialog onCreateDialog(int id) {
        return null;
    }

    public void onPrepareDialog(int id, Dialog dialog) {

    }


    public void processMessage(Message msg) {

    }

    /**
     * 本类专门服务于功能列表，保存功能点的外部容器和内部容器
     */
    public static class FeatureContainer {
        // 最外层的容器，通常是用于当前功能的唯一对外使用的容器，比如标题，或者菜单栏等等
        private ViewGroup outerContainer = null;
        // 内部的容器，用于挂载从外部传入的界面元素
        private ViewGroup innerContainer = null;

        public void setOuterContainer(ViewGroup outerContainer) {
            this.outerContainer = outerContainer;
        }

        public ViewGroup getOuterContainer() {
            return outerContainer;
        }

        public void setInnerContainer(ViewGroup innerContainer) {
            this.innerContainer = innerContainer;
        }

        public ViewGroup getInnerContainer() {
            return innerContainer;
        }

    }
}
