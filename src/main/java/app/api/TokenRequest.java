/*
 * GET for the access token. The security code travels in the URL built by fetchAccessToken, so
 * this request sends no headers and no parameters, and it declares a JSON content type.
 */
package app.api;

import net.jalvovia.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TokenRequest extends StringRequest {

    public TokenRequest(String requestUrl, TokenResponseListener listener, TokenErrorListener errorListener) {
        super(Method.GET, requestUrl, listener, errorListener);

    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() {
        // Always empty, so no stale Authorization header goes with the token request.
        return Collections.<String, String>emptyMap();
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<String, String>();
    }

}
