/*
 * POST request that carries a caller-supplied string as a UTF-8 body with a JSON content type,
 * together with the caller's headers and parameters. ApiRequester.sendRequestWithBody creates it
 * with BodyResponseListener and BodyErrorListener attached. Headers, parameters and body are
 * returned as given, except that null headers become an empty map and a null body gives no bytes.
 */
package app.api;

import android.util.Log;

import net.jalvovia.StringRequest;

import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * This class is responsible for making a string request.
 *
 */
public final class BodyRequest extends StringRequest {

    private final Map params; // The parameters to be sent with the request.
    private final Map headers; // The headers to be sent with the request.
    private final String body; // The body to be sent with the request.

    /**
     * Constructor for the BodyRequest class.
     *
     * @param requestUrl     The URL to send the request to.
     * @param listener       The listener for the response.
     * @param errorListener  The listener for errors.
     * @param params         The parameters to be sent with the request.
     * @param headers        The headers to be sent with the request.
     * @param body           The body to be sent with the request.
     */
    public BodyRequest(String requestUrl, BodyResponseListener listener, BodyErrorListener errorListener, Map params, Map headers, String body) {
        super(Method.POST, requestUrl, listener, errorListener);
        this.params = params;
        this.headers = headers;
        this.body = body; // Set the body
    }

    @Override
    public String getBodyContentType() {
        // Declares JSON whatever the body string contains; the string is sent unchanged.
        return "application/json; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() {
        // A null header map is replaced by an empty map, so this never returns null.
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    public Map<String, String> getParams() {
        Log.e("parameter", String.valueOf(params));
        // Returns the map it was given, which may be null.
        return params;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body yields null, which means no body bytes.
            return body == null ? null : body.getBytes("utf-8"); // Get the body in UTF-8 encoding.
        } catch (UnsupportedEncodingException uee) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    body, "utf-8"); // Log an error message.
            return null; // Return null if the encoding is not supported.
        }
    }

}
