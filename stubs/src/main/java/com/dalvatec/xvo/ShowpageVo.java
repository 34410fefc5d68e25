/* Stand-in for the CRM client API (com.dalvatec.xvo): the value object of a show page. */
package com.dalvatec.xvo;

import java.io.Serializable;

/**
 * A show page of a process: its name, objid and worker bean name.
 */
public class ShowpageVo implements Serializable {

    static final long serialVersionUID = 1L;

    private String m_Name;
    private String m_Objid;
    private String m_WbName;

    public ShowpageVo() {
    }

    public String getName() {
        return m_Name;
    }

    public void setName(String name) {
        m_Name = name;
    }

    public String getObjid() {
        return m_Objid;
    }

    public void setObjid(String objid) {
        m_Objid = objid;
    }

    public String getWbName() {
        return m_WbName;
    }

    public void setWbName(String wbName) {
        m_WbName = wbName;
    }
}
