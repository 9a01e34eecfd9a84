/*
 * Runs one BLE punch exchange with a device: connect() opens a GATT link, and the callback steps
 * through connection priority, an MTU request for older categories, service discovery, an optional
 * notification descriptor write, and characteristic writes built by PunchCipher. Each stage is
 * reported to BleListFragment.GattReceiver as an explicit broadcast that carries the action in a
 * "Gattaction" extra. When SecurityHelper.isNewProtocol is true and the device record's hasFlag is
 * set, the descriptor write starts a nonce handshake. awaitingResponse then keeps the link open
 * until the notified reply is reassembled in receivedData, checked by cipher.authenticate, and the
 * resulting request is written. A successful write with awaitingResponse false closes the link,
 * vibrates, beeps if the preference allows, and shows a toast.
 */
package app.ble.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.prefs.AppPreferences;
import app.util.MediaPlayerReleaser;
import app.util.SecurityHelper;

import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.fragment.BleListFragment;

import java.security.SecureRandom;
import java.util.UUID;

public final class GattProcess2 {
    public Context context;
    public AppPreferences prefStore;
    public FragmentActivity activity;
    public BluetoothDevice device;
    public DeviceRecord settings;
    public BleListFragment fragment;
    /**
     * Stays null if the PunchCipher constructor throws, because that exception is only logged.
     */
    public PunchCipher cipher;
    public String userCode;
    /**
     * Filled during service discovery and reused by the descriptor-write and notification
     * callbacks.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Set before the handshake packet is written, so onCharacteristicWrite leaves the link open.
     * It is cleared just before the final request goes out, so that write's callback tears the
     * link down.
     */
    public boolean awaitingResponse = false;
    /**
     * Holds the reply text after the length prefix; later notification chunks are appended to it.
     */
    public String receivedData;
    /**
     * Zero means no "<length>,<data>" header chunk has been accepted yet.
     */
    public int expectedLength = 0;
    /**
     * Holds "frommakepunch" only from connect() until the first connected callback sets it to
     * "true". The disconnect-branch reset therefore runs only when the link drops before it ever
     * connected.
     */
    public String connectSource = "";

    /**
     * The device's manufacturerData becomes the cipher IV, so any exception from the key or IV is
     * logged and leaves cipher null.
     */
    public GattProcess2(FragmentActivity activity, DeviceRecord deviceRecord, String userCode, byte[] key, BleListFragment fragment) {
        this.activity = activity;
        this.context = activity;
        this.settings = deviceRecord;
        this.device = deviceRecord.device;
        this.userCode = userCode;
        this.fragment = fragment;
        this.prefStore = new AppPreferences(activity);

        try {
            cipher = new PunchCipher(key, deviceRecord.manufacturerData);
        } catch (Exception e) {
            Log.d("GATTProcess", e.getMessage());
        }
    }


    /**
     * Vibrates for 300 ms. API 26 and up uses a one-shot VibrationEffect, older versions use the
     * plain duration overload, and any failure is only printed.
     */
    public static void vibrate(Context context) {
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null && v.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(300L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces an LE link. A
     * SecurityException, as when the Bluetooth permission is missing, is only logged, so no
     * callback follows.
     */
    public final void connect()
    {
        try {
            vibrate(this.context);
            connectSource = "frommakepunch";
            device.connectGatt(this.context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            Log.d("Gatt MakePunch", e.getMessage());
        }
    }

    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Every path except the early MTU return reaches the broadcast after the if/else with
            // this action.
            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectSource = "true";

                try {
                    // High priority speeds up the exchange; onServicesDiscovered drops it back to
                    // balanced.
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                } catch (SecurityException e) {
                    Log.d("requestConnectionPriority", e.getMessage());
                }

                // For older categories, discovery waits until onMtuChanged, and this branch
                // broadcasts itself because its return skips the common broadcast. If requestMtu
                // throws, control falls through to an immediate discoverServices.
                if (!SecurityHelper.isNewProtocol(settings.category)) {
                    try {
                        // service discovery continues in onMtuChanged
                        gatt.requestMtu(185);
                        broadcastAction(GattProcess2.this, "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_CONNECTED");
                        return;
                    } catch (SecurityException e) {
                        Log.d("requestMtu", e.getMessage());
                    }
                }

                try {
                    gatt.discoverServices();
                } catch (SecurityException e) {
                    Log.d("discoverServices", e.getMessage());
                }

                intentAction = "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_CONNECTED";

            } else {
                // Any state other than connected, such as disconnecting or disconnected, ends with
                // the client closed.
                try {
                    gatt.disconnect();
                    gatt.close();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

                if (connectSource.equalsIgnoreCase("frommakepunch")) {
                    try {
                        connectSource = "false";
                        if (fragment != null) {
                            fragment.ready = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                intentAction = "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_DISCONNECTED";
            }

            broadcastAction(GattProcess2.this, intentAction);
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery status ends the connection and broadcasts a disconnect.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);

                    broadcastAction(GattProcess2.this, "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");

                    // Both the service and characteristic UUIDs are chosen by protocol category.
                    BluetoothGattService service = gatt.getService(UUID.fromString(SecurityHelper.isNewProtocol(settings.category) ? "" : ""));
                    if (service != null) {
                        // This local shadows the field, and the later null test checks this lookup
                        // rather than any earlier field value.
                        BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(UUID.fromString(SecurityHelper.isNewProtocol(settings.category) ? "" : ""));
                        if (writeCharacteristic != null) {
                            GattProcess2.this.writeCharacteristic = writeCharacteristic;
                        }

                        BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(UUID.fromString(SecurityHelper.isNewProtocol(settings.category) ? "" : ""));
                        if (notifyCharacteristic != null) {
                            GattProcess2.this.notifyCharacteristic = notifyCharacteristic;
                            // When hasFlag is set, notifications are enabled for either protocol
                            // and the method returns. The request is then sent from
                            // onDescriptorWrite once the descriptor write completes.
                            if (settings.hasFlag) {
                                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                                BluetoothGattDescriptor descriptor = GattProcess2.this.notifyCharacteristic.getDescriptor(UUID.fromString(""));
                                descriptor.setValue(new byte[]{});
                                gatt.writeDescriptor(descriptor);
                                return;
                            }

                            // Older categories also route through the descriptor write, where the
                            // CRLF-framed request is sent.
                            if (!SecurityHelper.isNewProtocol(settings.category)) {
                                gatt.setCharacteristicNotification(GattProcess2.this.notifyCharacteristic, true);
                                BluetoothGattDescriptor descriptor = GattProcess2.this.notifyCharacteristic.getDescriptor(UUID.fromString(""));
                                descriptor.setValue(new byte[]{});
                                gatt.writeDescriptor(descriptor);
                                return;
                            }
                        }

                        // Reached for new-protocol devices without hasFlag, or when the notify
                        // characteristic is missing. The request is written directly, and the
                        // write callback then closes the link because awaitingResponse is still
                        // false.
                        if (writeCharacteristic != null) {
                            String pkt;
                            if (!SecurityHelper.isNewProtocol(settings.category)) {
                                pkt = cipher.buildRequest(userCode);
                                // The older protocol wraps the Base64 packet in CRLF on both
                                // sides.
                                pkt = "\r" + '\n' + pkt + "\r" + '\n';
                            } else {
                                pkt = cipher.buildRequest(userCode);
                            }

                            GattProcess2.this.writeCharacteristic.setValue(pkt);
                            gatt.writeCharacteristic(GattProcess2.this.writeCharacteristic);
                        } else {
                            Log.d("onServicesDiscovered", "Write Chr not found");
                            endConnection(gatt);
                        }
                    } else {
                        endConnection(gatt);
                    }
                } catch (SecurityException e) {
                    gatt.close();
                    Log.d("onServicesDiscovered", e.getMessage());
                } catch (Exception e) {
                    Log.d("onServicesDiscovered", e.getMessage());
                    endConnection(gatt);
                }
            } else {
                endConnection(gatt);
            }

            super.onServicesDiscovered(gatt, status);
        }

        @Override
        public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            try {
                gatt.discoverServices();
            } catch (SecurityException e) {
                Log.d("discoverServices", e.getMessage());
            }

        }

        @Override
        public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                String pkt;
                if (!SecurityHelper.isNewProtocol(settings.category))
                {
                    pkt = cipher.buildRequest(userCode);
                    pkt = "\r\n" + pkt + "\r\n";
                } else {
                    // start the session handshake with a fresh random nonce
                    awaitingResponse = true;
                    cipher.nonce[0] = 1;
                    // The random part fills nonce[1..8]; authenticate later takes session-key
                    // bytes from exactly those positions.
                    byte[] nonce = new byte[8];
                    (new SecureRandom()).nextBytes(nonce);
                    System.arraycopy(nonce, 0, cipher.nonce, 1, 8);
                    pkt = cipher.buildPacket(184, cipher.nonce);
                }

                if (writeCharacteristic != null) {
                    writeCharacteristic.setValue(pkt);

                    try {
                        gatt.writeCharacteristic(GattProcess2.this.writeCharacteristic);
                    } catch (SecurityException e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed write ends the connection. A successful write while awaitingResponse is
            // true does nothing, and the exchange waits for the device's notification.
            try {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    endConnection(gatt);
                } else if (!awaitingResponse) // Only disconnect if not maintaining session
                {
                    gatt.disconnect();
                    gatt.close();
                    try {
                        vibrate(context);
                        if (prefStore.getBoolean(context.getString(R.string.pref_beep), true)) {
                            // The player sits in a one-element array, and that array is handed to
                            // MediaPlayerReleaser as the completion listener.
                            MediaPlayer[] players = new MediaPlayer[1];
                            players[0] = MediaPlayer.create(context, R.raw.beep);
                            players[0].setOnCompletionListener(new MediaPlayerReleaser(players));
                            players[0].start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Completion is reported as a disconnect, since the client was closed just
                    // above.
                    broadcastAction(GattProcess2.this, "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_DISCONNECTED");

                    (new Handler(Looper.getMainLooper())).post(() -> {
                        try {
                            showToast("Punch recorded.");

                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    });
                }
            } catch (SecurityException e) {
                gatt.disconnect();
                gatt.close();
                Log.d("onCharacteristicWrite", "Disconnected");
            }

            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] value = characteristic.getValue();

            try {
                String stringValue = (new String(value));

                if (expectedLength == 0) {
                    // first chunk: "<length>,<data>"; it may hold the whole reply
                    String[] ps = stringValue.split(",");
                    if (ps.length >= 2) {
                        expectedLength = Integer.parseInt(ps[0]);
                        receivedData = ps[1];
                    }
                } else if (receivedData != null) {
                    receivedData += stringValue;
                }
                if (receivedData != null) {
                    if (receivedData.length() >= expectedLength) {
                        try {
                            // The data-available broadcast goes out before the reply is
                            // authenticated.
                            Intent received = new Intent(context, BleListFragment.GattReceiver.class);
                            received.putExtra("Gattaction", "com.calvoria.mobileaccess.bluetooth.ACTION_DATA_AVAILABLE");
                            context.sendBroadcast(received);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String txstring;
                        // A null result, meaning the reply did not decode to a command 184 frame
                        // or any step failed, ends the connection. Otherwise the request built
                        // under the session key is written.
                        if ((txstring = cipher.authenticate(userCode, receivedData)) != null) {
                            awaitingResponse = false; // Disconnect after sending this
                            if (writeCharacteristic != null) {
                                writeCharacteristic.setValue(txstring);
                                try {
                                    gatt.writeCharacteristic(GattProcess2.this.writeCharacteristic);
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            endConnection(gatt);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows a short custom-view toast inflated from dialog_success, centred horizontally at the
     * top with an 80 px y-offset. Any failure is only printed.
     */
    public final void showToast(String text) {
        try {
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            @SuppressLint("InflateParams") LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_success, null);

            TextView tvMessage = layout.findViewById(R.id.tvMessage);
            tvMessage.setText(text);

            toast.setView(layout);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Ends the link from this side; a closed client gets no disconnect callback, so the broadcast is sent here. */
    public final void endConnection(BluetoothGatt gatt) {
        try {
            gatt.disconnect();
            gatt.close();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        broadcastAction(this, "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_DISCONNECTED");
    }

    /**
     * Static so callers can pass an explicit GattProcess2 for its context. The intent targets the
     * GattReceiver class directly and carries the action as an extra, not as the intent action.
     */
    public static void broadcastAction(GattProcess2 process, String action) {
        try {
            Intent intent = new Intent(process.context, BleListFragment.GattReceiver.class);
            intent.putExtra("Gattaction", action);
            process.context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
