/*
 * Drives the app under Robolectric as a user and a phone would. It sets Bluetooth, location and
 * permissions, opens activities and keeps their controllers, and taps screens and dialogs. Tests
 * call ready first, which also empties StandInBattery.inRange. connect then puts a battery in
 * range, lays the main list out, taps its row and opens the device screen the tap asked for. Every
 * open adds to one shared list that closeAll empties, newest first. Work the app posts to the main
 * thread runs only when idle or waitFor turn the main looper; waitFor also sleeps so the app's
 * background threads can move on.
 */
package com.velrivik.bluetoothbattery

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.standin.StandInBattery
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The phone the app runs on under Robolectric, and the screens a test opened on it. */
object Phone {
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Shared by every test, since Phone is an object, so closeAll must run after each test or old
     * screens pile up.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** Bluetooth on, the permissions granted and location on, as a phone would have them; no battery in range. */
    fun ready(bluetoothOn: Boolean = true, locationOn: Boolean = true) {
        StandInBattery.inRange.clear()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE,
            if (locationOn) Settings.Secure.LOCATION_MODE_HIGH_ACCURACY else Settings.Secure.LOCATION_MODE_OFF)
    }

    /** Starts an activity as the system would, and keeps it to be closed by [closeAll]. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T {
        // setup() takes the activity through create, start, resume and visible, so the returned
        // activity is on screen.
        val controller = Robolectric.buildActivity(type, intent).setup()
        opened.add(controller)
        return controller.get()
    }

    /** Starts the activity that [from] asked the system to start last. */
    fun openNext(from: Activity): Activity {
        // nextStartedActivity removes the intent it returns, so each start can be opened only
        // once.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Lays the activity's window out on a 1080 x 1920 screen, so lists make their rows. */
    fun layout(activity: Activity) {
        // Pending main-thread work, such as list updates, runs first so the layout sees the
        // current data.
        idle()
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** The rows the main list shows, as "name  -NNdB". */
    fun rows(main: MainActivity): List<String> {
        layout(main)
        val list = main.findViewById<RecyclerView>(R.id.list_ble)
        // Only laid-out children are read, so rows below the 1920-pixel height are not listed.
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.device_name).text.toString() + "  " +
                row.findViewById<TextView>(R.id.device_sign).text
        }
    }

    /** Taps the row of the battery named [name] on the main list. */
    fun tap(main: MainActivity, name: String) {
        layout(main)
        val list = main.findViewById<RecyclerView>(R.id.list_ble)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.device_name).text == name }
        row.findViewById<View>(R.id.layout_item).performClick()
    }

    /** From a phone made [ready]: [battery] in range of the [main] list, a tap on it, and the device screen it opens. */
    fun connect(battery: StandInBattery, main: MainActivity = open(MainActivity::class.java)): DeviceActivity {
        // Added before the tap; putInRange also tells a running scan at once, so the row exists
        // when tap lays the list out.
        battery.putInRange()
        tap(main, battery.name)
        // Runs what the tap posted before the started intent is read.
        idle()
        return openNext(main) as DeviceActivity
    }

    /** Runs what is due on the main thread, after moving the clock on by [millis]. */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Lets background threads (the app sends with real pauses) and the main thread run until [done]. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        // Wall-clock time, not the Robolectric clock, because background threads run in real time;
        // 10 s puts the end 10,000,000,000 ns ahead.
        val end = System.nanoTime() + seconds * 1_000_000_000
        while (System.nanoTime() < end) {
            idle()
            if (done()) return
            // The short sleep lets the app's threads run between polls.
            Thread.sleep(20)
        }
        fail("not done within $seconds s")
    }

    /** Destroys every activity a test opened, newest first, so the next test starts clean. */
    fun closeAll() {
        // Screens the app already finished and destroyed are skipped; the rest go through pause,
        // stop and destroy in lifecycle order.
        opened.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        opened.clear()
        // Lets main-thread work posted during teardown run now rather than in the next test.
        idle()
    }

    /** Taps the device screen's more icon and opens the more screen it asks for. */
    fun more(device: DeviceActivity): MoreActivity {
        // The title bar's tv_right2 is the more icon; !! fails the test if it is missing.
        device.mTitleBar.tv_right2!!.performClick()
        return openNext(device) as MoreActivity
    }

    /** Types [text] into the field of the dialog shown last and taps its confirm button. */
    fun answer(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        // The field and button are looked up in the latest dialog, so each call acts on the dialog
        // opened last, including one opened by the previous answer.
        dialog.findViewById<EditText>(R.id.ie_msg).setText(text)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
    }
}
