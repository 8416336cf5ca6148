/*
 * Bottom sheet offering three square choices for adding a scene action, reported as index 0, 1 or
 * 2, plus a cancel button. Each tile is sized from the screen width when the view is built. Each
 * tap closes the sheet and then notifies the callback, if one is set.
 */
package com.vellavio.music.chs.mesh_box.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavio.music.R;
import com.vellavio.music.utils.SizeUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SmartAddActionDialog extends DialogFragment {
    private CallBack callBack;
    private LinearLayout layoutDeviceSelection, layoutDelaySelection, layoutSmartSelection;
    private TextView tvCancel;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mesh_add_action, container, false);
        initView(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
    }

    private void initView(View view) {
        layoutDeviceSelection = view.findViewById(R.id.layout_device_selection);
        layoutDelaySelection = view.findViewById(R.id.layout_delay_selection);
        layoutSmartSelection = view.findViewById(R.id.layout_smart_selection);
        tvCancel = view.findViewById(R.id.tv_cancel);
        // Two tiles per row: 60dp of margin is taken from the screen width and the rest is halved.
        // Example: on a 1080 px screen where 60dp converts to 180 px, each tile is 450 px.
        int mLayoutWidth = (SizeUtil.getScreenWidth(getActivity()) - SizeUtil.dp2px(getActivity(), 60)) / 2;
        // New LinearLayout params replace whatever margins or weights the XML gave, leaving only
        // the square size.
        layoutDeviceSelection.setLayoutParams(new LinearLayout.LayoutParams(mLayoutWidth, mLayoutWidth));
        layoutDelaySelection.setLayoutParams(new LinearLayout.LayoutParams(mLayoutWidth, mLayoutWidth));
        layoutSmartSelection.setLayoutParams(new LinearLayout.LayoutParams(mLayoutWidth, mLayoutWidth));
        // Index 0 is device selection, 1 delay and 2 smart.
        layoutDeviceSelection.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) callBack.onClick(0);
        });
        layoutDelaySelection.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) callBack.onClick(1);
        });
        layoutSmartSelection.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) callBack.onClick(2);
        });
        // Cancel only dismisses; the callback is not called.
        tvCancel.setOnClickListener(v -> {
            dismiss();
        });
    }

    public interface CallBack {
        void onClick(int index);
    }
}
