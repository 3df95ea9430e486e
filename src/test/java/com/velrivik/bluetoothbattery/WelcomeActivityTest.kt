/*
 * Pins the splash timing on Robolectric's paused clock: at 1400 ms nothing has been started and
 * the splash is alive; 100 ms later the main activity has been started and the splash is
 * finishing.
 */
package com.velrivik.bluetoothbattery

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    @After
    fun close() = Phone.closeAll()

    @Test
    fun splashOpensTheMainScreenAfterOneAndAHalfSeconds() {
        Phone.ready()
        val welcome = Phone.open(WelcomeActivity::class.java)
        Phone.idle(1400)
        // peek leaves the intent queued, so the later nextStartedActivity still finds it.
        assertNull(shadowOf(welcome).peekNextStartedActivity())
        assertFalse(welcome.isFinishing)
        Phone.idle(100)
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)
    }
}
