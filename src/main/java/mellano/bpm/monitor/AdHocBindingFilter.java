package mellano.bpm.monitor;

import mellano.bpm.AdHocControl;
import mellano.bpm.monitor.valueobject.BusinessProcessVo;

/**
 * AdHocBindingFilter decides which of a given set of processes may be presented and/or activated
 * for a given ad-hoc control, and whether the expected focus may be overridden.
 */
public interface AdHocBindingFilter {
	/**
	 * Filters the processes passed in based on some criteria.
	 * @param adhocControl The ad-hoc control of the caller
	 * @param allProcesses All the processes that can be cut
	 */
	public BusinessProcessVo[] getAllowedProcesses(AdHocControl adhocControl, BusinessProcessVo[] allProcesses);
	
	/**
	 * Decides if we allow overriding the expected focus with something else.
	 */
	public boolean allowOverride(AdHocControl adhocControl);
}
