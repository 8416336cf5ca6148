/*
 * A bottom sheet with a title and a name field. The title and the preset name are held in fields
 * until the views exist: setTitle updates the view only once onCreate has run, and setName takes
 * effect only in show(). A TextWatcher enables confirm only for a name that is not blank. Confirm
 * passes the trimmed text to the CallBack and then dismisses the dialog.
 */
package com.vellavio.music.chs.mesh_box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellavio.music.R;

/**
 * Bottom dialog for naming the gateway or a family member (GatewayManageActivity,
 * GatewayFamilyActivity), like SmartNamingDialog: setTitle and setName before show(); confirm, enabled
 * while the name is not blank, hands the trimmed name to the CallBack.
 */
public class GatewayNamingDialog extends Dialog {
    private TextView tvTitle;
    private EditText etName;
    private TextView tvConfirm;
    /**
     * Never null; the setters map null to "".
     */
    private String title = "";
    private String name = "";
    private CallBack callBack;

    public GatewayNamingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        // Before the first show the view is not yet inflated; onCreate then applies the stored
        // title.
        if (tvTitle != null) {
            tvTitle.setText(this.title);
        }
    }

    public void setName(String name) {
        // Only stored here; show() writes it into the field, so a call made after show has no
        // effect until the next show.
        this.name = name == null ? "" : name;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mesh_gateway_naming);
        tvTitle = findViewById(R.id.tv_title);
        etName = findViewById(R.id.et_name);
        ImageView ivNameClear = findViewById(R.id.iv_name_clear);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvTitle.setText(title);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, and switches the confirm button to its
                // disabled background.
                boolean ok = s.toString().trim().length() > 0;
                tvConfirm.setEnabled(ok);
                tvConfirm.setBackgroundResource(ok ? R.drawable.round_bg_mesh_22_007eff : R.drawable.round_bg_mesh_22_50007eff);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ivNameClear.setOnClickListener(v -> etName.setText(""));
        tvCancel.setOnClickListener(v -> dismiss());
        tvConfirm.setOnClickListener(v -> {
            String text = etName.getText().toString().trim();
            // Repeats the watcher's rule, in case the button was never disabled.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // With no CallBack set, confirm just dismisses the dialog.
            if (callBack != null) {
                callBack.onConfirm(text);
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        // Zero decor padding with full width and bottom gravity turns the dialog into a full-width
        // sheet at the bottom edge.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        // The first show() runs onCreate, so etName exists only after super.show(); setting the
        // text earlier would hit a null view.
        super.show();
        // setText runs the TextWatcher, so the confirm button's state follows the preset name; the
        // cursor is then placed at its end.
        etName.setText(name);
        etName.setSelection(name.length());
    }

    public interface CallBack {
        void onConfirm(String name);
    }
}
