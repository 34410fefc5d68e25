/* Stand-in for the platform library (mellano.epi.xml.internal): the pass-through character encoding of generated XML. */
package mellano.epi.xml.internal;

import java.nio.charset.Charset;

/**
 * The encoding that leaves characters as they are: the {@link mellano.epi.xml.Generator} writes
 * text unchanged to its PrintStream, which encodes it with the platform's default charset; so the
 * encoding declared in the document is that charset's name.
 */
public class DoNothingEncoding
{
    public DoNothingEncoding()
    {
    }

    public String getEncoding()
    {
        return Charset.defaultCharset().name();
    }
}
