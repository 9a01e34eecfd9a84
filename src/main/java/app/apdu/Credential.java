/*
 * Both strings are turned into bytes once, when the object is built, so SessionState can copy them
 * straight into a response. A null uid gives a null secret, which SessionState reads as no secret;
 * a null hexUserId fails with NullPointerException at hex.length().
 */
package app.apdu;

import app.hex.HexConverter;

import java.security.InvalidParameterException;

/**
 * The credential an NFC reader gets: the user id and, for the credential that carries it, the user's
 * secret (else null), both given as hex and kept as bytes.
 */
public final class Credential {

    public final byte[] userId;
    public final byte[] secret;

    public Credential(String hexUserId, String uid) {
        userId = bytes(hexUserId);
        secret = uid == null ? null : bytes(uid);
    }

    // An odd digit count gets a leading 0 ("fff" is 0F FF); text that is not hex is a bad parameter.
    private static byte[] bytes(String hex) {
        try {
            return HexConverter.hexToBytes(hex.length() % 2 == 0 ? hex : "0" + hex);
        } catch (NumberFormatException e) {
            throw new InvalidParameterException("not hex: " + hex);
        }
    }
}
