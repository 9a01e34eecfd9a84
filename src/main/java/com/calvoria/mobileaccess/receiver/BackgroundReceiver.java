/*
 * Turns any broadcast it receives into background work: each onReceive builds a new one-time
 * request for BackgroundBluetoothWorker and gives it to WorkManager, so the work can outlive the
 * receiver's short call.
 */
package com.calvoria.mobileaccess.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.calvoria.mobileaccess.worker.BackgroundBluetoothWorker;

import java.util.Collections;

public class BackgroundReceiver extends BroadcastReceiver {

    public String logTag = "MyReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d(logTag,"onReceive called");
        WorkManager workManager = WorkManager.getInstance(context);

        // No constraints or unique name are set, so each broadcast enqueues its own run.
        OneTimeWorkRequest mWorkRequest = new OneTimeWorkRequest.Builder(BackgroundBluetoothWorker.class).build();
        workManager.enqueue(Collections.singletonList(mWorkRequest));
    }
}
