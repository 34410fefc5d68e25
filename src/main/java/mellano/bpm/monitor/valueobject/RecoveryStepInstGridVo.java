/*
 * Carries one row of the recovery grid as a flat, serializable snapshot of a step instance and the
 * process instance that holds it. The constructor takes raw column values. It turns the int status
 * and type codes into typed values through each type's valueOf. It resolves the process and step
 * display names by passing the instance name and the design name to
 * ProcessMonitorImpl.getObjectName. After construction every field is only read, except the rerun
 * flag, which setMarkToRerun can change.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.ProcInstStatus;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepType;
import mellano.bpm.monitor.ProcessMonitorImpl;

import java.io.Serializable;
import java.util.Date;

/**
 * value object that has the basic details of a step instance for the recovery grid
 */
public class RecoveryStepInstGridVo implements Serializable
{
    static final long serialVersionUID = 1L;
    String m_ProcInstObjid;
    String m_ProcessName;
    String m_ProcessVersion;
    Date m_procInstActivationTime;
    RootProcInstStatus m_RootProcInstStatus;
    ProcInstStatus m_ProcInstStatus;
    String m_ProcInstExecDomain;
    StepInstStatus m_StepInstStatus;
    Date m_StepInstStartTime;
    String m_StepInstObjid;
    String m_StepName;
    StepType m_StepType;
    /**
     * Only field with a setter, so it is the only state the grid can change on a row after the row
     * is built.
     */
    boolean m_markToRerun;


    /**
     * procInstName and stepInstName are not stored; they only feed the name resolution below. The
     * int codes become typed values here, so the getters never hand out raw codes.
     */
    public RecoveryStepInstGridVo(String procInstObjid,
                                  String procInstName,
                                  String processName,
                                  String processVersion,
                                  Date procInstActivationTime,
                                  int rootProcInstStatus,
                                  int procInstStatus,
                                  String procInstExecDomain,
                                  int stepInstStatus,
                                  Date stepInstStartTime,
                                  String stepInstObjid,
                                  String stepInstName,
                                  String stepName,
                                  int stepType,
                                  boolean markToRerun)
    {
        m_ProcInstObjid = procInstObjid;
        m_ProcessName = processName;
        // The design name is stored first and then passed with the instance name to getObjectName,
        // whose result replaces it. m_ProcessName ends up holding the resolved name, and the
        // instance name is not kept on its own.
        m_ProcessName = ProcessMonitorImpl.getObjectName(procInstName, m_ProcessName);
        m_ProcessVersion = processVersion;
        m_procInstActivationTime = procInstActivationTime;
        m_RootProcInstStatus = RootProcInstStatus.valueOf(rootProcInstStatus);
        m_ProcInstStatus = ProcInstStatus.valueOf(procInstStatus);
        m_ProcInstExecDomain = procInstExecDomain;
        m_StepInstStatus = StepInstStatus.valueOf(stepInstStatus);
        m_StepInstStartTime = stepInstStartTime;
        m_StepInstObjid = stepInstObjid;
        m_StepName = stepName;
        // Same resolution as for the process name: the design step name is overwritten by what
        // getObjectName returns for the step instance name and that design name.
        m_StepName = ProcessMonitorImpl.getObjectName(stepInstName, m_StepName);
        m_StepType = StepType.valueOf(stepType);
        m_markToRerun = markToRerun;
    }


    public String getProcInstObjid()
    {
        return m_ProcInstObjid;
    }


    public String getProcessName()
    {
        return m_ProcessName;
    }


    public Date getProcInstActivationTime()
    {
        return m_procInstActivationTime;
    }


    public RootProcInstStatus getRootProcInstStatus()
    {
        return m_RootProcInstStatus;
    }


    public ProcInstStatus getProcInstStatus()
    {
        return m_ProcInstStatus;
    }


    public String getProcInstExecDomain()
    {
        return m_ProcInstExecDomain;
    }


    public StepInstStatus getStepInstStatus()
    {
        return m_StepInstStatus;
    }


    public Date getStepInstStartTime()
    {
        return m_StepInstStartTime;
    }


    public String getStepInstObjid()
    {
        return m_StepInstObjid;
    }


    public String getStepName()
    {
        return m_StepName;
    }


    public boolean isMarkToRerun()
    {
        return m_markToRerun;
    }


    public String getProcessVersion()
    {
        return m_ProcessVersion;
    }


    public StepType getStepType()
    {
        return m_StepType;
    }


    /**
     * Lets the grid flag or unflag a row for rerun after it is built; no other field changes after
     * construction.
     */
    public void setMarkToRerun(boolean markToRerun)
    {
        this.m_markToRerun = markToRerun;
    }

}
