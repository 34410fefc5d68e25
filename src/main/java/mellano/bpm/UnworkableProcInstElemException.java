package mellano.bpm;

/**
 * This exception is thrown when attempting to run an element of a root proc
 * inst for which  <code>getWorkability</code> returns <code>Workability.suspended</code>
 * or <code>Workability.closed</code>.
 */
public class UnworkableProcInstElemException extends UnworkableCaseElemException {

    static final long serialVersionUID = -2063525053519257657L;

    private String procInstElemId;
    private RootProcInstStatus rootStatus;

    /**
     * rootStatus must not be null, because its toString() is used to build the message.
     */
    UnworkableProcInstElemException(String procInstElemId, RootProcInstStatus rootStatus) {
        super(Msg.def.get(582, procInstElemId, rootStatus.toString()));
        this.procInstElemId = procInstElemId;
        this.rootStatus = rootStatus;
    }


    /**
     * Get the proc inst elem id of the unworkable element.
     *
     * @return the proc inst elem id of the unworkable element.
     */
    public String getProcInstElemId() {
        return procInstElemId;
    }

    /**
     * Get the <code>RootProcInstStatus</code> of the root proc inst at the time
     * this exception was created.
     *
     * @return the <code>RootProcInstStatus</code> of the root proc inst.
     */
    public RootProcInstStatus getRootStatus() {
        return rootStatus;
    }
}
