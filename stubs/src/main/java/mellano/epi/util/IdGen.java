/* Stand-in for the platform library (mellano.epi.util): unique ids. */
package mellano.epi.util;

import java.util.UUID;

/**
 * Generates ids unique across processes and machines.
 */
public class IdGen {

    /** A new random id of 32 hexadecimal digits. */
    public static String uniqueId() {
        UUID u = UUID.randomUUID();
        return hex(u.getMostSignificantBits()) + hex(u.getLeastSignificantBits());
    }

    private static String hex(long v) {
        String s = Long.toHexString(v);
        while (s.length() < 16) {
            s = "0" + s;
        }
        return s;
    }
}
