/*
 * Runs the one-time-password step: on creation it requests an OTP for this device, and a
 * successful reply starts a resend countdown sized from the server's validity. verifyOtp sends the
 * typed code with the device id; a successful reply stores the returned token and opens
 * OtpSuccessActivity. Both requests go through ApiRequester with this activity as callback, so
 * onResponse tells replies apart by request code 3 or 4, with 6 for the update check made on
 * resume. A progress dialog is shown before each request and dismissed in onResponse or onError.
 */
package com.calvoria.mobileaccess.activity;

import android.os.Bundle;
import android.view.View;

import com.calvoria.mobileaccess.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiRequester;
import app.api.ApiRequests;
import app.binding.OtpBinding;
import app.handlers.ViewClickHandler;
import app.ui.listeners.OtpCountdownTimer;
import app.ui.listeners.OtpExitCallback;
import app.ui.listeners.OtpResendClickListener;
import model.AuthToken;
import app.prefs.AppPreferences;
import app.util.MobileAccessUtils;

public class OtpActivity extends AppCompatActivity implements ApiCallback {

    public static final int DEFAULT_STATE = 0;
    public AppPreferences prefs;
    public OtpActivity activity;
    public OtpCountdownTimer resendTimer;
    public OtpBinding binding;
    public boolean otpSent = false;
    public boolean updatePrompted = false;
    /**
     * Countdown length in minutes; it stays 2 until an OTP reply replaces it.
     */
    public int validMinutes = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_otp, null, false);
        setContentView(binding.getRoot());
        prefs = new AppPreferences(this);
        activity = OtpActivity.this;

        binding.rplVerify.setOnClickListener(new ViewClickHandler(2, this));
        binding.rplResend.setOnClickListener(new OtpResendClickListener(this));

        // The first timer is built from the default 2 minutes (120000 ms) and cancelled right
        // away; the timer that actually runs is started when the OTP reply arrives.
        resendTimer = new OtpCountdownTimer(activity, validMinutes * 60 * 1000);
        requestOtp();
        resendTimer.cancel();
        binding.tvVerify.setText("Confirm");
        binding.loTimer.setVisibility(View.VISIBLE);
        otpSent = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!updatePrompted) {
            ApiRequests.getVersion(activity, this);
        }
    }

    @Override
    public final void onResponse(String response, int requestCode) {
        // The progress dialog is dismissed for every reply before parsing, so a malformed reply
        // still clears it; parse errors are only logged.
        MobileAccessUtils.dismissProgressDialog();
        try {
            boolean isSuccess = false;
            switch (requestCode) {
                case 3: {
                    JSONObject json = new JSONObject(response);
                    isSuccess = json.getBoolean("isSuccess");

                    if (isSuccess) {// run the timer one minute shorter than the server's validity, at least one minute
                        // Example: otpValidMin 5 gives a 4-minute timer of 240000 ms, while 1 or 0
                        // drops below 1 and is raised to 1 minute, 60000 ms.
                        validMinutes = json.getInt("otpValidMin");
                        validMinutes -= 1;
                        if (validMinutes < 1) {
                            validMinutes = 1;
                        }
                        // The running timer is cancelled before it is replaced, so the earlier
                        // countdown does not keep running alongside the new one.
                        if (resendTimer != null) {
                            resendTimer.cancel();
                        }
                        resendTimer = new OtpCountdownTimer(activity, validMinutes * 60 * 1000);
                        resendTimer.cancel();
                        resendTimer.start();
                        binding.tvVerify.setText("Confirm");
                        binding.loTimer.setVisibility(View.VISIBLE);
                        otpSent = true;
                        binding.rplResend.setVisibility(View.VISIBLE);
                    } else {
                        // A failed OTP request closes this screen.
                        finish();
                    }
                    break;
                }
                case 4: {
                    JSONObject json = new JSONObject(response);
                    isSuccess = json.getBoolean("isSuccess");
                    String message;

                    if (isSuccess) {
                        binding.tvWrongOtp.setVisibility(View.GONE);
                        // On success the whole reply is parsed into AuthToken, the stored client
                        // id is cleared, the user is marked verified and saved, and
                        // OtpSuccessActivity is launched.
                        AuthToken respAuthToken = new GsonBuilder().serializeNulls().create().fromJson(response, AuthToken.class);
                        prefs.putString(getString(R.string.client_id), null);

                        prefs.putBoolean("MOBILE_VERIFIED", true);
                        // The success screen shows this number masked.
                        prefs.putString("MOBILE_NO", respAuthToken.mobileNumber);
                        MobileAccessUtils.saveUserData(activity, respAuthToken);

                        MobileAccessUtils.launchActivity(this, OtpSuccessActivity.class, true, true);

                    } else {
                        // On failure the server's message is shown and the user stays on this
                        // screen to retry.
                        message = json.getString("message");
                        MobileAccessUtils.showAlert(activity, message);
                    }
                    break;
                }

                case 6: {
                    JSONObject json = new JSONObject(response);
                    isSuccess = json.getBoolean("isSuccess");
                    if (isSuccess) {
                        int androidVersionUser = json.getInt("androidVersionUser");
                        // Example: androidVersionUser 80 prompts once, with OtpExitCallback
                        // handling its button; once updatePrompted is set, later replies are
                        // ignored.
                        if (androidVersionUser > 79) {
                            if (!updatePrompted) {
                                String title = json.getString("title");
                                String updateMsg = json.getString("updateMessage");
                                MobileAccessUtils.showAlertDialog(activity, title, updateMsg, "Update", null, new OtpExitCallback(this), 0);
                                updatePrompted = true;
                            }
                        }
                    }
                    break;
                }

                default:
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onError() {
        MobileAccessUtils.dismissProgressDialog();
        MobileAccessUtils.showAlert(activity, "Unable to connect to the server, please try after sometime");
    }

    public final void requestOtp() {
        MobileAccessUtils.showProgressDialog(activity);
        // With the fixed invitation code stored, no OTP is generated and verification runs
        // directly.
        if (prefs.getString("INVITATION_CODE", "").equals("YOUR_DEMO_INVITATION_CODE")) {
            verifyOtp();
        } else {
            String deviceID = MobileAccessUtils.getDeviceId(activity);
            // Offline, the progress dialog is dismissed and no request is sent.
            if (!MobileAccessUtils.isNetworkAvailable(activity, false)) {
                MobileAccessUtils.dismissProgressDialog();
            } else {
                HashMap<String, String> params = new HashMap<>();
                HashMap<String, String> headers = new HashMap<>();
                params.put("deviceid", deviceID);
                new ApiRequester(this, activity).sendRequest(3, "https://api.service.example/api/OTP/GenerateOTPUser", params, headers);
            }
        }
    }

    public final void verifyOtp() {
        MobileAccessUtils.showProgressDialog(activity);
        String deviceID = MobileAccessUtils.getDeviceId(activity);
        String key = prefs.getString("INVITATION_CODE", "");
        // For the fixed invitation code, the code itself is sent as the device id.
        if (key.equals("YOUR_DEMO_INVITATION_CODE")) {
            deviceID = key;
        }

        // The OTP is whatever pinView holds at this moment; empty input is sent as it is.
        String otp = binding.pinView.getText().toString();
        if (!MobileAccessUtils.isNetworkAvailable(activity, false)) {
            MobileAccessUtils.dismissProgressDialog();
        } else {
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> headers = new HashMap<>();
            params.put("deviceid", deviceID);
            params.put("otp", otp);
            new ApiRequester(this, activity).sendRequest(4, "https://api.service.example/api/OTP/VerifyOTPUser", params, headers);
        }
    }
}
