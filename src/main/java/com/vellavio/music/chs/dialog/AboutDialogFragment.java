/*
 * Shows an about dialog with the app name, the installed version, a masked device identifier and
 * an agent id, closed by a single OK button. onCreateView makes the window transparent and
 * untitled, inflates the layout and fills every view in initView, where the version lookup and the
 * identifier masking happen. The OK button cancels the dialog and then reports mode 0 with cancel
 * true to an optional listener. onStart turns off background dimming when MacCfg.BOOL_DialogHideBG
 * is set.
 */
package com.vellavio.music.chs.dialog;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vellavio.music.base.BaseApp;
import com.vellavio.music.R;
import com.vellavio.music.utils.StringUtil;
import com.ap.mt.m08.datastruct.MacCfg;

public class AboutDialogFragment extends DialogFragment {
    /**
     * Optional; the OK handler skips it when it is null.
     */
    private SetOnClickDialogListener mSetOnClickDialogListener;
    private Button AboutSure;//确定取消
    private TextView TV_MCU_Version_Menu,TV_SoftVersion_Menu,TV_CopyRight_Menu,TV_DeviceID,TV_AgentID;

    /**
     * 监听事件
     *
     * @param mSetOnClickDialogListener
     */
    public void OnSetOnClickDialogListener(SetOnClickDialogListener mSetOnClickDialogListener) {
        this.mSetOnClickDialogListener = mSetOnClickDialogListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //透明的窗口背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //这句代码也能去掉标题,位置需要在setContentView之前
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View V_AboutDialog = inflater.inflate(R.layout.chs_about_dialog, container, false);
        initView(V_AboutDialog);
        initData();
        initClick();
        return V_AboutDialog;
    }

    private void initClick() {
    }

    private void initData() {

    }

    private void initView(View V_AboutDialog) {
        AboutSure = (Button) V_AboutDialog.findViewById(R.id.id_b_about_ok);
        TV_MCU_Version_Menu = (TextView) V_AboutDialog.findViewById(R.id.id_tv_device_version);
        TV_SoftVersion_Menu = (TextView) V_AboutDialog.findViewById(R.id.id_tv_soft_version);
        TV_CopyRight_Menu = (TextView) V_AboutDialog.findViewById(R.id.id_tv_copyright);
        TV_DeviceID = V_AboutDialog.findViewById(R.id.id_tv_deviceid);
        TV_AgentID = V_AboutDialog.findViewById(R.id.id_tv_agentid);
        try {
            // The label, then "V", then versionName from the package manager for this app's own
            // package.
            TV_SoftVersion_Menu.setText(getResources().getString(R.string.Software_version)
                    +"V"+
                    getActivity().getPackageManager().getPackageInfo(
                            getActivity().getPackageName(), 0).versionName);
            // The identifier is shown only when it is longer than 4 characters, as its first and
            // last 4 with 8 asterisks between. For example, "ABCDEFGHIJ" gives "ABCD********GHIJ",
            // and a 5-character "ABCDE" gives "ABCD********BCDE" because the two ends overlap.
            // Empty or shorter values leave the view's layout text.
            String serial_code = StringUtil.getUDID(BaseApp.instance);
            if (!TextUtils.isEmpty(serial_code)){
                if (serial_code.length()>4){
                    int serial_code_length = serial_code.length();
                    String serial_code_left = serial_code.substring(0,4);
                    String serial_code_ringht = serial_code.substring(serial_code_length-4,serial_code_length);

                    TV_DeviceID.setText(getResources().getString(R.string.device_id)+serial_code_left+"********"+serial_code_ringht);
                }
            }

            TV_AgentID.setText(getResources().getString(R.string.agent_id)+StringUtil.agentID);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package, so the checked exception is rethrown as an
            // unchecked one instead of being handled.
            throw new RuntimeException(e);
        }
        TV_CopyRight_Menu.setText("Copyright © 2026 BRNENST.All Rights Reserved.");
        // The device-version view is given the app name, not a firmware version.
        TV_MCU_Version_Menu.setText(getResources().getString(R.string.app_name));


        AboutSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Cancel runs before the listener, so the listener is called while the dialog is
            	// already closing.
            	getDialog().cancel();
                if(null != mSetOnClickDialogListener) {
                    mSetOnClickDialogListener.onClickDialogListener(0, true);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        //更改窗口的背景
        if (MacCfg.BOOL_DialogHideBG) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // The dim flag stays on but with zero amount, so nothing behind the dialog is
            // darkened.
            windowParams.dimAmount = 0.0f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }
    //监听器
    public interface SetOnClickDialogListener {
        void onClickDialogListener(int mode, boolean cancel);
    }
}
