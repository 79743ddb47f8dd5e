/*
 * Builds a title bar for the host activity by inflating a layout found by resource name, and hands
 * its outer and inner containers to the host through getContentView so other content can be
 * mounted inside it. onCreate first hides the window's own title. findViews then resolves and
 * caches the layout, the inner container, the title text and both buttons. Only if every one of
 * these is found does initialPossibleComponents style them and wire the left button to back
 * navigation and the right button to an about dialog. getComponent and setTitle read the same
 * cached views, so they have effect only after a successful onCreate.
 */
package com.pelrimex.common.feature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.context.Constants;
import com.pelrimex.common.utils.ScreenAdapter;

/**
 * 通用的标题功能.
 * <p/>
 * 通过布局文件创建自定义的标题栏，显示标题文字以及左侧的返回按钮和右侧的关于按钮<br/>
 */
public class CommonTitleFeature extends Feature {

    // region 通用标题
    public final static int C_Component_Type_TitleContainer = 123;
    /**
     * Resource name resolved at runtime through findResourceId instead of a compiled constant;
     * findViews treats a result of -1 as a missing layout and stops.
     */
    private final static String C_Feature_Layout_Id = "layout.common_title";

    /**
     * Root of the inflated title layout. It stays null if inflation fails, and getContentView and
     * getComponent then return null.
     */
    private LinearLayout outerContainer = null;
    private final static String C_InnerContainer_Id = "R.id.commontitle_innerContainer";
    private LinearLayout innerContainer = null;// 用于挂载从外部传入的界面元素
    // 通用的标题是固定的，现在就重新定义很多可能使用的标识吧
    public final static int C_Component_Type_Title = 223;
    private final static String C_Text_Title_Id = "R.id.commontitle_txtTitle";
    private TextView txtCommonTitle = null;
    /**
     * Each C_Component_Type constant is a key for getComponent. The matching C_..._Id string is
     * the resource name used to find that view inside outerContainer.
     */
    public final static int C_Component_Type_LeftButtonContainer = 323;
    private final static String C_TitleContainer_Id = "R.id.commontitle_layoutTitleContainer";
    private LinearLayout layoutTitleContainer = null;
    public final static int C_Component_Type_LeftButton = 423;
    private final static String C_Button_Left_Id = "R.id.commontitle_btnLeftBaseButton";
    private Button btnLeftBaseButton = null;
    public final static int C_Component_Type_RightButtonContainer = 523;
    private final static String C_LeftButtonContainer_Id = "R.id.commontitle_layoutLeftButtonContainer";
    private LinearLayout layoutLeftButtonContainer = null;
    public final static int C_Component_Type_RightButton = 623;
    private final static String C_Button_Right_Id = "R.id.commontitle_btnRightBaseButton";

    private Button btnRightBaseButton = null;
    private final static String C_RightButtonContainer_Id = "R.id.commontitle_layoutRightButtonContainer";

    private LinearLayout layoutRightButtonContainer = null;

    public CommonTitleFeature(AbstractBaseActivity act) {
        super(act);
    }

    @Override
    public int getFeatureType() {
        // The type code FeatureFactory maps to this class.
        return FeatureType.CommonTitle;
    }

    @Override
    public int contentViewSetOrder() {
        // Returns 100 where the base class returns -1.
        return 100;
    }

    @Override
    public FeatureContainer getContentView() {
        // Both containers are set only by a successful findViews. Otherwise this logs an error and
        // returns null, the same result as the base class.
        if (outerContainer == null) {
            Log.e("PelrimexAndroidCommon", "没有找到包含有通用标题功能的外部容器。请确认通用标题功能初始化正常。");
            return null;
        }
        if (innerContainer == null) {
            Log.e("PelrimexAndroidCommon", "没有找到通用标题功能的内部容器。请确认通用标题功能初始化正常。");
            return null;
        }
        // A new wrapper is built on each call, but it always wraps the same cached views.
        FeatureContainer container = new FeatureContainer();
        container.setOuterContainer(outerContainer);
        container.setInnerContainer(innerContainer);
        return container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android accepts this request only before content is added. Any exception is ignored, so
        // a late call does not stop the remaining setup.
        try {
            targetActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        // The styling step dereferences the title and both buttons without null checks, so it runs
        // only when findViews found all of them.
        if (findViews()) {
            initialPossibleComponents();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before onCreate, or when the title view was not found, the new title is silently
        // dropped.
        if (txtCommonTitle != null) {
            txtCommonTitle.setText(title);
        }
    }

    /**
     * 获取可能存在的组件实例
     *
     * @param cType 要获取的组件ID标识，使用Component_Type_分类进行
     */
    public Object getComponent(int cType) {
        Object result = null;
        // Until the layout has been inflated, every type yields null.
        if (outerContainer == null) {
            return result;
        }
        switch (cType) {
            case C_Component_Type_TitleContainer:
                // Each lookup is cached in its field, so later calls for the same type reuse the
                // first result. The title and both buttons are usually already filled by
                // findViews, while the three layouts are found here on first request.
                if (layoutTitleContainer == null) {
                    layoutTitleContainer = (LinearLayout) outerContainer.findViewById(targetActivity
                            .findResourceId(C_TitleContainer_Id));
                }
                result = layoutTitleContainer;
                break;
            case C_Component_Type_Title:
                if (txtCommonTitle == null) {
                    txtCommonTitle = (TextView) outerContainer.findViewById(targetActivity
                            .findResourceId(C_Text_Title_Id));
                }
                result = txtCommonTitle;
                break;
            case C_Component_Type_LeftButtonContainer:
                if (layoutLeftButtonContainer == null) {
                    layoutLeftButtonContainer = (LinearLayout) outerContainer.findViewById(targetActivity
                            .findResourceId(C_LeftButtonContainer_Id));
                }
                result = layoutLeftButtonContainer;
                break;
            case C_Component_Type_LeftButton:
                if (btnLeftBaseButton == null) {
                    btnLeftBaseButton = (Button) outerContainer.findViewById(targetActivity
                            .findResourceId(C_Button_Left_Id));
                }
                result = btnLeftBaseButton;
                break;
            case C_Component_Type_RightButtonContainer:
                if (layoutRightButtonContainer == null) {
                    layoutRightButtonContainer = (LinearLayout) outerContainer.findViewById(targetActivity
                            .findResourceId(C_RightButtonContainer_Id));
                }
                result = layoutRightButtonContainer;
                break;
            case C_Component_Type_RightButton:
                if (btnRightBaseButton == null) {
                    btnRightBaseButton = (Button) outerContainer.findViewById(targetActivity
                            .findResourceId(C_Button_Right_Id));
                }
                result = btnRightBaseButton;
                break;
            default:
                // Any other value is passed straight to findViewById as a view id and searched
                // only within the title layout.
                result = outerContainer.findViewById(cType);
                break;
        }
        return result;
    }

    private boolean findViews() {
        // A -1 here means the name was not found. Every later step likewise stops at the first
        // missing id or view and returns false, and fields already assigned keep their values.
        int featureLayoutId = targetActivity.findResourceId(C_Feature_Layout_Id);
        if (featureLayoutId == -1) {
            Log.d("PelrimexAndroidCommon", getClass().getSimpleName() + " : 无法找到通用标题的布局文件ID：(" + C_Feature_Layout_Id
                    + ")，不能初始化可能存在的组件。");
            return false;
        }
        // The cast requires the layout's root view to be a LinearLayout.
        outerContainer = (LinearLayout) targetActivity.inflateView(featureLayoutId);
        if (outerContainer == null) {
            Log.d("PelrimexAndroidCommon", getClass().getSimpleName() + " : 无法根据布局文件创建通用标题的容器：("
                    + C_Feature_Layout_Id + ")");
            return false;
        }
        int innerContainerId = targetActivity.findResourceId(C_InnerContainer_Id);
        if (innerContainerId == -1) {
            Log.d("PelrimexAndroidCommon", getClass().getSimpleName() + " : 无法找到通用标题的内部容器ID：("
                    + C_InnerContainer_Id + ")。");
            return false;
        }
        // The inner container is searched within the inflated title layout, not within the
        // activity's own views.
        innerContainer = (LinearLayout) outerContainer.findViewById(innerContainerId);
        if (innerContainer == null) {
            Log.d("PelrimexAndroidCommon", getClass().getSimpleName() + " : 无法根据通用标题的内部容器ID找到对应的控件："
                    + "(" + C_InnerContainer_Id + ")");
            return false;
        }

        // The title, left button and right button follow the same two checks: the name must
        // resolve to an id, and that id must match a view in the layout.
        int txtTitleId = targetActivity.findResourceId(C_Text_Title_Id);
        if (txtTitleId == -1) {
            Log.d("PelrimexAndroidCommon", getClass().getSimpleName() + " : 无法找到通用标题的标题ID：("
                    + C_Text_Title_Id + ")。");
            return false;
        }
        txtCommonTitle = (TextView) outerContainer.findViewById(txtTitleId);
        if (txtCommonTitle == null) {
            Log.d("PelrimexAndroidCommon", getClass().getSimpleName() + " : 无法根据通用标题的标题ID找到对应的控件："
                    + "(" + C_Text_Title_Id + ")");
            return false;
        }
        int leftButtonId = targetActivity.findResourceId(C_Button_Left_Id);
        if (leftButtonId == -1) {
            Log.d("PelrimexAndroidCommon", getClass().getSimpleName() + " : 无法找到通用标题的左侧按钮ID：("
                    + C_Button_Left_Id + ")。");
            return false;
        }
        btnLeftBaseButton = (Button) outerContainer.findViewById(leftButtonId);
        if (btnLeftBaseButton == null) {
            Log.d("PelrimexAndroidCommon", getClass().getSimpleName() + " : 无法根据通用标题的左侧按钮ID找到对应的控件："
                    + "(" + C_Button_Left_Id + ")");
            return false;
        }
        int rightButtonId = targetActivity.findResourceId(C_Button_Right_Id);
        if (rightButtonId == -1) {
            Log.d("PelrimexAndroidCommon", getClass().getSimpleName() + " : 无法找到通用标题的右侧按钮ID：("
                    + C_Button_Right_Id + ")。");
            return false;
        }
        btnRightBaseButton = (Button) outerContainer.findViewById(rightButtonId);
        if (btnRightBaseButton == null) {
            Log.d("PelrimexAndroidCommon", getClass().getSimpleName() + " : 无法根据通用标题的右侧按钮ID找到对应的控件："
                    + "(" + C_Button_Right_Id + ")");
            return false;
        }
        // Reached only when the outer container, inner container, title and both buttons are all
        // non-null.
        return true;
    }

    private void initialPossibleComponents() {
        // Padding is scaled by ScreenAdapter from a base value of 5, and intValue drops any
        // fraction.
        int padding = ScreenAdapter.getInstance().ComputeHeight(5.0f).intValue();
        txtCommonTitle.setPadding(padding, padding, padding, padding);
        txtCommonTitle.setTextColor(Constants.CommonColor.Title_Front);
        // The size is already converted by ScreenAdapter, so it is applied as raw pixels and
        // Android does not scale it a second time.
        txtCommonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().computeFontSize(Constants.CommonSize.Title_Font_Size).floatValue());
        txtCommonTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // Synthetic bold is added on the paint as well as the bold typeface.
        txtCommonTitle.getPaint().setFakeBoldText(true);
        // Starts from the activity's current title; later setTitle calls replace it.
        txtCommonTitle.setText(targetActivity.getTitle());
        txtCommonTitle.setGravity(Gravity.CENTER);

        btnLeftBaseButton.setTypeface(Typeface.DEFAULT_BOLD);
        btnLeftBaseButton.getPaint().setFakeBoldText(true);
        // Caption used when the app defines no string.app_back_button_caption resource.
        String backCaption = "返回";
        int caption = targetActivity.findResourceId("string.app_back_button_caption");
        if (caption != -1) {
            backCaption = targetActivity.getResources().getString(caption);
        }
        btnLeftBaseButton.setText(backCaption);
        btnLeftBaseButton.setOnClickListener(new BackClickListener());
        btnRightBaseButton.setTypeface(Typeface.DEFAULT_BOLD);
        btnRightBaseButton.getPaint().setFakeBoldText(true);
        // No text is set on the right button here, so its look comes from the layout.
        btnRightBaseButton.setOnClickListener(new AboutClickListener());
        // Both buttons share the title text colour and the content font size.
        for (Button button : new Button[]{btnLeftBaseButton, btnRightBaseButton}) {
            button.setTextColor(Constants.CommonColor.Title_Front);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().computeFontSize(Constants.CommonSize.Content_Font_Size).floatValue());
        }
    }

    /**
     * 关于按钮点击，弹出关于对话框
     */
    private class AboutClickListener implements View.OnClickListener {
        /**
         * Time of the last accepted click in milliseconds. Starting at -1 lets the first click
         * through.
         */
        long lastClick = -1;

        @Override
        public void onClick(View v) {
            // 500毫秒内的重复点击不处理
            if (System.currentTimeMillis() - lastClick < 500L) {
                return;
            }
            // Updated only when a click is accepted. For example, taps at 0, 300 and 600 ms: 0
            // opens the dialog, 300 is dropped (300 < 500), and 600 opens it again (600 ≥ 500).
            lastClick = System.currentTimeMillis();
            CustomDialog dialog = new CustomDialog(targetActivity);
            dialog.setCenterX(true);
            dialog.setCenterY(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(targetActivity);
            // The dialog icon is looked up by resource name, just like the layouts.
            builder.setIcon(targetActivity.findResourceId("drawable.common_title_btn_about_selector"));
            builder.setTitle("关于");
            LinearLayout totalContainer = null;
            try {
                // Prefers the app's own dialog content layout. Any exception during lookup or
                // inflation leaves totalContainer null and falls through to the built-in content.
                totalContainer = (LinearLayout) targetActivity.inflateView(targetActivity.findResourceId
                        ("layout.common_dialog_content"));
            } catch (Exception ex) {
            }
            // The fallback shows string.app_message_about rendered as HTML. If that string is
            // absent, it shows a message naming both missing resources.
            if (totalContainer == null) {
                totalContainer = new LinearLayout(targetActivity);
                totalContainer.setGravity(Gravity.CENTER);
                TextView txtMessage = new TextView(targetActivity);
                int msgId = targetActivity.findResourceId("string.app_message_about");
                String message = null;
                if (msgId != -1) {
                    message = targetActivity.getResources().getString(msgId);
                } else {
                    message = "无法找到layout.common_dialog_content或者string.app_message_about";
                }
                txtMessage.setText(Html.fromHtml(message));
                txtMessage.setTextColor(Constants.CommonColor.Content_Front);
                txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().computeFontSize(Constants.CommonSize.Content_Font_Size).floatValue());
                totalContainer.addView(txtMessage);
            }
            // Applied on both paths, so custom and fallback content share padding, vertical
            // orientation, centring and a minimum width scaled from 320.
            int padding = ScreenAdapter.getInstance().ComputeHeight(5);
            totalContainer.setPadding(padding, padding, padding, padding);
            totalContainer.setOrientation(LinearLayout.VERTICAL);
            totalContainer.setGravity(Gravity.CENTER);
            totalContainer.setMinimumWidth(ScreenAdapter.getInstance().ComputeWidth(320));
            builder.setView(totalContainer);
            builder.setPositiveButton("关闭", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // show() builds and displays the dialog, and only then is tapping outside it set to
            // close it.
            builder.show().setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 返回按钮点击
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Goes through the activity's back handling, so any override of onBackPressed there
            // also runs.
            targetActivity.onBackPressed();
        }
    }

    // endregion 通用标题
}
