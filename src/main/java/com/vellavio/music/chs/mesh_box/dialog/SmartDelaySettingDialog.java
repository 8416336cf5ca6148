/*
 * Lets the user pick a delay as minutes and seconds in a bottom sheet, then turns it into a
 * SmartOrderBean command handed to the caller. The caller sets the starting values and the
 * callback before showing. onCreateDialog supplies the BottomSheetDialog, and onCreateView
 * inflates the layout and runs initView, which seeds the two pickers and wires the buttons. Each
 * picker change reruns flashConfirm, which keeps confirm disabled while both values are zero.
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
import com.vellavio.music.chs.mesh_box.bean.SmartOrderBean;
import com.vellavio.music.chs.mesh_box.view.NumberPicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SmartDelaySettingDialog extends DialogFragment implements NumberPicker.Formatter {
    private NumberPicker pickerMinute;
    private NumberPicker pickerSecond;
    private TextView tvCancel;
    private TextView tvConfirm;
    /**
     * These are read only once, in initView, so they must be set before the view is created; later
     * calls do not move the pickers.
     */
    private int valueMinute;
    private int valueSecond;
    private CallBack callBack;

    public void setValueMinute(int valueMinute) {
        this.valueMinute = valueMinute;
    }

    public void setValueSecond(int valueSecond) {
        this.valueSecond = valueSecond;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mesh_smart_delay_setting, container, false);
        initView(view);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
    }

    private void initView(View view) {
        pickerMinute = view.findViewById(R.id.picker_minute);
        pickerSecond = view.findViewById(R.id.picker_second);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirm = view.findViewById(R.id.tv_confirm);

        // The class's own format pads the picker labels to two digits.
        pickerMinute.setFormatter(this);
        pickerMinute.setOnValueChangedListener((picker, oldVal, newVal) -> flashConfirm());
        pickerMinute.setValue(valueMinute);

        pickerSecond.setFormatter(this);
        pickerSecond.setOnValueChangedListener((picker, oldVal, newVal) -> flashConfirm());
        pickerSecond.setValue(valueSecond);

        tvCancel.setOnClickListener(view1 -> dismiss());
        tvConfirm.setOnClickListener(view1 -> {
            SmartOrderBean smartOrderBean = new SmartOrderBean();
            smartOrderBean.setMeshDeviceType(0xFFFF);
            smartOrderBean.setMeshWaveId(0);
            // The order is eight ints whose fourth and fifth entries carry the chosen minute and
            // second, and whose other entries are fixed; for example 2 min 5 s puts 2 at index 3
            // and 5 at index 4.
            smartOrderBean.setOrderArray(new int[]{0x86, 0x10, 0, pickerMinute.getValue(), pickerSecond.getValue(), 0, 0, 0});
            // callBack is null when the dialog was recreated, as on rotation.
            if (callBack != null) {
                callBack.onConfirm(smartOrderBean);
            }
            dismiss();
        });

        // This runs after setOnClickListener because attaching a click listener makes the view
        // clickable again. It sets the starting enabled state from the seeded values, so 0 and 0
        // leave confirm unclickable.
        flashConfirm();
    }

    @Override
    public String format(int value) {
        String temp = String.valueOf(value);
        // Pads single digits: 7 gives "07", while 15 stays "15".
        return value < 10 ? ("0" + temp) : temp;
    }

    private void flashConfirm() {
        // Both values at or below zero means no delay, so confirm is made unclickable and drawn
        // with the faded background; any non-zero field enables it.
        if (pickerMinute.getValue() <= 0 && pickerSecond.getValue() <= 0) {
            tvConfirm.setClickable(false);
            tvConfirm.setBackgroundResource(R.drawable.round_bg_mesh_22_50007eff);
        } else {
            tvConfirm.setClickable(true);
            tvConfirm.setBackgroundResource(R.drawable.round_bg_mesh_22_007eff);
        }
    }

    public interface CallBack {
        void onConfirm(SmartOrderBean timerOrder);
    }
}
