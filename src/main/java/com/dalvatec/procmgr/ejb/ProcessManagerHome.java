/*
 * EJB home interface whose create call gives clients a ProcessManagerRemote reference.
 */
package com.dalvatec.procmgr.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProcessManagerHome extends EJBHome {
	public ProcessManagerRemote create()throws CreateException, RemoteException;
}
