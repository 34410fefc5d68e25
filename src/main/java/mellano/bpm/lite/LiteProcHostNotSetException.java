package mellano.bpm.lite;

import java.io.ObjectStreamException;

/**
 * Thrown while deserializing a LiteProcInstFactory when no LiteProcessHost
 * has been provided from the outside. The host is needed to resolve the
 * factory; if it was not set, the resolution cannot be performed.
 */
public class LiteProcHostNotSetException extends ObjectStreamException
{
    /**
     * Fixed at 1 so that serialized forms stay compatible while the fields do not change.
     */
    static final long serialVersionUID = 1L;

    /**
     * The class name becomes the exception message, as ObjectStreamException expects.
     */
    protected LiteProcHostNotSetException(String classname)
    {
        super(classname);
    }
    protected LiteProcHostNotSetException()
    {
    }
}
