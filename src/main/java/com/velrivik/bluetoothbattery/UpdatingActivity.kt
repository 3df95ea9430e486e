/*
 * Runs a firmware upgrade for the file named by the "softname" extra, driving UpdateVm and drawing
 * its progress on the UpdatingProgress view. initUi starts the VM's listener and update before
 * registering on EventBus, and a disconnect ConnectEvent (type 1) is forwarded to the VM. An
 * updateValue of 0 means success; any other value, null included, means failure, and both outcomes
 * finish the screen.
 */
package com.velrivik.bluetoothbattery

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.views.UpdatingProgress
import com.velrivik.bluetoothbattery.entity.ConnectEvent
import com.velrivik.bluetoothbattery.vm.UpdateVm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UpdatingActivity : BaseActivity<UpdateVm>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_updating
    }

    override fun initUi() {
        mTitleBar.tv_title?.apply {
            text = getString(R.string.upgrade)
            setTextColor(ContextCompat.getColor(this@UpdatingActivity,R.color.white))
        }
        var softname = intent.getStringExtra("softname")
        vm.initListener(softname!!)
        vm.notifyUpdate()
        EventBus.getDefault().register(this)
    }

    /**
     * Kept in a field because it is attached with observeForever, so the same instance must be
     * removed in onDestroy.
     */
    private val toastObserve = object : Observer<String> {
        override fun onChanged(t: String?) {
            playToast("蓝牙已断开，升级失败")
        }
    }

    override fun observeLiveData() {
        vm.progressValue.observe(this,
            object : Observer<Int> {
                override fun onChanged(progress: Int) {
                    findViewById<UpdatingProgress>(R.id.updatingProgress).update(progress)
                }
            })

        vm.updateValue.observe(this,
            object : Observer<Int> {
                override fun onChanged(result: Int?) {
                    if(result == null || result != 0) {
                        playToast("升级失败请重试")
                        finish()
                    }else {
                        playToast("升级成功")
                        finish()
                    }
                }
            })

        vm.toastShow.observeForever(toastObserve)
    }

    override fun removeObserverLiveData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConnectEvent) {
        if(event.type == 1) {   //断开
            vm.onDisconnect()
        }
    }

    /**
     * Stops the VM timer and removes the forever observer and the EventBus registration, so that
     * none of them outlives the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        vm.stopTimer()
        vm.toastShow.removeObserver(toastObserve)
        EventBus.getDefault().unregister(this)
    }
}
