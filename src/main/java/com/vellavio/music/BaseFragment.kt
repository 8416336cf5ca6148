/*
 * Base fragment that inflates layoutResId, calls initDataAndEvent once the view exists, and runs
 * initDataAndEventLazy at most once per fragment creation. lazyLoad runs that deferred step only
 * when the view is created, the fragment is visible and the first-load flag is still set.
 * Visibility comes from setUserVisibleHint or onHiddenChanged, and each of those, like
 * onViewCreated, calls lazyLoad. The class also provides a lifecycle subject and one loading
 * dialog.
 */
package com.vellavio.music

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.vellavio.music.base.lifecycle.IFragmentLifecycleable
import com.vellavio.music.chs.common.CommonDialog
import com.vellavio.music.utils.StatusBarOptions
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

abstract class BaseFragment : Fragment(), IFragmentLifecycleable {

    protected lateinit var rootView: View // 布局view
    /*是否是第一次加载*/
    private var isFirstLoad = false
    /*当前 Fragment 是否可见*/
    private var isUIVisible = false

    /*是否已经设置了setUserVisibleHint*/
    private var isSetUserVisibleHint = false
    /*显示菊花*/
    protected var dialogLoad: Dialog? = null

    /*使用标记位，防止生命周期内函数多次调用*/
    @get:JvmName("getIsViewCreated")
    var isViewCreated = false
        private set


    abstract fun initDataAndEventLazy()

    abstract fun layoutResId(): Int

    /**
     * A BehaviorSubject replays its most recent event to each new subscriber.
     */
    private val mLifecycleSubject = BehaviorSubject.create<FragmentEvent>()

    override fun provideLifecycleSubject(): Subject<FragmentEvent> = mLifecycleSubject

    abstract fun initDataAndEvent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set once per fragment creation; onDestroyView does not reset it, so a recreated view
        // does not rerun the lazy step.
        isFirstLoad = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val resId = layoutResId()
        // A layout id of 0 falls back to the default Fragment view.
        return if (resId != 0) {
            inflater.inflate(resId, container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true // 表示当前view已经创建完成
        rootView = view
        initDataAndEvent()
        lazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUIVisible = isVisibleToUser
        isSetUserVisibleHint = true
        lazyLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isUIVisible = !hidden
        lazyLoad()
    }

    private fun lazyLoad() {

        // isUIVisible starts false, so nothing loads until a visibility callback reports the
        // fragment visible. If setUserVisibleHint(true) comes before the view exists, this
        // returns, and the later onViewCreated call runs the load.
        if (!isViewCreated || !isUIVisible || !isFirstLoad) {
            return
        }
        initDataAndEventLazy()
        // Cleared after the call, so later visibility changes skip the lazy step.
        isFirstLoad = false
    }

    override fun onDestroy() {
        super.onDestroy()
        isSetUserVisibleHint = false
    }

    interface Callback {
        fun replace(frament: Fragment)
    }

    protected var callback: Callback? = null

    /**
     * Returns this fragment so the call can be chained.
     */
    fun setCallback_2(callback: Callback): Fragment {
        this.callback = callback;
        return this
    }

    var REFRESH = "refresh"

    /**
     * 子类重写该方法，自定义当前页面StatusBar显示。
     *
     * @return StatusView的配置
     */
    open fun getStatusViewOptions(): StatusBarOptions {
        return StatusBarOptions()
    }

    open fun showLoading(content: String = "") {

        /* 未添加到 Activity 时直接返回 */
        if (!isAdded) {
            return;
        }
        var activity = getActivity();
        // A dialog still showing is kept, or dismissed if its activity is finishing.
        if (dialogLoad?.isShowing == true) {
            if (activity!!.isFinishing) dialogLoad?.dismiss()
            return
        }

        // Empty content falls back to R.string.text_load.
        if (TextUtils.isEmpty(content)) {
            dialogLoad = CommonDialog.showLoadingDialog(activity!!, getString(R.string.text_load))
        } else {
            dialogLoad =
                CommonDialog.showLoadingDialog(activity!!, content)
        }
        dialogLoad?.show()


    }

    /**
     * Only dismisses; dialogLoad keeps its reference, so the next showLoading builds a new dialog.
     */
    open fun hideLoading() {
        if (dialogLoad == null) {
            return
        }
        dialogLoad?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
