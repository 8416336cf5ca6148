/*
 * Small popup menu anchored at the top-right, with a firmware-update entry and a delete-device
 * entry that the caller can hide. Placement works like the add menu: setTop adds 30 px, and the
 * result becomes the top padding of a transparent END|TOP window with 40 px of right padding.
 * Visibility flags default to shown and must be set before the view is created, since initView
 * reads them once.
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

public class MenuNodeDialog extends DialogFragment {
    private int top;
    private boolean showUpdate = true, showDelete = true;
    private CallBack callBack;
    private TextView tvFirmwareUpdate, tvDeleteDevice;

    public void setTop(int top) {
        this.top = top + 30;
    }

    public void showFirmwareUpdate(boolean show) {
        showUpdate = show;
    }

    public void showDeleteDevice(boolean show) {
        showDelete = show;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, top, 40, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.END | Gravity.TOP;
        window.setAttributes(lp);
        View view = inflater.inflate(R.layout.dialog_mesh_menu_node, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tvFirmwareUpdate = view.findViewById(R.id.tv_menu_firmware_update);
        tvDeleteDevice = view.findViewById(R.id.tv_menu_delete_device);
        // GONE rather than INVISIBLE, so a hidden entry takes no space and the menu shrinks.
        tvFirmwareUpdate.setVisibility(showUpdate ? View.VISIBLE : View.GONE);
        tvDeleteDevice.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        // Index 0 is firmware update and 1 is delete, whichever entries are visible; a tap does
        // not close the menu.
        tvFirmwareUpdate.setOnClickListener(v -> { if (callBack != null) callBack.onClick(0); });
        tvDeleteDevice.setOnClickListener(v -> { if (callBack != null) callBack.onClick(1); });
    }

    public interface CallBack {
        void onClick(int index);//index: 0=FirmwareUpdate;1=DeleteDevice;
    }
}
