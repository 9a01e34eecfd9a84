package com.calvoria.mobileaccess.service;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.calvoria.mobileaccess.worker.BackgroundBluetoothWorker;

import java.io.IOException;

/**
 * Starts BackgroundBluetoothService where no Context is at hand (the settings screen calls it off the
 * UI thread): it enqueues the same BackgroundBluetoothWorker run as BackgroundReceiver does, and the
 * worker starts the service while background mode is on.
 */
public class BluetoothHelperService {

    public void startServiceManually() throws IOException {
        WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(BackgroundBluetoothWorker.class).build());
    }
}
