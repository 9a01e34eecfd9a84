/*
 * Routes one View click to one of three actions, chosen by the kind given at construction. Kind 1
 * refreshes a Refreshable. Kind 2 drives a one-time-code step on an OtpActivity. Any other kind
 * asks a VerifactionActivity to send a verification request. The target must be of the type its
 * kind expects.
 */
package app.handlers;

import android.view.View;

import app.ui.Refreshable;
import app.util.MobileAccessUtils;

import com.calvoria.mobileaccess.activity.OtpActivity;
import com.calvoria.mobileaccess.activity.VerifactionActivity;

public final class ViewClickHandler implements View.OnClickListener {

    /**
     * Selects the branch in onClick. 1 and 2 have their own cases, and every other value falls to
     * default.
     */
    public final int kind;
    public final Object target;

    public ViewClickHandler(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 1: {
                ((Refreshable) this.target).refresh();
                return;
            }
            case 2: {
                final OtpActivity activity = (OtpActivity) this.target;
                // The progress dialog is dismissed before the network check, so it is gone even
                // when that check fails.
                MobileAccessUtils.dismissProgressDialog();
                if (MobileAccessUtils.isNetworkAvailable(activity.activity, true)) {
                    // Before a code has been sent, a click requests one. After that, the same
                    // click verifies the entered code.
                    if (activity.otpSent) {
                        // The PIN must be complete before it is verified.
                        if (activity.binding.pinView.getText().toString().length() != 6) {
                            // For example, a five-digit entry has length 5, not 6, so the alert is
                            // shown and verifyOtp is not called.
                            MobileAccessUtils.showAlert(activity.activity, "Invalid OTP");
                        } else {
                            activity.verifyOtp();
                        }
                    } else {
                        activity.requestOtp();
                    }
                }
                return;
            }
            default: {
                // Reached for every kind other than 1 and 2, such as 0 or 3. A target of another
                // type makes this cast throw ClassCastException.
                final VerifactionActivity activity = (VerifactionActivity) this.target;
                if (activity.isInvitationCodeValid()) {
                    // Sent only when isInvitationCodeValid returns true. Otherwise the click does
                    // nothing.
                    activity.sendVerificationRequest();
                }
                return;
            }
        }
    }

}
