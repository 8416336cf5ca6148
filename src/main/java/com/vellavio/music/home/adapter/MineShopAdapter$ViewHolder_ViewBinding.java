/*
 * Assigns the shop icon ImageView and title TextView of MineShopAdapter.ViewHolder from an item
 * view, and clears them in unbind. The target reference is nulled along with the fields, so only
 * the first unbind call succeeds.
 */
package com.vellavio.music.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellavio.music.R;

public class MineShopAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MineShopAdapter.ViewHolder target;

  public MineShopAdapter$ViewHolder_ViewBinding(MineShopAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws at construction if its id is absent or has the wrong view type.
    target.iv_shop_pic = Utils.findRequiredViewAsType(source, R.id.iv_shop_pic, "field 'iv_shop_pic'", ImageView.class);
    target.tv_shop_name = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tv_shop_name'", TextView.class);
  }

  @Override
  public void unbind() {
    MineShopAdapter.ViewHolder target = this.target;
    // This guard rejects a repeat unbind instead of silently nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_shop_pic = null;
    target.tv_shop_name = null;
  }
}
