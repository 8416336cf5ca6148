/*
 * Provides a compose screen that sends either a status post or a feedback entry, chosen by an int
 * extra, with up to 500 characters of text and up to nine images. Picked images live in one list
 * that also backs the three-column grid adapter. While fewer than nine images are held, a final
 * entry whose URL is "default" stands for the add tile. Tapping that tile asks for camera and then
 * storage permission before opening the picker. Picked or deleted images are rewritten into the
 * list, and the adapter is then handed the same list again. Sending turns the text and every
 * non-placeholder image into multipart parts, posts them on an IO thread and handles the reply on
 * the main thread.
 */
package com.vellavio.music.chs.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.vellavio.music.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.chs.adpter.ImagePicAdapter
import com.vellavio.music.chs.bean.ParcelableImage
import com.vellavio.music.chs.dialog.AuthorityDialog
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.ImagePicker
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.miracle.view.imageeditor.utils.FileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URI
import kotlinx.android.synthetic.main.activity_qa_send_layout.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

class QaSendActivity : BaseActivity() {

    /**
     * AddImag and DeleteImg keep this list at no more than nine entries, with the "default"
     * placeholder last whenever fewer than nine images are held. After each change, setNewData
     * receives this same list.
     */
    private var publishTrendImgs: ArrayList<ParcelableImage> = arrayListOf()
    private lateinit var adapter: ImagePicAdapter
    private lateinit var rxPermissions: RxPermissions

    override fun layoutResId(): Int {
        return R.layout.activity_qa_send_layout
    }

    override fun initDataAndEvent() {
        // Defaults to SEND_VIP_PYQ when the extra is absent, so the value is null only when the
        // intent is null. A value of 0 selects status mode, and any other value, including
        // SEND_QA_SEND, selects feedback mode.
        val type: Int? = intent?.getIntExtra(SEND_TYPE, SEND_VIP_PYQ)
        setStatusBarColor(resources.getColor(R.color.transparent))
        rxPermissions = RxPermissions(this)
        publishTrendImgs = ArrayList()
        adapter = ImagePicAdapter()
        publish_trend_img_rcv.layoutManager = GridLayoutManager(this, 3)
        publish_trend_img_rcv.adapter = adapter
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.item_publish_cancel_iv -> DeleteImg(position)
                // This is the add tile. With fewer than nine entries there is room. With exactly
                // nine entries there is room only if index 8 is still the placeholder: eight
                // images plus the placeholder opens the picker, while nine images shows the limit
                // toast.
                R.id.item_publish_defult_iv -> {
                    if (publishTrendImgs.size < 9) {
                        showSelector()
                    } else if ("default" == publishTrendImgs[8].getImage_url()) {
                        showSelector()
                    } else {
                        ToastUtil.showToast("最多选择9张照片")
                    }
                }
            }
        }
        // The length filter caps the text at 500 characters, which matches the n/500 counter that
        // the watcher writes.
        publish_content_editext.addTextChangedListener(textWatcher)
        val filters = arrayOfNulls<InputFilter>(1)
        filters[0] = InputFilter.LengthFilter(500)
        publish_content_editext.filters = filters


        if (type != null && type == SEND_VIP_PYQ) {
            tv_pyq_list.visibility = View.GONE
            tv_send_pyq.text = getString(R.string.text_release)
            publish_content_editext.hint=getString(R.string.hint_share_news)
            tv_title.text=getString(R.string.text_post_status)
        } else {
            tv_pyq_list.visibility = View.VISIBLE
            tv_send_pyq.text=getString(R.string.text_sumbit)
            publish_content_editext.hint= getString(R.string.hint_feedback)
            tv_title.text=getString(R.string.text_release_feedback)
        }

        iv_back.setOnClickListener { finish() }
        // Uses the same captured type as the layout setup, so any value other than SEND_VIP_PYQ
        // sends through postQa.
        tv_send_pyq.setOnClickListener {
            if (type == null || type != SEND_VIP_PYQ) {
                postQa()
            } else {
                postPyq()
            }
        }

        tv_pyq_list.setOnClickListener {
            startActivity(Intent(this, QaListActivity::class.java))
        }


        // Seeds the add tile so the grid shows it before any image is picked. AddImag, DeleteImg
        // and the empty check in both send methods rely on this entry being present.
        publishTrendImgs.add(ParcelableImage("default"))


        adapter.setNewData(publishTrendImgs)
    }


    /**
     * 发送pyq 信息
     */
    private fun postPyq() {
        val content: String = publish_content_editext.text.toString()
        // Refuses to send only when the text has zero length and every entry is the placeholder.
        // Text made only of whitespace still counts as content.
        if (TextUtils.isEmpty(content) && publishTrendImgs.none { "default" != it.getImage_url() }) {
            ToastUtil.showToast("无内容可发布")
            return
        }
        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The text part is always added, even when empty, so a post with only images still carries
        // an empty text field.
        builder.addFormDataPart("text", content)
        var file: File
        var imgBody: RequestBody
        publishTrendImgs.forEach {
            if ("default" != it.getImage_url()) {
                // The stored path is turned into a URI string by FileUtils and then into a File.
                // java.io.File(URI) accepts only absolute hierarchical file-scheme URIs and throws
                // otherwise, which happens here before any request starts.
                file = File(
                    URI(
                        FileUtils.getUriByPath(
                            this,
                            it.getImage_url()
                        ).toString()
                    )
                )
                imgBody = file.asRequestBody(
                    "multipart/form-data".toMediaTypeOrNull()
                )
                // Each image goes under the same images[] name, in list order, with the file's own
                // name as its filename.
                builder.addFormDataPart("images[]", file.getName(), imgBody)
            }
        }

        // Only the parts of the built body are passed on, so the service method receives the text
        // part first, followed by the images.
        val binPartList: List<MultipartBody.Part> = builder.build().parts

        var loadStr: String= getString(R.string.text_sumbit_load)
        showLoading(loadStr)
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .postPyq(binPartList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: BaseResponse ->
                hideLoading()
                // Code 0 is the only success case. Any other code keeps the screen open and shows
                // the server message. A failed call hides the loading view and shows a toast.
                if (response.code==0){
                    finish()
                }else{
                    ToastUtil.showToast(response.msg)
                }
            }, { e: Throwable ->
                hideLoading()
                e.printStackTrace()
                ToastUtil.showToast("发布失败，请重试")
            })

    }


    /**
     * 发送问答
     */
    private fun postQa() {
        val content: String = publish_content_editext.text.toString()
        if (TextUtils.isEmpty(content) && publishTrendImgs.none { "default" != it.getImage_url() }) {
            ToastUtil.showToast("无内容可发布")
            return
        }
        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("text", content)
        var file: File
        var imgBody: RequestBody
        publishTrendImgs.forEach {
            if ("default" != it.getImage_url()) {
                file = File(
                    URI(
                        FileUtils.getUriByPath(
                            this,
                            it.getImage_url()
                        ).toString()
                    )
                )
                imgBody = file.asRequestBody(
                    "multipart/form-data".toMediaTypeOrNull()
                )
                builder.addFormDataPart("images[]", file.getName(), imgBody)
            }
        }

        val binPartList: List<MultipartBody.Part> = builder.build().parts

        var loadStr: String= getString(R.string.text_sumbit_load)
        // hideLoading runs in both the success and the error callback, so the loading view clears
        // however the call ends.
        showLoading(loadStr)
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .postQa(binPartList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: BaseResponse ->
                hideLoading()
                // Unlike postPyq, success here also shows a toast and opens QaListActivity before
                // closing this screen. Any other code keeps the screen open and shows the server
                // message.
                if (response.code==0){
                    ToastUtil.showToast(getString(R.string.text_sumbit_suf))
                    startActivity(Intent(this, QaListActivity::class.java))
                    finish()
                }else{
                    ToastUtil.showToast(response.msg)
                }
            }, { e:Throwable ->
                hideLoading()
                e.printStackTrace()
                ToastUtil.showToast("发布失败，请重试")
            })
    }

    // 照片选择
    private fun showSelector() {
        // The permissions are requested one after another: storage is asked for only once the
        // camera result arrives. The picker opens only when both were granted, and a refusal of
        // either shows the storage toast.
        AuthorityDialog.getInstance().showAuthorityToast(this, AuthorityDialog.ath_camera)
        RxPermissions(this)
            .request(Manifest.permission.CAMERA)
            ?.subscribe { isOwnCamera ->
                AuthorityDialog.getInstance().showAuthorityToast(this, AuthorityDialog.ath_storage)
                RxPermissions(this).request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )?.subscribe { isOwnStorage ->
                    AuthorityDialog.getInstance().dismissAuthority()
                    if (isOwnStorage && isOwnCamera) {
                        // the trailing "default" placeholder is not a picked image
                        val initSize =
                            if (publishTrendImgs.size == 0) 0 else publishTrendImgs.size - 1

                        // The limit passed is nine minus the images already held. For example,
                        // three images plus the placeholder gives size 4, so initSize is 3 and the
                        // limit is 6.
                        ImagePicker.startPicker(this, 9 - initSize,
                            object : OnResultCallbackListener<LocalMedia?> {
                                override fun onResult(mLocalMedia: MutableList<LocalMedia?>) {
                                    // Each picked item goes through AddImag, so the placeholder
                                    // rules are applied one image at a time.
                                    if (mLocalMedia.isEmpty()) return
                                    for (i in 0..mLocalMedia.size - 1) {
                                        AddImag(mLocalMedia[i])
                                    }
                                }

                                override fun onCancel() {
                                }
                            })
                    } else {
                        ToastUtil.showToast(getString(R.string.text_missing_storage_permissions))
                    }
                }
            }
    }


    /**
     * Inserts one image just before the placeholder, and an empty list first gets a placeholder.
     * For example, size 4 (three images plus the placeholder) inserts at index 3, giving size 5
     * with the placeholder still last. With nine entries, index 8 is replaced instead, so eight
     * images plus the placeholder become nine images and the add tile disappears.
     */
    fun AddImag(media: LocalMedia?) {
        val parcelableImage = ParcelableImage(media?.path)

        parcelableImage.setRealPath(media?.realPath)
        when (publishTrendImgs.size) {
            0 -> {
                publishTrendImgs.add(ParcelableImage("default"))
                publishTrendImgs.add(publishTrendImgs.size - 1, parcelableImage)
            }
            in 1..8 -> publishTrendImgs.add(publishTrendImgs.size - 1, parcelableImage)
            else -> {
                publishTrendImgs.removeAt(8)
                publishTrendImgs.add(8, parcelableImage)
            }
        }
        adapter.setNewData(publishTrendImgs)
    }


    /**
     * Removes the tapped entry at position. With two to eight entries the placeholder is already
     * last and simply stays. With nine entries and the placeholder at index 8, removal leaves
     * eight entries with the placeholder last. With nine real images, removal leaves eight and a
     * placeholder is appended at index 8, which brings the add tile back.
     */
    private fun DeleteImg(position: Int) {
        when (publishTrendImgs.size) {
            in 3..8 -> publishTrendImgs.removeAt(position)
            2 -> publishTrendImgs.removeAt(position)
            else -> if ("default" == publishTrendImgs[8].getImage_url()) {
                publishTrendImgs.removeAt(position)
            } else {
                publishTrendImgs.removeAt(position)
                publishTrendImgs.add(8, ParcelableImage("default"))
            }
        }
        adapter.setNewData(publishTrendImgs)
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            arg0: CharSequence,
            arg1: Int,
            arg2: Int,
            arg3: Int
        ) {

        }

        override fun onTextChanged(
            arg0: CharSequence,
            arg1: Int,
            arg2: Int,
            arg3: Int
        ) {
        }

        override fun afterTextChanged(arg0: Editable) {
            // The watcher detaches itself before trimming, so the deletes below do not call
            // afterTextChanged again. It is attached again once the cursor has been placed.
            publish_content_editext.removeTextChangedListener(this)
            var editStart: Int = publish_content_editext.selectionEnd
            publish_content_editext.removeTextChangedListener(this)
            // Deletes characters just before the cursor, one at a time, while
            // StringUtil.counterChars reports more than 5000 and the cursor is above 0. Text after
            // the cursor is kept.
            while (StringUtil.counterChars(arg0.toString()) > 5000 && editStart > 0) {
                arg0.delete(editStart - 1, editStart)
                editStart--
            }
            publish_content_editext.setSelection(editStart)
            publish_content_editext.addTextChangedListener(this)
            // The counter shows the plain character length, not the counterChars value used in the
            // trim loop.
            publish_content_num_tv.text =( arg0.toString().length.toString() + "/500")
        }
    }

    companion object {
        /**
         * Opens this screen in the given mode. SEND_VIP_PYQ gives a status post, and any other
         * value gives feedback mode.
         */
        @JvmStatic
        fun start(context: Context, type: Int) {
            val intent = Intent(context, QaSendActivity::class.java).apply {
                putExtra(SEND_TYPE, type)
            }
            context.startActivity(intent)
        }

        val SEND_TYPE = "SEND_TYPE"
        val SEND_VIP_PYQ = 0
        val SEND_QA_SEND = 1


    }

}
