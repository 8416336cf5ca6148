/*
 * Shows the signed-in user's profile, lets the user edit it, and sends back only the fields that
 * changed. getUserInfo fills the rows from the server and stores the same values in mName through
 * mreferrer. upUserInfo later compares the rows against those values, so a save made before the
 * load finishes compares against null. Avatar changes go through getPhoto, which asks for camera
 * and storage permission and then opens the gallery or the camera under request codes 21001 and
 * 21002. onActivityResult sends the result to handleImageOnKitKat or straight to uploadImage. The
 * phone, email and account rows open BindAccountActivity, and a "bind_success" event from EventBus
 * refreshes those rows from UserHelper.
 */
package com.vellavio.music.ui.user

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.UserBean
import com.vellavio.music.bean.UserInfoBean
import com.vellavio.music.view.XCRoundImageView
import com.vellavio.music.login.BindAccountActivity
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.widgets.MyEditItemView
import com.vellavio.music.ui.widgets.MySettingItemView
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.VoiceWakeuperUtils
import com.bumptech.glide.Glide
import com.ruffian.library.widget.RTextView
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.util.HashMap

import kotlin.jvm.JvmStatic

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserInfoActivity : BaseActivity() {
    override fun layoutResId(): Int = R.layout.layout_user_info_activity

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }

    /**
     * Set in getPhoto before either picker opens. The camera writes to it, and the 21002 branch of
     * onActivityResult reads it back, so it must still hold the same URI when the camera returns.
     */
    private var imageUri: Uri? = null
    /**
     * Server values from the last getUserInfo load. upUserInfo compares the matching rows with
     * these to decide which keys go into the request.
     */
    var mName: String? = null
    var mMotto: String? = null
    var mSex: String? = null
    var mBirthDate: String? = null
    var mLocation: String? = null
    var mMobile: String? = null
    var mShopName: String? = null
    var mAddress: String? = null
    var mCarModal: String? = null
    var mreferrer: String? = null
    private var rxPermissions: RxPermissions? = null
    /**
     * One fragment instance is reused for every birth date click, and its arguments are replaced
     * with the current row text before each show.
     */
    var datePickerDialogFragment = DatePickerDialogFragment()
    /**
     * The trimmed username. An empty value means no account is bound: the account row then shows
     * the bind text and stays clickable.
     */
    var accountNumber: String = ""

    override fun isShowMusicMenu(): Boolean {
        return false
    }
    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }
    /**
     * Registers with EventBus before any bind screen can be opened, so a later "bind_success" is
     * not missed. getUserInfo is asynchronous, so the profile rows fill in later, while the bind
     * rows below are filled at once from the cached UserHelper.userinfo.
     */
    override fun initDataAndEvent() {
        setShowNavigation(true)
        rxPermissions = RxPermissions(this)
        EventBus.getDefault().register(this)
        setStatusBarColor(resources.getColor(R.color.transparent))
        getUserInfo()
        // The phone row shows the user's email field and the email row shows e_mail. Each falls
        // back to the bind text when the value is blank after trimming.
        var email = UserHelper.userinfo?.email?.trim() ?: ""
        var eMail = UserHelper.userinfo?.e_mail?.trim() ?: ""
        accountNumber = UserHelper.userinfo?.username?.trim() ?: ""
        findViewById<MySettingItemView>(R.id.phone).rightText = if (!TextUtils.isEmpty(email)) email else getString(R.string.bind_immediately)
        findViewById<MySettingItemView>(R.id.email).rightText = if (!TextUtils.isEmpty(eMail)) eMail else getString(R.string.bind_immediately)

        // With a bound account the arrow is hidden, and the click handler on the account row then
        // does nothing.
        if (!TextUtils.isEmpty(accountNumber)) {
            findViewById<MySettingItemView>(R.id.account).rightText = accountNumber
            findViewById<MySettingItemView>(R.id.account).getGoneArrow()
        } else {
            findViewById<MySettingItemView>(R.id.account).rightText = getString(R.string.bind_immediately)
        }

        // Writes the parts unpadded and in the order the fragment reports them, so 2000, 3, 7
        // becomes "2000-3-7". upUserInfo sends this text as is.
        datePickerDialogFragment.setDateChangedListener { _, year, month, day ->
            run( {
                findViewById<MySettingItemView>(R.id.birth_date).setRightText("$year-$month-$day")
            })

        }

        findViewById<MySettingItemView>(R.id.sex).setOnClickListener {
            showSexDialog()
        }

        findViewById<MySettingItemView>(R.id.birth_date).setOnClickListener {
            val bundle = Bundle()
            // Passes the row's current text as "birthday" so the picker can start from the shown
            // date.
            bundle.putString("birthday", findViewById<MySettingItemView>(R.id.birth_date).rightText)
            datePickerDialogFragment.setArguments(bundle)
            datePickerDialogFragment.show(fragmentManager, datePickerDialogFragment.javaClass.getName())
        }

        findViewById<RTextView>(R.id.save_info).setOnClickListener {
            upUserInfo()
        }

        findViewById<CardView>(R.id.cv_header).setOnClickListener {
            getPhoto()
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<MySettingItemView>(R.id.phone).setOnClickListener {
            // Type 1 is the phone row, 2 the email row and 3 the account row. The flag is true
            // when the field is blank, so an empty field opens the bind flow and a filled one
            // opens the modify flow.
            goToBindAccount(1, TextUtils.isEmpty(UserHelper.userinfo?.email?.trim()))
        }

        findViewById<MySettingItemView>(R.id.email).setOnClickListener {
            goToBindAccount(2, TextUtils.isEmpty(UserHelper.userinfo?.e_mail?.trim()))
        }

        findViewById<MySettingItemView>(R.id.account).setOnClickListener {
            // The account row reacts only while no username exists, so type 3 is always opened
            // with true.
            if (TextUtils.isEmpty(accountNumber)) {
                goToBindAccount(3, true)
            }
        }
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    /**
     * Requests camera permission first and storage permission inside its callback. A permission
     * notice is shown before each request and dismissed once the storage answer arrives. The
     * source dialog appears only when both answers are granted. A denial of either one shows the
     * missing storage permission toast, even when only the camera was denied.
     */
    private fun getPhoto() {
        VoiceWakeuperUtils.getInstance().showAuthorityToast(this, com.vellavio.medialibrary.constants.PreferencesConstants.ath_camera)
        RxPermissions(this).request(Manifest.permission.CAMERA)?.subscribe { granted ->
            VoiceWakeuperUtils.getInstance().showAuthorityToast(this, com.vellavio.medialibrary.constants.PreferencesConstants.ath_storage)
            RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)?.subscribe {
                VoiceWakeuperUtils.getInstance().dimissAuthority()
                if (it && granted) {
                    // Position 0 opens the gallery picker and position 1 opens the camera.
                    // onItemClick below branches on this order.
                    val iterms1 = listOf("相册","拍照")
                    val dialog = ListNoCancelDialog.Builder(this, iterms1, 0)
                    dialog.SetOnItemClickLister(object : ListNoCancelDialog.Builder.OnItemClickLister {
                        override fun onItemClick(dialog: Dialog, side: View?, position: Int) {
                            // File the camera writes the captured photo into
                            var outputImage = File(externalCacheDir, "output_image.jpg")
                            try {
                                // Removes any earlier capture so the camera writes a fresh file
                                // and a later upload cannot pick up a stale one. This runs for the
                                // gallery choice as well.
                                if (outputImage.exists()) {
                                    outputImage.delete()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            if (Build.VERSION.SDK_INT >= 24) {
                                //7.0 适配
                                imageUri =
                                    FileProvider.getUriForFile(this@UserInfoActivity,
                                        "com.vellavio.music.fileprovider",
                                        outputImage)
                            } else {
                                imageUri = Uri.fromFile(outputImage)
                            }

                            when(position) {
                                0-> {
                                    // The gallery returns the chosen image's URI in the result
                                    // intent's data, which handleImageOnKitKat resolves.
                                    var intent = Intent(Intent.ACTION_GET_CONTENT)
                                    intent.type = "image/*"
                                    startActivityForResult(intent, 21001)
                                    dialog.dismiss()
                                }

                                1-> {
                                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    // With EXTRA_OUTPUT the camera writes the full image to
                                    // imageUri and returns no data, which is why the 21002 branch
                                    // reads imageUri instead of the intent.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                                    startActivityForResult(intent, 21002)
                                    dialog.dismiss()
                                }
                            }

                            return
                        }

                        override fun onItemLongClick(dialog: Dialog?, side: View?, position: Int) {

                        }

                    })

                    // The permission callbacks can arrive after the user has left the screen, and
                    // showing a dialog on a finishing activity can fail with a window token error.
                    if (!isFinishing) {
                        dialog.create().show()
                    }
                } else {
                    ToastUtil.showToast(this, getString(R.string.text_missing_storage_permissions))
                }
            }
        }
    }



    /**
     * Puts the chosen label into the sex row exactly as listed. upUserInfo then sends that label
     * text as the "sex" value.
     */
    private fun showSexDialog() {
        val iterms1 = listOf("男", "女")
        val dialog = ListNoCancelDialog.Builder(this, iterms1, 0)
        dialog.SetOnItemClickLister(object : ListNoCancelDialog.Builder.OnItemClickLister {
            override fun onItemClick(dialog: Dialog, side: View?, position: Int) {
                findViewById<MySettingItemView>(R.id.sex).rightText = iterms1[position]
                dialog.dismiss()
            }

            override fun onItemLongClick(dialog: Dialog?, side: View?, position: Int) {

            }

        })
        dialog.create().show()
    }

    //修改用户信息
    @SuppressLint("CheckResult")
    private fun upUserInfo() {
        // Adds only the rows that differ from the loaded values. If only the motto changed, params
        // is {"motto": newText}. If nothing changed, the empty map is still sent, and a success
        // still closes the screen.
        val params: MutableMap<String, String> = HashMap()
        if (findViewById<MyEditItemView>(R.id.name).editStr != mName) {
            params["name"] = findViewById<MyEditItemView>(R.id.name).editStr
        }
        // The motto is a plain EditText, while name, location and car model are MyEditItemView
        // rows read through editStr.
        if (findViewById<EditText>(R.id.motto).text.toString() != mMotto) {
            params["motto"] = findViewById<EditText>(R.id.motto).text.toString()
        }
        if (findViewById<MySettingItemView>(R.id.sex).rightText != mSex) {
            params["sex"] = findViewById<MySettingItemView>(R.id.sex).rightText
        }
        if (findViewById<MySettingItemView>(R.id.birth_date).rightText != mBirthDate) {
            params["birth_date"] = findViewById<MySettingItemView>(R.id.birth_date).rightText
        }
        if (findViewById<MyEditItemView>(R.id.location).editStr != mLocation) {
            params["location"] = findViewById<MyEditItemView>(R.id.location).editStr
        }
        if (findViewById<MyEditItemView>(R.id.car_modal).editStr != mCarModal) {
            params["car_modal"] = findViewById<MyEditItemView>(R.id.car_modal).editStr
        }

        showLoading(getString(R.string.text_sumbit_load))
        // On code 0 the cache in UserHelper is replaced and REFRESH_USER_INFO is posted so other
        // listeners can reload, then the screen closes. A nonzero code shows the server's message
        // and keeps the edits on screen. A network error shows a generic failure toast.
        RetrofitUtil.obtainApi(ServiceApi::class.java).upUserInfoMine(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userInfo: BaseResponse<UserInfoBean> ->
                hideLoading()
                if (userInfo.code != 0) {
                    ToastUtil.showToast(this, userInfo.msg)
                } else {
                    UserHelper.setUserInfo( userInfo.data.user)
                    UserHelper.setUserDevices(userInfo.data.devices)
                    EventBus.getDefault().post(UserHelper.REFRESH_USER_INFO)
                    ToastUtil.showToast(this, "保存成功")
                    finish()
                }
            }) { t: Throwable ->
                hideLoading()
                ToastUtil.showToast(this, "保存失败")
            }
    }

    @SuppressLint("CheckResult")
    private fun getUserInfo() {
        // On a failure the loading view is hidden and nothing else happens, so the rows stay empty
        // and the stored values stay null.
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java).getUserInfoMine()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userInfo: BaseResponse<UserInfoBean> ->
                hideLoading()
                if (userInfo.code == 0) {
                    val userInfoBean: UserBean = userInfo.data.user
                    // Refreshes the shared UserHelper cache with the fresh user and device lists,
                    // the same way a successful save does.
                    UserHelper.setUserInfo(userInfo.data.user)
                    UserHelper.setUserDevices(userInfo.data.devices)
                    Glide.with(this)
                        .load(userInfoBean.avatar_url)
                        .into(findViewById<XCRoundImageView>(R.id.iv_header))
                    findViewById<MyEditItemView>(R.id.name).setRightText(userInfoBean.name)
                    findViewById<EditText>(R.id.motto).setText(userInfoBean.motto)
                    findViewById<MySettingItemView>(R.id.sex).setRightText(userInfoBean.sex)
                    // Any exception while formatting the birth date is caught, so the rows after
                    // it are still filled.
                    try {
                        findViewById<MySettingItemView>(R.id.birth_date).rightText = String.format(userInfoBean.birth_date, "yyyy-MM-dd")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    findViewById<MyEditItemView>(R.id.location).setRightText(userInfoBean.location)
                    findViewById<MyEditItemView>(R.id.car_modal).setRightText(userInfoBean.car_modal)
                    // The baseline is taken from the same bean that filled the rows, so rows the
                    // user leaves untouched compare equal when saving.
                    mName = userInfoBean.name
                    mMotto = userInfoBean.motto
                    mSex = userInfoBean.sex
                    mBirthDate = userInfoBean.birth_date
                    mLocation = userInfoBean.location
                    mMobile = userInfoBean.mobile
                    mShopName = userInfoBean.shop_name
                    mAddress = userInfoBean.address
                    mCarModal = userInfoBean.car_modal
                    mreferrer = userInfoBean.referrer
                    // Limits the name to 8 characters. The filter is set after the text is filled,
                    // so it limits later input rather than the loaded value.
                    findViewById<MyEditItemView>(R.id.name).edit.filters = arrayOf( InputFilter.LengthFilter(8))
                }
            }) { t: Throwable ->
                hideLoading()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks are ignored. 21001 needs the result intent to get the chosen
        // URI, while 21002 ignores it because the photo was already written to imageUri.
        if (RESULT_OK == resultCode) {
            when(requestCode) {
                21001 -> {
                    if (data != null) {
                        handleImageOnKitKat(data)
                    }
                }
                21002 -> {
                    try {
                        // Decodes the captured photo from imageUri, and use closes the stream
                        // afterwards. A missing file raises FileNotFoundException, which the catch
                        // below absorbs, so nothing is uploaded or shown.
                        val bitmap = imageUri?.let {
                            contentResolver.openInputStream(
                                it
                            )
                        }?.use { BitmapFactory.decodeStream(it) }
                        // Uploads from the cache file path that imageUri points to, since
                        // uploadImage needs a file and not a URI.
                        uploadImage(File(externalCacheDir, "output_image.jpg").path)
                        Glide.with(this)
                            .load(bitmap)
                            .into(findViewById<XCRoundImageView>(R.id.iv_header))
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Turns a picked URI into a file path. A media document id such as "image:42" becomes the
     * selection "_id=42" on the external images table. A numeric downloads id is appended to the
     * public downloads URI. Other content URIs are queried directly, and file URIs give their
     * path. Any other case leaves the path null, and displayImage then shows a failure toast.
     */
    private fun handleImageOnKitKat(data: Intent) {
        var imagePath: String? = null
        val uri = data.data
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //如果是document类型的URI ,则通过document id 处理
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri?.authority) {//media 格式
                // Takes the part after the colon, so "image:42" yields "42". The first part, the
                // type, is not checked.
                val id = docId.split(":").toTypedArray()[1]//解析出数字格式的id
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri?.authority) {//download
                val contentUri: Uri = Uri.parse("content://downloads/public_downloads")
                // The downloads document id is parsed as a number; a non-numeric id leaves
                // imagePath null.
                val rowId = docId.toLongOrNull()
                if (rowId != null) {
                    val newUri:Uri = ContentUris.withAppendedId(contentUri, rowId)
                    imagePath = getImagePath(newUri, null)
                }
            }

        } else if ("content".equals(uri?.scheme, ignoreCase = true)) {
            imagePath = uri?.let { getImagePath(it, null) }
        } else if ("file".equals(uri?.scheme, ignoreCase = true)) {
            imagePath = uri?.path
        }
        displayImage(imagePath)
    }

    /**
     * Returns the DATA column of the first matching row. It returns null when the query gives no
     * cursor or no rows, and the cursor is closed in both found and empty cases.
     */
    private fun getImagePath(
        uri: Uri,
        selection: String?
    ): String? {
        var path: String? = null
        val cursor: Cursor? = contentResolver.query(uri, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    /**
     * Shows the locally decoded image at once, then uploads the same path. When the upload
     * succeeds, the header is reloaded from the server's avatar URL.
     */
    private fun displayImage(imagePath: String?) {
        if (imagePath != null) {
            val bitmap = BitmapFactory.decodeFile(imagePath)
            Glide.with(this)
                .load(bitmap)
                .into(findViewById<XCRoundImageView>(R.id.iv_header))
            uploadImage(imagePath)
        } else {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the file as a multipart part named "avatar" with the file's own name. A success
     * updates the UserHelper cache and the header. Unlike upUserInfo, it posts no refresh event. A
     * failure or nonzero code only hides the loading view.
     */
    @SuppressLint("CheckResult")
    fun uploadImage(outputPath: String?) {
        val file = File(outputPath)
        val requestFile: RequestBody = RequestBody.create(
            "multipart/form-data".toMediaTypeOrNull(), file

        )
        // 通过 MultipartBody.Part 的 createFormData() 方法添加具体文件
        val body: MultipartBody.Part =
            MultipartBody.Part.createFormData("avatar", file.getName(), requestFile)
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java).upUserInfoAvatar(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userInfo: BaseResponse<UserInfoBean> ->
                hideLoading()
                if (userInfo.code == 0) {
                    UserHelper.setUserInfo( userInfo.data.user)
                    UserHelper.setUserDevices(userInfo.data.devices)
                    Glide.with(this)
                        .load(userInfo.data.user.avatar_url)
                        .into(findViewById<XCRoundImageView>(R.id.iv_header))
                }
            }) { t: Throwable ->
                hideLoading()
            }
    }

    /**
     * Passes the row type and the bind flag as extras under UserHelper's keys for
     * BindAccountActivity to read.
     */
    fun goToBindAccount(type: Int, isBind: Boolean) {
        val intent = Intent(this, BindAccountActivity::class.java)
        intent.putExtra(UserHelper.BIND_TYPE, type)
        intent.putExtra(UserHelper.BIND_OR_MODIFY, isBind)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (event == "bind_success") {
            var email = UserHelper.userinfo?.email?.trim() ?: ""
            var eMail = UserHelper.userinfo?.e_mail?.trim() ?: ""
            accountNumber = UserHelper.userinfo?.username?.trim() ?: ""
            findViewById<MySettingItemView>(R.id.phone).rightText = if (!TextUtils.isEmpty(email)) email else getString(R.string.bind_immediately)
            findViewById<MySettingItemView>(R.id.email).rightText = if (!TextUtils.isEmpty(eMail)) eMail else getString(R.string.bind_immediately)

            if (!TextUtils.isEmpty(accountNumber)) {
                findViewById<MySettingItemView>(R.id.account).rightText = accountNumber
                findViewById<MySettingItemView>(R.id.account).getGoneArrow()
            } else {
                findViewById<MySettingItemView>(R.id.account).rightText = getString(R.string.bind_immediately)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initDataAndEvent. Without it, EventBus would keep a
        // reference to the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this)
    }
}
