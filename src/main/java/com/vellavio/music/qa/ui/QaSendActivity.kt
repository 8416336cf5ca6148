/*
 * Lets the user compose a post of text plus up to nine pictures and send it as a multipart form,
 * in one of two modes chosen by the SEND_TYPE extra: a share post (postPyq) or a feedback post
 * (postQa). Picked pictures live in publishTrendImgs, which the 3-column ImagePicAdapter grid
 * shows; an entry whose image_url is "default" stands for the add-picture tile and stays last
 * while fewer than nine pictures are chosen. showSelector opens the picker for the free slots,
 * AddImag inserts each result before the tile, and DeleteImg removes one and restores the tile if
 * it was gone. Sending builds the form from the text and every non-tile picture and posts it on
 * the io scheduler, handling the reply on the main thread.
 */
package com.vellavio.music.qa.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.pyq.adapter.ImagePicAdapter
import com.vellavio.music.pyq.adapter.VipPyqAdapter
import com.vellavio.music.pyq.bean.ParcelableImage
import com.vellavio.music.utils.ImagePicker
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.miracle.view.imageeditor.utils.FileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URI
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_qa_send_layout.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

class QaSendActivity : BaseActivity() {
    private var mAdapter: VipPyqAdapter? = null
    private lateinit var rxPermissions: RxPermissions
    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun layoutResId(): Int {
        return R.layout.activity_qa_send_layout
    }

    /**
     * Picked pictures in display order plus the "default" tile, nine entries at most, so once nine
     * real pictures are picked the tile is dropped. Every change is followed by adapter.setNewData
     * with this list.
     */
    private var publishTrendImgs = ArrayList<ParcelableImage>()
    private lateinit var adapter: ImagePicAdapter


    override fun initDataAndEvent() {
        // A missing extra falls back to SEND_VIP_PYQ; a null intent leaves type null, which is
        // unequal to SEND_VIP_PYQ and so selects the feedback mode.
        val type = intent?.getIntExtra(SEND_TYPE, SEND_VIP_PYQ)
        setStatusBarColor(resources.getColor(R.color.transparent))
        rxPermissions = RxPermissions(this)
        publishTrendImgs = ArrayList<ParcelableImage>()
        adapter = ImagePicAdapter()
        publish_trend_img_rcv.layoutManager = GridLayoutManager(this, 3)
        publish_trend_img_rcv.adapter = adapter
        adapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int ->
            when (view.id) {
                R.id.item_publish_cancel_iv -> DeleteImg(position)
                // Below nine entries the tile is still present, so more can be picked. At nine,
                // index 8 is either the tile (eight real pictures) or a ninth picture, in which
                // case the limit toast is shown instead.
                R.id.item_publish_defult_iv -> if (publishTrendImgs.size < 9) {
                    showSelector()
                } else {
                    val image = publishTrendImgs[8]
                    if ("default" == image.image_url) {
                        showSelector()
                    } else {
                        ToastUtil.showToast(this@QaSendActivity, "最多选择9张照片")
                    }
                }
            }
        })


        publish_content_editext.addTextChangedListener(textWatcher)
        // Hard cap of 500 characters, matching the "/500" counter that the watcher writes.
        publish_content_editext.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(500))

        // Any type other than SEND_VIP_PYQ, such as SEND_QA_SEND, gets the feedback texts and the
        // button to the list screen.
        if (type != SEND_VIP_PYQ) {
            tv_pyq_list.visibility = View.VISIBLE
            tv_send_pyq.text = getString(R.string.text_sumbit)
            publish_content_editext.hint = getString(R.string.hint_feedback)
            tv_title.text =getString(R.string.text_release_feedback)
        } else {
            tv_pyq_list.visibility = View.GONE
            tv_send_pyq.text = getString(R.string.text_release)
            publish_content_editext.hint = getString(R.string.hint_share_news)
            tv_title.text = getString(R.string.text_post_status)
        }

        iv_back.setOnClickListener {
            finish()
        }
        // The same type test as above decides which request the button sends.
        tv_send_pyq.setOnClickListener {
            if (type != SEND_VIP_PYQ) {
                postQa()
            } else {
                postPyq()
            }
        }
        tv_pyq_list.setOnClickListener {
            val intent = Intent(this, QaListActivity::class.java)
            startActivity(intent)
        }
        //加默认图片
        val image3 = ParcelableImage("default")
        // The grid starts as just the tile, so showSelector sees size 1 and allows nine picks.
        publishTrendImgs.add(0, image3)
        adapter.setNewData(publishTrendImgs)
    }

    private fun postPyq() {
        val content = publish_content_editext.text.toString()
        //列表中只有添加按钮时视为没有图片
        if (TextUtils.isEmpty(content) && publishTrendImgs.all { "default" == it.image_url }) {
            ToastUtil.showToast(this, "无内容可发布")
            return
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("text", content)
        // Each real picture becomes an images[] part named by its file name; its path goes through
        // FileUtils.getUriByPath and java.net.URI to a File, and File(URI) accepts only a
        // file-scheme URI.
        for (i in publishTrendImgs.indices) {
            val image = publishTrendImgs[i]
            if ("default" != image.image_url) {
                val uri = FileUtils.getUriByPath(this, image.image_url)
                val file = File(URI(uri.toString()))
                val requestFile: RequestBody =
                    file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                builder.addFormDataPart("images[]", file.name, requestFile)
            }
        }
        showLoading(getString(R.string.text_sumbit_load))
        // The service call receives the list of form parts rather than the built body; on code 0
        // the screen simply closes.
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .postPyq(builder.build().parts)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<BaseResponse<Any>> { response ->
                hideLoading()
                // Only code 0 counts as success. A network error hides the loading view and
                // shows the user a message.
                if (response.code == 0) {
                    finish()
                } else {
                    ToastUtil.showToast(this,response.msg)
                }
            }, Consumer { throwable -> hideLoading(); throwable.printStackTrace(); ToastUtil.showToast(this, getString(R.string.text_network_anomaly))})
    }

    /**
     * Applies the same empty check and builds the same form as postPyq but sends it through
     * postQa; on code 0 it also shows the success toast and opens QaListActivity before finishing.
     */
    private fun postQa() {
        val content = publish_content_editext.text.toString()
        //列表中只有添加按钮时视为没有图片
        if (TextUtils.isEmpty(content) && publishTrendImgs.all { "default" == it.image_url }) {
            ToastUtil.showToast(this, "无内容可发布")
            return
        }

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("text", content)
        for (i in publishTrendImgs.indices) {
            val image = publishTrendImgs[i]
            if ("default" != image.image_url) {
                val uri = FileUtils.getUriByPath(this, image.image_url)
                val file = File(URI(uri.toString()))
                val requestFile: RequestBody =
                    file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                builder.addFormDataPart("images[]", file.name, requestFile)
            }
        }
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .postQa(builder.build().parts)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<BaseResponse<Any>> { response ->
                hideLoading()
                if (response.code == 0) {
                    ToastUtil.showToast(this,  getString(R.string.text_sumbit_suf))
                    val intent = Intent(mContext, QaListActivity::class.java)
                    mContext.startActivity(intent)
                    finish()
                } else {
                    ToastUtil.showToast(this, response.msg)
                }
            }, Consumer { throwable -> hideLoading(); throwable.printStackTrace(); ToastUtil.showToast(this, getString(R.string.text_network_anomaly)) })
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    /**
     * Inserts one picked picture just before the tile, keeping the tile last. Trace: [a, default]
     * has size 2, so the picture goes to index 1, giving [a, b, default]; [8 pictures, default]
     * has size 9, so the tile at index 8 is replaced, giving nine pictures and no tile.
     */
    private fun AddImag(meida: LocalMedia?) {
        val image = ParcelableImage(meida?.path)

        image.setRealPath(meida?.realPath)
        //添加图片到集合
        val size = publishTrendImgs.size

        if (0 == size) {
            //0张图片时添加两张图片（原图和添加按钮）
            val image2 = ParcelableImage("default")
            publishTrendImgs.add(image2)
            publishTrendImgs.add(publishTrendImgs.size - 1, image)
        } else if (1 <= size && 8 >= size) {
            //1张图片到8张时，直接添加图片
            publishTrendImgs.add(publishTrendImgs.size - 1, image)
        } else {
            //9张图片时，先删除最后一张，再添加图片
            publishTrendImgs.removeAt(8)
            publishTrendImgs.add(8, image)
        }
        adapter.setNewData(publishTrendImgs)
    }

    /**
     * Removes the picture at the adapter position while keeping the tile rules; sizes 3 to 8 still
     * hold the tile after removal. Trace at size 9: [8 pictures, default] just loses one, leaving
     * eight entries with the tile; [9 pictures] loses one and gets a new tile appended at index 8,
     * giving [8 pictures, default].
     */
    private fun DeleteImg(position: Int) {
        val size = publishTrendImgs.size
        when {
            3 > size || 8 < size -> {
                if (2 == publishTrendImgs.size) {
                    //两张图片且第一张为原图，第二张为添加按钮，此时直接删除原图
                    publishTrendImgs.removeAt(position)
                } else {
                    //最后一张不是添加按钮时，删除后需要补一张添加图片的按钮
                    val image = publishTrendImgs[8]
                    if ("default" == image.image_url) {
                        publishTrendImgs.removeAt(position)
                    } else {
                        publishTrendImgs.removeAt(position)
                        val image3 = ParcelableImage("default")
                        publishTrendImgs.add(8, image3)
                    }
                }
            }
            else -> {
                //3~8张图片时，删除一张即可
                publishTrendImgs.removeAt(position)
            }
        }
        adapter.setNewData(publishTrendImgs)
    }

    /**
     * Free slots are 9 minus the real pictures, counting every entry but one as real since the
     * tile is present whenever this is reached. Example: [a, b, default] has size 3, so two
     * pictures and up to 7 more picks; an empty list gives 9.
     */
    private fun showSelector() {
        var publishtrnedsize = 0
        if (1 <= publishTrendImgs.size) {
            publishtrnedsize = publishTrendImgs.size - 1
        }
        val maxSelectNum: Int = 9 - publishtrnedsize
        ImagePicker.startPicker(this, maxSelectNum, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(list: List<LocalMedia?>) {
                if (list.isEmpty()) {
                    return
                }
                // An empty result changes nothing; each returned item goes through AddImag in
                // order, so the tile stays last and the count never exceeds nine.
                val size = list.size
                for (i in 0 until size) {
                    AddImag(list.get(i))
                }
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Keeps the text within a StringUtil.counterChars limit of 5000 and refreshes the counter
     * after every edit.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(s: Editable) {
            // The listener is detached while s is edited, since each delete would otherwise call
            // afterTextChanged again from inside itself.
            publish_content_editext.removeTextChangedListener(this)
            var selEndIndex = publish_content_editext.selectionEnd
            publish_content_editext.removeTextChangedListener(this)
            //限制内容的长度
            while (StringUtil.counterChars(s.toString()) > 5000 && selEndIndex > 0) {
                s.delete(selEndIndex - 1, selEndIndex)
                selEndIndex--
            }
            // The cursor is put back where the deletions stopped before the listener is
            // reattached.
            publish_content_editext.setSelection(selEndIndex)
            publish_content_editext.addTextChangedListener(this)
            // The counter shows the plain character count, s.length, against the 500 cap set by
            // the LengthFilter.
            publish_content_num_tv.text = s.toString().length.toString() + "/500"
        }
    }


    companion object {
         val SEND_TYPE = "SEND_TYPE"
         val SEND_VIP_PYQ = 0
         val SEND_QA_SEND = 1

        /**
         * Opens the screen in a mode: SEND_VIP_PYQ for a share post, or any other value, such as
         * SEND_QA_SEND, for feedback.
         */
        @JvmStatic
        fun start(context: Context, type: Int) {
            val intent = Intent(context, QaSendActivity::class.java)
            intent.putExtra(SEND_TYPE, type)
            context.startActivity(intent)
        }
    }
}
