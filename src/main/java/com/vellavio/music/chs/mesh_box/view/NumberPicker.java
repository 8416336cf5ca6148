package com.vellavio.music.chs.mesh_box.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * The mesh dialogs' wheel picker. Its range comes from the layout (android:min / android:max) or from
 * setDisplayedValues, which makes one position per label.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.min});
        int max = a.getInt(0, 0);
        int min = a.getInt(1, 0);
        a.recycle();
        setMinValue(min);
        setMaxValue(Math.max(min, max));
        setWrapSelectorWheel(false);
    }

    @Override
    public void setDisplayedValues(String[] displayedValues) {
        super.setDisplayedValues(null);
        if (displayedValues != null && displayedValues.length > 0) {
            setMinValue(0);
            setMaxValue(displayedValues.length - 1);
        }
        super.setDisplayedValues(displayedValues);
    }
}
