package mellano.bpm.monitor;

import mellano.bpm.AdHocControl;
import mellano.bpm.monitor.valueobject.BusinessProcessVo;

/**
 * Allows for Ad-Hoc binding to all processes and browsing all processes.
 */
public class AdHocBindingAllowAll implements AdHocBindingFilter {
	/**
	 * Returns the same array it was given without copying, so callers share it.
	 */
	@Override
	public BusinessProcessVo[] getAllowedProcesses(AdHocControl adhocControl, BusinessProcessVo[] allProcesses) {
		//allow the caller to see and bind to all the business processes in the list
		return allProcesses;
	}

	@Override
	public boolean allowOverride(AdHocControl adhocControl) {
		//allow the caller to override the process context - see AdHocControl
		return true;
	}
}
