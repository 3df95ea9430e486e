/*
 * Robolectric tests of InfoActivity, reached from a connected device screen through the more
 * screen and its password prompt. open pushes one set of battery values before leaving the device
 * screen. cells reads each grid cell as its name, millivolt text and the fill its Battery view was
 * given. lit turns the eight protection lamps into a string of levels, so each test compares a few
 * strings or lists after sending changed values.
 */
package com.velrivik.bluetoothbattery

import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.bluetoothbattery.view.Battery
import com.velrivik.standin.StandInBattery
import com.velrivik.standin.StandInBattery.Protocol.ASCII
import com.velrivik.standin.StandInBattery.Protocol.FRAME
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InfoActivityTest {
    /**
     * Sets the order of the lit string, left to right. For an ASCII battery, lamp i is lit by
     * status bit 0x80 shifted right by i, so 0x81 lights HV and HTC.
     */
    private val lamps = intArrayOf(R.id.HV, R.id.LV, R.id.OCC, R.id.OCD, R.id.LTD, R.id.LTC, R.id.HTD, R.id.HTC)

    @After
    fun close() = Phone.closeAll()

    /** From the list to the info screen: values fed, more icon, "more" row, password 1234. */
    private fun open(battery: StandInBattery): InfoActivity {
        val device = Phone.connect(battery)
        battery.sendValues()
        Phone.idle()
        val more = Phone.more(device)
        more.findViewById<View>(R.id.more_layout).performClick()
        Phone.answer("1234")
        return Phone.openNext(more) as InfoActivity
    }

    /** The grid's cells as "name mV fill", the fill being the millivolts the Battery view is given. */
    private fun cells(info: InfoActivity): List<String> {
        // Lays the screen out first so the grid has created its child views.
        Phone.layout(info)
        val grid = info.findViewById<GridView>(R.id.gv_batter)
        // The Battery view keeps its fill in a field named progress, opened by reflection.
        val fill = Battery::class.java.getDeclaredField("progress").apply { isAccessible = true }
        return (0 until grid.childCount).map { grid.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.tv_name).text.toString() + " " +
                it.findViewById<TextView>(R.id.tv_mv).text + " " + fill.get(it.findViewById(R.id.battery))
        }
    }

    /** The lamps HV..HTC, 1 where lit. */
    private fun lit(info: InfoActivity) = lamps.joinToString("") {
        info.findViewById<ImageView>(it).drawable.level.toString()
    }

    @Test
    fun theInfoScreenShowsEachCellAndTheProtectionLampsAndFollowsTheBattery() {
        Phone.ready()
        val battery = StandInBattery("Garage-A", "00:11:22:33:44:01", -50, FRAME)
        val info = open(battery)
        // Each fill equals the cell's millivolts, and no lamp is lit at first.
        assertEquals(listOf("Cell 1 3300mV 3300", "Cell 2 3310mV 3310", "Cell 3 3320mV 3320",
            "Cell 4 3330mV 3330"), cells(info))
        assertEquals("00000000", lit(info))

        battery.cells = intArrayOf(3400, 3000, 3410)
        // state1: 0x10 HTC, 0x80 LTD, 0x04 OCD; state2: 0x02 HV
        battery.errorState = byteArrayOf(0x94.toByte(), 0x02, 0, 0, 0, 0, 0, 0)
        battery.sendValues()
        Phone.idle()
        // The grid follows the new cell count, three cells instead of four.
        assertEquals(listOf("Cell 1 3400mV 3400", "Cell 2 3000mV 3000", "Cell 3 3410mV 3410"), cells(info))
        // state1 0x94 lights OCD, LTD and HTC, and state2 0x02 lights HV; LV, OCC, LTC and HTD
        // stay 0.
        assertEquals("10011001", lit(info))
    }

    @Test
    fun anAsciiBatteryLightsTheLampsFromItsStatusBits() {
        Phone.ready()
        val battery = StandInBattery("Shed-1", "00:11:22:33:44:02", -60, ASCII)
        battery.status = 0x81
        val info = open(battery)
        assertEquals(4, cells(info).size)
        assertEquals("10000001", lit(info))

        // 0x24 is 0x20 plus 0x04, which by the shift rule lights lamps 2 and 5, OCC and LTC.
        battery.status = 0x24
        battery.cells = intArrayOf(3200, 3210)
        battery.sendValues()
        Phone.idle()
        assertEquals(listOf("Cell 1 3200mV 3200", "Cell 2 3210mV 3210"), cells(info))
        assertEquals("00100100", lit(info))
    }
}
