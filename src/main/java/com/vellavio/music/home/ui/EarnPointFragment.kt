/*
 * Signs the user in automatically, then fetches the point summary and draws one item per sign-in
 * log entry. autoSign runs first and passes the response's repeat flag to pointData. When that
 * flag is false, pointData also shows a dialog with the points of the last signed entry. Both
 * requests share one CompositeDisposable, which is cleared when the view is destroyed so later
 * callbacks do not touch views. pointData casts the host activity to MemberPointActivity to pass
 * it the point total.
 */
package com.vellavio.music.home.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.utils.DisplayUtil
import com.vellavio.music.home.bean.SignLog
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.DialogUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_earn_point.*

class EarnPointFragment : BaseFragment() {

    override fun layoutResId() = R.layout.fragment_earn_point

    // Holds both requests. clear, unlike dispose, leaves it usable if the view is created again.
    private val disposables = CompositeDisposable()

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun initDataAndEvent() {
        autoSign()
    }

    override fun initDataAndEventLazy() {
    }

    // hideLoading here ends the loading indicator that autoSign started.
    fun pointData(auto: Boolean) {
        disposables.add(RetrofitUtil.obtainApi(ServiceApi::class.java)
                .pointData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    if (it.errcode == 0) {
                        tv_sign_in_days!!.text = String.format(getString(R.string.text_sign_in_days, it.data.signDays.toString()))
                        (activity as MemberPointActivity).setCurrentPoint(it.data.userPoints)
                        val list = it.data.signLog
                        initPointView(list)
                        if (!auto) {
                            // The last entry with hasSign set supplies the points shown in the
                            // dialog.
                            val log = list.findLast { it -> it.hasSign }
                            activity?.also { it1 ->
                                DialogUtils.showAutoSignDialog(it1, log?.points.toString())
                            }
                        }
                    }
                }, {
                    hideLoading()
                }))
    }

    // The loading indicator shown here stays up until pointData's callback hides it. If sign-in
    // returns a non-zero errcode or fails, it is hidden at once and no point query runs.
    fun autoSign() {
        showLoading()
        disposables.add(RetrofitUtil.obtainApi(ServiceApi::class.java)
                .autoSign()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    //签到过还是需要查询
                    //未签到过需要签到一次，然后查询
                    if (it.errcode == 0) {
                        tv_sign_in.visibility = View.VISIBLE
                        // repeat becomes pointData's auto argument, so the dialog is shown only
                        // when repeat is false.
                        pointData(it.repeat)
                    } else {
                        hideLoading()
                    }
                }, {
                    hideLoading()
                }))
    }

    private fun initPointView(list: List<SignLog>) {
        // Old items are removed first, so a repeated call rebuilds the row instead of adding
        // duplicates.
        ll_sign.removeAllViews()
        list.map {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_sign, ll_sign, false)
            val iv_point = view.findViewById<ImageView>(R.id.iv_point)
            val tv_point = view.findViewById<TextView>(R.id.tv_point)
            val tv_point_title = view.findViewById<TextView>(R.id.tv_point_title)
            // Signed entries get a yellow icon and the signed label in black. Other entries get a
            // grey icon and their own title in grey.
            if (it.hasSign) {
                iv_point.setImageResource(R.mipmap.ic_point_yellow)
                tv_point_title.text = getString(R.string.text_signed)
                tv_point_title.setTextColor(Color.parseColor("#000000"))
            } else {
                iv_point.setImageResource(R.mipmap.ic_point_grey)
                tv_point_title.text = it.title
                tv_point_title.setTextColor(Color.parseColor("#C1C1C1"))
            }
            tv_point.text = "+" + it.points.toString()
            // Each item gets layout weight 1, and a 6dp right margin separates it from the next
            // one.
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            params.setMargins(0, 0, DisplayUtil.dpTopx(context, 6f), 0)
            view.layoutParams = params
            ll_sign.addView(view)
        }

    }
}
