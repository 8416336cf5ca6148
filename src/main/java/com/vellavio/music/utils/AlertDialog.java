/*
 * Builds a rounded, iOS-style confirm dialog in code instead of from a layout. builder() creates a
 * white card with a bold centred title, a message and two equal-width buttons, and puts it in a
 * Dialog that is 80% of the screen wide. The setters then fill in parts and make them visible. The
 * button setters only record in showPos and showNeg that their button is wanted, and show()
 * applies those flags just before displaying. builder() must run before any other method, because
 * every view and the dialog are created there.
 */
package com.vellavio.music.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS 风格的确认对话框：builder() 之后链式设置标题、内容和按钮，没有设置的部分不显示
 */
public class AlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnNeg;
    private Button btnPos;
    /**
     * Button visibility is decided only in show(). These flags record which buttons a setter asked
     * for.
     */
    private boolean showNeg = false;
    private boolean showPos = false;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Creates every view and the dialog from scratch. A second call replaces them all, so text and
     * listeners set before it are lost.
     */
    public AlertDialog builder() {
        int pad = SizeUtil.dp2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is half the others, e.g. 16dp on three sides and 8dp below.
        layout.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(SizeUtil.dp2px(context, 12));
        layout.setBackground(background);

        txtTitle = new TextView(context);
        txtTitle.setTextColor(Color.BLACK);
        txtTitle.setTextSize(18);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        txtTitle.setGravity(Gravity.CENTER);
        layout.addView(txtTitle);

        txtMsg = new TextView(context);
        txtMsg.setTextColor(Color.DKGRAY);
        txtMsg.setTextSize(15);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setPadding(0, pad / 2, 0, pad / 2);
        layout.addView(txtMsg);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btnNeg = new Button(context);
        btnNeg.setTextColor(Color.DKGRAY);
        btnPos = new Button(context);
        btnPos.setTextColor(Color.rgb(0x18, 0x9f, 0xee));
        // Width 0 with weight 1 splits the row evenly between the two buttons. When one button is
        // GONE, the other takes the whole row.
        buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnPos, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);

        dialog = new Dialog(context);
        // The card is 80% of the screen width, e.g. 864 px on a 1080 px screen, and its height
        // follows the content.
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                (int) (SizeUtil.getScreenWidth(context) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent window background lets the card's rounded corners show instead of the
        // default dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return this;
    }

    /**
     * 先隐藏标题、内容和按钮，之后设置的部分才显示
     */
    public AlertDialog setGone() {
        // After builder() the title and message are visible, so without this call an unset one
        // stays in the layout as an empty view. The button flags are reset too, so show() hides
        // any button not set again afterwards.
        txtTitle.setVisibility(View.GONE);
        txtMsg.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        showNeg = false;
        showPos = false;
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPos = true;
        btnPos.setText(text);
        // Runs the caller's listener first and then always dismisses. A null listener just closes
        // the dialog.
        btnPos.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNeg = true;
        btnNeg.setText(text);
        btnNeg.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }

    /**
     * Button visibility set by setGone is overridden here either way, from the recorded flags.
     */
    public void show() {
        btnPos.setVisibility(showPos ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNeg ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
