/*
 * Shows a bottom-sheet picker with seven labelled choices and reports the chosen position to a
 * caller-supplied callback. The caller sets the starting position with setVolume and the listener
 * with setCallBack before the dialog is shown, because both are read only when initView builds the
 * view. onCreateDialog supplies a BottomSheetDialog, onCreateView inflates and wires the layout,
 * and the confirm button hands the picker's current value back.
 */
package com.vellavio.music.chs.mesh_box.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.view.NumberPicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class AromaCycleDialog extends DialogFragment {
    private CallBack callBack;
    private NumberPicker pickerVolume;
    private TextView tvTitle, tvCancel, tvConfirm;
    /**
     * Starting picker position; stays 0, the first label, unless setVolume is called before the
     * view is created.
     */
    private int volume = 0;

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mesh_aroma_cycle, container, false);
        initView(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
    }

    private void initView(View view) {
        pickerVolume = view.findViewById(R.id.picker_volume);
        tvTitle = view.findViewById(R.id.tv_title);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        // Seven labels, listed in the order the picker shows them.
        pickerVolume.setDisplayedValues(new String[]{getActivity().getString(R.string.mesh_aroma_hours0),
                getActivity().getString(R.string.mesh_aroma_hours1),getActivity().getString(R.string.mesh_aroma_hours2),
                getActivity().getString(R.string.mesh_aroma_hours3),getActivity().getString(R.string.mesh_aroma_hours4),
                getActivity().getString(R.string.mesh_aroma_hours5),getActivity().getString(R.string.mesh_aroma_hours6),});
        // Applied after the labels so the starting position refers to this label list.
        pickerVolume.setValue(volume);
        tvCancel.setOnClickListener(v -> dismiss());
        // Confirm closes the sheet and then passes the picker value; with no callback set it only
        // closes.
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) {
                callBack.onConfirm(pickerVolume.getValue());
            }
        });
    }

    public interface CallBack {
        void onConfirm(int volume);
    }
}
