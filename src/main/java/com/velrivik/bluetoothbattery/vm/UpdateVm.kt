/*
 * Runs a firmware upgrade over BLE in which the device pulls the file chunk by chunk. notifyUpdate
 * announces the update every second until the device's DEVICEREQUESTDATE arrives. That handler
 * stops the timer, opens the firmware file named in initListener, splits it by the requested chunk
 * size and answers with the file size and MD5. Each REQUESTDATE names a chunk index, which is
 * answered from the shared stream while progress is posted to progressValue. UPDATERESULT ends the
 * session and posts the device's code to updateValue. initListener must be called first so that
 * device replies reach analysis.
 */
package com.velrivik.bluetoothbattery.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.FileUtil
import com.velrivik.bluetoothbattery.Constant.Command
import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.tsmart.ble.TSmartBle
import com.velrivik.tsmart.ble.Util.Constant
import com.velrivik.tsmart.ble.Util.NumberUtil
import com.velrivik.tsmart.ble.Util.SmartPowerUtil
import com.velrivik.tsmart.ble.entity.DeviceNotifyUpdateData
import com.velrivik.tsmart.ble.entity.NotifyUpdateData
import com.velrivik.tsmart.ble.entity.TSmartBleData
import com.velrivik.tsmart.ble.entity.UpdateingReq
import com.velrivik.tsmart.ble.entity.UpdateingResq

import java.io.File
import java.io.FileInputStream
import java.util.Timer
import java.util.TimerTask

class UpdateVm : BaseViewModel(), BleReceiveDataCallback {

    /**
     * Index of the chunk most recently read from the file; -1 means none yet, so an ordinary first
     * request is not treated as a repeat.
     */
    var number = -1
    var progressValue: MutableLiveData<Int> = MutableLiveData()
    var updateValue: MutableLiveData<Int> = MutableLiveData()

    /**
     * 总包数
     */
    private var totalbuf = 0

    /**
     * 最后一包数据大小
     */
    var surplusize = 0

    /**
     * 文件大小
     */
    var fileSize = 0

    /**
     * buffer数据大小
     */
    var buffersize = 0

    /**
     * 完成数据大小
     */
    var completSize = 0

    /**
     * Last chunk read, kept so that a repeated request can be answered without touching the
     * stream.
     */
    lateinit var data: ByteArray

    /**
     * 要发布的固件名称
     */
    lateinit var softName: String

    /**
     * 输入流，读取文件数据
     */
    lateinit var inputStream: FileInputStream

    /**
     * 定时器，进行notify事务
     */
    lateinit var sendTimer: Timer

    /**
     * True from the device's first data request until its result arrives; onDisconnect reacts only
     * while it is set.
     */
    var isUpdating = false

    fun initListener(softName: String) {
        this.softName = softName
        BleManager.instance().setBleReceiveDataCallback(this)
    }

    override fun onBleReceive(mData: BleData?) {
        val data = SmartPowerUtil.unPackData(mData?.data)
        if (data.isNotEmpty()) {
            val tSmartBleData = TSmartBleData()
            tSmartBleData.unpackedCmd(data)
            analysis(tSmartBleData)
        }
    }

    fun stopTimer() {
        // Throws if notifyUpdate has never run, because sendTimer is lateinit.
        sendTimer.cancel()
    }

    fun notifyUpdate() {
        sendTimer = Timer()
        // Delay 0 and period 1000 ms: the announcement goes out at once and repeats every second
        // until the device's data request cancels the timer or stopTimer is called.
        sendTimer.schedule(object : TimerTask() {
            override fun run() {
                val notifyUpdateData = NotifyUpdateData()
                notifyUpdateData.targVersion = ByteArray(4)
                notifyUpdateData.hardNum = 0x00.toByte()
                val tSmartBleData = TSmartBleData(notifyUpdateData.datas)
                tSmartBleData.cmd = Command.APPNOTIFYUPDATE
                tSmartBleData.needAck = true
                tSmartBleData.isResponse = false
                TSmartBle.sendData(tSmartBleData.packedCmd())
            }
        }, 0, 1000)
    }

    /**
     * 对设备回应的数据进行解析
     */
    private fun analysis(tSmartBleData: TSmartBleData) {
        when (tSmartBleData.cmd) {
            //更新通知回应，状态值暂不处理
            Command.APPNOTIFYUPDATE -> {
                tSmartBleData.payload[0]
            }
            //升级请求数据
            Command.DEVICEREQUESTDATE -> {
                val requestedSize = NumberUtil.bs2short(tSmartBleData.payload)
                // A chunk size of zero or less is ignored, and the timer keeps announcing.
                if (requestedSize <= 0) {
                    return
                }
                sendTimer.cancel()
                isUpdating = true
                // A new request starts the transfer over: no chunk sent yet, and a fresh stream.
                completSize = 0
                number = -1
                // Any stream left from an earlier request is closed before it is replaced.
                if (::inputStream.isInitialized) inputStream.close()
                //传入待发布的固件信息
                inputStream = FileInputStream(File("${Constant.DIRECTORY}${File.separator}$softName"))
                // available() on a freshly opened file stream is taken as the file size.
                fileSize = inputStream.available()
                buffersize = requestedSize.toInt()
                // Example: a 1000-byte file in 256-byte chunks gives 3 full chunks plus 232 bytes
                // left, so totalbuf is 4 and surplusize is 232; a 1024-byte file gives 4 chunks,
                // with the last one 256 bytes.
                if (fileSize % buffersize == 0) {
                    totalbuf = fileSize / buffersize
                    surplusize = buffersize
                } else {
                    totalbuf = fileSize / buffersize + 1
                    surplusize = fileSize % buffersize
                }

                val deviceNotifyUpdateData = DeviceNotifyUpdateData()
                deviceNotifyUpdateData.targVersion = ByteArray(4)
                deviceNotifyUpdateData.md5 =
                    NumberUtil.str2hexbyte(FileUtil.getFileMD5(File("${Constant.DIRECTORY}${File.separator}$softName")))
                deviceNotifyUpdateData.size = fileSize
                // The incoming frame is reused as the reply, marked as a response that needs no
                // ack.
                tSmartBleData.payload = deviceNotifyUpdateData.datas
                tSmartBleData.needAck = false
                tSmartBleData.isResponse = true
                TSmartBle.sendData(tSmartBleData.packedCmd())
            }
            //发送升级数据
            Command.REQUESTDATE -> {
                val updateingReq = UpdateingReq()
                updateingReq.parseDatas(tSmartBleData.payload)
                // A repeated index resends the cached chunk without reading, so the stream
                // position and completSize stay unchanged.
                if (NumberUtil.bs2short(updateingReq.number).toInt() == number) {
                    val updateingResq = UpdateingResq()
                    updateingResq.number = updateingReq.number
                    updateingResq.data = data
                    tSmartBleData.payload = updateingResq.productionDatas()
                    tSmartBleData.needAck = false
                    tSmartBleData.isResponse = true
                    TSmartBle.sendData(tSmartBleData.packedCmd())
                    return
                }
                number = NumberUtil.bs2short(updateingReq.number).toInt()
                // Indexes count from 0, so index totalbuf-1 is the last chunk and is surplusize
                // bytes long. In the 1000-byte example, index 3 reads 232 bytes, completSize goes
                // from 768 to 1000, and progress reaches 100.
                if (number + 1 == totalbuf) {
                    data = ByteArray(surplusize)
                    completSize += surplusize
                    // If the running total would pass the file size, the request is dropped
                    // without reading or replying.
                    if (completSize > fileSize) {
                        inputStream.close()
                        return
                    } else {
                        inputStream.read(data)
                        val progress = completSize * 100 / fileSize
                        progressValue.postValue(progress)
                        inputStream.close()
                    }
                } else if (number + 1 < totalbuf) {
                    data = ByteArray(buffersize)
                    completSize += buffersize
                    if (completSize > fileSize) {
                        return
                    } else {
                        inputStream.read(data)
                        val progress = completSize * 100 / fileSize
                        progressValue.postValue(progress)
                    }
                } else {
                    // An index at or past totalbuf gets no reply.
                    return
                }
                val updateingResq = UpdateingResq()
                updateingResq.number = updateingReq.number
                updateingResq.data = data
                tSmartBleData.payload = updateingResq.productionDatas()
                tSmartBleData.needAck = false
                tSmartBleData.isResponse = true
                TSmartBle.sendData(tSmartBleData.packedCmd())
            }
            Command.UPDATERESULT -> {
                isUpdating = false
                // The first payload byte is posted as the result code, and a response with an
                // empty payload then acknowledges it.
                updateValue.postValue(tSmartBleData.payload[0].toInt())
                tSmartBleData.payload = byteArrayOf()
                tSmartBleData.needAck = false
                tSmartBleData.isResponse = true
                TSmartBle.sendData(tSmartBleData.packedCmd())
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The stream is closed only if a data request ever opened it.
        if (::inputStream.isInitialized) inputStream.close()
    }

    fun onDisconnect() {
        // Outside a transfer, a disconnect does nothing; during one, it shows a toast from a
        // worker thread and calls closeIndexActivity.
        if (isUpdating) {
            showToastWorkThread("蓝牙已断开，升级失败")
            ActivityManager.getManager().closeIndexActivity()
        }
    }

}
