/*
 * Wraps a plain Dialog that shows an optional title and message at 85% of the screen width.
 * Callers must call builder before setTitle, setMsg, setCancelable or show, because those use the
 * views and the dialog that builder creates. The setters only record which parts to show; show
 * applies that in setLayout and then displays the dialog. isShowing and dismiss both tolerate a
 * dialog that was never built.
 */
package com.vellavio.music.chs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavio.music.R;

public class DemoVersionDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_title;
    private TextView txt_msg;
    private boolean showTitle = false;
    private boolean showMsg = false;
    private Display display;
    public DemoVersionDialog(Context context) {
        this.context = context;
        // The display is captured once here, and its width when builder runs sets the dialog
        // width.
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public DemoVersionDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.demo_veision_dialog, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        setGone();
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // After the content is set, the background layout is sized to 85% of the display width,
        // truncated to int; for example, 1080 px gives 918 px.
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));


        return this;
    }
    public DemoVersionDialog setGone(){
        // Before builder runs the views do not exist, so only the flags are reset.
        if(lLayout_bg!=null){
            txt_title.setVisibility(View.GONE);
            txt_msg.setVisibility(View.GONE);
        }
        showTitle = false;
        showMsg = false;
        return this;
    }
    public DemoVersionDialog setTitle(String title) {
        showTitle = true;
        txt_title.setText(title);
        return this;
    }
    public DemoVersionDialog setMsg(String msg) {
        showMsg = true;
        txt_msg.setText(msg);
        return this;
    }
    public DemoVersionDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }
    private void setLayout() {
        // With neither part set, the title view is shown with empty text instead of leaving both
        // views hidden.
        if (!showTitle && !showMsg) {
            txt_title.setText("");
            txt_title.setVisibility(View.VISIBLE);
        }

        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }

        if (showMsg) {
            txt_msg.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        setLayout();
        dialog.show();
    }
    public boolean isShowing(){
        return dialog!=null&&dialog.isShowing();
    }
    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }

    }
}
