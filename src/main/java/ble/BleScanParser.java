package ble;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an iBeacon advertisement (Apple company id 0x004C, type 0x02, length 0x15) out of a BLE
 * scan record. Anything else gives null.
 */
public class BleScanParser {

    public static class BeaconEntry {
        public String name;
        public String uuid;
        public int major;
        public int minor;
        public int measuredPower;
        public String address;
        public int rssi;
        public long lastSeen;
        public List<Long> timestamps = new ArrayList<>();
    }

    public static BeaconEntry parse(BluetoothDevice device, int rssi, byte[] record) {
        if (record == null) {
            return null;
        }
        for (int i = 0; i + 25 <= record.length; i++) {
            if ((record[i] & 0xff) == 0x4c && record[i + 1] == 0x00 && record[i + 2] == 0x02 && record[i + 3] == 0x15) {
                BeaconEntry entry = new BeaconEntry();
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < 16; j++) {
                    sb.append(String.format("%02x", record[i + 4 + j] & 0xff));
                    if (j == 3 || j == 5 || j == 7 || j == 9) {
                        sb.append('-');
                    }
                }
                entry.uuid = sb.toString();
                entry.major = ((record[i + 20] & 0xff) << 8) | (record[i + 21] & 0xff);
                entry.minor = ((record[i + 22] & 0xff) << 8) | (record[i + 23] & 0xff);
                entry.measuredPower = record[i + 24];
                entry.rssi = rssi;
                if (device != null) {
                    entry.address = device.getAddress();
                    try {
                        entry.name = device.getName();
                    } catch (SecurityException e) {
                        entry.name = null;
                    }
                }
                return entry;
            }
        }
        return null;
    }
}
