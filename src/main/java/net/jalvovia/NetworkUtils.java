/*
 * Helpers around Volley's network layer. createNotModifiedResponse turns a 304 reply into a full
 * NetworkResponse, taking the body from the request's cache entry and merging cached headers
 * beneath the fresh ones. logResponse reports responses in debug mode or when slow.
 * readStreamToBytes drains a stream through pool-borrowed buffers into a
 * PooledByteArrayOutputStream and hands those buffers back to the pool when done.
 */
package net.jalvovia;

import com.android.volley.Cache;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Helpers for building, logging and reading HTTP responses.
 */
public final class NetworkUtils {

    public static final class NameValue {
        public final String name;
        public final NetworkError value;

        public NameValue(String name, NetworkError value) {
            this.name  = name;
            this.value = value;
        }
    }

    /** Creates the content of a 304 response from our cached data and network response. */
    public static NetworkResponse createNotModifiedResponse(
            Request<?> request, long responseDate, List<Header> responseHeaders) {

        // Without a cache entry only the network headers are returned.
        Cache.Entry entry = request.getCacheEntry();
        if (entry == null) {
            // The result still has status 304 and notModified set, but its data is null.
            return new NetworkResponse(HttpURLConnection.HTTP_NOT_MODIFIED, null, true, responseDate, responseHeaders);
        }

        // Case-insensitive, so a fresh "etag" header hides a cached "ETag".
        TreeSet<String>responseHeaderNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        if (!responseHeaders.isEmpty()) {
            for (Header header : responseHeaders) {
                responseHeaderNames.add(header.getName());
            }
        }

        // Network headers go in first and win; cached ones are added only under names the server
        // did not resend.
        ArrayList<Header> mergedHeaders = new ArrayList(responseHeaders);

        List<Header> cacheEntryHeaders = entry.allResponseHeaders;
        // The full cached header list, which can hold repeated names, is preferred; the
        // single-valued map is used only when that list is null.
        if (cacheEntryHeaders != null) {
            if (!cacheEntryHeaders.isEmpty()) {
                for (Header header : entry.allResponseHeaders) {
                    if (!responseHeaderNames.contains(header.getName())) {
                        mergedHeaders.add(header);
                    }
                }
            }
        } else if (!entry.responseHeaders.isEmpty()) {
            for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                if (!responseHeaderNames.contains(header.getKey())) {
                    mergedHeaders.add(new Header(header.getKey(), (String)header.getValue()));
                }
            }
        }

        return new NetworkResponse(
                HttpURLConnection.HTTP_NOT_MODIFIED,
                entry.data,
                true,
                responseDate,
                mergedHeaders);
    }

    /** Logs a response from reading network contents. */
    public static void logResponse(long requestLifetime, Request<?> request, byte[] contents, int statusCode) {
        // Logs every response when VolleyLog.DEBUG is set, and otherwise only when requestLifetime
        // exceeds 3000.
        if (VolleyLog.DEBUG || requestLifetime > 3000) {
            VolleyLog.d("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
                    request, requestLifetime, contents != null ? contents.length : "null", statusCode,
                    request.getRetryPolicy().getCurrentRetryCount());
        }
    }

    /** Reads the whole stream into a byte array using pooled buffers, then closes the stream. */
    public static byte[] readStreamToBytes(InputStream in, int contentLength, ByteArrayPool pool) throws IOException{
        // Starts from a pooled buffer of contentLength bytes, or 256 if that is larger, so an
        // accurate length avoids regrowth.
        PooledByteArrayOutputStream bytes = new PooledByteArrayOutputStream(pool, contentLength);
        byte[] buffer = null;
        int count;
        try {
            // A 1024-byte read chunk borrowed from the pool; each read appends only the count
            // bytes it actually got.
            buffer = pool.getBuf(1024);
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // toByteArray copies out exactly the written bytes, so the pooled buffers can go back
            // to the pool in finally.
            return bytes.toByteArray();
        } finally {
            try {
                // The stream is closed on success and failure alike; a close error is only logged
                // and does not replace the result.
                in.close();
            } catch (IOException ioe) {
                VolleyLog.e("Error occurred when closing InputStream");
            }
            pool.returnBuf(buffer);
            bytes.close();
        }
    }

}
