/*
 * A drop-down popup that offers phone, email and account choices, reports the tapped choice's
 * label to a listener, and marks one row as selected. The constructor inflates the layout, binds
 * the three rows, styles them from type, and captures each row's label text once for its click
 * handler. changeStyle sets the shared color field that selectText later applies to unselected
 * rows, so styling must happen before any selection. Both setSelect and the click handlers route
 * through selectText, which highlights one row and resets the other two.
 */
package com.vellavio.music.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.vellavio.music.R
import com.ruffian.library.widget.RLinearLayout
import com.ruffian.library.widget.RTextView

class RegisterSelectPopup(
    context: Context,
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    private var onItemClickListener: OnItemClickListener,
    type:String
) : PopupWindow(context){
    /**
     * Text color for unselected rows. It stays 0 unless changeStyle runs, and the constructor
     * calls changeStyle only for the forget, register and reset types.
     */
    var color = 0
    private var mContext: Context = context

    lateinit var rlContent: RLinearLayout
    lateinit var tvSelectPhone: RTextView
    lateinit var tvSelectEmail: RTextView
    lateinit var tvSelectAccount: RTextView

    interface OnItemClickListener {
        fun onClick(text: String)
    }

    init {
        // 填充选择Item的布局文件
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.layout_register_select_popup, null)
        contentView = view

        this.width = width
        this.height = height

        // Together with focusability and the background set below, this lets a tap outside the
        // popup dismiss it.
        isOutsideTouchable = true
        isFocusable = true

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        rlContent = view.findViewById(R.id.content)
        tvSelectPhone = view.findViewById(R.id.tv_select_phone)
        tvSelectEmail = view.findViewById(R.id.tv_select_email)
        tvSelectAccount = view.findViewById(R.id.tv_select_account)

        // The register type also hides the phone row. Any other type string skips styling
        // entirely, leaving color at 0.
        when(type){
            "forget"->{
                changeStyle(true)
            }
            "register"->{
                gonePhone()
                changeStyle(true)
            }
            "reset"->{
                changeStyle(false)
            }
        }
        // Labels are read once here, after styling, so each click reports the text the row had at
        // construction rather than any later change.
        val phone = tvSelectPhone.text.toString().trim()
        val email = tvSelectEmail.text.toString().trim()
        val account = tvSelectAccount.text.toString().trim()
        // Each handler notifies the listener first, then restyles the rows, then closes the popup.
        // The row passed first to selectText is the one that gets highlighted.
        tvSelectPhone.setOnClickListener {
            onItemClickListener?.onClick(phone)
            selectText(tvSelectPhone, tvSelectEmail, tvSelectAccount)
            dismiss()
        }
        tvSelectEmail.setOnClickListener {
            onItemClickListener?.onClick(email)
            selectText(tvSelectEmail, tvSelectPhone, tvSelectAccount)
            dismiss()
        }
        tvSelectAccount.setOnClickListener {
            onItemClickListener?.onClick(account)
            selectText(tvSelectAccount, tvSelectEmail, tvSelectPhone)
            dismiss()
        }
    }

    fun changeStyle(isDarkBg: Boolean) {
        if (isDarkBg) {
            color = Color.WHITE
            rlContent.helper.setBackgroundColorNormal(Color.parseColor("#3D3D3D"))
        } else {
            color = Color.BLACK
            rlContent.helper.setBackgroundColorNormal(Color.parseColor("#F1F1F1"))
        }
    }

    /**
     * Compares select against the current email and account labels. Any other value, such as an
     * empty string or the phone label, highlights the phone row, even when that row has been
     * hidden.
     */
    fun setSelect(select: String) {
        val email = tvSelectEmail.text.toString().trim()
        val account = tvSelectAccount.text.toString().trim()
        if (select == email) {
            selectText(tvSelectEmail, tvSelectPhone, tvSelectAccount)
        }else if(select == account){
            selectText(tvSelectAccount, tvSelectEmail, tvSelectPhone)
        }else {
            selectText(tvSelectPhone, tvSelectEmail, tvSelectAccount)
        }
    }

    fun gonePhone() {
        tvSelectPhone.visibility = View.GONE
    }

    fun goneEmail() {
        tvSelectEmail.visibility = View.GONE
    }

    fun goneAccount() {
        tvSelectAccount.visibility = View.GONE
    }

    /**
     * 显示
     */
    fun showBelowAnchor(anchorView: View, xOffset: Int = 0, yOffset: Int = 10) {
        // Skips the call while the popup is already showing. By default yOffset places it 10
        // pixels below the anchor.
        if (!isShowing) {
            showAsDropDown(anchorView, xOffset, yOffset)
        }
    }

    /**
     * Parameter order matters: the first view gets the blue text, tinted background and check
     * icon, while the other two get a transparent background, no icon and the shared color.
     */
    fun selectText(
        select: RTextView,
        noselect1: RTextView,
        noselect2: RTextView,
    ) {
        // Same blue as the selected text, with alpha 0x33, so the row background stays mostly
        // transparent.
        select.helper.setBackgroundColorNormal(Color.parseColor("#33328FF2"))
        noselect2.helper.setBackgroundColorNormal(Color.TRANSPARENT)
        noselect1.helper.setBackgroundColorNormal(Color.TRANSPARENT)
        select.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(
                    mContext, R.mipmap.icon_select_press
            ),
            null
        );
        noselect1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        noselect2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        select.setTextColor(Color.parseColor("#328FF2"))
        noselect2.setTextColor(color)
        noselect1.setTextColor(color)
    }

}
