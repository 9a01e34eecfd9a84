/*
 * Each state is immutable: respond returns the answer together with a new state one credential
 * further on, so the caller must keep the returned state to advance. With two credentials the
 * states run 0, 1, 2, and state 2 answers every command with 6A 80.
 */
package app.apdu;

import android.util.Pair;

import app.util.SecurityHelper;

/**
 * A state of the NFC session: the credentials, and which of them the reader gets next.
 */
public final class SessionState {

    public final Credential[] credentials;
    public final int next;

    public SessionState(Credential[] credentials, int next) {
        this.credentials = credentials;
        this.next = next;
    }

    /**
     * Answers a command with the next credential (user id, then the secret if it carries one, then
     * 90 00) and moves past it. Once every credential is given, a command gets "bad parameter" and the
     * state stays.
     */
    public Pair<SessionState, byte[]> respond(CommandApdu command) {
        if (next >= credentials.length) {
            return new Pair<>(this, SecurityHelper.STATUS_BAD_PARAMETER);
        }
        Credential credential = credentials[next];
        // Example: a 4-byte user id and an 8-byte secret give a 14-byte answer, with the id at
        // 0–3, the secret at 4–11 and 90 00 at 12–13.
        int secret = credential.secret == null ? 0 : credential.secret.length;
        byte[] response = new byte[credential.userId.length + secret + 2];
        System.arraycopy(credential.userId, 0, response, 0, credential.userId.length);
        if (secret > 0) {
            System.arraycopy(credential.secret, 0, response, credential.userId.length, secret);
        }
        System.arraycopy(SecurityHelper.STATUS_OK, 0, response, response.length - 2, 2);
        return new Pair<>(new SessionState(credentials, next + 1), response);
    }
}
