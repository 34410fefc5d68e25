/*
 * Contract exception raised when loaded business process data is inconsistent, with an optional
 * underlying cause.
 */
package mellano.bpm;

import mellano.epi.error.ContractException;

public class CorruptBusProcDataException extends ContractException {

	static final long serialVersionUID = 538252890131146836L;

	public CorruptBusProcDataException(String msg, Throwable ex) {
		super(msg, ex);
	}

	public CorruptBusProcDataException(String msg) {
		super(msg);
	}
}
