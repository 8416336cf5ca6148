/*
 * A yes-or-no dialog shown when authorization has already been requested; each button passes its
 * choice to the CallBack and then dismisses. The frameless style is set in onCreate, before the
 * view exists, and touching outside does not close the dialog. A CallBack must be set before
 * either button is pressed, or the click throws NullPointerException. The button listeners are
 * reattached on every resume.
 */
package com.vellavio.music.chs.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavio.music.R;

/**
 * 已申请授权
 */
public class HaveAppliedDialog extends DialogFragment {
    
    private TextView tv_cancel,tv_confirm;
    private CallBack callBack;


    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.cartdialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.dialog_have_applied, container, false);
        tv_cancel = root.findViewById(R.id.tv_cancel);
        tv_confirm = root.findViewById(R.id.tv_confirm);
        getDialog().setCanceledOnTouchOutside(false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        tv_cancel.setOnClickListener(view -> {
            callBack.onClick(false);
            dismiss();
        });
        tv_confirm.setOnClickListener(view -> {
            callBack.onClick(true);
            dismiss();
        });
    }
    public interface  CallBack{
        void onClick(boolean isConfirm);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
