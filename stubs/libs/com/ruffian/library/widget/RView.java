// Stand-in for RWidgetHelper: a View whose background the helper draws.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ruffian.library.widget.helper.RBaseHelper;

public class RView extends View {

    private final RBaseHelper helper = new RBaseHelper(this);

    public RView(Context context) {
        super(context);
    }

    /**
     * Unlike RWidgetHelper, these attrs never reach the helper.
     */
    public RView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBaseHelper getHelper() {
        return helper;
    }
}
