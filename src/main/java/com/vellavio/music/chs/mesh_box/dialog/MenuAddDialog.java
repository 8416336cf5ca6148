/*
 * Dropdown-style menu pinned to the top-right of the screen with seven entries, each reporting a
 * fixed index to a callback. The caller supplies a vertical offset with setTop before showing.
 * onCreateView turns it into top padding on a transparent window with END|TOP gravity and 40 px of
 * right padding, so the menu appears below an anchor near the right edge. Tapping an entry does
 * not dismiss the menu here; the callback decides what happens next.
 */
package com.vellavio.music.chs.mesh_box.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellavio.music.R;

public class MenuAddDialog extends DialogFragment {
    /**
     * Top padding in pixels; setTop stores the given value plus 30, so setTop(100) yields 130 px
     * of padding.
     */
    private int top;
    private CallBack callBack;
    private TextView tvAddDevice, tvSmartScene, tvFirmwareUpdate, tvGatewayManage, tvTest1, tvTest2, tvTest3;

    public void setTop(int top) {
        this.top = top + 30;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The offset is read only here, so setTop must be called before the view is created to
        // take effect.
        window.getDecorView().setPadding(0, top, 40, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.END | Gravity.TOP;
        window.setAttributes(lp);
        View view = inflater.inflate(R.layout.dialog_mesh_menu_add, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tvAddDevice = view.findViewById(R.id.tv_menu_add_device);
        tvSmartScene = view.findViewById(R.id.tv_menu_smart_scene);
        tvFirmwareUpdate = view.findViewById(R.id.tv_menu_firmware_update);
        tvGatewayManage = view.findViewById(R.id.tv_menu_gateway_manage);
        tvTest1 = view.findViewById(R.id.tv_menu_test1);
        tvTest2 = view.findViewById(R.id.tv_menu_test2);
        tvTest3 = view.findViewById(R.id.tv_menu_test3);
        // Indexes 0 to 6 follow the entry order given in the callback interface; with no callback
        // set, taps do nothing.
        tvAddDevice.setOnClickListener(v -> { if (callBack != null) callBack.onClick(0); });
        tvSmartScene.setOnClickListener(v -> { if (callBack != null) callBack.onClick(1); });
        tvFirmwareUpdate.setOnClickListener(v -> { if (callBack != null) callBack.onClick(2); });
        tvGatewayManage.setOnClickListener(v -> { if (callBack != null) callBack.onClick(3); });
        tvTest1.setOnClickListener(v -> { if (callBack != null) callBack.onClick(4); });
        tvTest2.setOnClickListener(v -> { if (callBack != null) callBack.onClick(5); });
        tvTest3.setOnClickListener(v -> { if (callBack != null) callBack.onClick(6); });
    }

    public interface CallBack {
        void onClick(int index);//index: 0=AddDevice;1=SmartScene;2=FirmwareUpdate;3=GatewayManage;4=TEST1;5=TEST2;6=TEST3
    }
}
