/*
 * Shows a confirmation screen that applies an asset font to the labels, fills in the user id and a
 * masked mobile number from preferences, and opens NavigationActivity after 2.5 seconds, finishing
 * itself. If the stored USER_DATA_SELECTION is BLUETOOTH, it turns Bluetooth on before scheduling
 * that switch.
 */
package com.calvoria.mobileaccess.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.calvoria.mobileaccess.R;

import app.binding.TagBinding;
import app.prefs.AppPreferences;
import app.util.MobileAccessUtils;

public class OtpSuccessActivity extends AppCompatActivity {

    public static final int ZERO = 0;

    public AppPreferences          prefs;
    public TagBinding              binding;
    public OtpSuccessActivity      activity;



    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ---- Default Setup /
        LayoutInflater layoutInflater = getLayoutInflater();
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_otp_success, null, false);
        setContentView(binding.getRoot());
        prefs = new AppPreferences(this);
        activity = this;

        Typeface mirFont = Typeface.createFromAsset(getAssets(), "ErbosDraco.ttf");
        binding.lblTag.setTypeface(mirFont);
        binding.lblId.setTypeface(mirFont);
        binding.lblMobile.setTypeface(mirFont);
        binding.lblMobile.setTypeface(mirFont);
        binding.tvTagId.setTypeface(mirFont);
        binding.tvMobileNo.setTypeface(mirFont);
        try {
            // The ten-character default lets substring(5,10) below work when no number is saved. A
            // stored value shorter than ten characters throws, the catch prints the error, and the
            // mobile number text stays unset.
            String mobileNo = prefs.getString("MOBILE_NO", "XXXXXXXXXX");

            binding.tvTagId.setText(MobileAccessUtils.loadUserData(activity).userId);
            // Only the last five digits are shown; for example, 9876543210 becomes "+91 XXXXX
            // 43210".
            binding.tvMobileNo.setText("+91 XXXXX " +mobileNo.substring(5,10));
        }
        catch (Exception err) { err.printStackTrace(); }


        try {
            String USER_DATA_SELECTION = prefs.getString("USER_DATA_SELECTION", "");
            if(USER_DATA_SELECTION.equals("BLUETOOTH"))
            {
                if(!MobileAccessUtils.isBluetoothEnabled()){
                    MobileAccessUtils.setBluetoothEnabled(true);
                }

            }
            // The Handler posts to this thread's looper, so the switch runs 2500 ms later on the
            // UI thread. Finishing keeps Back from returning to this screen.
            new Handler().postDelayed(() -> {
                Intent intent = new Intent(OtpSuccessActivity.this, NavigationActivity.class);
                startActivity(intent);
                finish();
            }, 2500L);
        }
        catch(Exception err){err.printStackTrace();}
    }
}
