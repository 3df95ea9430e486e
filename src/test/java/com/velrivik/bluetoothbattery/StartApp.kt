/*
 * Builds the scene with Phone and StandInBattery, then renders the main screen instead of
 * asserting anything. It opens the splash and moves the clock past its delay. It then opens the
 * main activity the splash started and lays the window out by hand. Last, it prints the list and
 * draws the window into a bitmap. The test fails only if a step throws.
 */
package com.velrivik.bluetoothbattery

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.standin.StandInBattery
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.UUID

/**
 * The README's start: the host starts the launcher activity on a phone with Bluetooth on, the
 * permissions granted and location on, with three stand-in batteries in range (one per protocol,
 * and one advertiser of another service that must not be listed). It lets the splash pass, prints
 * what the main screen shows and saves it as target/main-screen.png. Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @After
    fun close() = Phone.closeAll()

    @Test
    fun start() {
        Phone.ready()
        StandInBattery("BAT-ASCII-01", "00:11:22:33:44:01", -71, StandInBattery.Protocol.ASCII).putInRange()
        StandInBattery("BAT-FRAME-02", "00:11:22:33:44:02", -48, StandInBattery.Protocol.FRAME).putInRange()
        StandInBattery("Headset", "00:11:22:33:44:03", -40, StandInBattery.Protocol.ASCII).apply {
            // A UUID other than the app's service, so this record advertises a different service.
            advertisedService = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        }.putInRange()

        val welcome = Phone.open(WelcomeActivity::class.java)
        // 1500 ms is the splash delay WelcomeActivityTest pins down; with less, nothing would have
        // been started yet.
        Phone.idle(1500)
        val main = Phone.openNext(welcome)
        Phone.idle()

        val list = main.findViewById<RecyclerView>(R.id.list_ble)
        val root = main.window.decorView
        // 1 shl 30 is MeasureSpec.EXACTLY, so this is the same exact 1080 x 1920 measure that
        // Phone.layout makes.
        root.measure(1080 or (1 shl 30), 1920 or (1 shl 30))
        root.layout(0, 0, 1080, 1920)
        // itemCount counts the adapter's items, which can exceed the laid-out rows printed below.
        println("Main screen: ${list.adapter!!.itemCount} batteries")
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("  " + row.findViewById<TextView>(R.id.device_name).text + "  " +
                row.findViewById<TextView>(R.id.device_sign).text)
        }
        val empty = main.findViewById<TextView>(R.id.emty_view)
        // isShown is true only when the view and all its ancestors are visible.
        if (empty.isShown) println("  " + empty.text)

        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode makes drawing give real pixels; the PNG path is relative to the
        // working directory of the test run.
        root.draw(Canvas(bitmap))
        val png = File("target/main-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${png.absolutePath}")
    }
}
