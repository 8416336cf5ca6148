/*
 * Base for authorization page configurations. The constructor stores the activity, its application
 * context and the verify helper for subclasses. initSwitchView builds extra text views, onResume
 * does nothing by default, and release clears the configs registered with the helper.
 */
package com.vellavio.music.chs.login.onekeylogin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavio.music.onekeylogin.AuthPageConfig;
import com.umeng.umverify.UMVerifyHelper;

import com.vellavio.music.utils.SizeUtil;

public abstract class BaseUIConfig implements AuthPageConfig {

    public Context mContext;

    public Activity mActivity;

    public UMVerifyHelper mAuthHelper;

    public BaseUIConfig(Activity activity, UMVerifyHelper authHelper) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    /**
     * Gives the view a height of 50dp and a top margin of offSet dp, and centers it horizontally
     * in a RelativeLayout. The caller sets the text and click handling.
     */
    protected View initSwitchView(int offSet) {
        TextView switchView = new TextView(mContext);
        RelativeLayout.LayoutParams layoutParamsSwitch = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                SizeUtil.dp2px(mContext, 50));
        layoutParamsSwitch.setMargins(0, SizeUtil.dp2px(mContext, offSet), 0, 0);//左、上、右、下
        layoutParamsSwitch.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        switchView.setTextColor(Color.BLACK);

        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size is 13sp.
        switchView.setTextSize(2, 13);
        switchView.setLayoutParams(layoutParamsSwitch);

        return switchView;
    }

    @Override
    public void onResume() {

    }

    /**
     * Drops the page's registered layouts and views.
     */
    @Override
    public void release() {
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
    }
}
