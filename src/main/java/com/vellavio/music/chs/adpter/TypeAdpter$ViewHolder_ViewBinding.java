/*
 * Wires the views of a TypeAdpter.ViewHolder to their layout ids and clears them again. The
 * constructor fills the holder's fields from the item view, and unbind nulls them and drops the
 * holder.
 */
package com.vellavio.music.chs.adpter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class TypeAdpter$ViewHolder_ViewBinding implements Unbinder {
  private TypeAdpter.ViewHolder target;

  /**
   * Each lookup requires the view to exist in source with the given type; the string names the
   * field in the error if it does not.
   */
  public TypeAdpter$ViewHolder_ViewBinding(TypeAdpter.ViewHolder target, View source) {
    this.target = target;

    target.val_title = Utils.findRequiredViewAsType(source, R.id.val_title, "field 'val_title'", TextView.class);
    target.device_list = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'device_list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TypeAdpter.ViewHolder target = this.target;
    // A second unbind call ends here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.val_title = null;
    target.device_list = null;
  }
}
