/*
 * Decodes a 17-byte temperature reply into eight signed 16-bit readings. Index 0 is not read; each
 * reading takes two consecutive bytes starting at index 1, so tem1 comes from indexes 1–2 and tem8
 * from 15–16. Any other array length returns without touching the fields.
 */
package com.velrivik.tsmart.ble.entity;

import com.velrivik.tsmart.ble.Util.NumberUtil;

public class Temperature {
    /** 对应电池1 */
    public short tem1;
    /** 对应电池2 */
    public short tem2;
    /** 对应电池3 */
    public short tem3;
    /** 对应电池4 */
    public short tem4;
    /** 对应电池5 */
    public short tem5;
    /** 对应电池6 */
    public short tem6;
    /** 对应电池7 */
    public short tem7;
    /** 对应电池8 */
    public short tem8;


    public void parseDatas(byte[] datas) {
        if (datas.length != 17){
            return;
        }

        byte[] bt_1 = new byte[2];
        byte[] bt_2 = new byte[2];
        byte[] bt_3 = new byte[2];
        byte[] bt_4 = new byte[2];
        byte[] bt_5 = new byte[2];
        byte[] bt_6 = new byte[2];
        byte[] bt_7 = new byte[2];
        byte[] bt_8 = new byte[2];

        // Each reading gets its own two-byte buffer, which NumberUtil.bs2short then converts
        // below.
        System.arraycopy(datas,1,bt_1,0,2);
        System.arraycopy(datas,3,bt_2,0,2);
        System.arraycopy(datas,5,bt_3,0,2);
        System.arraycopy(datas,7,bt_4,0,2);
        System.arraycopy(datas,9,bt_5,0,2);
        System.arraycopy(datas,11,bt_6,0,2);
        System.arraycopy(datas,13,bt_7,0,2);
        System.arraycopy(datas,15,bt_8,0,2);

        tem1 = NumberUtil.bs2short(bt_1);
        tem2 = NumberUtil.bs2short(bt_2);
        tem3 = NumberUtil.bs2short(bt_3);
        tem4 = NumberUtil.bs2short(bt_4);
        tem5 = NumberUtil.bs2short(bt_5);
        tem6 = NumberUtil.bs2short(bt_6);
        tem7 = NumberUtil.bs2short(bt_7);
        tem8 = NumberUtil.bs2short(bt_8);
    }
}
