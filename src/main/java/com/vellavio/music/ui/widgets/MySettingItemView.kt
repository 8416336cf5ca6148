/*
 * A settings row that inflates a layout with a left label, a right value text and a right arrow,
 * and styles the texts from XML attributes once at construction. Afterwards the right text can be
 * read or replaced, recoloured, and the arrow hidden. Each call looks its view up by id.
 */
package com.vellavio.music.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.utils.SizeUtil

/**
 * 设置Item
 */
class MySettingItemView : LinearLayout {
    constructor(context: Context?) : this(context, null) {}
    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0) {}
    /**
     * The shorter constructors delegate here. When context is null, typedArray stays null and
     * every styled value comes from the elvis fallbacks below. In that case the left colour falls
     * back to color_c8c9ca, not the black used as the attribute default.
     */
    constructor(context: Context?, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.layout_setting_item_view, this)
        val typedArray = context?.obtainStyledAttributes(attributeSet, R.styleable.MySettingItemView, 0, 0)
        //左侧文本
        val leftText = typedArray?.getString(0)
        //右侧默认文字
        val rightText = typedArray?.getString(4)
        //左侧文本颜色
        val leftTextColor = typedArray?.getColor(1, resources.getColor(R.color.black))
        //右侧文本颜色
        val rightTextColor = typedArray?.getColor(5, resources.getColor(R.color.color_c8c9ca))
        //左侧文本大小
        val leftTextSize = typedArray?.getDimensionPixelSize(2, SizeUtil.dp2px(context!!, 16f))
        //右侧文本大小
        val rightTextSize = typedArray?.getDimensionPixelSize(6, SizeUtil.dp2px(context!!, 16f))

        findViewById<TextView>(R.id.tv_left_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize?.toFloat()
                ?: SizeUtil.dp2px(context!!, 16f).toFloat())
        findViewById<TextView>(R.id.tv_left_text).setTextColor(leftTextColor
                ?: resources.getColor(R.color.color_c8c9ca))
        findViewById<TextView>(R.id.tv_left_text).setText(leftText)

        // Size and colour for the right text are applied only with a non-empty default text;
        // otherwise the layout's styling is kept.
        rightText?.let {
            if (it.isNotEmpty()) {
                findViewById<TextView>(R.id.right_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize?.toFloat()
                        ?: SizeUtil.dp2px(context!!, 16f).toFloat())
                findViewById<TextView>(R.id.right_text).setTextColor(rightTextColor
                        ?: resources.getColor(R.color.color_c8c9ca))
                findViewById<TextView>(R.id.right_text).setText(it)
            }
        }
        typedArray?.recycle()
    }

    var rightText: String
        get() = findViewById<TextView>(R.id.right_text).text.toString()
        /**
         * JvmName renames the property setter so it does not clash on the JVM with the explicit
         * setRightText(String) below, which only forwards to this setter.
         */
        @JvmName("rightTextSet") set(rightStr) {
            findViewById<TextView>(R.id.right_text).text = rightStr
        }

    fun setRightText(rightStr: String) { rightText = rightStr }

    fun setRightTextColor(rightTextColor: Int) {
        findViewById<TextView>(R.id.right_text).setTextColor(rightTextColor)
    }

    /**
     * Hides the arrow with GONE so it stops taking layout space. The safe call does nothing when
     * the layout has no right_arrow.
     */
    fun getGoneArrow() {
        findViewById<ImageView>(R.id.right_arrow)?.visibility = View.GONE

    }

}
