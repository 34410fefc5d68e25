/* Stand-in for the platform library (mellano.epi.xml): a malformed DAT (object data) document. */
package mellano.epi.xml;

/**
 * Thrown by {@link DatXmlReader} and {@link DatXmlCustomReader} when a DAT document cannot be read:
 * bad XML, an unknown class, attribute or reference, or a value that does not convert.
 */
public class DatFormatException extends Exception
{
    static final long serialVersionUID = 1L;

    public DatFormatException(String msg)
    {
        super(msg);
    }

    public DatFormatException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
