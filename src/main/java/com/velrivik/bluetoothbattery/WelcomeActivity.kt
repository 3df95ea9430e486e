/*
 * Splash screen with the title and status bar hidden that opens MainActivity after 1500 ms through
 * the base class's mHandler. It then finishes itself, so pressing back does not return to it.
 */
package com.velrivik.bluetoothbattery

import android.content.Intent
import android.view.View

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel

class WelcomeActivity : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun initUi() {
        super.initUi()
        hideTitleView()
        layoutStatusBar?.visibility = View.GONE
        mHandler.postDelayed(Runnable {
            startActivity(Intent(this@WelcomeActivity,MainActivity::class.java))
            finish()
        },1500)
    }

    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }
}
