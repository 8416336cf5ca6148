/*
 * Shows a centered short toast built from a custom layout, through a builder whose setters are
 * chained and then applied by show. newBuilder hands out one shared Builder, so every field set
 * for one toast carries over to the next unless it is set again. After displaying, show resets
 * only the text size, to 15 sp. Colour, image, text and padding are applied only when set to a
 * non-zero or non-empty value; otherwise the layout's own defaults stay.
 */
package com.vellavio.music.chs.common;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavio.music.base.BaseApp;
import com.vellavio.music.R;
import com.vellavio.music.utils.JUtils;

/**
 * 自定义的Toast,实现全局统一,中间显示
 */

public class CustomToast extends Toast {
    
    public CustomToast(Context context) {
        super(context);
    }

    public static class Builder {

        private CharSequence text;
        private int resourceId;
        private int textColor;
        private boolean setBg;
        private CustomToast toast;
        private float msgSize;
        private int paddingWidth;
        private int paddingHeight;

        public Builder setPaddingWidth(int paddingWidth){
            this.paddingWidth = paddingWidth;
            return this;
        }

        public Builder setPaddingHeight(int paddingHeight){
            this.paddingHeight = paddingHeight;
            return this;
        }
       
        private int showTime;

        /**
         * Created on the first newBuilder call and then reused for every toast.
         */
        private static Builder builder;

        public static Builder newBuilder(){
            if (builder == null) {
                builder = new Builder();
            }
            return builder;
        }

        public Builder setText(String text){
            this.text = text;
            return this;
        }

        public Builder setText(Spanned text){
            this.text = text;
            return this;
        }

        public Builder setResourceId(int resourceId){
            this.resourceId = resourceId;
            return this;
        }



        public Builder setSetBg(boolean setBg){
            this.setBg = setBg;
            return this;
        }

        public Builder setShowTime(int showTime){
            this.showTime = showTime;
            return this;
        }

        public Builder setTextColor(int textColor){
            this.textColor = textColor;
            return this;
        }

        public Builder setTextSize(float msgSize){
            this.msgSize = msgSize;
            return this;
        }

        public CustomToast show(Context context){          
            toast = new CustomToast(context);
            // Inflates with the application instance rather than the passed context; the context
            // is used only for the toast itself and the colour lookup.
            View view = LayoutInflater.from(BaseApp.instance).inflate(R.layout.custom_toast, null);
            TextView msg = (TextView) view.findViewById(R.id.msg);
            // textColor is a colour resource id resolved through the context; 0 leaves the
            // layout's colour.
            if (textColor > 0) {
                msg.setTextColor(context.getResources().getColor(textColor));
            }
            if (!TextUtils.isEmpty(text)) {
                msg.setText(text);
            }
            // This is 0 only before the first show. After that the reset below makes it 15, so
            // later toasts without setTextSize get 15 sp.
            if (msgSize!=0){
               msg.setTextSize(TypedValue.COMPLEX_UNIT_SP,msgSize);
            }

            ImageView img = (ImageView) view.findViewById(R.id.img);
            if (resourceId > 0) {
                img.setImageResource(resourceId);
            }

            LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);
            if (setBg) {
                int paddingWidth;
                int paddingHeight;
                // A width of 0 selects the 40 by 30 dp default for both directions, even if a
                // height was set. For example, width 20 with height 10 pads 20 dp left and right
                // and 10 dp top and bottom.
                if (this.paddingWidth == 0) {
                    paddingWidth = JUtils.dip2px(40);
                    paddingHeight = JUtils.dip2px(30);
                }else{
                    paddingWidth = JUtils.dip2px(this.paddingWidth);
                    paddingHeight = JUtils.dip2px(this.paddingHeight);
                }
                parent.setPadding(paddingWidth,paddingHeight,paddingWidth,paddingHeight);
                parent.setBackgroundResource(R.drawable.toast_bg);
            }

            toast.setView(view);
            toast.setGravity(Gravity.CENTER,0,0);
            // 0 is Toast.LENGTH_SHORT.
            toast.setDuration(0);
            toast.show();
            // Reset after display, so a set size applies to one toast only, while the fields from
            // the other setters stay.
            msgSize = 15;
            return toast;
        }


    }
}
