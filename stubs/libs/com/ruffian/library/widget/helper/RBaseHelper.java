// Stand-in for RWidgetHelper: the background helper of the R* views (fill colour and border).
package com.ruffian.library.widget.helper;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Draws the view's background as a shape with the "normal" fill colour and border. The view keeps
 * its own background until a setter is called.
 */
public class RBaseHelper {

    private final View view;
    private int backgroundColorNormal;
    private int borderColorNormal;
    private int borderWidthNormal;
    private GradientDrawable background;

    public RBaseHelper(View view) {
        this.view = view;
    }

    public int getBackgroundColorNormal() {
        return backgroundColorNormal;
    }

    public void setBackgroundColorNormal(int color) {
        backgroundColorNormal = color;
        apply();
    }

    public int getBorderColorNormal() {
        return borderColorNormal;
    }

    public void setBorderColorNormal(int color) {
        borderColorNormal = color;
        apply();
    }

    public int getBorderWidthNormal() {
        return borderWidthNormal;
    }

    public void setBorderWidthNormal(int width) {
        borderWidthNormal = width;
        apply();
    }

    private void apply() {
        if (background == null) background = new GradientDrawable();
        background.setColor(backgroundColorNormal);
        background.setStroke(borderWidthNormal, borderColorNormal);
        view.setBackground(background);
    }
}
