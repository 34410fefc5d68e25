/*
 * Checks EncodingUtils' prefixed encoding. An encoded string starts with BASE64_PREFIX, does not
 * show its plain text, and decodes back, non-ASCII character included. A prefixed string of plain
 * Base64 also decodes, and a string without the prefix comes back unchanged.
 */
package mellano.bpm.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EncodingUtilsTest {

    @Test
    void launchArgumentsTravelEncryptedAndComeBack() throws Exception {
        String sent = EncodingUtils.base64Encode("s3cret pässword");
        assertTrue(sent.startsWith(EncodingUtils.BASE64_PREFIX));
        assertFalse(sent.contains("s3cret"));
        assertEquals("s3cret pässword", EncodingUtils.base64Decode(sent));
    }

    @Test
    void plainBase64FallsBackWhenNotEncrypted() {
        String plain = java.util.Base64.getEncoder().encodeToString("admin".getBytes());
        assertEquals("admin", EncodingUtils.base64Decode(EncodingUtils.BASE64_PREFIX + plain));
        assertEquals("as-is", EncodingUtils.base64Decode("as-is"));
    }
}
