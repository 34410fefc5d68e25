/*
 * Holds one process instance as a grid row. The constructor takes raw column values and turns the
 * integer status codes into ProcInstStatus and RootProcInstStatus. It also derives the display
 * name, version, duration and package name, and the getters only return those fields. As a
 * ProcInstElemNode it looks up the live process definition by process id and the live instance by
 * object id, both on demand through the manager factories. setNodeName lets the display name be
 * replaced.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusProcElem;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusProcNotFoundException;
import mellano.bpm.BusinessProcess;
import mellano.bpm.ProcInstElem;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcInstNotFoundException;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiRuntimeException;
import mellano.epi.util.DynamicLocalMsg;

import java.io.Serializable;
import java.util.Date;

public class ProcInstGridVo implements Serializable , ProcInstElemNode{
    
    static final long serialVersionUID = 1L;
    
    static DynamicLocalMsg msg = Msg.def;
    
    private String objid;
    private Date activationTime;
    private Date completionTime;
    private long durationInSec;
    private ProcInstStatus status;
    private RootProcInstStatus rootStatus;
    private String processId;
    private String name;
    private String version;
    private String category;
    private String m_PackageName;
    private Date m_CreationTime;
    private String m_ExecDomain;

    /**
     * Precondition: procBaseName is non-null, and when packageName is given, procBaseName starts
     * with it followed by one separator character. When the status is complete, completionTime and
     * at least one of activationTime or creationTime must be set, because both are dereferenced.
     */
    public ProcInstGridVo (String objid,
                           String instName,
                           Date creationTime,
                           Date activationTime,
                           Date completionTime,
                           int status,
                           int rootStatus,
                           String execDomain,
                           String procBaseName,
                           String procVersion,
                           String procId,
                           String procCategory,
                           String packageName) throws Exception   {
        this.objid = objid;
        this.status = ProcInstStatus.valueOf(status);
        this.rootStatus = RootProcInstStatus.valueOf(rootStatus);
        // Strips the package prefix plus one separator character. For example, package "orders"
        // (length 6) and base name "orders.Ship" give substring(7) = "Ship"; with no package the
        // whole base name is kept.
        this.name = procBaseName.substring(packageName==null ? 0 : packageName.length()+1);
        this.name = ProcessMonitorImpl.getObjectName(instName, this.name);            
        this.version= BusinessProcess.convertFromSortableVersion(procVersion); 
        this.category = procCategory;
        this.processId = procId;
        this.activationTime = activationTime;
        this.completionTime = completionTime;
        this.m_CreationTime = creationTime;
        if (this.status == ProcInstStatus.completeCN) {
            // Falls back to the creation time when the instance was never activated. Integer
            // division truncates, so 90500 ms elapsed gives 90 seconds.
            Date stDate = this.activationTime == null ? this.m_CreationTime : this.activationTime;
            this.durationInSec = (completionTime.getTime() - stDate.getTime()) / 1000;
        } else {
            // -1 marks an instance that is not complete, for which no duration is computed.
            this.durationInSec = -1L;                              
        }        
        this.m_ExecDomain = execDomain;
        // A missing package is replaced by a localized message text rather than left null.
        this.m_PackageName = (packageName == null) ? msg.get(16) : packageName;
    }
    
    public String getObjid() {
        return objid;
    }
    public Date getActivationTime() {
        return activationTime;
    }
    public Date getCompletionTime() {
        return completionTime;
    }
    public long getDurationInSec() {
        return durationInSec;
    }
    public ProcInstStatus getStatus() {
        return status;
    }
    public String getProcessId() {
        return processId;
    }
    public String getName() {
        return name;
    }
    public String getVersion() {
        return version;
    }
    public String getCategory() {
        return category;
    }
    public RootProcInstStatus getRootStatus() {
        return rootStatus;
    }
    public Date getCreationTime() {
        return this.m_CreationTime;
    }
    public String getExecDomain() {
        return this.m_ExecDomain;
    }
    public String getPackageName() {
        return this.m_PackageName;
    }
    
    @Override
    public BusProcElem getBusProcElem() {
        // A not-found checked exception is rethrown as the unchecked EpiRuntimeException, keeping
        // its localized message and the cause; getProcInstElem below does the same for the
        // instance lookup.
        try {
            return BusProcManagerFactory.get().getBusProc(getProcessId());
        } catch (BusProcNotFoundException e) {
            throw new EpiRuntimeException(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public ProcInstElem getProcInstElem() {
        try {
            return ProcInstManagerFactory.get().getProcInst(getObjid());
        } catch (ProcInstNotFoundException e) {
            throw new EpiRuntimeException(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public ProcInstElemType getType() {
        return ProcInstElemType.rootProcInstCN;
    }

    @Override
    public String getNodeName() {      
        return this.name;
    }
    
    @Override
    public void setNodeName(String name) {
      // Rejects null or empty names with a localized message; any other name replaces the value
      // that getName and getNodeName return.
      if (name == null || name.length() == 0) {
        throw new EpiIllegalArgumentException(Msg.def.get(5));
      }
      this.name = name;      
    }    
}
