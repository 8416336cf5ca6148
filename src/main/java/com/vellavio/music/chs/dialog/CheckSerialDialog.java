/*
 * A dialog that asks for an applicant name to request unlocking, titled by a result code set
 * beforehand. Code 1003 gets a fixed Chinese message, 1004 gets a string resource, and any other
 * code keeps the layout's title. The button handlers are attached in onResume and report through
 * the CallBack. The CallBack must be set before a click, or the handler throws
 * NullPointerException.
 */
package com.vellavio.music.chs.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vellavio.music.R;

/**
 * 权限控制-申请时的提示框
 */
public class CheckSerialDialog extends DialogFragment {

    private TextView tv_cancel,tv_confirm,tv_title;
    private CallBack callBack;

    private int code=0;
    private EditText et_username;
    public void setCode(int code){
        this.code = code;
    }
    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }
    /*1003本机解锁次数过多，需申请人工解锁
    1004该设备受区域管控限制，需申请解锁*/
    private String code1003="本机解锁次数过多，需申请人工解锁";
    private String code1004="该设备受区域管控限制，需申请解锁";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.cartdialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.dialog_checkserial, container, false);
        tv_title = root.findViewById(R.id.tv_title);
        et_username = root.findViewById(R.id.et_username);
        tv_cancel = root.findViewById(R.id.tv_cancel);
        tv_confirm = root.findViewById(R.id.tv_confirm);
        // Touching outside does not close it, so only the two buttons end the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (code==1003){
            tv_title.setText(code1003);
        }else if (code==1004){
            tv_title.setText(R.string.Serial_Dialog_Check_Control_Restriction);
        }
        // Attached on every resume, replacing the previous listeners rather than adding more.
        tv_cancel.setOnClickListener(view -> {
            callBack.onClick(false,"");
            dismiss();
        });
        tv_confirm.setOnClickListener(view -> {
            // An empty name reports false with a message and keeps the dialog open. Cancel instead
            // reports false with an empty string and closes.
            if (TextUtils.isEmpty(et_username.getText().toString())){
                callBack.onClick(false,"申请人不得少于1位");
                return;
            }
            callBack.onClick(true,et_username.getText().toString());
            dismiss();
        });
    }
    public interface  CallBack{
        void onClick(boolean isConfirm,String username);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
