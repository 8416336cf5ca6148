/*
 * Binds the name, model and tiaoyin views of one HomeDeviceAdapter.ViewHolder by id from the row
 * view. unbind clears all three fields and the holder reference, and it may be called once.
 */
package com.vellavio.music.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class HomeDeviceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeDeviceAdapter.ViewHolder target;

  /**
   * Lookups throw when an id is missing from source or its view has an unexpected type.
   */
  public HomeDeviceAdapter$ViewHolder_ViewBinding(HomeDeviceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tv_device_name = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tv_device_name'", TextView.class);
    target.tv_device_model = Utils.findRequiredViewAsType(source, R.id.tv_device_model, "field 'tv_device_model'", TextView.class);
    target.tiaoyin = Utils.findRequiredViewAsType(source, R.id.tiaoyin, "field 'tiaoyin'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeDeviceAdapter.ViewHolder target = this.target;
    // A repeated unbind fails here, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_device_name = null;
    target.tv_device_model = null;
    target.tiaoyin = null;
  }
}
