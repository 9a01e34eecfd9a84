/*
 * Answers NFC reader commands for card emulation while the pref_nfc preference is on, which is the
 * default. The first APDU opens a session from the logged-in user's data. Each later APDU goes to
 * the session's current state, which returns the reply and the next state. Session data lives in
 * static fields, and only onDeactivated sets firstCommand back to true, so each new tap starts a
 * fresh session.
 */
package com.calvoria.mobileaccess.service;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import app.apdu.CommandApdu;
import app.apdu.Credential;
import app.apdu.SessionHolder;
import app.apdu.SessionState;
import app.hex.HexConverter;
import app.prefs.AppPreferences;
import app.util.MobileAccessUtils;
import app.util.SecurityHelper;

import java.security.InvalidParameterException;

public class HostCardEmulatorService extends HostApduService {

    public static SessionHolder apduSession;
    public static boolean firstCommand = true;
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * @param withUid whether the credential carries the user's UID
     * @return The credential of the logged in user, or null if no user is logged in
     */
    public final SessionHolder createSession(boolean withUid) {
        String userId = MobileAccessUtils.loadUserData(this).userId;
        if (userId == null || userId.length() == 0) {
            return null;
        }
        String uid;
        if(withUid) {
            uid = MobileAccessUtils.loadUserData(this).secretKey;
        }
        else {
            uid = null;
        }
        // The decimal user id becomes hex, e.g. "255" gives "ff"; a non-numeric id makes parseInt
        // throw. The outer holder wraps an inner one, whose value is used as the current
        // SessionState.
        return new SessionHolder(new SessionHolder(new Credential[]{new Credential(Integer.toHexString(Integer.parseInt(userId)), uid)}));
    }


    @Override
    public final byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {

        AppPreferences appPreferences = new AppPreferences(this);

        if(appPreferences.getBoolean("pref_nfc",true)) {

        byte[] response;
        String tag = "HostCardEmulatorService";

        if (firstCommand) {
            Log.d(tag, "First <-- " + HexConverter.bytesToHex(commandApdu));
            try {
                // The second-to-last byte of the first command decides whether the secret key goes
                // into the credential: 0x02 includes it, and any other value leaves it null.
                apduSession = createSession(commandApdu[commandApdu.length-2] == (byte)0x02);
                firstCommand = false;
                response = SecurityHelper.STATUS_OK;
            } catch (InvalidParameterException e) {
                response = SecurityHelper.STATUS_BAD_PARAMETER;
            }
        }
        else if (apduSession == null) {
            // No user was logged in when the first command came: there is no credential to give.
            response = SecurityHelper.STATUS_BAD_PARAMETER;
        }
        else {
            Log.i(tag, "Next <-- " + HexConverter.bytesToHex(commandApdu));
            SessionHolder session = (SessionHolder) apduSession.value;
            Pair<SessionState, byte[]> result = ((SessionState) session.value).respond(new CommandApdu(commandApdu));
            // Writing the new state back lets the next APDU continue from where this one left off.
            session.value = result.first;
            response = result.second;
        }
        Log.i(tag, "Response --> " + HexConverter.bytesToHex(response));

        return response;
        }
        else {
            // With NFC turned off in preferences, no response bytes are returned.
            return null;
        }
    }


    @Override
    public final void onDeactivated(int reason) {
        Log.i("HostCardEmulatorService", "onDeactivated(). Reason: " + reason);
        firstCommand = true;
    }
}
