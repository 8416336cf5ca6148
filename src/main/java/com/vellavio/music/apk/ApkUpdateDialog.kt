/*
 * Shows an app-update prompt filled from an AppUpdataBean and lets the user start an in-app
 * download through ApkInstallTool. Progress callbacks from that download swap the confirm button
 * for a progress bar. setData and setCancle must be called before show, because onCreate reads the
 * data and onStart reads the cancel flag. Closing the dialog while a download is under way cancels
 * the in-app download and passes the same URL and version to the shared SystemDownloadFileUtil.
 */
package com.vellavio.music.apk

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import com.vellavio.music.R
import com.vellavio.music.apk.bean.AppUpdataBean
import com.vellavio.music.utils.ScreenUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.platform_dialog_update_layout.*

class ApkUpdateDialog(mActivity: Activity) : Dialog(mActivity) {

    // Null until setData is called, and every read uses a safe call, so a missing bean leaves the
    // texts empty and makes the confirm tap do nothing.
    private var updateData: AppUpdataBean? = null
    // The back-key cancel flag, applied in onStart each time the dialog is shown.
    private var isCancleAble = true
    private var activity: Activity? = mActivity
    private var listener: ApkInstallTool.UpdateProgressListener? = null
    private var apkIns: ApkInstallTool? = null

    private var Temp_Online_time = "2019-07-16 15:00:00"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.platform_dialog_update_layout)

        tv_update_content.text = updateData?.updatelog
        tv_update_content.movementMethod = ScrollingMovementMethod.getInstance()

         text_desc.text=updateData?.version

        text_desc.movementMethod = ScrollingMovementMethod.getInstance()

        v_downpress.setSize(28, 14, 6, 9, 4)
        v_downpress.setTextSize(10)

        // Each callback re-emits through Observable.just onto the main thread before touching
        // views, so it can be invoked from any thread; errors are dropped by the empty consumer.
        listener = object : ApkInstallTool.UpdateProgressListener {
            override fun startLoad() {
                Observable.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Int> {
                        // Hiding tv_confirm here is the signal the close handler later checks to
                        // tell that a download has started.
                        lin_progress.visibility = View.VISIBLE
                        tv_confirm.visibility = View.GONE
                        lin_sure.visibility=View.GONE
                    }, Consumer<Throwable> { })
            }

            override fun progress(i: Int) {
                Observable.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Int> {
                        progress_bar.progress = i
                        v_downpress.setProgress(i)
                    }, Consumer<Throwable> { })
            }
        }
        apkIns = ApkInstallTool()

        tv_confirm.setOnClickListener {

            // With no URL there is nothing to download, so the tap is ignored.
            if (updateData?.apk_url == null) return@setOnClickListener

            apkIns?.start(activity, updateData, listener)
        }

        // When updatelog equals "1", the close button is hidden and its listener is never set, so
        // the confirm path is the only way forward.
        if ("1" == updateData?.updatelog) {
            iv_close.visibility = View.GONE
            return
        }

        iv_close.setOnClickListener {

            apkIns?.cancleDown()

            // tv_confirm is GONE only after startLoad has run, so the system download is started
            // only for an update that had already begun.
            if (tv_confirm.visibility == View.GONE) {
                SystemDownloadFileUtil.getInstances(context).setUrl(updateData?.apk_url)
                    .setVersion(updateData?.version)
                    .start()
            }
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()

        // The width is the screen width less 12dp; for example, if dp2px gives 36 on a 1080px
        // screen, the dialog is 1044px wide.
        val margin = ScreenUtils.dp2px(context, 12f)
        window?.setLayout(ScreenUtils.getScreenW(context) - margin, ViewGroup.LayoutParams.WRAP_CONTENT)

        window?.setBackgroundDrawableResource(R.color.transparent)

        //设置是否可以通过返回键退出

        this.setCancelable(isCancleAble)
        //设置点击外面不可退出
        this.setCanceledOnTouchOutside(false)
    }



    fun setData(data: AppUpdataBean?): ApkUpdateDialog {
        this.updateData = data
        return this
    }

    fun setCancle(cancleable: Boolean): ApkUpdateDialog {
        this.isCancleAble = cancleable
        return this
    }

    override fun show() {

        // Showing is skipped when there is no activity or it is finishing, so no window is
        // attached to an activity that is going away.
        if (activity == null) return

        if (activity != null && activity!!.isFinishing) return

        super.show()
    }
}
