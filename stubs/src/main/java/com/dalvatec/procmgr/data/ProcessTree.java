/* Stand-in for the older process engine (com.dalvatec.procmgr.data): a process definition with its parts. */
package com.dalvatec.procmgr.data;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.ProcessManagerException;
import com.dalvatec.procmgr.data.dao.CpmDb;
import com.dalvatec.xvo.ProcessVo;
import com.dalvatec.xvo.ShowpageVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A process definition (a row of table_process) with its show pages and actions, read when asked.
 */
public class ProcessTree {

    private final ProcessVo m_ProcessVO;
    private final int m_ExecMode;

    ProcessTree(Map row) {
        m_ProcessVO = new ProcessVo();
        m_ProcessVO.setObjid((String) row.get("objid"));
        m_ProcessVO.setId((String) row.get("id"));
        m_ProcessVO.setRevision((String) row.get("revision"));
        m_ProcessVO.setVersion(CpmDb.intValue(row.get("version")));
        m_ProcessVO.setStatus((String) row.get("status"));
        m_ExecMode = CpmDb.intValue(row.get("exec_mode"));
    }

    public ProcessVo getProcessVO() {
        return m_ProcessVO;
    }

    /** 0 asynchronous, 1 synchronous, 2 transient. */
    public int getExecMode() {
        return m_ExecMode;
    }

    /** The show pages of the process, as ShowpageVo, in name order. */
    public List getShowpages() {
        List rows = CpmDb.query("select objid, name, wb_name from table_showpage where showpage2process = ? order by name",
                                new Object[] { m_ProcessVO.getObjid() });
        List pages = new ArrayList();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Map row = (Map) i.next();
            ShowpageVo page = new ShowpageVo();
            page.setObjid((String) row.get("objid"));
            page.setName((String) row.get("name"));
            page.setWbName((String) row.get("wb_name"));
            pages.add(page);
        }
        return pages;
    }

    /** The action of this process defined by the function <code>functionObjid</code>. */
    public ActionBranch getChildReference(Session session, Object functionObjid) {
        Map row = CpmDb.queryOne("select * from table_function where objid = ? and function2process = ?",
                                 new Object[] { functionObjid, m_ProcessVO.getObjid() });
        if (row == null) {
            throw new ProcessManagerException(session, "ProcessTree", "PM_FUNCTION_DOES_NOT_EXIST_ERR",
                                              new String[] { String.valueOf(functionObjid) });
        }
        return new ActionBranch(new ActionVO(row));
    }
}
