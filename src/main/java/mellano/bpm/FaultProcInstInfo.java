/*
 * Fault-path node for a process instance that adds an iteration sequence number, the parent
 * subprocess step instance as both id and object, and a list of child elements. getKids returns
 * that child list, so this node is where the path branches when it is walked.
 */
package mellano.bpm;

import java.util.List;

public class FaultProcInstInfo extends FaultProcInstElemInfo {
    static final long serialVersionUID = 1L;

    private String m_iterSeqNum;
    private String m_parentSubprocessStepInstId;
    private FaultSubprocessStepInstInfo m_parentSubprocessStepInstInfo;

    private List /*Of ProcInstElem*/ m_kidProcInstElems;
    public FaultProcInstInfo() {
    }
    public String getIterSeqNum() {
        return m_iterSeqNum;
    }

    void setIterSeqNum(String iterSeqNum) {
        this.m_iterSeqNum = iterSeqNum;
    }

    public List getKidProcInstElems() {
        return m_kidProcInstElems;
    }

    void setKidProcInstElems(List kidProcInstElems) {
        this.m_kidProcInstElems = kidProcInstElems;
    }

    public String getParentSubprocessStepInstId() {
        return m_parentSubprocessStepInstId;
    }

    void setParentSubprocessStepInstId(String parentSubprocessStepInstId) {
        this.m_parentSubprocessStepInstId = parentSubprocessStepInstId;
    }

    public FaultSubprocessStepInstInfo getParentSubprocessStepInstInfo() {
        return m_parentSubprocessStepInstInfo;
    }

    void setParentSubprocessStepInstInfo(FaultSubprocessStepInstInfo parentSubprocessStepInstInfo) {
        this.m_parentSubprocessStepInstInfo = parentSubprocessStepInstInfo;
    }

    /**
     * Removes the final ')' written by the base method so the extra fields land inside the same
     * parentheses, turning (X  Id [1] ...) into (X  Id [1] ...  IterSeqNum [...] ...).
     */
    void toStringIntern (StringBuffer buf) {
        super.toStringIntern(buf);
        // drop the closing parenthesis of the base part and extend it
        buf.setLength(buf.length() - 1);
        buf.append("  IterSeqNum [").append(m_iterSeqNum).append("]")
           .append("  ParentSubprocessStepInstId [").append(m_parentSubprocessStepInstId).append("]")
            .append(')');
    }

    /**
     * Returns the stored list itself, which stays null until setKidProcInstElems is called.
     */
    public List getKids() {
        return m_kidProcInstElems;
    }
}
