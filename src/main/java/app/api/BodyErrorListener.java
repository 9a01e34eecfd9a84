/*
 * Handles failures of POST body requests. An authorization failure starts a token fetch whose
 * success resends the same body request. Any other error is reported to the requester's callback
 * as onError, or dropped when there is no callback.
 */
package app.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class BodyErrorListener implements Response.ErrorListener {

    private final ApiRequester requester;
    private final int requestType;

    /**
     * Constructor to initialize the ApiRequester and requestType for this listener.
     *
     * @param requester   the ApiRequester instance
     * @param requestType the request type
     */
    public BodyErrorListener(ApiRequester requester, int requestType) {
        this.requester = requester;
        this.requestType = requestType;
    }

    /**
     * Callback method to handle the error that occurred during the API request.
     *
     * @param error the error
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Every failure is logged with the request type before it is handled.
        Log.e("RequestType->Error", requestType + "->" + error.toString());
        if (error instanceof AuthFailureError) {

            // If the error is an AuthFailureError, fetch the access token
            requester.fetchAccessToken(1);

        } else {
            // Otherwise, invoke the callback method's onError()
            if (requester.callback != null) {
                requester.callback.onError();
            }
        }
    }
}
