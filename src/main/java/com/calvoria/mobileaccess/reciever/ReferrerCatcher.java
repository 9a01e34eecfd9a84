/*
 * Catches a referrer string from incoming broadcasts and offers it as an invitation code.
 * onReceive stores the extra in a static field and calls reportReferrer. reportReferrer hands the
 * string to the static verification activity, but only while the MOBILE_VERIFIED preference is
 * false and that field is non-null.
 */
package com.calvoria.mobileaccess.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.calvoria.mobileaccess.activity.VerifactionActivity;

import app.prefs.AppPreferences;

public class ReferrerCatcher extends BroadcastReceiver {

    public static VerifactionActivity verifactionActivity;
    public static String referrer="";

    public static void reportReferrer(Context context) {
        AppPreferences appPreferences = new AppPreferences(context);
        if(!appPreferences.getBoolean("MOBILE_VERIFIED",false))
        try {
            if (verifactionActivity != null && referrer != null && !referrer.isEmpty()) {
                // Referrers containing "google" or "utm_source", such as "utm_source=store", are
                // skipped; a value like "ABC123" is filled in as a code.
                if(!referrer.contains("google") && !referrer.contains("utm_source"))
                verifactionActivity.fillInvitationCode(referrer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            try {
                referrer = extras.getString("referrer");
                reportReferrer(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
