package com.velrivik.bluetoothbattery

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velrivik.standin.StandInBattery
import com.velrivik.standin.StandInBattery.Protocol.ASCII
import com.velrivik.standin.StandInBattery.Protocol.FRAME
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MoreActivityTest {
    /**
     * JUnit makes a new test instance for each test, so a rename in one test never reaches the
     * battery of the next.
     */
    private val battery = StandInBattery("Garage-A", "00:11:22:33:44:01", -50, FRAME)

    @After
    fun close() = Phone.closeAll()

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Read again on every use, so once a password is accepted it gives the field of the dialog
     * that opened after it.
     */
    private val field get() = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.ie_msg)

    @Test
    fun theMoreScreenShowsTheNameTheAppVersionAndTheFirmwareVersionOnceKnown() {
        Phone.ready()
        // the ASCII battery does not answer the version request
        var more = Phone.more(Phone.connect(StandInBattery("Shed-1", "00:11:22:33:44:02", -60, ASCII)))
        assertEquals("Shed-1", text(more, R.id.text_name))
        assertEquals("V2.9.1", text(more, R.id.text_version))
        assertEquals(View.GONE, more.findViewById<View>(R.id.device_version_layout).visibility)
        assertEquals(View.GONE, more.findViewById<View>(R.id.view_version).visibility)
        // Destroys the first device and more screens, so the connect below opens a new main screen
        // for the FRAME battery.
        Phone.closeAll()

        val device = Phone.connect(battery)
        // Only the FRAME battery answers the version request, from a main-thread post, so the test
        // polls until the device screen has stored the reply before opening the more screen.
        Phone.waitFor { device.device.version != null }
        more = Phone.more(device)
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.device_version_layout).visibility)
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.view_version).visibility)
        assertEquals("1.2.3", text(more, R.id.text_device_version))
    }

    @Test
    fun renameBehindItsPasswordWritesTheNameAndShowsItOnEveryScreen() {
        Phone.ready()
        // Opened here rather than inside connect, so rows(main) later reads the same list the
        // battery was tapped on.
        val main = Phone.open(MainActivity::class.java)
        val device = Phone.connect(battery, main)
        val more = Phone.more(device)
        more.findViewById<View>(R.id.name_layout).performClick()
        // 5678 opens the rename; the name dialog that follows is filled with the current name, as
        // the next line checks.
        Phone.answer("5678")
        assertEquals("Garage-A", field.text.toString())
        Phone.answer("Shed_2")
        assertEquals("Shed_2", battery.name)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Shed_2", text(more, R.id.text_name))
        assertEquals("Shed_2", device.mTitleBar.tv_title!!.text.toString())
        // The main list row takes the new name too, next to the unchanged -50 signal.
        assertEquals(listOf("Shed_2  -50dB"), Phone.rows(main))
    }

    @Test
    fun anEmptyOrWrongPasswordToastsAndOpensNothing() {
        Phone.ready()
        val more = Phone.more(Phone.connect(battery))
        more.findViewById<View>(R.id.name_layout).performClick()
        // An empty password only toasts and keeps the dialog open, so the next answer goes to the
        // same dialog.
        Phone.answer("")
        assertEquals(more.getString(R.string.pw_empty_tip), ShadowToast.getTextOfLatestToast())
        Phone.answer("1234")
        assertEquals(more.getString(R.string.pw_error_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The other row is behind a password too, and 5678 is wrong for it, so no activity is
        // started.
        more.findViewById<View>(R.id.more_layout).performClick()
        Phone.answer("5678")
        assertEquals(more.getString(R.string.pw_error_tip), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(more).nextStartedActivity)
    }

    @Test
    fun theNameFieldRejectsOtherCharactersAndANineteenthAndConfirmRejectsAnEmptyName() {
        Phone.ready()
        val more = Phone.more(Phone.connect(battery))
        more.findViewById<View>(R.id.name_layout).performClick()
        Phone.answer("5678")
        // The hyphen is refused: the whole text is cleared, not only the bad character, and a
        // toast explains.
        field.setText("Shed-2")
        assertEquals("", field.text.toString())
        assertEquals(more.getString(R.string.input_character_illegal), ShadowToast.getTextOfLatestToast())
        // 18 characters is the limit: the 19th appended character is dropped, the text stays at
        // 18, and the name rule is toasted.
        field.setText("A".repeat(18))
        field.text.append("B")
        assertEquals("A".repeat(18), field.text.toString())
        assertEquals(more.getString(R.string.name_content), ShadowToast.getTextOfLatestToast())
        // Confirming an empty name toasts and writes nothing, so the battery keeps its old name.
        Phone.answer("")
        assertEquals(more.getString(R.string.name_empty_tip), ShadowToast.getTextOfLatestToast())
        assertEquals("Garage-A", battery.name)
    }
}
