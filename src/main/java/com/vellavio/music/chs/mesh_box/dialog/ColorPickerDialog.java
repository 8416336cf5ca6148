/*
 * Bottom-sheet dialog that lets the user pick a colour on a ColorPickerView, previews it as the
 * border of a rounded swatch, and returns it through a callback. The confirm button starts
 * disabled and semi-transparent. The first colour event from the picker enables it, and every
 * event updates the preview stroke and the stored colour. Confirm passes the last stored colour to
 * the callback and then dismisses.
 */
package com.vellavio.music.chs.mesh_box.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.view.ColorPickerView;
import com.vellavio.music.utils.SizeUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ColorPickerDialog extends DialogFragment {
    /**
     * Whether confirm has already been enabled; while it is false, the next colour event runs the
     * enable step once and sets it.
     */
    private boolean isActionMove;
    private CallBack callBack;

    private ColorPickerView colorPickerView;
    private ImageView imageView;
    private TextView tv_cancel, tv_confirm;

    /**
     * Last colour reported by the picker; stays 0 until the picker fires its listener.
     */
    private int mColor;

    public void setActionMove(boolean actionMove) {
        isActionMove = actionMove;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the window background so only the inflated layout's own shape shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_mesh_color_picker, container, false);
        colorPickerView = view.findViewById(R.id.color_picker);
        imageView = view.findViewById(R.id.iv_color);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        init();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
    }

    public void init() {
        // One drawable is reused for every colour event: a white rectangle with 5dp corners whose
        // 1dp stroke takes the picked colour.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(SizeUtil.dp2px(getActivity(), 5));
        gradientDrawable.setColor(getContext().getColor(R.color.white));
        colorPickerView.setListener(color -> {
            if (!isActionMove) {
                isActionMove = true;
                tv_confirm.setClickable(true);
                tv_confirm.setBackgroundResource(R.drawable.round_bg_mesh_22_007eff);
            }
            gradientDrawable.setStroke(SizeUtil.dp2px(getActivity(), 1), color);
            imageView.setBackground(gradientDrawable);
            mColor = color;
        });
        tv_cancel.setOnClickListener(v -> dismiss());
        tv_confirm.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onClick(mColor);
            }
            dismiss();
        });
        // Set after the click listener is attached because attaching a click listener makes a view
        // clickable; reversing the order would leave confirm enabled before any colour is picked.
        tv_confirm.setClickable(false);
        tv_confirm.setBackgroundResource(R.drawable.round_bg_mesh_22_50007eff);
    }

    public interface CallBack {
        void onClick(int color);
    }
}
