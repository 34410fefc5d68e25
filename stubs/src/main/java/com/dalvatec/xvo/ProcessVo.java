/* Stand-in for the CRM client API (com.dalvatec.xvo): the value object of a process definition. */
package com.dalvatec.xvo;

import java.io.Serializable;

/**
 * A process definition as the web framework sees it: id, objid, revision, version and status.
 */
public class ProcessVo implements Serializable {

    static final long serialVersionUID = 1L;

    private String m_Id;
    private String m_Objid;
    private String m_Revision;
    private String m_Status;
    private int m_Version;

    public ProcessVo() {
    }

    public String getId() {
        return m_Id;
    }

    public void setId(String id) {
        m_Id = id;
    }

    public String getObjid() {
        return m_Objid;
    }

    public void setObjid(String objid) {
        m_Objid = objid;
    }

    public String getRevision() {
        return m_Revision;
    }

    public void setRevision(String revision) {
        m_Revision = revision;
    }

    public String getStatus() {
        return m_Status;
    }

    public void setStatus(String status) {
        m_Status = status;
    }

    public int getVersion() {
        return m_Version;
    }

    public void setVersion(int version) {
        m_Version = version;
    }
}
