/*
 * Decodes a 16-byte battery status reply into public fields: state from index 1, charge time,
 * discharge time and voltage from the 2-byte pairs at 2, 4 and 6, current from the 4 bytes at 8,
 * the two BMS bytes at 12 and 13, and the customer code from 14–15. Index 0 is not read, and any
 * other array length leaves every field unchanged.
 */
package com.velrivik.tsmart.ble.entity;

import com.velrivik.tsmart.ble.Util.NumberUtil;

public class BatteryAttribute {
    /** 状态（00：关MOS  01：开放电  02：开充电  ） */
    public byte state;
    /** 已充电时间，单位：分钟 */
    public short chargeTime;
    /** 已放电时间，单位：分钟 */
    public short disChargeTime;
    /** 电压 单位：mv */
    public short voltage;
    /** 电流 单位 ：ma */
    public int current;
    /** 12和13预留 */

    /** 预留BMS状态0 */
    public byte bmsState1;
    /** 预留BMS状态1 */
    public byte bmsState2;
    /** 客户号码 */
    public short customerCode;

    public void parseDatas(byte[] data) {
        if (data.length != 16){
            return;
        }

        byte[] bt_short = new byte[2];
        byte[] bt_int = new byte[4];

        state = data[1];

        // One 2-byte buffer is reused for every short field because each copy overwrites both of
        // its bytes before the conversion reads them.
        System.arraycopy(data,2,bt_short,0,2);
        chargeTime = NumberUtil.bs2short(bt_short);

        System.arraycopy(data,4,bt_short,0,2);
        disChargeTime = NumberUtil.bs2short(bt_short);

        System.arraycopy(data,6,bt_short,0,2);
        voltage = NumberUtil.bs2short(bt_short);

        System.arraycopy(data,8,bt_int,0,4);
        current = NumberUtil.bs2int(bt_int);

        bmsState1 = data[12];

        bmsState2 = data[13];

        System.arraycopy(data,14,bt_short,0,2);
        customerCode = NumberUtil.bs2short(bt_short);
    }
}
