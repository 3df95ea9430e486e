/*
 * Builds a message of the two-byte number followed by the data bytes, so 3 data bytes give a
 * 5-byte array. If either part is null it returns an empty array.
 */
package com.velrivik.tsmart.ble.entity;

public class UpdateingResq {
    /** 编号 高字节在前--低字节在后*/
    public byte[] number;
    /** 数据 n字节*/
    public byte[] data;

    public byte[] productionDatas() {
        if (data != null && number != null){
            byte[] datas = new byte[data.length + 2];
            System.arraycopy(number,0,datas,0,2);
            System.arraycopy(data,0,datas,2,data.length);
            return datas;
        }
       return new byte[0];
    }
}
