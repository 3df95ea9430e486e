/*
 * Exposes the application instance through baseApp, runs the initCloud hook and initializes
 * RouterRuler on startup.
 */
package com.velrivik.base

import android.app.Application
import com.velrivik.base.utils.RouterRuler

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        baseApp = this
        initCloud()
        RouterRuler.getInstance().init(this,true)
    }

    companion object {
        lateinit var baseApp: BaseApplication
            private set
    }

    open fun initCloud() {

    }

    open fun releaseCloud() {

    }
}
