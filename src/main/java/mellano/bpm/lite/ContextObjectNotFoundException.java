/*
 * Runtime exception whose message is built from a caller-supplied key.
 */
package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;

public class ContextObjectNotFoundException extends CoreRuntimeException {
    static final long serialVersionUID = 1L;

    public ContextObjectNotFoundException(
        String msgKey , String procInstElemId, String ctxObjName ) {
        // The message parameters are ctxObjName and then procInstElemId, the reverse of the
        // constructor's argument order.
        super( LStr.make(msgKey, ctxObjName, procInstElemId ));
    }

}
