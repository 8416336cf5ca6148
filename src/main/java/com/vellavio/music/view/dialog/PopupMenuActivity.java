/*
 * Shows a two-item dropdown menu as a PopupWindow: it inflates the menu layout, sizes it to its
 * content and dismisses on an outside tap. Each item passes its index and an empty string to the
 * listener, if one is set, then closes the popup. A caller constructs it with an activity, may set
 * the listener, then calls showLocation with the id of an anchor view in that activity.
 */
package com.vellavio.music.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vellavio.music.R;

public class PopupMenuActivity extends PopupWindow{

    private View popView;
    private Activity activity;
    private OnItemClickListener onItemClickListener;

    public PopupMenuActivity(Activity activity)  {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = inflater.inflate(R.layout.chs_layout_popupmenu,null);

        setContentView(popView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // A background drawable is needed for outside touches to dismiss the popup; transparent
        // keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout llItem1;
        LinearLayout llItem2;


        llItem1 = popView.findViewById(R.id.ly_item1);
        llItem2 = popView.findViewById(R.id.ly_item2);

        llItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener can be set after construction, so it is checked on each click; the
                // popup closes either way.
                if (onItemClickListener != null)
                    onItemClickListener.onClick(0,"");
                dismiss();
            }
        });


        llItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onClick(1,"");
                dismiss();
            }
        });

    }

    public void showLocation(int resourId)  {

        // Anchors the popup below the view with this id in the activity, shifted down by 2dp
        // converted to pixels.
        showAsDropDown(activity.findViewById(resourId), 0, dip2px(activity,2));

    }

    public int dip2px(Context context,float dpValue)
    { float scale =context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 2dp at density 2.75 gives 5.5
        // + 0.5 = 6.
        return (int)(dpValue*scale+0.5f);
    }



    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){

        this.onItemClickListener =mOnItemClickListener;
    }

    public interface OnItemClickListener
    {
        /**
         * Code is 0 for the first item and 1 for the second; this class always passes an empty
         * string as data.
         */
        void onClick(int code,String data);
    }
}
