/*
 * Turns BLE notifications from one battery into updates of a shared BatteryEntity, which is
 * published through batteryValue. initListener has to run first: it registers this view model as
 * the BleManager receive callback and stores the entity that every later packet changes. For
 * battery type 0, each packet is unpacked into a TSmartBleData frame and dispatched to a parser by
 * its command and first payload byte. Other battery types go through SmartPowerUtil's message
 * handling instead. The same entity instance is posted every time, so observers see changes made
 * in place.
 */
package com.velrivik.bluetoothbattery.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.bluetoothbattery.Constant.Command
import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.tsmart.ble.Util.SmartPowerUtil
import com.velrivik.tsmart.ble.entity.BatteryEntity
import com.velrivik.tsmart.ble.entity.ErrorState
import com.velrivik.tsmart.ble.entity.TSmartBleData
import com.velrivik.tsmart.ble.entity.Temperature
import com.velrivik.tsmart.ble.entity.TemperatureOther
import com.velrivik.tsmart.ble.entity.Voltages
import com.velrivik.tsmart.ble.entity.VoltagesOther

class InfoVm : BaseViewModel(), BleReceiveDataCallback {

    /**
     * Updated only with postValue, so packets handled off the main thread still reach observers on
     * the main thread.
     */
    var batteryValue: MutableLiveData<BatteryEntity> = MutableLiveData()

    /**
     * Read by onBleReceive, so a packet that arrives before initListener throws
     * UninitializedPropertyAccessException.
     */
    lateinit var batteryEntity: BatteryEntity

    fun initListener(device: BatteryEntity) {
        BleManager.instance().setBleReceiveDataCallback(this)
        this.batteryEntity = device
    }

    override fun onBleReceive(mData: BleData?) {
        // A null packet counts as not read by the app.
        val isAppRead = mData?.isRead ?: false
        if (batteryEntity.getmBatteryType() == 0) {
            val data = SmartPowerUtil.unPackData(mData?.data)
            // An empty unpack result means there is no complete frame, and the packet is dropped.
            if (data.isNotEmpty()) {
                val tSmartBleData = TSmartBleData()
                tSmartBleData.unpackedCmd(data)
                analysis(tSmartBleData)
            }
        } else {
            val msg = SmartPowerUtil.broadcastUpdate(mData?.data)
            // Only data the app did not read itself is handled, and the entity is posted only when
            // handleMessage returns true.
            if (!isAppRead) {
                if (SmartPowerUtil.handleMessage(msg, batteryEntity)) {
                    batteryValue.postValue(batteryEntity)
                }
            }
        }
    }

    private fun analysis(tSmartBleData: TSmartBleData) {
        when (tSmartBleData.cmd) {
            Command.REALTIMEDATA -> {
                // The first payload byte selects the record type; an empty payload would throw
                // here.
                when (tSmartBleData.payload[0]) {
                    Command.ERRSTATE -> {
                        val errorState = ErrorState()
                        errorState.parseData(tSmartBleData.payload)
                        batteryEntity.errorState = errorState
                        batteryValue.postValue(batteryEntity)
                    }
                    Command.CELLVOL -> {
                        val voltages = Voltages()
                        voltages.parseDatas(tSmartBleData.payload)
                        batteryEntity.voltages = voltages
                        batteryValue.postValue(batteryEntity)
                    }
                    Command.CELLVOLOTHER -> {
                        val voltagesOther = VoltagesOther()
                        voltagesOther.parseDatas(tSmartBleData.payload)
                        batteryEntity.voltagesOther = voltagesOther
                        batteryValue.postValue(batteryEntity)
                    }
                    Command.CELLTEM -> {
                        val temperature = Temperature()
                        temperature.parseDatas(tSmartBleData.payload)
                    }
                    Command.CELLTEMOTHER -> {
                        val temperatureOther = TemperatureOther()
                        temperatureOther.parseDatas(tSmartBleData.payload)

                    }
                }
            }
        }
    }
}
