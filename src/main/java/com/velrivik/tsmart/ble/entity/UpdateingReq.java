/*
 * Stores the two-byte number from a 2-byte message; other lengths leave number unchanged, null on
 * a fresh object.
 */
package com.velrivik.tsmart.ble.entity;

public class UpdateingReq {
    /** 编号 高字节在前--低字节在后*/
    public byte[] number;

    public void parseDatas(byte[] datas) {
        if (datas.length != 2){
            return;
        }
        number = new byte[2];
        System.arraycopy(datas,0,number,0,2);
    }
}
