/* Stand-in for the platform library (mellano.epi.xml): a value that does not fit the grammar. */
package mellano.epi.xml;

/**
 * Thrown when a value read or written does not fit its grammar: an unknown element or attribute, a
 * value its type refuses, or an element class the grammar does not know.
 */
public class IllegalValueException extends Exception
{
    static final long serialVersionUID = 1L;

    public IllegalValueException(String msg)
    {
        super(msg);
    }

    public IllegalValueException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
