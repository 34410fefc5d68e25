/*
 * Runtime exception for a back step that cannot be taken. Constructors without a key use
 * "expLiteBackNotPossible", and the others take a key with at most one parameter.
 */
package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;

public class LiteBackNotPossibleException extends CoreRuntimeException {
    static final long serialVersionUID = 1L;
    
    public LiteBackNotPossibleException() {
        super( LStr.make("expLiteBackNotPossible") );
    }
    
    public LiteBackNotPossibleException(String msgKey) {
        super( LStr.make(msgKey) );
    }

    public LiteBackNotPossibleException(String msgKey, Object param) {
        super( LStr.make(msgKey, param) );
    }
    
    public LiteBackNotPossibleException(Throwable cause) {
        super( LStr.make("expLiteBackNotPossible"), cause );
    }
}
