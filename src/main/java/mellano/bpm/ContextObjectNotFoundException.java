/*
 * Error for a context object that cannot be found; the message comes from the code, with the
 * object name before the element id, and there is no cause.
 */
package mellano.bpm;

import mellano.epi.error.ApplicationException;

public class ContextObjectNotFoundException extends ApplicationException {

	static final long serialVersionUID = 1L;

	public ContextObjectNotFoundException(int msgCode,
			String procInstElemId, String ctxObjName) {
		super(Msg.def.get(msgCode, ctxObjName, procInstElemId), null);
	}
}
