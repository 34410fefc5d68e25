/* Stand-in for the platform library (mellano.epi.util): encrypts short texts passed between the server and its clients. */
package mellano.epi.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.util.params.BooleanHolder;

/**
 * Encrypts texts that the server hands to a client it launches (the launch arguments of the
 * process monitor), so they do not travel readable. AES-GCM with a random IV; the result is
 * Base64 of IV + cipher text + tag. The key is built into the library (server and client share
 * nothing else), so this keeps a text from casual reading, not from someone holding the library.
 * Because GCM authenticates, decryptSpeculative() tells reliably whether a text was made by
 * encrypt().
 */
public class EncryptionUtil {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom s_Random = new SecureRandom();
    private static SecretKeySpec s_Key;

    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            s_Random.nextBytes(iv);
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            c.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] enc = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(enc, 0, all, iv.length, enc.length);
            return Base64.encode(all);
        }
        catch (GeneralSecurityException e) {
            throw new EpiIllegalStateException("Cannot encrypt: " + e, e);
        }
    }

    /**
     * The text that encrypt() turned into <code>encrypted</code>; sets <code>ok.value</code> to
     * true. When <code>encrypted</code> was not made by encrypt(), sets it to false and returns null.
     */
    public static String decryptSpeculative(String encrypted, BooleanHolder ok) {
        ok.value = false;
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] all = java.util.Base64.getDecoder().decode(encrypted.trim());
            if (all.length < IV_LENGTH + TAG_BITS / 8) {
                return null;
            }
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            c.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
            byte[] plain = c.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
            String retval = new String(plain, StandardCharsets.UTF_8);
            ok.value = true;
            return retval;
        }
        catch (IllegalArgumentException e) {
            return null;
        }
        catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static synchronized SecretKeySpec key() throws GeneralSecurityException {
        if (s_Key == null) {
            byte[] d = MessageDigest.getInstance("SHA-256")
                .digest(EncryptionUtil.class.getName().getBytes(StandardCharsets.UTF_8));
            byte[] k = new byte[16];
            System.arraycopy(d, 0, k, 0, k.length);
            s_Key = new SecretKeySpec(k, "AES");
        }
        return s_Key;
    }
}
