/*
 * Handles the register screen's submit tap, which needs the agreement box ticked and a trimmed
 * 11-character mobile number before it posts the mobile and SMS code to the login endpoint. The
 * call runs on an IO thread, and its outcome reaches the success or error consumer on the main
 * thread. The subscription is kept in submitDisposable.
 */
package com.vellavio.music.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.vellavio.music.R
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.miracle.view.imageeditor.toastShort
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

internal class SubmitClickListener(val activity: RegisterActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val cbox = activity.findViewById<CheckBox>(R.id.cbox)
        if (!cbox.isChecked) {
            Toast.makeText(activity, activity.getString(R.string.text_please_agress_register), Toast.LENGTH_SHORT).show()
            return
        }

        val edtMobile = activity.findViewById<EditText>(R.id.edt_mobile)
        val mobile = edtMobile.text.toString().trim()

        val edtVerify = activity.findViewById<EditText>(R.id.edt_verify)
        // The SMS code is sent untrimmed and unchecked, even when empty.
        val smsCode = edtVerify.text.toString()

        // Only the length is checked, so "1234567890a" passes.
        if (mobile.trim().length != 11) {
            toastShort(activity, activity.getString(R.string.toast_edt_mobile))
            return
        }

        val requestParam = HashMap<String, String>()
        requestParam["mobile"] = mobile
        requestParam["smscode"] = smsCode

        activity.showLoading(activity.getString(R.string.text_sumbit_load))
        val apiService = RetrofitUtil.obtainApi(ServiceApi::class.java)
        // This assignment replaces any disposable already stored on the activity.
        activity.submitDisposable = apiService.login(requestParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SubmitSuccessConsumer(this), SubmitErrorConsumer(this))
    }
}
