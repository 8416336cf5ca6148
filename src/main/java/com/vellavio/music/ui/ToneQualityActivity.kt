/*
 * Shows a screen that describes the audio chain for one song: the source quality, the quality of
 * the playback device and the output route. initDataAndEvent reads the song from the intent extras
 * and works out a source tag, using MP3 for logged-out users and for non-SVIP users on Hi-Res
 * songs. It then calls getData, which fills in the device and output lines. These come either from
 * a matching DSP device entry or from the system output sample rate and HPApplication.curHzBit. On
 * the non-DSP path, getData also checks Bluetooth permissions and then labels the output route.
 * Each DeviceStatuBean event on the main thread runs getData again, and the EventBus registration
 * made in initDataAndEvent is undone in onDestroy.
 */
package com.vellavio.music.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresPermission
import androidx.core.app.ActivityCompat
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.bean.DeviceStatuBean
import com.vellavio.music.bean.SongInfor
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.StringUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ToneQualityActivity : BaseActivity() {

    /**
     * Assigned in initDataAndEvent before the first getData call, and read again whenever getData
     * reruns after a device event.
     */
    var songsBean: SongInfor? = null
    /**
     * Both Bluetooth permission requests share this code, so onRequestPermissionsResult handles
     * either of them.
     */
    private val REQ_PERMISSION_CODE = 303
    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The cast is non-nullable, so this screen expects a "song" extra of type SongInfor.
        songsBean = intent?.extras?.get("song") as com.vellavio.music.bean.SongInfor
        findViewById<TextView>(R.id.tv_tone_quality).text = "Premium Sound System"
        var tag = songsBean?.quantity
        // If getUserinfo() is null, the comparison with false fails and only the login check can
        // force MP3. A logged-out user gets MP3 for any song.
        if (UserHelper.getUserinfo()?.is_svip == false && songsBean?.quantity == "Hi-Res") {
            tag = "MP3"
        } else if (!UserHelper.isLogin())
            tag = "MP3"
        findViewById<TextView>(R.id.tv_source).text = String.format(getString(R.string.text_quality),tag)
        // MP3 shows a fixed 128kbps. Otherwise the song's own values are used, so hz 96 and bit 24
        // give "96kHz/24bit".
        if (tag == "MP3"){
            findViewById<TextView>(R.id.tv_source_title).text = String.format(getString(R.string.text_music_source),"128kbps")
        }
        else
            findViewById<TextView>(R.id.tv_source_title).text = String.format(getString(R.string.text_music_source),"${songsBean?.hz}kHz/${songsBean?.bit}bit")
        getData()

    }

    /**
     * Below API 31 this returns true without checking. On 31 and above it requests only the first
     * missing permission and returns false. After a grant, onRequestPermissionsResult calls
     * hasBluetoothA2dpConnected directly and does not come back through this check.
     */
    fun checkBluetoothPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ 检查BLUETOOTH_CONNECT权限
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // 请求权限
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                    REQ_PERMISSION_CODE
                )
                return false
            }

            // 检查BLUETOOTH_SCAN权限
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.BLUETOOTH_SCAN),
                    REQ_PERMISSION_CODE
                )
                return false
            }
        }
        return true
    }

    private fun initBlueTooth() {
        if (checkBluetoothPermission()) {
            hasBluetoothA2dpConnected()
        }
    }

    // 该函数检测a2dp蓝牙设备是否连接
    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun hasBluetoothA2dpConnected() {
        // The labels are checked in priority order: a connected A2DP device on an enabled adapter
        // first, then a wired headset, and otherwise the built-in output.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter != null && adapter.isEnabled &&
            adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
        ) {
            findViewById<TextView>(R.id.tv_output_quality).text =
                getString(R.string.text_blue_device)
        } else if (isWiredHeadsetConnected()) {
            findViewById<TextView>(R.id.tv_output_quality).text =
                getString(R.string.text_external_device)
        } else
            findViewById<TextView>(R.id.tv_output_quality).text =
                getString(R.string.text_builtin_device)
    }

    /**
     * 判断是否插着有线耳机
     * 为true是耳机
     */
    fun isWiredHeadsetConnected(): Boolean {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        return audioManager.isWiredHeadsetOn
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    override fun layoutResId(): Int {
        return R.layout.activity_tone_quality

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQ_PERMISSION_CODE) {
            // Only the first result is read, because each request asks for a single permission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasBluetoothA2dpConnected()
            }
        }
    }

    /**
     * Unregisters before super so that no event reaches getData during teardown.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Each device status change reruns getData in full, which can trigger the Bluetooth permission
     * request again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeviceStatuBean) {
        getData()
    }


    fun getData() {
        //判断当前设备是否帕里斯
        val DSPDevices = UserHelper.getDSPDeviceInfos()
        // Takes the first DSP entry whose model equals the current device name. Finding no match
        // selects the system sample-rate path below.
        val device = DSPDevices.find {
            HPApplication.curDevice.equals(it.model)
        }
        // If no device name is stored, the phone's model name is shown instead.
        if (!TextUtils.isEmpty(HPApplication.curDevice))
            findViewById<TextView>(R.id.tv_equ_quality).text = HPApplication.curDevice
        else
            findViewById<TextView>(R.id.tv_equ_quality).text = Build.MODEL
        // The only path that ends with the Bluetooth permission check and the output-route label
        // is this one, with no matching DSP device.
        if (device == null) {
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            // The system reports the output rate in Hz, which is converted here to kHz, so "48000"
            // becomes 48.0.
            val sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE).toFloat()/1000
            // Only when both a device name and a rate string are stored does curHzBit fill both
            // the device line and the output line unchanged.
            if (!TextUtils.isEmpty(HPApplication.curHzBit) && !TextUtils.isEmpty(HPApplication.curDevice)) {
                //连接 需要更新文本
                var hz = HPApplication.curHzBit
                findViewById<TextView>(R.id.tv_equ_quality_title).text =
                    String.format(getString(R.string.text_device_quality), "${hz}")
                findViewById<TextView>(R.id.tv_output_quality_title).text =
                    String.format(getString(R.string.text_output_quality), "${hz}")
            } else {
                // This repeats the MP3 rule from initDataAndEvent so that the output line matches
                // the source tag.
                var hbBit = songsBean?.quantity
                if (UserHelper.getUserinfo()?.is_svip == false && songsBean?.quantity == "Hi-Res") {
                    hbBit = "MP3"
                } else if (!UserHelper.isLogin())
                    hbBit = "MP3"
                if (hbBit == "MP3") {
                    findViewById<TextView>(R.id.tv_output_quality_title).text =
                        String.format(getString(R.string.text_output_quality), "128kbps")
                } else {
                    // The displayed output is capped at the device rate. A song hz of "96" is
                    // greater than 48.0, so only the formatted system rate is shown. A song hz of
                    // "44.1" is not greater, so "44.1kHz/16bit" style song values are shown.
                    if (songsBean?.hz !=null && songsBean?.hz?.toFloat()!! > sampleRate){
                        findViewById<TextView>(R.id.tv_output_quality_title).text =
                            String.format(getString(R.string.text_output_quality), "${StringUtil.FormatNumTwo(sampleRate.toString())}kHz")
                    }else
                        findViewById<TextView>(R.id.tv_output_quality_title).text =
                            String.format(
                                getString(R.string.text_output_quality),
                                "${songsBean?.hz}kHz/${songsBean?.bit}bit"
                            )
                }
                // In this branch the device line always shows the system output rate, whatever the
                // song's rate is.
                val t = "${StringUtil.FormatNumTwo(sampleRate.toString())}kHz"
                findViewById<TextView>(R.id.tv_equ_quality_title).text =
                    String.format(getString(R.string.text_device_quality), t)
            }
            //初始化蓝牙输出
            initBlueTooth()
        } else {
            //是DSP设备
            when (device?.type) {
                // Type 1 shows the extra icon and a fixed 48kHz/24bit output line. Any other type
                // uses kzbit for both the device line and the output line.
                1 -> {//帕里斯
                    findViewById<ImageView>(R.id.iv_equ_quality).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_equ_quality_title).text =
                        String.format(getString(R.string.text_device_quality), device?.kzbit)
                    findViewById<TextView>(R.id.tv_output_quality_title).text =
                        String.format(getString(R.string.text_output_quality), "48kHz/24bit")
                }
                else -> { //低碳
                    findViewById<TextView>(R.id.tv_equ_quality_title).text =
                        String.format(getString(R.string.text_device_quality), device?.kzbit)
                    findViewById<TextView>(R.id.tv_output_quality_title).text =
                        String.format(getString(R.string.text_output_quality), device?.kzbit)
                }
            }
        }

    }


}
