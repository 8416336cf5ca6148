/*
 * Fills the three view fields of DeviceAdpter.ViewHolder from the row view and clears them again
 * on unbind.
 */
package com.vellavio.music.chs.adpter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;
import com.ruffian.library.widget.RView;

public class DeviceAdpter$ViewHolder_ViewBinding implements Unbinder {
  private DeviceAdpter.ViewHolder target;

  public DeviceAdpter$ViewHolder_ViewBinding(DeviceAdpter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or holds another view type, so the row
    // layout must contain all three views.
    target.tv_type_name = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tv_type_name'", TextView.class);
    target.id_img_down = Utils.findRequiredViewAsType(source, R.id.id_img_down, "field 'id_img_down'", RView.class);
    target.iv_type_pic = Utils.findRequiredViewAsType(source, R.id.iv_type_pic, "field 'iv_type_pic'", ImageView.class);
  }

  @Override
  public void unbind() {
    DeviceAdpter.ViewHolder target = this.target;
    // A second unbind throws because the first one nulls the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_type_name = null;
    target.id_img_down = null;
    target.iv_type_pic = null;
  }
}
