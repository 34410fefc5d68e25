/*
 * Remote EJB interface for a process manager. Through it clients start processes against a focus
 * object, feed return values back into running instances, change an instance's state, act on
 * single actions, manage a process cache and query instance summaries and items. The many
 * executeProcess overloads differ in how the process is named, by objid or by id with an int
 * version or String revision, and in whether execTag, cdoXml and a variable map are passed. Every
 * method throws RemoteException, and all but isRunning also throw ClarifyException.
 */
package com.dalvatec.procmgr.ejb;

import com.dalvatec.clfyclient.ClarifyException;
import com.dalvatec.procmgr.InstanceItem;
import com.dalvatec.procmgr.InstanceSummary;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBObject;

public interface ProcessManagerRemote
    extends EJBObject {

    /**
     * executeProcess is overloaded on both int version and String revision; changing an argument's
     * type changes which overload is called.
     */
    String executeProcess(String processObjid, String focusTypeName, String focusObjid)
            throws RemoteException, ClarifyException;

    /**
     * The call is remote, so returnValues is serialized to reach the bean, and its keys and values
     * must therefore be serializable.
     */
    public void returnValuesToInstance( String instanceId,
                                        String itemId,
                                        HashMap returnValues )
            throws RemoteException, ClarifyException;

    /**
     * Passing the version as an int chooses this form over the String revision forms.
     */
    String executeProcess(String processId, int version, String focusTypeName, String focusObjid)
            throws RemoteException, ClarifyException;

    /**
     * Both maps cross the remote boundary by serialization, so everything in them must be
     * serializable.
     */
    public void manualReturn(String instanceObjid, String actionObjid,
                             HashMap outputValues, HashMap asyncValues)
                throws RemoteException, ClarifyException;

    /**
     * Cancel, suspend, resume and terminate each take only the instance id, and each returns
     * nothing to signal the outcome, so a failure shows up only as an exception.
     */
    public void cancelInstance(String instanceId)
                throws RemoteException, ClarifyException;

    public void suspendInstance(String instanceId)
                throws RemoteException, ClarifyException;

    public void resumeInstance(String instanceId)
                throws RemoteException, ClarifyException;

    public void terminateInstance(String instanceId)
                throws RemoteException, ClarifyException;

    public void workflowReturn(String focusTypeName, String focusObjid, String activityName, 
                        String asyncReturnFieldName, String value)
                throws RemoteException, ClarifyException;

    public void completeAction(String actionId)
                throws RemoteException, ClarifyException;

    public void resetAction(String actionId)
                throws RemoteException, ClarifyException;

 	public String forecastInstance(String instanceId)
                throws RemoteException, ClarifyException;

	public void reActivateAction(String procInstObjid, String actionInstObjid)
                throws RemoteException, ClarifyException;

	/**
	 * With execTag added, the int or String type of the second argument is still what separates
	 * this form from the one that follows.
	 */
	String executeProcess(String processId, int version, String focusTypeName, String focusObjid, String execTag)
            throws RemoteException, ClarifyException;

    String executeProcess(String processId, String revision, String focusTypeName, String focusObjid, String execTag)
            throws RemoteException, ClarifyException;

    String executeProcess(String processId, int version, String focusTypeName, String focusObjid, String cdoXml,
                HashMap varMap, String execTag)
            throws RemoteException, ClarifyException;

    String executeProcess(String processId, String revision, String focusTypeName, String focusObjid, String cdoXml,
                HashMap varMap, String execTag)
            throws RemoteException, ClarifyException;

    String executeProcess(String processObjid, String focusTypeName, String focusObjid, String cdoXml, HashMap varMap,
                String execTag)
            throws RemoteException, ClarifyException;

    /**
     * Four String arguments resolve to this overload, so the second is read as a focus type name
     * rather than a revision. A revision needs the five-argument String form.
     */
    String executeProcess(String processObjid, String focusTypeName, String focusObjid, String execTag)
            throws RemoteException, ClarifyException;

	/**
	 * Takes an array of process ids, so several entries can be removed in one remote call, whereas
	 * clearCache takes no arguments at all.
	 */
	public void removeFromCache(String[] processId)
			throws RemoteException, ClarifyException;

	public void clearCache() throws RemoteException, ClarifyException;

	/**
	 * focusTypeName and focusId are passed through as given.
	 */
	InstanceSummary[] getInstanceSummaries(String instanceId,
           String focusTypeName, String focusId) throws RemoteException,
				ClarifyException;

    /**
     * option is an int code that selects the returned items.
     */
    InstanceItem[] getInstanceItems(String focusTypeName,
           String focusObjid, int option) throws RemoteException,
       ClarifyException;

	/**
	 * This is the only method that declares RemoteException alone, without ClarifyException.
	 */
	public boolean isRunning() throws RemoteException;

    /**
     * The field is identified at once by the objids of the process instance, action instance and
     * action field, by fldName and by path. The new value is passed as a String.
     */
    public void updateServiceField( String procInstObjid,
                                    String actionInstObjid,
                                    String actionFieldObjid,
                                    String fldName,
									String path,
									String value)
        throws RemoteException, ClarifyException;
}
