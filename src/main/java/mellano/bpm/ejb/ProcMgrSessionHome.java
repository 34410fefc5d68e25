/*
 * Remote home that creates ProcMgrSession instances, throwing CreateException or RemoteException.
 */
package mellano.bpm.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProcMgrSessionHome extends EJBHome
{
  ProcMgrSession create()
    throws CreateException, RemoteException;
}
