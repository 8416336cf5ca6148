/*
 * A DialogFragment that shows a warning with a toggleable check image and two buttons, and reports
 * the toggle state and the chosen button to a listener. onCreateView makes the window transparent
 * and untitled, turns off cancelling by outside touch or the back key, and wires the views in
 * initView. Either button cancels the dialog and then calls the listener, but only when a listener
 * is set.
 */
package com.vellavio.music.chs.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.vellavio.music.R;

/**
 * 提示Dialog
 */
public class WarningDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener{
    /**
     * Starts true; each tap on imageView_next flips it, and its value is passed to the listener as
     * isChecked.
     */
    private boolean flag = true;
    private SetOnClickDialogListener mSetOnClickDialogListener;
    private ImageView imageView_next;
    private Button btn_argee,btn_cancel;

    /***
     * 设置弹窗监听
     *
     * @param listener
     */
    public void OnSetOnClickDialogListener(SetOnClickDialogListener listener) {
        this.mSetOnClickDialogListener = listener;
    }

    /***
     * 关闭弹窗
     */
    public void DialogCanle() {
        // Requires the dialog to exist; getDialog() is null before it is created.
        getDialog().cancel();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        System.out.println("BUG 是的撒的撒撒---"+keyCode);
        // Reports the back key as handled and every other key as unhandled.
        return  keyCode == KeyEvent.KEYCODE_BACK? true: false;
    }


    public WarningDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Makes the dialog ignore back presses and outside touches for cancelling, so it closes
        // only through the buttons or DialogCanle.
        setCancelable(false);
        View layout_warning = inflater.inflate(R.layout.layout_warning_dialog, container, false);
        initView(layout_warning);
        return layout_warning;
    }

    /**
     * 绑定布局
     *
     * @param V_WarningDialog
     */
    private void initView(View V_WarningDialog) {
        imageView_next = V_WarningDialog.findViewById(R.id.next_warning);
        btn_argee = V_WarningDialog.findViewById(R.id.btn_argee);
        btn_cancel = V_WarningDialog.findViewById(R.id.btn_cancel);


        imageView_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true pairs with the normal image and false with the pressed one, so after each
                // tap the image matches flag.
                if (flag) {
                    flag =false;
                    imageView_next.setImageResource(R.mipmap.chs_warning_press);
                }else {
                    flag = true;
                    imageView_next.setImageResource(R.mipmap.chs_warning_normal);
                }
            }
        });
        btn_argee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the buttons do nothing, not even close the dialog.
                if (mSetOnClickDialogListener != null){
                    getDialog().cancel();
                    // whichButton is true for agree and false for cancel; the dialog is cancelled
                    // before the listener runs.
                    mSetOnClickDialogListener.onClickDialogListener(flag,true);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSetOnClickDialogListener != null){
                    getDialog().cancel();
                    mSetOnClickDialogListener.onClickDialogListener(flag,false);
                }
            }
        });

    }

    public interface SetOnClickDialogListener {
        void onClickDialogListener(boolean isChecked, boolean whichButton);
    }
}
