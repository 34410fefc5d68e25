package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

/**
 * Command which closes step instance created as adhoc
 */
public class CloseAdHoc extends RemoteCommand 
{
	private static final long serialVersionUID = 1L;
	/*
	 *  private 'in' fields
	 */
	private String objid;
	/* --------- Constructor ------------ */
	public CloseAdHoc(String objid) {
		// There is no execution domain; the second argument is a flag of the superclass, and its
		// meaning lives there.
		super(null,true);
		this.objid = objid;
	}

	@Override
	protected void executeIntern() throws Exception 
	{
		// Acts on the ad hoc step instance named by objid.
		ProcessMonitorImpl.closeAdhoc(objid);
	}
}
