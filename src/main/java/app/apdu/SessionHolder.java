/*
 * value is public and can be reassigned; built from credentials, it holds a SessionState at index
 * 0, and built from another holder, it holds that holder.
 */
package app.apdu;

/**
 * Holds the NFC session: the outer holder keeps the inner one, and the inner one, built from the
 * credentials, keeps the session's current state.
 */
public final class SessionHolder {

    public Object value;

    public SessionHolder(SessionHolder inner) {
        value = inner;
    }

    /** Starts at the first state, before the reader has any credential. */
    public SessionHolder(Credential[] credentials) {
        value = new SessionState(credentials, 0);
    }
}
