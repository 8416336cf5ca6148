// Stand-in for RWidgetHelper: a EditText whose background the helper draws.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ruffian.library.widget.helper.RBaseHelper;

public class REditText extends EditText {

    private final RBaseHelper helper = new RBaseHelper(this);

    public REditText(Context context) {
        super(context);
    }

    /**
     * Unlike RWidgetHelper, the helper here ignores the XML attributes.
     */
    public REditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBaseHelper getHelper() {
        return helper;
    }
}
