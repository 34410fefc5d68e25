/*
 * Command that fetches process instance references under a root process instance. The constructor
 * records the root id, status, operator and browse flag, and hands the execution domain to
 * RemoteCommand. executeIntern passes the four values unchanged to
 * ProcessMonitorImpl.getProcInstRefs, and getProcInstRefs returns the stored result.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.ProcInstStatus;
import mellano.bpm.monitor.ProcessMonitorImpl;

public class GetProcInstRefs extends RemoteCommand
{
    private static final long serialVersionUID = 1L;

    private String rootProcInstObjId;

    private ProcInstStatus status;

    private String operator;

    private boolean browseTriggered;

    /**
     * Stays null until executeIntern runs, and stays null if that call throws, because
     * executeIntern has no catch.
     */
    private String[][] procInstRefs;

    public GetProcInstRefs(String rootProcInstObjId,
                           ProcInstStatus status,
                           String operator,
                           boolean browseTriggered,
						   String execDomain)
    {
        super(execDomain);
        this.rootProcInstObjId = rootProcInstObjId;
        this.status = status;
        this.operator = operator;
        this.browseTriggered = browseTriggered;
    }

    public String[][] getProcInstRefs()
    {
        return procInstRefs;
    }

    protected void executeIntern() throws Exception
    {
        procInstRefs = ProcessMonitorImpl.getProcInstRefs(rootProcInstObjId, status, operator, browseTriggered);
    }
}
