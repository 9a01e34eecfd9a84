/*
 * Ends a token fetch that failed by reporting onError to the requester's callback. The original
 * request is not resent, and nothing happens when there is no callback.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class TokenErrorListener implements Response.ErrorListener {

    private final ApiRequester requester;

    // Constructor to initialize the ApiRequester instance for this listener
    public TokenErrorListener(ApiRequester requester) {
        this.requester = requester;

    }

    // Callback method to handle the error that occurred during the API request
    @Override
    public void onErrorResponse(VolleyError error) {
        // If an error occurs while fetching the access token, invoke the callback method's onError()
        if (requester.callback != null) {
            requester.callback.onError();
        }
    }
}
