/* Stand-in for the older process engine (com.dalvatec.procmgr): the summary of a process instance. */
package com.dalvatec.procmgr;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A process instance: its process, status, creation and completion, and its executions.
 */
public class InstanceSummary implements Serializable {

    static final long serialVersionUID = 1L;

    private final String m_BaseName;
    private final String m_Version;
    private final int m_Status;
    private final String m_StatusName;
    private final Calendar m_CreationTime;
    private final Calendar m_CompletionTime;
    private final ExecutionSummary[] m_Executions;

    public InstanceSummary(String baseName, String version, int status, String statusName,
                           Calendar creationTime, Calendar completionTime, ExecutionSummary[] executions) {
        m_BaseName = baseName;
        m_Version = version;
        m_Status = status;
        m_StatusName = statusName;
        m_CreationTime = creationTime;
        m_CompletionTime = completionTime;
        m_Executions = executions;
    }

    public String getBaseName() { return m_BaseName; }
    public String getVersion() { return m_Version; }
    public int getStatus() { return m_Status; }
    public String getStatusName() { return m_StatusName; }
    public Calendar getCreationTime() { return m_CreationTime; }
    public Calendar getCompletionTime() { return m_CompletionTime; }
    public ExecutionSummary[] getExecutions() { return m_Executions; }
}
