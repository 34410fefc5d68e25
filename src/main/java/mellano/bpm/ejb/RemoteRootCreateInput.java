package mellano.bpm.ejb;

/**
 * this class inherits from RootCreateInput, and only adds
 * two attributes that are used when the local bpm instance
 * gets a remote createRootProcInst.
 */
public class RemoteRootCreateInput
extends RootCreateInput
{
    public void setRemoteExecutionDomainName(
        String remoteExecutionDomainName) 
    {
        this.remoteExecDomName = remoteExecutionDomainName;
    }
    /**
     * Package-private: read only inside this package when creating the root proc inst.
     */
    String getRemoteExecutionDomainName() 
    {
        return remoteExecDomName;
    }
    public void setRemoteStepInstId(
        String remoteStepInstId) 
    {
        this.remoteStepInstId = remoteStepInstId;
    }
    String getRemoteStepInstId() 
    {
        return remoteStepInstId;
    }

    //:::::::::::::
    //::  members
    //:::::::::::::

    private String remoteStepInstId;
    /**
     * Name of the caller's execution domain, where replies are sent.
     */
    private String remoteExecDomName;

    static final long serialVersionUID = 1;
}
