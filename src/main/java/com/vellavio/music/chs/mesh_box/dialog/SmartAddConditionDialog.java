/*
 * Bottom sheet offering two square choices for adding a scene condition, device (index 0) or timer
 * (index 1), plus cancel. Tiles are sized from the screen width when the view is built. Each tap
 * dismisses the sheet before passing its index to the callback, if one is set.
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

public class SmartAddConditionDialog extends DialogFragment {
    private CallBack callBack;
    private LinearLayout layoutDeviceSelection, layoutTimerSelection;
    private TextView tvCancel;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mesh_add_condition, container, false);
        initView(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
    }

    private void initView(View view) {
        layoutDeviceSelection = view.findViewById(R.id.layout_device_selection);
        layoutTimerSelection = view.findViewById(R.id.layout_timer_selection);
        tvCancel = view.findViewById(R.id.tv_cancel);
        // Same sizing as the action sheet, (screen width minus 60dp) halved; a 720 px screen with
        // 60dp at 120 px gives 300 px square tiles.
        int mLayoutWidth = (SizeUtil.getScreenWidth(getActivity()) - SizeUtil.dp2px(getActivity(), 60)) / 2;
        // Fresh params replace the XML layout params, so any margins or weights set there are
        // dropped.
        layoutDeviceSelection.setLayoutParams(new LinearLayout.LayoutParams(mLayoutWidth, mLayoutWidth));
        layoutTimerSelection.setLayoutParams(new LinearLayout.LayoutParams(mLayoutWidth, mLayoutWidth));
        layoutDeviceSelection.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) callBack.onClick(0);
        });
        layoutTimerSelection.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) callBack.onClick(1);
        });
        // Cancel closes the sheet without calling the callback.
        tvCancel.setOnClickListener(v -> {
            dismiss();
        });
    }

    public interface CallBack {
        void onClick(int index);
    }
}
