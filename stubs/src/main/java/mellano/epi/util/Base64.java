/* Stand-in for the platform library (mellano.epi.util): Base64 coding. */
package mellano.epi.util;

/**
 * Base64 (RFC 2045 alphabet). encode() writes no line breaks; decode() skips line breaks and
 * other characters outside the alphabet.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
