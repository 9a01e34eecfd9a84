/*
 * Builds a Volley RequestQueue from a HurlStack-backed network and a DiskBasedCache whose
 * directory comes from CacheDirectorySupplier, then starts it before returning.
 */
package net.jalvovia;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public final class RequestQueueFactory {
    public static RequestQueue newRequestQueue(Context context) {
        var networkRequestsStack = new BasicNetwork(new HurlStack());
        // The cache supplier is given the application context, not the one passed in.
        var applicationContext = context.getApplicationContext();
        var diskBasedCache = new CacheDirectorySupplier(applicationContext);
        var queue = new RequestQueue(new DiskBasedCache(diskBasedCache), networkRequestsStack);

        // Stop any running dispatchers, then start fresh ones.
        queue.start();
        return queue;
    }

}
