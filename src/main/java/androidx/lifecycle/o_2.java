package androidx.lifecycle;

import androidx.activity.result.d_2;
import androidx.fragment.app.e0_2;

/**
 * Holds the NFC session: the outer holder keeps the inner one, and the inner one, built from the
 * credentials, keeps the session's current state.
 */
public final class o_2 {

    public Object a;

    public o_2(o_2 inner) {
        a = inner;
    }

    /** Starts at the first state, before the reader has any credential. */
    public o_2(e0_2[] credentials) {
        a = new d_2(credentials, 0);
    }
}
