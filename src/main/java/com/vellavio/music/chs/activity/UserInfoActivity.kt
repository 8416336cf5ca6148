/*
 * Shows the signed-in user's profile, lets the user edit it and change the avatar, and saves the
 * changes to the server. On start, getUserInfo loads the profile, fills the views and records the
 * loaded values in the m* fields. upUserInfo later compares each view against those fields and
 * sends only the keys that changed. A new avatar comes from either a gallery pick (request 21001)
 * or a camera capture (21002), and both paths end in uploadImage. Each successful response is
 * written to UserHelper, and the phone, email and account rows are redrawn from that cache when a
 * "bind_success" string arrives on EventBus.
 */
package com.vellavio.music.chs.activity

import android.Manifest
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import com.vellavio.music.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.chs.bean.UserInfoBean
import com.vellavio.music.chs.dialog.AuthorityDialog
import com.vellavio.music.chs.dialog.ListNoCancelDialog
import com.vellavio.music.chs.fragment.DatePickerDialogFragment
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.widgets.MyEditItemView
import com.vellavio.music.ui.widgets.MySettingItemView
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.view.XCRoundImageView
import com.bumptech.glide.Glide
import com.bravitra.music.user.UserHelper
import com.ruffian.library.widget.RTextView
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserInfoActivity : BaseActivity() {
    /**
     * Set only when the camera option is chosen: a FileProvider uri for avatar.jpg in the external
     * cache dir, read back when request 21002 returns.
     */
    var imageUri: Uri? = null
    /**
     * These m* values are the baseline for upUserInfo's comparison and stay null until getUserInfo
     * succeeds. Until then, any view text differs from null, so a save sends every compared field.
     */
    var mName: String? = null
    var mMotto: String? = null
    var mSex: String? = null
    var mBirthDate: String? = null
    var mLocation: String? = null
    var mreferrer: String? = null

    var mMobile: String? = null
    var mShopName: String? = null
    var mAddress: String? = null
    var mCarModal: String? = null
    private var rxPermissions: RxPermissions? = null

    /**
     * The EventBus registration here is paired with the unregister in onDestroy. getUserInfo is
     * asynchronous, so the account rows below are filled from the cached user before the request
     * returns.
     */
    override fun initDataAndEvent() {
        rxPermissions = RxPermissions(this)
        EventBus.getDefault().register(this)
        setStatusBarColor(resources.getColor(R.color.transparent))
        getUserInfo()
        val email = UserHelper.getUserinfo()?.email?.trim() ?: ""
        val e_mail = UserHelper.getUserinfo()?.e_mail?.trim() ?: ""
        accountNumber = UserHelper.getUserinfo()?.username?.trim() ?: ""
        // The phone row shows the cached email field and the email row shows the e_mail field. An
        // empty or blank value shows the bind prompt instead.
        findViewById<MySettingItemView>(R.id.phone).setRightText(if (!TextUtils.isEmpty(email)) email else getString(R.string.bind_immediately))
        findViewById<MySettingItemView>(R.id.email).setRightText(if (!TextUtils.isEmpty(e_mail)) e_mail else getString(R.string.bind_immediately))
        // A non-empty username is shown with the arrow hidden, and the account click listener
        // below does nothing in that case.
        if (!TextUtils.isEmpty(accountNumber)) {
            findViewById<MySettingItemView>(R.id.account).setRightText(accountNumber)
            findViewById<MySettingItemView>(R.id.account).goneArrow
        } else {
            findViewById<MySettingItemView>(R.id.account).setRightText(getString(R.string.bind_immediately))
        }
        // The picked parts are joined with hyphens and are not zero-padded, so a one-digit month
        // or day stays one digit in the row text.
        datePickerDialogFragment.setDateChangedListener { datePicker: DatePicker?, year, month, day ->
            findViewById<MySettingItemView>(R.id.birth_date).setRightText("$year-$month-$day")
        }
        findViewById<MySettingItemView>(R.id.sex).setOnClickListener { showSexDialog() }
        findViewById<MySettingItemView>(R.id.birth_date).setOnClickListener {
            val bundle = Bundle()
            // The row's current text is passed under the key "birthday" each time the picker
            // opens, because one fragment instance is reused.
            bundle.putString("birthday", findViewById<MySettingItemView>(R.id.birth_date).getRightText())
            datePickerDialogFragment.arguments = bundle
            datePickerDialogFragment.show(
                    this@UserInfoActivity.fragmentManager, datePickerDialogFragment.javaClass.name
            )
        }
        findViewById<RTextView>(R.id.save_info).setOnClickListener { upUserInfo() }
        findViewById<CardView>(R.id.cv_header).setOnClickListener { getPhoto() }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The bind-or-modify flag for phone and email is read from the UserHelper cache at click
        // time, so it follows the refresh done in onEvent.
        findViewById<MySettingItemView>(R.id.phone).setOnClickListener { v -> goToBindAccount(1, TextUtils.isEmpty(UserHelper.getUserinfo()?.email?.trim())) }
        findViewById<MySettingItemView>(R.id.email).setOnClickListener { v -> goToBindAccount(2, TextUtils.isEmpty(UserHelper.getUserinfo()?.e_mail?.trim())) }
        // Only navigates while accountNumber is empty, and then always as bind type 3 with the
        // bind flag set.
        findViewById<MySettingItemView>(R.id.account).setOnClickListener { v ->
            if (TextUtils.isEmpty(accountNumber)) goToBindAccount(3, true)
        }
    }

    override fun layoutResId(): Int {
        return R.layout.layout_user_info_activity
    }

    /**
     * Shows the camera notice and requests the camera permission first. Whatever that result is,
     * it then shows the storage notice and requests both storage permissions, so the second prompt
     * always follows the first.
     */
    private fun getPhoto() {
        AuthorityDialog.getInstance().showAuthorityToast(this, AuthorityDialog.ath_camera)
        RxPermissions(this).request(Manifest.permission.CAMERA)?.subscribe {
            AuthorityDialog.getInstance().showAuthorityToast(this, AuthorityDialog.ath_storage)
            RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)?.subscribe { aBoolean1: Boolean ->
                AuthorityDialog.getInstance().dismissAuthority()
                // it is the camera result and aBoolean1 is the combined storage result, which
                // RxPermissions reports as true only when every requested permission is granted.
                // If either is false, the storage-permission toast is shown, even when only the
                // camera was denied.
                if (aBoolean1 && it) {
                    val list = ArrayList<String>()
                    list.add("相册")
                    list.add("拍照")
                    val builder = ListNoCancelDialog.Builder(this, list, 0)
                    builder.SetOnItemClickLister(object : ListNoCancelDialog.Builder.OnItemClickLister {
                        override fun onItemClick(dialog: Dialog, view: View, position: Int) {
                            dialog.dismiss()
                            // Position 0 opens the image picker and any other position opens the
                            // camera. Both results arrive in onActivityResult under their request
                            // codes.
                            if (position == 0) {
                                // pick an existing picture, handled in onActivityResult
                                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                startActivityForResult(intent, 21001)
                            } else {
                                // take a new picture into imageUri, handled in onActivityResult
                                imageUri = FileProvider.getUriForFile(this@UserInfoActivity, "com.vellavio.music.fileprovider", File(externalCacheDir, "avatar.jpg"))
                                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                                startActivityForResult(intent, 21002)
                            }
                        }

                        override fun onItemLongClick(dialog: Dialog, view: View, position: Int) {}
                    })
                    // The permission callback can arrive after the activity has started finishing,
                    // and showing a dialog then is skipped.
                    if (!isFinishing) {
                        builder.create().show()
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.text_missing_storage_permissions))
                }
            }
        }
    }

    /**
     * The chosen option's text goes straight into the sex row. upUserInfo sends it as "sex" when
     * it differs from mSex.
     */
    private fun showSexDialog() {
        val sexs: MutableList<String> = ArrayList()
        sexs.add("男")
        sexs.add("女")
        val builder = ListNoCancelDialog.Builder(this, sexs, 0)
        builder.SetOnItemClickLister(object : ListNoCancelDialog.Builder.OnItemClickLister {
            override fun onItemClick(dialog: Dialog, view: View, position: Int) {
                findViewById<MySettingItemView>(R.id.sex).setRightText(sexs[position])
                dialog.dismiss()
            }

            override fun onItemLongClick(dialog: Dialog, view: View, position: Int) {}
        })
        builder.create().show()
    }

    /**
     * Each view is compared with its baseline and added to the map only if different. For example,
     * editing only the motto sends a single "motto" entry, and with no edits an empty map is still
     * posted.
     */
    private fun upUserInfo() {
        val map: HashMap<String, String> = HashMap()
        if (findViewById<MyEditItemView>(R.id.name).getEditStr() != mName)
            map["name"] = findViewById<MyEditItemView>(R.id.name).getEditStr()
        if (findViewById<EditText>(R.id.motto).text.toString() != mMotto)
            map["motto"] = findViewById<EditText>(R.id.motto).text.toString()
        if (findViewById<MySettingItemView>(R.id.sex).getRightText() != mSex)
            map["sex"] = findViewById<MySettingItemView>(R.id.sex).getRightText()
        if (findViewById<MySettingItemView>(R.id.birth_date).getRightText() != mBirthDate)
            map["birth_date"] = findViewById<MySettingItemView>(R.id.birth_date).getRightText()
        if (findViewById<MyEditItemView>(R.id.location).getEditStr() != mLocation)
            map["location"] = findViewById<MyEditItemView>(R.id.location).getEditStr()

        if (findViewById<MyEditItemView>(R.id.car_modal).getEditStr() != mCarModal)
            map["car_modal"] = findViewById<MyEditItemView>(R.id.car_modal).getEditStr()

        // The loading indicator is hidden in the success branch and in the error branch.
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .upUserInfoMine(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ body: BaseResponse<UserInfoBean> ->
                hideLoading()
                // On code 0 the cache is updated, listeners are told to refresh, and the screen
                // closes. Any other code shows the server's msg and keeps the screen open for
                // another try.
                if (body.code == 0) {
                    UserHelper.setUserInfo(body.data.user)
                    UserHelper.setUserDevices(body.data.devices)
                    EventBus.getDefault().post(UserHelper.REFRESH_USER_INFO)
                    ToastUtil.showToast("保存成功")
                    finish()
                } else {
                    ToastUtil.showToast(body.msg)
                }
            }) {
                hideLoading()
                ToastUtil.showToast("保存失败")
            }
    }

    /**
     * Only code 0 fills the views and the baseline. Any other code or a failed request leaves both
     * unchanged, with the baseline still null.
     */
    private fun getUserInfo() {
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .getUserInfoMine()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ body: BaseResponse<UserInfoBean> ->
                hideLoading()
                if (body.code == 0) {
                    val user = body.data.user
                    UserHelper.setUserInfo(user)
                    UserHelper.setUserDevices(body.data.devices)
                    Glide.with(this).load(body.data.user.avatar_url).into(findViewById<XCRoundImageView>(R.id.iv_header))
                    findViewById<MyEditItemView>(R.id.name).setRightText(body.data.user.name)
                    findViewById<EditText>(R.id.motto).setText(body.data.user.motto)
                    findViewById<MySettingItemView>(R.id.sex).setRightText(body.data.user.sex)
                    // An exception while formatting the birth date is printed, so the location and
                    // car_modal rows and the baseline below are still filled.
                    try {
                        findViewById<MySettingItemView>(R.id.birth_date).setRightText(String.format(body.data.user.birth_date, "yyyy-MM-dd"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    findViewById<MyEditItemView>(R.id.location).setRightText(body.data.user.location)
                    findViewById<MyEditItemView>(R.id.car_modal).setRightText(body.data.user.car_modal)

                    mName = user.name
                    mMotto = user.motto
                    mSex = user.sex
                    mBirthDate = user.birth_date
                    mLocation = user.location
                    mMobile = user.mobile
                    mShopName = user.shop_name
                    mAddress = user.address
                    mCarModal = user.car_modal
                    mreferrer = user.referrer
                    // The 8-character limit is set after the loaded name is shown, so it applies
                    // to later edits and does not cut the loaded text.
                    findViewById<MyEditItemView>(R.id.name).getEdit().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
                }
            }) {
                hideLoading()
            }
    }

    /**
     * A single instance is created with the activity and reused on every open of the birth date
     * row.
     */
    var datePickerDialogFragment = DatePickerDialogFragment()
    /**
     * Any result code other than RESULT_OK, such as a cancelled pick or capture, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                21001 -> if (data != null) {
                    handleImageOnKitKat(data)
                }
                // The camera wrote to the file behind imageUri. It is decoded for an immediate
                // preview and the file itself is uploaded.
                21002 -> try {
                    // The captured image is decoded through the content resolver for the preview.
                    // If imageUri is null, bitmap is null.
                    val bitmap = imageUri?.let {
                        contentResolver.openInputStream(it)?.use { stream -> BitmapFactory.decodeStream(stream) }
                    }
                    // The upload rebuilds the same cache path directly instead of resolving
                    // imageUri.
                    uploadImage(File(externalCacheDir, "avatar.jpg").path)
                    Glide.with(this).load(bitmap).into(findViewById<XCRoundImageView>(R.id.iv_header))
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Resolves the picked uri to a filesystem path. Media-provider documents are looked up by row
     * id, downloads documents by their numeric id, plain content uris by direct query, and file
     * uris by their path. Any other uri leaves imagePath null, which displayImage reports as a
     * failure.
     */
    private fun handleImageOnKitKat(data: Intent) {
        var imagePath: String? = null
        val uri = data.data
        if (DocumentsContract.isDocumentUri(this, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri?.authority) {
                // The document id has the form "type:id", and the part after the colon is the row
                // id. For example, "image:42" gives the selection _id=42 against external images.
                val id = docId.split(":").toTypedArray()[1]
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri?.authority) {
                // A downloads document id that is not numeric leaves imagePath null.
                val rowId = docId.toLongOrNull()
                if (rowId != null) {
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), rowId)
                    imagePath = getImagePath(contentUri, null)
                }
            }
        } else if ("content".equals(uri?.scheme, ignoreCase = true)) {
            if (uri != null) {
                imagePath = getImagePath(uri, null)
            }
        } else if ("file".equals(uri?.scheme, ignoreCase = true)) {
            imagePath = uri?.path
        }
        displayImage(imagePath)
    }

    /**
     * Returns the DATA column of the first row. The result is null when the query returns no
     * cursor or no rows, and the cursor is closed in both cases.
     */
    private fun getImagePath(uri: Uri, selection: String?): String? {
        var path: String? = null
        val cursor = contentResolver.query(uri, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    /**
     * Shows the decoded file as an immediate preview and then uploads the same path. A null path
     * shows the failure toast and uploads nothing.
     */
    private fun displayImage(imagePath: String?) {
        if (imagePath != null) {
            val bitmap = BitmapFactory.decodeFile(imagePath)
            Glide.with(this).load(bitmap).into(findViewById<XCRoundImageView>(R.id.iv_header))
            uploadImage(imagePath)
        } else {
            ToastUtil.showToast("获取图片失败")
        }
    }

    /**
     * Sends the file as a multipart part named "avatar" that carries the file's own name. On code
     * 0 the header is reloaded from the server's avatar_url, which replaces the local preview.
     * Other codes and request errors only hide the loading indicator.
     */
    fun uploadImage(path: String?) {
        val file = File(path)
        val requestBody: RequestBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        val avatar: MultipartBody.Part = MultipartBody.Part.createFormData("avatar", file.name, requestBody)
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .upUserInfoAvatar(avatar)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ body: BaseResponse<UserInfoBean> ->
                hideLoading()
                if (body.code == 0) {
                    UserHelper.setUserInfo(body.data.user)
                    UserHelper.setUserDevices(body.data.devices)
                    Glide.with(this).load(body.data.user.avatar_url).into(findViewById<XCRoundImageView>(R.id.iv_header))
                }
            }) {
                hideLoading()
            }
    }

    //跳转去绑定账号或修改账号
    fun goToBindAccount(bindType: Int, isBind: Boolean) {
        // bindType is 1 from the phone row, 2 from the email row and 3 from the account row.
        // isBind is true when the matching cached value is empty.
        startActivity(Intent(this, BindAccountActivity::class.java).putExtra(UserHelper.BIND_TYPE, bindType).putExtra(UserHelper.BIND_OR_MODIFY, isBind))
    }

    /**
     * Runs on the main thread and acts only on "bind_success", ignoring any other string. It
     * repeats the row setup from initDataAndEvent using the refreshed UserHelper cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(s: String) {
        if (s == "bind_success") {
            val email = UserHelper.getUserinfo()?.email?.trim() ?: ""
            val e_mail = UserHelper.getUserinfo()?.e_mail?.trim() ?: ""
            accountNumber = UserHelper.getUserinfo()?.username?.trim() ?: ""
            findViewById<MySettingItemView>(R.id.phone).setRightText(if (!TextUtils.isEmpty(email)) email else getString(R.string.bind_immediately))
            findViewById<MySettingItemView>(R.id.email).setRightText(if (!TextUtils.isEmpty(e_mail)) e_mail else getString(R.string.bind_immediately))
            if (!TextUtils.isEmpty(accountNumber)) {
                findViewById<MySettingItemView>(R.id.account).setRightText(accountNumber)
                findViewById<MySettingItemView>(R.id.account).goneArrow
            } else {
                findViewById<MySettingItemView>(R.id.account).setRightText(getString(R.string.bind_immediately))
            }
        }
    }

    /**
     * Starts empty and is filled from the cached username in initDataAndEvent and onEvent. The
     * account row's click listener reads it to decide whether to navigate.
     */
    var accountNumber: String = ""
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the register in initDataAndEvent, so no events are
        // delivered to this activity after it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }
}
