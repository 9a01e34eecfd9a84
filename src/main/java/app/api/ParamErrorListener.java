/*
 * Handles failures of GET parameter requests. An authorization failure starts a token fetch that
 * resends the request. Any other error goes to the requester's callback as onError, and is dropped
 * when there is no callback.
 */
package app.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ParamErrorListener implements Response.ErrorListener {

    private final ApiRequester requester;
    private final int requestType;

    // Constructor to initialize the ApiRequester and requestType for this listener
    public ParamErrorListener(ApiRequester requester, int requestType) {
        this.requester = requester;
        this.requestType = requestType;
    }

    // Callback method to handle the error that occurred during the API request
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("RequestType->Error", requestType + "->" + error.toString());
        if (error instanceof AuthFailureError) {
            // If the error is an AuthFailureError, fetch the access token
            requester.fetchAccessToken(0);
        } else {
            // Otherwise, invoke the callback method's onError()
            if (requester.callback != null) {
                requester.callback.onError();
            }
        }
    }
}
