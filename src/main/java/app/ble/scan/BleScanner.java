/*
 * Runs a low-latency BLE scan whose callback keeps the host service's punches list of DeviceRecord
 * entries current. The constructor builds the callback, stores the host service and starts
 * scanning at once, and stopScanning ends the scan using the same callback object. Each match must
 * pass an RSSI floor and a service UUID check. A known address gets its record refreshed, while a
 * new address is added only when its parsed category is in the accepted set.
 */
package app.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.calvoria.mobileaccess.service.BackgroundBluetoothService;

import java.util.ArrayList;

public final class BleScanner {

    public BluetoothLeScanner scanner;
    public ScanCallback scanCallback;
    public BackgroundBluetoothService service;

    public BleScanner(Context context, BackgroundBluetoothService hostService) throws Exception {

        // Results are filtered here rather than by the OS, because the scan uses one empty
        // ScanFilter that lets every advertisement through.
        this.scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                switch (callbackType) {
                    case ScanSettings.CALLBACK_TYPE_ALL_MATCHES:

                        String mac = result.getDevice().getAddress();

                        // Ignore devices with a weak signal
                        if (result.getRssi() < -60) {
                            // The floor is -60 dBm and includes it: a reading of -60 passes, while
                            // -61 returns here.
                            return;
                        }

                        boolean passFilter;
                        try {
                            // When the scan record or its UUID list is absent, this chain throws,
                            // and the catch treats that as a non-match.
                            passFilter = result.getScanRecord().getServiceUuids()
                                    .contains(ParcelUuid.fromString("3a4e2bed-0000-1000-8000-00805f9b34fb"));
                        } catch (Exception ex) {
                            return;
                        }

                        if (!passFilter) {
                            return;
                        }

                        // Known device: refresh its record
                        for (DeviceRecord record : service.punches) {
                            // Addresses are compared case-insensitively, so each device maps to
                            // one record. A known record is updated even when its new category is
                            // outside the accepted set.
                            if (record.address.equalsIgnoreCase(mac)) {
                                record.update(result);
                                return;
                            }
                        }

                        DeviceRecord newRecord = new DeviceRecord();
                        newRecord.update(result);
                        // category stays -1 when the advertisement has no usable manufacturer data
                        // (fewer than four bytes), so such devices are never added.
                        int category = newRecord.category;

                        boolean check;

                        if (category == 4 || category == 5 || category == 3 || category == 7 || category == 0 || category == 1) {
                            check = true;
                        } else {
                            check = false;
                        }

                        if (check) {
                            service.punches.add(newRecord);
                        }

                        break;

                    case ScanSettings.CALLBACK_TYPE_FIRST_MATCH:
                        break;
                }
            }
        };

        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // This is assigned before startScan below, because the callback reads service.punches as
        // soon as results arrive.
        this.service = hostService;
        // A device without a Bluetooth adapter fails construction. A null scanner, as when
        // Bluetooth is off, only leaves scanning unstarted.
        if (adapter == null) throw new Exception();

        scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            try {
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                ArrayList<ScanFilter> filters = new ArrayList<>();
                filters.add(new ScanFilter.Builder().build());
                scanner.startScan(filters, settings, this.scanCallback);
            } catch (SecurityException e) {
                Log.d("Scanner", e.getMessage());
            }
        }
    }

    /**
     * Stops the scan registered with scanCallback; a missing scan permission is logged instead of
     * thrown.
     */
    public void stopScanning() {
        try {
            if (this.scanner != null)
                this.scanner.stopScan(scanCallback);
        } catch (SecurityException e) {
            Log.e("BLEScanner", e.getMessage());
        }
    }

}
