package net.jalvovia;

import android.content.Context;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * Gives the request queue's disk cache its directory, "volley" under the app's cache directory.
 * The directory is looked up only when the cache first needs it.
 */
public final class CacheDirectorySupplier implements DiskBasedCache.FileSupplier {

    public final Context context;

    public CacheDirectorySupplier(Context context) {
        this.context = context;
    }

    @Override
    public File get() {
        return new File(context.getCacheDir(), "volley");
    }
}
