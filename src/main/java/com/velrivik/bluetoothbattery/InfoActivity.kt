/*
 * Shows battery details for one BatteryEntity passed in the launching intent under the key
 * "device". initData fills a BatteryAdapter bound to a grid, sets eight indicator images and hands
 * the entity to the view model's initListener; each later batteryValue emission refreshes the grid
 * and indicators the same way. getmBatteryType() picks the path: type 0 reads the entity itself
 * and its errorState bytes, while any other type reads a msg value and the getmStatus() bits. Each
 * indicator is an ImageView whose drawable level is set to 1 for on and 0 for off.
 */
package com.velrivik.bluetoothbattery

import android.view.View
import android.widget.GridView
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.bluetoothbattery.adapter.BatteryAdapter
import com.velrivik.bluetoothbattery.util.DeviceUtil
import com.velrivik.bluetoothbattery.vm.InfoVm
import com.velrivik.tsmart.ble.entity.BatteryEntity

import kotlin.experimental.and

/**
 * 电池界面
 */
class InfoActivity: BaseActivity<InfoVm>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_info
    }

    lateinit var batteryEntity: BatteryEntity
    /**
     * Eight indicators in fixed order, index 0 to 7: HV, LV, OCC, OCD, LTD, LTC, HTD, HTC. Both
     * lighting methods address them by these indexes.
     */
    lateinit var lightings: Array<ImageView>
    lateinit var adapter: BatteryAdapter

    override fun initData() {
        // Without the extra, initData returns here, so the adapter, grid, indicators and view
        // model listener are not set up.
        batteryEntity = intent.getParcelableExtra<BatteryEntity>("device") ?: return
        lightings = arrayOf(
            findViewById(R.id.HV),
            findViewById(R.id.LV),
            findViewById(R.id.OCC), findViewById(R.id.OCD),
            findViewById(R.id.LTD), findViewById(R.id.LTC),
            findViewById(R.id.HTD), findViewById(R.id.HTC)
        )
        adapter = BatteryAdapter(this)
        if (batteryEntity.getmBatteryType() == 0) {
            adapter.setData(DeviceUtil.getBatteryInfo(batteryEntity))
            showErrorStateLighting()
        } else {
            adapter.setData(DeviceUtil.getBatteryInfo(batteryEntity.msg))
            showLighting()
        }
        val gv_battery: GridView = findViewById(R.id.gv_batter)
        gv_battery.adapter = adapter
        vm.initListener(batteryEntity)
    }

    override fun initUi() {
        mTitleBar.tv_title?.let {
            it.text = getString(R.string.more_info)
            it.setTextColor(ContextCompat.getColor(this, R.color.white))
        }
        mTitleBar.setLeftDrawable(R.drawable.nav_icon_return)
        mTitleBar.tv_left?.setOnClickListener(this)
    }

    override fun observeLiveData() {
        // For type 0 the emitted value is ignored and the grid is rebuilt from the entity held
        // since initData. For other types the emitted value's msg fills the grid, while the
        // indicators still read batteryEntity's status.
        vm.batteryValue.observe(this, Observer {
            if (batteryEntity.getmBatteryType() == 0) {
                adapter.setData(DeviceUtil.getBatteryInfo(batteryEntity))
                showErrorStateLighting()
            } else {
                adapter.setData(DeviceUtil.getBatteryInfo(it.msg))
                showLighting()
            }
        })
    }

    override fun removeObserverLiveData() {

    }


    /**
     * 更新UI
     */
    private fun showLighting() {
        if (lightings != null) {
            // Bit i of the status drives indicator 7 - i, so bit 0 maps to HTC and bit 7 to HV.
            // For example, status 0x81 sets level 1 on HV and HTC and level 0 on the other six.
            for (i in 0..7) {
                val mask = 1 shl i
                if (batteryEntity.getmStatus() and mask == mask) {
                    if (lightings[7 - i] != null) {
                        lightings[7 - i].setImageLevel(1)
                    }
                } else {
                    if (lightings[7 - i] != null) {
                        lightings[7 - i].setImageLevel(0)
                    }
                }
            }
        }
    }

    private fun showErrorStateLighting() {
        if (lightings != null) {
            // Does nothing when errorState is null, so the indicators keep their previous levels.
            batteryEntity.errorState?.let {
                // state1 bits map to indicators as follows: 0x10 to HTC, 0x40 to HTD, 0x20 to LTC,
                // 0x80 to LTD, 0x01 or 0x02 to OCC, and 0x04 or 0x08 to OCD.
                if (it.state1 and 0x10  == 0x10.toByte()) {
                    if (lightings[7] != null) {
                        lightings[7].setImageLevel(1)
                    }
                } else {
                    if (lightings[7] != null) {
                        lightings[7].setImageLevel(0)
                    }
                }
                if (it.state1 and 0x40 == 0x40.toByte()) {
                    if (lightings[6] != null) {
                        lightings[6].setImageLevel(1)
                    }
                } else {
                    if (lightings[6] != null) {
                        lightings[6].setImageLevel(0)
                    }
                }
                if (it.state1 and 0x20 == 0x20.toByte()) {//温度
                    if (lightings[5] != null) {
                        lightings[5].setImageLevel(1)//温度
                    }
                } else {
                    if (lightings[5] != null) {
                        lightings[5].setImageLevel(0)//温度
                    }
                }
                // The byte is widened to Int before masking. Sign extension only sets bits above
                // bit 7, so a state1 of 0x80 (-128 as a Byte) still yields 0x80 here.
                if (it.state1.toInt() and 0x80 == 0x80) {//温度
                    if (lightings[4] != null) {
                        lightings[4].setImageLevel(1)//温度
                    }
                } else {
                    if (lightings[4] != null) {
                        lightings[4].setImageLevel(0)//温度
                    }
                }
                // Either of two bits turns the indicator on, and it is off only when both are
                // clear; for example, state1 0x02 lights OCC.
                if (it.state1 and 0x01 == 0x01.toByte() || it.state1 and 0x02 == 0x02.toByte()) {
                    if (lightings[2] != null) {
                        lightings[2].setImageLevel(1)
                    }
                } else {
                    if (lightings[2] != null) {
                        lightings[2].setImageLevel(0)
                    }
                }
                if (it.state1 and 0x04 == 0x04.toByte() || it.state1 and 0x08 == 0x08.toByte()) {
                    if (lightings[3] != null) {
                        lightings[3].setImageLevel(1)
                    }
                }
                else {
                    if(lightings[3]!=null){
                        lightings[3].setImageLevel(0)
                    }
                }
                // Indicators 0 and 1 come from state2 instead of state1: bit 0x04 sets LV and bit
                // 0x02 sets HV.
                if (it.state2 and 0x04 == 0x04.toByte()) {//电压
                    if (lightings[1] != null) {
                        lightings[1].setImageLevel(1)//电压
                    }
                } else {
                    if (lightings[1] != null) {
                        lightings[1].setImageLevel(0)//电压
                    }
                }
                if (it.state2 and 0x02 == 0x02.toByte()) {//电压
                    if (lightings[0] != null) {
                        lightings[0].setImageLevel(1)//电压
                    }
                } else {
                    if (lightings[0] != null) {
                        lightings[0].setImageLevel(0)//电压
                    }
                }
            }
        }
    }
    /**
     * Every click delivered to this listener goes back; initUi registers only the title bar's left
     * view.
     */
    override fun onClick(v: View) {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
