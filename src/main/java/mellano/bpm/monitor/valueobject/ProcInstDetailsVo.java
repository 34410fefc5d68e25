/*
 * Builds the row data for a process instance in the Details pane from raw values. The constructor
 * turns the int status codes into enum constants, with -1 meaning none, and works out the
 * duration. It also formats the focus text and stores an empty calling execution domain as null.
 * Most getters return the stored values. getBusProcElem and getProcInstElem fetch live objects
 * through the manager factories on every call. getType tells a root instance from a child one by
 * whether a parent objid is present.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusProcElem;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusProcNotFoundException;
import mellano.bpm.BusinessProcess;
import mellano.bpm.FocusKind;
import mellano.bpm.ProcInstElem;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcInstNotFoundException;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiRuntimeException;
import mellano.epi.util.DynamicLocalMsg;

import java.util.Date;

/** A vo for displaying process instance overview table of Details frame pane.
 */
public class ProcInstDetailsVo extends ProcessDetailsVo implements ProcInstElemDetails
{
    /**@undocumented*/
	static final long serialVersionUID = 1L;
    static DynamicLocalMsg msg = Msg.def;

    private String objid;
    private ProcInstStatus status;
    private RootProcInstStatus rootStatus;
    private Date creationTime;
    private Date activationTime;
    private Date completionTime;
    private long durationInSec = -1;
    private String contextInstObjId;
    private String focus;
    private String parentObjId;
    private String m_ExecDomain;
    private String m_CallingExecDomain;
	private String m_CreatedByPackage;
    
    /**
     * @undocumented
     */
    public ProcInstDetailsVo(BusinessProcess busProc,String objid,String instName,
                             Date creationTime,Date activationTime,Date completionTime,
                             int status,int rootStatus,String assignee,String focusPathId,
                             String contextInstObjId,String parentObjId,
							 String execDomain, String callingExecDomain,
							 String createdByPackage) throws Exception
    {
        super(busProc);

        // The name set by the ProcessDetailsVo constructor is passed with instName to
        // getObjectName, and its result replaces that name.
        name = ProcessMonitorImpl.getObjectName(instName,name);

        this.objid = objid;
        // A code of -1 stands for no status and is stored as null; any other code goes through
        // valueOf. rootStatus is handled the same way on the next line.
        this.status = status == -1 ? null : ProcInstStatus.valueOf(status);
        this.rootStatus = rootStatus == -1 ? null : RootProcInstStatus.valueOf(rootStatus);
        this.creationTime = creationTime;
        this.activationTime = activationTime;
        this.completionTime = completionTime;
        this.contextInstObjId = contextInstObjId;
        this.assignee = assignee;
        // Duration is set only for a completed instance with an activation time. For example,
        // activation at 10000 ms and completion at 73500 ms give 63500/1000 = 63 seconds, because
        // integer division truncates. Any other case gives -1.
        this.durationInSec = this.status == ProcInstStatus.completeCN && this.activationTime != null ? (this.completionTime.getTime() - this.activationTime.getTime())/1000 : -1;
        // With a focus the text is kind:type(focusPathId). Without one it is the localized
        // globalNA message.
        this.focus = busProc.getFocusKind() != FocusKind.noFocusCN ? busProc.getFocusKind().toString() + ":" + busProc.getFocusType().toString() + "(" + focusPathId + ")" : (String) msg.get(Msg.globalNACN);
        this.parentObjId = parentObjId;
		this.m_ExecDomain = execDomain;
		//avoid "" in the gui
		if ("".equals(callingExecDomain))
		{
			callingExecDomain = null;
		}
		this.m_CallingExecDomain = callingExecDomain;
		this.m_CreatedByPackage = createdByPackage;
    }

    /**@undocumented*/
    public String getObjid()
    {
        return this.objid;
    }

    /**@undocumented*/
    public ProcInstStatus getStatus()
    {
        return this.status;
    }

    /**@undocumented*/
    public Date getCreationTime()
    {
        return this.creationTime;
    }

    /**@undocumented*/
    public Date getActivationTime() { return this.activationTime; }

    /**@undocumented*/
    public Date getCompletionTime()
    {
        return this.completionTime;
    }

    /**@undocumented*/
    public long getDurationInSec()
    {
        return this.durationInSec;
    }

    /**@undocumented*/
    public String getContextInstObjId()
	{
		return this.contextInstObjId;
	}

    /**@undocumented*/
    public boolean hasLegacyCdo()
    {
    	// hasLegacyCdo is inherited, not set by this constructor.
    	return this.hasLegacyCdo;
    }

    /**@undocumented*/
    public String getFocus()
	{
		return this.focus;
	}

    /**@undocumented*/
    public RootProcInstStatus getRootStatus() { return this.rootStatus; }

    /**@undocumented*/
    public String getParentObjid()
    {
        return this.parentObjId;
    }

    /**
	 * @return the m_ExecDomain
	 */
	public String getExecDomain()
	{
		return m_ExecDomain;
	}

    /**
	 * @return the createdByPackage(per execution)
	 */
	public String getCreatedByPackage()
	{
		return m_CreatedByPackage;
	}

	public String getCallingExecDomain()
	{
		return m_CallingExecDomain;
	}
	
	public BusProcElem getBusProcElem()
    {
        try
        {
            // No element is cached, so each call looks the process up again by getProcessId. The
            // checked not-found exception is rewrapped as an unchecked EpiRuntimeException that
            // keeps its message and cause.
            return BusProcManagerFactory.get().getBusProc(getProcessId());
        }
        catch(BusProcNotFoundException busProcNotFoundExc)
        {
            throw new EpiRuntimeException(
                busProcNotFoundExc.getLocalizedMessage(),
                    busProcNotFoundExc);
        }
    }

    public ProcInstElem getProcInstElem()
    {
        try
        {
            // Each call looks the instance up by objid, and not-found is wrapped the same way as
            // in getBusProcElem.
            return ProcInstManagerFactory.get().getProcInst(getObjid());
        }
        catch(ProcInstNotFoundException procInstNotFoundExc)
        {
            throw new EpiRuntimeException(
                procInstNotFoundExc.getLocalizedMessage(),
                  procInstNotFoundExc);
        }
    }

	public ProcInstElemType getType()
    {
        // Only a null parentObjId marks a root; any non-null value, even an empty one, gives
        // childProcInst.
        return parentObjId == null ? ProcInstElemType.rootProcInstCN :
                ProcInstElemType.childProcInstCN;
    }

    public String getNodeName()
    {
        return name;
    }

    public void setNodeName(String  name)
    {
        // Null or zero-length names are rejected with the localized errEmptyName message. A name
        // made only of spaces passes.
        if(null == name || name.length() == 0)
        {
            throw new EpiIllegalArgumentException(Msg.def.get(Msg.errEmptyNameCN));
        }

        this.name = name;
    }

    public void setDescription(String description)
    {
        if(null == description)
        {
            // A null description is stored as "", so this setter never leaves a null behind.
            description = "";
        }

        this.description = description;
    }
}
