/*
 * Robolectric tests of DeviceActivity driven by a StandInBattery that speaks either the ASCII or
 * the FRAME protocol. Each test opens the screen on a battery, changes the battery's values,
 * pushes them and reads the tabs back. open readies Phone and connects; send applies a change and
 * pushes the values before Phone.idle. basic, info and events turn the Basic tab, the Info tab and
 * the event list into lists of strings, so one assertEquals checks a whole tab in a fixed order.
 * Phone.closeAll runs after every test, and each open reassigns the screen field.
 */
package com.velrivik.bluetoothbattery

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.views.CustomeProgress
import com.velrivik.bluetoothbattery.Constant.Command
import com.velrivik.bluetoothbattery.entity.EventItem
import com.velrivik.bluetoothbattery.fragment.BuyFragment
import com.velrivik.standin.StandInBattery
import com.velrivik.standin.StandInBattery.Protocol.ASCII
import com.velrivik.standin.StandInBattery.Protocol.FRAME
import com.velrivik.tsmart.ble.entity.BatteryEntity
import com.velrivik.tsmart.ble.entity.CycleInfo
import com.velrivik.tsmart.ble.entity.ErrorState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class DeviceActivityTest {
    /**
     * Set only by open; a helper called before open throws UninitializedPropertyAccessException.
     */
    private lateinit var screen: DeviceActivity

    @After
    fun close() = Phone.closeAll()

    /**
     * Returns the battery it was given, so a test can build and open it in one expression.
     */
    private fun open(battery: StandInBattery): StandInBattery {
        Phone.ready()
        screen = Phone.connect(battery)
        return battery
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
    private fun progress(id: Int) = screen.findViewById<ProgressBar>(id).progress
    /**
     * Reads the CustomeProgress field named progress by reflection, so renaming that field breaks
     * every check of the state of charge.
     */
    private fun soc() = ReflectionHelpers.getField<Int>(screen.findViewById<CustomeProgress>(R.id.home_customeprogress), "progress")
    /**
     * Order: state of charge, voltage, capacity, state text, hours, minutes, health. Tests compare
     * slices by index, such as subList(3, 6) for the state, hours and minutes.
     */
    private fun basic() = listOf(soc().toString(), text(R.id.voltage), text(R.id.capacity), text(R.id.text_state),
        text(R.id.text_hour), text(R.id.text_min), text(R.id.text_health))
    /**
     * Order: temperature bar, Celsius text, Fahrenheit text, cycle bar, cycle text, current bar,
     * current text. The bars' ints become strings so the whole tab fits in one list.
     */
    private fun info() = listOf(progress(R.id.pb_temp), text(R.id.text_temp), text(R.id.text_temp_h), progress(R.id.pb_cycle),
        text(R.id.text_cycle), progress(R.id.pb_current), text(R.id.text_current)).map { it.toString() }

    @Suppress("UNCHECKED_CAST")
    private fun events() = (screen.findViewById<RecyclerView>(R.id.event_list).adapter as BaseRecyclerAdapter<EventItem>)
        .getItems().map { it.event }

    /**
     * The change runs with the battery as its receiver, and the empty default makes send(battery)
     * push the unchanged values again.
     */
    private fun send(battery: StandInBattery, change: StandInBattery.() -> Unit = {}) {
        battery.change()
        battery.sendValues()
        Phone.idle()
    }

    @Test
    fun theTitleIsTheNameAndTheIconTabsFollowTapsAndSwipes() {
        open(StandInBattery("Garage-A", "00:11:22:33:44:01", -50, FRAME))
        assertEquals("Garage-A", screen.mTitleBar.tv_title!!.text)
        val tabs = screen.findViewById<XTabLayout>(R.id.tab_layout)
        val pager = screen.findViewById<ViewPager>(R.id.view_pager)
        val labels = listOf(R.id.tv_basic, R.id.tv_info, R.id.tv_system, R.id.tv_buy).map { screen.findViewById<TextView>(it) }
        // Robolectric's drawable shadow gives the resource each tab image was created from: _sel
        // for the selected tab and _nor for the rest.
        fun icons() = (0 until tabs.childCount).map {
            shadowOf((tabs.getChildAt(it) as ImageView).drawable).createdFromResId
        }
        fun shown() = labels.map { it.visibility == View.VISIBLE }
        assertEquals(listOf(R.drawable.tab_icon_basic_sel, R.drawable.tab_icon_uitc_nor, R.drawable.tab_icon_system_nor,
            R.drawable.tab_icon_buy_nor), icons())
        assertEquals(listOf(true, false, false, false), shown())

        // A tap on the third tab must move the pager, and further down, moving the pager must move
        // the icons and labels, so the two stay in step either way.
        tabs.getChildAt(2).performClick()
        Phone.idle()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(R.drawable.tab_icon_basic_nor, R.drawable.tab_icon_uitc_nor, R.drawable.tab_icon_system_sel,
            R.drawable.tab_icon_buy_nor), icons())
        assertEquals(listOf(false, false, true, false), shown())

        pager.currentItem = 1
        Phone.idle()
        assertEquals(listOf(R.drawable.tab_icon_basic_nor, R.drawable.tab_icon_uitc_sel, R.drawable.tab_icon_system_nor,
            R.drawable.tab_icon_buy_nor), icons())
        assertEquals(listOf(false, true, false, false), shown())
    }

    @Test
    fun theMoreIconOpensTheMoreScreenAndTheReturnIconDisconnectsAndCloses() {
        val battery = open(StandInBattery("Garage-A", "00:11:22:33:44:01", -50, FRAME))
        screen.mTitleBar.tv_right2!!.performClick()
        // tv_right2 is the more icon: the started intent must target MoreActivity and carry the
        // BatteryEntity under the extra "device".
        val more = shadowOf(screen).nextStartedActivity
        assertEquals(MoreActivity::class.java.name, more.component!!.className)
        assertEquals("Garage-A", more.getParcelableExtra<BatteryEntity>("device")!!.name)

        // tv_left both disconnects the GATT link and finishes the screen.
        screen.mTitleBar.tv_left!!.performClick()
        assertFalse(shadowOf(battery.gatt!!).isConnected)
        assertTrue(screen.isFinishing)
        // once closed, neither the screen nor its tabs listen to the view model's toasts
        Phone.closeAll()
        assertFalse(screen.vm.toastShow.hasObservers())
    }

    @Test
    fun anAsciiBatteryFillsTheBasicAndInfoTabs() {
        val battery = open(StandInBattery("Garage-A", "00:11:22:33:44:01", -50, ASCII))
        // 13200 mV shows as 13.2V and 50000 as 50.0AH, and the negative current means discharging.
        // 2981 shows as 25.0 °C, or 77.0 °F, and the temperature bar reads 45, twenty above the
        // Celsius value. The current bar shows the size in amps, 3, while the text keeps the sign,
        // -3.0.
        send(battery) { soc = 80; voltage = 13200; current = -3000; capacity = 50000; cycles = 120; temperature = 2981 }
        // 80 % of 50 Ah at 3 A: 13.33 h
        assertEquals(listOf("80", "13.2V", "50.0AH", screen.getString(R.string.device_status_discharging), "13", "19",
            screen.getString(R.string.perfect)), basic())
        assertEquals(listOf("45", "25.0", "77.0", "120", "120", "3", "-3.0"), info())

        // A positive current means charging. At 3500 cycles the health falls from perfect to good,
        // and the cycle bar stops at 3000 while its text shows 3500.
        send(battery) { soc = 50; current = 5000; cycles = 3500 }
        // the missing 50 % of 50 Ah at 5 A: 5 h
        assertEquals(listOf("50", "13.2V", "50.0AH", screen.getString(R.string.device_status_charging), "5", "0",
            screen.getString(R.string.good)), basic())
        assertEquals(listOf("3000", "3500"), info().subList(3, 5))

        // 15 mA counts as neither charging nor discharging: the plain state text, dashes for the
        // time, the time row hidden and 0.0 for the current.
        send(battery) { current = 15 }
        assertEquals(listOf(screen.getString(R.string.device_status), "--", "--"), basic().subList(3, 6))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.time_layout).visibility)
        assertEquals("0.0", text(R.id.text_current))
    }

    @Test
    fun anAsciiFrameWithAWrongChecksumChangesNothing() {
        val battery = open(StandInBattery("Garage-A", "00:11:22:33:44:01", -50, ASCII))
        val before = basic()
        val frame = battery.asciiFrame()
        // Swapping the byte between the digits 0 and 1 always changes it, whatever it held, so the
        // frame stops matching its checksum.
        frame[frame.size - 2] = if (frame[frame.size - 2] == '0'.code.toByte()) '1'.code.toByte() else '0'.code.toByte()
        battery.notifyPackets(frame + StandInBattery.HEAD)
        Phone.idle()
        assertEquals(before, basic())
        // A good frame sent afterwards still takes effect, so the bad frame left the screen able
        // to read the next one.
        send(battery)
        assertEquals("13.2V", text(R.id.voltage))
    }

    @Test
    fun theEventsTabLogsEachChangeOfStateOnce() {
        val battery = open(StandInBattery("Garage-A", "00:11:22:33:44:01", -50, ASCII))
        // Status 0x01 is sent twice, yet no name appears twice in the expected list, so repeating
        // a state logs nothing new.
        send(battery) { status = 0x01 }
        send(battery) { status = 0x01 }
        send(battery) { status = 0x80 }
        send(battery) { status = 0; soc = 5; current = -1000; afeStatus = 0x20 }
        send(battery) { soc = 95; current = 1000; afeStatus = 0 }
        send(battery) { soc = 96 }
        assertEquals(listOf(R.string.energy_short_to_normal, R.string.event_completed, R.string.event_temp_voltage,
            R.string.energy_short, R.string.event_low_power, R.string.event_high_voltage, R.string.event_temp_normal,
            R.string.event_charging).map { screen.getString(it) }, events())
    }

    @Test
    fun theEventsTabKeepsEachFeedsConditionsApart() {
        val battery = open(StandInBattery("Garage-A", "00:11:22:33:44:01", -50, ASCII))
        // Between ASCII frames the test sets errorStateValue and cycleValue directly on the view
        // model. The expected list still holds the status feed's entries, so a value from one feed
        // neither clears nor repeats conditions raised by another.
        send(battery) { status = 0x01 }
        screen.vm.errorStateValue.value = ErrorState()
        send(battery) { status = 0; soc = 5; current = -1000 }
        screen.vm.errorStateValue.value = ErrorState()
        send(battery) { soc = 95; current = 1000; afeStatus = 0x20 }
        screen.vm.cycleValue.value = CycleInfo().apply { soc = 50 }
        send(battery)
        assertEquals(listOf(R.string.energy_short, R.string.event_completed, R.string.event_temp_normal,
            R.string.event_low_power, R.string.event_charging).map { screen.getString(it) }, events())
    }

    @Test
    fun aFrameBatteryFillsTheTabsAndAnswersTheVersionRequest() {
        val battery = open(StandInBattery("Garage-A", "00:11:22:33:44:01", -50, FRAME))
        // Waits until the battery has answered the version request, then checks the answered text.
        Phone.waitFor { screen.device.getVersion() != null }
        assertEquals("1.2.3", screen.device.getVersion())
        // dischargeMinutes 135 shows as 2 h 15 min, and 26400 and 80000 give 26.4V and 80.0AH.
        // 2100 cycles rates good, and -8000 gives a bar of 8 and a text of -8.0. The mean, 26 °C,
        // is 78.8 °F, and the bar is again twenty above it, at 46.
        send(battery) { soc = 64; capacity = 80000; cycles = 2100; voltage = 26400; current = -8000; state = 2
            dischargeMinutes = 135; temperatures = intArrayOf(2981, 3001) }
        assertEquals(listOf("64", "26.4V", "80.0AH", screen.getString(R.string.device_status_discharging), "2", "15",
            screen.getString(R.string.good)), basic())
        // the mean of the two sensors that read, 25.0 and 27.0 °C; the other six slots are zero
        assertEquals(listOf("46", "26", "78.8", "2100", "2100", "8", "-8.0"), info())

        // Two bits are set and then all eight cleared, giving four entries: two for the bits being
        // set and two for them clearing.
        send(battery) { errorState = byteArrayOf(0x01, 0x02, 0, 0, 0, 0, 0, 0) }
        send(battery) { errorState = ByteArray(8) }
        assertEquals(listOf(R.string.event_temp_voltage, R.string.event_current_normal, R.string.event_high_voltage,
            R.string.event_oven_current_charging).map { screen.getString(it) }, events())

        screen.mTitleBar.tv_right2!!.performClick()
        // openNext returns the next started screen, here the more screen, which shows the version
        // the device screen obtained.
        val more = Phone.openNext(screen)
        assertEquals("1.2.3", more.findViewById<TextView>(R.id.text_device_version).text.toString())
    }

    @Test
    fun frameValuesShowOnlyOnceABatteryStateCarriesTheCustomerCode() {
        // A CYCLE frame sent before any BATTERYSTATE frame leaves the state of charge at 0; after
        // a BATTERYSTATE frame, the same CYCLE frame sets it to 80.
        val battery = open(StandInBattery("Garage-A", "00:11:22:33:44:01", -50, FRAME))
        battery.sendFrame(Command.CYCLE)
        Phone.idle()
        assertEquals(0, soc())
        battery.sendFrame(Command.BATTERYSTATE)
        battery.sendFrame(Command.CYCLE)
        Phone.idle()
        assertEquals(80, soc())

        Phone.closeAll()
        // A second battery whose frames carry customer code 7 changes no value on either tab.
        val other = open(StandInBattery("Garage-B", "00:11:22:33:44:02", -50, FRAME))
        val before = basic() + info()
        send(other) { customerCode = 7 }
        assertEquals(before, basic() + info())
    }

    @Test
    fun theBuyTabDialsBrowsesAndMails() {
        open(StandInBattery("Garage-A", "00:11:22:33:44:01", -50, FRAME))
        // The buy tab's fragment is found among the activity's fragments; single() fails if there
        // is none or more than one.
        val buy = screen.supportFragmentManager.fragments.filterIsInstance<BuyFragment>().single().requireView()
        buy.findViewById<View>(R.id.item_telephone).performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + screen.getString(R.string.phone), dial.data.toString())

        buy.findViewById<View>(R.id.item_web).performClick()
        val web = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("http://" + screen.getString(R.string.web), web.data.toString())

        buy.findViewById<View>(R.id.item_email).performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:" + screen.getString(R.string.email), mail.data.toString())
    }
}
