package androidx.activity.result;

import android.util.Pair;

import androidx.activity.n_2;
import androidx.fragment.app.e0_2;

import app.apdu.CommandApdu;

/**
 * A state of the NFC session: the credentials, and which of them the reader gets next.
 */
public final class d_2 {

    public final e0_2[] a;
    public final int b;

    public d_2(e0_2[] credentials, int next) {
        a = credentials;
        b = next;
    }

    /**
     * Answers a command with the next credential (user id, then the secret if it carries one, then
     * 90 00) and moves past it. Once every credential is given, a command gets "bad parameter" and the
     * state stays.
     */
    public Pair<d_2, byte[]> m(CommandApdu command) {
        if (b >= a.length) {
            return new Pair<>(this, n_2.c_3);
        }
        e0_2 credential = a[b];
        int secret = credential.b == null ? 0 : credential.b.length;
        byte[] response = new byte[credential.a.length + secret + 2];
        System.arraycopy(credential.a, 0, response, 0, credential.a.length);
        if (secret > 0) {
            System.arraycopy(credential.b, 0, response, credential.a.length, secret);
        }
        System.arraycopy(n_2.b, 0, response, response.length - 2, 2);
        return new Pair<>(new d_2(a, b + 1), response);
    }
}
