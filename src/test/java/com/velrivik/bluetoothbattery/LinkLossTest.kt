/*
 * Robolectric tests of what the device screen does when a connected StandInBattery drops its link:
 * first it reconnects, and if the link stays lost, every device screen closes. Each test waits
 * until the battery reports a new GATT object, the sign of a fresh connection attempt.
 */
package com.velrivik.bluetoothbattery

import android.os.SystemClock
import com.velrivik.standin.StandInBattery
import com.velrivik.standin.StandInBattery.Protocol.FRAME
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LinkLossTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own battery.
     */
    private val battery = StandInBattery("Garage-A", "00:11:22:33:44:01", -50, FRAME)

    @After
    fun close() = Phone.closeAll()

    @Test
    fun aDroppedLinkToastsAndReconnectsAfterThreeSeconds() {
        Phone.ready()
        val screen = Phone.connect(battery)
        val first = battery.gatt!!
        val dropped = SystemClock.uptimeMillis()
        battery.dropLink()
        Phone.waitFor { battery.gatt !== first }
        // The reconnect must not start before 3000 ms of clock time have passed since the drop.
        assertTrue(SystemClock.uptimeMillis() - dropped >= 3000)
        Phone.idle()
        // The disconnect toast was shown at some point, and the latest toast reports the
        // reconnect.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.disconnect)))
        assertEquals(screen.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun thirtySecondsAfterTheLinkDroppedTheDeviceScreensClose() {
        Phone.ready()
        val screen = Phone.connect(battery)
        screen.mTitleBar.tv_right2!!.performClick()
        val more = Phone.openNext(screen)
        // SILENT keeps every reconnect from completing.
        battery.answer = StandInBattery.Answer.SILENT
        val first = battery.gatt!!
        battery.dropLink()
        Phone.waitFor { battery.gatt !== first }
        // the wall clock has moved on past the 30 s since the link dropped
        screen.vm.firstConnectTime -= 30_000
        // Fifteen seconds lets the pending attempt time out; with firstConnectTime 30 s back, the
        // timeout toast shows and both screens finish.
        Phone.idle(15_000)
        assertEquals(screen.getString(R.string.disconnect_timeout), ShadowToast.getTextOfLatestToast())
        assertTrue(more.isFinishing)
        assertTrue(screen.isFinishing)
    }
}
