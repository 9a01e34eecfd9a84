/*
 * GET request built by sendRequest on a URL that already contains the query string. It hands back
 * the caller's headers, or an empty map when they are null, and the parameter map it was given.
 */
package app.api;

import android.util.Log;

import net.jalvovia.StringRequest;

import java.util.Collections;
import java.util.Map;

/**
 * This class is responsible for making a string request.
 */
public final class ParamRequest extends StringRequest {

    private final Map params; // The parameters to be sent with the request.
    private final Map headers; // The headers to be sent with the request.

    /**
     * Constructor for the ParamRequest class.
     *
     * @param requestUrl    The URL to send the request to.
     * @param listener      The listener for the response.
     * @param errorListener The listener for errors.
     * @param params        The parameters to be sent with the request.
     * @param headers       The headers to be sent with the request.
     */
    public ParamRequest(String requestUrl, ParamResponseListener listener, ParamErrorListener errorListener,
                        Map params, Map headers) {
        super(Method.GET, requestUrl, listener, errorListener);
        this.params = params;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A null header map is replaced by an empty map, so this never returns null.
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    public Map<String, String> getParams() {
        // Logs only the parameter names; params must be non-null here, or keySet throws.
        Log.e("parameter", String.valueOf(params.keySet()));
        return params;
    }
}
