/*
 * Application subclass that, at process start, chooses an argument pair for
 * SmartPowerUtil.configProtocol from the build's customer value, or a fixed pair on debuggable
 * builds. It then stores itself in a static context and sets a framework field through reflection.
 * Protocol setup happens before the companion context is assigned, so any code reading App.context
 * must run after onCreate.
 */
package com.velrivik.bluetoothbattery

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.velrivik.bluetoothbattery.Constant.CustomerNum
import com.velrivik.tsmart.ble.Util.SmartPowerUtil

class App : Application() {
    companion object {
        /**
         * Holds the Application instance for code that has no Context of its own; reading it
         * before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Debuggable builds ignore BuildConfig.CUSTOMER and always use the 94, 0 pair, so checking
        // another customer variant needs a non-debuggable build.
        val isDebug = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        if (isDebug) {
            SmartPowerUtil.configProtocol(94, 0)
        } else {
            // Customer variant is fixed at build time
            when (BuildConfig.CUSTOMER) {
                0 -> SmartPowerUtil.configProtocol(94, 0)

                1 -> SmartPowerUtil.configProtocol(94, 0)

                2 -> SmartPowerUtil.configProtocol(243, 3)

                3 -> SmartPowerUtil.configProtocol(244, 4)

                4 -> SmartPowerUtil.configProtocol(242, 2)

                5 -> {
                    SmartPowerUtil.configProtocol(94, 0)
                }

                // Only variants 6 to 8 also set CustomerNum.CUSTOMER; the others leave its current
                // value. A CUSTOMER outside 0..8 matches no branch, so configProtocol is not
                // called at all.
                6 -> {
                    SmartPowerUtil.configProtocol(245, 5)
                    CustomerNum.CUSTOMER = 51
                }

                7 -> {
                    SmartPowerUtil.configProtocol(246, 6)
                    CustomerNum.CUSTOMER = 50
                }

                8 -> {
                    SmartPowerUtil.configProtocol(250, 10)
                    CustomerNum.CUSTOMER = 55
                }
            }
        }
        context = this
        closeAndroidPDialog()
    }

    @SuppressLint("PrivateApi")
    private fun closeAndroidPDialog() {
        try {
            val aClass = Class.forName("android.content.pm.PackageParser\$Package");
            val declaredConstructor = aClass.getDeclaredConstructor(String::class.java)
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Each reflective step sits in its own try, so a failure in the first block does not skip
        // this one; any exception only prints a stack trace and startup goes on. Setting
        // mHiddenApiWarningShown to true on the current ActivityThread marks the hidden-API
        // warning as already shown.
        try {
            val cls = Class.forName("android.app.ActivityThread");
            val declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.isAccessible = true
            val activityThread = declaredMethod.invoke(null);
            val mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
