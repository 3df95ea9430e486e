package com.velrivik.standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import com.velrivik.bluetoothbattery.Constant.Command
import com.velrivik.bluetoothbattery.Constant.CustomerNum
import com.velrivik.tsmart.ble.Util.Constant
import com.velrivik.tsmart.ble.Util.NumberUtil
import com.velrivik.tsmart.ble.entity.TSmartBleData
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.UUID

/**
 * Stand-in for the Bluetooth LE battery, a device these machines lack. It plays the far end of the
 * link through Robolectric's Bluetooth shadows (see [StandInGatt]): it advertises its name and
 * service, answers the app's connection with the battery's GATT service, sends its values as the
 * battery's ASCII '^' frames or 0xAA55 frames in notification packets of at most 20 bytes, and
 * answers what the app writes: a rename, the firmware version request and the upgrade exchange.
 */
class StandInBattery(var name: String, val mac: String, val rssi: Int, val protocol: Protocol) {
    enum class Protocol { ASCII, FRAME }

    /** How the battery meets a connection: serve it, serve it without the notify characteristic, or stay silent. */
    enum class Answer { ACCEPT, NO_NOTIFY, SILENT }

    var advertisedService: UUID? = Constant.UUID_SERVICE
    var advertisesName = true
    var answer = Answer.ACCEPT

    // The battery's values, in the units of its protocols.
    var soc = 80
    var voltage = 13200          // mV
    var current = -2500          // mA, negative while discharging
    var capacity = 100000        // mAh
    var cycles = 120
    var temperature = 2981       // 0.1 K, for the ASCII frame
    var status = 0               // ASCII status bits
    var afeStatus = 0
    var cells = intArrayOf(3300, 3310, 3320, 3330)
    var temperatures = intArrayOf(2981, 2991) // 0.1 K, for the CELLTEM frame
    var errorState = ByteArray(8)
    var state = 2                // BATTERYSTATE: 0 idle, 1 charging, 2 discharging, 3 heating, 4 bootload
    var chargeMinutes = 0
    var dischargeMinutes = 150
    var version = byteArrayOf(0, 1, 2, 3)
    var customerCode = CustomerNum.CUSTOMER.toInt()

    /** The upgrade: chunk size asked for, the image received, and the result sent (null until then). */
    var chunkSize = 128
    val image = ByteArrayOutputStream()
    var upgradeResult: Int? = null
    private var upgradeAsked = false
    private var upgradeSize = 0
    private var upgradeMd5 = ByteArray(0)
    private var nextChunk = 0

    /** Every 0xAA55 frame the app wrote, in order. */
    val framesReceived = mutableListOf<TSmartBleData>()
    private val writeBuffer = ByteArrayOutputStream()
    var gatt: BluetoothGatt? = null
        private set
    private val main = Handler(Looper.getMainLooper())

    private val adapter get() = BluetoothAdapter.getDefaultAdapter()

    fun scanResult(): ScanResult {
        val record = ByteArrayOutputStream()
        record.write(byteArrayOf(2, 1, 6))
        advertisedService?.let {
            val short = (it.mostSignificantBits ushr 32).toInt()
            record.write(byteArrayOf(3, 3, short.toByte(), (short shr 8).toByte()))
        }
        if (advertisesName) {
            val bytes = name.toByteArray()
            record.write(bytes.size + 1)
            record.write(9)
            record.write(bytes)
        }
        return ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record.toByteArray()), rssi, 0L)
    }

    /** Starts advertising: later scans see the battery, and so does a scan that is running. */
    fun putInRange() {
        inRange[mac] = this
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        val result = scanResult()
        scanner.addScanResult(result)
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** Called by [StandInGatt] when the app opens a connection to this battery. */
    internal fun connecting(gatt: BluetoothGatt) {
        this.gatt = gatt
        if (answer == Answer.SILENT) return
        val service = BluetoothGattService(Constant.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        if (answer == Answer.ACCEPT) {
            val notify = BluetoothGattCharacteristic(Constant.UUID_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
            notify.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
            service.addCharacteristic(notify)
            shadowOf(gatt).allowCharacteristicNotification(notify)
        }
        for (uuid in listOf(Constant.UUID_WRITE, Constant.UUID_RENAME)) {
            service.addCharacteristic(BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        }
        main.post {
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).notifyConnection(mac)
        }
    }

    /** The link drops, as when the battery goes out of range. */
    fun dropLink() {
        gatt?.let { shadowOf(it).notifyDisconnection(mac) }
    }

    /** Called by [StandInGatt] with every write the app makes to this battery. */
    @Synchronized
    internal fun written(uuid: UUID, value: ByteArray) {
        when (uuid) {
            Constant.UUID_RENAME -> name = String(value, 0, value.last().toInt())
            Constant.UUID_WRITE -> {
                writeBuffer.write(value)
                val bytes = writeBuffer.toByteArray()
                if (bytes.size >= 4 && bytes.size >= ((bytes[2].toInt() and 0xFF) shl 8 or (bytes[3].toInt() and 0xFF))) {
                    writeBuffer.reset()
                    val frame = TSmartBleData()
                    if (frame.unpackedCmd(bytes)) {
                        framesReceived.add(frame)
                        if (protocol == Protocol.FRAME) main.post { answer(frame) }
                    }
                }
            }
        }
    }

    private fun answer(frame: TSmartBleData) {
        when (frame.cmd) {
            Command.VERSION -> reply(Command.VERSION, version + byteArrayOf(0, 0, 0, 1, 1))
            Command.APPNOTIFYUPDATE -> if (!upgradeAsked) {
                upgradeAsked = true
                request(Command.DEVICEREQUESTDATE, chunkSize)
            }
            Command.DEVICEREQUESTDATE -> {
                upgradeSize = NumberUtil.bs2int(frame.payload.copyOfRange(4, 8))
                upgradeMd5 = frame.payload.copyOfRange(8, 24)
                image.reset()
                nextChunk = 0
                request(Command.REQUESTDATE, nextChunk)
            }
            Command.REQUESTDATE -> {
                if (NumberUtil.bs2short(frame.payload.copyOfRange(0, 2)).toInt() != nextChunk) return
                image.write(frame.payload, 2, frame.payload.size - 2)
                nextChunk++
                if (image.size() < upgradeSize) {
                    request(Command.REQUESTDATE, nextChunk)
                } else {
                    val md5 = MessageDigest.getInstance("MD5").digest(image.toByteArray())
                    val result = if (image.size() == upgradeSize && md5.contentEquals(upgradeMd5)) 0 else 1
                    upgradeResult = result
                    notifyFrame(Command.UPDATERESULT, byteArrayOf(result.toByte()), response = false)
                }
            }
        }
    }

    private fun request(cmd: Byte, value: Int) = notifyFrame(cmd, NumberUtil.short2byte(value), response = false)

    private fun reply(cmd: Byte, payload: ByteArray) = notifyFrame(cmd, payload, response = true)

    private fun notifyFrame(cmd: Byte, payload: ByteArray, response: Boolean) {
        val data = TSmartBleData(payload)
        data.cmd = cmd
        data.needAck = !response
        data.isResponse = response
        notifyPackets(data.packedCmd())
    }

    /** Sends one real-time 0xAA55 frame (cmd 0x80) whose payload starts with [kind], built from the values. */
    fun sendFrame(kind: Byte) {
        val payload = when (kind) {
            Command.NUMBER -> byteArrayOf(kind, cells.size.toByte(), temperatures.size.toByte())
            Command.CYCLE -> ByteArray(17).also {
                it[0] = kind
                NumberUtil.int2byte(capacity).copyInto(it, 1)
                NumberUtil.short2byte(cycles).copyInto(it, 13)
                it[15] = soc.toByte()
            }
            Command.ERRSTATE -> byteArrayOf(kind) + errorState
            Command.CELLVOL -> words(kind, cells, 0)
            Command.CELLVOLOTHER -> words(kind, cells, 8)
            Command.CELLTEM -> words(kind, temperatures, 0)
            Command.BATTERYSTATE -> ByteArray(16).also {
                it[0] = kind
                it[1] = state.toByte()
                NumberUtil.short2byte(chargeMinutes).copyInto(it, 2)
                NumberUtil.short2byte(dischargeMinutes).copyInto(it, 4)
                NumberUtil.short2byte(voltage / 10).copyInto(it, 6)
                NumberUtil.int2byte(current).copyInto(it, 8)
                NumberUtil.short2byte(customerCode).copyInto(it, 14)
            }
            else -> throw IllegalArgumentException("no such frame")
        }
        val data = TSmartBleData(payload)
        data.cmd = Command.REALTIMEDATA
        data.needAck = false
        notifyPackets(data.packedCmd())
    }

    private fun words(kind: Byte, values: IntArray, from: Int) = ByteArray(17).also {
        it[0] = kind
        for (i in 0 until 8) {
            NumberUtil.short2byte(values.getOrElse(from + i) { 0 }).copyInto(it, 1 + 2 * i)
        }
    }

    /** The ASCII frame: '^', 54 data bytes as upper-case hex, their 16-bit sum as hex, then 0x00. */
    fun asciiFrame(): ByteArray {
        val data = ByteArray(54)
        fun put(at: Int, value: Int, size: Int) {
            for (i in 0 until size) data[at + i] = (value shr (8 * i)).toByte()
        }
        put(0, voltage, 4)
        put(4, current, 4)
        put(8, capacity, 4)
        put(12, cycles, 2)
        put(14, soc, 2)
        put(16, temperature, 2)
        put(18, status, 1)
        put(20, afeStatus, 1)
        cells.forEachIndexed { i, mv -> put(22 + 2 * i, mv, 2) }
        val sum = data.sumOf { it.toInt() and 0xFF } and 0xFFFF
        val text = data.joinToString("") { String.format("%02X", it) } + String.format("%04X", sum)
        return byteArrayOf(HEAD) + text.toByteArray() + byteArrayOf(0)
    }

    /**
     * Sends the battery's values once in its protocol. An ASCII frame is parsed when the next byte
     * arrives, so it is followed by the next frame's head.
     */
    fun sendValues() {
        if (protocol == Protocol.ASCII) {
            notifyPackets(asciiFrame() + HEAD)
        } else {
            for (kind in listOf(Command.NUMBER, Command.BATTERYSTATE, Command.CYCLE, Command.ERRSTATE,
                    Command.CELLVOL, Command.CELLVOLOTHER, Command.CELLTEM)) {
                sendFrame(kind)
            }
        }
    }

    /** Hands bytes to the app as notifications of at most 20 bytes. */
    fun notifyPackets(bytes: ByteArray) {
        val gatt = gatt ?: return
        val notify = gatt.getService(Constant.UUID_SERVICE)?.getCharacteristic(Constant.UUID_NOTIFY) ?: return
        for (start in bytes.indices step 20) {
            val packet = bytes.copyOfRange(start, minOf(start + 20, bytes.size))
            notify.value = packet
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify, packet)
        }
    }

    companion object {
        const val HEAD: Byte = 0x5E
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /** The batteries in range, by MAC. */
        val inRange = mutableMapOf<String, StandInBattery>()
    }
}
