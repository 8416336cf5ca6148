/*
 * A PopupWindow with two menu rows that reports which row was tapped and then closes. The
 * constructor inflates the layout and wires each row to the optional listener, passing index 0 or
 * 1 and an empty code. showLocation anchors the popup under a view of the owning Activity with a
 * small downward offset.
 */
package com.vellavio.music.chs.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vellavio.music.R;

public class PopupMenu extends PopupWindow {

    private View popView;
    private Activity activity;
    private OnItemClickListener onItemClickListener;


    /**
     * @param context      上下文
     */
    public PopupMenu(Activity context) {
        super(context);
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = inflater.inflate(R.layout.chs_layout_popupmenu,
                null);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // A fully transparent background leaves only the inflated layout visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        LinearLayout item1 = popView.findViewById(R.id.ly_item1);
        LinearLayout item2 = popView.findViewById(R.id.ly_item2);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The listener is optional; the popup dismisses whether or not one is set.
                    onItemClickListener.onClick(0, "");
                }
                dismiss();
            }
        });
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(1, "");
                }
                dismiss();
            }
        });
    }


    public void showLocation(int resourId) {
        // Needs the id of a view in the activity's current layout; the popup drops below it,
        // shifted down by 2 dp converted to pixels.
        this.showAsDropDown(activity.findViewById(resourId), 0, dip2px(activity, 2));
    }

    public interface OnItemClickListener {
        void onClick(int what, String code);
    }

    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 2 dp at density 3.0 gives 2 *
        // 3 + 0.5 = 6.5, which becomes 6.
        return (int) (dipValue * scale + 0.5f);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
