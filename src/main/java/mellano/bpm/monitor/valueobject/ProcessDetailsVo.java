package mellano.bpm.monitor.valueobject;

import mellano.bpm.AssigneeType;
import mellano.bpm.BusProcElem;
import mellano.bpm.BusinessProcess;
import mellano.bpm.ExecutionDomain;
import mellano.epi.util.DynamicLocalMsg;

/**
 * Display values for a process design; the no-argument form fills every text field with one
 * localized placeholder.
 */
public class ProcessDetailsVo extends DetailsVo {
    static final long serialVersionUID = 1L;
    
    static DynamicLocalMsg msg = Msg.def;
    
    protected String processId;
    protected String name;
    protected String version;    
    protected String category;
    protected String description;
    protected String focusType;
    protected boolean hasLegacyCdo;
    protected String assignee;
    protected String executionDomainName;
    protected boolean m_IsTransient;
    protected String m_ProcessPackage;

    public ProcessDetailsVo() {
        // This result is discarded; the assignments below fetch the same message again.
        msg.get(15);
        processId = msg.get(15);
        name = msg.get(15);
        version = msg.get(15);
        category = msg.get(15);
        description = msg.get(15);
        focusType = msg.get(15);
        hasLegacyCdo = false;
        assignee = msg.get(15);
        executionDomainName = msg.get(15);
        m_IsTransient=false;
        m_ProcessPackage = msg.get(15);
    }
        
    public ProcessDetailsVo(BusinessProcess busProc) {
        processId = busProc.getId();
        name = TreeNode.getProcessDisplayName(busProc);
        version = busProc.getVersion();    
        category = busProc.getCategory();
        description = busProc.getDescription();
        focusType = busProc.getFocusType();
        hasLegacyCdo = busProc.getHasLegacyCdoSupport();
        assignee = getAssigneeForDisplay(busProc);
        ExecutionDomain executionDOmain = busProc.getExecutionDomain();
        // Without an execution domain the name stays null in this constructor, unlike the
        // placeholder in the empty one.
        if (executionDOmain != null) {
            executionDomainName = executionDOmain.getName();
        }
        m_IsTransient=busProc.isTransient();
        m_ProcessPackage = busProc.getPackageName();
    }

        
    /**
     * Returns the assignee of the element suitable for display: the assignee expression
     * if not a constant, otherwise, the assignee itself, followed by the assignee type.
     * If the string is a constant, the constant is displayed (e.g. "admin (group)").
     * If the string is not a constant, the assignee expression is displayed with the angle 
     * brakets stripped off (e.g. "customer.userId (user)".
     * Examples: a non-constant assignee expression such as "<%myExpr%>
     * is displayed as "myExpr (user)".  A constant assignee with the name "sampleUser"
     * is displayed as "sampleUser (user)
     * For other assignee types only the type is returned.
     * @param bpElem the element whose assignee is displayed
     * @return The display string
     */
    public static String getAssigneeForDisplay(BusProcElem bpElem) {
        // The expression is used only for user and group assignees; any other case returns just
        // the type, possibly "null".
        String expr = bpElem.getAssigneeExpr();
        AssigneeType type = bpElem.getAssigneeType();
        if (expr != null
            &&
            (type == AssigneeType.userCN || type == AssigneeType.groupCN)) {
            String assignee = expr;
            if (bpElem.isConstantAssignee()) {
                assignee = bpElem.getAssignee();
            } else if (expr.startsWith("<%")) {
                int endTagIndex = expr.length()
                                  - 2;
                if (endTagIndex > 2) {
                    assignee = expr.substring(2, 
                                              endTagIndex);
                }
            }        
            return assignee + " (" + type + ")";
        } else {
            return String.valueOf(type);
        }       
    }

    /**
     * @return Returns the processId.
     */
    public String getProcessId() {
        return processId;
    }

    /**
     * @return Returns the name.
     */
    public String getName () {
        return name;
    }

    /**
     * @return Returns the version.
     */
    public String getVersion () {
        return version;
    }

    /**
     * @return Returns the category.
     */
    public String getCategory() {
        return category;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return Returns the focusType.
     */
    public String getFocusType() {
        return focusType;
    }

    /**
     * @return Whether the process has legacy CDO support.
     */
    public boolean isHasLegacyCdo() {
        return hasLegacyCdo;
    }

    /**
     * @return Returns the assignment.
     */
    public String getAssignee() {
        return assignee;
    }

    /**
     * @return Returns the executionDomain.
     */
    public String getExecutionDomain() {
        return executionDomainName;
    }
    
    /**{@inheritDoc}*/
    public boolean isStepBased() {
        return false;
    }
    
    public boolean isTransient() {
        return m_IsTransient;
    }
    
    public String getProcessPackage() {
        return m_ProcessPackage;
    }
}
