/*
 * Exposes seven views of a one-time-code screen as public final fields. These include a PinView
 * from the com.chaos.view library, two LinearLayouts for resend and verify, a timer layout with
 * its text, and a TextView for the wrong-code message. A subclass finds the views and passes them
 * in a fixed parameter order, which the field assignments copy one to one. No observable fields
 * are tracked.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.chaos.view.PinView;

public abstract class OtpBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT = 0;

    @NonNull
    public final LinearLayout loTimer;

    /**
     * A PinView from the com.chaos.view library. Callers read the entered code through getText.
     */
    @NonNull
    public final PinView pinView;

    @NonNull
    public final LinearLayout rplResend;

    @NonNull
    public final LinearLayout rplVerify;

    @NonNull
    public final TextView tvTimer;

    @NonNull
    public final TextView tvVerify;

    @NonNull
    public final TextView tvWrongOtp;


    public OtpBinding(final Object $localFieldObject,
                      final View root_,
                      @NonNull LinearLayout loTimer,
                      @NonNull PinView pinView,
                      @NonNull LinearLayout rplResend,
                      @NonNull LinearLayout rplVerify,
                      @NonNull TextView tvTimer,
                      @NonNull TextView tvVerify,
                      @NonNull TextView tvWrongOtp
    ) {
        // 0 matches LOCAL_FIELD_COUNT, because no observable fields are tracked.
        super($localFieldObject, root_, 0);

        this.loTimer = loTimer;
        this.pinView = pinView;
        this.rplResend = rplResend;
        this.rplVerify = rplVerify;
        this.tvTimer = tvTimer;
        this.tvVerify = tvVerify;
        this.tvWrongOtp = tvWrongOtp;
    }

}
