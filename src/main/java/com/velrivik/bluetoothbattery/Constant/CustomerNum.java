/*
 * Holds a static, mutable customer number shared app-wide, starting at 1.
 */
package com.velrivik.bluetoothbattery.Constant;

public class CustomerNum {
    public static short CUSTOMER = 1;
}
