/*
 * Sets up the UMVerify one-key login page with a custom full-screen layout and UI options.
 * configAuthPage first clears the XML and view configs registered earlier. It then registers the
 * layout custom_full_port, whose delegate wires the switch and close buttons once the view exists.
 * Last, it sets the page look: privacy link, hidden bars, colors and orientation. mAuthHelper,
 * mActivity and mContext come from BaseUIConfig.
 */
package com.vellavio.music.onekeylogin;

import android.app.Activity;
import com.vellavio.music.chs.login.onekeylogin.BaseUIConfig;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.vellavio.music.R;
import com.vellavio.music.home.ui.MainActivity;
import com.vellavio.music.login.LoginActivity;
import com.vellavio.music.login.PasswordLoginActivity;
import com.vellavio.music.user.UserHelper;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAbstractPnsViewDelegate;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

public class CustomXmlConfig extends BaseUIConfig {

    public CustomXmlConfig(Activity activity, UMVerifyHelper helper) {
        super(activity, helper);
    }

    @Override
    public void configAuthPage() {
        // Clearing first means that calling configAuthPage again replaces the earlier layout and
        // views instead of adding to them.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {  //Android 8.0比较特殊,处理有所不同
            // On API 26 only, the page takes the orientation of the activity beneath it, not
            // sensor portrait.
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        mAuthHelper.addAuthRegisterXmlConfig(new UMAuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_full_port, new UMAbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // Login type 2 opens the password screen and finishes the current
                        // activity. Any other type opens LoginActivity and keeps the current
                        // activity. In both cases the auth page then closes.
                        findViewById(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (UserHelper.INSTANCE.getLoginType() == 2) {
                                    mActivity.startActivity(new Intent(mActivity, PasswordLoginActivity.class));
                                    mActivity.finish();
                                } else {
                                    LoginActivity.start(mActivity);
                                }
                                mAuthHelper.quitLoginPage();
                            }
                        });
                        ((ImageView) findViewById(R.id.img_close)).setColorFilter(getContext().getResources().getColor(R.color.white));
                        // Closing goes to MainActivity rather than just going back, then shuts the
                        // auth page.
                        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.start(mActivity);
                                mAuthHelper.quitLoginPage();
                            }
                        });
                    }
                }).build());
        // The privacy checkbox starts unchecked, and images are given as resource names, not ids.
        // The nav bar, logo, slogan and built-in switch button are hidden, and the transparent
        // status bar lets the page draw beneath it.
        mAuthHelper.setAuthUIConfig(new UMAuthUIConfig.Builder()
                .setAppPrivacyOne(mContext.getString(R.string.text_register_protocol2), "https://music-app.example//useragreement.html")
                .setAppPrivacyColor(mContext.getResources().getColor(R.color.color_85aad0), mContext.getResources().getColor(R.color.user_1da1f2trans))
                .setNavHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setSwitchAccHidden(true)//隐藏切换按钮
                .setPrivacyState(false)
                .setUncheckedImgPath("icon_login_normal")
                .setCheckedImgPath("icon_login_checked")
                .setLightColor(true)
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setWebNavTextSizeDp(20)
                .setNumberSizeDp(24)
                .setNumberColor(Color.WHITE)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPageBackgroundPath("page_background_color")
                .setLogoImgPath("mytel_app_launcher")
                .setLogBtnBackgroundPath("login_btn_bg")
                .setScreenOrientation(screenOrientation)
                .create());


    }

}
