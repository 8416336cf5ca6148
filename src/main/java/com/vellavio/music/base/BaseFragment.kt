/*
 * Base fragment that inflates a subclass layout, can wrap it with a status-bar view, and runs two
 * initialization hooks. initDataAndEvent runs on every onViewCreated. initDataAndEventLazy runs
 * once per onCreate, when the view exists and the fragment is visible, whichever of onViewCreated,
 * setUserVisibleHint or onHiddenChanged completes that condition last. A BehaviorSubject of
 * FragmentEvent is handed out for lifecycle binding, and one loading dialog is shared by
 * showLoading and hideLoading.
 */
package com.vellavio.music.base

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.vellavio.music.R
import com.vellavio.music.base.lifecycle.IFragmentLifecycleable
import com.vellavio.music.utils.DialogUtils
import com.vellavio.music.utils.StatusBarOptions
import com.vellavio.music.utils.StatusBarUtils
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

abstract class BaseFragment : Fragment(), IFragmentLifecycleable {

    protected lateinit var rootView: View

    protected var dialogLoad: Dialog? = null
    /**
     * 是否视图已经被创建好了
     */
    @get:JvmName("getIsViewCreated")
    var isViewCreated = false
        private set
    private var isSetUserVisibleHint = false
    private var isFirstLoad = false //setUserVisibleHint比较早执行，onCreate还没执行，表示第一次加载
    private var isUIVisible = false //fragment内的UI是否可见

    var REFRESH: String = "refresh"

    /**
     * Returned by provideLifecycleSubject; a BehaviorSubject replays its latest event to each new
     * subscriber.
     */
    private val mLifecycleSubject = BehaviorSubject.create<FragmentEvent>()

    override fun provideLifecycleSubject(): Subject<FragmentEvent> {
        return mLifecycleSubject
    }

    interface Callback {
        fun replace(fragment: Fragment)
    }

    protected var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set again on every onCreate, so a recreated fragment runs the lazy hook again.
        isFirstLoad = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutID = layoutResId()
        // A zero layout id falls back to the default Fragment view creation.
        if (layoutID != 0) {
            val view = inflater.inflate(layoutID, container, false)
            // When a status view is requested, the first view of the array from StatusBarUtils
            // becomes the fragment root; with no activity, null is returned and no view is
            // created.
            if (getStatusViewOptions().isAddStatusView) {
                var array: Array<View>? = null
                if (activity != null) {
                    array = StatusBarUtils.initStatusBarView(
                        activity!!,
                        view,
                        getStatusViewOptions(),
                        true
                    )
                }
                if (array != null) {
                    return array!!.get(0)
                } else {
                    return null
                }
            }
            return view
        } else {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    abstract fun layoutResId(): Int


    open fun getStatusViewOptions(): StatusBarOptions {
        return StatusBarOptions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both values are set before the hooks run, so rootView is ready inside them and lazyLoad
        // can see the view.
        isViewCreated = true
        rootView = view
        initDataAndEvent()
        lazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isUIVisible starts false, so a fragment that never gets a visibility call never runs the
        // lazy hook.
        this.isUIVisible = isVisibleToUser
        isSetUserVisibleHint = true
        lazyLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isUIVisible = !hidden
        lazyLoad()
    }

    /**
     * 总是在setUserVisibleHint或onViewCreated时进行懒加载
     */
    private fun lazyLoad() {
        // Example: setUserVisibleHint(true) before the view exists does nothing; the later
        // onViewCreated finds all three true and runs the hook, and setting isFirstLoad to false
        // blocks repeats.
        if (isViewCreated && isUIVisible && isFirstLoad) {
            initDataAndEventLazy()
            isFirstLoad = false
        }
    }

    /**
     * 在setUserVisibleHint或onViewCreated进行懒加载，并且只能加载一次的初始化
     */
    abstract fun initDataAndEventLazy()

    override fun onDestroy() {
        super.onDestroy()
        isSetUserVisibleHint = false
    }

    /**
     * 初始化数据和UI
     */
    abstract fun initDataAndEvent()

    /**
     * Returns this so the callback can be set while the fragment is passed on.
     */
    fun setCallback_2(callback: Callback): Fragment {
        this.callback = callback
        return this
    }

    open fun showLoading(content: String = "") {
        // Returns early when not attached, because getString and the activity need an attached
        // fragment.
        if (!isAdded) {
            return
        }
        val context = activity
        // An already showing dialog is kept, or dismissed if its activity is finishing; otherwise
        // a new dialog replaces the reference.
        if (dialogLoad != null && dialogLoad!!.isShowing) {
            if (!context!!.isFinishing) {
                return
            }
            dialogLoad!!.dismiss()
            dialogLoad = null
            return
        }
        // Empty content falls back to the R.string.text_load message.
        if (TextUtils.isEmpty(content)) {
            val loadingMessage = getString(R.string.text_load)
            dialogLoad = DialogUtils.showLoadingDialog(context!!, loadingMessage)
        } else {
            dialogLoad = DialogUtils.showLoadingDialog(context!!, content)
        }
        dialogLoad?.show()
    }

    open fun hideLoading() {
        // The reference is kept after dismissal, so a later showLoading checks isShowing rather
        // than null.
        if (dialogLoad != null) {
            dialogLoad!!.dismiss()
        }
    }
}
