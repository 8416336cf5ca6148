/*
 * Provides a vertical item view made of an image, a spacer and a title, configured from custom XML
 * attributes when inflated. Runtime setters can then change the image, title, text size (in
 * pixels) and text color.
 */
package com.vellavio.music.ui.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.vellavio.music.R

class MyItemView : LinearLayout {

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.app_layout_item_view, this)
        // Attributes are read by styleable index: 0 is the image, 1 the spacer height, 2 the
        // title, 3 the text color and 4 the text size.
        val typedArray : TypedArray? = context?.obtainStyledAttributes(attrs, R.styleable.my_item_view,0,0)
        val imgDrawable : Drawable? = typedArray?.getDrawable(0)
        val titleTopHeight : Int? = typedArray?.getDimensionPixelSize(1,0)
        val titleTextColor : Int? = typedArray?.getColor(3,this.context.resources.getColor(
                R.color.gray))
        val title = typedArray?.getString(2)
        // The size is applied as raw pixels, so an absent attribute yields 14 px, not 14 sp.
        val titleTextSize : Int? = typedArray?.getDimensionPixelSize(4,14)
        findViewById<ImageView>(R.id.iv_img).setImageDrawable(imgDrawable)
        // The spacer's height comes from attribute 1 and is 0 when no typed array exists.
        findViewById<View>(R.id.view_space).layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                titleTopHeight ?: 0)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextSize?.toFloat() ?: 14f)
        findViewById<TextView>(R.id.tv_title).setTextColor(titleTextColor ?: R.color.black)
        // Recycled only after every attribute has been read, because a recycled TypedArray must
        // not be used again.
        typedArray?.recycle()
    }

    fun setImg(drawable: Drawable){
        findViewById<ImageView>(R.id.iv_img).setImageDrawable(drawable)
    }

    fun setTitle(title: String){
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setTextSize(textSize: Int){
        // Like the constructor, this treats the value as pixels, so callers must convert sp
        // themselves.
        findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize.toFloat())
    }
    fun setTextColor(textColor: Int){
        findViewById<TextView>(R.id.tv_title).setTextColor(textColor)
    }

}
