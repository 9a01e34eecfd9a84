/*
 * Holds one advertiser's latest scan data. update copies the address, name and TX power, keeps a
 * three-sample RSSI moving average, and parses the first manufacturer-data payload into zone,
 * category and a flag bit.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;

public final class DeviceRecord {

    public int sampleCount = 3;
    public BluetoothDevice device;
    public String address;
    public String deviceName;
    public ArrayList<Integer> rssiHistory = new ArrayList<>();
    /**
     * Stays -99 until sampleCount samples exist, so the comparator sorts such records behind any
     * averaged record above -99.
     */
    public int averageRssi = -99;
    public int hits = 0;
    public byte[] manufacturerData = new byte[16];
    public String zone = "NULL";
    public int category = -1;
    public long lastSeenMillis = System.currentTimeMillis();
    public int txPower = 0;
    public boolean hasFlag = false;
    public boolean active = false;

    public void update(ScanResult result) {
        device = result.getDevice();
        address = device.getAddress();
        ScanRecord record = result.getScanRecord();
        deviceName = record.getDeviceName();
        txPower = record.getTxPowerLevel();

        // Keep only the latest samples for the moving average
        while (rssiHistory.size() >= sampleCount)
            rssiHistory.remove(0);
        rssiHistory.add(result.getRssi());

        if (rssiHistory.size() >= sampleCount) {
            int total = 0;
            for (int rssi : rssiHistory)
                total += rssi;
            // Integer division truncates toward zero: samples -50, -51 and -51 total -152 and give
            // -50.
            averageRssi = total / sampleCount;
        } else {
            averageRssi = -99;
        }

        SparseArray<byte[]> data = record.getManufacturerSpecificData();
        if (data == null || data.size() == 0)
            return;
        // SparseArray keeps its keys sorted, so this is the payload for the lowest manufacturer
        // ID.
        byte[] array = data.valueAt(0);
        if (array == null || array.length < 4)
            return;

        manufacturerData[0] = array[0];
        manufacturerData[1] = array[1];

        // Third byte marks the zone: 'N', 'I' or 'O'
        if (array[2] == 78) {
            zone = "NULL";
        } else if (array[2] == 73) {
            zone = "IN";
        } else if (array[2] == 79) {
            zone = "OUT";
        }

        // Any other third byte leaves zone at its previous value. deviceName is reloaded from the
        // scan record on each update, so the suffix never accumulates.
        if (!zone.equals("NULL"))
            deviceName += "-" + zone;

        // The byte is sign-extended, so values 0x80 and above become negative categories.
        category = array[3];

        // A four-byte payload makes array[4] throw, and the catch leaves hasFlag as it was; once
        // set, hasFlag is never cleared here.
        try {
            if ((array[4] & 0b00000010) == 0b00000010)
                hasFlag = true;
        } catch (Exception e) {
            Log.d("manustring", String.valueOf(array));
        }

        try {
            if (manufacturerData[0] == 0 && manufacturerData[1] == 0) {

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This line runs only when manufacturer data was parsed, so the early returns above leave
        // lastSeenMillis unchanged.
        lastSeenMillis = Calendar.getInstance().getTimeInMillis();
    }

}
