package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;

////////////////////////////////////////////////
// an exception that the business process
// could not be loaded for some reason
////////////////////////////////////////////////

public class BusProcLoadException extends CoreRuntimeException {
    static final long serialVersionUID = 1L;

    //////////////////
    // constructors //
    //////////////////
    
    public BusProcLoadException( Throwable cause ) {
        // Every constructor resolves its message through the lite resource bundle.
        super( LStr.make("expBusProcLoad"), cause );
    }

    public BusProcLoadException() {
        super( LStr.make("expBusProcLoad") );
    }

    public BusProcLoadException(String msgKey , Throwable cause) {
        super( LStr.make(msgKey), cause );
    }
}
