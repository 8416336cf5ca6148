/*
 * Runs the app's offline voice wake-up and spoken command control through the iFlytek speech SDK,
 * held in one shared instance. checkRecognize obtains the microphone permission and passes to
 * initializeMsc, which sets up the SDK once. It then calls initRecognize to create the wake-up
 * engine and the dictation recognizer and start listening. When the wake word is heard, the screen
 * is woken, the keyguard is disabled and dictation starts. The recognised text is matched against
 * Chinese phrases and becomes a track-change broadcast, a play/pause call or a volume step.
 * Meanwhile a view slides in and out, and hiding it re-enables the keyguard.
 */
package com.vellavio.music.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.base.BaseApp
import com.vellavio.music.base.application.HPApplication
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechUtility
import com.iflytek.cloud.VoiceWakeuper
import com.iflytek.cloud.WakeuperListener
import com.iflytek.cloud.WakeuperResult
import com.iflytek.cloud.ui.RecognizerDialog
import com.iflytek.cloud.util.ResourceUtil
import com.luck.picture.lib.tools.SPUtils

import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class VoiceWakeuperUtils {

    companion object {
        /**
         * The single shared instance. All engine, view and popup fields below are state shared by
         * every caller.
         */
        @JvmField
        val instance = VoiceWakeuperUtils()

        fun getInstance(): VoiceWakeuperUtils {
            return instance
        }
    }

    /**
     * Activity last passed to startWakeuper. Engine creation, resource lookup, unlocking and
     * command dispatch all read it.
     */
    var mContext: Activity? = null
    private var frame: View? = null
    private var music_menu: View? = null
    private var isShowMusicMenu: Boolean? = false
    private var mIatDialog: RecognizerDialog? = null
    /**
     * Formatted by startWakeuper into the "id:threshold" string "0:2000" for the only wake word id
     * used.
     */
    private val curThresh = 2000
    private val keep_alive = "1"
    private val ivwNetMode = "0"
    internal var mIat: SpeechRecognizer? = null
    private var mIvw: VoiceWakeuper? = null
    private val mEngineType = "cloud"
    internal val resultType = "json"
    /**
     * Used as both the leading and the trailing silence limit in setParam.
     */
    private var mDelay = "4000"
    var popuMenu: PopupAuthority? = null
    /**
     * Becomes true on the first initializeMsc call, so SpeechUtility.createUtility runs only once
     * for this instance.
     */
    private var mscInitialize = false
    /**
     * The keyguard lock created by wakeUpAndUnlock. It is kept so the keyguard can be re-enabled
     * after the voice command or on error.
     */
    private var keyguardLock: KeyguardManager.KeyguardLock? = null

    // 唤醒结果内容
    private val mWakeuperListener = object : WakeuperListener{

        // 开始录音回调
        override fun onBeginOfSpeech() {
        }

        override fun onVolumeChanged(volume: Int) {
        }


        override fun onEvent(eventType: Int, isLast: Int, arg2: Int, obj: Bundle) {
            // 21003: 唤醒结果事件，数据在 "data" 中
            if (eventType == 21003) {
                obj.getByteArray("data")
            }
        }

        override fun onError(error: SpeechError) {
        }


        // 唤醒结果回调
        override fun onResult(result: WakeuperResult) {
            try {
                // 唤醒成功
                wakeUpAndUnlock(mContext)
                // A wake-up leads straight into dictation. The keyguard disabled here is
                // re-enabled by hideAnim or by the recognizer's onError.
                startRecognize(mContext!!)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private val mInitListener: InitListener = object : InitListener {
        override fun onInit(code: Int) {
        }
    }

    /**
     * Stores the activity for later use, then configures and starts the existing wake-up engine.
     * Nothing is started when mIvw is null. Any exception is only printed.
     */
    fun startWakeuper(mContext: Activity) {
        try {
            this.mContext = mContext
            // Parameters are cleared first so values from an earlier session do not carry over.
            // The recording is saved as msc/ivw.wav in the app's external files directory.
            if (mIvw != null) {
                // 清空参数
                mIvw?.setParameter("params", null)
                // 唤醒门限值，根据资源携带的唤醒词个数按照“id:门限;id:门限”的格式传入
                mIvw?.setParameter("ivw_threshold", "0:$curThresh")
                // 设置唤醒模式
                mIvw?.setParameter("sst", "wakeup")
                // 设置持续进行唤醒
                mIvw?.setParameter("keep_alive", keep_alive)
                // 设置闭环优化网络模式
                mIvw?.setParameter("ivw_net_mode", ivwNetMode)
                // 设置唤醒资源路径
                mIvw?.setParameter("ivw_res_path", getResource())
                /** 设置唤醒录音保存路径  */
                mIvw?.setParameter("ivw_audio_path", mContext.getExternalFilesDir("msc")?.absolutePath + "/ivw.wav")
                mIvw?.setParameter("audio_format", "wav")
                mIvw?.startListening(mWakeuperListener)
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }



    /**
     * Takes the SDK's current wakeuper rather than trusting mIvw, so an engine created elsewhere
     * is also destroyed. Dictation is cancelled before it is destroyed, and both fields end up
     * null.
     */
    fun stopVoice() {
        mIvw = VoiceWakeuper.getWakeuper()
        if (mIvw != null) {
            mIvw?.destroy()
            mIvw = null // a destroyed engine is made anew by the next initRecognize
        }
        if (null != mIat) {
            mIat?.cancel()
        }
        if (null != mIat) {
            mIat?.destroy()
            mIat = null
        }
    }



    /**
     * Returns at once for a null activity. Otherwise every path that has the permission reaches
     * initializeMsc. A refusal only shows a toast.
     */
    @SuppressLint("CheckResult")
    fun checkRecognize(context: Activity?) {
        context ?: return
        // On M and above, initialisation skips the RECORD_AUDIO request only when it is already
        // granted. Below M it never asks at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val canRequest = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED //判断是否已授予录音权限
            if (canRequest) {
                initializeMsc(context)
            } else {
                // The explanation popup and the permission request run on the UI thread. The popup
                // is dismissed whatever the user answers.
                context.runOnUiThread {
                    showAuthorityToast(context, PreferencesConstants.ath_microphone)
                    RxPermissions(context)?.request(Manifest.permission.RECORD_AUDIO)
                        ?.subscribe {
                            dimissAuthority()
                            if (it) {
                                initializeMsc(context)
                            } else {
                                ToastUtil.showToast(HPApplication.getInstance()?.applicationContext, context.getString(R.string.permission_voice_wake))
                            }
                        }
                }
            }
        } else {
            initializeMsc(context)
        }
    }

    /**
     * On the first call it registers the app id with the SDK and waits 1000 ms in a GlobalScope
     * coroutine before initRecognize. The flag is set before that wait ends, so a second call
     * meanwhile goes straight to initRecognize.
     */
    fun initializeMsc(context: Activity) {
        if (!mscInitialize) {
            // 设置你申请的应用appid
            val param = StringBuffer()
            param.append("appid=" + context.getString(R.string.app_id))
            param.append(",")
            param.append("engine_mode=msc")
            SpeechUtility.createUtility(context, param.toString())
            GlobalScope.launch {
                delay(1000)
                initRecognize(context)
            }
            mscInitialize = true
        } else {
            initRecognize(context)
        }
    }

    /**
     * Creates each engine only when its field is null, then starts dictation on every call.
     * startWakeuper stores context in mContext before createRecognizer reads mContext, so a
     * freshly made recognizer uses the passed activity.
     */
    fun initRecognize(context: Activity) {
        if (mIvw == null) {
            // 加载离线唤醒资源
            mIvw = VoiceWakeuper.createWakeuper(mContext, null)
            // mIvw is replaced by the SDK's current wakeuper instance. stopVoice later destroys
            // that same instance.
            mIvw =  VoiceWakeuper.getWakeuper()
            startWakeuper(context)
        }
        if (mIat == null) {
            mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener)
            setParam(mContext)
        }
        startRecognize(context)
    }



    //获取唤醒资源路径
    fun getResource(): String {
        // The resource is the asset ivw/<app_id>.jet, built from the string resource app_id.
        val mContext:Context? = this.mContext
        //唤醒资源路径
        return ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.assets, "ivw/" + mContext?.getString(R.string.app_id) + ".jet")
    }

    /**
     * Re-enables any earlier keyguard lock before making a new one, so at most one disable is
     * outstanding. The wake lock turns the screen on when it is acquired and is released right
     * away.
     */
    fun wakeUpAndUnlock(context:Context?) {
        val keyguardManager: KeyguardManager = (context?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
        keyguardLock?.reenableKeyguard()
        keyguardLock = keyguardManager.newKeyguardLock("unLock")
        //解锁
        keyguardLock?.disableKeyguard()

        //获取电源管理器对象
        val pm: PowerManager = (context?.getSystemService(Context.POWER_SERVICE) as PowerManager)
        val wl: PowerManager.WakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright")
        //点亮屏幕
        wl.acquire()
        //释放
        wl.release()
    }


    /**
     * Configures mIat for the cloud engine with JSON results. Chinese is chosen when
     * MultiLanguageUtil reports Chinese, otherwise US English. Both silence limits take mDelay,
     * and audio is saved as msc/iat.wav.
     */
    fun setParam(context:Context?) {
        // 清空参数
        mIat?.setParameter("params", null)

        // 设置听写引擎
        mIat?.setParameter("engine_type", mEngineType)
        // 设置返回结果格式
        mIat?.setParameter("result_type", resultType)

        if(MultiLanguageUtil.getInstance().isZh()){
            // 设置语言
            mIat?.setParameter("language", "zh_cn")
        } else {
            // 设置语言
            mIat?.setParameter("language", "en_us")
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat?.setParameter("vad_bos", mDelay)
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat?.setParameter("vad_eos", mDelay)

        // 设置音频保存格式和路径
        mIat?.setParameter("audio_format", "wav")
        mIat?.setParameter("asr_audio_path", context?.getExternalFilesDir("msc")?.absolutePath+ "/iat.wav")
    }

    /**
     * Shows the listening view and starts one dictation session on the UI thread. The session ends
     * when speech ends, on an error, or when printResult cancels it after the first result.
     */
    fun startRecognize(context: Activity) {
        context.runOnUiThread {
            showAnim()
            mIat?.startListening(object : RecognizerListener {

                override fun onBeginOfSpeech() {
                }

                override fun onEndOfSpeech() {
                    hideAnim()
                }

                override fun onError(p0: SpeechError?) {
                    keyguardLock?.reenableKeyguard()
                }

                override fun onResult(results: RecognizerResult, isLast: Boolean) {
                    if (resultType == "json") {
                        printResult(results)
                    }
                }

                override fun onEvent(p0: Int, p1: Int, p2: Int, p3: Bundle?) {

                }

                override fun onVolumeChanged(p0: Int, p1: ByteArray?) {

                }
            })
        }
    }

    /**
     * Acts only when mContext is a BaseActivity. The map holds just this result under its "sn"
     * key, or "" when parsing fails, so commands equals text.
     */
    fun printResult(results: RecognizerResult) {
        (mContext as? BaseActivity)?.let {
            val text = parseIatResult(results.resultString)
            var sn: String? = null
            // 读取json结果中的sn字段
            try {
                val resultJson = JSONObject(results.resultString)
                sn = resultJson.optString("sn")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val mIatResults: LinkedHashMap<String, String> = LinkedHashMap()
            mIatResults[sn ?:""] = text
            val resultBuffer = StringBuffer()
            for (key in mIatResults.keys) {
                resultBuffer.append(mIatResults[key])
            }
            val commands = resultBuffer.toString()
            // Dictation is cancelled after the first result, so each wake-up handles one command.
            mIat?.cancel()
            hideAnim()
            // The first matching branch wins. For example, "停止播放" contains "停止" and takes the
            // pause branch before "播放" is tested.
            if (commands.contains("下一首") || commands.contains("下一曲")) {
                val broadcastIntent = Intent("com.vellavio.next.music")
                // The intent also reaches packages that are in the stopped state.
                broadcastIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                mContext?.sendBroadcast(broadcastIntent)
            } else if (commands.contains("上一首") || commands.contains("上一曲") || text.contains("唱一首") || text.contains("唱一曲")) {
                val broadcastIntent = Intent("com.vellavio.pre.music")
                broadcastIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                mContext?.sendBroadcast(broadcastIntent)
            } else if (commands.contains("暂停") || commands.contains("停止")) {
                // Both the pause and the play phrases call playOrPause, so the result depends on
                // the current player state.
                it.playOrPause()
            } else if (commands.contains("播放")){
                it.playOrPause()
            } else if (commands.contains("增大") || commands.contains("加大") || commands.contains("增加") || commands.contains("大点")) {
                val audioManager: AudioManager = (mContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                // Raises the music stream one step and shows the system volume UI.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
            } else if (commands.contains("减小") || commands.contains("减少") || commands.contains("小点")) {
                val audioManager: AudioManager = mContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
            }
        }

    }

    /**
     * Joins the first candidate "w" of each "ws" entry. For example,
     * {"ws":[{"cw":[{"w":"下一"}]},{"cw":[{"w":"首"}]}]} gives "下一首". On any parse error it returns
     * what was joined so far, possibly "".
     */
    fun parseIatResult(json: String): String {
        val ret = StringBuffer()
        try {
            val tokener = JSONTokener(json)
            val joResult = JSONObject(tokener)
            val words = joResult.getJSONArray("ws")
            for (i in 0 until words.length()) {
                // 转写结果词，默认使用第一个结果
                val items = words.getJSONObject(i).getJSONArray("cw")
                val obj = items.getJSONObject(0)
                ret.append(obj.getString("w"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret.toString()
    }



    /**
     * Must be called before showAnim and hideAnim can move anything. Until then frame is null and
     * only the keyguard side of hideAnim acts.
     */
    fun setAnimView(frame: View?,music_menu: View?,isShowMusicMenu: Boolean?){
        this.frame = frame
        this.music_menu = music_menu
        this.isShowMusicMenu = isShowMusicMenu
    }

    /**
     * Returns if the frame is already visible. Otherwise it slides the frame up from one own
     * height below over 500 ms, hiding the music menu when isShowMusicMenu is true.
     */
    fun showAnim(){
        if( frame?.visibility == View.VISIBLE) return
        if (isShowMusicMenu == true) {
            music_menu?.visibility = View.GONE 
        }
        var animation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF,
            0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            1f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0f
        )
        animation.duration = 500
        frame?.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {}
            override fun onAnimationStart(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {
                // If either engine has been destroyed by the time the slide ends, the view is
                // taken away again.
                if( mIat == null || mIvw == null){
                    hideAnim()
                }
            }
        })
        frame?.visibility = View.VISIBLE
    }

    /**
     * The keyguard is re-enabled before the visibility check, so this also happens when the frame
     * is already gone.
     */
    fun hideAnim(){
        keyguardLock?.reenableKeyguard()
        if( frame?.visibility == View.GONE) return
        var animation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF,
            0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            1f
        )
        animation.duration = 500
        frame?.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {

            }
            override fun onAnimationStart(p0: Animation?) {

            }
            // Only when the downward slide finishes does the frame become GONE and the music menu
            // come back.
            override fun onAnimationEnd(p0: Animation?) {
                if (isShowMusicMenu == true) {
                    music_menu?.visibility = View.VISIBLE
                }
                frame?.visibility = View.GONE
            }
        })
    }

    /**
     * Shows the explanation popup at most once per permission type on Android M and above. The
     * flag stored under type is set even when type matches none of the five known keys.
     */
    fun showAuthorityToast(activity: Activity?, type: String) {
        var context = BaseApp.getInstance().applicationContext
        var ifFirstOpen: Boolean = SPUtils.getInstance().getBoolean(type, false)
        if (!ifFirstOpen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (type == PreferencesConstants.ath_microphone) {
                showAuthorityToast(
                    activity,
                    context.getString(R.string.ath_microphone_tip),
                    context.getString(R.string.ath_microphone_content)
                )
            } else if (type == PreferencesConstants.ath_location) {
                showAuthorityToast(
                    activity,
                    context.getString(R.string.ath_location_tip),
                    context.getString(R.string.ath_location_content)
                )
            } else if (type == PreferencesConstants.ath_storage) {
                showAuthorityToast(
                    activity,
                    context.getString(R.string.ath_storage_tip),
                    context.getString(R.string.ath_storage_content)
                )
            } else if (type == PreferencesConstants.ath_camera) {
                showAuthorityToast(
                    activity,
                    context.getString(R.string.ath_camera_tip),
                    context.getString(R.string.ath_camera_content)
                )
            } else if (type == PreferencesConstants.ath_bluetooth) {
                showAuthorityToast(
                    activity,
                    context.getString(R.string.ath_bluetooth_tip),
                    context.getString(R.string.ath_bluetooth_content)
                )
            }
            SPUtils.getInstance().put(type, true)
        }
    }

    /**
     * Does nothing for a null or finishing activity. Any earlier popup is dismissed before a new
     * one is shown, and a failure is reported as a toast with the exception message.
     */
    fun showAuthorityToast(activity: Activity?, title: String?, content: String?) {
        if (null == activity || activity.isFinishing) {
            return
        }
        try {
            dimissAuthority()
            popuMenu = PopupAuthority(activity)
            popuMenu?.showAsDropDown()
            popuMenu?.setContent(title, content)
        } catch (e: Exception) {
            ToastUtil.showToast(HPApplication.getInstance(),e.message)
        }
    }

    /**
     * Dismisses only a popup that is currently showing. The popuMenu reference is kept.
     */
    fun dimissAuthority() {
        if (popuMenu != null && popuMenu!!.isShowing) {
            popuMenu?.dismiss()
        }
    }
}
