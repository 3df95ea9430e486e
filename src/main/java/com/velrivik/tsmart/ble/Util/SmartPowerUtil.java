/*
 * Rebuilds battery frames from BLE notifications and decodes their fields. broadcastUpdate gathers
 * one frame of ASCII hex text, between a head byte and an end byte that can be configured, into
 * static buffers, so a frame may span several calls. It then checks the frame's checksum and
 * returns the payload, which handleMessage turns into values on a BatteryEntity. unPackData is a
 * separate reassembler for frames that start with 0xAA 0x55. All state is static and shared, so
 * calls must come in the order the bytes arrived.
 */
package com.velrivik.tsmart.ble.Util;

import android.util.Log;

import com.velrivik.tsmart.ble.entity.BatteryEntity;

import java.util.Arrays;

public class SmartPowerUtil {

    private static final String TAG = "SmartPowerUtil";

    /**
     * Frame buffer for broadcastUpdate: a full frame fills indexes 0 to 113, and Revindex is the
     * next free slot.
     */
    static byte[] RevBuf = new byte[115];
    static int Revindex;
    static int Status;
    static int soc;
    static int soc_pre;
    static int Status_Pre;
    static int Current;

    static int end;
    private static final byte SOI = 0x01;
    private static final byte INFO = 0x02;
    private static final byte EOI = 0x03;

    /**
     * Parser state: SOI waits for the head byte, INFO stores bytes, and EOI checks the finished
     * frame.
     */
    static byte RecvDataType = SOI;

    // 设置自己的协议头尾 的16进制字符
    static int mProtocolHead = 0x5E;
    static int mProtocolEnd = 0x00;

    // 当前是否为自定义设备
    static boolean isCustomDevice = true;

    /**
     * 广播是否为自定义设备
     * @param isCustomDevice
     */
    public static void setIsCustomDevice(boolean isCustomDevice){
        SmartPowerUtil.isCustomDevice = isCustomDevice;
    }
    /**
     * 设置自己的协议头尾
     * @param mProtocolHead
     * @param mProtocolEnd
     */
    public static void configProtocol(int mProtocolHead, int mProtocolEnd){
        SmartPowerUtil.mProtocolHead = mProtocolHead;
        SmartPowerUtil.mProtocolEnd = mProtocolEnd;
    }
    /**
     * broadcast update a data to upper layer
     * 蓝牙读取到数据之后，就会通过这个函数，将数据回调给上层。但我的设备返回的是16进制ASCII码，
     * 因此在这里有做了处理，相当于提前做了数据解包的优化操作。
     * @param data sensor data
     */

    public static String broadcastUpdate(byte[] data) {
        String msg = "";
        if(data != null && data.length > 0){
            for (int i = 0; i < data.length; i++) {
                // An overrun resets the parser, so a stream that never completes a frame cannot
                // write past the buffer.
                if (Revindex > 114){
                    Revindex = 0;
                    end = 0;
                    RecvDataType = SOI;
                    Arrays.fill(RevBuf, (byte) 0);
                }
                switch (RecvDataType){
                    case SOI:   //Start Of Information
                        if ((data[i] & 0xFF) == mProtocolHead)
                        {
                            RecvDataType = INFO;
                            RevBuf[Revindex] = data[i];
                            Revindex++;
                        }
                        break;
                    case INFO:
                        RevBuf[Revindex] = data[i];
                        Revindex++;
                        // The end byte completes the frame only when it arrives as byte 114; an
                        // end byte that arrives earlier is kept as data.
                        if (data[i] == mProtocolEnd) {
                            if (end < 110)
                                end = Revindex;

                            if (Revindex == 114)
                                RecvDataType = EOI;
                        }
                        else if ((data[i] & 0xFF) == mProtocolHead){
                            // A second head byte inside a frame throws away the partial frame and
                            // starts a new one at index 0.
                            Revindex = 0;
                            Arrays.fill(RevBuf, (byte) 0);
                            RevBuf[Revindex] = data[i];
                            Revindex++;
                        }
                        break;
                    case EOI:   //End Of Information
                        // EOI runs on the byte after the one that completed the frame, so a
                        // finished frame is only checked when more data arrives.
                        end = 114;
                        short Chksum = 0;
                        // Sums the 54 hex pairs at indexes 1 to 108 into a 16-bit total.
                        for(int m = 1; m < end - 5;m+=2)
                        {
                            Chksum += Asciitochar(RevBuf[m], RevBuf[m+1]);
                        }
                        // 接收最后四个十进制值
                        int RecChksum= Asciitochar(RevBuf[end-5],RevBuf[end-4]) << 8;
                        // The received checksum is the four hex digits at indexes 109 to 112, high
                        // byte first; index 113 holds the end byte.
                        RecChksum+=Asciitochar(RevBuf[end-3],RevBuf[end-2]);
                        Log.d(TAG, "broadcastUpdate, Chksum:" + Chksum + "==" + RecChksum);
                        if(Chksum == RecChksum)
                        {
                            Log.d(TAG, "broadcastUpdate: success");
                            // The payload is the 108 characters at indexes 1 to 108, without the
                            // head byte and the checksum.
                            msg = new String(RevBuf, 1, end - 6);
                            //解析
                            Status = Asciitochar(RevBuf[285-248],RevBuf[286-248]);
                            soc = Asciitochar(RevBuf[279-248],RevBuf[280-248]);
                            soc <<= 8;
                            soc += Asciitochar(RevBuf[277-248],RevBuf[278-248]);
                            Current=Asciitochar(RevBuf[263-248],RevBuf[264-248]);
                            Current<<=8;
                            Current+=Asciitochar(RevBuf[261-248],RevBuf[262-248]);
                            Current<<=8;
                            Current+=Asciitochar(RevBuf[259-248],RevBuf[260-248]);
                            Current<<=8;
                            Current+=Asciitochar(RevBuf[257-248],RevBuf[258-248]);

                        }
                        // The buffer is cleared whether or not the checksum matched, and the
                        // current byte is then tested as the head of the next frame.
                        Revindex=0;
                        end=0;
                        Arrays.fill(RevBuf, (byte) 0);
                        RecvDataType=SOI;
                        if ((data[i] & 0xFF) == mProtocolHead)
                        {
                            RecvDataType = INFO;
                            RevBuf[Revindex] = data[i];
                            Revindex++;
                        }
                        break;
                }

            }
        }
        // Returns the payload of a frame checked during this call, or "" if no frame was.
        return msg;
    }

    /**
     * 如果是自定义设备，需要先将数据进行解包
     * @param data
     * @return
     */
    static int recIndex = 0;
    /**
     * Reassembly buffer for unPackData. recIndex is the next free slot and length is the expected
     * frame size; both are kept across calls.
     */
    static byte[] recBuf = new byte[64];
    static int length = 0;
    public static byte[] unPackData(byte[] data){
        byte[] msg = new byte[]{};
        // If the data is one byte or less, or isCustomDevice is false, an empty array is returned.
        if(data != null && data.length>1 && isCustomDevice){
            for  (int i=0; i<data.length; i++){
                if(recIndex >= recBuf.length){
                    recIndex = 0;
                    length = 0;
                }
                if((data[i] & 0xff) == 0xaa){
                    // A 0xAA that arrives exactly as the last byte of a frame is data that
                    // completes the frame, not a new header.
                    if(recIndex == length - 1){
                        recBuf[recIndex++] = data[i];
                        msg = new byte[length];
                        System.arraycopy(recBuf, 0, msg, 0, length);
                        recIndex = 0;
                        Arrays.fill(recBuf, (byte) 0);
                    }else{
                        // A 0xAA at the end of a chunk is stored as data, because the byte after
                        // it is not yet visible.
                        if(i == data.length -1){
                            recBuf[recIndex++] = data[i];
                        }else{
                            if((data[i+1] & 0xff) == 0x55){
                                recIndex = 0;
                                recBuf[recIndex++] = data[i];
                                // The frame length is the fourth byte counted from 0xAA and
                                // includes the header. If that byte is not in this chunk, or is
                                // negative, or is above 64, length becomes 0.
                                length = (i + 3 < data.length) ? data[i+3] : 0;
                                if(length < 0 || length > recBuf.length){
                                    length = 0;
                                }
                            }else{
                                recBuf[recIndex++] = data[i];
                            }
                        }
                    }
                }else{
                    recBuf[recIndex++] = data[i];
                    // Example: AA 55 01 06 10 20 sets length to 6; the sixth byte brings recIndex
                    // to 6, and the six bytes are copied out.
                    if(length <= recIndex){
                        msg = new byte[length];
                        System.arraycopy(recBuf, 0, msg, 0, length);
                        recIndex = 0;
                        Arrays.fill(recBuf, (byte) 0);
                    }
                }
            }
        }
        // Returns the last frame completed during this call, or an empty array.
        return msg;
    }

    /**
     * 解析消息并更新电池对象
     * @param msg
     * @param mBatteryEntity
     */
    public static boolean handleMessage(String msg, BatteryEntity mBatteryEntity){
        // Needs at least 38 characters of ASCII hex text, such as the payload from
        // broadcastUpdate; each field is a run of hex pairs with the lowest byte first.
        if (mBatteryEntity == null || msg == null||"".equals(msg)) {
            return false;
        }
        byte[] message = msg.getBytes();
        if(message.length >= 38){
            //电压直接 总电压电压Vol （mv）
            int mVoltage = (Asciitochar(message[6], message[7]) << 8) + Asciitochar(message[4], message[5]);
            int mTemp = Asciitochar(message[2], message[3]);
            mVoltage = (mVoltage<<8) + mTemp;
            mTemp = Asciitochar(message[0], message[1]);
            mVoltage = (mVoltage << 8) + mTemp;

            //电流CC (ma) 正是充电，负是放电
            int mCurrent = (Asciitochar(message[14], message[15]) << 8)
                    + (Asciitochar(message[12], message[13]));
            mTemp = Asciitochar(message[10], message[11]);
            mCurrent = (mCurrent << 8) + mTemp;
            mTemp = Asciitochar(message[8], message[9]);
            mCurrent = (mCurrent << 8) + mTemp;
            //容量C (mHa)
            int mCapacity = (Asciitochar(message[22], message[23]) << 8)
                    + Asciitochar(message[20], message[21]);
            mTemp = Asciitochar(message[18], message[19]);
            mCapacity = (mCapacity << 8) + mTemp;
            mTemp = Asciitochar(message[16], message[17]);
            mCapacity = (mCapacity << 8) + mTemp;
            //周期次数Cyc,MSB在前
            int mCycles = (Asciitochar(message[26], message[27]) << 8)
                    + Asciitochar(message[24], message[25]);
            //电量S0C
            int mSoc = (Asciitochar(message[30], message[31]) << 8)
                    + Asciitochar(message[28], message[29]);
            // Cycles, soc and temperature are two pairs each, with the lower-index pair as the low
            // byte; status is the single pair at 36-37.
            int mTemperature = (Asciitochar(message[34], message[35]) << 8)
                    + Asciitochar(message[32], message[33]);
            int mStatus = Asciitochar(message[36], message[37]);
            Log.e(TAG,"status: "+mStatus);
            //更新对象值
            if (message.length >= 42) {
                // Only messages of 42 characters or more carry the pair at 40-41.
                int afe_status=Asciitochar(message[40], message[41]);
                mBatteryEntity.setAfeStatus(afe_status);
            }
            mBatteryEntity.setmVoltage(mVoltage);
            mBatteryEntity.setmCurrent(mCurrent);
            mBatteryEntity.setmSoc(mSoc);
            // Once an earlier capacity is known, a new capacity is taken only if it differs from
            // that value by less than 10000; otherwise the old value stays.
            if (mBatteryEntity.getmCapacityOld1() > 0) {
                if (Math.abs(mCapacity - mBatteryEntity.getmCapacityOld1()) < 10000) {
                    mBatteryEntity.setmCapacity(mCapacity);
                }
            } else {
                mBatteryEntity.setmCapacity(mCapacity);
            }
            mBatteryEntity.setmCycles(mCycles);
            mBatteryEntity.setmStatus(mStatus);
            mBatteryEntity.setmTemperature(mTemperature);
            mBatteryEntity.setmBatteryType(msg.length());
            mBatteryEntity.setMsg(msg);
            return true;
        }
        return false;
    }
    /**
     * Turns two ASCII hex digits, high then low, into a value from 0 to 255: '5','A' gives 0x5A,
     * which is 90. Only digits and uppercase A to F count; any other character, lowercase
     * included, adds 0.
     */
    static public int Asciitochar(byte a,byte b)
    {
        int temp = 0;
        if (a >= 0x30 && a <=0x39)
            temp = a-0x30;
        else if (a >= 0x41 && a <= 0x46)
            temp = a-0x41+10;
        temp = temp<<4;
        if (b >= 0x30 && b <=0x39)
            temp+=(b-0x30);
        else if (b >= 0x41 && b <= 0x46)
            temp+=(b-0x41+10);
        return temp;

    }
}
