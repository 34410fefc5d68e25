package com.dalvatec.procmgr.ejb;

import com.dalvatec.clfyclient.ClarifyException;
import com.dalvatec.procmgr.InstanceItem;
import com.dalvatec.procmgr.InstanceSummary;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBObject;

/**
 * Remote contract of the process manager. Every method may fail with RemoteException as well as
 * ClarifyException.
 */
public interface ProcessManagerRemote
    extends EJBObject {

    /**
     * executeProcess is overloaded on both int and String restrictType; changing an argument's
     * type changes which overload is called.
     */
    String executeProcess(String processId, String restrictType, String user)
            throws RemoteException, ClarifyException;

    /**
     * The HashMap arguments cross the remote boundary, so their keys and values must be
     * serializable.
     */
    public void returnValuesToInstance( String instanceId,
                                        String itemId,
                                        HashMap returnValues )
            throws RemoteException, ClarifyException;

    String executeProcess(String processId, int restrictType, String type, String key)
            throws RemoteException, ClarifyException;

    public void manualReturn(String instanceObjid, String actionObjid,
                             HashMap altPortTokens, HashMap returnValues)
                throws RemoteException, ClarifyException;

    public void cancelInstance(String instanceId)
                throws RemoteException, ClarifyException;

    public void suspendInstance(String instanceId)
                throws RemoteException, ClarifyException;

    public void resumeInstance(String instanceId)
                throws RemoteException, ClarifyException;

    public void terminateInstance(String instanceId)
                throws RemoteException, ClarifyException;

    public void workflowReturn(String instanceId, String actionId, String decision, 
                        String compId, String decsAlternate)
                throws RemoteException, ClarifyException;

    public void completeAction(String actionId)
                throws RemoteException, ClarifyException;

    public void resetAction(String actionId)
                throws RemoteException, ClarifyException;

 	public String forecastInstance(String instanceId)
                throws RemoteException, ClarifyException;

	public void reActivateAction(String actionId, String decsAlternate)
                throws RemoteException, ClarifyException;

	/**
	 * This overload, like the others, returns a String result.
	 */
	String executeProcess(String processId, int restrictType, String type, String key, String context)
            throws RemoteException, ClarifyException;

    String executeProcess(String processId, String restrictType, String type, String key, String context)
            throws RemoteException, ClarifyException;

    String executeProcess(String processId, int restrictType, String type, String key, String context,
                HashMap returnValues, String userLocale)
            throws RemoteException, ClarifyException;

    String executeProcess(String processId, String restrictType, String type, String key, String context,
                HashMap returnValues, String userLocale)
            throws RemoteException, ClarifyException;

    String executeProcess(String processId, String restrictType, String type, String key, HashMap returnValues,
                String userLocale)
            throws RemoteException, ClarifyException;

    String executeProcess(String processId, String restrictType, String type, String key)
            throws RemoteException, ClarifyException;

	/**
	 * Takes an array of process ids, so several entries can be evicted in one call.
	 */
	public void removeFromCache(String[] processId)
			throws RemoteException, ClarifyException;

	public void clearCache() throws RemoteException, ClarifyException;

	/**
	 * up_filter and srcCtx are passed through as given.
	 */
	InstanceSummary[] getInstanceSummaries(String instanceId,
           String up_filter, String srcCtx) throws RemoteException,
				ClarifyException;

    /**
     * status is an int code used to filter the returned items.
     */
    InstanceItem[] getInstanceItems(String instanceId,
           String up_filter, int status) throws RemoteException,
       ClarifyException;

	public boolean isRunning() throws RemoteException;

    public void updateServiceField( String instanceId,
                                    String fieldName,
                                    String value,
                                    String attrType,
									String upName,
									String srcCtx)
        throws RemoteException, ClarifyException;
}
