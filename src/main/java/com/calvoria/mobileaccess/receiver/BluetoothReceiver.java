/*
 * Reacts to Bluetooth adapter broadcasts. A state-change action is only logged, with an extra log
 * line when the adapter turns on. For any other action, a state extra that reports off leads to a
 * check of whether Bluetooth is enabled.
 */
package com.calvoria.mobileaccess.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.MobileAccessUtils;

public class BluetoothReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.e("In", "BluetoothReceiver1");

        if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            Log.e("In", "BluetoothReceiver2");

            // -1 is used when the extra is absent. It matches neither STATE_ON nor STATE_OFF, so
            // such intents do nothing beyond logging.
            final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,-1);

            if(bluetoothState == BluetoothAdapter.STATE_ON) {
                Log.e("In", "BluetoothReceiverON");
            }
        } else
        {
            final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,-1);

            if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                MobileAccessUtils.isBluetoothEnabled();

            }
        }
    }
}
