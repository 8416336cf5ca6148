/*
 * Keeps the signed-in user's session, profile, device lists and several app preferences in the
 * SPUtil key-value store, with in-memory copies for some values. Objects are turned into JSON with
 * the shared Gson instance before being saved under the key constants. They are read back through
 * the same Gson, using a TypeToken for generic lists and maps. The auth, profile and device
 * getters serve the memory copy first and read storage only when it is null, so the setters update
 * both places and loginOut must clear the copies along with the keys. Every getter that parses
 * JSON falls back to an empty object instead of throwing.
 */
package com.bravitra.music.user

import android.text.TextUtils
import com.vellavio.music.chs.bean.AuthRegBean
import com.vellavio.music.chs.bean.DevicesBean
import com.vellavio.music.chs.bean.TopadBean
import com.vellavio.music.chs.bean.UserBean
import com.vellavio.music.utils.SPUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object UserHelper {
    /**
     * Memory copy of the stored auth; null means the next getAuthReg call reads storage.
     */
    private var authReg: AuthRegBean? = null
    val gson = Gson()
    private var userBean: UserBean? = null
    /**
     * Key strings must stay as they are, since values already saved are found only under the exact
     * same text.
     */
    val URL_APP = "alpine_url_app"
    private val USER_AUTH = "alpine_user_auth"
    private val USER_INFO = "alpine_user_info"
    private val USER_DEVICES = "alpine_user_devices"
    private val EXPIRES_CREATE = "expires_create"
    private val USER_AUTHORIZATION = "Authorization"
    val LIST_AUDIOINFO = "list_AudioInfo"
    val CUR_AUDIOINFO = "cur_AudioInfo"
    private val AD_LAUNCH = "AdLaunch"
    val DSPDevice = "DSPDevice"
    val REFRESH_USER_INFO = "REFRESH_USER_INFO"
    private val WARNING = "Waring"
    private val MOBILE_PLAY = "mobile_play"
    private val ALWAYS_MOBILE_PLAY = "always_mobile_play"
    private val MOBILE_PLAY_FIRST = "mobile_play_first"
    private val SCREEN_WAKEY = "screen_wakey"
    private val REMEMBER_FUNCTION = "REMEMBER_FUNCTION"
    private val REMEMBER_ACCOUNT = "REMEMBER_ACCOUNT"
    private val REMEMBER_PASSWORD = "REMEMBER_PASSWORD"
    private val REMEMBER_LOGIN_TYPE = "REMEMBER_LOGIN_TYPE"
    private val DSP_TYPE = "alpine_dsp_type_devices"
    private val DSP_DEVICES = "alpine_dsp_devices"
    private val Old_Version = "Old_Version"
    val BIND_TYPE = "BIND_TYPE"
    val BIND_OR_MODIFY = "BIND_OR_MODIFY"
    /**
     * Reads true until some caller has written false.
     */
    var showDialog: Boolean
        get() = SPUtil.getsInstance()
            .getBoolean(WARNING, true)
        set(warnings) {
            SPUtil.getsInstance()
                .put(WARNING, warnings)
        }

    fun setAuthReg(authBean: AuthRegBean?) {
        try {
            // Absolute expiry in epoch millis, e.g. expires_in 7200 gives now plus 7,200,000 ms; a
            // null bean or expires_in gives the current time.
            val millis =
                System.currentTimeMillis() + (authBean?.expires_in?.toLong() ?: 0) * 1000
            SPUtil.getsInstance()
                .put(EXPIRES_CREATE, millis)
            authReg = authBean
            // Header value is token_type, a space, then access_token, e.g. "Bearer abc", saved
            // through the authorization setter.
            authorization = "" + authReg?.token_type + " " + authReg?.access_token
            val reg = gson.toJson(authReg)
            SPUtil.getsInstance()
                .put(USER_AUTH, reg)
        } catch (e: Exception) {
            // An exception stops the remaining steps but keeps earlier writes, so the expiry can
            // be saved while the token is not.
            e.printStackTrace()
        }
    }

    // Falls back to an empty bean when nothing usable is stored
    fun getAuthReg(): AuthRegBean {
        val cached = authReg
        if (cached != null) {
            return cached
        }
        try {
            val json = SPUtil.getsInstance()
                .getString(USER_AUTH, "")
            // A missing or unparsable entry either throws in Gson or yields null, and null
            // assigned to the non-null type throws, so both cases end in the catch.
            val reg: AuthRegBean = gson.fromJson(json, AuthRegBean::class.java)
            authReg = reg
            return reg
        } catch (e: Exception) {
            // The empty bean is cached, so it is returned until setAuthReg or loginOut replaces
            // it, and isLogin reports false meanwhile.
            val reg = AuthRegBean()
            authReg = reg
            return reg
        }
    }

    /**
     * Stored only, with no memory copy; setAuthReg writes it and loginOut removes it.
     */
    var authorization: String
        get() = SPUtil.getsInstance()
            .getString(USER_AUTHORIZATION, "")
        set(authorization) {
            SPUtil.getsInstance().put(USER_AUTHORIZATION, authorization)
        }

    fun setUserInfo(userInfo: UserBean) {
        // Memory copy is set first, so getUserinfo returns it even before storage is written.
        userBean = userInfo
        val user = gson.toJson(userInfo)
        SPUtil.getsInstance().put(USER_INFO, user)
    }

    @JvmStatic
    fun getUserinfo(): UserBean {
        val cached = userBean
        if (cached != null) {
            return cached
        }
        try {
            val json = SPUtil.getsInstance()
                .getString(USER_INFO, "")
            val user: UserBean = gson.fromJson(json, UserBean::class.java)
            userBean = user
            return user
        } catch (e: Exception) {
            val user = UserBean()
            userBean = user
            return user
        }
    }

    fun setUserDevices(deviceList: List<DevicesBean>) {
        mDevices = deviceList
        val user = gson.toJson(deviceList)
        SPUtil.getsInstance()
            .put(USER_DEVICES, user)
    }

    /**
     * Memory copy for getUserDevices; null forces a read from storage.
     */
    private var mDevices: List<DevicesBean>? = null

    fun getUserDevices(): List<DevicesBean>? {
        if (mDevices != null) {
            return mDevices
        }
        try {
            val json = SPUtil.getsInstance()
                .getString(USER_DEVICES, "")
            // The TypeToken keeps the List element type for Gson; a null result leaves mDevices
            // null, so the next call reads storage again.
            mDevices = gson.fromJson(json, object : TypeToken<List<DevicesBean>>() {
            }.type)
            return mDevices
        } catch (e: Exception) {
            mDevices = ArrayList()
            return mDevices
        }
    }

    /**
     * True only when the auth bean, cached or stored, has a non-empty access_token.
     */
    val isLogin: Boolean
        @JvmStatic
        get() {
            try {
                val reg = getAuthReg()
                return !TextUtils.isEmpty(reg.access_token)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

    /**
     * Only ever stores true, and loginOut does not remove this key.
     */
    fun setPlayByMobileFirst() {
        SPUtil.getsInstance()
            .put(MOBILE_PLAY_FIRST, true)
    }

    fun setAlwaysByMobile(isalways: Boolean) {
        SPUtil.getsInstance().put(ALWAYS_MOBILE_PLAY, isalways)
    }

    fun getAlwaysByMobile(): Boolean {
        return SPUtil.getsInstance()
            .getBoolean(ALWAYS_MOBILE_PLAY, false)
    }

    fun getPlayByMobileFirst(): Boolean {
        return SPUtil.getsInstance()
            .getBoolean(MOBILE_PLAY_FIRST, false)
    }

    /**
     * Memory copies are cleared first so the getters reread storage instead of serving the old
     * session; remembered login fields stay until destroyAccount.
     */
    fun loginOut() {
        authReg = null
        userBean = null
        mDevices = null
        SPUtil.getsInstance().remove(USER_AUTH)
        SPUtil.getsInstance().remove(USER_INFO)
        SPUtil.getsInstance().remove(EXPIRES_CREATE)
        SPUtil.getsInstance().remove(USER_AUTHORIZATION)
        SPUtil.getsInstance().remove(LIST_AUDIOINFO)
        SPUtil.getsInstance().remove(CUR_AUDIOINFO)
        SPUtil.getsInstance().remove(AD_LAUNCH)
        SPUtil.getsInstance().remove(USER_DEVICES)
    }


    fun setDSPDevices(deviceTypeList: List<TopadBean>) {
        topadBean = deviceTypeList
        val devicesTyoe = gson.toJson(deviceTypeList)
        SPUtil.getsInstance()
            .put(DSP_DEVICES, devicesTyoe)
    }

    /**
     * Shared by both DSP setters and getters, so it holds whichever list was last set or read.
     */
    private var topadBean: List<TopadBean>? = null

    @JvmStatic
    fun getDSPDevices(): List<TopadBean>? {
        // Reads storage on every call rather than returning topadBean first.
        topadBean = ArrayList()
        try {
            val json = SPUtil.getsInstance()
                .getString(DSP_DEVICES, "")
            topadBean = gson.fromJson(json, object : TypeToken<List<TopadBean>>() {
            }.type)
            return topadBean
        } catch (e: Exception) {
            println("BUG 进度--->" + e)
            topadBean = ArrayList()
            return topadBean
        }
    }

    /**
     * Same as setDSPDevices but under the DSP_TYPE key, and it also replaces the shared topadBean.
     */
    fun setDSPTypeDevices(deviceTypeList: List<TopadBean>) {
        topadBean = deviceTypeList
        val devicesTyoe = gson.toJson(deviceTypeList)
        SPUtil.getsInstance()
            .put(DSP_TYPE, devicesTyoe)
    }

    /**
     * Reads DSP_TYPE from storage on every call and falls back to an empty list on failure.
     */
    fun getDSPTypeDevices(): List<TopadBean>? {
        topadBean = ArrayList()
        try {
            val json = SPUtil.getsInstance()
                .getString(DSP_TYPE, "")
            topadBean = gson.fromJson(json, object : TypeToken<List<TopadBean>>() {
            }.type)
            return topadBean
        } catch (e: Exception) {
            println("BUG ---sidddze")
            topadBean = ArrayList()
            return topadBean
        }
    }

    private var hashMap: HashMap<String, String>? = null

    /**
     * Saves only to storage, so getOldVersion always parses the stored JSON.
     */
    @JvmStatic
    fun setOldVersion(hashMapversion: HashMap<String, String>) {
        val devicesTyoe = gson.toJson(hashMapversion)
        SPUtil.getsInstance()
            .put(Old_Version, devicesTyoe)
    }

    @JvmStatic
    fun getOldVersion(): HashMap<String, String>? {
        hashMap = HashMap()
        try {
            val json = SPUtil.getsInstance()
                .getString(Old_Version, "")
            // A missing entry can give null here, which is returned as is.
            hashMap = gson.fromJson(json, object : TypeToken<HashMap<String, String>>() {
            }.type)
            return hashMap
        } catch (e: Exception) {
            println("BUG ---sidddze")
            hashMap = HashMap()
            return hashMap
        }
    }

    fun rememberLoginType(type: Int) {
        SPUtil.getsInstance().put(REMEMBER_LOGIN_TYPE, type)
    }

    /**
     * Returns 1 when no login type has been remembered.
     */
    fun getLoginType(): Int {
        return SPUtil.getsInstance().getInt(REMEMBER_LOGIN_TYPE, 1)
    }

    fun rememberFunction(isRemember: Boolean) {
        SPUtil.getsInstance().put(REMEMBER_FUNCTION, isRemember)
    }

    /**
     * False until rememberFunction(true) has been called.
     */
    val remember: Boolean
        get() = SPUtil.getsInstance().getBoolean(REMEMBER_FUNCTION, false)

    fun rememberAccount(account: String) {
        SPUtil.getsInstance()
            .put(REMEMBER_ACCOUNT, account)
    }

    val account: String
        get() = SPUtil.getsInstance().getString(
            REMEMBER_ACCOUNT,
            ""
        )

    fun rememberPassword(password: String) {
        SPUtil.getsInstance()
            .put(REMEMBER_PASSWORD, password)
    }

    val password: String
        get() = SPUtil.getsInstance().getString(
            REMEMBER_PASSWORD,
            ""
        )

    /**
     * Clears the remembered login fields that loginOut leaves in place; the session keys are not
     * touched here.
     */
    fun destroyAccount() {
        SPUtil.getsInstance().remove(REMEMBER_FUNCTION)
        SPUtil.getsInstance().remove(REMEMBER_ACCOUNT)
        SPUtil.getsInstance().remove(REMEMBER_PASSWORD)
        SPUtil.getsInstance().remove(REMEMBER_LOGIN_TYPE)
    }
}
