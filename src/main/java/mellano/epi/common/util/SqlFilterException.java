/*
 * Carries a message and an optional cause for the filter classes, and joins both into one
 * localized message. Custom serialization writes only that joined string for this class's fields,
 * so after reading back, the throwable field stays null and getStackTraceString returns null.
 */
package mellano.epi.common.util;

import mellano.epi.error.ApplicationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception thrown by the sql filter classes.
 */

public class SqlFilterException extends ApplicationException {
	static final long serialVersionUID = 1L;

    protected String localizedMsg = null;
    private Throwable throwable = null;

    public SqlFilterException(String m) {
        super ( m );
        this.localizedMsg = m;
        this.throwable = null;
    }

    public SqlFilterException(String m , Throwable t ) {
        super(m,t);
        this.localizedMsg = m;
        this.throwable = t;
    }

    /**
     * Returns null when no throwable was passed to the constructor.
     */
    public String getStackTraceString(){
        String retValue = null;
        if(throwable != null){
            StringWriter strWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(strWriter));
            retValue = strWriter.getBuffer().toString();
        }
        return retValue;
    }

    /**
     * Return the localized message
     * @return the localized message
     */    

    public String getLocalizedMessage()
    {
        Throwable t = getCause();
        // With both parts present, for example "bad filter" and a cause saying "timeout", the
        // result is "bad filter\ntimeout". With only a cause, the text starts with a newline, or
        // is "" if the cause has no message.
        if (localizedMsg != null) {
            if (t != null) {
                return( localizedMsg + (t.getLocalizedMessage() != null ?
                        ("\n" + t.getLocalizedMessage()) : ""));
            } else {
                return( localizedMsg );
            }
        } else if (t != null) {
            return( t.getLocalizedMessage()!=null ?
                    ("\n" + t.getLocalizedMessage()) : "");
        } else {
            return this.getMessage();
        }
    }

    private void writeObject(ObjectOutputStream out) throws 
                             IOException {
        // Writes the joined message, so the cause's text survives inside it even though the
        // throwable itself is not written.
        out.writeObject(getLocalizedMessage());
    }
    
    private void readObject(ObjectInputStream in ) throws 
                             IOException, ClassNotFoundException {
        localizedMsg = (String) in.readObject();
    }    

}
