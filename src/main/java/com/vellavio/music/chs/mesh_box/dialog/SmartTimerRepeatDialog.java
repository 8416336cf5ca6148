/*
 * Shows a bottom sheet where the user chooses between two repeat modes and gets the chosen code
 * back on confirm. Tapping an option stores its code in repeatType, and refreshUI then recolors
 * both options so the selected one stands out. Confirm hands repeatType to the callback, while
 * cancel returns nothing.
 */
package com.vellavio.music.chs.mesh_box.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellavio.music.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SmartTimerRepeatDialog extends DialogFragment {
    private TextView tvRepeatEveryDay;
    private TextView tvRepeatOnce;
    private TextView tvCancel;
    private TextView tvConfirm;
    /**
     * With the default of 0 neither option is highlighted, and confirming without a tap passes 0
     * to the callback.
     */
    private int repeatType = 0;// 17每天重复，16仅一次
    private CallBack callBack;

    /**
     * Must be called before the view is created so that the first refreshUI highlights the preset
     * option.
     */
    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mesh_smart_timer_repeat, container, false);
        initView(view);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
    }

    private void initView(View view) {
        tvRepeatEveryDay = view.findViewById(R.id.tv_repeat_every_day);
        tvRepeatOnce = view.findViewById(R.id.tv_repeat_once);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirm = view.findViewById(R.id.tv_confirm);

        tvRepeatEveryDay.setOnClickListener(view1 -> {
            repeatType = 17;
            refreshUI();
        });
        tvRepeatOnce.setOnClickListener(view1 -> {
            repeatType = 16;
            refreshUI();
        });

        tvCancel.setOnClickListener(view1 -> dismiss());
        tvConfirm.setOnClickListener(view1 -> {
            // callBack is null when the dialog was recreated, as on rotation.
            if (callBack != null) {
                callBack.onConfirm(repeatType);
            }
            dismiss();
        });

        // Applies the starting highlight from the preset repeatType before any tap.
        refreshUI();
    }

    private void refreshUI() {
        // Each option is colored on its own, so a code other than 17 or 16 leaves both black.
        tvRepeatEveryDay.setTextColor(repeatType == 17 ? getContext().getColor(R.color.color_007EFF) : getContext().getColor(R.color.black));
        tvRepeatOnce.setTextColor(repeatType == 16 ? getContext().getColor(R.color.color_007EFF) : getContext().getColor(R.color.black));
    }

    public interface CallBack {
        void onConfirm(int repeatType);
    }
}
