/*
 * Click handler that lets OtpActivity resend its code. It dismisses any progress dialog shown
 * through MobileAccessUtils, asks the activity to request a new OTP, and hides the wrong-OTP
 * message.
 */
package app.ui.listeners;

import android.view.View;

import com.calvoria.mobileaccess.activity.OtpActivity;

import app.util.MobileAccessUtils;

public final class OtpResendClickListener implements View.OnClickListener {

    public final OtpActivity activity;

    public OtpResendClickListener(OtpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MobileAccessUtils.dismissProgressDialog();
        activity.requestOtp();
        activity.binding.tvWrongOtp.setVisibility(View.GONE);
    }
}
