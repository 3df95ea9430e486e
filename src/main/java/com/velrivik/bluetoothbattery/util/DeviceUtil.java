/*
 * Turns a battery reading into a list of BatteryInfoEntity rows, one per cell, each holding a
 * label, a millivolt text and a raw value for a progress bar. One overload reads the parsed
 * BatteryEntity fields, the other decodes cell voltages straight from an ASCII string whose length
 * picks how many cells are read. Both build a new list and return it empty rather than null when
 * there is nothing to show. Labels come from the cell string resource through App.context, so that
 * context must be set before either method runs.
 */
package com.velrivik.bluetoothbattery.util;

import com.velrivik.bluetoothbattery.App;
import com.velrivik.bluetoothbattery.R;
import com.velrivik.tsmart.ble.Util.SmartPowerUtil;
import com.velrivik.tsmart.ble.entity.BatteryEntity;
import com.velrivik.tsmart.ble.entity.BatteryInfoEntity;
import com.velrivik.tsmart.ble.entity.BatteryNum;
import com.velrivik.tsmart.ble.entity.Voltages;
import com.velrivik.tsmart.ble.entity.VoltagesOther;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtil {

    /**
     * Reads up to eight cells from getVoltages, then, only when the pack reports more than eight
     * cells, eight more from getVoltagesOther. Each slot is checked on its own, so a zero or
     * negative reading drops that cell but leaves the other numbers alone: with voltage1 = 3300,
     * voltage2 = 0 and voltage3 = 3310 the list holds cell 1 and cell 3 only.
     */
    public static List<BatteryInfoEntity> getBatteryInfo(BatteryEntity batteryEntity) {
        List<BatteryInfoEntity> datas = new ArrayList<>();
        Voltages voltages = batteryEntity.getVoltages();
        BatteryNum batteryNum = batteryEntity.getBatteryNum();
        // No voltages means no cells at all, so the empty list is returned before batteryNum is
        // looked at.
        if (voltages == null) return datas;
        if (voltages.voltage1 > 0) {
            BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
            // The label is the localized cell text with the slot number appended, so the slot, not
            // the list position, names the cell.
            batteryInfoEntity.name = App.context.getString(R.string.cell) + "1";
            // The text is the value plus "mV". For example, 3312 gives "3312mV".
            batteryInfoEntity.mv = voltages.voltage1 + "mV";
            // progressbar takes the raw millivolt value unchanged.
            batteryInfoEntity.progressbar = voltages.voltage1;
            datas.add(batteryInfoEntity);
        }
        if (voltages.voltage2 > 0) {
            BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
            batteryInfoEntity.name = App.context.getString(R.string.cell) + "2";
            batteryInfoEntity.mv = voltages.voltage2 + "mV";
            batteryInfoEntity.progressbar = voltages.voltage2;
            datas.add(batteryInfoEntity);
        }
        if (voltages.voltage3 > 0) {
            BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
            batteryInfoEntity.name = App.context.getString(R.string.cell) + "3";
            batteryInfoEntity.mv = voltages.voltage3 + "mV";
            batteryInfoEntity.progressbar = voltages.voltage3;
            datas.add(batteryInfoEntity);
        }
        if (voltages.voltage4 > 0) {
            BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
            batteryInfoEntity.name = App.context.getString(R.string.cell) + "4";
            batteryInfoEntity.mv = voltages.voltage4 + "mV";
            batteryInfoEntity.progressbar = voltages.voltage4;
            datas.add(batteryInfoEntity);
        }
        if (voltages.voltage5 > 0) {
            BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
            batteryInfoEntity.name = App.context.getString(R.string.cell) + "5";
            batteryInfoEntity.mv = voltages.voltage5 + "mV";
            batteryInfoEntity.progressbar = voltages.voltage5;
            datas.add(batteryInfoEntity);
        }
        if (voltages.voltage6 > 0) {
            BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
            batteryInfoEntity.name = App.context.getString(R.string.cell) + "6";
            batteryInfoEntity.mv = voltages.voltage6 + "mV";
            batteryInfoEntity.progressbar = voltages.voltage6;
            datas.add(batteryInfoEntity);
        }
        if (voltages.voltage7 > 0) {
            BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
            batteryInfoEntity.name = App.context.getString(R.string.cell) + "7";
            batteryInfoEntity.mv = voltages.voltage7 + "mV";
            batteryInfoEntity.progressbar = voltages.voltage7;
            datas.add(batteryInfoEntity);
        }
        if (voltages.voltage8 > 0) {
            BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
            batteryInfoEntity.name = App.context.getString(R.string.cell) + "8";
            batteryInfoEntity.mv = voltages.voltage8 + "mV";
            batteryInfoEntity.progressbar = voltages.voltage8;
            datas.add(batteryInfoEntity);
        }

        // Without a cell count the second bank cannot be judged, so only cells 1 to 8 are
        // returned.
        if (batteryNum == null) return datas;
        // Cells 9 to 16 are read only for packs of nine or more cells; for eight or fewer,
        // whatever getVoltagesOther holds is ignored.
        if (batteryNum.cellNum > 8) {
            VoltagesOther voltagesOther = batteryEntity.getVoltagesOther();
            // The second bank's voltage1 to voltage8 become cells 9 to 16, with the same rule of
            // skipping readings that are not positive.
            if (voltagesOther.voltage1 > 0) {

                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + "9";
                batteryInfoEntity.mv = voltagesOther.voltage1 + "mV";
                batteryInfoEntity.progressbar = voltagesOther.voltage1;
                datas.add(batteryInfoEntity);
            }
            if (voltagesOther.voltage2 > 0) {
                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + "10";
                batteryInfoEntity.mv = voltagesOther.voltage2 + "mV";
                batteryInfoEntity.progressbar = voltagesOther.voltage2;
                datas.add(batteryInfoEntity);
            }
            if (voltagesOther.voltage3 > 0) {
                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + "11";
                batteryInfoEntity.mv = voltagesOther.voltage3 + "mV";
                batteryInfoEntity.progressbar = voltagesOther.voltage3;
                datas.add(batteryInfoEntity);
            }
            if (voltagesOther.voltage4 > 0) {
                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + "12";
                batteryInfoEntity.mv = voltagesOther.voltage4 + "mV";
                batteryInfoEntity.progressbar = voltagesOther.voltage4;
                datas.add(batteryInfoEntity);
            }
            if (voltagesOther.voltage5 > 0) {
                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + "13";
                batteryInfoEntity.mv = voltagesOther.voltage5 + "mV";
                batteryInfoEntity.progressbar = voltagesOther.voltage5;
                datas.add(batteryInfoEntity);
            }
            if (voltagesOther.voltage6 > 0) {
                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + "14";
                batteryInfoEntity.mv = voltagesOther.voltage6 + "mV";
                batteryInfoEntity.progressbar = voltagesOther.voltage6;
                datas.add(batteryInfoEntity);
            }
            if (voltagesOther.voltage7 > 0) {
                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + "15";
                batteryInfoEntity.mv = voltagesOther.voltage7 + "mV";
                batteryInfoEntity.progressbar = voltagesOther.voltage7;
                datas.add(batteryInfoEntity);
            }
            if (voltagesOther.voltage8 > 0) {
                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + "16";
                batteryInfoEntity.mv = voltagesOther.voltage8 + "mV";
                batteryInfoEntity.progressbar = voltagesOther.voltage8;
                datas.add(batteryInfoEntity);
            }
        }
        return datas;
    }

    /**
     * Decodes cell voltages from a string; only lengths 66, 88, 121 and 108 are handled, giving 4,
     * 8, 16 and 16 cells. Any other length, like null, yields an empty list. All branches share
     * the same decoding and differ only in the cell count and the filter on zero.
     */
    public static List<BatteryInfoEntity> getBatteryInfo(String ascii) {
        List<BatteryInfoEntity> datas = new ArrayList<>();
        if (ascii == null) return datas;

        // each cell voltage is a high byte at 46 + i * 4 and a low byte at 44 + i * 4, both as two ASCII chars
        byte[] bytes = ascii.getBytes();
        // Four cells reach byte 46 + 3 * 4 + 1 = 59 at most, well inside the 66 characters.
        if (ascii.length() == 66) {
            int[] vol_int = new int[4];//电池节数
            for (int i = 0; i < 4; i++) {

                // Worked example for i = 1: the high byte comes from bytes[50] and bytes[51], the
                // low byte from bytes[48] and bytes[49].
                vol_int[i] = SmartPowerUtil.Asciitochar(bytes[23 * 2 + i * 4], bytes[23 * 2 + i * 4 + 1]);

                // Shifting by 8 multiplies the high byte by 256 before the low byte is added: high
                // 12 and low 240 give 12 * 256 + 240 = 3312.
                vol_int[i] = vol_int[i] << 8;
                // The low byte sits two characters before the high one, so for i = 0 the read
                // reaches back to bytes[44] and bytes[45].
                vol_int[i] = vol_int[i] + SmartPowerUtil.Asciitochar(bytes[23 * 2 + i * 4 -2], bytes[23 * 2 + i * 4 -1]);

                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + (i + 1);
                batteryInfoEntity.mv = Integer.toString(vol_int[i])+"mV";
                batteryInfoEntity.progressbar = (vol_int[i]);
                // In this branch a zero reading still produces a row, while the 8- and 16-cell
                // branches below drop it.
                if (vol_int[i] >= 0) {
                    datas.add(batteryInfoEntity);
                }
            }
        } else if (ascii.length() == 88) {
            // Eight cells read up to byte 46 + 7 * 4 + 1 = 75, inside the 88 characters; cells
            // that decode to zero or less are left out.
            int[] vol_int = new int[8];//电池节数
            for (int i = 0; i < 8; i++) {
                vol_int[i] = SmartPowerUtil.Asciitochar(bytes[23 * 2 + i * 4], bytes[23 * 2 + i * 4 + 1]);
                vol_int[i] = vol_int[i] << 8;
                vol_int[i] = vol_int[i] + SmartPowerUtil.Asciitochar(bytes[23 * 2 + i * 4 - 2], bytes[23 * 2 + i * 4 - 1]);
                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + (i + 1);
                batteryInfoEntity.mv = Integer.toString(vol_int[i])+"mV";
                batteryInfoEntity.progressbar = (vol_int[i]);
                if (vol_int[i] > 0) {
                    datas.add(batteryInfoEntity);
                }

            }
        } else if (ascii.length() == 121)
        {
            //处理16节的显示
            int[] vol_int = new int[16];//电池节数
            // The highest index read is 46 + 15 * 4 + 1 = 107, which fits both the 121- and the
            // 108-character string.
            for (int i = 0; i < 16; i++) {

                vol_int[i] = SmartPowerUtil.Asciitochar(bytes[23 * 2 + i * 4], bytes[23 * 2 + i * 4 + 1]);
                vol_int[i] = vol_int[i] << 8;
                vol_int[i] = vol_int[i] + SmartPowerUtil.Asciitochar(bytes[23 * 2 + i * 4 - 2], bytes[23 * 2 + i * 4 - 1]);
                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + (i + 1);
                batteryInfoEntity.mv = Integer.toString(vol_int[i])+"mV";
                batteryInfoEntity.progressbar = (vol_int[i]);
                if (vol_int[i] > 0) {
                    datas.add(batteryInfoEntity);
                }
            }

        } else if (ascii.length() == 108)
        {
            //处理16节的显示
            int[] vol_int = new int[16];//电池节数
            // Same 16-cell decoding as the 121-character case; 107 is the last index of a
            // 108-character string, so reading runs right up to its end.
            for (int i = 0; i < 16; i++) {

                vol_int[i] = SmartPowerUtil.Asciitochar(bytes[23 * 2 + i * 4], bytes[23 * 2 + i * 4 + 1]);
                vol_int[i] = vol_int[i] << 8;
                vol_int[i] = vol_int[i] + SmartPowerUtil.Asciitochar(bytes[23 * 2 + i * 4 - 2], bytes[23 * 2 + i * 4 - 1]);
                BatteryInfoEntity batteryInfoEntity = new BatteryInfoEntity();
                batteryInfoEntity.name = App.context.getString(R.string.cell) + (i + 1);
                batteryInfoEntity.mv = Integer.toString(vol_int[i])+"mV";
                batteryInfoEntity.progressbar = (vol_int[i]);
                if (vol_int[i] > 0) {
                    datas.add(batteryInfoEntity);
                }
            }

        }
        // Strings of any unmatched length fall through to here and return the empty list built at
        // the start.
        return datas;
    }
}
