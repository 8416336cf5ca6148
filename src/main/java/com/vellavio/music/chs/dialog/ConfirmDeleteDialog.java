/*
 * A confirmation dialog for a delete action, with a title and an optional confirm-button label set
 * before it shows. Both are applied in onResume from the stored fields, so values set while the
 * dialog is visible appear only after the next resume. Cancel only dismisses; confirm calls the
 * callback when one is present and then dismisses.
 */
package com.vellavio.music.chs.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavio.music.R;

/**
 * 删除
 */
public class ConfirmDeleteDialog extends DialogFragment {

    private TextView tv_cancel,tv_confirm,tvDeleteTitle;
    private CallBack callBack;
    private String title,confirm;

    public void setTitle(String title){
        this.title = title;
    }
    public void setConfirm(String confirm){
        this.confirm = confirm;
    }
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = inflater.inflate(R.layout.dialog_mesh_node_delete,container,false);
        tvDeleteTitle = root.findViewById(R.id.tv_delete_title);
        tv_cancel = root.findViewById(R.id.tv_cancel);
        tv_confirm = root.findViewById(R.id.tv_confirm);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null title leaves the text empty, and an empty confirm label keeps the layout's
        // default button text.
        tvDeleteTitle.setText(title);
        if(!TextUtils.isEmpty(confirm)){
            tv_confirm.setText(confirm);
        }
        tv_cancel.setOnClickListener(view -> dismiss());
        tv_confirm.setOnClickListener(view -> {
            // Runs before dismiss. callBack is null when the dialog was recreated, as on rotation.
            if (callBack != null) {
                callBack.onClick();
            }
            dismiss();
        });
    }
    public interface CallBack{
        void onClick();
    }
  
}
