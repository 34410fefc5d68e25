package com.dalvatec.procmgr.ejb;

import com.dalvatec.cbo.Session;

/**
 * Implementations store the result of setStatus; the getters return the values from the last call.
 */
interface StatusMapper {
	/**
	 * @param localStatus The status value of the action as it appears in the database
	 * @param stepType The type of the action that corresponds to <code>ProcMgrDef.WB_STEP_TYPE_*</code>
	 * @param mainStatus The status of the main process instance
	 * @param currFaultInfoId The id of the current fault info, or null if there is none
	 */
	void setStatus(Session session, int localStatus, int stepType, int mainStatus, String currFaultInfoId);

	int getMappedStatus();

	String getMappedStatusName();
}
