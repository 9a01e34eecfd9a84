/*
 * Runs one GATT session with a punch device and reports each stage as an intent to the service's
 * GattBackgroundReceiver. The gattCallback handler raises connection priority, may negotiate the
 * MTU, discovers services, picks the write and notify characteristics, and writes a request that
 * codec builds from payload. For secure punches it subscribes to notifications first.
 * onDescriptorWrite then sends either the request or a nonce packet, and onCharacteristicChanged
 * assembles the device's reply and writes codec's answer. A successful write with no handshake
 * pending closes the link, vibrates, may beep and shows a toast; the public fields carry the state
 * between callbacks.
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

import app.prefs.AppPreferences;
import app.util.MediaPlayerReleaser;
import app.util.SecurityHelper;

import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.service.BackgroundBluetoothService;

import java.security.SecureRandom;
import java.util.UUID;

public final class GattProcess {

    /**
     * Text flag rather than a boolean: set to "true" on connect and "false" after a failed write,
     * and on disconnect the service's readyToPunch is cleared only when it holds "frommakepunch"
     * in any letter case.
     */
    public String connected;
    public BluetoothDevice device;
    public Context context;
    public String payload;
    public DeviceRecord settings;
    public BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Stays null when the PunchCipher constructor throws, because the constructor below only logs
     * the failure.
     */
    public PunchCipher codec;
    /* Set while a secure handshake is in progress; a successful write then does not end the connection. */
    public boolean authPending = false;
    /* Handshake data collected from notifications and the length it is expected to reach. */
    public String authenticationVal;
    /**
     * Zero means no "<length>,<data>" header notification has been parsed yet; the first
     * notification with a comma replaces it.
     */
    public int handshakeExpectedLen = 0;
    /**
     * Assigned only in onServicesDiscovered when the characteristic is found; every later write
     * checks it for null first.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    public AppPreferences prefs;
    public BackgroundBluetoothService service;

    public GattCallback gattCallback;


    /**
     * Starts connected at "" so the disconnect check on it fails until a connect event sets it;
     * the same service instance is usually passed as both context and service.
     */
    public GattProcess(BackgroundBluetoothService context, DeviceRecord dev, String payload, byte[] header, BackgroundBluetoothService service) {
        gattCallback = new GattCallback();
        connected = "";
        this.context = context;
        settings = dev;
        this.device = dev.device;
        this.payload = payload;
        this.service = service;
        prefs = new AppPreferences(context);
        try {
            this.codec = new PunchCipher(header, dev.manufacturerData);
        } catch (Exception e) {
            Log.d("GATTProcess", e.getMessage());
        }
    }

    /**
     * Events move in order: connect, MTU change, service discovery, then either a direct write or
     * descriptor write, notifications and a response write, and finally the write result.
     */
    public final class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                connected = "true";

                try {
                    // High priority speeds up setup; onServicesDiscovered lowers it to balanced
                    // once discovery succeeds.
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                } catch (SecurityException e) {
                    Log.d("requestConnectionPriority", e.getMessage());
                }

                /* Services are discovered from onMtuChanged once the MTU request succeeds. */
                if (!SecurityHelper.isNewProtocol(settings.category)) {
                    try {
                        // On success the early return leaves discovery to onMtuChanged, so
                        // discoverServices is not called twice. If requestMtu throws, the
                        // CONNECTED broadcast here is skipped and the one below is sent instead,
                        // so only one goes out.
                        gatt.requestMtu(185);
                        broadcastUpdate(GattProcess.this, "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_CONNECTED");
                        return;
                    } catch (SecurityException e) {
                        Log.d("requestMtu", e.getMessage());
                    }
                }
                try {
                    gatt.discoverServices();
                } catch (SecurityException se) {
                    Log.d("discoverServices", se.getMessage());
                }
                broadcastUpdate(GattProcess.this, "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_CONNECTED");

            } else {
                // Every state other than connected lands here, including connecting and
                // disconnecting, and each one closes the client.
                try {
                    broadcastUpdate(GattProcess.this, "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_DISCONNECTED");
                    try {
                        gatt.disconnect();
                        gatt.close();
                    } catch (SecurityException se) {
                        se.printStackTrace();
                    }
                    // Safe to call because connected is never null after construction.
                    if (connected.equalsIgnoreCase("frommakepunch")){
                        try {
                            connected = "false";
                            if(service!=null){
                                service.readyToPunch = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
                    broadcastUpdate(GattProcess.this, "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
                    // Any failure to find the service or write characteristic ends the connection,
                    // and endConnection also sends the DISCONNECTED broadcast.
                    BluetoothGattService dataService = gatt.getService(UUID.fromString(SecurityHelper.isNewProtocol(settings.category) ? "" : ""));
                    if (dataService != null) {
                        BluetoothGattCharacteristic characteristic = dataService.getCharacteristic(UUID.fromString(SecurityHelper.isNewProtocol(settings.category) ? "" : ""));
                        if (characteristic != null) {
                            writeCharacteristic = characteristic;
                        }
                        BluetoothGattCharacteristic notify = dataService.getCharacteristic(UUID.fromString(SecurityHelper.isNewProtocol(settings.category) ? "" : ""));
                        // The secure path needs the is_secure_punch preference to hold exactly
                        // "true" and the notify characteristic to exist. Devices with hasFlag
                        // always subscribe, and otherwise only old-protocol devices do.
                        // New-protocol devices without hasFlag fall through to the plain write
                        // below.
                        if ((prefs.getString(context.getString(R.string.is_secure_punch), "").equals("true") && notify != null)) {
                            notifyCharacteristic = notify;
                            /* Secure punch: subscribe to notifications and read; the write follows in onDescriptorWrite. */
                            if(settings.hasFlag){
                                gatt.setCharacteristicNotification(notify, true);
                                BluetoothGattDescriptor descriptor2 = notifyCharacteristic.getDescriptor(UUID.fromString(""));
                                descriptor2.setValue(new byte[]{});
                                // Each subscribe branch writes the descriptor and reads, then
                                // returns; the request write follows in onDescriptorWrite.
                                gatt.writeDescriptor(descriptor2);
                                gatt.readCharacteristic(notifyCharacteristic);
                                return;
                            }
                            if (!SecurityHelper.isNewProtocol(settings.category)) {
                                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                                BluetoothGattDescriptor descriptor2 = notifyCharacteristic.getDescriptor(UUID.fromString(""));
                                descriptor2.setValue(new byte[]{});
                                gatt.writeDescriptor(descriptor2);
                                gatt.readCharacteristic(notifyCharacteristic);
                                return;
                            }
                        }
                        if (characteristic != null) {
                            // The new protocol sends the built request as it is; the old one wraps
                            // it in a CR LF pair on both sides, the same form onDescriptorWrite
                            // uses.
                            String data = SecurityHelper.isNewProtocol(settings.category) ? codec.buildRequest(payload) : ("\r\n" + codec.buildRequest(payload) + "\r\n");
                            writeCharacteristic.setValue(data);
                            gatt.writeCharacteristic(writeCharacteristic);
                        } else {
                            Log.d("onServicesDiscovered", "Write Chr not found");
                            endConnection(gatt);
                        }
                    } else {
                        endConnection(gatt);
                    }
                } catch (SecurityException se) {
                    // A permission failure only closes the client, without disconnect or
                    // broadcast, while other exceptions go through endConnection.
                    gatt.close();
                    Log.d("onServicesDiscovered", se.getMessage());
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
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // The first notification carries "<expected length>,<data>"; later ones are
            // appended until the expected length is reached (which the first may reach alone),
            // then the response is written.
            final byte[] data = characteristic.getValue();
            try{
                // Decoded with the platform default charset.
                String value = new String(data);
                if (handshakeExpectedLen == 0) {
                    // For example, "12,abcde" sets the expected length to 12 and stores "abcde",
                    // and a later "fghijkl" brings the length to 12. Text after a second comma is
                    // dropped: "12,ab,cd" keeps "ab". Without a comma nothing is stored, and the
                    // next notification is parsed as a header again. A non-numeric length throws
                    // and is swallowed by the outer catch.
                    final String[] lines = value.split(",");
                    if (lines.length >= 2) {
                        handshakeExpectedLen = Integer.parseInt(lines[0]);
                        authenticationVal = lines[1];
                    }
                }
                else if (authenticationVal != null) {
                    authenticationVal = authenticationVal + value;
                }
                if (authenticationVal != null) {
                    // Neither field is cleared after a response, so a further notification appends
                    // to the data and runs this block again.
                    if (authenticationVal.length() >= handshakeExpectedLen) {
                        try {
                            // Sends the same kind of intent broadcastUpdate builds, with the
                            // data-available action.
                            Intent intent = new Intent(context, BackgroundBluetoothService.GattBackgroundReceiver.class);
                            intent.putExtra("BackgroundGattaction", "com.calvoria.mobileaccess.bluetooth.ACTION_DATA_AVAILABLE");
                            context.sendBroadcast(intent);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // A null answer ends the connection. A non-null one clears authPending, so
                        // its successful write in onCharacteristicWrite finishes the punch.
                        String authResponse = codec.authenticate(payload, authenticationVal);
                        if (authResponse != null) {
                            authPending = false;
                            if (writeCharacteristic != null) {
                                writeCharacteristic.setValue(authResponse);
                                try {
                                    gatt.writeCharacteristic(writeCharacteristic);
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

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            String data;
            // Runs after the subscription descriptor written in onServicesDiscovered, and the
            // status is ignored. The old protocol sends the framed request; the new one starts the
            // handshake.
            if (!SecurityHelper.isNewProtocol(settings.category)) {
                data = "\r\n" + codec.buildRequest(payload) + "\r\n";
            } else {
                // Start the handshake: command byte 1 followed by 8 random bytes.
                authPending = true;
                PunchCipher cipher = codec;
                // Changes codec's own nonce array, which must hold at least nine bytes: index 0
                // gets 1 and indexes 1 to 8 get the random bytes.
                cipher.nonce[0] = 1;
                byte[] random = new byte[8];
                new SecureRandom().nextBytes(random);
                System.arraycopy(random, 0, cipher.nonce, 1, 8);
                data = cipher.buildPacket(184, cipher.nonce);
            }
            if (writeCharacteristic != null) {
                writeCharacteristic.setValue(data);
                try {
                    gatt.writeCharacteristic(writeCharacteristic);
                } catch (SecurityException se) {
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Both mtu and status are ignored, so discovery goes on even when the negotiation
            // failed.
            try {
                gatt.discoverServices();
            } catch (SecurityException se) {
                Log.d("discoverServices", se.getMessage());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // While a handshake is pending, a successful write only waits for
                    // notifications and nothing is closed.
                    if (!authPending) {
                        gatt.disconnect();
                        gatt.close();
                        try {
                            vibrate(context);
                            if (prefs.getBoolean(context.getString(R.string.pref_beep), true)) {
                                // The player sits in a one-element array shared with the
                                // completion listener, so the listener can reach the same
                                // instance.
                                MediaPlayer[] players = new MediaPlayer[1];
                                players[0] = MediaPlayer.create(context, R.raw.beep);
                                players[0].setOnCompletionListener(new MediaPlayerReleaser(players));
                                players[0].start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent here because the client was just closed, the same reason
                        // endConnection broadcasts itself.
                        broadcastUpdate(GattProcess.this, "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_DISCONNECTED");
                        // Callbacks arrive off the main thread, and a Toast needs a looper thread,
                        // so the toast is posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(() -> showToast("Punch recorded."));
                    }
                } else {
                    // Any status other than success marks the session failed before ending it.
                    connected = "false";
                    endConnection(gatt);
                }
            } catch (SecurityException e) {
                gatt.close();
                Log.d("onCharacteristicWrite", "Disconnected");
            }
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    /**
     * Static and takes the process explicitly, so the inner callback passes GattProcess.this.
     * Failures are printed and not rethrown.
     */
    public static void broadcastUpdate(GattProcess process, final String action) {
        try {
            Intent intent = new Intent(process.context, BackgroundBluetoothService.GattBackgroundReceiver.class);
            intent.putExtra("BackgroundGattaction", action);
            process.context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Ends the link from this side; a closed client gets no disconnect callback, so the broadcast is sent here. */
    public final void endConnection(BluetoothGatt gatt) {
        try {
            // Disconnect comes before close, and close frees the client, so the gatt must not be
            // used after this.
            gatt.disconnect();
            gatt.close();
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        broadcastUpdate(this, "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_DISCONNECTED");
    }

    /**
     * Vibrates once for 300 ms, using VibrationEffect on API 26 and above and the older call below
     * that.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(300);
            }
        }
    }

    public final void showToast(String message) {
        Toast toast;
        try {
            // Shows the custom dialog_success layout at the top center, 80 pixels down; any
            // failure, such as a missing view, is printed and no toast appears.
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.dialog_success, null);
            final TextView tv = layout.findViewById(R.id.tvMessage);
            tv.setText(message);
            toast.setView(layout);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80);
            toast.show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
