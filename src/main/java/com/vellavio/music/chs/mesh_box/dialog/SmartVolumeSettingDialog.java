/*
 * Shows a bottom sheet with a single volume picker, titled with a scene name. The caller sets the
 * starting volume, the title and the callback before showing. initView applies them and wires the
 * buttons, and confirm reports the picker's value to the callback.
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
import com.vellavio.music.chs.mesh_box.view.NumberPicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SmartVolumeSettingDialog extends DialogFragment {
    private NumberPicker pickerVolume;
    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvConfirm;
    /**
     * Used as the starting value when setVolume is not called before the view is created.
     */
    private int volume = 20;
    private String scenesName;
    private CallBack callBack;

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setScenesName(String scenesName) {
        this.scenesName = scenesName;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mesh_smart_volume_setting, container, false);
        initView(view);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
    }

    private void initView(View view) {
        pickerVolume = view.findViewById(R.id.picker_volume);
        tvTitle = view.findViewById(R.id.tv_title);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirm = view.findViewById(R.id.tv_confirm);

        // A null scenesName gives an empty title.
        tvTitle.setText(scenesName);
        pickerVolume.setValue(volume);

        tvCancel.setOnClickListener(view1 -> dismiss());
        tvConfirm.setOnClickListener(view1 -> {
            // Dismisses before reporting, so the callback runs while the sheet is already closing;
            // the value is still read from the picker this class holds.
            dismiss();
            // callBack is null when the dialog was recreated, as on rotation.
            if (callBack != null) {
                callBack.onConfirm(pickerVolume.getValue());
            }
        });
    }

    public interface CallBack {
        void onConfirm(int volume);
    }
}
