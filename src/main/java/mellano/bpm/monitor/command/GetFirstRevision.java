package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;

/**
* GetFirstRevision command = load command for first process revision instance
*/
public class GetFirstRevision extends RemoteCommand
{
	/**
	 * Remote command that finds the first revision of a process instance.
	 */
	static final long serialVersionUID = 1L;
	/*
	 *  private 'in' fields
	 */
	private ProcInstTreeNode m_ProcInstTreeNode;
	/*
	 *  private 'out' fields
	 */
	private ProcInstTreeNode m_firstRevision;
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */

	public GetFirstRevision(ProcInstTreeNode procInstNode) 
	{
		// The domain comes from the node, so a null node throws NullPointerException here, at
		// construction.
		super(procInstNode.getExecDomain());
		m_ProcInstTreeNode = procInstNode;
	}
    
	@Override
	protected void executeIntern() throws Exception 
	{
		// The result is held until getFirstRevision is called.
		m_firstRevision = ProcessMonitorImpl.getFirstRevision(m_ProcInstTreeNode);
	}
	/**
	 * @return the first revision of the specified process
	 */
	public ProcInstTreeNode getFirstRevision()
	{
		// Returns null until the command has run.
		return m_firstRevision;
	}
}
