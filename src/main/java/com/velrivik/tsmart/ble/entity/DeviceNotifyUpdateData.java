/*
 * Builds a 24-byte message: four target-version bytes, the file size as four bytes from
 * NumberUtil.int2byte, then 16 MD5 bytes. Shorter or null arrays make arraycopy throw.
 */
package com.velrivik.tsmart.ble.entity;

import com.velrivik.tsmart.ble.Util.NumberUtil;

public class DeviceNotifyUpdateData {
    /**目标版本*/
    public byte[] targVersion;
    /** 文件大小  4byte 低字节在前*/
    public int size;
  /**   文件MD5 16byte*/
    public byte[] md5;


    public byte[] getDatas() {
        byte[] datas = new byte[24];
        System.arraycopy(targVersion,0,datas,0,4);
        System.arraycopy(NumberUtil.int2byte(size),0,datas,4,4);
        System.arraycopy(md5,0,datas,8,16);
        return datas;
    }
}
