/*
 * Local EJB home whose create() returns the ProcMgrSessionLocal interface.
 */
package mellano.bpm.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ProcMgrSessionLocalHome
extends EJBLocalHome
{
    public ProcMgrSessionLocal create() throws CreateException;
}
