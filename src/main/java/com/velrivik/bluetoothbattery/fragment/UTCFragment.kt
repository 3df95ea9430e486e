/*
 * Shows battery temperature, cycle count and current from the shared DeviceVm on three progress
 * bars and their labels. Four LiveData streams feed the same widgets. batteryValue refreshes all
 * three from its fields, while attributeValue, cycleValue and temValue each refresh only one, so
 * whichever emits last decides what is shown. Every observer clamps its value into the bar's range
 * before writing it and formats the label text itself.
 */
package com.velrivik.bluetoothbattery.fragment

import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseSharedViewModelFragment
import com.velrivik.bluetoothbattery.R
import com.velrivik.bluetoothbattery.vm.DeviceVm
import com.velrivik.tsmart.ble.entity.BatteryAttribute
import com.velrivik.tsmart.ble.entity.BatteryEntity
import com.velrivik.tsmart.ble.entity.CycleInfo
import kotlin.math.abs

class UTCFragment : BaseSharedViewModelFragment<DeviceVm>(){
    override fun getLayoutId()= R.layout.device_fragment_utc

    override fun initUi() {
    }

    override fun initData() {
    }

    /**
     * The fragment itself is the lifecycle owner, so callbacks arrive only while it is at least
     * started.
     */
    override fun initLiveData() {
        vm.batteryValue.observe(this, object : Observer<BatteryEntity> {
            override fun onChanged(batteryEntity: BatteryEntity) {
                // The bar maps Celsius onto progress by adding pb0C. For example, raw 2981 gives
                // (2981-2731)/10.0 = 25.0 °C and progress 45. Readings above maxTem pin the bar to
                // 100.
                val maxTem = 80
                val pb0C = 20
                // raw temperature is in 0.1 K; the bar starts at -20 °C
                 if((batteryEntity.getmTemperature() - 2731)/10.0+ pb0C <0){
                    requireView().findViewById<ProgressBar>(R.id.pb_temp).progress = 0
                }else if(((batteryEntity.getmTemperature() - 2731)/10.0 )>maxTem) {
                    requireView().findViewById<ProgressBar>(R.id.pb_temp).progress = 100
                }else{
                     // toInt truncates, so 25.7 °C gives 45.7 and then progress 45.
                     requireView().findViewById<ProgressBar>(R.id.pb_temp).progress = (((batteryEntity.getmTemperature() - 2731)/10.0 )+ pb0C).toInt()
                }
                // A raw 0 leaves both labels unchanged, while the bar above has already been set
                // to 0 for it, since -273.1 + 20 is below zero.
                if (batteryEntity.getmTemperature() != 0) {
                    requireView().findViewById<TextView>(R.id.text_temp)
                        .text = String.format("%.1f", (batteryEntity.getmTemperature() - 2731)/10.0)
                    // Fahrenheit comes from the same Celsius value: 25.0 becomes 25.0*1.8+32 =
                    // 77.0.
                    requireView().findViewById<TextView>(R.id.text_temp_h)
                        .text = String.format("%.1f", ((batteryEntity.getmTemperature() - 2731)/10.0)*1.8+32)
                }
                // Counts above maxCycle pin the bar at 3000, while the label still shows the real
                // count.
                val maxCycle = 3000
                if(batteryEntity.getmCycles() > maxCycle){
                    requireView().findViewById<ProgressBar>(R.id.pb_cycle).progress =  maxCycle
                }else{
                    requireView().findViewById<ProgressBar>(R.id.pb_cycle).progress = batteryEntity.getmCycles()
                }
                requireView().findViewById<TextView>(R.id.text_cycle).text = ""+batteryEntity.getmCycles()
                // Readings within ±20 are shown as zero. Otherwise the bar gets the magnitude
                // divided by 1000 with integer division, and the label keeps the sign: -1500 gives
                // progress 1 and text "-1.5".
                if (abs(batteryEntity.getmCurrent()) <= 20) {
                    requireView().findViewById<ProgressBar>(R.id.pb_current).progress =0
                    requireView().findViewById<TextView>(R.id.text_current)
                        .text = "0.0"
                } else {
                    requireView().findViewById<ProgressBar>(R.id.pb_current).progress =abs(batteryEntity.getmCurrent())/1000
                    requireView().findViewById<TextView>(R.id.text_current)
                        .text = String.format("%.1f", batteryEntity.getmCurrent().toFloat() / 1000.0)
                }
            }

        })
        vm.attributeValue.observe(this, object : Observer<BatteryAttribute> {
            override fun onChanged(batteryAttribute: BatteryAttribute) {
                // Same dead band and scaling as the current branch of the batteryValue observer,
                // so either stream can refresh these two widgets.
                if (abs(batteryAttribute.current) <= 20) {
                    requireView().findViewById<ProgressBar>(R.id.pb_current).progress = 0
                    requireView().findViewById<TextView>(R.id.text_current).text = "0.0"
                } else {
                    requireView().findViewById<ProgressBar>(R.id.pb_current).progress = abs(batteryAttribute.current)/1000
                    requireView().findViewById<TextView>(R.id.text_current).text =
                        String.format("%.1f", batteryAttribute.current.toFloat() / 1000.0)
                }

            }
        })
        vm.cycleValue.observe(this, object : Observer<CycleInfo>{
            override fun onChanged(cycleInfo: CycleInfo) {
                val maxCycle =3000
                if(cycleInfo.cycles > maxCycle){
                    requireView().findViewById<ProgressBar>(R.id.pb_cycle).progress =  maxCycle
                }else{
                    // toInt is applied for the bar only; the label prints cycles as it is.
                    requireView().findViewById<ProgressBar>(R.id.pb_cycle).progress = cycleInfo.cycles.toInt()
                }
                requireView().findViewById<TextView>(R.id.text_cycle).text = ""+cycleInfo.cycles

            }

        })

        vm.temValue.observe(this, object : Observer<Int>{
            override fun onChanged(temperature: Int) {
                val maxTem = 80
                val pb0C = 20
                // Here the value is used directly as whole degrees Celsius, with no Kelvin offset.
                // -25 gives -5 and so progress 0, 85 gives 100, and 30 gives 50.
                if((temperature+ pb0C) <0){
                    requireView().findViewById<ProgressBar>(R.id.pb_temp).progress = 0
                }else if(temperature>maxTem) {
                    requireView().findViewById<ProgressBar>(R.id.pb_temp).progress = 100
                }else{
                    requireView().findViewById<ProgressBar>(R.id.pb_temp).progress = temperature+ pb0C
                }

                // Unlike the batteryValue path, this label shows an integer with no decimal and is
                // written even when the value is 0.
                requireView().findViewById<TextView>(R.id.text_temp)
                    .text = ""+temperature
                requireView().findViewById<TextView>(R.id.text_temp_h)
                    .text = String.format("%.1f", (temperature.toDouble())*1.8+32)
            }

        })

    }

    override fun initListener() {
    }
}
