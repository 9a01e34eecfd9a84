/*
 * Frames, encrypts and parses device packets with AES-CBC and no padding, using Base64 text for
 * transport. The constructor's key and IV set up a base cipher. Once authenticate sees the
 * device's reply to a nonce handshake, it builds a session cipher from both nonces, and
 * sessionReady makes buildPacket use it from then on. nonce is filled by the caller before the
 * handshake packet is built and read back in authenticate, while decryptPacket always uses the
 * base key.
 */
package app.ble.scan;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/NoPadding cipher for BLE punch communication.
 */
public final class PunchCipher {
    public Cipher decryptCipher;
    public SecretKeySpec aesKey;
    public IvParameterSpec iv;
    public Cipher sessionCipher;
    /**
     * Once set by authenticate, nothing in this class clears it for this instance.
     */
    public boolean sessionReady = false;
    /**
     * The caller sets index 0 to 1 and indexes 1..8 randomly; the whole array is sent as the
     * handshake payload.
     */
    public byte[] nonce = new byte[9];

    /**
     * The catch only rethrows. An IV that is not 16 bytes, or a key not 16, 24 or 32 bytes long,
     * surfaces here as an exception.
     */
    public PunchCipher(byte[] keyBytes, byte[] ivBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        try {
            this.decryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
            this.aesKey = new SecretKeySpec(keyBytes, "AES");
            this.iv = new IvParameterSpec(ivBytes);
            this.decryptCipher.init(Cipher.ENCRYPT_MODE, this.aesKey, this.iv);

        } catch (InvalidAlgorithmParameterException | InvalidKeyException
                | NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw e;
        }

    }


    /**
     * parseInt throws NumberFormatException for a non-numeric code, and it propagates to the
     * caller. The frame carries an empty payload under command 0xB0, so it is 12 bytes padded to
     * one 16-byte block, or 24 Base64 characters.
     */
    public final String buildRequest(final String userID) {
        // validates the user code
        Integer.parseInt(userID);

        final byte[] payload = new byte[0];
        return this.buildPacket(0xB0, payload);
    }

    /**
     * Returns a one-entry map from command byte to payload, or null when the markers do not match
     * or a listed crypto exception occurs. Input whose length is not a multiple of 16 fails with
     * IllegalBlockSizeException and gives null.
     */
    public final HashMap<Integer, byte[]> decryptPacket(final String base64Packet) {
        final byte[] data = Base64.decode(base64Packet, Base64.NO_WRAP);
        try {
            this.decryptCipher.init(Cipher.DECRYPT_MODE, this.aesKey, this.iv);
            final byte[] decrypted = this.decryptCipher.doFinal(data);
            // The length matches what buildPacket writes, payload plus 12, so decrypted[len - 1]
            // is the 0xBB tail just before the zero padding.
            final int len = ((decrypted[2] & 0xFF) << 8 | (decrypted[1] & 0xFF));

            // a frame starts with 0xAA and ends with 0xBB
            if ((decrypted[0] & 0xFF) == 0xAA && (decrypted[len - 1] & 0xFF) == 0xBB) {
                // The layout mirrors buildPacket: the command is at offset 6, the payload length
                // is little-endian at offsets 8 and 9, and the payload starts at offset 10.
                final int payloadLength = ((decrypted[9] & 0xFF) << 8 | (decrypted[8] & 0xFF));
                final byte[] payload = new byte[payloadLength];
                System.arraycopy(decrypted, 10, payload, 0, payloadLength);
                final HashMap<Integer, byte[]> map = new HashMap<>();
                map.put(decrypted[6] & 0xFF, payload);
                return map;
            }
        } catch (InvalidAlgorithmParameterException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the frame 0xAA, a two-byte little-endian total length, bytes 1,1,1, the command, 1, a
     * two-byte payload length, the payload, an XOR checksum and 0xBB. For the 9-byte nonce this
     * gives AA 15 00 01 01 01 cmd 01 09 00, 21 bytes in all, padded to 32 and encoded as 44 Base64
     * characters.
     */
    public final String buildPacket(final int command, final byte[] payload) {


        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        baos.write(0xAA);
        byte b = 1;
        byte frameLengthLow = (byte) (((payload.length + 12) & 0xFF));
        baos.write(frameLengthLow);
        byte frameLengthHigh = (byte) (((payload.length + 12) >> 8) & 0xFF);

        baos.write(frameLengthHigh);
        baos.write(1);
        baos.write(b);
        baos.write(1);
        baos.write(command);
        baos.write(b);
        byte payloadLength = (byte) (payload.length & 0xFF);
        baos.write(payloadLength);
        payloadLength = (byte) ((payload.length >> 8) & 0xFF);
        baos.write(payloadLength);

        if (payload.length > 0) {
            baos.write(payload, 0, payload.length);
        }

        // XOR checksum over the header and payload
        final byte[] data = baos.toByteArray();
        // The XOR includes the 0xAA start byte but not the 0xBB tail.
        byte checksum = 0;
        for (final byte value : data) {
            checksum ^= value;
        }
        baos.write(checksum);
        baos.write(0xBB);

        // NoPadding needs whole 16-byte blocks, so zeros are added after 0xBB.
        while (baos.size() % 16 != 0) {
            baos.write(0x00);
        }

        final byte[] bytes = baos.toByteArray();
        byte[] encrypted = null;
        Cipher currentCipher;

        if (sessionReady) {
            currentCipher = this.sessionCipher;
        } else {
            currentCipher = this.decryptCipher;
        }

        try {
            if (!sessionReady) {
                // decryptPacket leaves this cipher in decrypt mode
                currentCipher.init(Cipher.ENCRYPT_MODE, this.aesKey, this.iv);
            }
            // doFinal resets the cipher to its initialized state, so the session cipher starts
            // every packet from the same IV.
            encrypted = currentCipher.doFinal(bytes);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return null;
        }

        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Returns null for a reply without a command 184 frame, a non-numeric code, or any exception,
     * including a device nonce shorter than 9 bytes.
     */
    public final String authenticate(String userCode, String response) {

        try {
            // validates the user code
            Integer.parseInt(userCode);
            HashMap<Integer, byte[]> packets;
            if ((packets = this.decryptPacket(response)) != null) {
                byte[] deviceNonce;
                if ((deviceNonce = packets.get(184)) != null) {
                    // session key interleaves our nonce with the device's
                    byte[] sessionKey = new byte[16];
                    // The key is made of sessionKey[0..3] = nonce[1..4], [4..7] =
                    // deviceNonce[1..4], [8..11] = nonce[5..8] and [12..15] = deviceNonce[5..8].
                    // Byte 0 of each nonce is skipped.
                    System.arraycopy(this.nonce, 1, sessionKey, 0, 4);
                    System.arraycopy(deviceNonce, 1, sessionKey, 4, 4);
                    System.arraycopy(this.nonce, 5, sessionKey, 8, 4);
                    System.arraycopy(deviceNonce, 5, sessionKey, 12, 4);

                    this.sessionCipher = Cipher.getInstance("AES/CBC/NoPadding");
                    SecretKeySpec sessionKeySpec = new SecretKeySpec(sessionKey, "AES");
                    this.sessionCipher.init(Cipher.ENCRYPT_MODE, sessionKeySpec, this.iv);
                    this.sessionReady = true;

                    // The request is built after sessionReady is set, so it is encrypted under the
                    // new session key with the original IV.
                    return this.buildRequest(userCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
