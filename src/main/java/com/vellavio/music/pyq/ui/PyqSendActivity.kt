/*
 * Lets the user write a post of up to 500 characters and pick up to nine images, then uploads both
 * as one multipart form. Chosen images are kept in publishTrendImgs. While fewer than nine are
 * chosen, a trailing "default" entry follows them and acts as the add-picture slot. showSelector,
 * AddImag and DeleteImg keep that list and its placeholder in step, then push the whole list to
 * the grid adapter with setNewData. postPyq leaves the placeholder out of the form and closes the
 * screen only when the server answers with code 0.
 */
package com.vellavio.music.pyq.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.miracle.view.imageeditor.utils.FileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URI
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

class PyqSendActivity : BaseActivity() {

    /**
     * Set up in initDataAndEvent; AddImag and DeleteImg depend on it, so they must not run before
     * setup.
     */
    private lateinit var adapter: ImagePicAdapter
    private var mAdapter: VipPyqAdapter? = null
    private var rxPermissions: RxPermissions? = null

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))

        rxPermissions = RxPermissions(this)
        // Every setup starts from an empty list, and it gains the placeholder only when the first
        // image is added.
        publishTrendImgs = ArrayList<ParcelableImage>()
        adapter = ImagePicAdapter()
        val mRecyclerView: RecyclerView = findViewById(R.id.publish_trend_img_rcv)
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mRecyclerView.adapter = adapter
        adapter.onItemChildClickListener =
            object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    when (view.id) {
                        R.id.item_publish_cancel_iv ->
                            DeleteImg(position)
                        // A size of 9 with "default" at index 8 means eight real images, so one
                        // more may be picked; nine real images leave no placeholder and show the
                        // limit toast.
                        R.id.item_publish_defult_iv ->
                            if (publishTrendImgs!!.size < 9) {
                                showSelector()
                            } else {
                                if ("default" == publishTrendImgs!![8].image_url) {
                                    showSelector()
                                } else {
                                    ToastUtil.showToast(this@PyqSendActivity, "最多选择9张照片")
                                }
                            }
                    }
                }
            }
        findViewById<EditText>(R.id.publish_content_editext).addTextChangedListener(
            textWatcher
        )

        val et_content: EditText = findViewById(R.id.publish_content_editext)
        // The hard 500-character cap, which matches the "/500" counter in the text watcher.
        et_content.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(500)))

        findViewById<ImageView>(R.id.publish_bottom_img_iv).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (publishTrendImgs!!.size < 9) {
                    showSelector()
                } else {
                    if ("default" == publishTrendImgs!![8].image_url) {
                        showSelector()
                    } else {
                        ToastUtil.showToast(this@PyqSendActivity, "最多选择9张照片")
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.tv_send_pyq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                postPyq()
            }
        })
    }

    private fun postPyq() {
        val et_content: EditText = findViewById(R.id.publish_content_editext)
        var text = et_content.getText().toString()
        // The check needs both empty text and an empty list, so text alone or images alone can be
        // sent.
        if (TextUtils.isEmpty(text) && publishTrendImgs!!.size == 0) {
            ToastUtil.showToast(this, "无内容可发布")
            return
        }

        val builder: MultipartBody.Builder =
            MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("text", text)

        for (image in publishTrendImgs) {
            if ("default" == image.image_url) {
                continue
            }

            // Each path goes to a Uri and then to a java.net.URI so that a File can be opened, and
            // the file's name is sent as the part's file name.
            val fileuri: Uri = FileUtils.getUriByPath(this, image.image_url)
            val file = File(URI(fileuri.toString()))
            val body: RequestBody =
                file.asRequestBody("multipart/form-data".toMediaTypeOrNull())

            builder.addFormDataPart("images[]", file.getName(), body)
        }


        val parts: List<MultipartBody.Part> = builder.build().parts


        val string = getString(R.string.text_sumbit_load)
        showLoading(string)


        // The upload runs on the IO scheduler and the result is handled on the main thread; on any
        // error the loading dialog is hidden and only the stack trace is printed.
        RetrofitUtil.obtainApi(ServiceApi::class.java).postPyq(parts).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<BaseResponse<Any>> {
                override fun accept(response: BaseResponse<Any>) {
                    hideLoading()
                    if (response.code == 0) {
                        finish()
                    } else {
                        ToastUtil.showToast(this@PyqSendActivity, response.msg)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    hideLoading()
                    e.printStackTrace()
                }
            })
    }

    /**
     * Holds the chosen images, with a "default" placeholder at the end while there is room for
     * more; it never grows past nine entries.
     */
    private var publishTrendImgs = ArrayList<ParcelableImage>() //选中的图片列表

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(arg0: Editable) {
            val editEnd: Int = findViewById<EditText>(R.id.publish_content_editext).selectionEnd
            // The watcher removes itself before editing arg0, because each delete would otherwise
            // call afterTextChanged again from inside this loop. It is added back after the
            // selection is restored.
            findViewById<EditText>(R.id.publish_content_editext).removeTextChangedListener(this)

            var selEndIndex = editEnd

            // trim characters before the cursor while the text is over the char count limit
            while (StringUtil.counterChars(arg0.toString()) > 5000) {
                if (selEndIndex > 0) {
                    arg0.delete(selEndIndex - 1, selEndIndex)
                    selEndIndex--
                } else {
                    break
                }
            }

            findViewById<EditText>(R.id.publish_content_editext).setSelection(selEndIndex)
            findViewById<EditText>(R.id.publish_content_editext).addTextChangedListener(this)

            val tv_limit: TextView = findViewById<TextView>(R.id.publish_content_num_tv)
            // The counter shows the plain string length, not the counterChars value used in the
            // loop above.
            tv_limit.text = "" + arg0.toString().length + "/500"
        }

        override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
    }

    /**
     * The picker limit counts only real images. For example, three images plus the placeholder is
     * size 4, so imgNum is 3 and the picker may return up to 6.
     */
    private fun showSelector() {
        var imgNum = 0
        if (publishTrendImgs!!.size != 0) {
            imgNum = publishTrendImgs!!.size - 1
        }
        // Each picked item is added in order through AddImag, and an empty result changes nothing.
        ImagePicker.startPicker(this, 9 - imgNum, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: List<LocalMedia>) {
                if (result.isEmpty()) {
                    return
                }
                for (i in result.indices) {
                    AddImag(result.get(i))
                }
            }

            override fun onCancel() {}
        })
    }

    /**
     * The new image goes in just before the placeholder. When the list already has nine entries,
     * it takes the placeholder's slot at index 8. For example, seven images plus the placeholder
     * (size 8) become eight images plus the placeholder (size 9), and one more add replaces index
     * 8, leaving nine images and no placeholder.
     */
    private fun AddImag(meida: LocalMedia) {
        val image = ParcelableImage(meida.path)
        image.realPath = meida.realPath

        // the "default" entry is the add-picture placeholder kept after the chosen images
        val size = publishTrendImgs!!.size
        // The first image creates the placeholder and is inserted at index 0, ahead of it.
        if (size == 0) {
            publishTrendImgs!!.add(ParcelableImage("default"))
            publishTrendImgs!!.add(publishTrendImgs!!.size - 1, image)
        } else if (1 > size || 8 < size) {
            publishTrendImgs!!.removeAt(8)
            publishTrendImgs!!.add(8, image)
        } else {
            publishTrendImgs!!.add(publishTrendImgs!!.size - 1, image)
        }

        adapter.setNewData(publishTrendImgs)
    }

    /**
     * Removes the image at position and restores the placeholder rule. Size 2 (one image plus the
     * placeholder) clears the list. With nine entries and "default" at index 8, the removal leaves
     * the placeholder last. With nine real images, the placeholder is re-added at index 8, which
     * after removal is the end of the list. For example, deleting position 2 from nine images
     * gives eight images plus the placeholder. Sizes from 3 to 8 just drop the entry.
     */
    private fun DeleteImg(position: Int) {
        val size = publishTrendImgs!!.size
        if (3 > size || 8 < size) {
            if (publishTrendImgs!!.size == 2) {
                publishTrendImgs!!.clear()
            } else {
                if ("default" == publishTrendImgs!![8].image_url) {
                    publishTrendImgs!!.removeAt(position)
                } else {
                    publishTrendImgs!!.removeAt(position)
                    publishTrendImgs!!.add(8, ParcelableImage("default"))
                }
            }
        } else {
            publishTrendImgs!!.removeAt(position)
        }

        adapter.setNewData(publishTrendImgs)
    }

    companion object {
        /**
         * Opens this screen from any Context with no extras.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, PyqSendActivity::class.java))
        }
    }

    override fun layoutResId(): Int {
        return R.layout.activity_pyq_send_layout
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun loadData(isRestoreInstance: Boolean) {
    }
}
