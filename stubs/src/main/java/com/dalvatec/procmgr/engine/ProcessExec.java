/* Stand-in for the older process engine (com.dalvatec.procmgr.engine): creates process instances. */
package com.dalvatec.procmgr.engine;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.ProcMgrConstants;
import com.dalvatec.procmgr.data.ProcessTree;
import com.dalvatec.procmgr.data.ProcessTreeFactory;
import com.dalvatec.procmgr.data.dao.CpmDb;
import com.dalvatec.procmgr.data.dao.NotFoundException;
import com.dalvatec.procmgr.ProcessManagerException;
import com.dalvatec.sam.FocusObject;
import com.dalvatec.webframework.CdoManager;

import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Creates process instances of the definitions in table_process. A background instance of an
 * asynchronous definition is written to table_proc_inst (status 1, to be run by a Run command); a
 * transient definition makes no instance (status 1, transient). Synchronous definitions and
 * foreground (page flow) instances need the interpreter, which the stand-in lacks.
 */
public class ProcessExec {

    public ProcessExec() {
    }

    public ExecStatus createBackground(String processId, String revision, FocusObject focus, String cdoXml,
                                       HashMap variables, String execTag) throws NotFoundException {
        return createBackground(findById(null, processId, revision), focus, execTag);
    }

    public ExecStatus createBackground(String processObjid, FocusObject focus, String cdoXml, HashMap variables,
                                       String execTag) throws NotFoundException {
        return createBackground(findByObjid(null, processObjid), focus, execTag);
    }

    public ExecStatus createForeground(Session session, String processId, String revision, FocusObject focus,
                                       CdoManager cdoMgr) {
        ProcessTreeFactory.getInstance().buildByIdRevision(session, processId, revision, null);
        return Interpreter.notAvailable(session, "createForeground", null, null, null, cdoMgr);
    }

    public ExecStatus createForeground(Session session, String processObjid, FocusObject focus, CdoManager cdoMgr) {
        ProcessTreeFactory.getInstance().buildByObjid(session, processObjid);
        return Interpreter.notAvailable(session, "createForeground", null, null, null, cdoMgr);
    }

    private static ExecStatus createBackground(ProcessTree process, FocusObject focus, String execTag) {
        String processObjid = process.getProcessVO().getObjid();
        if (process.getExecMode() == 1) {
            return Interpreter.notAvailable(null, "createBackground", null, null, null, null);
        }
        ExecStatus status = new ExecStatus(1);
        status.setProcessObjid(processObjid);
        if (process.getExecMode() == 2) {
            status.setTransient(true);
            return status;
        }
        String objid = CpmDb.nextObjid("table_proc_inst");
        CpmDb.update("insert into table_proc_inst (objid, status, proc_inst2process, focus_type, focus_lowid,"
                     + " exec_tag, creation_time) values (?, ?, ?, ?, ?, ?, ?)",
                     new Object[] { objid, Integer.valueOf(ProcMgrConstants.PROC_INST_ACTIVE), processObjid,
                                    focus == null ? null : focus.getObjType(), focus == null ? null : focus.getObjid(),
                                    execTag, new GregorianCalendar() });
        status.setProcInstObjid(objid);
        return status;
    }

    private static ProcessTree findById(Session session, String processId, String revision) throws NotFoundException {
        try {
            return ProcessTreeFactory.getInstance().buildByIdRevision(session, processId, revision, null);
        }
        catch (ProcessManagerException e) {
            throw notFound(processId + " " + revision, e);
        }
    }

    private static ProcessTree findByObjid(Session session, String processObjid) throws NotFoundException {
        try {
            return ProcessTreeFactory.getInstance().buildByObjid(session, processObjid);
        }
        catch (ProcessManagerException e) {
            throw notFound(processObjid, e);
        }
    }

    private static NotFoundException notFound(String what, ProcessManagerException e) {
        NotFoundException nfe = new NotFoundException(what);
        nfe.initCause(e);
        return nfe;
    }
}
