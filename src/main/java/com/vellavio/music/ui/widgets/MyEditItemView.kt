/*
 * A form row that inflates a layout with a left label and a right EditText, styles both from XML
 * attributes once in the constructor, then gives access to the EditText's text, colour and cursor.
 * Every accessor looks the EditText up again by id instead of caching it.
 */
package com.vellavio.music.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.utils.SizeUtil

/**
 * 带有输入框的Item
 */
class MyEditItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attributeSet, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_item_view, this)
        // Attributes are read by index, so the indices must follow the declaration order of the
        // MyEditItemView styleable. Colours fall back to black, and sizes fall back to 16dp
        // converted to pixels.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MyEditItemView, 0, 0)
        //左侧文本
        val leftText = typedArray.getString(0)
        //右侧默认文字
        val rightText = typedArray.getString(4)
        //提示文本
        val hint = typedArray.getString(3)
        //左侧文本颜色
        val leftTextColor = typedArray.getColor(1, context.resources.getColor(R.color.black))
        //右侧文本颜色
        val rightTextColor = typedArray.getColor(5, context.resources.getColor(R.color.black))
        //左侧文本大小
        val leftTextSize = typedArray.getDimensionPixelSize(2, SizeUtil.dp2px(context, 16f))
        //右侧文本大小
        val rightTextSize = typedArray.getDimensionPixelSize(6, SizeUtil.dp2px(context, 16f))

        // The unit is pixels because getDimensionPixelSize has already converted the value;
        // passing it as sp would scale it a second time.
        findViewById<TextView>(R.id.tv_left_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize.toFloat())
        findViewById<TextView>(R.id.tv_left_text).setTextColor(leftTextColor)
        findViewById<TextView>(R.id.tv_left_text).setText(leftText)

        // Right-side size and colour are applied only when the default text is non-empty, so a
        // field that has only a hint keeps the layout's own styling.
        rightText?.let {
            if (it.isNotEmpty()) {
                findViewById<EditText>(R.id.right_edit).setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize.toFloat())
                findViewById<EditText>(R.id.right_edit).setTextColor(rightTextColor)
                findViewById<EditText>(R.id.right_edit).setText(it)
            }
        }
        // The hint is always set, so a missing hint attribute clears any hint the layout defined.
        findViewById<EditText>(R.id.right_edit).setHint(hint)

        typedArray.recycle()
    }

    fun setRightText(rightStr: String) {
        findViewById<EditText>(R.id.right_edit)!!.setText(rightStr)
    }

    /**
     * The length must lie between 0 and the current text length, or EditText throws.
     */
    fun setSelection(length: Int) {
        findViewById<EditText>(R.id.right_edit)!!.setSelection(length)
    }

    fun setRightTextColor(rightTextColor: Int) {
        findViewById<EditText>(R.id.right_edit)!!.setTextColor(rightTextColor)
    }


    val editStr: String
        get() = findViewById<EditText>(R.id.right_edit)!!.text.toString()


    val edit: EditText
        get() = findViewById(R.id.right_edit)!!
}
