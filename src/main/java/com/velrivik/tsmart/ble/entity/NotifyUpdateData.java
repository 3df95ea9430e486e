package com.velrivik.tsmart.ble.entity;

public class NotifyUpdateData {
    /**目标版本*/
    public byte[] targVersion;
    /** 总簇数 */
    public byte hardNum;

    /**
     * 5 bytes: the first 4 of targVersion, then hardNum. A targVersion shorter than 4 bytes
     * throws.
     */
    public byte[] getDatas() {
        byte[] datas = new byte[5];

        System.arraycopy(targVersion,0,datas,0,4);
        datas[4] = hardNum;
        return datas;
    }
}
