/* Stand-in for the older process engine (com.dalvatec.procmgr): the summary of one execution within an instance. */
package com.dalvatec.procmgr;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One execution within a process instance (a step or a nested process): name, type, start and end,
 * status, and the error if any.
 */
public class ExecutionSummary implements Serializable {

    static final long serialVersionUID = 1L;

    private final String m_Name;
    private final int m_Type;
    private final Calendar m_StartTime;
    private final Calendar m_EndTime;
    private final int m_Status;
    private final String m_StatusName;
    private final String m_ErrorCode;
    private final String m_ErrorMessage;

    public ExecutionSummary(String name, int type, Calendar startTime, Calendar endTime, int status,
                            String statusName, String errorCode, String errorMessage) {
        m_Name = name;
        m_Type = type;
        m_StartTime = startTime;
        m_EndTime = endTime;
        m_Status = status;
        m_StatusName = statusName;
        m_ErrorCode = errorCode;
        m_ErrorMessage = errorMessage;
    }

    public String getName() { return m_Name; }
    public int getType() { return m_Type; }
    public Calendar getStartTime() { return m_StartTime; }
    public Calendar getEndTime() { return m_EndTime; }
    public int getStatus() { return m_Status; }
    public String getStatusName() { return m_StatusName; }
    public String getErrorCode() { return m_ErrorCode; }
    public String getErrorMessage() { return m_ErrorMessage; }
}
