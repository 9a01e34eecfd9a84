/*
 * Static entry points for the individual API calls. Each one first checks for a network connection
 * and gives up quietly when there is none. It then fills a parameter map, starts with an empty
 * header map, and sends a GET through a fresh ApiRequester. The responder receives the reply
 * tagged with the request type: either the caller's value or a fixed one (9 for client settings, 6
 * for the version). Loading the class also builds a ConfigBuilder with enabled set to true.
 */
package app.api;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.calvoria.mobileaccess.activity.VerifactionActivity;

import config.ConfigBuilder;

import app.util.MobileAccessUtils;

import java.util.HashMap;
import java.util.Map;

public final class ApiRequests {

    /**
     * Assigned 0 in the static block below.
     */
    public static final int DEFAULT_VALUE;

    // Builds the default configuration when the class is loaded
    static {
        DEFAULT_VALUE = 0;
        // The builder and its build result are not kept anywhere here.
        ConfigBuilder spec = new ConfigBuilder();
        spec.enabled = true;
        spec.build();
    }

    /**
     * Method to check the status of a device ID with an API
     *
     * @param context     Context of the calling activity or service
     * @param requestType Type of the API request
     * @param deviceId    ID of the device whose status is to be checked
     * @param responder   Callback listener to receive the API response
     */
    public static void getDeviceIdStatus(Context context, int requestType, String deviceId, ApiCallback responder) {

        // Check device network connection and return if not available
        if (!MobileAccessUtils.isNetworkAvailable(context, false)) {
            MobileAccessUtils.dismissProgressDialog();
            return;
        }

        // Create parameters and headers for the API request
        Map<String, String> params = new HashMap<>();
        // Headers start empty; an Authorization header is added only when TokenResponseListener
        // refreshes the token after an authorization failure.
        Map<String, String> headers = new HashMap<>();
        params.put("deviceid", deviceId);

        // Send the API request
        String url = "https://api.service.example/api/security/GetDeviceIdStatus";
        // A new requester per call keeps each request's stored URL, params and headers apart,
        // which the token-refresh resend depends on.
        ApiRequester requester = new ApiRequester(responder, context);
        requester.sendRequest(requestType, url, params, headers);
    }

    /**
     * Method to get client settings from an API
     *
     * @param context   Context of the calling activity or service
     * @param clientId  ID of the client whose settings are to be retrieved
     * @param responder Callback listener to receive the API response
     */
    public static void getClientSettings(Context context, String clientId, ApiCallback responder) {

        // Check device network connection and return if not available
        if (!MobileAccessUtils.isNetworkAvailable(context, false)) {
            MobileAccessUtils.dismissProgressDialog();
            return;
        }

        // Create parameters and headers for the API request
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("clientId", clientId);

        // Send the API request
        String url = "https://api.service.example/api/User/GetClientSettings";
        ApiRequester requester = new ApiRequester(responder, context);
        // The fixed type 9 is what the responder receives alongside the reply.
        requester.sendRequest(9, url, params, headers);
    }

    /**
     * Method to get the current version of the app from an API.
     *
     * @param context   Context of the calling activity or service.
     * @param responder Callback listener to receive the API response.
     */
    public static void getVersion(AppCompatActivity context, ApiCallback responder) {

        // Check if there is an available network connection.
        if (!MobileAccessUtils.isNetworkAvailable(context, false)) {
            // Unlike the other calls, this one dismisses no progress dialog when offline.
            return;
        }

        // Create new empty parameters and header maps for the API request.
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();

        String url = "https://api.service.example/api/security/GetVersion";
        ApiRequester requester = new ApiRequester(responder, context);

        // Send the API request.
        requester.sendRequest(6, url, params, headers);

    }

    /**
     * Sends a request to the backend server to verify a user's security code.
     *
     * @param context     the context of the app
     * @param requestType the type of request to be sent
     * @param securityCd  the security code to be verified
     * @param deviceid    the device ID to be verified
     * @param responder   the callback to be notified when the response is received
     */
    public static void verifySecurityCode(VerifactionActivity context, int requestType, String securityCd, String deviceid, ApiCallback responder) {

        // Check if a network connection is available before sending the request
        if (!MobileAccessUtils.isNetworkAvailable(context, false)) {
            MobileAccessUtils.dismissProgressDialog();
            return;
        }

        // Prepare the HTTP headers and parameters for the request
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        // Both values go URL-encoded into the query string, and a null value is sent as the text
        // null.
        params.put("securitycode", securityCd);
        params.put("deviceid", deviceid);

        // Send the request to the backend server
        String url = "https://api.service.example/api/Security/VerifySecurityCodeUser";
        ApiRequester requester = new ApiRequester(responder, context);
        requester.sendRequest(requestType, url, params, headers);
    }

}
