/*
 * Abstract, serializable base for one node in a fault path, holding an id, a definition id and
 * name, the parent process instance as both id and object, and a package-private new flag.
 * toString delegates to toStringIntern, which subclasses extend. getKids returns an empty list
 * here, so plain elements are leaves when the path is walked.
 */
package mellano.bpm;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class FaultProcInstElemInfo implements Serializable {
    static final long serialVersionUID = 1L;

    private String m_id;

    private String m_defId;
    private String m_defName;
    private String m_parentProcInstId;
    private FaultProcInstInfo m_parentProcInstInfo;

    private boolean m_isNew;

    public FaultProcInstElemInfo() {
    }

    public String getDefId() {
        return m_defId;
    }

    void setDefId(String defId) {
        this.m_defId = defId;
    }

    public String getDefName() {
        return m_defName;
    }

    void setDefName(String defName) {
        this.m_defName = defName;
    }

    public String getId() {
        return m_id;
    }

    void setId(String id) {
        this.m_id = id;
    }

    boolean isNew() {
        return m_isNew;
    }

    void setNew(boolean isNew) {
        this.m_isNew = isNew;
    }

    public String getParentProcInstId() {
        return m_parentProcInstId;
    }

    void setParentProcInstId(String parentProcInstId) {
        this.m_parentProcInstId = parentProcInstId;
    }

    public FaultProcInstInfo getParentProcInstInfo() {
        return m_parentProcInstInfo;
    }

    void setParentProcInstInfo(FaultProcInstInfo parentProcInstInfo) {
        this.m_parentProcInstInfo = parentProcInstInfo;
    }

    /**
     * Appends a parenthesized record whose last character is always the closing parenthesis, which
     * FaultProcInstInfo relies on when it trims one character before adding its own fields; only
     * the parent's id is printed, not the parent object.
     */
    void toStringIntern (StringBuffer buf) {
        buf.append("(").append(getClass().getName())
           .append("  Id [").append(m_id).append("]")
           ;
        buf.append("  DefId [").append(m_defId).append("]")
           .append("  DefName [").append(m_defName).append("]")
           .append("  ParentProcInstId [").append(m_parentProcInstId).append("]")
           .append(")")
           ;
    }

    public String toString() {
        final StringBuffer buf = new StringBuffer();
        toStringIntern(buf);
        return buf.toString();
    }

    /**
     * Returns the shared immutable empty list, so callers must not add to it.
     */
    public List getKids() {
        return Collections.EMPTY_LIST;
    }
}
