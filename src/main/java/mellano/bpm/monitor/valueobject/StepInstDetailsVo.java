/*
 * Extends step design details with the runtime state of one step instance. That state is its
 * objid, status, timestamps, worker, derived duration and parent process data. The constructor
 * first builds the design details through super(step), then replaces the name and assignee with
 * instance values. As a ProcInstElemDetails it fetches the live step design and step instance
 * again through the manager factories, using the stored ids. getType maps the step type to an
 * element type.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusProcElem;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusinessProcess;
import mellano.bpm.ProcInstElem;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.Step;
import mellano.bpm.StepInstNotFoundException;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepNotFoundException;
import mellano.bpm.StepType;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiRuntimeException;

import java.io.Serializable;
import java.util.Date;

public class StepInstDetailsVo extends StepDetailsVo
        implements Serializable, ProcInstElemDetails {
    static final long serialVersionUID = 1L;

    private String objid;
    private StepInstStatus status;
    private Date startTime;
    private Date changeTime;
    private String worker;
    private long durationInSec;
    private String parentobjid;
    private String parentId;
    private String parentName;
    private String parentVersion;
    private String parentDescription;
    private String serviceParamsStr;

    public StepInstDetailsVo(String objid, String instName, Date startTime,
            Date statusChangeTime, int status, String worker, String assignee,
            Step step, String parent2proc_inst, String params)
            throws Exception {
        super(step);
        // this.name holds the design name set by the superclass constructor. Here it is replaced
        // by the name getObjectName resolves from the instance name.
        this.name = ProcessMonitorImpl.getObjectName(instName, this.name);
        BusinessProcess parentBusProc = step.getParentProcess();

        this.objid = objid;
        this.status = StepInstStatus.valueOf(status);
        this.startTime = startTime;
        this.changeTime = statusChangeTime;
        // A duration is computed only for finished instances that have both timestamps, and -1
        // marks every other case. For example, a start at 10:00:00.000 and a change at
        // 10:01:30.500 give 90500 ms, and integer division by 1000 gives 90 seconds.
        if (this.status == StepInstStatus.finishedCN) {
            if (startTime != null && changeTime != null) {
                durationInSec = (changeTime.getTime() - startTime.getTime()) / 1000;
            } else {
                durationInSec = -1;
            }
        } else {
            durationInSec = -1;
        }
        this.worker = worker;
        // Overwrites the assignee that the superclass computed from the step design with the value
        // passed in for this instance.
        this.assignee = assignee;
        this.parentobjid = parent2proc_inst;
        // params is kept only for service steps. For any other type serviceParamsStr stays null,
        // whatever was passed.
        if (stepType == StepType.serviceCN) {
            serviceParamsStr = params;
        }
        // These parent fields come from the step's parent process design. parentobjid instead
        // holds the parent process instance id passed in.
        parentId = parentBusProc.getId();
        parentVersion = parentBusProc.getVersion();
        parentName = parentBusProc.getName();
        parentDescription = parentBusProc.getDescription();
    }

    public String getAssignee() {
        return assignee;
    }

    public String getServiceParamsStr() {
        return serviceParamsStr;
    }

    public String getObjid() {
        return objid;
    }

    public StepInstStatus getStatus() {
        return status;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getChangeTime() {
        return changeTime;
    }

    public String getWorker() {
        return worker;
    }

    public long getDurationInSec() {
        return durationInSec;
    }

    public String getParentObjid() {
        return parentobjid;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentVersion() {
        return parentVersion;
    }

    public String getParentDescription() {
        return parentDescription;
    }

    @Override
    public BusProcElem getBusProcElem() {
        try {
            // Looks the step design up again by its stored id. A StepNotFoundException is rethrown
            // unchecked as EpiRuntimeException so the interface method needs no throws clause.
            return BusProcManagerFactory.get().getStep(getStepId());
        } catch (StepNotFoundException e) {
            throw new EpiRuntimeException(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public ProcInstElem getProcInstElem() {
        try {
            // Same pattern for the step instance, looked up by objid, with
            // StepInstNotFoundException wrapped in EpiRuntimeException.
            return ProcInstManagerFactory.get().getStepInst(getObjid());
        } catch (StepInstNotFoundException e) {
            throw new EpiRuntimeException(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public ProcInstElemType getType() {
        // Subprocess and remote process steps get their own element types, and every other step
        // type maps to stepInstCN.
        StepType stepType = getStepType();
        if (stepType == StepType.subprocessCN) {
            return ProcInstElemType.subprocessStepInstCN;
        }
        if (stepType == StepType.remoteProcessCN) {
            return ProcInstElemType.remoteStepInstCN;
        }
        return ProcInstElemType.stepInstCN;
    }

    @Override
    public String getNodeName() {
        return name;
    }

    @Override
    public void setNodeName(String name) {
        // Rejects a null or empty name with EpiIllegalArgumentException carrying message 5.
        // Because name is the inherited field, getName and getNodeName both return the new value.
        if (name != null && name.length() != 0) {
            this.name = name;
        } else {
            throw new EpiIllegalArgumentException(Msg.def.get(5));
        }
    }

    @Override
    public void setDescription(String description) {
        // Unlike setNodeName, this never rejects its input; null is stored as an empty string.
        if (description == null) {
            description = "";
        }
        this.description = description;
    }

}
