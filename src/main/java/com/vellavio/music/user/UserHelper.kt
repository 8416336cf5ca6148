package com.vellavio.music.user

import android.text.TextUtils
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.bean.AdvertBean
import com.vellavio.music.bean.AuthRegBean
import com.vellavio.music.bean.DSPDeviceBean
import com.vellavio.music.bean.DevicesBean
import com.vellavio.music.bean.UserBean
import com.vellavio.music.chs.bean.TopadBean
import com.vellavio.music.utils.SharedPreferencesUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Keeps the signed-in user's session, profile, device lists, playback queue and app flags in
 * shared preferences, as JSON or as plain values, and holds the decoded objects in memory after
 * the first read. A getter returns its cached object without touching preferences, so a caller
 * that changes that object changes what later callers see but not what is stored until the
 * matching setter runs again.
 */
object UserHelper {

    /**
     * These public keys are only strings here; the two audio keys below are also the preference
     * keys that the playback queue and current track are saved under.
     */
    val URL_APP = "alpine_url_app"
    val LIST_AUDIOINFO = "list_AudioInfo"
    val CUR_AUDIOINFO = "cur_AudioInfo"
    val DSPDevice = "DSPDevice"
    val REFRESH_USER_INFO = "REFRESH_USER_INFO"
    val BIND_TYPE = "BIND_TYPE"
    val BIND_OR_MODIFY = "BIND_OR_MODIFY"
    private const val USER_AUTH = "alpine_user_auth"
    private const val USER_INFO = "alpine_user_info"
    private const val USER_DEVICES = "alpine_user_devices"
    private const val EXPIRES_CREATE = "expires_create"
    private const val USER_AUTHORIZATION = "Authorization"
    private const val AD_LAUNCH = "AdLaunch"
    private const val WARNING = "Waring"
    private const val MOBILE_PLAY = "mobile_play"
    private const val ALWAYS_MOBILE_PLAY = "always_mobile_play"
    private const val MOBILE_PLAY_FIRST = "mobile_play_first"
    private const val SCREEN_WAKEY = "screen_wakey"

    /**
     * Reads true until something stores false under WARNING.
     */
    var showDialog: Boolean
        get() = SharedPreferencesUtil.getsInstance().getBoolean(WARNING, true)
        set(warnings) = SharedPreferencesUtil.getsInstance().put(WARNING, warnings)
    private const val REMEMBER_FUNCTION = "REMEMBER_FUNCTION"
    private const val REMEMBER_ACCOUNT = "REMEMBER_ACCOUNT"
    private const val REMEMBER_PASSWORD = "REMEMBER_PASSWORD"
    private const val REMEMBER_LOGIN_TYPE = "REMEMBER_LOGIN_TYPE"
    private const val Old_Version = "Old_Version"
    /**
     * The cached objects below start null, are filled by a setter or by the first successful read,
     * and are cleared again only by loginOut.
     */
    private var authReg: AuthRegBean? = null
    private var userBean: UserBean? = null
    private var mDevices: List<DevicesBean>? = null
    private var mCurAudioInfos: List<AudioInfo>? = null
    private var mCurAudioInfo: AudioInfo? = null
    private var mAdLaunch: AdvertBean? = null
    val gson = Gson()
    private var hashMap: HashMap<String, String>? = null


    /**
     * Stores an absolute expiry in epoch milliseconds, for example expires_in 7200 at now =
     * 1,000,000 gives 1,000,000 + 7,200,000 = 8,200,000, which isNeedRefreshToken later compares
     * with the clock; a null bean or null expires_in gives the current time, so the token counts
     * as expired at once.
     */
    fun setAuthReg(authBean: AuthRegBean?) {
        try {
            val expires = System.currentTimeMillis() + (authBean?.expires_in ?: 0L) * 1000
            SharedPreferencesUtil.getsInstance().put(EXPIRES_CREATE, expires)
            authReg = authBean
            // Builds the header value from the token type and access token, such as "Bearer abc",
            // and saves it through the authorization setter under its own key.
            authorization = authReg?.token_type + " " + authReg?.access_token
            val json = gson.toJson(authReg)
            SharedPreferencesUtil.getsInstance().put(USER_AUTH, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * With nothing stored, Gson yields null for the empty string; assigning that to the non-null
     * val throws, so the catch caches and returns an empty AuthRegBean, and later calls return
     * that same empty bean until setAuthReg or loginOut.
     */
    fun getAuthReg(): AuthRegBean {
        if (authReg != null) return authReg!!
        return try {
            val json = SharedPreferencesUtil.getsInstance().getString(USER_AUTH, "")
            val bean: AuthRegBean = gson.fromJson(json, AuthRegBean::class.java)
            authReg = bean
            bean
        } catch (e: Exception) {
            authReg = AuthRegBean()
            authReg!!
        }
    }


    fun setUserInfo(userInfo: UserBean) {
        userBean = userInfo
        val json = gson.toJson(userBean)
        SharedPreferencesUtil.getsInstance().put(USER_INFO, json)
    }


    /**
     * Kept apart from USER_AUTH, so it can be read without decoding the auth JSON; it is written
     * only as a side effect of setAuthReg or by assigning it directly.
     */
    var authorization: String
        get() = SharedPreferencesUtil.getsInstance().getString(USER_AUTHORIZATION, "")
        set(authorization) = SharedPreferencesUtil.getsInstance().put(USER_AUTHORIZATION, authorization)

    /**
     * Property form of getUserinfo for Java callers; the JvmName keeps its getter from clashing
     * with the getUserinfo function.
     */
    @JvmStatic
    val userinfo: UserBean
        @JvmName("userinfoValue") get() = getUserinfo()

    /**
     * Same fallback as getAuthReg: missing or unreadable JSON leaves an empty UserBean cached in
     * place of null.
     */
    fun getUserinfo(): UserBean {
        if (userBean != null) return userBean!!
        try {
            val json = SharedPreferencesUtil.getsInstance().getString(USER_INFO, "")
            val bean: UserBean = gson.fromJson(json, UserBean::class.java)
            userBean = bean
            return bean
        } catch (e: Exception) {
            userBean = UserBean()
            return userBean!!
        }
    }

    fun setUserDevices(deviceList: List<DevicesBean>) {
        mDevices = deviceList
        val json = gson.toJson(mDevices)
        SharedPreferencesUtil.getsInstance().put(USER_DEVICES, json)
    }

    /**
     * Unlike the user getters, a missing key returns null here and leaves the cache null, so the
     * next call reads preferences again; only malformed JSON yields a cached empty list.
     */
    fun getUserDevices(): List<DevicesBean>? {
        if (mDevices != null) return mDevices!!
        try {
            val json = SharedPreferencesUtil.getsInstance().getString(USER_DEVICES, "")
            // The TypeToken keeps the element type, so Gson builds DevicesBean objects and not
            // untyped maps.
            val list = object : TypeToken<List<DevicesBean>>() {}.type
            val result: List<DevicesBean>? = gson.fromJson(json, list)
            mDevices = result
            return result
        } catch (e: Exception) {
            mDevices = ArrayList()
            return mDevices!!
        }
    }

    fun saveCurAudioInfos(curAudioInfos: List<AudioInfo>) {
        mCurAudioInfos = curAudioInfos
        val json = gson.toJson(mCurAudioInfos)
        SharedPreferencesUtil.getsInstance().put(LIST_AUDIOINFO, json)
    }

    /**
     * Behaves like getUserDevices: null when nothing is saved, an empty cached list only when
     * parsing fails.
     */
    fun getCurAudioInfos(): List<AudioInfo>? {
        if (mCurAudioInfos != null) return mCurAudioInfos!!
        try {
            val json = SharedPreferencesUtil.getsInstance().getString(LIST_AUDIOINFO, "")
            val list = object : TypeToken<List<AudioInfo>>() {}.type
            val result: List<AudioInfo>? = gson.fromJson(json, list)
            mCurAudioInfos = result
            return result
        } catch (e: Exception) {
            mCurAudioInfos = ArrayList()
            return mCurAudioInfos!!
        }
    }

    fun saveCurAudioInfo(curAudioInfos: AudioInfo?) {
        mCurAudioInfo = curAudioInfos
        val json = gson.toJson(mCurAudioInfo)
        SharedPreferencesUtil.getsInstance().put(CUR_AUDIOINFO, json)
    }

    /**
     * Returns null when no track is saved; saving null through saveCurAudioInfo stores the JSON
     * text "null", which also reads back as null.
     */
    fun getCurAudioInfo(): AudioInfo? {
        if (mCurAudioInfo != null) return mCurAudioInfo!!
        try {
            val json = SharedPreferencesUtil.getsInstance().getString(CUR_AUDIOINFO, "")
            val result: AudioInfo? = gson.fromJson(json, AudioInfo::class.java)
            mCurAudioInfo = result
            return result
        } catch (e: Exception) {
            mCurAudioInfo = AudioInfo()
            return mCurAudioInfo!!
        }
    }

    /**
     * Held only in memory and never written to preferences, so this list is empty after a restart
     * until saveDSPDeviceInfos runs again.
     */
    var dSPDeviceBeans: List<DSPDeviceBean>? = null
    fun saveDSPDeviceInfos(devices: List<DSPDeviceBean>) {
        dSPDeviceBeans = devices
    }

    fun getDSPDeviceInfos(): List<DSPDeviceBean> {
        if (dSPDeviceBeans != null) return dSPDeviceBeans!!
        return ArrayList()
    }


    fun saveAdLaunch(adInfo: AdvertBean?) {
        mAdLaunch = adInfo
        val json = gson.toJson(mAdLaunch)
        SharedPreferencesUtil.getsInstance().put(AD_LAUNCH, json)
    }

    /**
     * Same pattern as getCurAudioInfo: null when nothing is saved, an empty AdvertBean only on a
     * parse failure.
     */
    fun getAdLaunch(): AdvertBean? {
        if (mAdLaunch != null) return mAdLaunch!!
        try {
            val json = SharedPreferencesUtil.getsInstance().getString(AD_LAUNCH, "")
            val result: AdvertBean? = gson.fromJson(json, AdvertBean::class.java)
            mAdLaunch = result
            return result
        } catch (e: Exception) {
            mAdLaunch = AdvertBean()
            return mAdLaunch!!
        }
    }


    //是否处于登陆状态
    @JvmStatic
    fun isLogin(): Boolean {
        // Counts as logged in when the cached or stored auth has a non-empty access token;
        // getAuthReg's empty fallback gives false.
        return try {
            val authReg = getAuthReg()
            !TextUtils.isEmpty(authReg.access_token)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    //登录令牌是否已过期（过期后用 refresh_token 换新的）
    fun isNeedRefreshToken(): Boolean {
        // With no expiry stored the default 0 is always in the past, so this reports true.
        return System.currentTimeMillis() > SharedPreferencesUtil.getsInstance().getLong(EXPIRES_CREATE, 0L)
    }

    fun setPlayByMobileFirst() {
        SharedPreferencesUtil.getsInstance().put(MOBILE_PLAY_FIRST, true)
    }

    /**
     * Defaults to false, as does the first-play flag read by getPlayByMobileFirst.
     */
    var alwaysByMobile: Boolean
        get() = SharedPreferencesUtil.getsInstance().getBoolean(ALWAYS_MOBILE_PLAY, false)
        set(isalways) = SharedPreferencesUtil.getsInstance().put(ALWAYS_MOBILE_PLAY, isalways)

    fun getPlayByMobileFirst(): Boolean {
        return SharedPreferencesUtil.getsInstance().getBoolean(MOBILE_PLAY_FIRST, false)
    }


    /**
     * Defaults to true when never set.
     */
    var screenWakey: Boolean
        get() = SharedPreferencesUtil.getsInstance().getBoolean(SCREEN_WAKEY, true)
        set(isScreenWakey) = SharedPreferencesUtil.getsInstance().put(SCREEN_WAKEY, isScreenWakey)


    /**
     * Clears the session caches and keys, but leaves the remembered login fields, the DSP lists
     * and the playback and warning flags; destroyAccount removes the remembered fields.
     */
    fun loginOut() {
        authReg = null
        userBean = null
        mDevices = null
        mCurAudioInfos = null
        mCurAudioInfo = null
        mAdLaunch = null
        SharedPreferencesUtil.getsInstance().remove(USER_AUTH)
        SharedPreferencesUtil.getsInstance().remove(USER_INFO)
        SharedPreferencesUtil.getsInstance().remove(EXPIRES_CREATE)
        SharedPreferencesUtil.getsInstance().remove(USER_AUTHORIZATION)
        SharedPreferencesUtil.getsInstance().remove(LIST_AUDIOINFO)
        SharedPreferencesUtil.getsInstance().remove(CUR_AUDIOINFO)
        SharedPreferencesUtil.getsInstance().remove(AD_LAUNCH)
        SharedPreferencesUtil.getsInstance().remove(USER_DEVICES)
    }

    /**
     * One cache shared by both DSP getter and setter pairs, so it holds whichever list was written
     * or read last, while the two lists persist under different keys.
     */
    private var topadBean: List<TopadBean>? = null
    private const val DSP_TYPE = "alpine_dsp_type_devices"
    private const val DSP_DEVICES = "alpine_dsp_devices"

    fun setDSPDevices(deviceTypeList: List<TopadBean>) {
        topadBean = deviceTypeList
        val json = gson.toJson(topadBean)
        SharedPreferencesUtil.getsInstance().put(DSP_DEVICES, json)
    }

    //DSP设备
    @JvmStatic
    fun getDSPDevices(): List<TopadBean>? {
        // The cache is reset before every read and the list is always parsed from preferences
        // again; a missing key returns null.
        topadBean = ArrayList()
        try {
            val json = SharedPreferencesUtil.getsInstance().getString(DSP_DEVICES, "")
            val result: List<TopadBean>? = gson.fromJson(json, object : TypeToken<List<TopadBean?>?>() {}.type)
            topadBean = result
            return result
        } catch (e: Exception) {
            println("BUG 进度--->$e")
            topadBean = ArrayList()
            return topadBean!!
        }
    }

    fun setDSPTypeDevices(deviceTypeList: List<TopadBean>) {
        topadBean = deviceTypeList
        val json = gson.toJson(topadBean)
        SharedPreferencesUtil.getsInstance().put(DSP_TYPE, json)
    }

    /**
     * Works like getDSPDevices but reads DSP_TYPE, and overwrites the same shared cache.
     */
    fun getDSPTypeDevices(): List<TopadBean>? {
        topadBean = ArrayList()
        try {
            val json = SharedPreferencesUtil.getsInstance().getString(DSP_TYPE, "")
            val list = object : TypeToken<List<TopadBean?>?>() {}.type
            val result: List<TopadBean>? = gson.fromJson(json, list)
            topadBean = result
            return result
        } catch (e: Exception) {
            println("BUG ---sidddze")
            topadBean = ArrayList()
            return topadBean!!
        }
    }

    @JvmStatic
    fun setOldVersion(hashMapversion: HashMap<String, String>) {
        val json = gson.toJson(hashMapversion)
        SharedPreferencesUtil.getsInstance().put(Old_Version, json)
    }

    @JvmStatic
    fun getOldVersion(): HashMap<String, String>? {
        hashMap = HashMap()
        try {
            val json = SharedPreferencesUtil.getsInstance().getString(Old_Version, "")
            val result: HashMap<String, String>? = gson.fromJson(json, object : TypeToken<HashMap<String?, String?>?>() {}.type)
            hashMap = result
            return result
        } catch (e: Exception) {
            println("BUG ---sidddze")
            hashMap = HashMap()
            return hashMap!!
        }
    }

    fun rememberLoginType(type: Int) {
        SharedPreferencesUtil.getsInstance().put(REMEMBER_LOGIN_TYPE, type)
    }

    fun getLoginType(): Int {
        // Returns 1 when no login type has been remembered.
        return SharedPreferencesUtil.getsInstance().getInt(REMEMBER_LOGIN_TYPE, 1)
    }

    fun rememberFunction(isRemember: Boolean) {
        SharedPreferencesUtil.getsInstance().put(REMEMBER_FUNCTION, isRemember)
    }

    fun getRemember(): Boolean {
        return SharedPreferencesUtil.getsInstance().getBoolean(REMEMBER_FUNCTION, false)
    }


    fun rememberAccount(account: String) {
        SharedPreferencesUtil.getsInstance().put(REMEMBER_ACCOUNT, account)
    }

    val account: String
        get() = SharedPreferencesUtil.getsInstance().getString(REMEMBER_ACCOUNT, "")

    fun rememberPassword(password: String) {
        SharedPreferencesUtil.getsInstance().put(REMEMBER_PASSWORD, password)
    }

    val password: String
        get() = SharedPreferencesUtil.getsInstance().getString(REMEMBER_PASSWORD, "")

    /**
     * Removes only the four remembered login keys; the session and its caches stay in place.
     */
    fun destroyAccount() {
        SharedPreferencesUtil.getsInstance().remove(REMEMBER_FUNCTION)
        SharedPreferencesUtil.getsInstance().remove(REMEMBER_ACCOUNT)
        SharedPreferencesUtil.getsInstance().remove(REMEMBER_PASSWORD)
        SharedPreferencesUtil.getsInstance().remove(REMEMBER_LOGIN_TYPE)
    }
}
