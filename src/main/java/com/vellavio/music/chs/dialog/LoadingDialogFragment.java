/*
 * A DialogFragment that shows a spinning image, a fixed loading message and a percentage text, and
 * closes itself in response to a background thread's messages. onCreateView makes the window
 * transparent and untitled and disables cancel on outside touch. initView then starts the
 * animation, swallows the back key and launches a worker thread. The worker computes progress from
 * the toal and step fields every half second and posts text or cancel messages to mHandler, which
 * applies them on the handler's own thread where the views can be touched. When its loop ends, the
 * worker posts a final cancel that closes the dialog.
 */
package com.vellavio.music.chs.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavio.music.R;

/**
 * Loading Dialog
 */
public class LoadingDialogFragment extends DialogFragment {
    private View V_LoadingDialog;
    private SetOnClickDialogListener mSetOnClickDialogListener;
    private TextView TV_LoadShow, TV_loadMessage;
    private Dialog LoadingDialog,Loading;//加载Dialog
    /**
     * Message codes: 1 sets the percentage text, 2 cancels the dialog.
     */
    private static int MSG_What_Show_Val = 1;
    private static int MSG_What_Cancel = 2;

    /***
     * 设置加载弹窗监听
     *
     * @param listener
     */
    public void OnSetOnClickDialogListener(SetOnClickDialogListener listener) {
        this.mSetOnClickDialogListener = listener;
    }
    /***
     * 关闭加载弹窗
     */
    public void DialogCanle() {
        // Call only while the fragment's dialog exists; getDialog() is null before it is created.
        getDialog().cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A colour-0 drawable makes the window background fully transparent so only the inflated
        // layout is visible; the title feature is requested here, before the dialog's content is
        // set.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.chs_layout_loading_dialog, container, false);
        initView(view);
        initData();
        initClick();
        return view;
    }

    /**
     * 绑定布局
     *
     * @param V_LoadingDialog
     */
    private void initView(View V_LoadingDialog) {
        ImageView IV_Image = V_LoadingDialog.findViewById(R.id.id_loading_dialog_img);
        TV_LoadShow = V_LoadingDialog.findViewById(R.id.id_tv_progress);
        TV_loadMessage = V_LoadingDialog.findViewById(R.id.id_tv_loading_message);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.chs_cirle);
        LinearInterpolator lin = new LinearInterpolator();//创建一个插补器//
        animation.setInterpolator(lin);//为动画设置插补器//
        IV_Image.startAnimation(animation);  //开始动画//
        TV_loadMessage.setText("加载中");
        // step starts equal to toal, so the first computed progress is 0%.
        step = toal;


        // Returning true for the back key consumes it, so the user cannot dismiss the loader that
        // way; every other key passes through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
                if (keycode == KeyEvent.KEYCODE_BACK)
                    return true;
                return false;
            }
        });


        new Thread(new Runnable() {
            @Override
            public void run() {
                // Repeats every 500 ms while step is positive. Progress is (toal - step) / toal *
                // 100 truncated to an int: with toal 10 and step 4 that is 6 / 10 * 100 = 60, sent
                // as "60%".
                while (step > 0) {
                    float val = (float)(toal - step) / toal * 100;

                    String mVal=String.valueOf((int)(val))+"%";
                    Message message = new Message();
                    message.what = MSG_What_Show_Val;
                    message.obj = mVal;
                    mHandler.sendMessage(message);
                    // A value outside 0 to 100 also posts a cancel, while the loop keeps running.
                    if (val < 0f || val > 100f) {
                        Message MSG = new Message();
                        MSG.what = MSG_What_Cancel;
                        mHandler.sendMessage(MSG);
                    }
                    if (step == 0) {
                        Message messages = new Message();
                        messages.what = MSG_What_Show_Val;
                        messages.obj = "100%";
                        mHandler.sendMessage(messages);
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }

                // Sent once the loop exits, including when step is already zero at the start, so
                // the dialog closes itself.
                Message MSG = new Message();
                MSG.what = MSG_What_Cancel;
                mHandler.sendMessage(MSG);
            }
        }).start();


    }

    int toal = 0;

    int step = 0;
    /**
     * Created on the thread that constructs the fragment and bound to that thread's Looper, so
     * worker messages are handled there rather than on the worker thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                /**更新视图*/
                if (msg.what == MSG_What_Show_Val) {
                    TV_LoadShow.setText(String.valueOf(msg.obj));
                } else if (msg.what == MSG_What_Cancel) {
                    // The dialog may already be gone when a late message arrives, so the null
                    // check skips the cancel.
                    if (getDialog() != null) {
                        getDialog().cancel();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * 绑定监听条
     */
    private void initClick() {
    }


    /**
     * 获得传来的数据进行赋值
     */
    private void initData() {
    }



    public interface SetOnClickDialogListener {
        void onClickDialogListener(int where, boolean clear_add);
    }
}
