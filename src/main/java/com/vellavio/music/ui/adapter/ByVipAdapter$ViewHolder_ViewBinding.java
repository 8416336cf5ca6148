/*
 * Fills every view field of a ByVipAdapter.ViewHolder from the matching id under the source view
 * when constructed, and unbind nulls the same fields so the holder stops referencing those views.
 * Each binding instance can be unbound only once.
 */
package com.vellavio.music.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;
import com.ruffian.library.widget.RConstraintLayout;

public class ByVipAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Becomes null on unbind, which marks the bindings as cleared.
     */
    private ByVipAdapter.ViewHolder target;

    public ByVipAdapter$ViewHolder_ViewBinding(ByVipAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type; the
        // quoted field name is used in that message.
        target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", Button.class);
        target.vip_time = Utils.findRequiredViewAsType(source, R.id.vip_time, "field 'vip_time'", TextView.class);
        target.vip_price = Utils.findRequiredViewAsType(source, R.id.vip_price, "field 'vip_price'", TextView.class);
        target.vip_mac_price = Utils.findRequiredViewAsType(source, R.id.vip_mac_price, "field 'vip_mac_price'", TextView.class);
        target.vip_month_price = Utils.findRequiredViewAsType(source, R.id.vip_month_price, "field 'vip_month_price'", TextView.class);
        target.cl_vip_check = Utils.findRequiredViewAsType(source, R.id.cl_vip_check, "field 'cl_vip_check'", RConstraintLayout.class);
        target.vip_tag = Utils.findRequiredViewAsType(source, R.id.vip_tag, "field 'vip_tag'", TextView.class);
    }

    @Override
    public void unbind() {
        ByVipAdapter.ViewHolder target = this.target;
        // A second unbind call ends here with an exception instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding keeps no reference to the holder afterwards.
        this.target = null;

        target.checkbox = null;
        target.vip_time = null;
        target.vip_price = null;
        target.vip_mac_price = null;
        target.vip_month_price = null;
        target.cl_vip_check = null;
        target.vip_tag = null;
    }
}
