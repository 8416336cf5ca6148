/*
 * Builds a row of six bordered digit boxes and lays a transparent, cursorless number EditText over
 * the whole view, so the field takes the input while the boxes show what it holds. Each text
 * change is copied box by box in afterTextChanged, which then tells the listener, if one is set,
 * whether the code is complete. clearEditText empties the field, which runs the same path, so it
 * blanks the boxes and reports an incomplete code.
 */
package com.vellavio.music.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input for a six-digit code: one box per digit over a hidden EditText that takes the typing.
 * The listener hears verificationCodeComplete(code) once all digits are in, and
 * verificationCodeIncomplete() on every change that leaves fewer digits.
 */
public class VerificationCodeView extends FrameLayout {
    /**
     * Sets the number of boxes, the field's length limit and the length that counts as complete,
     * so all three change together.
     */
    private static final int CODE_LENGTH = 6;
    private final TextView[] mBoxes = new TextView[CODE_LENGTH];
    private final EditText mEditText;
    private OnVerificationCodeCompleteListener mListener;

    public interface OnVerificationCodeCompleteListener {
        void verificationCodeComplete(String code);

        void verificationCodeIncomplete();
    }

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes below are dp turned into pixels by this density: at density 2 the 44 dp box height
        // becomes 88 px and each 4 dp margin 8 px.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(Math.round(density), Color.GRAY);
            border.setCornerRadius(4 * density);
            box.setBackground(border);
            // Width 0 with weight 1 splits the row's width equally among the six boxes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Math.round(44 * density), 1);
            lp.setMargins(Math.round(4 * density), 0, Math.round(4 * density), 0);
            row.addView(box, lp);
            mBoxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter cuts any input past six digits, pasted text included, so
        // afterTextChanged never sees more characters than there are boxes.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        mEditText.setBackground(null);
        // Transparent text and no cursor hide the field's own drawing; added after the row, it
        // sits on top and takes the touches.
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setCursorVisible(false);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Fills box i with the i-th character or blanks it: text "12" puts 1 and 2 in
                    // the first two boxes and clears the other four, which also undoes deleted
                    // digits.
                    mBoxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
                }
                // Without a listener the boxes still update; only the callbacks are skipped.
                if (mListener == null) return;
                // Exactly six digits reports the code; any shorter text, the empty text from
                // clearEditText included, reports incomplete, so the listener hears it on every
                // such edit, not just once.
                if (code.length() == CODE_LENGTH) {
                    mListener.verificationCodeComplete(code);
                } else {
                    mListener.verificationCodeIncomplete();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null turns the callbacks off.
     */
    public void setOnVerificationCodeCompleteListener(OnVerificationCodeCompleteListener listener) {
        mListener = listener;
    }

    /** Empties the input, e.g. after a wrong code. */
    public void clearEditText() {
        mEditText.setText("");
    }
}
