/*
 * Shows a bottom sheet for picking an hour and minute for a timer. The caller presets both values
 * and the callback before showing. initView seeds the pickers with two-digit labels, and every
 * picker change reruns refreshUI, which puts the current pair, formatted by
 * MeshUtils.timerFormatString, into the header text. Confirm returns the pickers' current values,
 * not the preset fields.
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
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.view.NumberPicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SmartTimerSettingDialog extends DialogFragment implements NumberPicker.Formatter {
    private TextView tvTimerSetting;
    private NumberPicker pickerHour;
    private NumberPicker pickerMinute;
    private TextView tvCancel;
    private TextView tvConfirm;
    /**
     * Read only by initView, so setting them after the view exists does not move the pickers.
     */
    private int valueHour;
    private int valueMinute;
    private CallBack callBack;

    public void setValueHour(int valueHour) {
        this.valueHour = valueHour;
    }

    public void setValueMinute(int valueMinute) {
        this.valueMinute = valueMinute;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mesh_smart_timer_setting, container, false);
        initView(view);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
    }

    private void initView(View view) {
        tvTimerSetting = view.findViewById(R.id.tv_timer_setting);
        pickerHour = view.findViewById(R.id.picker_hour);
        pickerMinute = view.findViewById(R.id.picker_minute);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirm = view.findViewById(R.id.tv_confirm);

        pickerHour.setFormatter(this);
        // Registered before setValue; the explicit refreshUI at the end of initView fills the
        // header whether or not setValue triggers this listener.
        pickerHour.setOnValueChangedListener((picker, oldVal, newVal) -> refreshUI());
        pickerHour.setValue(valueHour);

        pickerMinute.setFormatter(this);
        pickerMinute.setOnValueChangedListener((picker, oldVal, newVal) -> refreshUI());
        pickerMinute.setValue(valueMinute);

        tvCancel.setOnClickListener(view1 -> dismiss());
        tvConfirm.setOnClickListener(view1 -> {
            if (callBack != null) {
                // Reads the pickers rather than valueHour and valueMinute, so the callback gets
                // the user's last scroll position.
                callBack.onConfirm(pickerHour.getValue(), pickerMinute.getValue());
            }
            dismiss();
        });

        refreshUI();
    }

    @Override
    public String format(int value) {
        String temp = String.valueOf(value);
        // Single digits gain a leading zero: 9 shows as "09", while 23 stays "23".
        return value < 10 ? ("0" + temp) : temp;
    }

    private void refreshUI() {
        tvTimerSetting.setText(MeshUtils.timerFormatString(pickerHour.getValue(), pickerMinute.getValue()));
    }

    public interface CallBack {
        void onConfirm(int hour, int minute);
    }
}
