/*
 * Binds the name, status and price TextViews of an order row to the holder's fields by id, and
 * clears them again on unbind. Butter Knife's findRequiredViewAsType throws if a view is missing
 * or has the wrong type.
 */
package com.vellavio.music.pay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class OrderLIstAdapter$Viewholder_ViewBinding implements Unbinder {
  private OrderLIstAdapter.Viewholder target;

  public OrderLIstAdapter$Viewholder_ViewBinding(OrderLIstAdapter.Viewholder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.status_name = Utils.findRequiredViewAsType(source, R.id.status_name, "field 'status_name'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderLIstAdapter.Viewholder target = this.target;
    // Unbind works only once: target is nulled, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.status_name = null;
    target.price = null;
  }
}
