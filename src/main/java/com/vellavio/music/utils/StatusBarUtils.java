package com.vellavio.music.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Status bar helpers: its height, and a content view with a coloured status-bar spacer on top.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Puts a spacer of the status bar's height, coloured by options, above contentView.
     *
     * @return [0] the new root (spacer + content), [1] the spacer
     */
    public static View[] initStatusBarView(Activity activity, View contentView, StatusBarOptions options, boolean isFragment) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        View statusView = new View(activity);
        String color = options.getStatusColor();
        statusView.setBackgroundColor(color != null ? Color.parseColor(color) : Color.WHITE);
        root.addView(statusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (!isFragment) {
            activity.getWindow().setStatusBarColor(options.getBottomStatusColor());
        }
        return new View[]{root, statusView};
    }
}
