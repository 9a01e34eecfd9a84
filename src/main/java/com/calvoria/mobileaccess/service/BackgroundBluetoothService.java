package com.calvoria.mobileaccess.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ble.scan.BleScanner;
import app.ble.scan.DeviceRecord;
import app.ble.scan.GattProcess;
import app.hex.HexConverter;
import app.prefs.AppPreferences;
import app.util.MobileAccessUtils;
import app.util.SecurityHelper;

import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.receiver.BackgroundReceiver;

import java.util.ArrayList;
import java.util.Iterator;

public class BackgroundBluetoothService extends Service {

    public  String logTag = "BackgroundBluetoothService";
    public String notificationChannelId = "NOTIFICATION_CHANNEL";

    public BackgroundBluetoothService serviceInstance;
    public static boolean serviceRunning=false;
    public static BleScanner gattManager;
    public static GattProcess punchConnection;
    public static BackgroundBluetoothService.GattBackgroundReceiver gattReceiver;
    public static boolean gattConnected =false;

    public ArrayList<DeviceRecord> punches = new ArrayList();
    public String currentPunchLabel = "";
    public int pollCounter = 0;

    public String userId;

    public static Handler handler = new Handler();
    public AppPreferences mPrefs;

    @Override
    public final void onCreate()
    {
        super.onCreate();
        try {

            if(!MobileAccessUtils.isBluetoothEnabled())
            {
                MobileAccessUtils.setBluetoothEnabled(true);
            }

            serviceRunning = true;
            serviceInstance = this;
            mPrefs = new AppPreferences(this);

            gattReceiver = new BackgroundBluetoothService.GattBackgroundReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(gattReceiver,
                    new IntentFilter("com.calvoria.mobileaccess.bluetooth.ACTION_GATT_CONNECTED"));

            LocalBroadcastManager.getInstance(this).registerReceiver(gattReceiver,
                    new IntentFilter("com.calvoria.mobileaccess.bluetooth.ACTION_GATT_DISCONNECTED"));

            try
            {
                gattManager = new BleScanner(this,this);
            } catch (Exception e	)
            {
                throw new RuntimeException(e);
            }

                updatePolling();

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String CHANNEL_ID = notificationChannelId;
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                                "Your Channel Name",
                                NotificationManager.IMPORTANCE_DEFAULT);

                        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE))
                                .createNotificationChannel(channel);
                    }

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,notificationChannelId);
                    Notification notification = notificationBuilder
                            .setSmallIcon(R.mipmap.ic_launcher_round)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentTitle("Access Card is Running")
                            .setContentText(getString(R.string.app_name))
                            .setColor(getResources().getColor(R.color.colorPrimary))
                            .build();

                    startForeground(123, notification);

                    if(!this.serviceRunning)
                        return;

                    updatePolling();
                }
                catch (Exception e)
                {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BackgroundBluetoothService() {
        Log.d(logTag,"constructor called");
        serviceRunning = false;
    }

    public final void updatePolling()
    {
        try {

            if (!(mPrefs.getBoolean(this.getString(R.string.pref_bluetooth_backgrnd), true))) {
                handler.removeCallbacks(pollTask);

                if(gattManager!=null) {
                    gattManager.stopScanning();
                }

                if(punchConnection!=null) {
                    punchConnection = null;
                }

                if(gattReceiver!=null) {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(gattReceiver);
                }

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(123);
            } else if (this.serviceRunning) {
                // One poll loop at a time: a second call restarts it instead of adding another
                handler.removeCallbacks(pollTask);
                handler.postDelayed(pollTask, 500L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }

    public boolean readyToPunch = true;
    public Runnable pollTask = new Runnable() {
        public void run() {
            try {
                if (BackgroundBluetoothService.serviceRunning) {

                    userId = MobileAccessUtils.loadUserData(BackgroundBluetoothService.this).userId;
                    Iterator iterator = BackgroundBluetoothService.this.punches.iterator();

                    while (iterator.hasNext()) {
                        DeviceRecord punch = (DeviceRecord) iterator.next();
                        BackgroundBluetoothService.this.currentPunchLabel = punch.address;
                        int rssi = punch.averageRssi;
                        int hits = punch.hits;
                        if (hits != 0 && rssi < hits - 5) {
                            punch.active = false;
                            punch.hits = rssi;
                        }
                    }
                        if (!BackgroundBluetoothService.gattConnected) {
                            Iterator iterator1 = BackgroundBluetoothService.this.punches.iterator();

                            while (iterator1.hasNext()) {
                                DeviceRecord punch = (DeviceRecord) iterator1.next();
                                int threshold = SecurityHelper.rssiThreshold(BackgroundBluetoothService.this, punch.category);
                                int txPower = punch.txPower;
                                if (txPower != 0 && txPower >= -20 && txPower <= 20)
                                    threshold += txPower;

                                int rssi = punch.averageRssi;
                                if (rssi >= threshold && !punch.active) {
                                    byte[] manufacturer = punch.manufacturerData;
                                    byte[] key;
                                    if (manufacturer[0] == '\u0000' && manufacturer[1] == '\u0000') {
                                        key = SecurityHelper.DEFAULT_READER_KEY;
                                    } else {
                                        key = HexConverter.hexToBytes(MobileAccessUtils.loadUserData(BackgroundBluetoothService.this).secretKey);

                                    }

                                    if (BackgroundBluetoothService.this.readyToPunch && serviceRunning) {
                                        BackgroundBluetoothService.punchConnection = null;
                                        pollCounter = 0;

                                        BackgroundBluetoothService.punchConnection = new GattProcess(BackgroundBluetoothService.this, punch, BackgroundBluetoothService.this.userId, key, BackgroundBluetoothService.this.serviceInstance);
                                        BackgroundBluetoothService.gattConnected = true;

                                        punch.active = true;
                                        punch.hits = rssi;

                                        // start the GATT connection on the main thread
                                        GattProcess connection = BackgroundBluetoothService.punchConnection;
                                        try {
                                            GattProcess.vibrate(connection.context);
                                            connection.connected = "frommakepunch";
                                            new Handler(Looper.getMainLooper()).post(() -> connection.device.connectGatt(connection.context, false, connection.gattCallback, BluetoothDevice.TRANSPORT_LE));
                                        } catch (SecurityException e) {
                                            Log.d("Gatt MakePunch", e.getMessage());
                                        }

                                } else {
                                    readyToPunch = true;
                                }
                                // only the first eligible device is handled per poll
                                break;
                            }
                        }

                    }

                    if(currentPunchLabel!="") {
                        if (pollCounter < 5)
                            pollCounter++;
                        else {
                            pollCounter = 0;
                            currentPunchLabel = "";
                        }
                    }

                    handler.postDelayed(this, 100L);
                }
                else
                {
                    handler.removeCallbacks(pollTask);

                    if (gattManager != null) {
                        gattManager.stopScanning();
                    }

                    if (BackgroundBluetoothService.punchConnection != null) {
                        BackgroundBluetoothService.punchConnection = null;
                    }

                    if (BackgroundBluetoothService.gattReceiver != null) {
                        LocalBroadcastManager.getInstance(BackgroundBluetoothService.this).unregisterReceiver(BackgroundBluetoothService.gattReceiver);
                    }

                    NotificationManager notificationManager =
                            (NotificationManager) BackgroundBluetoothService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(123);
                    BackgroundBluetoothService.serviceRunning = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failed cycle does not end the polling
                if (serviceRunning) {
                    handler.postDelayed(this, 100L);
                }
            }
        }
    };

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        Log.d(logTag,"onDestroy called");
        serviceRunning = false;
        sendBroadcast(new Intent(BackgroundBluetoothService.this, BackgroundReceiver.class));

        if (!(mPrefs.getBoolean(this.getString(R.string.pref_bluetooth_backgrnd), true))) {
            LocalBroadcastManager.getInstance(BackgroundBluetoothService.this).unregisterReceiver(gattReceiver);
        }

        super.onDestroy();
    }


    public static class GattBackgroundReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getExtras().getString("BackgroundGattaction");

                boolean enable;
                if ("com.calvoria.mobileaccess.bluetooth.ACTION_GATT_CONNECTED".equals(action))
                    enable = true;
                else if ("com.calvoria.mobileaccess.bluetooth.ACTION_GATT_DISCONNECTED".equals(action))
                    enable = false;
                else
                    return;

                gattConnected = enable;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
