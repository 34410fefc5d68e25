/*
 * Local home for obtaining a ProcMgrInternalLocal; create may throw CreateException.
 */
package mellano.bpm.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ProcMgrInternalLocalHome
                extends EJBLocalHome
{
  ProcMgrInternalLocal create()
    throws CreateException;
}
