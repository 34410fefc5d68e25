package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.AdHocControlVo;

/**
 * Command which gets the ad hoc control for the given objid.
 */
public class GetAdHocControl extends RemoteCommand 
{
	/**
	 * Remote command that reads the ad hoc control for an objid.
	 */
	private static final long serialVersionUID = 1L;
	/*
	 *  private 'in' fields
	 */
	private String objid;
	/*
	 *  private 'out' fields
	 */
	private AdHocControlVo adhocControl;
	/* --------- Constructor ------------ */
	public GetAdHocControl(String objid) {
		// Like the other ad hoc commands, it takes no execution domain.
		super(null,true);
		this.objid = objid;
	}

	@Override
	protected void executeIntern() throws Exception 
	{
		adhocControl = ProcessMonitorImpl.getAdhocControl(objid);
	}
	/**
	 * Returns null until the command has run.
	 */
	public AdHocControlVo getAdhocControl() {
		return adhocControl;
	}
}
