/*
 * Turns the raw status of a step instance or a process instance into a summary code and a
 * localized status name, and the ExecutionSummaryType given at construction picks which of the two
 * tables applies. A caller runs setStatus first and then reads the result through getMappedStatus
 * and getMappedStatusName. Both fields hold only the latest mapping, so each call overwrites the
 * one before. A non-null fault info id takes priority over the local status in either table, and
 * rootStatus is never read here.
 */
package com.dalvatec.procmgr.ejb;

import com.dalvatec.cbo.Session;

/**
 * Summary status mapper
 *
 */
class ExecutionSummaryStatusMapper implements StatusMapper {
	static final int PROC_INST = 0;
	static final int STEP_INST = 1;
	private int m_Status;
	private String m_StatusName;
	/**
	 * Fixed at construction, this type picks the branch in setStatus. A null type, like any value
	 * other than the two checked, makes setStatus throw.
	 */
	private ExecutionSummaryType m_Type;

	ExecutionSummaryStatusMapper(ExecutionSummaryType type) {
		m_Type = type;
	}

	/**
	 * Display names come from session.findString with fixed keys. When the type is not supported,
	 * the exception is thrown before either field is touched, so the getters keep returning the
	 * previous result.
	 */
	public void setStatus(Session session, int localStatus, int stepType, 
							int rootStatus, String currFaultInfoId) {
		if (m_Type == ExecutionSummaryType.stepInstCN) {
			// The fault check runs before the switch, so a step that has a fault reports code 4
			// whatever its local status is.
			if (currFaultInfoId != null) {
				m_Status = 4;
				m_StatusName = session.findString("PM_ACTION_INST_ERROR");
			} else {
				// Several local statuses share a code. For example, 25 and 35 both give 7 with the
				// pending name, 30 and 40 both give 6 with the sleeping name, and 20, 45, 50 and
				// any unlisted value give 0 with the active name.
				switch (localStatus) {
					case 5: // parallel split sync_in_progress status
						m_Status = 10;
						m_StatusName = session.findString("PM_ACTION_INST_DOUBTFUL");
						break;
					case 20: // immediatly spawned
						m_Status = 0;
						m_StatusName = session.findString("PM_ACTION_INST_ACTIVE");
						break;
					case 25: // waiting for AB action to begin
						m_Status = 7;
						m_StatusName = session.findString("PM_ACTION_INST_PENDING");
						break;
					case 30: // sync_in_progress waiting for AB return
						m_Status = 6;
						m_StatusName = session.findString("PM_ACTION_INST_SLEEPING");
						break;
					case 35: // waiting for SB action to begin
						m_Status = 7;
						m_StatusName = session.findString("PM_ACTION_INST_PENDING");
						break;
					case 40: // waiting for SB to return
						m_Status = 6;
						m_StatusName = session.findString("PM_ACTION_INST_SLEEPING");
						break;
					case 45: // sync_in_progress sub-processs ready for spawn
						m_Status = 0;
						m_StatusName = session.findString("PM_ACTION_INST_ACTIVE");
						break;
					case 50: // ready to spawn
						m_Status = 0;
						m_StatusName = session.findString("PM_ACTION_INST_ACTIVE");
						break;
					case 55: // this step is currently calling up a sub process
						// stepType is consulted only for local status 55. A value of 4 yields code
						// 5, paused, and any other value yields code 9, calling.
						if (stepType == 4) { //workflow action
							m_Status = 5;
							m_StatusName = session.findString("PM_ACTION_INST_PAUSED");
						} else {
							m_Status = 9;
							m_StatusName = session.findString("PM_ACTION_INST_CALLING");
						}
						break;
					case 60: // this step is currently waiting for user location
						m_Status = 8;
						m_StatusName = session.findString("PM_ACTION_INST_WAITING");
						break;
					case 65: // completed
						m_Status = 1;
						m_StatusName = session.findString("PM_ACTION_INST_COMPLETE");
						break;
					default:
						m_Status = 0;
						m_StatusName = session.findString("PM_ACTION_INST_ACTIVE");
						break;
				}
			}
		} else if (m_Type == ExecutionSummaryType.procInstCN) {
			if (currFaultInfoId != null) {
				m_Status = 4;
				m_StatusName = session.findString("PM_GROUP_INST_ERROR");
			} else { 
				// In the process instance table, 0, 5 and any unlisted value all collapse to code
				// 0, active. Only 10 produces code 1, complete.
				switch (localStatus) {
					case 0: //active
						m_Status = 0;
						m_StatusName = session.findString("PM_GROUP_INST_ACTIVE");
						break;
					case 5: //doubtful
						m_Status = 0;
						m_StatusName = session.findString("PM_GROUP_INST_ACTIVE");
						break;
					case 10: //complete
						m_Status = 1;
						m_StatusName = session.findString("PM_GROUP_INST_COMPLETE");
						break;
					default:
						m_Status = 0;
						m_StatusName = session.findString("PM_GROUP_INST_ACTIVE");
						break;
				}
			}
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Before setStatus has run successfully, this returns 0 and getMappedStatusName returns null,
	 * the field defaults.
	 */
	public int getMappedStatus() {
		return m_Status;
	}

	public String getMappedStatusName() {
		return m_StatusName;
	}
}
