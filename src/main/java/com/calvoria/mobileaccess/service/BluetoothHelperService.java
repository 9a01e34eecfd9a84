/*
 * One call that starts BackgroundBluetoothService. ContextCompat uses startForegroundService on
 * Android 8 and later and startService before that; on the newer path, the service must call
 * startForeground soon after starting, or the system treats it as an error.
 */
package com.calvoria.mobileaccess.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import java.io.IOException;

/**
 * Starts BackgroundBluetoothService for the settings screen, which calls it off the UI thread. The
 * service goes to the foreground as soon as it is created.
 */
public class BluetoothHelperService {

    private final Context context;

    public BluetoothHelperService(Context context) {
        this.context = context;
    }

    public void startServiceManually() throws IOException {
        ContextCompat.startForegroundService(context, new Intent(context, BackgroundBluetoothService.class));
    }
}
