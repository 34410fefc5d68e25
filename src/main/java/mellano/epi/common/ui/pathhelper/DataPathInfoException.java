/*
 * Checked application exception raised when a path source cannot be initialised for a given
 * context.
 */
package mellano.epi.common.ui.pathhelper;

import mellano.epi.error.ApplicationException;

public class DataPathInfoException extends ApplicationException {
	static final long serialVersionUID = 1L;

	public DataPathInfoException(String msg){
		super(msg);
	}

	public DataPathInfoException(String msg, Throwable t){
		super(msg, t);
	}

}
