package mellano.bpm.monitor;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entity resolver that resolves every external entity (such as the DTD an SVG diagram refers
 * to) to an empty document, so parsing never reaches out to the network or the file system.
 */
public class NoOpEntityResolver implements EntityResolver
{
    public InputSource resolveEntity(String publicId, String systemId)
    {
        // An empty source rather than null, because a null return makes the parser fetch the
        // systemId itself.
        InputSource retVal = new InputSource(new StringReader(""));
        // Keeping the ids lets parser messages still name the entity that was skipped.
        retVal.setPublicId(publicId);
        retVal.setSystemId(systemId);
        return retVal;
    }
}
