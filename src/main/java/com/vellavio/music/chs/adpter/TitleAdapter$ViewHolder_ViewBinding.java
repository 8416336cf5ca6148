/*
 * Fills the title text and underline fields of TitleAdapter.ViewHolder from the row view and
 * clears them on unbind.
 */
package com.vellavio.music.chs.adpter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class TitleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TitleAdapter.ViewHolder target;

  public TitleAdapter$ViewHolder_ViewBinding(TitleAdapter.ViewHolder target, View source) {
    this.target = target;

    target.device_type_name = Utils.findRequiredViewAsType(source, R.id.device_type_name, "field 'device_type_name'", TextView.class);
    // view_line is bound as a plain View, so any view type with this id is accepted.
    target.view_line = Utils.findRequiredView(source, R.id.view_view_textview_with_line, "field 'view_line'");
  }

  @Override
  public void unbind() {
    TitleAdapter.ViewHolder target = this.target;
    // A second unbind throws because the first one nulls the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.device_type_name = null;
    target.view_line = null;
  }
}
