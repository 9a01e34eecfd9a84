/*
 * Keeps the caller's array itself, not a copy, so later changes to that array show here.
 */
package app.apdu;

/**
 * A command APDU as the NFC reader sent it.
 */
public final class CommandApdu {

    public final byte[] bytes;

    public CommandApdu(byte[] bytes) {
        this.bytes = bytes;
    }
}
