/*
 * Defines the two outcomes a caller of the API layer is told about: a response string tagged with
 * its request type, or a bare error.
 */
package app.api;

public interface ApiCallback {
    /**
     * Called when the API returns a response.
     *
     * @param response    The response from the API as a String.
     * @param requestType The type of request sent to the API.
     */
    void onResponse(String response, int requestType);

    /**
     * Called when the API returns an error.
     */
    void onError();
}
