/*
 * Error that LockerCls throws when the lock manager fails to lock or unlock, carrying a message
 * and the cause.
 */
package mellano.bpm;

public class LockerException extends mellano.epi.error.ContractException {
    static final long serialVersionUID = -6852617364239686168L;

    private String procInstElemId;

    public LockerException(String msg, Exception e) {
        super(msg, e);
    }

    public LockerException(String msg) {
        super(msg);
    }
}
