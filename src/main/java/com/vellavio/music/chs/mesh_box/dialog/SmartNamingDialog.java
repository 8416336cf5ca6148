/*
 * Shows a bottom-anchored dialog that names a smart rule: it displays the rule's condition and
 * action images, lets the user type a name, and returns that name through CallBack. The caller
 * sets the name, timer type, images and callback before the first show. That first show runs
 * onCreate, which inflates the layout and calls initView once; initView reads the image fields and
 * installs the input filters and listeners. show then fills the text field with the preset name,
 * and the text watcher keeps confirm enabled only while the field is non-empty.
 */
package com.vellavio.music.chs.mesh_box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellavio.music.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SmartNamingDialog extends Dialog {

    private ImageView ivSceneCondition;
    private ImageView ivSceneConditionMore;
    private ImageView ivSceneAction;
    private ImageView ivSceneActionMore;
    private EditText etSmartName;
    private ImageView ivNameClear;
    private TextView tvCancel;
    private TextView tvConfirm;

    /**
     * Read on every show, unlike the image fields, which initView reads only once.
     */
    private String name = "";
    /**
     * Chooses the built-in condition icon when no condition image URL is given: 1, 2 and 3 each
     * map to an icon, and any other value leaves the layout's default.
     */
    private int timerType;
    private String conditionImage;
    private boolean conditionMore;
    private String actionImage;
    private boolean actionMore;
    private CallBack callBack;

    public SmartNamingDialog(@NonNull Context context) {
        super(context);
    }

    public SmartNamingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SmartNamingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimerType(int timerType) {
        this.timerType = timerType;
    }

    public void setImage(String conditionImage, boolean conditionMore, String actionImage, boolean actionMore) {
        this.conditionImage = conditionImage;
        this.conditionMore = conditionMore;
        this.actionImage = actionImage;
        this.actionMore = actionMore;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mesh_smart_naming);
        initView();
    }

    @Override
    public void show() {
        // Window size and bottom gravity are set before super.show so the dialog opens full width
        // along the bottom edge.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        super.show();
        // This comes after super.show because the first show runs onCreate, and etSmartName is
        // null before that. Setting the text also fires the watcher, which sets the confirm state
        // from the preset name; the selection then puts the cursor at the end.
        etSmartName.setText(name);
        etSmartName.setSelection(name.length());
        // Posted so that focus and the keyboard request run after the window is attached;
        // SHOW_IMPLICIT only asks, so the system may decline to show the keyboard.
        etSmartName.post(() -> {
            etSmartName.requestFocus();
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.showSoftInput(etSmartName, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void initView() {
        ivSceneCondition = findViewById(R.id.iv_scene_condition);
        ivSceneConditionMore = findViewById(R.id.iv_scene_condition_more);
        ivSceneAction = findViewById(R.id.iv_scene_action);
        ivSceneActionMore = findViewById(R.id.iv_scene_action_more);
        etSmartName = findViewById(R.id.et_smart_name);
        ivNameClear = findViewById(R.id.iv_name_clear);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);

        // TextUtils.isEmpty covers both null and empty, so either falls back to a local icon
        // chosen by timerType.
        if (TextUtils.isEmpty(conditionImage)) {
            if (timerType == 1) {
                ivSceneCondition.setImageResource(R.mipmap.icon_mesh_smart_delay_device);
            } else if (timerType == 2) {
                ivSceneCondition.setImageResource(R.mipmap.icon_mesh_smart_daytime);
            } else if (timerType == 3) {
                ivSceneCondition.setImageResource(R.mipmap.icon_mesh_smart_night);
            }
        } else {
            // DiskCacheStrategy.ALL keeps both the downloaded image and the cropped image on disk
            // for later loads.
            Glide.with(getContext()).load(conditionImage).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(ivSceneCondition);
        }
        ivSceneConditionMore.setVisibility(conditionMore ? View.VISIBLE : View.GONE);

        if (TextUtils.isEmpty(actionImage)) {
            ivSceneAction.setImageResource(R.mipmap.icon_mesh_smart_delay);
        } else {
            Glide.with(getContext()).load(actionImage).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(ivSceneAction);
        }
        ivSceneActionMore.setVisibility(actionMore ? View.VISIBLE : View.GONE);

        // The first filter drops an insertion only when it is exactly one space, so typed spaces
        // vanish while pasted text such as "a b" keeps its space. The LengthFilter then caps the
        // name at 10 characters.
        etSmartName.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            if (source.equals(" ")) {
                return "";
            }
            return null;
        }, new InputFilter.LengthFilter(10)});
        etSmartName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character enables confirm; clearing the field, including through
                // ivNameClear, disables it again.
                if (s.length() > 0) {
                    tvConfirm.setClickable(true);
                    tvConfirm.setBackgroundResource(R.drawable.round_bg_mesh_22_007eff);
                } else {
                    tvConfirm.setClickable(false);
                    tvConfirm.setBackgroundResource(R.drawable.round_bg_mesh_22_50007eff);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ivNameClear.setOnClickListener(view -> etSmartName.setText(""));

        tvCancel.setOnClickListener(view -> dismiss());
        tvConfirm.setOnClickListener(view -> {
            callBack.onConfirm(etSmartName.getText().toString());
            dismiss();
        });
    }

    public interface CallBack {
        void onConfirm(String smartName);
    }
}
