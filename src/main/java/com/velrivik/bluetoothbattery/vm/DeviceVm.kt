/*
 * Runs the screen logic for one Bluetooth battery device. init installs a connect-state callback
 * that turns on notifications after each connect and keeps reconnecting after a drop until a time
 * window runs out. initListener routes every received packet to onBleReceive, which picks one of
 * two parsers. Packets in the framed format go to analysis, which writes the values into
 * batteryEntity and posts some of them to the LiveData fields for the UI. Because batteryEntity is
 * lateinit, init must run before any packet arrives. disconnect swaps both callbacks so the last
 * drop closes the screen instead of reconnecting.
 */
package com.velrivik.bluetoothbattery.vm

import android.os.SystemClock
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.ActivityManager
import com.velrivik.bluetoothbattery.Constant.Command
import com.velrivik.bluetoothbattery.Constant.CustomerNum
import com.velrivik.bluetoothbattery.DeviceActivity
import com.velrivik.bluetoothbattery.R
import com.velrivik.bluetoothbattery.entity.ConnectEvent
import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.tsmart.ble.TSmartBle
import com.velrivik.tsmart.ble.Util.Constant
import com.velrivik.tsmart.ble.Util.NumberUtil
import com.velrivik.tsmart.ble.Util.SmartPowerUtil
import com.velrivik.tsmart.ble.entity.BatteryAttribute
import com.velrivik.tsmart.ble.entity.BatteryEntity
import com.velrivik.tsmart.ble.entity.BatteryNum
import com.velrivik.tsmart.ble.entity.CycleInfo
import com.velrivik.tsmart.ble.entity.ErrorState
import com.velrivik.tsmart.ble.entity.TSmartBleData
import com.velrivik.tsmart.ble.entity.Temperature
import com.velrivik.tsmart.ble.entity.TemperatureOther
import com.velrivik.tsmart.ble.entity.Version
import com.velrivik.tsmart.ble.entity.Voltages
import com.velrivik.tsmart.ble.entity.VoltagesOther

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class DeviceVm : BaseViewModel(), BleReceiveDataCallback {



    /**
     * Set by any packet whose first byte is 170 and never reset here, so from then on every packet
     * goes through the framed parser.
     */
    var isnewVersion = false
    lateinit var batteryEntity: BatteryEntity
    /**
     * Gates the cycle, error state and temperature posts; only the BATTERYSTATE branch sets it.
     */
    private var isReceive90 = false
    /**
     * Posted true in three cases: the notify characteristic is missing, the reconnect window has
     * run out, or the drop that follows disconnect() has arrived.
     */
    var closeActivityValue = MutableLiveData<Boolean>()
    var batteryValue = MutableLiveData<BatteryEntity>()
    var cycleValue = MutableLiveData<CycleInfo>()
    var errorStateValue = MutableLiveData<ErrorState>()
    var attributeValue = MutableLiveData<BatteryAttribute>()
    /**
     * Average cell temperature in whole degrees, computed in the CELLTEM branch.
     */
    var temValue = MutableLiveData<Int>()
    // 标记是否是第一次断开连接
    var firstConnectTime = 0L
    // 标记是几次重新连接
    var connectTimes = 0
    /**
     * Replaces any earlier connect-change callback. A status of 1 counts as connected and every
     * other status as a drop; device is captured so each reconnect targets the same MAC.
     */
    fun init(device: BatteryEntity, activity: DeviceActivity) {
        batteryEntity = device

        BleManager.instance().setBleConnectChangeCallback { status ->
            if (status == 1) {
                var serviceCharacteristic = BleManager.instance().getGattCharacteristic(Constant.UUID_SERVICE,
                    Constant.UUID_NOTIFY)
                // A connection without the notify characteristic cannot deliver data, so it ends
                // the screen the same way as a timed-out reconnect.
                if (serviceCharacteristic == null) {
                    showToastWorkThread(activity.getString(R.string.disconnect_timeout))
                    ActivityManager.getManager().closeUpActivity(activity)

                    closeActivityValue.postValue(true)
                } else {
                    // Turning on notification lets frames reach onBleReceive. Resetting
                    // connectTimes lets the next drop show the disconnect toast again and post the
                    // event.
                    BleManager.instance().setCharacteristicNotification(serviceCharacteristic, true, true)
                    connectTimes = 0
                    showToastWorkThread(activity.getString(R.string.connect_success))
                }
            } else {
                // The event is created on every drop but posted, with type 1, only for the first
                // drop of a streak.
                var pushEvent = ConnectEvent()
                if (connectTimes == 0) {
                    firstConnectTime = System.currentTimeMillis()
                    showToastWorkThread(activity.getString(R.string.disconnect))

                    pushEvent.type = 1
                    EventBus.getDefault().post(pushEvent)
                }
                // Retries are allowed for 30000 ms counted from the first disconnect of a streak.
                // Each retry closes the connection, waits 3000 ms on an IO thread and reconnects.
                // Only a successful reconnect resets connectTimes and so starts a new window; the
                // count goes up before the reconnect starts, so that reset is never undone.
                if (System.currentTimeMillis() - firstConnectTime < 30000) {
                    BleManager.instance().disconnect()
                    BleManager.instance().close()
                    connectTimes++
                    GlobalScope.launch(Dispatchers.IO) {
                        SystemClock.sleep(3000)
                        BleManager.instance().connect(true, device.getMac(), 15)
                    }
                } else {
                    showToastWorkThread(activity.getString(R.string.disconnect_timeout))
                    ActivityManager.getManager().closeUpActivity(activity)
                    closeActivityValue.postValue(true)
                }


            }
        }
    }

    /**
     * Until this runs, received packets do not reach onBleReceive; disconnect removes the route
     * again by passing null.
     */
    fun initListener() {
        BleManager.instance().setBleReceiveDataCallback(this)
    }

    /**
     * Data delivery stops first. The new connect callback answers a reconnect that still completes
     * (status 1) with another disconnect, and closes the screen on any drop, so no retry starts.
     */
    fun disconnect() {
        BleManager.instance().setBleReceiveDataCallback(null)
        BleManager.instance().setBleConnectChangeCallback { status ->
            if (status == 1) {
                BleManager.instance().disconnect()
            } else {
                closeActivityValue.postValue(true)
            }
        }
        BleManager.instance().disconnect()

    }


    /**
     * If the packet or its data is null, this throws a NullPointerException. Otherwise the first
     * byte picks the parser.
     */
    override fun onBleReceive(mData: BleData?) {
        val isAppRead = mData?.isRead?:false
        val bytes = mData?.data
        if (bytes == null) {
            throw NullPointerException()
        } else {
            // This check runs on every packet, so a single 170 byte also sets the battery type to
            // 0 and leaves the framed path on for good.
            if (bytes[0] == (170).toByte()) {
                isnewVersion = true
                batteryEntity.setmBatteryType(0)
            }
        }
        if (isnewVersion) {
            // An empty result from unPackData is dropped without building a TSmartBleData.
            val packet = SmartPowerUtil.unPackData(mData.data)
            if (packet.isNotEmpty()) {
                val data = TSmartBleData()
                data.unpackedCmd(packet)
                analysis(data)
            }
        }else {
            var msg =
                SmartPowerUtil.broadcastUpdate(mData.data)
            // broadcastUpdate runs for every packet, but its result is handled only when the
            // packet is not flagged as an app read. batteryValue is posted only when handleMessage
            // returns true.
            if (!isAppRead) {
                if (SmartPowerUtil.handleMessage(msg, batteryEntity)) {
                    batteryValue.postValue(batteryEntity)
                }
            }
        }


    }



    /**
     * Only the REALTIMEDATA and VERSION commands are acted on; other commands are just logged.
     * Inside REALTIMEDATA, the first payload byte selects the record type, and unmatched flags are
     * ignored.
     */
    private fun analysis(mData : TSmartBleData){
        Log.e("DeviceVm", "onBleReceiveCmd=" + Integer.toHexString(mData.cmd.toInt() and 0xFF))
        Log.e("DeviceVm", "payload=" + NumberUtil.bytesPrintString(mData.payload))
        if (mData.cmd == Command.REALTIMEDATA) {
            // 需要通过解析数据的第一位来判断该数据为哪种类型的数据

            var dataFlag = mData.payload[0]
            // 电池编号
            when (dataFlag) {
                Command.NUMBER -> {
                    var batteryNum = BatteryNum()
                    batteryNum.parseData(mData.payload)
                    // The stored BatteryNum supplies temNum, the divisor for CELLTEM. Temperatures
                    // are therefore posted only after a NUMBER frame with a nonzero temNum has
                    // arrived.
                    batteryEntity.setBatteryNum(batteryNum)

                }
                // soc soh等数据
                Command.CYCLE -> {

                    val cycleInfo = CycleInfo()
                    cycleInfo.parseData(mData.payload)
                    // The SOC is written to the entity on every CYCLE frame, whether or not the
                    // gate below allows the post.
                    batteryEntity.setmSoc(cycleInfo.soc.toInt())

                    // The value is always stored on batteryEntity but reaches the UI only after a
                    // BATTERYSTATE frame with the customer code has set isReceive90.
                    if (isReceive90) {
                        cycleValue.postValue(cycleInfo)
                    }
                }
                // 报错状态
                Command.ERRSTATE -> {
                    val state = ErrorState()
                    state.parseData(mData.payload)
                    // The error state is always kept on the entity, even while posting is gated
                    // off.
                    batteryEntity.setErrorState(state)
                    if (isReceive90) {
                        errorStateValue.postValue(state)
                    }
                }
                // 电芯电压
                Command.CELLVOL -> {
                    // Both voltage records are stored on the entity only; no LiveData is posted
                    // for them.
                    val voltages = Voltages()
                    voltages.parseDatas(mData.payload)
                    batteryEntity.setVoltages(voltages)
                }
                // 电芯电压
                Command.CELLVOLOTHER -> {
                    val voltagesOther = VoltagesOther()
                    voltagesOther.parseDatas(mData.payload)
                    batteryEntity.setVoltagesOther(voltagesOther)

                }
                // 电芯温度
                Command.CELLTEM -> {
                    val temperature = Temperature()
                    temperature.parseDatas(mData.payload)
                    // Readings of zero are skipped, while the divisor is temNum from the last
                    // NUMBER frame. The sum is in 0.1 °C, the value posted in whole °C: raw 2981
                    // and 2991 with temNum 2 give (250 + 260) / 2 / 10 = 25, using integer division.
                    var sumTem = 0
                    if (temperature.tem1 != 0.toShort()) {
                        sumTem += temperature.tem1 - 2731
                    }
                    if (temperature.tem2 != 0.toShort()) {
                        sumTem += temperature.tem2 - 2731
                    }
                    if (temperature.tem3 != 0.toShort()) {
                        sumTem += temperature.tem3 - 2731
                    }
                    if (temperature.tem4!= 0.toShort()) {
                        sumTem += temperature.tem4 - 2731
                    }
                    if (temperature.tem5 != 0.toShort()) {
                        sumTem += temperature.tem5 - 2731
                    }
                    if (temperature.tem6 != 0.toShort()) {
                        sumTem += temperature.tem6 - 2731
                    }
                    if (temperature.tem7 != 0.toShort()) {
                        sumTem += temperature.tem7 - 2731
                    }
                    if (temperature.tem8 != 0.toShort()) {
                        sumTem += temperature.tem8 - 2731
                    }
                    // With no stored BatteryNum nothing is posted, and a temNum of 0 is also
                    // skipped, so the division below never divides by zero.
                    if (batteryEntity.getBatteryNum() == null) {

                    } else {
                        if (batteryEntity.getBatteryNum().temNum != 0.toByte() && isReceive90) {
                            temValue.postValue(sumTem / batteryEntity.getBatteryNum().temNum / 10)
                        }
                    }


                }
                Command.CELLTEMOTHER ->{
                    var temperatureOther =  TemperatureOther()
                    temperatureOther.parseDatas(mData.payload)
                }
                // 电量，电流
                Command.BATTERYSTATE -> {
                    val attribute = BatteryAttribute()
                    attribute.parseDatas(mData.payload)
                    // 电池状态
                    batteryEntity.setmStatus(attribute.state.toInt())
                    // 电流
                    batteryEntity.setmCurrent(attribute.current)
                    // This updates a shared flag in SmartPowerUtil on every BATTERYSTATE frame,
                    // not only for this instance. Once isReceive90 is set here it stays true.
                    val isCustomDevice = attribute.customerCode == CustomerNum.CUSTOMER
                    SmartPowerUtil.setIsCustomDevice(isCustomDevice)

                    // A frame without the matching code leaves isReceive90 as it was and posts
                    // nothing.
                    if (isCustomDevice){
                        isReceive90 = true
                        attributeValue.postValue(attribute)
                    }



                }
            }
        } else if (mData.cmd == Command.VERSION) {
            // The soft version is kept on batteryEntity as a string; no LiveData is posted for it,
            // so readers must take it from the entity.
            val version = Version()
            version.parseData(mData.payload)
            batteryEntity.setVersion(NumberUtil.bytesVer2Str(version.softVersion))

        }
    }

    /**
     * Sends a VERSION request with the one-byte payload 0x01, asks for an ack and is not marked as
     * a response. The reply is parsed only once isnewVersion is true, because only the framed path
     * calls analysis.
     */
    fun getVersion(){
        val data = TSmartBleData(byteArrayOf(0x01))
        data.cmd = Command.VERSION
        data.needAck = true
        data.isResponse = false
        TSmartBle.sendData(data.packedCmd())
    }

}
