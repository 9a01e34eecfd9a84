/*
 * Counts down the OTP window on OtpActivity, ticking once per second to show the remaining time as
 * mm:ss in tvTimer. On expiry it shows 00:00 and switches tvVerify to "Resend OTP". It also hides
 * the wrong-OTP message and the timer layout, and clears otpSent.
 */
package app.ui.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.calvoria.mobileaccess.activity.OtpActivity;

public final class OtpCountdownTimer extends CountDownTimer {
    public final OtpActivity activity;

    public OtpCountdownTimer(OtpActivity activity, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        String secText;
        String minText;
        // The cast applies before the division, giving whole seconds left. For example, 125000 ms
        // gives 125, so minute is 2 and seconds is 5, shown as 02:05.
        int mins = (int) millisUntilFinished / 1000;
        int minute = mins / 60;
        int seconds = mins % 60;

        if (minute < 10) {
            minText = '0' + Integer.toString(minute);
        } else {
            minText = Integer.toString(minute);
        }

        if (seconds < 10) {
            secText = '0' + Integer.toString(seconds);
        } else {
            secText = Integer.toString(seconds);
        }

        activity.binding.tvTimer.setText(minText + ':' + secText);
    }

    @Override
    public final void onFinish() {
        activity.binding.tvTimer.setText("00:00");
        activity.binding.tvVerify.setText("Resend OTP");
        activity.binding.tvWrongOtp.setVisibility(View.GONE);
        activity.binding.loTimer.setVisibility(View.GONE);
        activity.otpSent = false;
    }

}
