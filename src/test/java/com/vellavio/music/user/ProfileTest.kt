/*
 * Edits the signed-in user's profile under Robolectric against StubServer and checks that the
 * values reach the server and come back. profile() opens UserInfoActivity from the My tab header
 * and waits until mName is set before returning it. pickInDialog taps a row of the list dialog on
 * top. The test saves the name, sex and birth date, reopens the profile to read them back, then
 * passes a generated PNG through the gallery result and waits for the avatar URL to change.
 */
package com.vellavio.music.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.DatePicker
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.row
import com.vellavio.music.ui.user.UserInfoActivity
import com.vellavio.music.ui.widgets.MyEditItemView
import com.vellavio.music.ui.widgets.MySettingItemView
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** My profile, opened from the My tab's header: edited fields and a gallery picture reach the server. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    companion object {
        /**
         * The stub server is ensured once for the class, before the sign-in.
         */
        @BeforeClass @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    /** FileProvider keeps the roots of the first test's app directories in a static cache: each test gets its own. */
    @Before @After
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    private fun profile(): UserInfoActivity {
        // The My tab has to be current for homeFragment to hold the view_user header.
        MainActivity.mCurrentItemPosition = 3
        AppRun.main().homeFragment!!.requireView().findViewById<View>(R.id.view_user).performClick()
        val info = openNext(UserInfoActivity::class.java)
        // mName is set once the profile has loaded, so edits are not made on an empty screen.
        AppRun.waitFor("the profile") { info.mName != null }
        return info
    }

    /** Taps row [position] of the list dialog on top. */
    private fun pickInDialog(position: Int) =
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_list_rcv).row(position).performClick()

    @Test
    fun nameSexAndBirthDateAreSavedAndAGalleryPictureBecomesTheAvatar() {
        AppRun.phone()
        AppRun.signIn()
        var info = profile()
        // The name field starts with the name stored for the signed-in user.
        assertEquals(UserHelper.getUserinfo().name, info.findViewById<MyEditItemView>(R.id.name).editStr)

        info.findViewById<MyEditItemView>(R.id.name).edit.setText("Lena")
        info.findViewById<View>(R.id.sex).performClick()
        // Picks the second sex option, whose saved value is checked below.
        pickInDialog(1)
        info.findViewById<View>(R.id.birth_date).performClick()
        AppRun.waitFor("the date picker") { info.datePickerDialogFragment.dialog?.isShowing == true }
        // DatePicker months count from 0, so updateDate(1990, 4, 12) is 12 May, and the row shows
        // it as 1990-5-12 with no zero padding.
        info.datePickerDialogFragment.dialog!!.findViewById<DatePicker>(R.id.dp_birthday).updateDate(1990, 4, 12)
        info.datePickerDialogFragment.dialog!!.findViewById<View>(R.id.btn_sure).performClick()
        assertEquals("1990-5-12", info.findViewById<MySettingItemView>(R.id.birth_date).rightText)
        info.findViewById<View>(R.id.save_info).performClick()
        // The screen finishes only after the server accepts the save.
        AppRun.waitFor("the save") { info.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The saved profile is read from the server itself, blocking on the first emission.
        val saved = RetrofitUtil.obtainApi(ServiceApi::class.java).getUserInfoMine().blockingFirst().data.user
        assertEquals(listOf("Lena", "女", "1990-5-12"), listOf(saved.name, saved.sex, saved.birth_date))

        // Back on the profile, the saved values show; the header picture comes from the gallery.
        info = profile()
        assertEquals("Lena", info.findViewById<MyEditItemView>(R.id.name).editStr)
        assertEquals("女", info.findViewById<MySettingItemView>(R.id.sex).rightText)
        // The date picker opens on the saved birth date.
        info.findViewById<View>(R.id.birth_date).performClick()
        AppRun.waitFor("the date picker") { info.datePickerDialogFragment.dialog?.isShowing == true }
        val picker = info.datePickerDialogFragment.dialog!!.findViewById<DatePicker>(R.id.dp_birthday)
        // The picker reopens at month index 4, which is the saved May.
        assertEquals(listOf(1990, 4, 12), listOf(picker.year, picker.month, picker.dayOfMonth))
        // Cancel closes the picker without changing the date.
        info.datePickerDialogFragment.dialog!!.findViewById<View>(R.id.btn_cancel).performClick()
        val file = File.createTempFile("avatar", ".png").apply { deleteOnExit() }
        // A real 64×64 RGB PNG is written, so whatever reads the picked file gets a valid image.
        ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", file)
        info.findViewById<View>(R.id.cv_header).performClick()
        AppRun.waitFor("the picture source dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Row 0 of the picture source dialog starts a GET_CONTENT pick for a result.
        pickInDialog(0)
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The pick is answered as if the gallery returned the PNG's file Uri.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The avatar counts as uploaded once the local avatar_url contains /upload/avatar/.
        AppRun.waitFor("the uploaded avatar") { UserHelper.getUserinfo().avatar_url?.contains("/upload/avatar/") == true }
        // The server's avatar URL must equal the one held locally.
        assertTrue(RetrofitUtil.obtainApi(ServiceApi::class.java).getUserInfoMine().blockingFirst().data.user.avatar_url
            == UserHelper.getUserinfo().avatar_url)
    }
}
