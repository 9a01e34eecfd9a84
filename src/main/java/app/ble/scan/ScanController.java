/*
 * Runs a BLE scan that feeds a DeviceAdapter's devices list and keeps it sorted strongest first.
 * The constructor builds the scan callback and a self-repeating sort task, stores the adapter,
 * then calls startScan, which starts scanning plus a timer that asks the adapter to redraw. The
 * callback applies an RSSI floor and a service UUID check, refreshes known addresses, and adds new
 * ones whose category is accepted, resorting on each add. The first update of a known device
 * starts the 1.5-second sort loop, which then repeats on the main looper.
 */
package app.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import adapter.DeviceAdapter;

/**
 * Scans continuously and keeps deviceAdapter.devices updated. It also re-sorts the list and refreshes
 * the adapter on the main thread.
 */
public final class ScanController {

    public BluetoothLeScanner scanner;
    public ScanCallback scanCallback;
    public DeviceAdapter deviceAdapter;
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean sortScheduled = false;
    public Runnable sortTask;
    public Timer refreshTimer;

    public ScanController(DeviceAdapter deviceAdapter) throws Exception {

        // Every step runs inside one try, so an exception from a record update or an adapter
        // refresh is printed and that result is dropped.
        this.scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                try {
                    if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {

                        String mac = result.getDevice().getAddress();

                        // Ignore devices with a weak signal
                        if (result.getRssi() < -65) {
                            // This floor is -65 dBm, looser than the -60 in BleScanner: a reading
                            // of -62 is kept here but dropped there.
                            return;
                        }

                        boolean passFilter;
                        try {
                            // An absent scan record or UUID list throws inside this try, and the
                            // device is treated as not matching.
                            passFilter = result.getScanRecord().getServiceUuids()
                                    .contains(ParcelUuid.fromString("3a4e2bed-0000-1000-8000-00805f9b34fb"));
                        } catch (Exception ex) {
                            return;
                        }

                        if (!passFilter) {
                            return;
                        }
                        for (DeviceRecord record : deviceAdapter.devices) {
                            if (record.address.equalsIgnoreCase(mac)) {
                                record.update(result);

                                // The first known device starts the periodic re-sorting
                                if (!sortScheduled) {
                                    Collections.sort(deviceAdapter.devices, new DeviceComparator());
                                    deviceAdapter.notifyDataSetChanged();

                                    // sortScheduled is never reset, so only the first update of a
                                    // known device schedules sortTask; later updates rely on the
                                    // loop.
                                    sortScheduled = true;
                                    handler.postDelayed(sortTask, 1500);
                                }

                                return;
                            }
                        }

                        DeviceRecord newRecord = new DeviceRecord();
                        newRecord.update(result);
                        // Devices without usable manufacturer data keep category -1 and are
                        // skipped.
                        int category = newRecord.category;

                        boolean check;

                        if (category == 4 || category == 5 || category == 3 || category == 7 || category == 0 || category == 1) {
                            check = true;
                        } else {
                            check = false;
                        }

                        if (check) {
                            deviceAdapter.devices.add(newRecord);

                            // Each new device triggers an immediate resort, so it lands in RSSI
                            // order before the next sort tick.
                            Collections.sort(deviceAdapter.devices, new DeviceComparator());

                            deviceAdapter.notifyDataSetChanged();
                        }

                    } else {

                        // Other callback types are only logged.
                        Log.d("Scanner", String.valueOf(callbackType));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The task re-posts itself after each run, so once started, the sort and refresh repeat
        // every 1500 ms on the main looper.
        sortTask = new Runnable() {
            @Override
            public void run() {
                Collections.sort(deviceAdapter.devices, new DeviceComparator());
                deviceAdapter.notifyDataSetChanged();

                handler.postDelayed(this, 1500);
            }
        };

        // Must be set before startScan, because both the callback and the timer read deviceAdapter.
        this.deviceAdapter = deviceAdapter;
        startScan();
    }

    /**
     * Throws when the device has no Bluetooth adapter, and a null scanner leaves both the scan and
     * the timer unstarted. Calling it again cancels the previous timer, so only one refresh timer
     * runs.
     */
    public void startScan() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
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

                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }

                refreshTimer = new Timer();
                // Timer threads cannot touch views, so each tick posts notifyDataSetChanged to the
                // adapter's uiHandler. The first tick comes 1500 ms after start, then one every
                // 1500 ms.
                refreshTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        deviceAdapter.uiHandler.post(deviceAdapter::notifyDataSetChanged);
                    }
                }, 1500, 1500);

            } catch (SecurityException e) {
                Log.d("Scanner", e.getMessage());
            }
        }
    }

}
