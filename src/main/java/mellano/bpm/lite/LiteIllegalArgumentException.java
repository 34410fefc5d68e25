package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;

/**
 * Every constructor takes a message key that LStr.make turns into the message, with any fields
 * passed as arguments.
 */
public class LiteIllegalArgumentException extends CoreRuntimeException {

    static final long serialVersionUID = 1;

    /**
     * Instantiates a new lite illegal argument exception.
     * 
     * @param expStr
     * <p><b>Class:</b><i>String</i> </p>
     * @param chained
     * <p><b>Class:</b><i>Throwable</i> </p>*/
    public LiteIllegalArgumentException(String expStr, Throwable chained) {
        super(LStr.make(expStr), chained);
    }

    /**
     * Instantiates a new lite illegal argument exception.
     * 
     * @param expStr
     * <p><b>Class:</b><i>String</i> </p>*/
    public LiteIllegalArgumentException(String expStr) {
        super(LStr.make(expStr));
    }

    /**
     * Instantiates a new lite illegal argument exception.
     * 
     * @param expStr
     * <p><b>Class:</b><i>String</i> </p>
     * @param field
     * <p><b>Class:</b><i>Object</i> </p>*/
    public LiteIllegalArgumentException(String expStr, Object field) {
        super(LStr.make(expStr, field));
    }

    /**
     * Instantiates a new lite illegal argument exception.
     * 
     * @param expStr
     * <p><b>Class:</b><i>String</i> </p>
     * @param field1
     * <p><b>Class:</b><i>Object</i> </p>
     * @param field2
     * <p><b>Class:</b><i>Object</i> </p>*/
    public LiteIllegalArgumentException(
        String expStr, Object field1, Object field2) {
        super(LStr.make(expStr, field1, field2));

    }
}
