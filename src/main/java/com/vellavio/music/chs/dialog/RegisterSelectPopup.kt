/*
 * A dropdown popup that offers phone, email and account options. The constructor inflates the
 * layout and applies a style chosen by type. It then wires each option to pass its label to the
 * listener, highlight itself and close the popup. selectText draws the highlight: the chosen
 * option gets blue text, a tinted background and a check icon, while the others are cleared and
 * given the color field, which changeStyle sets. setSelect lets a caller restore an earlier choice
 * by matching label text.
 */
package com.vellavio.music.chs.dialog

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
    private val onItemClickListener: OnItemClickListener,
    type: String
) : PopupWindow(context) {


    private val mContext: Context
    /**
     * Text color for unselected options. It stays 0, the same value as Color.TRANSPARENT, unless
     * changeStyle runs.
     */
    var color: Int = 0
    lateinit var rlContent: RLinearLayout
    lateinit var tvSelectPhone: RTextView
    lateinit var tvSelectEmail: RTextView
    lateinit var tvSelectAccount: RTextView


    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_register_select_popup, null)
        contentView = view
        this.width = width
        this.height = height
        this.isOutsideTouchable = true
        this.isFocusable = true
        this.mContext = context
        setBackgroundDrawable(ColorDrawable(0x00000000))


        rlContent = view.findViewById(R.id.content)

        tvSelectPhone = view.findViewById(R.id.tv_select_phone)
        tvSelectEmail = view.findViewById(R.id.tv_select_email)
        tvSelectAccount = view.findViewById(R.id.tv_select_account)


        // "register" also hides the phone option, and "reset" gets the light style. Any other type
        // gets no style, so color stays 0 and the background is left as the layout set it.
        when (type) {
            "forget" -> {
                changeStyle(true)
            }

            "register" -> {
                gonePhone()
                changeStyle(true)
            }

            "reset" -> {
                changeStyle(false)
            }
        }


        // Labels are read and trimmed once, here, so listeners get the text the layout held at
        // construction.
        val textPhone: String = tvSelectPhone.text.toString().trim()
        val textEmail: String = tvSelectEmail.text.toString().trim()
        val textAccount: String = tvSelectAccount.text.toString().trim()

        tvSelectPhone.setOnClickListener {
            if (onItemClickListener != null) onItemClickListener.onClick(textPhone)
            // The highlight is set before dismiss, so it is still in place if the same popup is
            // shown again.
            selectText(tvSelectPhone, tvSelectEmail, tvSelectAccount)
            dismiss()
        }

        tvSelectEmail.setOnClickListener {
            if (onItemClickListener != null) onItemClickListener.onClick(textEmail)
            selectText(tvSelectEmail, tvSelectPhone, tvSelectAccount)
            dismiss()
        }

        tvSelectAccount.setOnClickListener {
            if (onItemClickListener != null) onItemClickListener.onClick(textAccount)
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
     * Matches by trimmed label. Anything equal to neither the email nor the account label,
     * including an empty string, highlights phone, even when phone is hidden.
     */
    fun setSelect(select: String) {
        val textEmail: String = tvSelectEmail.text.toString().trim()
        val textAccount: String = tvSelectAccount.text.toString().trim()
        if (select == textEmail) {
            selectText(tvSelectEmail, tvSelectPhone, tvSelectAccount)
        } else if (select == textAccount) {
            selectText(tvSelectAccount, tvSelectEmail, tvSelectPhone)
        } else {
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
     * Shows only when not already showing, so repeated calls do not show it twice. By default it
     * sits 10 px below the anchor.
     */
    fun showBelowAnchor(anchorView: View, xOffset: Int = 0, yOffset: Int = 10) {
        this.apply {
            if (!this.isShowing) {
                this.showAsDropDown(anchorView, xOffset, yOffset)
            }
        }
    }


    /**
     * The first argument gets the selected look. The other two get identical treatment, so their
     * order does not matter.
     */
    fun selectText(
        select: RTextView,
        noselect1: RTextView,
        noselect2: RTextView
    ) {
        // A 0x33 alpha over the same blue as the selected text gives a faint tint.
        select.helper.setBackgroundColorNormal(Color.parseColor("#33328FF2"))
        noselect2.helper.setBackgroundColorNormal(Color.TRANSPARENT)
        noselect1.helper.setBackgroundColorNormal(Color.TRANSPARENT)

        select.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(mContext, R.mipmap.icon_select_press),
            null
        )
        noselect1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        noselect2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)


        select.setTextColor(Color.parseColor("#328FF2"))
        // Unselected text uses color, which matches the background only if changeStyle ran first.
        noselect2.setTextColor(color)
        noselect1.setTextColor(color)
    }


    interface OnItemClickListener {
        fun onClick(text: String)
    }


}
