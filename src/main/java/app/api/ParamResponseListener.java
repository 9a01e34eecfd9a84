/*
 * Passes the raw response string of a GET parameter request to the requester's callback. It tags
 * the response with the request type captured when the request was built. When there is no
 * callback, the response is only logged.
 */
package app.api;

import android.util.Log;

import com.android.volley.Response;

public final class ParamResponseListener implements Response.Listener<String> {

    private final ApiRequester requester;
    private final int requestType;

    // Constructor to initialize the ApiRequester and requestType for this listener
    public ParamResponseListener(ApiRequester requester, int requestType) {
        this.requester = requester;
        this.requestType = requestType;
    }

    // Callback method to handle the response received from the API request
    @Override
    public void onResponse(String response) {
        Log.e("RequestType->Response", requestType + "->" + response);
        // Reads the callback from the requester at response time, so the current callback is the
        // one notified.
        if (requester.callback != null) {
            // Invoke the callback method's onResponse() with the response and requestType
            requester.callback.onResponse(response, requestType);
        }
    }
}
