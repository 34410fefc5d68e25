/*
 * Maps a process instance to a summary code and a localized name. The root instance status is
 * checked first, and the local status is read only when the root is workable. stepType and
 * currFaultInfoId are accepted for the StatusMapper contract but never read. The result stays in
 * the two fields until the next setStatus call.
 */
package com.dalvatec.procmgr.ejb;

import com.dalvatec.cbo.Session;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.RootProcInstStatus;

/**
 * Instance summary status mapper
 *
 */
class InstanceItemStatusMapper implements StatusMapper {
	private int m_Status;
	private String m_StatusName;

	public InstanceItemStatusMapper() {
	}

	public void setStatus(Session session, int localStatus, int stepType, int rootStatus, String currFaultInfoId) 
	{
		// Example: a workable root with a complete local status gives 1. A closed root also gives
		// 1 with the same name whatever its local status, suspended gives 2, cancelled gives 3,
		// and any other root status gives 0, active.
		if (rootStatus == RootProcInstStatus.workableEnumValCN) {
			switch (localStatus) {
				case ProcInstStatus.completeEnumValCN:
					m_Status = 1;
					m_StatusName = session.findString("PM_PROC_INST_COMPLETE");
					break;
				default:
					m_Status = 0;
					m_StatusName = session.findString("PM_PROC_INST_ACTIVE");
					break;
			}
		} else {
			switch (rootStatus) {
				case RootProcInstStatus.suspendedEnumValCN:
					m_Status = 2;
					m_StatusName = session.findString("PM_PROC_INST_SUSPENDED");
					break;
				case RootProcInstStatus.closedEnumValCN:
					m_Status = 1;
					m_StatusName = session.findString("PM_PROC_INST_COMPLETE");
					break;
				case RootProcInstStatus.cancelledEnumValCN:
					m_Status = 3;
					m_StatusName = session.findString("PM_PROC_INST_CANCELLED");
					break;
				default:
					m_Status = 0;
					m_StatusName = session.findString("PM_PROC_INST_ACTIVE");
					break;
			}
		}
	}

	public int getMappedStatus() {
		return m_Status;
	}

	public String getMappedStatusName() {
		return m_StatusName;
	}
}
