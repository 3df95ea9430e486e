/*
 * Decodes a 9-byte version reply: indexes 0–3 become softVersion, 4–7 hardVersion and index 8 the
 * type byte, so here index 0 is data. Other lengths return without change.
 */
package com.velrivik.tsmart.ble.entity;

public class Version {
    /** 预留 软件版本 */
    public byte[] softVersion;
    /** 硬件版本 */
    public byte[] hardVersion;
    /** 是哪个版本  */
    public byte type;

    public void parseData(byte[] datas) {
        if (datas.length != 9){
            return;
        }
        softVersion = new byte[4];
        hardVersion = new byte[4];

        System.arraycopy(datas,0,softVersion,0,4);
        System.arraycopy(datas,4,hardVersion,0,4);
        type = datas[8];
    }
}
