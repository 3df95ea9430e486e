/*
 * Decodes a 17-byte cycle reply: the full-charge capacity from indexes 1–4, the cycle count from
 * 13–14 and the state of charge from index 15. Indexes 0, 5–12 and 16 are not read, and other
 * lengths change nothing.
 */
package com.velrivik.tsmart.ble.entity;

import com.velrivik.tsmart.ble.Util.NumberUtil;

public class CycleInfo {
    /** 满电的ah数 long类型*/
    public long fcc;
    /** 当前电池荷电量 00-100 */
    public byte soc;
    /** 循环次数，数字转十六进制，以此类推 */
    public short cycles;


    public void parseData(byte[] data) {
        if (data.length != 17){
            return;
        }
        byte[] bt_fcc = new byte[4];
        System.arraycopy(data,1,bt_fcc,0,4);
        fcc = NumberUtil.bs2long(bt_fcc);

        byte[] bt_cyc = new byte[2];
        System.arraycopy(data,13,bt_cyc,0,2);
        cycles = NumberUtil.bs2short(bt_cyc);

        soc = data[15];
    }
}
