/*
 * Gathers the battery profile's service and characteristic UUIDs and the upgrade folder path as
 * static constants. DIRECTORY is computed once, when the class is first initialised, from the
 * external storage root at that moment, with the folder name appended after the platform
 * separator.
 */
package com.velrivik.tsmart.ble.Util;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

/**
 * Fixed values of the battery's GATT profile and of the upgrade folder.
 *
 * <p>The UUIDs are 16-bit UUIDs expanded with the Bluetooth base UUID, so their text form is the
 * same as the one {@link NumberUtil#parseData(byte[])} builds for advertised 16-bit UUIDs.
 */
public final class Constant {

    /** The battery's service; its UUID is also advertised, which is how batteries are recognised. */
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /** Characteristic the battery notifies its frames on. */
    public static final UUID UUID_NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /** Characteristic the app writes its commands to. */
    public static final UUID UUID_WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /** Characteristic the app writes a new device name to. */
    public static final UUID UUID_RENAME = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");

    /** Folder on external storage where upgrade files are looked for. */
    public static final String DIRECTORY =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BatteryUpgrade";

    /**
     * Private and empty, so the class serves only as a holder of constants and cannot be
     * instantiated from outside.
     */
    private Constant() {
    }
}
