/*
 * Shows a battery summary (charge ring, voltage, capacity, charge state, time left and health) by
 * observing three LiveData streams on the shared DeviceVm. batteryValue, cycleValue and
 * attributeValue each overwrite some of the same views, so the stream that emitted last decides
 * what is on screen. Every update looks the views up again through requireView(), which throws if
 * the fragment has no view when an observer fires.
 */
package com.velrivik.bluetoothbattery.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseSharedViewModelFragment
import com.velrivik.base.views.CustomeProgress
import com.velrivik.bluetoothbattery.R
import com.velrivik.bluetoothbattery.vm.DeviceVm
import com.velrivik.tsmart.ble.entity.BatteryAttribute
import com.velrivik.tsmart.ble.entity.BatteryEntity
import com.velrivik.tsmart.ble.entity.CycleInfo
import kotlin.math.abs

class BasicFragment : BaseSharedViewModelFragment<DeviceVm>() {

    override fun getLayoutId(): Int = R.layout.device_fragment_basic
    /**
     * Left empty because views are filled only by the observers registered in initLiveData.
     */
    override fun initUi() {

    }

    override fun initLiveData() {
        // Full snapshot: raw voltage and capacity are divided by 1000 before formatting, so 13200
        // shows "13.2V" and 100000 shows "100.0AH". String.format uses the default locale, so the
        // decimal separator can be a comma.
        vm.batteryValue.observe(this, Observer<BatteryEntity> { t ->

            requireView().findViewById<CustomeProgress>(R.id.home_customeprogress).update(t.getmSoc())

            requireView().findViewById<TextView>(R.id.voltage).text =
                String.format("%.1f",t.getmVoltage().toFloat() / 1000.0) + "V"

            requireView().findViewById<TextView>(R.id.capacity).text = String.format("%.1f", t.getmCapacity().toFloat() / 1000) + "AH"

            // The magnitude of the current, in the same thousandths scale, is the divisor for both
            // time estimates.
            val actual_current = abs(t.getmCurrent())/ 1000.0F

            // Current above +100 counts as charging and below -100 as discharging. Anything from
            // -100 to 100 inclusive is idle, which also keeps actual_current above 0.1 in the two
            // timed branches, so their divisions never divide by zero.
            if (t.getmCurrent() > 100){
                requireView().findViewById<TextView>(R.id.text_state).text =
                    getString(R.string.device_status_charging)
                // hours until full: missing charge (Ah) divided by charging current (A)
                val rest_hour = ((100 - t.getmSoc()) / 100.0F) * (t.getmCapacity() / 1000.0F) / actual_current
                // Example: soc 50, capacity 100000 and current 20000 give 0.5 * 100 / 20 = 2.5
                // hours.
                val rest_hour_int = rest_hour.toInt()
                // The fractional hour is turned into minutes and truncated, so 2.5 hours shows 2
                // and 30.
                val rest_min_int = ((rest_hour - rest_hour_int) * 60).toInt()
                requireView().findViewById<TextView>(R.id.text_hour).text =
                rest_hour_int.toString()
                requireView().findViewById<TextView>(R.id.text_min).text =
                rest_min_int.toString()

                requireView().findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.time_layout).visibility = View.VISIBLE
            }else if (t.getmCurrent() <-100){

                requireView().findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.time_layout).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.text_state).text =
                getString(R.string.device_status_discharging)
                // hours until empty: remaining charge (Ah) divided by discharging current (A)
                val rest_hour = (t.getmSoc() / 100.0F) * (t.getmCapacity() / 1000.0F) / actual_current
                // Example: soc 80, capacity 50000 and current -10000 give 0.8 * 50 / 10 = 4.0, so
                // the fields show 4 and 0.
                val rest_hour_int = rest_hour.toInt()
                val rest_min_int = ((rest_hour - rest_hour_int) * 60).toInt()
                requireView().findViewById<TextView>(R.id.text_hour).text =
                rest_hour_int.toString()
                requireView().findViewById<TextView>(R.id.text_min).text =
                rest_min_int.toString()

            }else{

                // In the idle band the tip and timer are hidden and both time fields reset to
                // "--".
                requireView().findViewById<TextView>(R.id.tips).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.time_layout).visibility = View.GONE


                requireView().findViewById<TextView>(R.id.text_state).text =
                    getString(R.string.device_status)
                requireView().findViewById<TextView>(R.id.text_hour).text =
                    "--"
                requireView().findViewById<TextView>(R.id.text_min).text =
                    "--"
            }


            // Health depends only on cycle count: more than 2000 shows good, and 2000 or fewer
            // shows perfect. The cycleValue observer uses the same threshold.
            if (t.getmCycles() > 2000){
                requireView().findViewById<TextView>(R.id.text_health).text = getString(R.string.good)
            }else{
                requireView().findViewById<TextView>(R.id.text_health).text = getString(R.string.perfect)
            }
        })

        // Cycle info refreshes only the ring, the capacity (fcc divided by 1000) and the health
        // label. It leaves voltage, state and times as the last observer set them.
        vm.cycleValue.observe(this, Observer<CycleInfo> { t ->
            requireView().findViewById<CustomeProgress>(R.id.home_customeprogress).update(t.soc.toInt())
            requireView().findViewById<TextView>(R.id.capacity).text = String.format("%.1f", t.fcc.toFloat() / 1000) + "AH"

            if (t.cycles > 2000){
                requireView().findViewById<TextView>(R.id.text_health).text = getString(R.string.good)
            }else{
                requireView().findViewById<TextView>(R.id.text_health).text = getString(R.string.perfect)
            }
        })

        // This stream divides voltage by 100, not 1000, so a value of 1320 shows "13.2V". It then
        // sets state and times from the device-reported state code instead of estimating them from
        // current.
        vm.attributeValue.observe(this, Observer<BatteryAttribute> { t ->
            requireView().findViewById<TextView>(R.id.voltage).text =
                String.format("%.1f",t.voltage.toFloat() / 100.0) + "V"

            // Code 0 means idle, 1 charging, 2 discharging, 3 heating and 4 bootload. Any other
            // value matches no branch and leaves the state, tip and time views unchanged.
            when(t.state.toInt()){
                0->{
                    requireView().findViewById<TextView>(R.id.text_state).text =
                        getString(R.string.device_status)
                    requireView().findViewById<TextView>(R.id.tips).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.time_layout).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.text_hour).text = "--"
                    requireView().findViewById<TextView>(R.id.text_min).text = "--"
                }
                1->{
                    requireView().findViewById<TextView>(R.id.text_state).text =
                        getString(R.string.device_status_charging)
                    // Reported times are split into the quotient and remainder by 60 for the hour
                    // and minute fields, so an integer 135 shows 2 and 15.
                    requireView().findViewById<TextView>(R.id.text_hour).text =
                        (t.chargeTime / 60).toString()
                    requireView().findViewById<TextView>(R.id.text_min).text =
                        (t.chargeTime % 60).toString()
                    requireView().findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.time_layout).visibility = View.VISIBLE
                }
                2->{
                    requireView().findViewById<TextView>(R.id.text_state).text =
                        getString(R.string.device_status_discharging)
                    requireView().findViewById<TextView>(R.id.text_hour).text =
                        (t.disChargeTime / 60).toString()
                    requireView().findViewById<TextView>(R.id.text_min).text =
                        (t.disChargeTime % 60).toString()
                    requireView().findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.time_layout).visibility = View.VISIBLE
                }
                3->{
                    requireView().findViewById<TextView>(R.id.text_state).text =
                        getString(R.string.device_status_heating)
                    requireView().findViewById<TextView>(R.id.tips).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.time_layout).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.text_hour).text = "--"
                    requireView().findViewById<TextView>(R.id.text_min).text = "--"
                }
                4->{
                    requireView().findViewById<TextView>(R.id.tips).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.time_layout).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.text_hour).text = "--"
                    requireView().findViewById<TextView>(R.id.text_min).text = "--"
                    // This label is a hard-coded string rather than a string resource, so it is
                    // not localized.
                    requireView().findViewById<TextView>(R.id.text_state).text = "Status：Bootload"
                }
            }
        })
    }


    override fun initListener() {

    }

    override fun initData() {
    }


}
