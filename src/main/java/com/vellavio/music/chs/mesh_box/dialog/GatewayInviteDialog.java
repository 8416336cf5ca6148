/*
 * Bottom-anchored, full-width dialog that collects a name and a phone number and passes both
 * strings to a callback on confirm. onCreate inflates the layout and wires the fields; show sizes
 * the window, then focuses the name field and asks for the soft keyboard. Two text watchers keep
 * confirm enabled only while both fields are non-empty, each checking its own new text against the
 * other field's current text. Spaces typed into the name are dropped and the name is capped at 10
 * characters; the clear icons empty their field, which through the watchers disables confirm
 * again.
 */
package com.vellavio.music.chs.mesh_box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellavio.music.R;

public class GatewayInviteDialog extends Dialog {
    private EditText etInviteName, etInvitePhone;
    private ImageView ivNameClear, ivPhoneClear;
    private TextView tvCancel, tvConfirm;

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public GatewayInviteDialog(@NonNull Context context) {
        super(context);
    }

    public GatewayInviteDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GatewayInviteDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mesh_gateway_invite);
        initView();
    }

    @Override
    public void show() {
        // Padding is cleared and width set to MATCH_PARENT before super.show() so the window spans
        // the screen edge to edge and sits at the bottom.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        super.show();
        // Posted so focus and the keyboard request run on a later pass of the message loop, after
        // the window has been shown.
        etInviteName.post(() -> {
            etInviteName.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(etInviteName, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void initView() {
        etInviteName = findViewById(R.id.et_invite_name);
        etInvitePhone = findViewById(R.id.et_invite_phone);
        ivNameClear = findViewById(R.id.iv_name_clear);
        ivPhoneClear = findViewById(R.id.iv_phone_clear);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        // When the inserted text equals a single space, returning an empty string replaces it with
        // nothing; returning null keeps the input unchanged.
        InputFilter nameFilter = (source, start, end, dest, dstart, dend) -> {
            if (source.equals(" ")) {
                return "";
            }
            return null;
        };
        // The space filter runs before LengthFilter(10), which cuts off anything past 10
        // characters.
        etInviteName.setFilters(new InputFilter[]{nameFilter, new InputFilter.LengthFilter(10)});
        etInviteName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "A" as the name while the phone is empty leaves confirm
                // disabled; typing a digit into the phone then enables it through the other
                // watcher.
                if (s.length() > 0 && etInvitePhone.getText().length() > 0) {
                    tvConfirm.setClickable(true);
                    tvConfirm.setBackgroundResource(R.drawable.round_bg_mesh_22_007eff);
                } else {
                    tvConfirm.setClickable(false);
                    tvConfirm.setBackgroundResource(R.drawable.round_bg_mesh_22_50007eff);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //do nothing
            }
        });
        etInvitePhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the name check, so either field's edits re-evaluate both fields.
                if (s.length() > 0 && etInviteName.getText().length() > 0) {
                    tvConfirm.setClickable(true);
                    tvConfirm.setBackgroundResource(R.drawable.round_bg_mesh_22_007eff);
                } else {
                    tvConfirm.setClickable(false);
                    tvConfirm.setBackgroundResource(R.drawable.round_bg_mesh_22_50007eff);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //do nothing
            }
        });
        // Setting empty text fires the matching watcher, which disables confirm.
        ivNameClear.setOnClickListener(v -> etInviteName.setText(""));
        ivPhoneClear.setOnClickListener(v -> etInvitePhone.setText(""));
        tvCancel.setOnClickListener(v -> dismiss());
        tvConfirm.setOnClickListener(v -> {
            // The name and phone are passed exactly as typed, then the dialog closes.
            callBack.onConfirm(etInviteName.getText().toString(), etInvitePhone.getText().toString());
            dismiss();
        });
        // Runs after the listener is attached, since setting a click listener makes the view
        // clickable; confirm starts enabled only if both fields already hold text.
        tvConfirm.setClickable(etInviteName.getText().length() > 0 && etInvitePhone.getText().length() > 0);
    }

    public interface CallBack {
        void onConfirm(String name, String phone);
    }
}
