/*
 * A Dialog subclass that shows a vertical list of strings and reports taps and long presses on its
 * rows, built through a nested Builder. The Builder collects the context, the strings, a row text
 * colour and an optional listener. Its create() inflates the list layout, binds a
 * DialogListAdapter and forwards the adapter's row events to the listener together with the dialog
 * itself. The dialog's own show() does nothing when its context is missing or is a finishing
 * Activity.
 */
package com.vellavio.music.chs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;
import com.vellavio.music.chs.adpter.DialogListAdapter;
import com.vellavio.music.view.FullyLinearLayoutManager;

import java.util.List;

public class ListNoCancelDialog extends Dialog {
    /**
     * Kept so show() can check whether the owning Activity is still alive before displaying.
     */
    private Context mContext;

    public ListNoCancelDialog(Context context) {
        super(context);
        mContext=context;
    }

    public ListNoCancelDialog(Context context, int theme) {
        super(context, theme);
        mContext=context;
    }

    @Override
    public void show() {
        // Both checks return without displaying, instead of attaching a window to a context that
        // cannot host it.
        if(mContext==null){
            return;
        }
        if(mContext instanceof Activity && ((Activity) mContext).isFinishing()){
            return;
        }
        super.show();
    }


    public static class Builder {
        private Context context;
        private List<String> mDatas;
        private int itemTextColor;
        private OnItemClickLister mOnItemClickLister;
        private DialogListAdapter adapter;
        private View contentView;

        public Builder(Context context, List<String> datas, int itemTextColor) {
            this.context = context;
            this.mDatas = datas;
            this.itemTextColor = itemTextColor;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder SetOnItemClickLister(OnItemClickLister t) {
            this.mOnItemClickLister = t;
            return this;
        }

        public ListNoCancelDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ListNoCancelDialog dialog = new ListNoCancelDialog(context,
                    R.style.platform_normaldialog_style);
            View layout = inflater.inflate(R.layout.platform_dialog_list_no_cancle_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A null or empty list hides the RecyclerView, so only the rest of the layout shows
            // and no row events can fire.
            if (mDatas == null || mDatas.size() <= 0) {
                RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.dialog_list_rcv);
                recyclerView.setVisibility(View.GONE);
            } else {
                RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.dialog_list_rcv);
                // The adapter field lives on the Builder, so a second create() on the same Builder
                // reuses the adapter from the first call and only asks it to refresh rather than
                // building a new one.
                if (adapter == null) {
                    adapter = new DialogListAdapter(mDatas, itemTextColor, context);
                } else {
                    adapter.notifyDataSetChanged();
                }
                recyclerView.setLayoutManager(new FullyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(adapter);
                // Each adapter callback is rewrapped so the caller also receives the dialog and
                // can dismiss it from the handler; with no listener set, taps and long presses are
                // ignored.
                adapter.setOnItemClickLister(new DialogListAdapter.OnItemClickLister() {
                    @Override
                    public void onItemClick(final View view, final int position) {
                        if (mOnItemClickLister != null) {
                            mOnItemClickLister.onItemClick(dialog, view, position);
                        }
                    }
                    @Override
                    public void onItemLongClick(final View view, final int position) {
                        if (mOnItemClickLister != null) {
                            mOnItemClickLister.onItemLongClick(dialog, view, position);
                        }
                    }
                });
            }
            dialog.setContentView(layout);
            // Touches outside the dialog cancel it.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        public interface OnItemClickLister {
            void onItemClick(Dialog dialog, View view, int position);
            void onItemLongClick(Dialog dialog, View view, int position);
        }
    }
}
