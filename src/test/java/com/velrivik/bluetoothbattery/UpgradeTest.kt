package com.velrivik.bluetoothbattery

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.velrivik.base.views.UpdatingProgress
import com.velrivik.bluetoothbattery.Constant.Command
import com.velrivik.standin.StandInBattery
import com.velrivik.standin.StandInBattery.Protocol.ASCII
import com.velrivik.standin.StandInBattery.Protocol.FRAME
import com.velrivik.tsmart.ble.Util.Constant
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val battery = StandInBattery("Garage-A", "00:11:22:33:44:01", -50, FRAME)
    private val folder = File(Constant.DIRECTORY)
    private val image = ByteArray(200) { (it * 7).toByte() }

    @Before
    fun clean() {
        folder.deleteRecursively()
    }

    @After
    fun close() = Phone.closeAll()

    /**
     * Set by more, so a test can check which screens a lost link finishes.
     */
    private lateinit var main: MainActivity
    private lateinit var device: DeviceActivity

    /** A phone with the battery connected, its values fed, on the more screen. */
    private fun more(battery: StandInBattery = this.battery): MoreActivity {
        Phone.ready()
        main = Phone.open(MainActivity::class.java)
        device = Phone.connect(battery, main)
        // Fed after connecting, so the app holds the charge, current and state it checks before an
        // upgrade.
        battery.sendValues()
        Phone.idle()
        return Phone.more(device)
    }

    /** The long press at the bottom of the more screen, with the storage permission held, and password 6666. */
    private fun ask(more: MoreActivity) {
        // Phone.ready granted the storage permissions, so the long press goes straight to the
        // password dialog.
        more.findViewById<View>(R.id.bottom_view).performLongClick()
        Phone.answer("6666")
    }

    /** Confirms the offered upgrade file. */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()

    /** Confirms the offered upgrade file and opens the upgrade screen. */
    private fun upgrade(more: MoreActivity): UpdatingActivity {
        confirm()
        return Phone.openNext(more) as UpdatingActivity
    }

    /** An idle battery's more screen, with one upgrade file, confirmed: the upgrade screen. */
    private fun startUpgrade(): Pair<MoreActivity, UpdatingActivity> {
        // A current of 0 with the default charge of 80 passes the charge and current checks shown
        // in a later test.
        battery.current = 0
        val more = more()
        folder.mkdirs()
        // Only files named with this prefix and the .bin ending are offered, as the other tests
        // show.
        File(folder, "升级包_1.bin").writeBytes(image)
        ask(more)
        return Pair(more, upgrade(more))
    }

    private fun offered() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_msg).text.toString()

    @Test
    fun theNewestUpgradeFileIsSentInTheChunksTheBatteryAsksForWithTheRingFollowing() {
        // 50 mA is within the 100 limit, so the upgrade is not blocked.
        battery.current = 50
        val more = more()
        folder.mkdirs()
        File(folder, "升级包_20240101.bin").writeBytes(ByteArray(10))
        File(folder, "升级包_20250101.bin").writeBytes(image)
        // The 20250101 file is later by name and also written later, and it is the one offered;
        // this file, with another prefix, is never offered though written last.
        File(folder, "固件_20260101.bin").writeBytes(ByteArray(10))
        ask(more)
        assertTrue(offered().contains("升级包_20250101.bin"))
        val updating = upgrade(more)
        val steps = mutableListOf<Int>()
        // observeForever records every progress value the view model posts, with no lifecycle
        // owner needed.
        updating.vm.progressValue.observeForever { steps.add(it) }
        // 20 s, because the app sends with real pauses between chunks.
        Phone.waitFor(20) { updating.isFinishing }
        // the battery answered the first notice, and the notices stopped
        assertEquals(1, battery.framesReceived.count { it.cmd == Command.APPNOTIFYUPDATE })
        assertArrayEquals(image, battery.image.toByteArray())
        assertEquals(0, battery.upgradeResult)
        // 128 of 200 bytes after the first chunk gives 64 percent; the second chunk brings it to
        // 100.
        assertEquals(listOf(64, 100), steps)
        val ring = updating.findViewById<UpdatingProgress>(R.id.updatingProgress)
        // centerText is private in UpdatingProgress, so it is read by reflection.
        assertEquals("100%", UpdatingProgress::class.java.getDeclaredField("centerText")
            .apply { isAccessible = true }.get(ring))
        assertEquals("升级成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onlyAFrameBatteryOffersTheUpgradeAndARefusedStoragePermissionToasts() {
        val ascii = more(StandInBattery("Shed-1", "00:11:22:33:44:02", -60, ASCII))
        val before = ShadowDialog.getLatestDialog()
        ascii.findViewById<View>(R.id.bottom_view).performLongClick()
        // The long press on an ASCII battery opens no dialog: the latest dialog is still the same
        // object.
        assertTrue(ShadowDialog.getLatestDialog() === before)
        Phone.closeAll()

        val more = more()
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The denial makes the app request both permissions; Robolectric shows no system prompt,
        // so the result is fed back by hand below.
        shadowOf(Phone.app).denyPermissions(*storage)
        more.findViewById<View>(R.id.bottom_view).performLongClick()
        val asked = shadowOf(more).lastRequestedPermission
        assertEquals(storage.toList(), asked.requestedPermissions.toList())
        more.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("请同意授权", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutTheFolderOrAnUpgradeFileInItNothingIsOffered() {
        val more = more()
        more.findViewById<View>(R.id.bottom_view).performLongClick()
        // The folder is gone when the password is confirmed, so there is nothing to offer.
        folder.deleteRecursively()
        Phone.answer("6666")
        assertEquals("无升级文件", ShadowToast.getTextOfLatestToast())
        // Clears the recorded toasts, so the next check sees only the toast from this ask.
        ShadowToast.reset()
        ask(more)
        assertEquals("无升级文件", ShadowToast.getTextOfLatestToast())
        // A file with the upgrade prefix but a .txt ending is still not offered.
        File(folder, "升级包_1.txt").writeBytes(image)
        ShadowToast.reset()
        ask(more)
        assertEquals("无升级文件", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aChargeOfThirtyOrACurrentAbove100StopsTheUpgradeUnlessTheBatteryIsInBootload() {
        battery.soc = 30
        val more = more()
        folder.mkdirs()
        File(folder, "升级包_1.bin").writeBytes(image)
        ask(more)
        confirm()
        // A charge of exactly 30 is refused; only a charge above 30 is allowed.
        assertEquals("请确保SOC > 30%", ShadowToast.getTextOfLatestToast())

        battery.soc = 31
        // A 101 mA discharge is refused too, so the limit of 100 holds for negative currents as
        // well.
        battery.current = -101
        // Sent again, so the app sees the new charge and current before the next try.
        battery.sendValues()
        Phone.idle()
        ask(more)
        confirm()
        assertEquals("请断开电池负载或充电器", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(more).nextStartedActivity)

        battery.state = 4
        battery.soc = 5
        battery.sendValues()
        Phone.idle()
        ask(more)
        confirm()
        val started = shadowOf(more).nextStartedActivity
        assertEquals(UpdatingActivity::class.java.name, started.component!!.className)
        // The chosen file reaches the upgrade screen as the softname extra.
        assertEquals("升级包_1.bin", started.getStringExtra("softname"))
    }

    @Test
    fun aResultOtherThanZeroToastsTheFailureAndCloses() {
        val (_, updating) = startUpgrade()
        val file = File(folder, "升级包_1.bin")
        // Waits until the app has sent the frame with the size and MD5, so the change below comes
        // after they were worked out.
        Phone.waitFor { battery.framesReceived.any { it.cmd == Command.DEVICEREQUESTDATE } }
        // the size and MD5 are sent: the last chunk now read from the file no longer matches them
        RandomAccessFile(file, "rw").use { it.seek(199); it.write(1) }
        Phone.waitFor(20) { updating.isFinishing }
        assertEquals(1, battery.upgradeResult)
        assertEquals("升级失败请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLinkLostDuringTheUpgradeToastsAndReturnsToTheMainList() {
        val (more, updating) = startUpgrade()
        // True once the transfer has begun, so the link drops in the middle of the upgrade.
        Phone.waitFor { updating.vm.isUpdating }
        // SILENT means the later reconnect only records a new gatt and gets no service back.
        battery.answer = StandInBattery.Answer.SILENT
        val first = battery.gatt
        battery.dropLink()
        Phone.idle()
        // showedToast searches every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("蓝牙已断开，升级失败"))
        assertTrue(updating.isFinishing)
        assertTrue(more.isFinishing)
        assertTrue(device.isFinishing)
        // The main list is the only screen that stays.
        assertFalse(main.isFinishing)
        // the device screen's reconnect try, 3 s on, is let pass before the next test
        Phone.waitFor { battery.gatt !== first }
    }
}
