/*
 * Builds a serializable record of a process failure that keeps the root process instance's status,
 * an optional fault record id, and a description. The description is either a default message or
 * the fault's text followed by its extra fault details.
 */
package mellano.bpm.ejb;

import mellano.bpm.ExtraFaultInfo;
import mellano.bpm.FaultInfo;
import mellano.bpm.ProcInst;
import mellano.bpm.RootProcInstStatus;

import java.io.Serializable;

/**
 * Summary of a BPM failure when a root process instance is not running or in
 * a vanilla failure if it is.
 */
public class FailureSummary implements Serializable
{
	static final long serialVersionUID = 1L; // Version

	private String m_faultInfoId;
	private RootProcInstStatus m_rootProcInstStatus;
	private String m_description;

	public FailureSummary(ProcInst rootProcInst)
	{
		this(rootProcInst, null);
	}

	/**
	 * rootProcInst must be non-null, since its root status is read first.
	 */
	FailureSummary(ProcInst rootProcInst, FaultInfo faultInfo)
	{
		m_rootProcInstStatus = rootProcInst.getRootStatus();
		// Without fault info, the fault record id stays null and only the default message is
		// stored.
		if (faultInfo == null)
		{
			m_description = Msg.def.get(8);
		}
		else
		{
			m_faultInfoId = faultInfo.getId();
			StringBuffer buf = new StringBuffer();
			buf.append(faultInfo.toString());
			buf.append("\n");
			// The extra fault details go after the fault text and a newline.
			ExtraFaultInfo.appendStr(faultInfo.getExtraFaultInfo(), true, buf);
			m_description = buf.toString();
		}
	}

	/**
	 * Used when only a root status is known, so the fault record id stays null.
	 */
	FailureSummary(RootProcInstStatus rootStatus)
	{
		m_rootProcInstStatus = rootStatus;
		m_description = Msg.def.get(8);
	}

	public String getFaultInfoId() { return m_faultInfoId; }
	public RootProcInstStatus getRootProcInstStatus() { return m_rootProcInstStatus; }
	public String getDescription() { return m_description; }

	public String toString()
	{
		return
			"[" + getClass().getName()
			+ " faultInfoId=" + m_faultInfoId
			+ " rootProcInstStatus=" + m_rootProcInstStatus
			+ " description=" + m_description
			+ "]";
	}
}
