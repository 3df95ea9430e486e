/*
 * Plain holder for a battery's name, charge level and an mv string, with no logic.
 */
package com.velrivik.tsmart.ble.entity;

public class BatteryInfoEntity {

    /** 电池名称 */
    public String name;

    /** 电量 */
    public int progressbar;

    public String mv;
}
