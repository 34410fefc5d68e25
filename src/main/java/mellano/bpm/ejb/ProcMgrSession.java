/*
 * Remote session interface joining EpiStatelessSession with every ProcMgr operation.
 */
package mellano.bpm.ejb;

import mellano.epi.session.EpiStatelessSession;

public interface ProcMgrSession extends EpiStatelessSession, ProcMgr
{
}
