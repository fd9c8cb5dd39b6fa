/*
 * Holds Bluetooth LE UUID strings as static fields and a static table from UUID strings to
 * readable names, which the static block fills once when the class loads.
 */
package cn.com.daltalix.oxygen.util;

import java.util.HashMap;

public abstract class BleUuids {
    public static String cccdUuid = "00002902-0000-1000-8000-00805f9b34fb";
    public static String measurementUuid = "0000fff3-0000-1000-8000-00805f9b34fb";
    private static HashMap serviceNames = new HashMap();
    static {
        serviceNames.put("0000180d-0000-1000-8000-00805f9b34fb",
                "Heart Rate Service");
        serviceNames.put("0000180a-0000-1000-8000-00805f9b34fb",
                "Device Information Service");
        // The measurementUuid field itself is the key, so this entry always matches that field
        // exactly.
        serviceNames.put(measurementUuid,
                "Heart Rate Measurement");
        serviceNames.put("00002a29-0000-1000-8000-00805f9b34fb",
                "Manufacturer Name String");
    }
}
