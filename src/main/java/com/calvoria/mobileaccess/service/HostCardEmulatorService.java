package com.calvoria.mobileaccess.service;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.activity.n_2;
import androidx.activity.result.d_2;
import androidx.fragment.app.e0_2;
import androidx.lifecycle.o_2;

import app.apdu.CommandApdu;
import app.hex.HexConverter;
import app.prefs.AppPreferences;
import app.util.MobileAccessUtils;

import java.security.InvalidParameterException;

public class HostCardEmulatorService extends HostApduService {

    public static o_2 apduSession;
    public static boolean firstCommand = true;
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * @param isCredential1 whether the credential carries the user's UID
     * @return The credential of the logged in user, or null if no user is logged in
     */
    public final o_2 createSession(boolean isCredential1) {
        String userId = MobileAccessUtils.loadUserData(this).userId;
        if (userId == null || userId.length() == 0 || userId == "") {
            return null;
        }
        String uid;
        if(isCredential1) {
            uid = MobileAccessUtils.loadUserData(this).secretKey;
        }
        else {
            uid = null;
        }
        // userId must be a decimal integer and is sent as hex, e.g. "255" becomes "ff".
        return new o_2(new o_2(new e0_2[]{new e0_2(Integer.toHexString(Integer.parseInt(userId)), uid)}));
    }


    @Override
    public final byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {

        AppPreferences appPreferences = new AppPreferences(this);

        // With pref_nfc off, no response is returned from this method.
        if(appPreferences.getBoolean("pref_nfc",true)) {

        byte[] response;
        String tag = "HostCardEmulatorService";

        // onDeactivated resets firstCommand, so each NFC exchange builds a new session.
        if (firstCommand) {
            Log.d(tag, "First <-- " + HexConverter.bytesToHex(commandApdu));
            try {
                // A second-to-last command byte of 0x02 selects the credential carrying the UID.
                // Commands shorter than two bytes throw here.
                apduSession = createSession(commandApdu[commandApdu.length-2] == (byte)0x02);
                firstCommand = false;
                response = n_2.b;
            } catch (InvalidParameterException e) {
                response = n_2.c_3;
            }
        }
        else if (apduSession == null) {
            // No user was logged in when the first command came: there is no credential to give.
            response = n_2.c_3;
        }
        else {
            Log.i(tag, "Next <-- " + HexConverter.bytesToHex(commandApdu));
            o_2 session = (o_2) apduSession.a;
            Pair result = ((d_2) session.a).m(new CommandApdu(commandApdu));
            // Keeps the returned state so the next command continues from it.
            session.a = (d_2) result.first;
            response = (byte[]) result.second;
        }
        Log.i(tag, "Response --> " + HexConverter.bytesToHex(response));

        return response;
        }
        else {
            return null;
        }
    }


    @Override
    public final void onDeactivated(int reason) {
        Log.i("HostCardEmulatorService", "onDeactivated(). Reason: " + reason);
        firstCommand = true;
    }
}
