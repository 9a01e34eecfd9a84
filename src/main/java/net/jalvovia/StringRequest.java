/*
 * A Volley request that decodes the response body as a String and derives its own cache entry from
 * the response headers. parseNetworkResponse returns the text together with a Cache.Entry whose
 * soft and hard expiry come from Cache-Control, or from Date and Expires when Cache-Control is
 * absent. deliverResponse then hands the text to the listener, which it reads under lock.
 */
package net.jalvovia;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends Request<String> {
    /**
     * Guards the read of listener in deliverResponse.
     */
    public final Object lock = new Object();

    public Response.Listener<String> listener;

    @Override
    public final Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the Content-Type header.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default charset.
            parsed = new String(response.data);
        }

        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;

        // Build the cache entry from the caching headers of the response.
        Cache.Entry entry = null;
        if (headers != null) {
            long serverDate = 0;
            long maxAge = 0;
            long staleWhileRevalidate = 0;
            boolean mustRevalidate = false;

            String date = headers.get("Date");
            if (date != null) { serverDate = HttpHeaderParser.parseDateAsEpoch(date); }

            boolean hasCacheControl = false;
            String cc = headers.get("Cache-Control");
            if (cc != null) {
                // Directives are split on commas and trimmed but matched case-sensitively, so
                // "Max-Age=60" is not recognised.
                var pieces  = cc.split(",", 0);
                for (int i = 0; i < pieces.length; i += 1) {
                    String token = pieces[i].trim();
                    if (token.equals("no-cache") || token.equals("no-store")) {
                        // Responses that must not be cached get no cache entry.
                        return Response.success(parsed, null);
                    } else if (token.startsWith("max-age=")) {
                        try {
                            // "max-age=60" leaves "60" after the 8-character prefix; an
                            // unparseable value is ignored and maxAge stays 0.
                            maxAge = Long.parseLong(token.substring(8));
                        } catch (Exception e) {}
                    } else if (token.startsWith("stale-while-revalidate=")) {
                        try {
                            // The prefix is 23 characters; a bad value leaves staleWhileRevalidate
                            // at 0.
                            staleWhileRevalidate = Long.parseLong(token.substring(23));
                        } catch (Exception e) {}
                    } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                        mustRevalidate = true;
                    }
                }
                // Set whenever the header exists, even with no recognised directive, so Expires is
                // then ignored and both expiries become now.
                hasCacheControl = true;
            }

            long serverExpires = 0;
            String expires = headers.get("Expires");
            if (expires != null) { serverExpires = HttpHeaderParser.parseDateAsEpoch(expires); }

            long lastModified = 0;
            String lastModifiedHeader = headers.get("Last-Modified");
            if (lastModifiedHeader != null) { lastModified = HttpHeaderParser.parseDateAsEpoch(lastModifiedHeader); }

            String etag    = headers.get("ETag");

            long finalExpire;
            long softExpire;
            if (hasCacheControl) {
                // With max-age=60 and stale-while-revalidate=30, softExpire is now + 60000 ms and
                // finalExpire now + 90000 ms; must-revalidate drops the 30-second grace.
                softExpire = now + maxAge * 1000;
                if (mustRevalidate) {
                    finalExpire = softExpire;
                } else {
                    finalExpire = softExpire + staleWhileRevalidate * 1000;
                }
            } else {
                // Uses the gap between Expires and Date rather than Expires itself, so server
                // clock skew does not shift expiry: Expires 300 seconds after Date gives now +
                // 300000 ms. No Date, or Expires before Date, gives 0, already expired.
                if (serverDate > 0 && serverExpires >= serverDate) {
                    finalExpire = now + (serverExpires - serverDate);
                } else {
                    finalExpire = 0;
                }
                softExpire = finalExpire;
            }

            // An entry is built whenever headers exist, even with zero expiry, so ETag and
            // Last-Modified stay available for revalidation.
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = etag;
            entry.softTtl = softExpire;
            entry.ttl = finalExpire;
            entry.serverDate = serverDate;
            entry.lastModified = lastModified;
            // Both header forms are kept; NetworkUtils.createNotModifiedResponse prefers
            // allResponseHeaders when merging a 304.
            entry.responseHeaders = headers;
            entry.allResponseHeaders = response.allHeaders;
        }

        // entry is still null when the response has no headers map, so nothing is cached.
        return Response.success(parsed, entry);
    }
    /**
     * Creates a new request with the given method.
     *
     * @param method the request method to use
     * @param url URL to fetch the string at
     * @param listener Listener to receive the String response
     * @param errorListener Error listener
     */
    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public final void deliverResponse(String response) {
        Response.Listener<String> listener;
        synchronized (lock) {
            // Only the read is locked; the callback itself runs outside the lock.
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
