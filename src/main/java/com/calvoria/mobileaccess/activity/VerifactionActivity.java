/*
 * Collects an invitation code and checks it with the server. onCreate wires the verify button, and
 * fillInvitationCode can fill the field and rewire the button to validate before sending.
 * sendVerificationRequest sends the code as request 1 with the app's device id; if the server
 * rejects it, onResponse retries once as request 7 using ANDROID_ID. Either success saves the
 * trimmed code under INVITATION_CODE and opens OtpActivity. Meanwhile onResume asks for version
 * info until updatePrompted records that an update dialog has been shown.
 */
package com.calvoria.mobileaccess.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.reciever.ReferrerCatcher;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiRequests;
import app.binding.InvitationBinding;
import app.handlers.ViewClickHandler;
import app.ui.listeners.VerificationExitCallback;
import app.prefs.AppPreferences;
import app.util.MobileAccessUtils;

@SuppressLint("SetTextI18n")
public class VerifactionActivity extends AppCompatActivity implements ApiCallback {

    //--------------------------------------------Global variables and Constants-------------------------------------------------//
    public AppPreferences                  prefs;
    public InvitationBinding               binding;
    public VerifactionActivity             activity;
    /**
     * Set once the update dialog appears. It stops onResume from requesting the version again and
     * keeps a second dialog from opening.
     */
    public          boolean                updatePrompted = false;
    public final static int                ZERO = 0;

    //--------------------------------------------Lifecycle-------------------------------------------------//
    /**
     * <p>Sets up the layout, the preferences and the verify button.</p>
     *
     * @param savedInstanceState : The saved instance state consists all saved values.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        binding = DataBindingUtil.inflate( layoutInflater, R.layout.activity_verifaction, null, false );
        setContentView( binding.getRoot() );
        prefs = new AppPreferences( this );
        activity = this;
        binding.rplVerify.setOnClickListener(new ViewClickHandler(3,this));
        // ReferrerCatcher's static reference is set to this instance before reportReferrer is
        // called with it.
        ReferrerCatcher.verifactionActivity = this;
        ReferrerCatcher.reportReferrer(this);
    }

    /**
     * Puts a received code into the field with each space replaced by '+'; for example, "ab cd"
     * becomes "ab+cd". It then moves the cursor to the end, hides the keyboard if a view has
     * focus, and replaces the earlier click handler with one that validates before sending.
     */
    public final void fillInvitationCode(String code){
        binding.etInvitationCode.setText(code.replace(" ","+"));
        binding.etInvitationCode.setSelection(binding.etInvitationCode.length());
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        binding.rplVerify.setOnClickListener(view -> {
            if (isInvitationCodeValid())
                sendVerificationRequest();
        });

    }

    //--------------------------------------------Verification request maker-------------------------------------------------//
    /**
     * <p>Creates and sends a verification request to the server.</p>
     */
    public final void sendVerificationRequest() {
        // Without network, nothing is sent and no progress dialog appears.
        if (MobileAccessUtils.isNetworkAvailable(activity, true)) {
            MobileAccessUtils.showProgressDialog(activity);
            // Request code 1 identifies this reply in onResponse. The field text is sent as typed,
            // while onResponse saves the trimmed text.
            ApiRequests.verifySecurityCode(activity, 1,
                    binding.etInvitationCode.getText().toString(),  MobileAccessUtils.getDeviceId(activity), this);
        }
    }

    @Override
    public final void onResume(){
        super.onResume();
        if (!updatePrompted)
            ApiRequests.getVersion(activity, this);
    }
    //--------------------------------------------Validate entries & form submission-------------------------------------------------//
    /**
     * <p>Checks that an invitation code was entered.</p>
     *
     * @return true if the invitation code is not empty
     */
    public final boolean isInvitationCodeValid() {
        boolean result = true;
        // The text is trimmed, so a code made only of spaces counts as empty.
        String invitationCode = binding.etInvitationCode.getText().toString().trim();

        if (invitationCode.isEmpty()) {
            result = false;
            MobileAccessUtils.showAlert(activity, "Please enter invitation code");
        }
        return result;
    }

    @Override
    public final void onResponse(String response, int from) {
        MobileAccessUtils.dismissProgressDialog();
        switch (from) {
            case 6:
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("isSuccess") ){

                            // Prompts only when the server's androidVersionUser is above 79 (80
                            // prompts, 79 does not), and only once per activity instance.
                            if( jsonObject.getInt("androidVersionUser")> 79 && !updatePrompted) {
                                MobileAccessUtils.showAlertDialog(activity, jsonObject.getString("title"),
                                        jsonObject.getString("updateMessage"), "Update", null, new VerificationExitCallback(this), 0);
                                updatePrompted = true;
                            }

                        }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            break;

            case 1:
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("isSuccess") ){
                        prefs.putString("INVITATION_CODE", binding.etInvitationCode.getText().toString().trim());
                        MobileAccessUtils.launchActivity(this, OtpActivity.class, false, false);
                    }
                    else
                    {
                        // When the app's device id is rejected, the same code is retried as
                        // request 7 using ANDROID_ID. The dismiss is repeated before a new
                        // progress dialog is shown.
                        MobileAccessUtils.dismissProgressDialog();
                        if (MobileAccessUtils.isNetworkAvailable(activity, true)) {
                            MobileAccessUtils.showProgressDialog(activity);
                            ApiRequests.verifySecurityCode(activity, 7,
                                    binding.etInvitationCode.getText().toString(),
                                    Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                                    this);
                        }
                    }
                } catch (Exception err) { err.printStackTrace();
                }
            break;

            case 7:
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("isSuccess") ){
                        prefs.putString("INVITATION_CODE", binding.etInvitationCode.getText().toString().trim());
                        MobileAccessUtils.launchActivity(this, OtpActivity.class, false, false);
                    }
                    else{
                        // After both attempts fail, the server's message is shown. A missing
                        // message key throws and is only printed.
                        MobileAccessUtils.showAlert(activity, jsonObject.getString("message") );
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }

            break;
        }
    }

    @Override
    public final void onError() {
        // Any request failure closes the progress dialog and shows the same alert, whichever
        // request it came from.
        MobileAccessUtils.dismissProgressDialog();
        MobileAccessUtils.showAlert(activity, "Unable to connect to the server, please try after sometime");
    }
}
