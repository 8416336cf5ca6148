/*
 * A DialogFragment that shows a device code and QR image for an unlock request and checks a code
 * typed into a VerificationCodeView. onResume derives a 32-character MD5 string from the device
 * UDID and the serial set by setApply_serial. It shows that string as text and as a QR bitmap, and
 * enables confirm only once the code view reports a full code. Confirm compares the typed code
 * with the value StringUtil.md5ToSixDigits derives from the MD5. Wrong codes increase a failure
 * count and, from the third, start a lock countdown. Both the count and the remaining lock seconds
 * are stored in Hawk, so they survive closing and reopening the dialog.
 */
package com.vellavio.music.chs.dialog;

import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavio.music.R;
import com.vellavio.music.utils.QRCodeUtil;
import com.vellavio.music.utils.StringUtil;
import com.vellavio.music.utils.ToastUtil;
import com.vellavio.music.view.VerificationCodeView;
import com.orhanobut.hawk.Hawk;

public class UnlockCodeDialog extends DialogFragment {
    /**
     * Hawk keys for the persisted failure count and the remaining lock seconds.
     */
    private static String ERROR_NUM_TEXT = "ERROR_NUM_TEXT";
    private static String TOTAL_TIME_TEXT = "TOTAL_TIME_TEXT";
    private CallBack callBack;
    private ImageView ivCode;
    private TextView tv_cancel,tv_confirm,tvMD5,tvUnlockSecond;
    private String str32MD5 = "";
    private String verificationCode = "";
    private VerificationCodeView codeview;


    /**
     * Failure count, loaded from Hawk in onResume and saved after each wrong code.
     */
    int ERROER_NUM;
    /**
     * Remaining lock time in seconds; the countdown rewrites it on every tick.
     */
    long TOTAL_TIME;
    private CountDownTimer countDownTimer = null;


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
    private String apply_serial;
    public void setApply_serial(String apply_serial) {
        this.apply_serial = apply_serial;
    }
    private String qr_url="https://ap-serial.company.example/webpack/#/MobileEnd?";


    public UnlockCodeDialog() {
    }

    public  interface CallBack{
        void onClick(boolean isunlock);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the fragment builds its dialog, so that it applies.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.cartdialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_unlock_code, container, false);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tvMD5=view.findViewById(R.id.tv_MD5);
        codeview =view.findViewById(R.id.code);
        tvUnlockSecond =view.findViewById(R.id.tv_second);
        ivCode =view.findViewById(R.id.iv_code);
        getDialog().setCanceledOnTouchOutside(false);
        // A positive stored value means a lock was still running when the dialog last closed, so
        // the countdown resumes from it.
        TOTAL_TIME = Hawk.get(TOTAL_TIME_TEXT, 0L);
        if (TOTAL_TIME>0){
            CountDown();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ERROER_NUM = Hawk.get(ERROR_NUM_TEXT, 0);

        tv_cancel.setOnClickListener(view -> {
            System.out.println("==BUG==  tv_cancel.setOnClickListener");
            // callBack must be set before the dialog is shown; it is called without a null check.
            callBack.onClick(false);
            dismiss();
        });

        tv_confirm.setOnClickListener(view -> {
            System.out.println("==BUG==  tv_cancel.setOnClickListener");
            //对比
            if (!TextUtils.isEmpty(str32MD5) && !TextUtils.isEmpty(verificationCode)) {
                if (StringUtil.md5ToSixDigits(str32MD5).equals(verificationCode)){
                    // A correct code resets the stored failure count to zero.
                    Hawk.put(ERROR_NUM_TEXT, 0);
                    callBack.onClick(true);
                    dismiss();
                }else {
                    codeview.clearEditText();
                    ERROER_NUM++;
                    // From the third failure, each one extends the lock by 30 seconds times
                    // (failures - 2): the third adds 30, the fourth 60, the fifth 90. Earlier
                    // failures instead show how many tries remain, 3 - failures, which is 2 after
                    // the first.
                    if (ERROER_NUM >=3){
                        TOTAL_TIME=TOTAL_TIME+(30*(ERROER_NUM-2));
                        CountDown();
                    }else {
                        ToastUtil.showToast(String.format(getActivity().getString(R.string.Serial_Dialog_error_code), String.valueOf(3-ERROER_NUM)));
                    }
                    Hawk.put(ERROR_NUM_TEXT, ERROER_NUM);
                }
            }

        });

        // Must come after setOnClickListener, which makes the view clickable again; confirm stays
        // disabled until the code view reports a full code.
        tv_confirm.setClickable(false);
        //先获取UDID
        String udid=StringUtil.getUDID(getActivity());
        //加密32位
        str32MD5= StringUtil.getMD5Str(udid+apply_serial);
        // The QR content is the base URL followed by the MD5 and the agent id as query parameters,
        // drawn at 420 by 420 pixels.
        Bitmap bitmap=QRCodeUtil.createQRCodeBitmap(qr_url+"cryptographicStr="+str32MD5+"&agentId="+StringUtil.agentID,420,420);
        ivCode.setImageBitmap(bitmap);
        ivCode.setOnLongClickListener(view-> {
            ApplyUnlockDialog.saveBitmap(getContext(), bitmap);
            return true;
        });
        tvMD5.setText(str32MD5);
        // Long-pressing the code text copies it to the clipboard as plain text and confirms with a
        // toast.
        tvMD5.setOnLongClickListener(view-> {
            String text=tvMD5.getText().toString();
            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
            ToastUtil.showToast(getActivity().getString(R.string.Serial_Dialog_Copied_text));
            return true;
        });
        codeview.setOnVerificationCodeCompleteListener(new VerificationCodeView.OnVerificationCodeCompleteListener() {
            @Override
            public void verificationCodeComplete(String s) {
                System.out.println("==BUG==  verificationCodeComplete");
                verificationCode=s;
                tv_confirm.setTextColor(getResources().getColor(R.color.red));
                tv_confirm.setClickable(true);
            }
            @Override
            public void verificationCodeIncomplete() {
                System.out.println("==BUG==  verificationCodeIncomplete");
                tv_confirm.setTextColor(getResources().getColor(R.color.gray));
                tv_confirm.setClickable(false);
            }
        });

    }


    public void CountDown(){
        // Counts down TOTAL_TIME seconds, ticking once a second.
        countDownTimer = new CountDownTimer(TOTAL_TIME * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDownTimerTick(millisUntilFinished);
            }
            @Override
            public void onFinish() {
                CountDownTimerFinish();
            }
        }.start();
    }

    private void CountDownTimerTick(long millisUntilFinished) {
        // Shows one second more than the whole seconds left: at 29500 ms left it shows 30, while
        // 29 is stored as the remaining time.
        tvUnlockSecond.setText(StringUtil.getTimeData((millisUntilFinished/1000)+1));
        tvUnlockSecond.setVisibility(View.VISIBLE);
        TOTAL_TIME=(millisUntilFinished/1000);
        Hawk.put(TOTAL_TIME_TEXT, TOTAL_TIME);
    }

    private void CountDownTimerFinish() {
        tvUnlockSecond.setVisibility(View.GONE);
        // Clears both the field and the stored value so a reopened dialog does not resume a
        // countdown.
        TOTAL_TIME=0;
        Hawk.put(TOTAL_TIME_TEXT,0L);
    }
    @Override
    public void onDestroyView() {
        // Stops ticks that would otherwise write to views destroyed with this fragment; the
        // seconds saved at the last tick stay in Hawk.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }
}
