/* Stand-in for the older process engine (com.dalvatec.procmgr.data): an action definition. */
package com.dalvatec.procmgr.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An action definition, a row of table_function: its name and the names of its asynchronous
 * output fields.
 */
public class ActionVO {

    private final String m_Objid;
    private final String m_Name;
    private final List m_OutputAsyncFlds = new ArrayList();

    public ActionVO(Map row) {
        m_Objid = (String) row.get("objid");
        m_Name = (String) row.get("name");
        String flds = (String) row.get("async_out_flds");
        if (flds != null) {
            String[] names = flds.split(",");
            for (int i = 0; i < names.length; i++) {
                if (names[i].trim().length() > 0) {
                    m_OutputAsyncFlds.add(names[i].trim());
                }
            }
        }
    }

    public String getObjid() { return m_Objid; }
    public String getName() { return m_Name; }

    /** The names of the asynchronous output fields. */
    public List getOutputAsyncFldVOs() { return m_OutputAsyncFlds; }
}
