/*
 * Keeps a list of battery events for a device screen, with each new event added at the head of the
 * list. It watches four LiveData feeds of the shared DeviceVm. initUi builds the adapter and
 * layout manager that showEvent needs, so it has to run before any feed delivers a value. The
 * battery-value, error-state and cycle observers each turn repeated level readings into one-off
 * edge events. Each keeps a flag per condition: the flag is set when the condition first appears
 * and cleared when it goes away, so a condition that stays on across many updates gives a single
 * entry. The attribute observer only stores the latest current, which the cycle observer reads
 * when it judges a low or full charge.
 */
package com.velrivik.bluetoothbattery.fragment

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseSharedViewModelFragment
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.bluetoothbattery.R
import com.velrivik.bluetoothbattery.entity.EventItem
import com.velrivik.bluetoothbattery.vm.DeviceVm
import com.velrivik.tsmart.ble.entity.BatteryAttribute
import com.velrivik.tsmart.ble.entity.BatteryEntity
import com.velrivik.tsmart.ble.entity.CycleInfo
import com.velrivik.tsmart.ble.entity.ErrorState
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.experimental.and

/**
 * The type argument DeviceVm selects the shared view model whose batteryValue, errorStateValue,
 * cycleValue and attributeValue feeds are observed in initLiveData.
 */
class EventsFragment : BaseSharedViewModelFragment<DeviceVm>() {
    /**
     * Assigned in initUi and used by showEvent. If an observer fired before initUi ran, reading
     * this lateinit property would throw UninitializedPropertyAccessException.
     */
    private lateinit var eventListAdapter: BaseRecyclerAdapter<EventItem>
    /**
     * The same manager is installed on the list in initUi. It is kept here so showEvent can ask
     * which row is first visible.
     */
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * One flag per condition of the battery-value feed, indices 0 to 10. The error-state and
     * cycle observers keep flags of their own under the same name, so one feed never clears or
     * sets another feed's condition.
     */
    var systemStatus = BooleanArray(12)
    /**
     * Latest current from the attribute feed, read by the cycle observer. It stays 0 until the
     * first attribute arrives, and with 0 neither the `current < 0` test nor the `current > 0`
     * test passes.
     */
    private var current = 0
    override fun getLayoutId(): Int {
        return R.layout.device_fragment_event
    }

    override fun initData() {

    }

    override fun initUi() {
        // Uses mActivity!!, which throws if the fragment has no activity yet. The adapter gets the
        // application context rather than the activity.
        eventListAdapter = object : BaseRecyclerAdapter<EventItem>(mActivity!!.applicationContext, R.layout.event_list_layout) {
            // Binds one row: the item's event text goes into event_detail and its time into
            // event_time. A null item sets both texts to null.
            override fun convert(holder: BaseRecyclerHolder, position: Int) {
                holder.getView<TextView>(R.id.event_detail)?.apply {
                    text = getItem(position)?.event
                }
                holder.getView<TextView>(R.id.event_time)?.apply {
                    text = getItem(position)?.time
                }
            }

        }
        linearLayoutManager = LinearLayoutManager(mActivity)
        // view!! requires the fragment's view to exist by the time initUi runs.
        view!!.findViewById<RecyclerView>(R.id.event_list).apply {
            layoutManager = linearLayoutManager
            adapter = eventListAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                // Every row gets dp10 left and right margins and a dp12 bottom gap. Only the row
                // at adapter position 0, which is where new events are inserted, also gets a dp27
                // top gap. For example, with three events, just the newest one is pushed down from
                // the top edge.
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.left = resources.getDimensionPixelOffset(R.dimen.dp10)
                    outRect.right = resources.getDimensionPixelOffset(R.dimen.dp10)
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = resources.getDimensionPixelOffset(R.dimen.dp27)
                        outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp12)
                    } else {
                        outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp12)
                    }
                }
            })
        }

    }

    override fun initListener() {

    }

    override fun initLiveData() {
        vm.batteryValue.observe(this, object : Observer<BatteryEntity> {
            override fun onChanged(batteryEntity: BatteryEntity) {
                // The date pattern comes from a string resource. One timestamp is taken per
                // update, so every event raised by the same update shares it.
                val date = SimpleDateFormat(getString(R.string.date)).format(Date())
                // Low charge uses flag 8 as a latch. For example, soc 8 with current -500 sets the
                // flag and posts the low-power event. A next soc of 7 posts nothing. A soc of 12
                // clears the flag silently. If the current is not negative at the moment soc drops
                // below 10, the flag is still set, so no low-power entry appears until soc has
                // climbed back to 10 or more.
                if (batteryEntity.getmSoc() < 10) {
                    if (!systemStatus[8]) {
                        systemStatus[8] = true
                        if (batteryEntity.getmCurrent() < 0) {
                            showEvent(EventItem(date, getString(R.string.event_low_power)))
                        }
                    }
                } else {
                    systemStatus[8] = false
                }
                // Mirror of the low-charge check: above 90 percent, flag 9 latches, and the
                // completed event needs a positive current at that moment. Leaving the range
                // clears the flag without an entry.
                if (batteryEntity.getmSoc() > 90) {
                    if (!systemStatus[9]) {
                        systemStatus[9] = true
                        if (batteryEntity.getmCurrent() > 0) {
                            showEvent(EventItem(date, getString(R.string.event_completed)))
                        }
                    }
                } else {
                    systemStatus[9] = false
                }
                // Bit 0x20 of afeStatus reports both edges. Its first appearance posts
                // energy_short, and its disappearance while flag 10 is set posts
                // energy_short_to_normal.
                if (batteryEntity.afeStatus and 0x20 == 0x20) {
                    if (!systemStatus[10]) {
                        systemStatus[10] = true
                        showEvent(EventItem(date, getString(R.string.energy_short)))
                    }
                } else {
                    if (systemStatus[10]) {
                        systemStatus[10] = false
                        showEvent(EventItem(date, getString(R.string.energy_short_to_normal)))
                    }
                }
                // Each of the low eight bits of mStatus drives the flag with the same index. A bit
                // that turns on posts its alarm, and a bit that turns off while its flag is set
                // posts a recovery text. For example, going from status 0x03 to 0x01 leaves bit 0
                // latched and clears bit 1, giving one recovery entry.
                for (bit in 0..7) {
                    if (batteryEntity.getmStatus() and (0x01 shl bit) == (0x01 shl bit)) {
                        when (bit) {
                            0 -> {
                                if (!systemStatus[bit]) {
                                    systemStatus[bit] = true
                                    showEvent(EventItem(date, getString(R.string.event_charging)))
                                }
                            }
                            1 -> {
                                if (!systemStatus[bit]) {
                                    systemStatus[bit] = true
                                    showEvent(EventItem(date, getString(R.string.event_discharging)))
                                }
                            }
                            2 -> {
                                if (!systemStatus[bit]) {
                                    systemStatus[bit] = true
                                    showEvent(EventItem(date, getString(R.string.event_low_temp_charging)))
                                }
                            }
                            3 -> {
                                if (!systemStatus[bit]) {
                                    systemStatus[bit] = true
                                    showEvent(EventItem(date, getString(R.string.event_low_temp_discharging)))
                                }
                            }
                            4 -> {
                                if (!systemStatus[bit]) {
                                    systemStatus[bit] = true
                                    showEvent(EventItem(date, getString(R.string.event_oven_current_discharging)))
                                }
                            }
                            5 -> {
                                if (!systemStatus[bit]) {
                                    systemStatus[bit] = true
                                    showEvent(EventItem(date, getString(R.string.event_oven_current_charging)))
                                }
                            }
                            6 -> {
                                if (!systemStatus[bit]) {
                                    systemStatus[bit] = true
                                    showEvent(EventItem(date, getString(R.string.event_low_voltage)))
                                }
                            }
                            7 -> {
                                if (!systemStatus[bit]) {
                                    systemStatus[bit] = true
                                    showEvent(EventItem(date, getString(R.string.event_high_voltage)))
                                }
                            }
                            else -> {

                            }
                        }
                    } else {
                        // Recovery texts are shared. Bits 0 to 3 post event_temp_normal, bits 4
                        // and 5 post event_current_normal, and bits 6 and 7 post
                        // event_temp_voltage.
                        when (bit) {
                            0 -> {
                                if (systemStatus[bit]) {
                                    systemStatus[bit] = false
                                    showEvent(EventItem(date, getString(R.string.event_temp_normal)))
                                }
                            }
                            1 -> {
                                if (systemStatus[bit]) {
                                    systemStatus[bit] = false
                                    showEvent(EventItem(date, getString(R.string.event_temp_normal)))
                                }
                            }
                            2 -> {
                                if (systemStatus[bit]) {
                                    systemStatus[bit] = false
                                    showEvent(EventItem(date, getString(R.string.event_temp_normal)))
                                }
                            }
                            3 -> {
                                if (systemStatus[bit]) {
                                    systemStatus[bit] = false
                                    showEvent(EventItem(date, getString(R.string.event_temp_normal)))
                                }
                            }
                            4 -> {
                                if (systemStatus[bit]) {
                                    systemStatus[bit] = false
                                    showEvent(EventItem(date, getString(R.string.event_current_normal)))
                                }
                            }
                            5 -> {
                                if (systemStatus[bit]) {
                                    systemStatus[bit] = false
                                    showEvent(EventItem(date, getString(R.string.event_current_normal)))
                                }
                            }
                            6 -> {
                                if (systemStatus[bit]) {
                                    systemStatus[bit] = false
                                    showEvent(EventItem(date, getString(R.string.event_temp_voltage)))
                                }
                            }
                            7 -> {
                                if (systemStatus[bit]) {
                                    systemStatus[bit] = false
                                    showEvent(EventItem(date, getString(R.string.event_temp_voltage)))
                                }
                            }
                            else -> {

                            }
                        }
                    }
                }

            }
        })
        // Error-state bytes are tested with the Byte `and` from kotlin.experimental. Every
        // condition here posts an entry on both edges, unlike the charge checks.
        vm.errorStateValue.observe(this, object : Observer<ErrorState> {
            // These flags belong to this observer object only. They shadow the fragment's array,
            // so indices 0 to 8 here are unrelated to the battery-value flags with the same
            // numbers.
            val systemStatus = BooleanArray(12)
            override fun onChanged(errorState: ErrorState) {
                val date = SimpleDateFormat(getString(R.string.date)).format(Date())

                // Either of the two low bits of state1 counts as one condition. For example,
                // state1 0x02 followed by 0x01 stays latched and posts nothing the second time.
                if (errorState.state1 and 0x01 == 0x01.toByte() || errorState.state1 and 0x02 == 0x02.toByte()) {
                    if (!systemStatus[0]) {
                        systemStatus[0] = true
                        showEvent(EventItem(date, getString(R.string.event_oven_current_charging)))
                    }
                } else {
                    if (systemStatus[0]) {
                        systemStatus[0] = false
                        showEvent(EventItem(date, getString(R.string.event_current_normal)))
                    }
                }
                if (errorState.state1 and 0x04 == 0x04.toByte() || errorState.state1 and 0x08 == 0x08.toByte()) {
                    if (!systemStatus[1]) {
                        systemStatus[1] = true
                        showEvent(EventItem(date, getString(R.string.event_oven_current_discharging)))
                    }
                } else {
                    if (systemStatus[1]) {
                        systemStatus[1] = false
                        showEvent(EventItem(date, getString(R.string.event_current_normal)))
                    }
                }
                if (errorState.state1 and 0x10 == 0x10.toByte()) {
                    if (!systemStatus[2]) {
                        systemStatus[2] = true
                        showEvent(EventItem(date, getString(R.string.event_charging)))
                    }
                } else {
                    if (systemStatus[2]) {
                        systemStatus[2] = false
                        showEvent(EventItem(date, getString(R.string.event_temp_normal)))
                    }
                }
                if (errorState.state1 and 0x20 == 0x20.toByte()) {
                    if (!systemStatus[3]) {
                        systemStatus[3] = true
                        showEvent(EventItem(date, getString(R.string.event_low_temp_charging)))
                    }
                } else {
                    if (systemStatus[3]) {
                        systemStatus[3] = false
                        showEvent(EventItem(date, getString(R.string.event_temp_normal)))
                    }
                }
                if (errorState.state1 and 0x40 == 0x40.toByte()) {
                    if (!systemStatus[4]) {
                        systemStatus[4] = true
                        showEvent(EventItem(date, getString(R.string.event_discharging)))
                    }
                } else {
                    if (systemStatus[4]) {
                        systemStatus[4] = false
                        showEvent(EventItem(date, getString(R.string.event_temp_normal)))
                    }
                }
                // 0x80 is outside the signed Byte range, so the byte is widened first. A state1
                // holding -128 widens to 0xFFFFFF80, and masking with 0x80 still leaves 0x80.
                if (errorState.state1.toInt() and 0x80 == 0x80) {
                    if (!systemStatus[5]) {
                        systemStatus[5] = true
                        showEvent(EventItem(date, getString(R.string.event_low_temp_discharging)))
                    }
                } else {
                    if (systemStatus[5]) {
                        systemStatus[5] = false
                        showEvent(EventItem(date, getString(R.string.event_temp_normal)))
                    }
                }
                // Three bits of state2 (0x02, 0x04, 0x08) map to flags 6, 7 and 8. A set bit posts
                // its alarm, and a cleared bit posts its recovery text only if the flag was set.
                if (errorState.state2 and 0x02 == 0x02.toByte()) {
                    if (!systemStatus[6]) {
                        systemStatus[6] = true
                        showEvent(EventItem(date, getString(R.string.event_high_voltage)))
                    }
                } else {
                    if (systemStatus[6]) {
                        systemStatus[6] = false
                        showEvent(EventItem(date, getString(R.string.event_temp_voltage)))
                    }
                }
                if (errorState.state2 and 0x04 == 0x04.toByte()) {
                    if (!systemStatus[7]) {
                        systemStatus[7] = true
                        showEvent(EventItem(date, getString(R.string.event_low_voltage)))
                    }
                } else {
                    if (systemStatus[7]) {
                        systemStatus[7] = false
                        showEvent(EventItem(date, getString(R.string.event_temp_voltage)))
                    }
                }
                if (errorState.state2 and 0x08 == 0x08.toByte()) {
                    if (!systemStatus[8]) {
                        systemStatus[8] = true
                        showEvent(EventItem(date, getString(R.string.energy_short)))
                    }
                } else {
                    if (systemStatus[8]) {
                        systemStatus[8] = false
                        showEvent(EventItem(date, getString(R.string.energy_short_to_normal)))
                    }
                }
            }
        })
        vm.cycleValue.observe(this, object : Observer<CycleInfo> {
            val systemStatus = BooleanArray(12)
            override fun onChanged(cycleInfo: CycleInfo) {
                val date = SimpleDateFormat(getString(R.string.date)).format(Date())
                // Same latch pattern as the battery-value check, but it uses the stored current
                // from the attribute feed and its own flags 9 and 10.
                if (cycleInfo.soc < 10) {
                    // For example, soc 5 arriving while the stored current is still 0 sets flag 9
                    // but posts nothing. Another low-power entry can only come after soc rises to
                    // 10 or more.
                    if (!systemStatus[9]) {
                        systemStatus[9] = true
                        if (current < 0) {
                            showEvent(EventItem(date,getString(R.string.event_low_power)))
                        }
                    }
                } else {
                    systemStatus[9] = false
                }
                if (cycleInfo.soc > 90) {
                    if (!systemStatus[10]) {
                        systemStatus[10] = true
                        if (current > 0) {
                            showEvent(EventItem(date,getString(R.string.event_completed)))
                        }
                    }
                } else {
                    systemStatus[10] = false
                }
            }

        })
        // Only records the current for the cycle observer. Cycle updates are judged against
        // whichever attribute arrived last, however old it is.
        vm.attributeValue.observe(this, object : Observer<BatteryAttribute> {
            override fun onChanged(attribute: BatteryAttribute) {
                current = attribute.current
            }
        })

    }
    /**
     * Every observer funnels its entries through here. The adapter is asked to add the item at
     * index 0.
     */
    private fun showEvent(entity : EventItem){
        eventListAdapter.addData(0,entity)
        // The view scrolls back to the top only when the first row is already visible, so a user
        // who has scrolled down through older events keeps their place.
        if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
            linearLayoutManager.scrollToPosition(0)
        }
    }

}
