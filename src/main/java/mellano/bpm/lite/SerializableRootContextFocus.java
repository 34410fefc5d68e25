package mellano.bpm.lite;

import mellano.bpm.Focus;
import mellano.bpm.FocusKind;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Focus whose context is one Serializable root object; the same object serves as both root and
 * path context, and there is no path id.
 */
public class SerializableRootContextFocus extends Focus
                                  implements Serializable
{
    /**
     * Matches "S:" followed by word characters and dots, so a name from toString such as "S:a.b.C"
     * captures "a.b.C". A name containing '$' does not match.
     */
    private static Pattern toStringRe =
        Pattern.compile("^S:([\\w*\\.?]*)");

    private Serializable rootContext;

    /**
     *
     * @param rootCxt instance of the class that will be tested against 
     * definitions that have focus == FocusKind.serializableRootContextCN
     */
    public SerializableRootContextFocus(Serializable rootCxt)
    {
        this.rootContext = rootCxt;
    }

    /**
     *
     * @param focusType name of a class that will be instantiated and tested 
     * against definitions that have focus == FocusKind.serializableRootContextCN
     * @param pathId not used
     */
    public SerializableRootContextFocus(String focusType, String pathId)
    {
        try
        {
            // Any failure here, including a class not found or a constructor that throws, is
            // rethrown as LiteIllegalArgumentException with the original cause.
            Class focusCls = Class.forName(focusType);
            // A class that is not Serializable raises no error here; rootContext stays null and
            // exists() returns false.
            if (Serializable.class.isAssignableFrom(focusCls))
            {
                this.rootContext = (Serializable) focusCls.newInstance();
            }
        }
        catch (Exception e)
        {
            throw LiteExceptionUtil.initCause(new LiteIllegalArgumentException("expNotSerializableRootCtxClassCN", focusType), e);
        }

    }

    @Override
    public boolean exists()
    {
        return this.rootContext != null;
    }

    @Override
    public String getPathId()
    {
        return null;
    }

    @Override
    public Object getPathContextObject()
    {
        return this.rootContext;
    }

    @Override
    public Object getRootContextObject()
    {
        return this.rootContext;
    }

    /**
     * This returns a string that will be unique per class, so the result of this 
     * method can be passed to {@link #fromString(String)} and get a Focus
     * that will make a best effort to supply instances of focusCls for 
     * Defn == s/SerializableRootContext
     * @return a string that, if passed into {@link #fromString(String)},
     * will return a {@link SerializableRootContextFocus} that is set to do
     * this best effort. 
     */
    public String toString()
    {
        // A focus without a root context has no class name to append.
        if (this.rootContext == null)
        {
            return "S:";
        }
        return "S:" + this.rootContext.getClass().getName();
    }

    /**
     * 
     * @param focusString a string returned by one of this class's {@link #toString()}
     * methods
     * 
     * @return a {@link SerializableRootContextFocus} that is set to do 
     * a best effort to supply instances of focusCls for s/SerializableRootContext
     */
    public static SerializableRootContextFocus fromString(String focusString)
    {
        if (focusString == null)
        {
            throw new LiteIllegalArgumentException("expNullArg", "focusString");
        }
        Matcher m = toStringRe.matcher(focusString);
        
        // matches() requires the whole string to fit the pattern, so trailing text after the class
        // name is rejected.
        if (!m.matches())
        {
            throw new LiteIllegalArgumentException("errInvalidFocusString", focusString);
        }
        String className = m.group(1);
        // Only the class name survives the round trip; the new focus holds a fresh instance, not
        // the original object's state.
        return new SerializableRootContextFocus(className, null);

    }

    @Override
    public void validate(FocusKind focusKind, String focusType) throws LiteIllegalArgumentException
    {
        if (focusKind != FocusKind.serializableRootContextCN)
        {
            // Checks the kind before the type, so a wrong kind is reported even when the type
            // would also fail.
            throw new LiteIllegalArgumentException("errInvalidFocusKind", focusKind.toString(), toString());
        }
        Class defnClass = null;
        try
        {
            defnClass = Class.forName( focusType );
        }
        catch ( Exception e )
        {
            throw LiteExceptionUtil.initCause(new LiteIllegalArgumentException("expNotSerializableRootCtxClass", focusType), e);
        }
        
        // Passes for the named class or any superclass or interface of the held object; a null
        // rootContext always fails.
        if (!defnClass.isInstance(this.rootContext))
        {
            throw new LiteIllegalArgumentException("errInvalidFocusType", focusType, toString());
        }

    }

    static final long serialVersionUID = 1L;
}
