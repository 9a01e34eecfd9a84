package net.jalvovia;

import android.content.Context;

import network.CacheDispatcher;
import network.NetworkDispatcher;
import network.RequestQueue;

public final class RequestQueueFactory {
    public static RequestQueue newRequestQueue(Context context) {
        var networkRequestsStack = new BasicNetwork(new HttpStack());
        // The cache keeps the application context, never the passed one.
        var applicationContext = context.getApplicationContext();
        var diskBasedCache = new CacheDirectorySupplier(applicationContext);
        var queue = new RequestQueue(new DiskCache(diskBasedCache), networkRequestsStack);

        // Stop any running dispatchers, then start fresh ones.
        var cacheDispatcher = queue.cacheDispatcher;
        // Existing dispatchers are stopped before new ones start. Otherwise two sets of threads
        // would take from the same queues.
        if (cacheDispatcher != null) {
            cacheDispatcher.quit();
        }
        NetworkDispatcher[] ds = queue.dispatchers;
        int i = 0;
        NetworkDispatcher dispatcher;
        while (i < ds.length) {
            if (ds[i] != null) {
                ds[i].quit = true;
                ds[i].interrupt();
            }
            i++;
        }
        queue.cacheDispatcher = new CacheDispatcher(
            queue.cacheQueue,
            queue.networkQueue,
            queue.cache,
            queue.delivery
        );
        queue.cacheDispatcher.start();
        i = 0;
        // One network dispatcher is started per slot, so the array length sets the thread count.
        while (i < queue.dispatchers.length) {
            dispatcher = new NetworkDispatcher(queue.networkQueue, queue.network, queue.cache, queue.delivery);
            queue.dispatchers[i] = dispatcher;
            dispatcher.start();
            i++;
        }
        return queue;
    }

}
