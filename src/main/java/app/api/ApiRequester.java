/*
 * Builds and queues HTTP requests for the API layer and routes their outcomes to a caller-supplied
 * ApiCallback. sendRequest queues a GET with the parameters in the query string, and
 * sendRequestWithBody queues a POST with a string body. Both store their arguments in public
 * fields before sending. The listeners attached to each request forward results to callback. On an
 * authorization failure they call fetchAccessToken. TokenResponseListener then updates the stored
 * headers and resends from those stored fields. Every send first calls TlsTrustManager.install, so
 * the process-wide HTTPS defaults are set before any request goes out.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import net.jalvovia.RequestQueueFactory;

import model.AuthToken;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

import app.util.MobileAccessUtils;

import java.net.URLEncoder;
import java.util.Map;

public final class ApiRequester implements ApiCallback {
    public Context context;
    /**
     * Always holds the URL as passed in, without the query string, so a resend after a token
     * refresh appends the parameters afresh instead of twice.
     */
    public String requestUrl;
    /**
     * Kept by reference, not copied, and handed on to the request objects; a token-refresh resend
     * uses this same map.
     */
    public Map<String, String> params;
    /**
     * TokenResponseListener edits this map in place to replace the Authorization header, so it
     * must be mutable, and the caller's own map changes with it.
     */
    public Map<String, String> headers;
    public String body;
    /**
     * Receives every outcome; when null, the listeners drop the result after logging it.
     */
    public ApiCallback callback;
    /**
     * Type of the most recent request; the refresh path reads it to resend under the same type,
     * while the listeners carry their own copies.
     */
    public int requestType;

    /**
     * Sends a request to the server with the specified parameters and headers.
     */
    public synchronized void sendRequest(int requestType, String requestUrl, Map<String, String> params, Map<String, String> headers) {
        // Store the request parameters
        this.requestType = requestType;
        this.requestUrl = requestUrl;
        this.params = params;
        this.headers = headers;

        // Install the trust manager and hostname verifier for this request
        try {
            // Runs before every request so the default hostname verifier and socket factory are in
            // place; a failure here is only printed and the request still goes out.
            TlsTrustManager.install();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Create a new request queue and string request
            RequestQueue queue = RequestQueueFactory.newRequestQueue(context);
            ParamResponseListener responseListener = new ParamResponseListener(this, requestType);
            ParamErrorListener errorListener = new ParamErrorListener(this, requestType);
            ParamRequest stringRequest = null;

            // Add the parameters to the request URL
            if (params.entrySet().size() > 0) {
                // Example: URL .../GetVersion with params {deviceid=A B} becomes
                // .../GetVersion?deviceid=A+B& before the last character is trimmed. HashMap
                // iteration fixes no parameter order.
                String urlWithParam = requestUrl + "?";
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Only values are URL-encoded; keys are added as they are, and String.valueOf
                    // turns a null value into the text null.
                    urlWithParam += entry.getKey() + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
                    urlWithParam += "&";
                    System.out.println(entry.getKey());
                }
                // Trims the trailing ampersand; only the local variable changes, so the field
                // keeps the bare URL.
                requestUrl = urlWithParam.substring(0, urlWithParam.length() - 1);
            }

            // Create the string request and add it to the queue
            stringRequest = new ParamRequest(requestUrl, responseListener, errorListener, params, headers);
            // Ten-second timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);

            // Log request details; header values and the query are left out as they carry the
            // access token and the security code
            Log.e("VOLLEY", "URL=" + this.requestUrl);
            Log.e("VOLLEY", "Header=" + stringRequest.getHeaders().keySet());
            Log.e("VOLLEY", "BODY=" + stringRequest.getBody());
        } catch (Exception e) {
        }
    }


    /**
     * Same flow as sendRequest, but queues a POST BodyRequest whose JSON body is the given string.
     * The URL is used as passed, so the parameters reach the request object only through its
     * getParams.
     */
    public synchronized void sendRequestWithBody(int requestType, String requestUrl, Map<String, String> params, String body,
                                                 Map<String, String> headers) {

        this.requestType = requestType;
        this.requestUrl = requestUrl;
        this.params = params;
        this.body = body;
        this.headers = headers;

        try {
            TlsTrustManager.install();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            RequestQueue queue = RequestQueueFactory.newRequestQueue(context);
            BodyResponseListener responseListener = new BodyResponseListener(this, requestType);
            BodyErrorListener errorListener = new BodyErrorListener(this, requestType);

            BodyRequest stringRequest = null;

            // The parameter string is built but the request URL is left unchanged
            if (params.entrySet().size() > 0) {
                String urlWithParam = requestUrl + "?";
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlWithParam += entry.getKey() + "=" + entry.getValue();
                    urlWithParam += "&";
                    System.out.println(entry.getKey());
                }
                urlWithParam.substring(0, urlWithParam.length() - 1);
            }

            stringRequest = new BodyRequest(requestUrl, responseListener,
                    errorListener, params, headers, body);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);

            Log.e("VOLLEY", "URL=" + stringRequest.getUrl());
            // With a null body, getBody returns null and this line throws after the request is
            // already queued; the catch hides it and the request still runs.
            Log.e("VOLLEY", "BODY=" + new String(stringRequest.getBody(), "UTF-8"));
            Log.e("VOLLEY", "Header=" + stringRequest.getHeaders().keySet());
        } catch (Exception e) {
        }
    }

    /**
     * Fetches a new access token using the stored secret key. callbackType goes to
     * TokenResponseListener, which resends through sendRequest for 0 and through
     * sendRequestWithBody for 1, using the fields the last send stored.
     */
    public void fetchAccessToken(int callbackType) {
        // Install the trust manager and hostname verifier
        try {
            TlsTrustManager.install();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Create a new request queue and request to fetch the access token
            RequestQueue queue = RequestQueueFactory.newRequestQueue(context);
            TokenResponseListener responseListener = new TokenResponseListener(this, callbackType);
            TokenErrorListener errorListener = new TokenErrorListener(this);
            // If this yields null, reading secretKey throws and the catch below reports onError.
            AuthToken userData = MobileAccessUtils.loadUserData(context);
            // The secret key travels URL-encoded in the query string, and isadmin is always false.
            TokenRequest stringRequest = new TokenRequest("https://api.service.example/api/security/GetAccessToken?securitycode=" + URLEncoder.encode(String.valueOf(userData.secretKey), "UTF-8") + "&isadmin=false",
                    responseListener, errorListener);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } catch (Exception e) {
            // The pending request cannot be sent again without a token: the caller learns of it
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
        }
    }


    /**
     * The context is used both to create request queues and to load stored user data, so it must
     * stay valid while requests are in flight.
     */
    public ApiRequester(ApiCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Left empty: the listeners call the callback field directly, never these methods.
     */
    @Override
    public void onResponse(String response, int requestType) {
    }

    @Override
    public void onError() {
    }
}
