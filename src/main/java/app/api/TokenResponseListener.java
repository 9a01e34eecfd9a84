/*
 * Completes a token refresh. It parses the reply as JSON, and when isSuccess is true it stores the
 * new token and replaces the Authorization header in the requester's stored header map. It then
 * resends the original request. The requestType here is the flag chosen by the error listener, 0
 * for sendRequest and 1 for sendRequestWithBody; the API request type used for the resend comes
 * from the requester.
 */
package app.api;

import model.AuthToken;

import com.android.volley.Response;

import org.json.JSONObject;

import app.util.MobileAccessUtils;

public final class TokenResponseListener implements Response.Listener<String> {

    private final ApiRequester requester;
    private final int requestType;

    // Constructor to initialize the ApiRequester and requestType for this listener
    public TokenResponseListener(ApiRequester requester, int requestType) {
        this.requester = requester;
        this.requestType = requestType;

    }

    // Callback method to handle the response received from the API request
    @Override
    public void onResponse(String response) {
        try {
            JSONObject jresponse = new JSONObject(response);
            // A reply that is not JSON, or lacks isSuccess or token, throws JSONException and ends
            // in onError.
            if (jresponse.getBoolean("isSuccess")) {

                AuthToken userData = MobileAccessUtils.loadUserData(requester.context);
                userData.token = jresponse.getString("token");
                MobileAccessUtils.saveUserData(requester.context, userData);
                // requester.headers must be non-null and mutable; otherwise this throws and the
                // catch reports onError.
                requester.headers.remove("Authorization");
                // The token is read back from storage, not taken from the reply; for example, a
                // stored token abc gives the header value Bearer abc.
                requester.headers.put("Authorization", "Bearer " + MobileAccessUtils.loadUserData(requester.context).token);
                // If requestType is 1, sendRequestWithBody() is called
                if (requestType == 1) {
                    // The resend reuses the same requester, so any further authorization failure
                    // starts another fetch and resend.
                    requester.sendRequestWithBody(requester.requestType, requester.requestUrl,
                            requester.params, requester.body, requester.headers);
                }
                // If requestType is 0, sendRequest() is called
                else if (requestType == 0) {
                    requester.sendRequest(requester.requestType, requester.requestUrl,
                            requester.params, requester.headers);
                }
            } else {
                // If the response was not successful, onError() is called
                if (requester.callback != null) {
                    requester.callback.onError();
                }
            }

        } catch (Exception e) {
            // A malformed reply or missing stored data ends the request with onError()
            e.printStackTrace();
            if (requester.callback != null) {
                requester.callback.onError();
            }
        }

    }
}
