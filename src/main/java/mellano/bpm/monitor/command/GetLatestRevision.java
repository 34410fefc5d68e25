package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;

/**
 * GetLatestRevision command = load command for latest process revision instance
*/
public class GetLatestRevision extends RemoteCommand
{
	/**
	 * Remote command that finds the latest revision of a process instance.
	 */
	static final long serialVersionUID = 1L;
	/*
	 *  private 'in' fields
	 */
	private ProcInstTreeNode m_ProcInstTreeNode;
	/*
	 *  private 'out' fields
	 */
	private ProcInstTreeNode m_latestRevision;
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
	   
	public GetLatestRevision(ProcInstTreeNode procInstNode) 
	{
		// The domain comes from the node, so a null node fails at construction, not at execution.
		super(procInstNode.getExecDomain());
		m_ProcInstTreeNode = procInstNode;
	}
    
	@Override
	protected void executeIntern() throws Exception 
	{
		// Counterpart of GetFirstRevision, taking the same input.
		m_latestRevision = ProcessMonitorImpl.getLatestRevision(m_ProcInstTreeNode);
	}
	
	/**
	 * @return the last revision of the specified process
	 */
	public ProcInstTreeNode getLatestRevision()
	{
		// Returns null until the command has run.
		return m_latestRevision;
	}
}
