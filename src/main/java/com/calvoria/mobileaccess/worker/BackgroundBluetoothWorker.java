package com.calvoria.mobileaccess.worker;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.prefs.AppPreferences;

import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.service.BackgroundBluetoothService;

/**
 * Enqueued by BackgroundReceiver when BackgroundBluetoothService is destroyed: starts the service
 * again while background mode is on (unset counts as on, as everywhere else).
 */
public class BackgroundBluetoothWorker extends Worker {

    public BackgroundBluetoothWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        if (new AppPreferences(context).getBoolean(context.getString(R.string.pref_bluetooth_backgrnd), true)) {
            ContextCompat.startForegroundService(context, new Intent(context, BackgroundBluetoothService.class));
        }
        return Result.success();
    }
}
