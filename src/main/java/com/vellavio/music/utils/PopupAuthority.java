/*
 * Shows a full-width popup with a title and a body text, built from an inflated layout and pinned
 * to the top of the screen. Callers fill the two texts with setContent and display the popup with
 * showAsDropDown.
 */
package com.vellavio.music.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellavio.music.R;

public class PopupAuthority extends PopupWindow {

    private View popView;

    private TextView tv_title;
    private TextView tv_content;

    public PopupAuthority(Activity activity) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = inflater.inflate(R.layout.toast_authority_layout,null);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Color 0 has zero alpha, so the window background is transparent and only the inflated
        // layout shows.
        setBackgroundDrawable(new ColorDrawable(0));
        tv_title = (TextView) popView.findViewById(R.id.tv_toast_title);
        tv_content = (TextView) popView.findViewById(R.id.tv_toast_content);

    }

    public void setContent(String title, String content){
        tv_title.setText(title);
        tv_content.setText(content);
    }

    public void showAsDropDown(){
        // Despite the name, this does not drop below an anchor: it places the popup at the top
        // with zero offsets.
        showAtLocation(popView, Gravity.TOP, 0, 0);
    }
}
