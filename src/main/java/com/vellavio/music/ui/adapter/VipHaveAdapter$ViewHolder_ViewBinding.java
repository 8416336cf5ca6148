/*
 * Assigns the icon and name views of a VipHaveAdapter.ViewHolder, looking each one up by resource
 * id in source and casting it to its field type. unbind releases them, clearing target first, so a
 * second call throws IllegalStateException.
 */
package com.vellavio.music.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class VipHaveAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VipHaveAdapter.ViewHolder target;

  public VipHaveAdapter$ViewHolder_ViewBinding(VipHaveAdapter.ViewHolder target, View source) {
    this.target = target;

    target.vip_icon = Utils.findRequiredViewAsType(source, R.id.vip_icon, "field 'vip_icon'", ImageView.class);
    target.vip_name = Utils.findRequiredViewAsType(source, R.id.vip_name, "field 'vip_name'", TextView.class);
  }

  @Override
  public void unbind() {
    VipHaveAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vip_icon = null;
    target.vip_name = null;
  }
}
