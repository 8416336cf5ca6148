/*
 * Provides a dialog listing strings in a vertical RecyclerView, built through a Builder that
 * gathers the context, items, text color, optional content view and a click listener. create()
 * inflates the list layout into a themed dialog and wires up the adapter. It then forwards each
 * item click or long click, together with the dialog, to the builder's listener. show() skips
 * display when the context is missing or its activity is finishing.
 */
package com.vellavio.music.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;

import java.util.List;

public class ListNoCancelDialog extends Dialog {
    private Context mContext;

    public ListNoCancelDialog(Context context) {
        super(context);
        mContext = context;
    }

    public ListNoCancelDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    public void show() {
        // A finishing activity can no longer host a new window, so both cases skip super.show()
        // and return quietly.
        if (mContext == null) {
            return;
        }
        if ((mContext instanceof Activity) && ((Activity) mContext).isFinishing()) {
            return;
        }
        super.show();
    }

    public static class Builder {
        private Context context;
        private List<String> mDatas;
        private View contentView;
        private int itemTextColor;
        private DialogListAdapter adapter;
        /**
         * This field is read when a click happens, not at create(), so a listener set after
         * create() still receives clicks.
         */
        private Builder.OnItemClickLister mOnItemClickLister;

        /**
         * itemTextColor is passed unchanged to the adapter. mDatas may be null or empty, which
         * hides the list.
         */
        public Builder(Context context, List<String> mDatas, int itemTextColor) {
            this.context = context;
            this.mDatas = mDatas;
            this.itemTextColor = itemTextColor;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder SetOnItemClickLister(Builder.OnItemClickLister lister) {
            this.mOnItemClickLister = lister;
            return this;
        }

        /**
         * Each call builds a new dialog and layout. The adapter is made on the first call and
         * reused on later ones, with a refresh.
         */
        public ListNoCancelDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ListNoCancelDialog dialog = new ListNoCancelDialog(context, R.style.platform_normaldialog_style);
            View layout = inflater.inflate(R.layout.platform_dialog_list_no_cancle_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Null or empty data gives a dialog whose list view is gone, so only the rest of the
            // layout shows.
            if (mDatas != null && mDatas.size() > 0) {
                RecyclerView dialog_list_rcv = layout.findViewById(R.id.dialog_list_rcv);
                if (adapter == null) {
                    adapter = new DialogListAdapter(mDatas, itemTextColor, context);
                } else {
                    adapter.notifyDataSetChanged();
                }
                FullyLinearLayoutManager llm = new FullyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                dialog_list_rcv.setLayoutManager(llm);
                dialog_list_rcv.setAdapter(adapter);

                // Each adapter callback is bound to this dialog, so the listener can dismiss or
                // inspect the dialog that was clicked.
                adapter.setOnItemClickLister(new DialogListAdapter.OnItemClickLister() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (mOnItemClickLister != null) {
                            mOnItemClickLister.onItemClick(dialog, view, position);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        if (mOnItemClickLister != null) {
                            mOnItemClickLister.onItemLongClick(dialog, view, position);
                        }
                    }
                });

            } else {
                RecyclerView dialog_list_rcv = layout.findViewById(R.id.dialog_list_rcv);
                dialog_list_rcv.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            // Touching outside the dialog cancels it.
            dialog.setCanceledOnTouchOutside(true);

            return dialog;
        }

        public interface OnItemClickLister {
            void onItemClick(Dialog dialog, View v, int position);

            void onItemLongClick(Dialog dialog, View v, int position);
        }
    }
}
