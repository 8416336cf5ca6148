/*
 * Lets a signed-in user review and edit their profile, then save it and continue to MainActivity.
 * On start it finishes the activity that called start(), loads the current profile from the server
 * and fills the form rows. Sex and birth date are picked in dialogs, and the avatar comes from the
 * gallery or camera through onActivityResult, which uploads it at once. The imageUri field is set
 * before either picker opens and is read back when the camera returns. Saving sends every form row
 * in one request; only a successful save moves on to MainActivity and closes this screen.
 */
package com.vellavio.music.ui.user

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.widgets.MyEditItemView
import com.vellavio.music.ui.widgets.MySettingItemView
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.ToastUtil
import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class LoginUserInfoActivity : BaseActivity() {
    /**
     * Its date listener, set in initDataAndEvent, writes the picked date into the birth_date row,
     * and upUserInfo reads it from there.
     */
    var datePickerDialogFragment = DatePickerDialogFragment()
    /**
     * Set in getPhoto before the gallery or camera opens; the camera writes its photo to this URI,
     * and the 21002 result reads it back.
     */
    var imageUri: Uri? = null
    /**
     * Stays null until initDataAndEvent creates it, so getPhoto's ?. chain does nothing if it runs
     * earlier.
     */
    private var rxPermissions: RxPermissions? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginUserInfoActivity::class.java))
            oneKeyLoginActivity = context as Activity
        }

        /**
         * Held only until initDataAndEvent finishes it and sets it back to null.
         */
        private var oneKeyLoginActivity: Activity? = null
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    override fun layoutResId(): Int {
        return R.layout.layout_login_user_info_activity
    }

    override fun initDataAndEvent() {
        // Closes the caller here rather than in start(), so the caller stays visible until this
        // screen is set up.
        oneKeyLoginActivity?.finish()
        oneKeyLoginActivity = null
        rxPermissions = RxPermissions(this)
        setStatusBarColor(resources.getColor(R.color.transparent))
        getUserInfo()
        // The month is shifted by one and nothing is zero-padded, so a picked month value of 0
        // shows as 1 and single-digit days show as one digit.
        datePickerDialogFragment.setDateChangedListener { view, year, month, dayOfMonth ->
            findViewById<MySettingItemView>(R.id.birth_date).setRightText("$year-${month + 1}-$dayOfMonth")
        }
        findViewById<MySettingItemView>(R.id.sex).setOnClickListener {
            showSexDialog()
        }
        findViewById<MySettingItemView>(R.id.birth_date).setOnClickListener {
            datePickerDialogFragment.show(fragmentManager, datePickerDialogFragment.javaClass.name)
        }
        findViewById<TextView>(R.id.save_info).setOnClickListener {
            upUserInfo()
        }
        findViewById<CardView>(R.id.cv_header).setOnClickListener {
            getPhoto()
        }
    }

    /**
     * Asks for camera and storage permissions before offering the gallery or camera; if any of
     * them is denied, it only shows a toast.
     */
    private fun getPhoto() {
        rxPermissions?.request(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
            ?.subscribe {

                // 如果授权
                if (it) {
                    // The item order must match the when branches below: index 0 opens the gallery
                    // and index 1 opens the camera.
                    val list: MutableList<String> = ArrayList()
                    list.add("相册")
                    list.add("拍照")
                    val builder = ListNoCancelDialog.Builder(this, list, 0)
                    builder.SetOnItemClickLister(object : ListNoCancelDialog.Builder.OnItemClickLister{
                        override fun onItemClick(dialog: Dialog, itemView: View, i: Int) {

                            // Either choice deletes any earlier output_image.jpg, so the camera
                            // writes a fresh file at the same path that onActivityResult later
                            // uploads.
                            val outputImage: File =
                                File(this@LoginUserInfoActivity.externalCacheDir, "output_image.jpg")
                            try {
                                if (outputImage.exists()) {
                                    outputImage.delete()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (Build.VERSION.SDK_INT >= 24) {
                                imageUri = FileProvider.getUriForFile(
                                    this@LoginUserInfoActivity,
                                    "com.vellavio.music.fileprovider",
                                    outputImage
                                )
                            } else {
                                imageUri = Uri.fromFile(outputImage)
                            }
                            when (i) {
                                0 -> {
                                    // The gallery result comes back as its own URI in the returned
                                    // Intent and does not use imageUri.
                                    val intent = Intent("android.intent.action.GET_CONTENT")
                                    intent.type = "image/*"
                                    startActivityForResult(intent, 21001)
                                    dialog.dismiss()
                                }
                                1 -> {
                                    val intent = Intent("android.media.action.IMAGE_CAPTURE")
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                                    startActivityForResult(intent, 21002)
                                    dialog.dismiss()
                                }
                            }
                        }

                        override fun onItemLongClick(
                            dialog: Dialog,
                            itemView: View,
                            i: Int
                        ) {

                        }

                    })
                    // The permission result can arrive after the activity has begun finishing, and
                    // showing a dialog then would fail.
                    if (!this.isFinishing){
                        builder.create().show()
                    }
                } else {
                    ToastUtil.showToast(
                        this,
                        getString(R.string.text_missing_storage_permissions)
                    )
                }
            }
    }

    /**
     * The chosen label becomes the sex row's right text, which upUserInfo sends as is.
     */
    private fun showSexDialog() {
        val sexs = ArrayList<String>()
        sexs.add("男")
        sexs.add("女")
        val builder = ListNoCancelDialog.Builder(this, sexs, 0)
        builder.SetOnItemClickLister(object : ListNoCancelDialog.Builder.OnItemClickLister{
            override fun onItemClick(dialog: Dialog, itemView: View, i: Int) {
                findViewById<MySettingItemView>(R.id.sex).setRightText(sexs[i])
                dialog.dismiss()
            }

            override fun onItemLongClick(dialog: Dialog, itemView: View, i: Int) {

            }

        })
        builder.create().show()
    }

    /**
     * Reads six fields straight from the views, so the values are exactly what is on screen, such
     * as the unpadded date text. A response with code 0 stores the user and devices, opens
     * MainActivity and finishes. Any other code shows the server's message and keeps the form
     * open.
     */
    private fun upUserInfo() {
        val map = HashMap<String, String>()
        val name = findViewById<EditText>(R.id.name)
        map["name"] = name.text.toString()
        val motto = findViewById<MyEditItemView>(R.id.motto)
        map["motto"] = motto.editStr
        val sex = findViewById<MySettingItemView>(R.id.sex)
        map["sex"] = sex.rightText
        val birthDate = findViewById<MySettingItemView>(R.id.birth_date)
        map["birth_date"] = birthDate.rightText
        val location = findViewById<MyEditItemView>(R.id.location)
        map["location"] = location.editStr
        val carModal = findViewById<MyEditItemView>(R.id.car_modal)
        map["car_modal"] = carModal.editStr
        // The loading indicator is hidden in both the success and the error callback.
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java).upUserInfoMine(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                if (it.code != 0) {
                    ToastUtil.showToast(this, it.msg)
                } else {
                    val data = it.data.user
                    UserHelper.setUserInfo(data)
                    val devices = it.data.devices
                    UserHelper.setUserDevices(devices)
                    MainActivity.start(this)
                    ToastUtil.showToast(this, "保存成功")
                    finish()
                }
            }, {
                hideLoading()
                ToastUtil.showToast(this, it.message)
            })
    }

    /**
     * Fills the form from the server and caches the user and devices through UserHelper. A
     * non-zero code or a network error only hides the loading indicator and leaves the form empty.
     */
    private fun getUserInfo() {
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java).getUserInfoMine()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                if (it.code == 0) {
                    val data = it.data.user
                    UserHelper.setUserInfo(data)
                    val devices = it.data.devices
                    UserHelper.setUserDevices(devices)
                    Glide.with(this).load(data.avatar_url).into(findViewById<ImageView>(R.id.iv_header))
                    val name = findViewById<EditText>(R.id.name)
                    name.setText(data.name)
                    findViewById<MyEditItemView>(R.id.motto).setRightText(data.motto)
                    findViewById<MySettingItemView>(R.id.sex).setRightText(data.sex)
                    // A failure while setting the birth date is caught, so the location and car
                    // rows below are still filled.
                    try {
                        findViewById<MySettingItemView>(R.id.birth_date).setRightText(
                            String.format(
                                data.birth_date,
                                "yyyy-MM-dd"
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    findViewById<MyEditItemView>(R.id.location).setRightText(data.location)
                    findViewById<MyEditItemView>(R.id.car_modal).setRightText(data.car_modal)
                }
            }, {
                hideLoading()
            })
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    /**
     * Consumes every back-key event, both down and up, so the back key never closes this screen;
     * leaving it depends on a successful save.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return when {
            event?.keyCode == KeyEvent.KEYCODE_BACK -> true
            else -> super.dispatchKeyEvent(event)
        }
    }

    /**
     * A result of -1 is Activity.RESULT_OK, so a cancelled picker leaves the current avatar
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            21001 -> if (resultCode == -1) {
                data?.let {
                    handleImageOnKitKat(it)
                }
            }
            // The photo is decoded from imageUri only for display, but the upload uses the file
            // path in externalCacheDir, which is the same output_image.jpg that getPhoto handed to
            // the camera.
            21002 ->
                try {
                    if (resultCode == -1) {
                        val bitmap2 =
                            imageUri?.let { this@LoginUserInfoActivity.contentResolver.openInputStream(it) }
                        val bitmap: Bitmap = BitmapFactory.decodeStream(bitmap2)
                        bitmap2?.close()
                        uploadImage(File(externalCacheDir, "output_image.jpg").path)
                        Glide.with(this).load(bitmap)
                            .into(findViewById<ImageView>(R.id.iv_header))
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }

        }
    }


    /**
     * 4.4以上版本处理图片的方法
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun handleImageOnKitKat(data: Intent) {
        // Turns the picked URI into a file path according to its shape, then passes it to
        // displayImage. A null result there shows a failure toast.
        var imagePath: String? = null
        val uri = data.data
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //通过document id 处理
            val docId: String = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri?.authority) {
                // A media document id such as "image:42" gives "42", so the query selection
                // becomes "_id=42".
                val id: String = docId.split(":").toTypedArray()[1]
                val selection: String = MediaStore.Images.Media._ID + "=" + id
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri?.authority) {
                // A numeric downloads id is appended to the public downloads URI and looked up; a
                // non-numeric id is used only when it has the raw: prefix.
                val downloadId: Long? = docId.toLongOrNull()
                if (downloadId != null) {
                    val contentUri: Uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        downloadId
                    )
                    imagePath = getImagePath(contentUri, null)
                } else if (docId.startsWith("raw:")) {
                    // Drops the four-character "raw:" prefix, so "raw:/sdcard/a.jpg" becomes
                    // "/sdcard/a.jpg".
                    imagePath = docId.substring(4)
                }
            }
        } else if ("content".equals(uri?.scheme, ignoreCase = true)) {
            // A plain content URI that is not a document URI is queried directly.
            imagePath = uri?.let { getImagePath(it, null) }
        } else if ("file".equals(uri?.scheme, ignoreCase = true)) {
            imagePath = uri?.path
        }
        displayImage(imagePath)
    }


    // 通过路径查询并返回对应的值
    private fun getImagePath(
        uri: Uri,
        selection: String?
    ): String? {
        // Returns the DATA column of the first matching row, or null when the query gives no
        // cursor or no rows; the cursor is closed in both cases.
        var path: String? = null
        val cursor: Cursor? = this.contentResolver.query(uri, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }


    private fun displayImage(imagePath: String?) {
        // The local bitmap is shown at once, and after a successful upload the server's avatar URL
        // replaces it.
        if (imagePath != null) {
            val bitmap = BitmapFactory.decodeFile(imagePath)
            Glide.with(this).load(bitmap).into(findViewById<ImageView>(R.id.iv_header))
            //再调用上传图片的方法
            uploadImage(imagePath)
        } else {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show()
        }

    }


    // 上传文件
    fun uploadImage(path: String?) {
        val file = File(path)
        val body = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("avatar", file.name, body)
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java).upUserInfoAvatar(part)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                if (it.code == 0) {
                    val data = it.data.user
                    UserHelper.setUserInfo(data)
                    val devices = it.data.devices
                    UserHelper.setUserDevices(devices)
                    Glide.with(this).load(data.avatar_url)
                        .into(findViewById<ImageView>(R.id.iv_header))
                }
            }, {
                hideLoading()
            })


    }
}
