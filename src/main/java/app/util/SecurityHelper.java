/*
 * Three groups of static helpers. encrypt and decrypt share one device-bound AES-GCM key built by
 * cipher: a different ANDROID_ID or package gives a different key, and decrypting then fails the
 * GCM tag check. rssiThreshold and isNewProtocol classify readers by category number, and the
 * status words are the two endings SessionState puts on its answers.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The user data cipher, the reader categories' rules, and the card emulator's answers.
 */
public final class SecurityHelper {

    /** The key for readers whose manufacturer bytes are zero. */
    public static final byte[] DEFAULT_READER_KEY = {0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
            0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F};

    /** ISO 7816 status words: done ("session created"), and wrong data ("bad parameter"). */
    public static final byte[] STATUS_OK = {(byte) 0x90, 0x00};
    public static final byte[] STATUS_BAD_PARAMETER = {0x6A, (byte) 0x80};

    /** The signal a reader of this category must reach before a tap-and-go punch. */
    public static int rssiThreshold(Context context, int category) {
        // The same value for every context and category.
        return -70;
    }

    /** Whether a reader of this category speaks the newer protocol. */
    public static boolean isNewProtocol(int category) {
        // Example: category 3 gives false; 4 and above give true.
        return category >= 4;
    }

    /** Encrypts the user data with a key derived on this device; Base64 of IV and cipher text. */
    public static String encrypt(Context context, String plain) throws Exception {
        // GCM needs a fresh 12-byte IV for each message under a key, so a new one is drawn on
        // every call and stored in front of the result.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = cipher(context, Cipher.ENCRYPT_MODE, iv);
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // The layout is IV, cipher text, then the 16-byte tag: 5 bytes of text make 12 + 5 + 16 =
        // 33 bytes, which is 44 Base64 characters.
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Decrypts what encrypt wrote; empty for nothing stored. */
    public static String decrypt(Context context, String stored) throws Exception {
        if (stored == null || stored.isEmpty()) {
            return "";
        }
        byte[] in = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = cipher(context, Cipher.DECRYPT_MODE, java.util.Arrays.copyOf(in, 12));
        // Any change to the stored text, or a different key, makes doFinal throw instead of
        // returning text.
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(Context context, int mode, byte[] iv) throws Exception {
        String device = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(device.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The key is the first 16 bytes of the SHA-256 digest of package name plus ANDROID_ID,
        // which makes it AES-128; the 128 here is the tag length in bits.
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
