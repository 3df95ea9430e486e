/*
 * Builds and parses frames of the BLE protocol: a two-byte header, a two-byte total length, a
 * two-byte serial number, a control byte whose bit 0x80 asks for an acknowledgement and bit 0x40
 * marks a reply, a command byte, the payload and a one-byte checksum. packedCmd turns the public
 * fields into a frame. unpackedCmd fills the same fields from a received frame and reports whether
 * the checksum matched. Both use serialNum, so a parsed serial number is reused if the object is
 * packed again.
 */
package com.velrivik.tsmart.ble.entity;

import com.velrivik.tsmart.ble.Util.NumberUtil;

public class TSmartBleData {
    /** 数据头  固定值为0xAA55（2byte） 高字节在前 */
    private byte[] head = {(byte)0xAA,(byte)0x55};
    /** 数据长度（2byte）高字节在前*/
    public int length;
    /** 需要回复  1 byte**/
    public boolean needAck = true;
    /** 是否为应答消息  1byte*/
    public boolean isResponse;
    /** 流水号（2byte） 高字节在前 */
    private int serialNum = 0xff;
    /** 命令 1byte*/
    public byte cmd;
    /** 数据 0byte - nbyte*/
    public byte[] payload;
    /** 校验码，从”数据头"第一字节累加到”数据负载“最后一字节，结果异或0x33，不包含”校验码”（1byte）*/
    private byte check;



    public TSmartBleData() {
    }

    public TSmartBleData(byte[] payload) {
        this.payload = payload;
    }

    /**
     * 协议解包
     */
    public boolean unpackedCmd(byte[] datas) {

        boolean ret = false;

        // Rejects null and very short input before any index is read; the exact length checks
        // follow once the length bytes are decoded.
        if (datas == null || datas.length < 6) return false;

        if ((0Xff & datas[0]) != (0Xff & head[0])) {
            return ret;
        }

        byte[] bt_temp = new byte[2];
        System.arraycopy(datas, 2, bt_temp, 0, 2);
        length = NumberUtil.bs2short(bt_temp);


        // The declared length must equal the array size exactly; a declared value above 32767
        // comes back negative from the short conversion and so never matches.
        if (datas.length != length) {
            return ret;
        }

        // 帧最短9字节：头、长度、流水号、控制、命令、校验
        if (length < 9) {
            return ret;
        }

        System.arraycopy(datas, 4, bt_temp, 0, 2);
        serialNum = NumberUtil.bs2short(bt_temp);
        // Only bits 0x80 and 0x40 of the control byte are read; other bits are ignored.
        if ((datas[6] & 0x80) == 0X80) {
            needAck = true;
        } else {
            needAck = false;
        }
        if ((datas[6] & 0x40) == 0X40) {
            isResponse = true;
        } else {
            isResponse = false;
        }
        cmd = datas[7];
        // The payload is everything between the command byte and the checksum: a 12-byte frame
        // gives a 3-byte payload at indexes 8 to 10 and the checksum at index 11.
        payload = new byte[length - 9];
        System.arraycopy(datas, 8, payload, 0, payload.length);
        check = datas[8 + payload.length];
        int bcc = 0;
        // Sums every byte except the last, which is the checksum itself; the fields are already
        // overwritten when the check fails, so callers should use them only on a true result.
        for (int i = 0; i < (length - 1); i++) {
            bcc += (0xff & datas[i]);
        }
        // Only the low byte is compared: a sum of 0x288 XOR 0x33 is 0x2BB, which truncates to
        // 0xBB.
        if (((byte) (bcc ^ 0X33)) == check) {
            ret = true;
        }
        return ret;
    }

    /**
     * 协议打包
     */
    public byte[] packedCmd(){
        //数据头（2） + 数据长度（2） + 流水号（2） + 控制字节（1） + 命令（1） + 数据负载（n） + 校验码（1）
        length = 9 + payload.length;
        // Overwrites length from the payload; payload must not be null, and an empty payload
        // gives a 9-byte frame.
        byte[] data = new byte[length];
        System.arraycopy(head, 0, data, 0, 2);
        byte[] datas = NumberUtil.short2byte(length);
        System.arraycopy(datas, 0, data, 2, 2);
        datas = NumberUtil.short2byte(serialNum);
        System.arraycopy(datas, 0, data, 4, 2);
        // The control byte is rebuilt from scratch, 0x80 for needAck and OR 0x40 for isResponse,
        // so both set gives 0xC0 and neither gives 0.
        if (needAck) {
            data[6] = (byte) 0x80;
        } else {
            data[6] = 0;
        }
        if (isResponse) {
            data[6] = (byte) (data[6] | 0x40);
        }
        data[7] = cmd;
        System.arraycopy(payload, 0, data, 8, payload.length);
        int bcc = 0;
        // The checksum goes in the last slot, length - 1, after the same sum over every earlier
        // byte that unpackedCmd checks.
        int index = 8 + payload.length;
        for (int i = 0; i < (length - 1); i++) {
            bcc += (0xff & data[i]);
        }
        check = (byte) (bcc ^ 0X33);
        data[index] = check;
        return  data;
    }
}
