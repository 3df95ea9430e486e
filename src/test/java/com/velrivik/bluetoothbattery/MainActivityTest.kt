/*
 * Robolectric tests of MainActivity, the scan list. They cover the Bluetooth and location prompts
 * that must come before a scan, the ten-second scan and its spinner, which advertisements become
 * rows and in what order, the search box, and what a tap on a row does for each way a
 * StandInBattery can answer. The scanner property reads the shadow of the platform scanner, whose
 * scanCallbacks show whether a scan is running. tapBattery sets up the common path to a tapped
 * row.
 */
package com.velrivik.bluetoothbattery

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.standin.StandInBattery
import com.velrivik.standin.StandInBattery.Protocol.ASCII
import com.velrivik.standin.StandInBattery.Protocol.FRAME
import com.velrivik.tsmart.ble.entity.BatteryEntity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use reads the shadow of the adapter's current scanner.
     */
    private val scanner get() = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)

    private val battery = StandInBattery("Garage-A", "00:11:22:33:44:01", -50, FRAME)

    @After
    fun close() = Phone.closeAll()

    /** The main list with [battery] in range, answering connections as told, and a tap on its row. */
    private fun tapBattery(answer: StandInBattery.Answer): MainActivity {
        Phone.ready()
        battery.answer = answer
        battery.putInRange()
        val main = Phone.open(MainActivity::class.java)
        Phone.tap(main, "Garage-A")
        return main
    }

    @Test
    fun bluetoothOffIsAskedForARefusalClosesTheScreenAndAnApprovalChecksLocation() {
        Phone.ready(bluetoothOn = false)
        val main = Phone.open(MainActivity::class.java)
        // With Bluetooth off, the screen asks to enable it and does not scan; refusing finishes
        // the screen.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        assertTrue(scanner.scanCallbacks.isEmpty())
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertTrue(main.isFinishing)

        // Location was on at the start and is off by the time Bluetooth is approved.
        val other = Phone.open(MainActivity::class.java)
        Settings.Secure.putInt(Phone.app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        // Approval alone does not start a scan: the location check runs again and shows its
        // dialog.
        shadowOf(other).receiveResult(shadowOf(other).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(scanner.scanCallbacks.isEmpty())
    }

    @Test
    fun locationOffAsksThroughADialogWhoseConfirmOpensTheSettingsAndCancelCloses() {
        Phone.ready(locationOn = false)
        val main = Phone.open(MainActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(scanner.scanCallbacks.isEmpty())
        // tv_confirm opens the location settings; tv_cancel, on a second screen, finishes that
        // screen.
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity.action)

        val other = Phone.open(MainActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun theScanSpinsForTenSecondsAndLeavesTheEmptyTextWhenNothingIsFound() {
        Phone.ready()
        val main = Phone.open(MainActivity::class.java)
        val spinner = main.findViewById<ImageView>(R.id.image_rotate)
        assertEquals(View.VISIBLE, spinner.visibility)
        assertNotNull(spinner.animation)
        assertEquals(1, scanner.scanCallbacks.size)
        // At 8 s the spinner still turns; 2 s later, at 10 s, it stops along with the scan, and
        // the empty text shows.
        Phone.idle(8000)
        assertEquals(View.VISIBLE, spinner.visibility)
        Phone.idle(2000)
        assertEquals(View.GONE, spinner.visibility)
        assertTrue(scanner.scanCallbacks.isEmpty())
        assertEquals(View.VISIBLE, main.findViewById<TextView>(R.id.emty_view).visibility)
    }

    @Test
    fun theListHoldsNamedBatteriesOfTheServiceOnceEachStrongestFirst() {
        Phone.ready()
        // A row needs the battery's service UUID and a name: Other advertises another service and
        // Nameless no name, so neither is listed.
        StandInBattery("Far-1", "00:11:22:33:44:01", -80, ASCII).putInRange()
        // The non-ASCII character is dropped from the row, which reads Near-2.
        StandInBattery("Near\u00c4-2", "00:11:22:33:44:02", -45, FRAME).putInRange()
        StandInBattery("Other", "00:11:22:33:44:03", -30, ASCII).apply {
            advertisedService = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        }.putInRange()
        StandInBattery("Nameless", "00:11:22:33:44:04", -30, ASCII).apply { advertisesName = false }.putInRange()
        val main = Phone.open(MainActivity::class.java)
        val middle = StandInBattery("Middle-3", "00:11:22:33:44:05", -60, ASCII)
        middle.putInRange()
        // Middle-3 is reported twice but listed once.
        middle.putInRange()
        // a name field that claims more bytes than the advertisement holds
        val cut = StandInBattery("Cut", "00:11:22:33:44:06", -20, ASCII).scanResult()
        val bytes = cut.scanRecord!!.bytes.clone().also { it[7] = 32 }
        // The malformed record goes straight to the registered callback; it adds no row and throws
        // nothing.
        scanner.scanCallbacks.single().onScanResult(0, ScanResult(cut.device, ScanRecord.parseFromBytes(bytes), -20, 0L))
        Phone.idle()
        // A row reads the name, two spaces and the RSSI in dB, strongest first: -45, -60, -80.
        assertEquals(listOf("Near-2  -45dB", "Middle-3  -60dB", "Far-1  -80dB"), Phone.rows(main))

        val listed = BatteryEntity("Far-1", "", -80, cut.device)
        // BatteryEntity.equals is false for null, for a bare String, and for an entity with a null
        // name.
        assertFalse(listed.equals(null) || listed.equals("Far-1") || BatteryEntity(null, "", -80, cut.device).equals(listed))
    }

    @Test
    fun theSearchFiltersNamesIgnoringCaseAndItsClearIconEmptiesIt() {
        Phone.ready()
        StandInBattery("Garage-A", "00:11:22:33:44:01", -50, ASCII).putInRange()
        StandInBattery("Boat-B", "00:11:22:33:44:02", -60, FRAME).putInRange()
        val main = Phone.open(MainActivity::class.java)
        val search = main.findViewById<EditText>(R.id.et_search)
        val clear = main.findViewById<ImageView>(R.id.iv_search_delete)
        val empty = main.findViewById<TextView>(R.id.emty_view)
        assertEquals(View.GONE, clear.visibility)

        // bOAT matches Boat-B, so the filter ignores case, and the clear icon shows once text is
        // typed.
        search.setText("bOAT")
        assertEquals(listOf("Boat-B  -60dB"), Phone.rows(main))
        assertEquals(View.VISIBLE, clear.visibility)
        search.setText("nothing")
        assertEquals(emptyList<String>(), Phone.rows(main))
        assertEquals(View.VISIBLE, empty.visibility)

        // Clearing empties the box, hides the icon and brings back every row in RSSI order.
        clear.performClick()
        assertEquals("", search.text.toString())
        assertEquals(View.GONE, clear.visibility)
        assertEquals(listOf("Garage-A  -50dB", "Boat-B  -60dB"), Phone.rows(main))
    }

    @Test
    fun theBottomCardScansAgain() {
        Phone.ready()
        val main = Phone.open(MainActivity::class.java)
        // Once the first ten-second scan has ended, a battery coming into range is not listed
        // until the bottom card starts a new scan.
        Phone.idle(10000)
        StandInBattery("Late-1", "00:11:22:33:44:01", -50, ASCII).putInRange()
        assertEquals(emptyList<String>(), Phone.rows(main))
        main.findViewById<View>(R.id.bottom_layout).performClick()
        Phone.idle()
        assertEquals(View.VISIBLE, main.findViewById<ImageView>(R.id.image_rotate).visibility)
        assertEquals(listOf("Late-1  -50dB"), Phone.rows(main))

        // Out of range: the shadow scanner no longer reports it, so the next scan finds nothing.
        ReflectionHelpers.getField<MutableSet<ScanResult>>(scanner, "scanResults").clear()
        Phone.idle(10000)
        // The next scan runs its full ten seconds and ends with no rows and the empty text
        // showing.
        main.findViewById<View>(R.id.bottom_layout).performClick()
        Phone.idle(10000)
        assertEquals(emptyList<String>(), Phone.rows(main))
        assertEquals(View.VISIBLE, main.findViewById<TextView>(R.id.emty_view).visibility)
    }

    @Test
    fun tappingABatteryStopsTheScanShowsLoadingAndOpensItsDeviceScreen() {
        val main = tapBattery(StandInBattery.Answer.ACCEPT)
        // The tap stops the scan and shows a loading dialog. Once connected, the dialog is gone
        // and notifications have been enabled by writing ENABLE_NOTIFICATION_VALUE to the
        // descriptor.
        assertTrue(scanner.scanCallbacks.isEmpty())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        Phone.idle()
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(battery.gatt!!).latestWrittenBytes)
        // The device screen receives the tapped battery's name and address.
        val device = Phone.openNext(main) as DeviceActivity
        assertEquals("Garage-A", device.device.name)
        assertEquals("00:11:22:33:44:01", device.device.mac)
    }

    @Test
    fun aSecondTapWithinASecondIsIgnored() {
        val main = tapBattery(StandInBattery.Answer.SILENT)
        // The second tap comes right after the first, within one second, so the device has only
        // one GATT client.
        Phone.tap(main, "Garage-A")
        assertEquals(1, shadowOf(battery.gatt!!.device).bluetoothGatts.size)
    }

    @Test
    fun aBatteryWithoutTheNotifyCharacteristicFailsToConnect() {
        // Without the notify characteristic the connection fails: a connect_fail toast, no new
        // screen, and the GATT closed.
        val main = tapBattery(StandInBattery.Answer.NO_NOTIFY)
        Phone.idle()
        assertEquals(main.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(shadowOf(battery.gatt!!).isClosed)
    }

    @Test
    fun aSilentBatteryTimesOutAfterFifteenSeconds() {
        val main = tapBattery(StandInBattery.Answer.SILENT)
        // At 14.9 s the dialog still shows; at 15 s the timeout toast replaces it and no screen
        // opens.
        Phone.idle(14900)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        Phone.idle(100)
        assertEquals(main.getString(R.string.disconnect_timeout), ShadowToast.getTextOfLatestToast())
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun scanErrorTwoReleasesTheScanClientsAndOtherErrorsOnlyToast() {
        Phone.ready()
        val main = Phone.open(MainActivity::class.java)
        // onScanFailed(1) only toasts error:1 and stops the spinner; the callback stays
        // registered.
        scanner.scanCallbacks.single().onScanFailed(1)
        Phone.idle()
        assertEquals("error:1", ShadowToast.getTextOfLatestToast())
        assertEquals(1, scanner.scanCallbacks.size)
        assertEquals(View.GONE, main.findViewById<ImageView>(R.id.image_rotate).visibility)

        main.findViewById<View>(R.id.bottom_layout).performClick()
        // 2 is ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED. For this code the scan
        // clients are released as well, so no callback stays registered.
        scanner.scanCallbacks.single().onScanFailed(2)
        Phone.idle()
        assertEquals("error:2", ShadowToast.getTextOfLatestToast())
        assertTrue(scanner.scanCallbacks.isEmpty())
    }
}
