/*
 * Command that finds the tree path to a step instance within a process instance tree. The
 * constructor keeps the top node and the step instance object id. executeIntern passes both to
 * ProcessMonitorImpl.findStepInstTreePathInProcInstById and stores the TreeNodesVo result in the
 * public retVal field.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.bpm.monitor.valueobject.TreeNodesVo;

public class FindStepInstTreePathInProcInstById extends RemoteCommand
{
    static final long serialVersionUID = 1L;
    
    /*
     * private 'in' fields
     */
    private ProcInstTreeNode m_TopNode;
    private String m_StepInstObjid;
    
    /* ---------------------------------------------- public 'out' fields ---------------------------------------------- */
    
    public TreeNodesVo retVal = null;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
    public FindStepInstTreePathInProcInstById(ProcInstTreeNode topNode, String stepInstObjid, String execDomain)
    {
    	super(execDomain);
    	m_TopNode = topNode;
    	m_StepInstObjid = stepInstObjid;
    }
    
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
	protected void executeIntern() throws Exception
	{
    	// retVal stays null if executeIntern is never called or if the call throws before the
    	// assignment.
    	retVal = ProcessMonitorImpl.findStepInstTreePathInProcInstById(m_TopNode, m_StepInstObjid);
	}
}
