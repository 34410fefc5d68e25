package com.dalvatec.procmgr.ejb;

import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusProcNotFoundException;
import mellano.bpm.BusinessProcess;
import mellano.bpm.CboHelperFactory;
import mellano.bpm.CrmFocus;
import mellano.bpm.DbUtil;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.Step;
import mellano.bpm.StepInstStatus;
import mellano.bpm.ejb.ExecMode;
import mellano.bpm.ejb.ProcMgrImpl;
import mellano.bpm.ejb.RootCancelInput;
import mellano.bpm.ejb.RootCloseInput;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.RootCreateOutput;
import mellano.bpm.ejb.RootSuspendInput;
import mellano.bpm.ejb.StepInstFinishAsyncInput;
import mellano.bpm.ejb.StepInstFinishInput;
import mellano.bpm.ejb.StepInstRerunInput;
import mellano.core.CoreSession;
import mellano.epi.datamanager.jdbc.SqlDialect;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.EpiUnsupportedOperationException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiStatelessSessionBean;

import com.dalvatec.cbo.ActEntry;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.clfyclient.ClarifyException;
import com.dalvatec.procmgr.ExecutionSummary;
import com.dalvatec.procmgr.InstanceItem;
import com.dalvatec.procmgr.InstanceSummary;
import com.dalvatec.procmgr.data.dao.DBUtil;
import com.dalvatec.procmgr.util.Utilities;
import com.dalvatec.procmgr.util.ValidatedDBPath;
import com.dalvatec.procmgr.webframework.ProcessInstance;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;

/**
 * Implements the stateless session bean ProcessManagerBean.
 *
 */
public class ProcessManagerRemoteBean extends EpiStatelessSessionBean 
{
    static boolean cpmInstancesExist = true;

    /**
     * Constant for use in the serialVersionUID field.
     */
    static final long serialVersionUID = 1L;
    
    private static Log log = LogManagerFactory.get().find( ProcessManagerRemoteBean.class );

    private static final String CLASS_NAME = "ProcessManagerRemoteBean";
    private static final String PARENT_STRID = "parent_strid";

    /**
     * Reference to the Classic implementation of ProcessManager.
     */
    private transient CpmProcessManagerImpl cpmProcMgrImpl = null;

    /**
     * Initialize.
     * Determines if any Classic instances exist.  When there are none, we can
     * avoid Classic instance-related database queries in every method.
     */
    public static void init()
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String query = null;
        
        try
        {
            conn = DbUtil.getConnection();
            
            SqlDialect sqlDialect = DbUtil.getJdbcConnector().getSqlDialect();
            query = sqlDialect.getQueryForNonEmptyTable("TABLE_PROC_INST", "objid");
            
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            // The flag is true exactly when the non-empty-table query returns a row. A SQL failure
            // sets it to false, which also turns off the Classic lookups in getInstanceItems.
            cpmInstancesExist = rs.next();

        }
        catch( SQLException sqle )
        {
            cpmInstancesExist = false;

        	if ( log.canLogError() ) 
            {
            	// For all SQL exceptions, log the query is #1
            	log.error(Msg.def.get(1,query),sqle);              
            }
        }
        finally
        {
            DbUtil.closeDbResources(conn, stmt, rs);
        }

    }

    
    /** Create a ProcessManager EJB instance. */
    public void ejbCreate() throws CreateException 
    {
        // The Classic delegate is created again on activation and dropped on passivation, because
        // it is a transient field that is not serialized.
        cpmProcMgrImpl = new CpmProcessManagerImpl();
    }

    /** Remove a ProcessManager EJB instance. */
    public void ejbRemove() 
    {
        cpmProcMgrImpl = null;
    }

    /** 
     * Activate a ProcessManager EJB instance.
     */
    public void ejbActivate() 
    {
        super.ejbActivate();
        this.cpmProcMgrImpl = new CpmProcessManagerImpl();
    }

    /** Passivate a ProcessManager EJB instance. */
    public void ejbPassivate() 
    {
        super.ejbPassivate();
        this.cpmProcMgrImpl = null;
    }

    /**
     * Creates a new instance of the specified process.
     * @param processId The unique identifier for this process.
     * @param version The version of the business process to instantiate.
     *          Specify zero (0) to select the default revision.
     * @param focusTypeName The name of the CRM type for the focus object.
     * @param focusObjid The objid of the focus object.
     * @param execTag Tag for the execution, or null.
     * @return the unique identifier (process instance id) of the newly
     *          instantiated process.
     * @throws ClarifyException If the process or focus objects do not exist
     *          or if any other exectution failure takes place.
     */
    public String executeProcess( String processId,
                                  int version,
                                  String focusTypeName,
                                  String focusObjid,
                                  String execTag ) throws ClarifyException
    {
        
        pushEpiSessionContextAndConvertExceptionToRuntime();
        
        try
        {
            //Check if the process belongs to Classic or APM.
            if( isApmProcessId(processId,String.valueOf(version)))
            {
                String procInstId =
                        executeIntern(processId,
                                      ProcessIdType.nameCN,
                                      String.valueOf(version),
                                      focusTypeName,
                                      focusObjid,
                                      null,
                                      null,
                                      execTag);
                
                return procInstId;         
            }
            else
            {
               return cpmProcMgrImpl.executeProcess(processId, version, focusTypeName, focusObjid, execTag);
            } 
        }
        finally
        {
            popEpiSessionContextQuietly();
        }

    }

    /**
     * Creates a new instance of the specified process.
     * @param processId The unique identifier for this process.
     * @param revision The revision of the business process to instantiate.
     * @param focusTypeName The name of the CRM type for the focus object.
     * @param focusObjid The objid of the focus object.
     * @param execTag Tag for the execution, or null.
     * @return the unique identifier (process instance id) of the newly
     *          instantiated process.
     * @throws ClarifyException If the process or focus objects do not exist
     *          or if any other exectution failure takes place.
     */
    public String executeProcess( String processId,
                                  String revision,
                                  String focusTypeName,
                                  String focusObjid,
                                  String execTag ) throws ClarifyException
    {
    	pushEpiSessionContextAndConvertExceptionToRuntime();
        
        try
        {
            String procInstId = null;

            //Check if the process belongs to Classic or APM.
            if(isApmProcessId(processId,revision))
            {
                procInstId = executeIntern(processId,
                                           ProcessIdType.nameCN,
                                           revision,
                                           focusTypeName,
                                           focusObjid,
                                           null,
                                           null,
                                           execTag);
            }
            else
            {
                procInstId = cpmProcMgrImpl.executeProcess( processId, revision,    
                                                focusTypeName, focusObjid, execTag);
            }
            return procInstId;
        } 
        finally
        {
        	popEpiSessionContextQuietly();
        }

    }


    /**
     * Creates a new instance of the specified business process.
     * @param processObjid The unique identifier for this process.
     * @param focusTypeName The name of the CRM type for the focus object.
     * @param focusObjid The objid of the focus object.
     * @param execTag Tag for the execution, or null.
     * @return the unique identifier (process instance id) of the newly
     *          instantiated process.
     * @throws ClarifyException If the process or focus objects do not exist
     *          or if any other exectution failure takes place.
     */
    public String executeProcess( String processObjid,
                                  String focusTypeName,
                                  String focusObjid,
                                  String execTag ) throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        try
        {
            String procInstId = null;

            //Check if the process belongs to Classic or APM.
            if(isApmProcessObjid(processObjid))
            {
                procInstId = executeIntern(processObjid,
                                           ProcessIdType.objidCN,
                                           null,
                                           focusTypeName,
                                           focusObjid,
                                           null,
                                           null,
                                           execTag);
            }
            else
            {
                procInstId = cpmProcMgrImpl.executeProcess( processObjid, focusTypeName, 
                                                      focusObjid, execTag );
            }
            return procInstId;
            
        } 
        finally
        {
        	popEpiSessionContextQuietly();
        }
        
    }

    //
    // Overloads of executeProcess() with a default parameter execTag = null
    //

    /**
     * @see #executeProcess(String, int, String, String, String)
     */
    public String executeProcess( String processId,
                                  int version,
                                  String focusTypeName,
                                  String focusObjid ) throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        
        try
        {
            String procInstId = null;

            //Check if the process belongs to Classic or APM.
            if(isApmProcessId(processId,String.valueOf(version)))
            {
                procInstId = executeIntern(processId,
                                           ProcessIdType.nameCN,
                                           String.valueOf(version),
                                           focusTypeName,
                                           focusObjid,
                                           null,
                                           null,
                                           null);
            }
            else
            {
                procInstId = cpmProcMgrImpl.executeProcess( processId, version, focusTypeName,
                                                              focusObjid);
            }
            return procInstId;
        }
        finally
        {
            popEpiSessionContextQuietly();
        }
    }

    /**
     * @see #executeProcess(String, String, String, String)
     */
    public String executeProcess( String processObjid,
                                  String focusTypeName,
                                  String focusObjid ) throws ClarifyException
    {
        
        pushEpiSessionContextAndConvertExceptionToRuntime();
        try
        {
            String procInstId = null;
            //Check if the process belongs to Classic or APM.
            if(isApmProcessObjid(processObjid))
            {
                procInstId = executeIntern(processObjid,
                                           ProcessIdType.objidCN,
                                           null,
                                           focusTypeName,
                                           focusObjid,
                                           null,
                                           null,
                                           null);
            }
            else
            {
                procInstId = cpmProcMgrImpl.executeProcess( processObjid, focusTypeName, focusObjid);
            }
            return procInstId;
            
        } 
        finally
        {
        	popEpiSessionContextQuietly();
        }
        
    }

    /**
     * Creates a new instance of the specified process, with optional parameters.
     * @param processId The unique identifier for this process.
     * @param version The version of the business process to instantiate.
     *         Specify zero (0) to select the default revision.
     * @param focusTypeName The name of the CRM type for the focus object.
     * @param focusObjid The objid of the focus object.
     * @param cdoXml An Clarify Data Object XML document to be passed to the
     *         process as input.  Specify null if not required.
     * @param varMap A Map instance of name/value pairs to be passed to the
     *         process as input.  Specify null if not required.
     * @param execTag Tag for the execution, or null.
     * @return the unique identifier (process instance id) of the newly
     *         instantiated process.
     * @throws ClarifyException If the process or focus objects do not exist
     *         or if any other exectution failure takes place.
     */
    public String executeProcess( String processId,
                                  int version,
                                  String focusTypeName,
                                  String focusObjid,
                                  String cdoXml,
                                  HashMap varMap,
                                  String execTag)
                                            throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        
        try
        {
            String procInstId = null;

            //Check if the process belongs to Classic or APM.
            if(isApmProcessId(processId,String.valueOf(version)))
            {
                procInstId = executeIntern(processId,
                                           ProcessIdType.nameCN,
                                           String.valueOf(version),
                                           focusTypeName,
                                           focusObjid,
                                           cdoXml,
                                           varMap,
                                           execTag);
            }
            else
            {
                procInstId =  cpmProcMgrImpl.executeProcess( processId,version,focusTypeName,focusObjid,cdoXml,varMap,execTag);
            }
            return procInstId;
        }
        finally
        {
            popEpiSessionContextQuietly();
        }
    }

    /**
     * Creates a new instance of the specified process, with optional parameters.
     * @param processObjid The unique identifier for this process.
     * @param focusTypeName The name of the CRM type for the focus object.
     * @param focusObjid The objid of the focus object.
     * @param cdoXml An Clarify Data Object XML document to be passed to the
     *         process as input.  Specify null if not required.
     * @param varMap A Map instance of name/value pairs to be passed to the
     *         process as input.  Specify null if not required.
     * @param execTag Tag for the execution, or null.
     * @return the unique identifier (process instance id) of the newly
     *         instantiated process.
     * @throws ClarifyException If the process or focus objects do not exist
     *         or if any other exectution failure takes place.
     */
    public String executeProcess( String processObjid,
                                  String focusTypeName,
                                  String focusObjid,
                                  String cdoXml,
                                  HashMap varMap,
                                  String execTag)
                                            throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        
        try
        {
            String procInstId = null;

            //Check if the process belongs to Classic or APM.
            if(isApmProcessObjid(processObjid))
            {
                procInstId = executeIntern(processObjid,
                                           ProcessIdType.objidCN,
                                           null,
                                           focusTypeName,
                                           focusObjid,
                                           cdoXml,
                                           varMap,
                                           execTag);
            }
            else
            {
                procInstId =  cpmProcMgrImpl.executeProcess( processObjid,focusTypeName,focusObjid,cdoXml,varMap,execTag);
            }
            return procInstId;
        }
        finally
        {
            popEpiSessionContextQuietly();
        }
    }

    /**
     * Creates a new instance of the specified process, with optional parameters.
     * @param processId The unique identifier for this process.
     * @param revision The revision of the business process to instantiate.
     * @param focusTypeName The name of the CRM type for the focus object.
     * @param focusObjid The objid of the focus object.
     * @param cdoXml An Clarify Data Object XML document to be passed to the
     *          process as input.  Specify null if not required.
     * @param varMap A Map instance of name/value pairs to be passed to the
     *          process as input.  Specify null if not required.
     * @param execTag Tag for the execution, or null.
     * @return the unique identifier (process instance id) of the newly
     *          instantiated process.
     * @throws ClarifyException If the process or focus objects do not exist
     *          or if any other exectution failure takes place.
     */
    public String executeProcess( String processId,
                                  String revision,
                                  String focusTypeName,
                                  String focusObjid,
                                  String cdoXml,
                                  HashMap varMap,
                                  String execTag )
                                            throws ClarifyException
    {
    	pushEpiSessionContextAndConvertExceptionToRuntime();
        
        try
        {
            String procInstId = null;

            if(isApmProcessId(processId,revision))
            {
                procInstId = executeIntern(processId,
                                           ProcessIdType.nameCN,
                                           revision,
                                           focusTypeName,
                                           focusObjid,
                                           cdoXml,
                                           varMap,
                                           execTag);               
            }
            else
            {
                procInstId =  cpmProcMgrImpl.executeProcess( processId, revision,    
                                                        focusTypeName, focusObjid, cdoXml, varMap, execTag);
            }
            return procInstId;
        }
        finally
        {
            popEpiSessionContextQuietly();
        }

    }
    
    
    /**
     * Common internal executeProcess method that implements the logic of executing the process.
     */
    private String executeIntern( String processIdOrObjid,
                                  ProcessIdType procIdType,
                                  String revision,
                                  String focusTypeName,
                                  String focusObjid,
                                  String cdoXml,
                                  Map varMap,
                                  String execTag )
                                            throws ClarifyException
    {
        // Construct focus string XML
        String focusString = null;
        
        // The focus XML is built only when both the type and the objid are given. Otherwise the
        // process is created with a null focus.
        if (   ( focusTypeName != null ) 
            && ( focusObjid    != null ) )
        {
            focusString = CboHelperFactory.get()
                            .newCrmFocus(focusTypeName, focusObjid)
                                .toString();
        }
        
        //In case of having revision as zero,
        //make it as null to meet ProcMgr's need.
        if("0".equals(revision)){
          revision = null;
        }

        RootCreateInput input = new RootCreateInput();
        input.setFocusString( focusString );
        input.setTestTag(execTag);
        // APM instances are always created in foreground mode.
        input.setExecMode( ExecMode.foregroundCN );
        
        if ( varMap != null )
        {
            input.setVar( varMap );
        }
        
        if ( cdoXml != null )
        {
            input.setCdoXml(cdoXml);
        }
               
        //Do the execution
        try
        {
            RootCreateOutput out = null;
            
            // The lookup by name uses the revision; the lookup by objid ignores it.
            if(procIdType == ProcessIdType.nameCN){
              out = ProcMgrImpl.createRootProcInst(processIdOrObjid,revision,input);  
            }else{
              out = ProcMgrImpl.createRootProcInst(processIdOrObjid,input);  
            }
            return out.getProcInstId();
        }
        catch(Exception e)
        {
            throw toClarifyException(e);
        }        
    }

    /**
     * Send a value to and end the wait status of all actions that are waiting on the specified attribute.
     * @param procInstObjid The unique identifier of the process instance that contains the waiting attribute.
     * @param actionInstObjid The unique identifier of the action instance that contains the waiting attribute.
     * @param values This value will be applied to all actions waiting on the value of the specified waiting field
     * @throws ClarifyException If the specified process/action instance does not exist or is no waiting for the indicated attribute.
     */
    public void returnValuesToInstance( String procInstObjid,
                                        String actionInstObjid,
                                        HashMap values) throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        try
        {
            if ( isApmProcInstObjid(procInstObjid) )
            {
              try
              {
                StepInstFinishAsyncInput finishAsyncInput =
                                          new StepInstFinishAsyncInput();
                finishAsyncInput.setBackground( true );
                finishAsyncInput.setSameWorkerRequired(false);
                ProcMgrImpl.finishAsyncStepInst(actionInstObjid,values, finishAsyncInput);
              }
              catch(Exception e)
              {
                throw toClarifyException(e);
              }
            }
            else
            {
                cpmProcMgrImpl.returnValuesToInstance(procInstObjid,actionInstObjid,values);
            }
        }  
        finally
        {
            popEpiSessionContextQuietly();
        }
    }

    
    /**
     * Manually complete an Action, at the same time specifying return data.
     * @param procInstObjid The unique identifier of the process instance to which the action instance belongs.
     * @param actionInstObjid The unique identifier of the action instance.
     * @param outputValues output values to be set on the action upon completion
     * @param asyncValues async output val to be set that will complete the step if can
     *          be return.
     */
    public void manualReturn(String procInstObjid, String actionInstObjid,
                            HashMap outputValues, HashMap asyncValues)
        throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        try
        {
            if ( isApmProcInstObjid(procInstObjid) )
            {
              try
              {
                // outputValues and asyncValues must both be non-null. An empty map skips its
                // finish call, so with both maps empty nothing is done.
                if(outputValues.size() > 0){
                  StepInstFinishInput finishInput = new StepInstFinishInput();
                  finishInput.setBackground(true);
                  finishInput.setFaultRecovery(true);
                  finishInput.setSameWorkerRequired(false);
                  finishInput.setInParams(outputValues);
                  
                  ProcMgrImpl.finishStepInst(actionInstObjid, finishInput);
                }
                
                // The async values are applied after the synchronous finish, on the same action
                // instance.
                if(asyncValues.size() > 0){
                  StepInstFinishAsyncInput finishAsyncInput =
                                          new StepInstFinishAsyncInput();
                  finishAsyncInput.setBackground( true );
                  finishAsyncInput.setSameWorkerRequired(false);
                  ProcMgrImpl.finishAsyncStepInst(actionInstObjid,asyncValues,finishAsyncInput);
                }
              }
              catch(Exception e)
              {
                throw toClarifyException(e);
              }
            }
            else
            {
                cpmProcMgrImpl.manualReturn(procInstObjid,actionInstObjid,outputValues,asyncValues);
            }
        }
        finally
        {
          popEpiSessionContextQuietly();
        }
    }

    
    /**
     * Cancel an instance.
     * @param procInstObjid The unique identifier of the process instance to be canceled.
     * @throws ClarifyException If the specified process instance does not exist.
     */
    public void cancelInstance(String procInstObjid) throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        try
        {            
            if ( isApmProcInstObjid(procInstObjid) )
            {
              try
              {
                  RootCancelInput cancelInput = new RootCancelInput();
                  ProcMgrImpl.cancelRootProcInst(procInstObjid, cancelInput);
              }
              catch(Exception e)
              {
                  throw toClarifyException(e);
              }
            }
            else
            {
                cpmProcMgrImpl.cancelInstance(procInstObjid);
            }  
        }
        finally
        {
          popEpiSessionContextQuietly();
        }
    }

    /**
     * Suspend the specified process instance.
     * @param procInstObjid The unique identifier of the process instance to be
     *          suspended.
     * @throws ClarifyException If the specified process instance does not exist.
     */
    public void suspendInstance(String procInstObjid) throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        try
        {
            if ( isApmProcInstObjid(procInstObjid) )
            {
              try
              {
                  RootSuspendInput suspendInput = new RootSuspendInput();
                  ProcMgrImpl.suspendRootProcInst(procInstObjid, suspendInput);
              }
              catch(Exception e)
              {
                  throw toClarifyException(e);
              }
            }
            else
            {
                cpmProcMgrImpl.suspendInstance(procInstObjid);
            }
        }
        finally
        {
          popEpiSessionContextQuietly();
        }
    }

    /**
     * Resume a previously suspended instance.
     * @param procInstObjid The unique identifier of the process instance to be resumed.
     * @throws ClarifyException If the specified process instance does not exist.
     */
    public void resumeInstance(String procInstObjid) throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        try
        {
            if ( isApmProcInstObjid(procInstObjid) )
            {
              try
              {
                ProcMgrImpl.resumeRootProcInst(procInstObjid);
              }
              catch(Exception e)
              {
                throw toClarifyException(e);
              }
            }
            else
            {
                cpmProcMgrImpl.resumeInstance(procInstObjid);
            }
        }
        finally
        {
          popEpiSessionContextQuietly();
        }
    }

    /**
     * Terminate the specified process instance.
     * @param procInstObjid The unique identifier of the process instance to terminate.
     * @throws ClarifyException If the specified process instance does not exist.
     */
    public void terminateInstance(String procInstObjid) throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        
        try
        {
            if ( isApmProcInstObjid(procInstObjid) )
            {
              try
              {
                RootCloseInput closeInput = new RootCloseInput();
                ProcMgrImpl.closeRootProcInst(procInstObjid, closeInput);
              }
              catch(Exception e)
              {
                throw toClarifyException(e);
              }
            }
            else
            {
                cpmProcMgrImpl.terminateInstance(procInstObjid);
            }
        }
        finally
        {
          popEpiSessionContextQuietly();
        }
    }

    
    /**
     * Returns a value to the step instance waiting on the specified activity.
     * @param focusTypeName Type of the focus.
     * @param focusObjid Objid of the focus.
     * @param activityName Name of the activity in which a return method is ivoked to return a particular property to the process instance.
     * @param asyncReturnFieldName Name of the asynchronous return field associated with the return field
     * @param value Returned value to be set to the wait field
     * @throws ClarifyException If the specified process instance or activity instance does not exist.
     */
    public void workflowReturn( String focusTypeName,
                                String focusObjid,
                                String activityName, 
                                String asyncReturnFieldName,
                                String value ) throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        
        try 
        {        
            if (log.canLogDebug())
            {
                log.debug("class: " + CLASS_NAME + ", method: workflowReturn, "
                + "focusTypeName: " + focusTypeName + ", "
                + "focusObjid: " + focusObjid + ", "
                + "activityName: " + activityName + ", " 
                + "asyncReturnFieldName: " + asyncReturnFieldName + ", "
                + "value: " + value);
            }
                        
            //Try and do the work for an APM
            String stepInstId = getWorkflowReturnStepInstId(focusTypeName,focusObjid,activityName);
 
            if(stepInstId == null)
            {
               //If there is no APM step instance then assume its part of cpm 
               cpmProcMgrImpl.workflowReturn(focusTypeName,focusObjid,activityName,asyncReturnFieldName,value);
            }
            else
            {
                try
                {
                    workflowReturnIntern(stepInstId,asyncReturnFieldName,value);
                }
                catch(Exception e)
                {
                    throw toClarifyException(e);
                }
            }
            
         } 
         finally 
         {
            popEpiSessionContextQuietly();
         }
    }
    
    /**
     * Method to retrieve the latest activity entry object id  
     * that corresponds to the criteria specified as 'filter' parameter
     * @param cboSession Session to retrieve information about Activity Entries
     * @param filter criteria to select the activity from TABLE_ACT_ENTRY
     * @return objid of the activity entry that is matched, or null
     */
    private static String getLatestWorkFlowActivityEntry(Session cboSession, 
                                                         String filter)

    {
        FormContext  formContext = null;
        String objid = null;
        try
        {
            formContext = cboSession.createFormContext();
            Generic participantBO = (Generic)formContext.createBO("com.dalvatec.cbo.Generic");
            ActEntry actEntryBO = (ActEntry) formContext.createBO("com.dalvatec.cbo.ActEntry");
            participantBO.setDBObjectName("participant");
            // Only participants with focus_type 6468 and role_code 6 qualify; gen_alst is filtered
            // on the same pair in getActionInstForWorkflowReturn.
            participantBO.setFilter("focus_type = 6468 and role_code = 6");
            actEntryBO.setDataFields("objid");
            actEntryBO.setFilter(filter);
            // Entries are sorted newest first, so the first entry that has a matching participant
            // is the latest one.
            actEntryBO.setSortOrder("entry_time D");
            participantBO.setParentRelation("fact2participant");
            participantBO.setParentBO(actEntryBO);           
            actEntryBO.query();
            //Scroll through the records untill a Participant is found
            // which has role code 6
            if(actEntryBO.getCount() > 0)
            {
                // Each moveNext advances the child participant set together with its parent entry.
                // The loop stops at the first entry with a qualifying participant, or at EOF, and
                // then objid stays null.
                do
                {
                    if(participantBO.getCount() > 0)
                    {
                        objid = (String)actEntryBO.getValue("objid");
                        break;
                    }
                    actEntryBO.moveNext();
                }while(!actEntryBO.getEOF());
            }
        }
        finally
        {
            //release the formcontext to free the memory
            if (formContext != null)
            {
                formContext.release();
            } 
        }
        return objid;
    }
    
    /**
     * Method to retrieve the action instance objid (the parent_strid of the
     * gen_alst record) for the given activity entry.
     * 
     * @param cboSession Session to retrieve information about Activity Entries
     * @param actEntryObjid objid of the activity entry
     * @return actionInstanceObjId, or null
     */
    private static String getActionInstForWorkflowReturn(Session cboSession, 
                                                         String actEntryObjid)
                                                       
    {
        String rqstInstObjid = null;
        FormContext  formContext = null;
        try
        {
            formContext = cboSession.createFormContext();
            Generic genAlstBO = (Generic)formContext.createBO("com.dalvatec.cbo.Generic");
            genAlstBO.setDBObjectName("gen_alst");
            genAlstBO.setDataFields("parent_strid");
            String filter =
            new StringBuffer().append("entry_objid")
                              .append(" = ")
                              .append(actEntryObjid)
                              .append(" AND ")
                              .append("parent_type")
                              .append(" = ")
                              //Hard coded for 6468 (which is the focus type)
                              .append("6468")
                              .append(" AND ")
                              .append("parent_role")
                              .append(" = ")
                              //Hard coded for 6 (which is the role code)
                              .append("6")
                              .toString();
            genAlstBO.setFilter(filter);
            genAlstBO.query();
            
            // When several gen_alst rows match, only the first row returned is used.
            if(genAlstBO.getCount() > 0)
            {
                rqstInstObjid  = (String)genAlstBO.getValue(PARENT_STRID);
            }
        }
        finally
        {
            //release the formcontext to free the memory
            if (formContext != null)
            {
                formContext.release();
            } 
        }
        return rqstInstObjid;

    }  
    
    /* @param focusTypeName Type of the focus.
     * @param focusObjid Objid of the focus.
     * @param activityName Name of the activity in which a return method is ivoked 
     *                      to return a particular property to the process instance.
     * @return the APM step instance objid, or null if none is found.
     */
    private String getWorkflowReturnStepInstId(String focusTypeName,
                                               String focusObjid,
                                               String activityName)
    {
        EpiSessionContext epiCtx = EpiSessionContext.getCurrentSession();
        CoreSession coreSession = epiCtx.getCoreSession();
        com.dalvatec.cbo.Session session = 
                              (com.dalvatec.cbo.Session)coreSession;

        int rank = 0;
        ChoiceList choiceList = null;
        try
        {
            choiceList = DBUtil.getActivityNameChoiceList(session);
    
            //Find the rank of the item that matches the activity name
            for(int i=0;i<choiceList.getCount();i++)
            {
                
                if(choiceList.getItem(i).getTitle().equals(activityName))
                {
                    rank = choiceList.getItem(i).getRank();
                    break;
                }
            }
            
            // A rank of 0 means no title matched the activity name.
            if(rank == 0)
            {
                if (log.canLogError())
                {
                    log.error("class: " + CLASS_NAME + ", method: workflowReturn, "
                        + "activityName: " + activityName + ", error: PM_NO_RANK_FOUND_LOG" );
                }
                
                throw new ClarifyException(CLASS_NAME,session.formatMessage("PM_NO_RANK_FOUND_ERR", new String[] {activityName}));
            }
            
            //Valid the relation and then
            //Get the last ActEntry Object and the Participant object which has role code 6
        
            //Do not know the focus object type here so the lookup will use relation from focus type
            String relationName = "act_entry2" + focusTypeName;
            ValidatedDBPath validatedDBPath = Utilities.validateDBPath(session,
                    "act_entry",
                    relationName,
                    true);
                    
            //Throw an exception if the relation is invalid
            if(!validatedDBPath.isValid())
            {
                if (log.canLogError())
                {
                    log.error( "class: " + CLASS_NAME + ", method: workflowReturn, "
                        + "relationName: " + relationName + ", error: PM_INVALID_RELATION_PATH_LOG" );
                }
                   
                throw new ClarifyException(CLASS_NAME, session.formatMessage("PM_INVALID_RELATION_PATH_ERR", new String[]{relationName}));
            }
                
           if (log.canLogDebug())
           {
                log.debug("class: " + CLASS_NAME + ", method: workflowReturn, "
                    + "Valid Relation: " + relationName );
           }        
        
           // Parsing the objid as a long makes the filter hold only digits. A non-numeric objid
           // throws here, and the catch below turns that into a null return.
           long focusObjidValue = Long.parseLong(focusObjid);
           String filter = new StringBuilder().append(relationName).append(" = ")
                                              .append(focusObjidValue).append(" and ")
                                              .append("act_code").append(" = ")
                                              .append(rank).toString();
        
           String actEntryObjid =  getLatestWorkFlowActivityEntry(session,filter);
           if(actEntryObjid == null)
           {
                if (log.canLogError())
                {
                    log.error("class: " + CLASS_NAME + ", method: workflowReturn, "
                        + "activityName: " + activityName + ", error: PM_NOT_MATCHING_ACTENTRY_LOG" );
                }
           
                throw new ClarifyException(CLASS_NAME, session.formatMessage("PM_NOT_MATCHING_ACTENTRY_ERR", new String[] {activityName}));
           }
           if (log.canLogDebug())
           {
                log.debug("class: " + CLASS_NAME + ", method: workflowReturn, "
                    + "Activity Entry objid: " + actEntryObjid );
           }
        
          //Get the actionInstance corresponding to the Act Entry
          String rqstInstObjid = 
                  getActionInstForWorkflowReturn(session,actEntryObjid);
          if(rqstInstObjid == null)
          {
                if (log.canLogError())
                {
                    log.error("class: " + CLASS_NAME + ", method: workflowReturn, "
                        + "error: PM_NO_ACTION_INST_FOUND_LOG");
                }   
          
              throw new ClarifyException(CLASS_NAME, session.findString("PM_NO_ACTION_INST_FOUND_ERR"));
          }   
         if (log.canLogDebug())
         {
                log.debug("class: " + CLASS_NAME + ", method: workflowReturn, "
                    + "Action Instance objid: " + rqstInstObjid );
         }
          
      
        // The action instance found through gen_alst has to exist as an APM step instance.
        // Otherwise the request is treated as Classic.
        if(ProcInstManagerFactory.get().getStepInst(rqstInstObjid) == null)
        {
             throw new ClarifyException(CLASS_NAME,session.findString("PM_NO_ACTION_INST_FOUND_ERR"));

        }
        return rqstInstObjid;
      }
      catch( Exception e )
      {
          // Any failure means no APM step instance; the caller falls back to Classic
      }
      finally
      {
            if (null != choiceList)
            {
                choiceList.release();
            }
      }
      return null;
      
    }
    
    /**
     * Common workflow return internal that handles the workflow return for APM.
     * @param stepInstId The step instance to finish.
     * @param asyncReturnFieldName Name of the asynchronous return field associated with the return field
     * @param value Returned value to be set to the wait field
     * @throws ClarifyException If the specified process instance or activity instance does not exist.
     */
    private void workflowReturnIntern(String stepInstId,String asyncReturnFieldName,String value) 
            throws ClarifyException
    {	            
          try
          {
              HashMap values = new HashMap();
              values.put(asyncReturnFieldName,value);
              
              StepInstFinishAsyncInput finishAsyncInput =
                  new StepInstFinishAsyncInput();
              finishAsyncInput.setBackground( true );
              finishAsyncInput.setSameWorkerRequired(false);
              ProcMgrImpl.finishAsyncStepInst(stepInstId,values, finishAsyncInput);       
          }
          catch(Exception e)
          {
              throw toClarifyException(e);
          }
                                          
     }
  
     /**
     * Programmatically complete an Action.
     * @param actionInstObjid The unique identifier of the action instance.
     */
    public void completeAction(String actionInstObjid) throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        try
        {
            // The action id is checked on its own here, since no process instance id is passed to
            // this method.
            if ( isApmStepInstObjid(actionInstObjid) )
            {
              try
              {
                StepInstFinishInput finishInput = new StepInstFinishInput();
                finishInput.setBackground(true);
                finishInput.setFaultRecovery(true);
                finishInput.setSameWorkerRequired(false);
        
                ProcMgrImpl.finishStepInst(actionInstObjid, finishInput);
              }
              catch(Exception e)
              {
                  throw toClarifyException(e);
              }
            }
            else
            {
                cpmProcMgrImpl.completeAction(actionInstObjid);
            }
        }
        finally
        {
          popEpiSessionContextQuietly();
        }
    }
    
    /**
     * Reset an Action to the reset state of restart.
     * @param actionInstObjid The unique identifier of the action instance.
     */
    public void resetAction(String actionInstObjid) throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        try
        {
            if ( isApmStepInstObjid(actionInstObjid) )
            {
              try
              {
                StepInstRerunInput runInput = new StepInstRerunInput();
                runInput.setBackground(true);
                runInput.setFaultRecovery(true);
                
                ProcMgrImpl.rerunStepInst(actionInstObjid, runInput);
              }
              catch(Exception e)
              {
                  throw toClarifyException(e);
              }
            }
            else
            {
                cpmProcMgrImpl.resetAction(actionInstObjid);
            }
        }
        finally
        {
          popEpiSessionContextQuietly();
        }
    }

    /**
     * Forecast the future activities of an instance.
     * Not supported for APM instances.
     * @param procInstObjid The unique id of a processInstance for which the call
     *          is made.
     * @return the unique id of the work area where the forecast results are
     *          stored.
     * @throws ClarifyException If the specified instance does not exist.
     */
    public String forecastInstance(String procInstObjid) throws ClarifyException
    {
       pushEpiSessionContextAndConvertExceptionToRuntime();
       try
        {
            if ( isApmProcInstObjid(procInstObjid) )
            {
                // An APM process instance always fails with an unsupported-operation error here.
                throw new EpiUnsupportedOperationException("Not implemented yet.");
            }
            else
            {
                return cpmProcMgrImpl.forecastInstance(procInstObjid);
            }
        }
        finally
        {
          popEpiSessionContextQuietly();
        }
    }

    /**
     * Undo the effects of an Action Reset.
     * @param procInstObjid The unique identifier of the process instance to
     *          which the action instance belongs.
     * @param actionInstObjid The unique identifier of the action instance.
     */
    public void reActivateAction(String procInstObjid, String actionInstObjid)
                            throws ClarifyException
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        try
        {
            // An APM reactivation runs the same rerun as resetAction and does not use the process
            // instance id.
            if ( isApmProcInstObjid(procInstObjid) )
            {
              try
              {
                StepInstRerunInput runInput = new StepInstRerunInput();
                runInput.setBackground(true);
                runInput.setFaultRecovery(true);
                
                ProcMgrImpl.rerunStepInst(actionInstObjid, runInput);
              }
              catch(Exception e)
              {
                  throw toClarifyException(e);
              }
            }
            else
            {            
                cpmProcMgrImpl.reActivateAction(procInstObjid,actionInstObjid);
            }
        }
        finally
        {
          popEpiSessionContextQuietly();
        }
    }

    /**
     * Remove a process from the internal cache
     * @param proc is the process that is stored in the cache.
     * @throws ClarifyException If the specified process does not exist in the
     *          cache.
     */
    public void removeFromCache(String[] proc) throws ClarifyException
    {
        // The cache methods do no APM routing and push no session context; they always go to the
        // Classic implementation.
        cpmProcMgrImpl.removeFromCache(proc);
    }

    /**
     * Remove all processes from the internal cache
     * @throws ClarifyException if any problem occurs
     */
    public void clearCache() throws ClarifyException
    {
        cpmProcMgrImpl.clearCache();
    }

    /**
     * Get all summaries for the specified focus and instance.
     * @param instanceId a run time guid
     * @param focusTypeName the CRM type name of the focus
     * @param focusId the objid of the focus
     * @return An array of an InstanceSummary classes that describe ech match
     *          (one entry in the array per instance found).  Each
     *          InstanceSummary contains an array of Execution Summaries
     *          (describing subprocesses and steps).
     *          If no match is found, the array is zero-length.
     * @throws ClarifyException on any error.
     */
    public InstanceSummary[] getInstanceSummaries(
                                            String instanceId,
                                            String focusTypeName,
                                            String focusId)
                                                            throws ClarifyException 
    {
        // INITIALIZE GENERAL VARIABLES
        
        // Database
        Connection sqlConn = null;
        PreparedStatement sqlStmt = null;
        ResultSet resultSet = null;
        
        pushEpiSessionContextAndConvertExceptionToRuntime();

        try
        {
            Session session = 
                (Session)getEpiSessionContext().getCoreSession();
        
            // Any id that isApmObjid does not accept is passed whole to the Classic
            // implementation, including the focus arguments.
            if(!isApmProcInstObjid(instanceId))
            {
                return cpmProcMgrImpl.getInstanceSummaries(instanceId,focusTypeName,focusId);
            }
            else
            {
                // STMT / RS for looping through tree...
                
                sqlConn = DbUtil.getConnection();
                // The focus type name is resolved to its table number because TABLE_BPM_PROC_INST
                // stores the focus as a table number plus an objid.
                int focusTableNum = CboHelperFactory.get().getCrmTypeNumberFromName(focusTypeName);
                // INITIATE LOOKUP
                String qry =
                    "SELECT objid, creation_time, completion_time, status, process2process " +
                    "FROM TABLE_BPM_PROC_INST " +
                    "WHERE root2proc_inst = ? AND focus_table_num = ? AND focus_objid = ? " +
                    "ORDER BY creation_time";
                    
                sqlStmt = sqlConn.prepareStatement(qry);
                sqlStmt.setString(1, instanceId);
                sqlStmt.setInt(2, focusTableNum);
                sqlStmt.setString(3, focusId);
    
                // EXECUTE 1st QUERY - GET HIGH LEVEL INSTANCE SUMMARY
                resultSet = sqlStmt.executeQuery();
                
                // ITERATE
                List rawSummaryList = new ArrayList();
                
                // Check the root-most instance of focus object.
                ProcInst rootProcInst = 
                                ProcInstManagerFactory.get().getProcInst(instanceId);
                             
                // The root instance is added from the ProcInst itself, and only when its focus is
                // a CrmFocus with the same table number and objid as the request. Any other focus
                // leaves the root out of the list.
                if ( ( rootProcInst.getFocus() instanceof CrmFocus )  
                        && ( ((CrmFocus)rootProcInst.getFocus()).getTableNum() == 
                                                            focusTableNum )
                        && ( ((CrmFocus)rootProcInst.getFocus()).getObjid()
                                .equals(focusId) ) )
                {
                
                    rawSummaryList.add(
                        new RawInstanceSummary(
                            instanceId,
                            rootProcInst.getCreationDate(),
                            rootProcInst.getCompletionDate(),
                            rootProcInst.getStatus().getValue(),
                            rootProcInst.getBusProc()
                        ));
                }
                
    
                // Rows whose business process is private are skipped, so the returned array can
                // hold fewer entries than the query matched. The root added above is not filtered
                // this way.
                while (resultSet.next()) 
                {
    
                    RawInstanceSummary rawSummary = new RawInstanceSummary(resultSet);
                    // Exclude private processes
                    if (!rawSummary.getProcess().isPrivate())
                    {
                        rawSummaryList.add(rawSummary);               
                    }         
                    
                }


                                
                // DISPLAY INSTANCE SUMMARIES
                InstanceSummary[] instanceSummaries = new InstanceSummary[rawSummaryList.size()];
                
                for (int n=0; n<rawSummaryList.size(); n++) 
                {
                
                    RawInstanceSummary rawSummary = (RawInstanceSummary)rawSummaryList.get(n);
    
                    // GET THE DETAILED EXECUTION SUMMARY OF EACH SUB-INSTANCE
                    ArrayList childExecList = new ArrayList();
                    
                    // LOOK UP INSTANCES BELONGING TO process
                    qry =
                        "SELECT objid, creation_time, completion_time, status, process2process, subprocess2step " +
                        "FROM TABLE_BPM_PROC_INST " +
                        "WHERE parent2proc_inst = ?";
                        
                    // The previous sqlStmt and resultSet are closed before they are reassigned.
                    // The finally block closes the last pair that was assigned.
                    resultSet.close();
                    sqlStmt.close();
                    sqlStmt = sqlConn.prepareStatement(qry);
                    sqlStmt.setString(1, rawSummary.getObjid());
                    resultSet = sqlStmt.executeQuery();
                    
                    // ITERATE
                    
                    while (resultSet.next()) 
                    {
                        String objid = resultSet.getString(1);
                        Date creationTime = resultSet.getTimestamp(2);
                        Date completionTime = resultSet.getTimestamp(3);
                        int status = resultSet.getInt(4);
                        String processObjid = resultSet.getString(5);
                        String subprocessStepObjid = resultSet.getString(6);
                        
                        // Error code and message are left empty
                        String errCode = "";
                        String errMsg = "";
                        
                        // CREATE EXECUTION SUMMARY
                        
                        BusinessProcess proc = BusProcManagerFactory.get()
                                               .getBusProcByObjid(processObjid);
                        
    
                        Step step = 
                            BusProcManagerFactory.get()
                                .getStepByObjid(subprocessStepObjid);
                        String stepName = step.getName();
                                        
                    
                        // Hidden sub processes get summary type 0, others type 2
                        int summaryType = 2;
                        // Summary type 0 marks a private sub-process and 2 any other one; the step
                        // entries below always use type 1.
                        if(proc.isPrivate())
                        {
                            summaryType = 0;
                        }
                        
                        // CONVERT STATUS INT TO LABEL
                        // Status mapper converts status number to label
                        StatusMapper statusMapper = 
                                new ExecutionSummaryStatusMapper(
                                                    ExecutionSummaryType.procInstCN);
                        // For process instances the step type is passed as 0, the root status as
                        // -1 and no fault id.
                        statusMapper.setStatus(
                                session,
                                status, 
                                0, 
                                -1, 
                                null);
                                                     
                        ExecutionSummary execSummary = 
                            new ExecutionSummary(stepName,
                                summaryType, 
                                convertToCalendar(creationTime), 
                                convertToCalendar(completionTime), 
                                statusMapper.getMappedStatus(), 
                                statusMapper.getMappedStatusName(), 
                                errCode,
                                errMsg
                                );
                                                
                        childExecList.add(execSummary);                                            
                    }
                    
                    // LOOK UP STEPS BELONGING TO THIS PROCESS

                    // (checking status regardless of assignee type to display parent summary only)
                    qry = 
                    "SELECT si.objid, si.start_time, si.status_change_time, si.status, si.step2step, s.step_type, si.curr_fault2fault_info " +
                    "FROM TABLE_BPM_STEP_INST si, TABLE_BPM_STEP s " +
                    "WHERE si.parent2proc_inst = ? AND si.step2step = s.objid";
                    
                    resultSet.close();
                    sqlStmt.close();
                    sqlStmt = sqlConn.prepareStatement(qry);
                    sqlStmt.setString(1, rawSummary.getObjid());
                    resultSet = sqlStmt.executeQuery();
                    
                    // ITERATE

                    while (resultSet.next()) 
                    {
                        String objid = resultSet.getString(1);
                        Date startTime = resultSet.getTimestamp(2);
                        Date statusChangeTime = resultSet.getTimestamp(3);
                        int status = resultSet.getInt(4);
                        String stepObjid = resultSet.getString(5);
                        int stepType = resultSet.getInt(6);
                        String errorId = resultSet.getString(7);
                        
                        // The status change time is only kept for status 65
                        String errCode = "";
                        String errMsg = "";
                        
                        // Only status 65 keeps its status change time as the completion time;
                        // every other status gets a null here, which convertToCalendar turns into
                        // 1753-01-01.
                        if (status != StepInstStatus.finishedEnumValCN)
                        {
                            statusChangeTime = null;
                        }
                
                        // CREATE EXECUTION SUMMARY
                        Step step = BusProcManagerFactory.get().getStepByObjid(stepObjid);
                        String stepName = step.getName();
                        
                        // CONVERT STATUS INT TO LABEL
                        // Status mapper converts status number to label
                        StatusMapper statusMapper = 
                                    new ExecutionSummaryStatusMapper(
                                                    ExecutionSummaryType.stepInstCN);
                        statusMapper.setStatus(
                                    session,
                                    status, 
                                    stepType, 
                                    -1, 
                                    errorId);
                                                           
                        ExecutionSummary execSummary = new ExecutionSummary(
                            stepName,
                            1,
                            convertToCalendar(startTime), 
                            convertToCalendar(statusChangeTime),
                            statusMapper.getMappedStatus(),
                            statusMapper.getMappedStatusName(),
                            errCode,
                            errMsg
                            );
                                    
                        childExecList.add(execSummary);
                    }
                    
                    // Convert list to array

                    ExecutionSummary[] execSummaries = (ExecutionSummary[]) childExecList.toArray(
                        new ExecutionSummary[childExecList.size()]);
    
    
                    // SORT EXECUTION SUMMARIES CHRONOLOGICALLY
                    
                    boolean haveSwaps = true;
                    // Bubble sort by start time, repeated until a full pass makes no swap; the
                    // strict after() keeps entries with equal start times in their original order.
                    // Steps without a start time were given 1753-01-01 by convertToCalendar, so
                    // they sort first.
                    while (haveSwaps) 
                    {
                        haveSwaps = false;
                        for (int x=0; x<execSummaries.length-1; x++) 
                        {
                            if (execSummaries[x].getStartTime().after(execSummaries[x+1].getStartTime())) 
                            {                        
                                ExecutionSummary swap = execSummaries[x];
                                execSummaries[x] = execSummaries[x+1];
                                execSummaries[x+1] = swap;
                                haveSwaps = true;
                            }
                        }
                    }
                    
                    // CONVERT PROCESS STATUS (an int) INTO STRING LABEL
                    // Status mapper converts status number to label
                    StatusMapper statusMapper = 
                    new ExecutionSummaryStatusMapper(
                                        ExecutionSummaryType.procInstCN);
                    statusMapper.setStatus(
                                session,
                                rawSummary.getStatus(), 
                                0, 
                                -1, 
                                null);
                    
                    // CREATE INSTANCE SUMMARY
                    // (instance summary contains above execution summaries)
                    
                    InstanceSummary instSummary = new InstanceSummary(
                                            rawSummary.getProcess().getBaseName(),
                                            rawSummary.getProcess().getVersion(), 
                                            statusMapper.getMappedStatus(), 
                                            statusMapper.getMappedStatusName(), 
                                            convertToCalendar(rawSummary.getCreationTime()), 
                                            convertToCalendar(rawSummary.getCompletionTime()), 
                                            execSummaries);
                    
                    instanceSummaries[n] = instSummary;
                }
                                
                return instanceSummaries;
            
            }
        }
        catch( Exception e )
        {
            throw toClarifyException(e);
        }
        finally
        {
            DbUtil.closeDbResources(sqlConn,sqlStmt,resultSet);
            popEpiSessionContextQuietly();
        }
    }

    /**
     * Get a list of instance items for the specified focus type and id.
     * @param focusTypeName the CRM type name of the focus
     * @param focusObjid the objid of the focus
     * @param option is an integer that determines which items are
     * returned (0 = root instances, 1 = process instances with waiting
     * steps, 2 = step instances with status between 20 and 65,
     * 3 = on-hold steps of step type 4)
     * @return An array of an InstanceItem classes that describe each match
     * (one entry in the array per instance found).  If no match is found,
     * the array is zero-length.
     * @throws ClarifyException on any error.
     */

    public InstanceItem[] getInstanceItems(
                                            String focusTypeName,
                                            String focusObjid,
                                            int option)
                                                            throws ClarifyException 
    {     
       List instItems = new ArrayList();
       if ( cpmInstancesExist )
       {
           // Classic items are gathered only while init() found rows in TABLE_PROC_INST. If that
           // flag is false, Classic instances created after startup stay out of the result until
           // init() runs again.
           InstanceItem[] cpmInstItemAr =  cpmProcMgrImpl.getInstanceItems(focusTypeName,focusObjid,option);
           if(cpmInstItemAr != null)
           {
               instItems.addAll(Arrays.asList(cpmInstItemAr));
           }
       }
       
       // The APM items are added after the Classic ones, so the array holds Classic results first
       // and then APM results, each block in the order of its own query.
       List list = getInstanceItemsIntern(focusTypeName,focusObjid,option);
       instItems.addAll(list);
       
       return (InstanceItem[])instItems.toArray(new InstanceItem[instItems.size()]);
    }

    private List getInstanceItemsIntern(
                                            String focusTypeName,
                                            String focusObjid,
                                            int option)
                                                            throws ClarifyException 
    {     
      // INITIALIZE GENERAL VARIABLES
    
      // Do a big case for the options, this method decides which qry to
      // return and which StatusMapper is to be used for converting the status.
      // For the root instance query a private extension of
      // StatusMapper(InstanceItemStatusMapper) is used which checks for the root status.
      
      String qry;
      StatusMapper statusMapper;
      // The option chooses both the query and the mapper. Every query returns eight columns in the
      // same order (root, proc, step, status, step type, root status, fault id, sort time), so the
      // shared read loop below can handle all of them. The 8th column is used only for ORDER BY.
      switch (option)
      {
        case 0:
         
          // Option 0 returns root instances only, which are the rows with no parent. The proc and
          // step columns come back null, and the root status goes to InstanceItemStatusMapper.
          qry =  
           "SELECT objid, null, null, status, null, root_status, null, activation_time " +
           "FROM TABLE_BPM_PROC_INST " +
           "WHERE focus_table_num = ? " +
           "AND focus_objid = ? " +
           "AND parent2proc_inst is null " +
           "ORDER BY activation_time ASC";
         statusMapper = new InstanceItemStatusMapper();
         
        break;

        case 1:
          // DISTINCT keeps one row per process instance even when that process has several
          // qualifying steps. Only roots with root_status 0 are included.
          qry =
           "SELECT DISTINCT p.root2proc_inst, p.objid, null, p.status, null, null, null, p.activation_time " +
           "FROM TABLE_BPM_STEP_INST si, TABLE_BPM_PROC_INST p, TABLE_BPM_PROC_INST r, TABLE_BPM_STEP s " +
           "WHERE si.parent2proc_inst = p.objid " +
           "AND p.focus_table_num = ? " +
           "AND p.focus_objid = ? " +  
           "AND si.root2proc_inst = r.objid " +
           "AND r.root_status = 0 " + 
           "AND si.active_status = 50 " +
           "AND si.step2step = s.objid " +         
           "AND (s.step_type = 4" +
           "      OR s.assignee_type IN (1,2,5" +
           "     )) " +
           "ORDER BY p.activation_time ASC";
          statusMapper = 
              new ExecutionSummaryStatusMapper(
                                  ExecutionSummaryType.procInstCN);
        break;
        
        case 2:
          qry = 
           "SELECT si.root2proc_inst, si.parent2proc_inst, si.objid, si.status, s.step_type, null, si.curr_fault2fault_info, si.start_time " +
           "FROM TABLE_BPM_STEP_INST si, TABLE_BPM_PROC_INST p, TABLE_BPM_STEP s, TABLE_BPM_PROC_INST r " +
           "WHERE si.parent2proc_inst = p.objid " +
           "AND p.focus_table_num = ? " +
           "AND p.focus_objid = ? " +     
           "AND si.status > 20 " + 
           "AND si.status < 65 " + 
           "AND si.step2step = s.objid " +
           "AND si.root2proc_inst = r.objid " + 
           "AND r.root_status = 0 " + 
           "ORDER BY si.start_time ASC";
          statusMapper = 
              new ExecutionSummaryStatusMapper(
                                  ExecutionSummaryType.stepInstCN);
        break;
        
        case 3:
          qry = 
           "SELECT si.root2proc_inst, si.parent2proc_inst, si.objid, si.status, s.step_type, null, si.curr_fault2fault_info, si.start_time " +
           "FROM TABLE_BPM_STEP_INST si, TABLE_BPM_PROC_INST p, TABLE_BPM_STEP s, TABLE_BPM_PROC_INST r " +
           "WHERE si.parent2proc_inst = p.objid " +
           "AND p.focus_table_num = ? " +
           "AND p.focus_objid = ? " +     
           "AND si.active_status = 55 " + 
           "AND si.step2step = s.objid " +
		   "AND s.step_type = 4 " + 
           "AND si.root2proc_inst = r.objid " + 
           "AND r.root_status = 0 " + 
           "ORDER BY si.start_time ASC";
          statusMapper = 
              new ExecutionSummaryStatusMapper(
                                  ExecutionSummaryType.stepInstCN);
        break; 
        
        default:
          // An option outside 0..3 fails before any session context is pushed or any connection is
          // opened.
          throw new EpiUnsupportedOperationException("Invalid option");
      }


      // Database
      Connection sqlConn = null;
      PreparedStatement sqlStmt = null;
      ResultSet resultSet = null;
      // The context is pushed only after the option has been validated, so the early throw above
      // never leaves a push without its pop.
      pushEpiSessionContextAndConvertExceptionToRuntime();
      
      try
      {
        Session session = 
                (Session)getEpiSessionContext().getCoreSession();
        
        int focusTableNum = 
          CboHelperFactory.get().getCrmTypeNumberFromName(focusTypeName);
           
        sqlConn = DbUtil.getConnection();
    
        sqlStmt = sqlConn.prepareStatement(qry);
        sqlStmt.setInt(1, focusTableNum);
        sqlStmt.setString(2, focusObjid);
        resultSet = sqlStmt.executeQuery();
                
        // ITERATE
        
        List itemList = new ArrayList();
        
        while (resultSet.next()) 
        {
                    
          String rootProcInstObjid = resultSet.getString(1);
          String procInstObjid = resultSet.getString(2);
          String stepInstObjid = resultSet.getString(3);        
          int localStatus = resultSet.getInt(4);
          // getInt returns 0 for a SQL NULL, so when a query selects null for the step type or
          // root status, the mapper receives 0.
          int stepType = resultSet.getInt(5);
          int rootStatus = resultSet.getInt(6);
          String faultInfoId = resultSet.getString(7);
          statusMapper.setStatus(
                              session,
                              localStatus, 
                              stepType, 
                              rootStatus, 
                              faultInfoId);
                    
          itemList.add(new InstanceItem(
                  rootProcInstObjid, // top-level instance in which the action is executing
                  procInstObjid, // process instance in which the action is executing
                  stepInstObjid, // The action instance to which the item refers
                  statusMapper.getMappedStatus(), // status number
                  statusMapper.getMappedStatusName())); // status text
            
        }    
     
        return itemList;
      }
      catch( Exception e)
      {
          throw toClarifyException(e);
      }  
      finally
      {
          DbUtil.closeDbResources(sqlConn,sqlStmt,resultSet);
          popEpiSessionContextQuietly();
      }
    }

    
    /**
     * Returns whether the Process Manager session bean is running.
     * Always returns true.
     * @return true
     */
    public boolean isRunning()
    {
        return true;
    }

    /**
     * Update the value of a service field
     * @param procInstObjid A guid that specifies a run time process instance or null
     * @param actionInstObjid A guid that specifies a run time process action instance or null
     * @param actionFieldObjid A guid that specifies the service field action field or null
     * @param fldName A String that holds the name of the service field action field or null
     * @param path A String that describes the path inside the Actions structure that specifies
     *    the action field or null (used with textual action field name)
     * @param value is a String that specifies the new value of the field
     * @throws ClarifyException if the specified field does not exist
     */
    public void updateServiceField(             String procInstObjid,
                                                String actionInstObjid,
                                                String actionFieldObjid,
                                                String fldName,
                                                String path,
                                                String value)
                                                            throws ClarifyException 
    {
        pushEpiSessionContextAndConvertExceptionToRuntime();
        try
        {
            if ( isApmProcInstObjid(procInstObjid) )
            {
              try
              {
                HashMap outputValues = new HashMap();
                // The field name alone is the input parameter key. actionFieldObjid and path are
                // used only on the Classic path.
                String key = fldName;
                outputValues.put(key,value);
                
                StepInstFinishInput finishInput =
                        new mellano.bpm.ejb.StepInstFinishInput();
                finishInput.setBackground(true);
                finishInput.setFaultRecovery(true);
                finishInput.setSameWorkerRequired(false);
                finishInput.setInParams( outputValues );

                      
                ProcMgrImpl.finishStepInst( actionInstObjid, finishInput );
              }
              catch(Exception e)
              {
                  throw toClarifyException(e);
              }
            }
            else
            {
                cpmProcMgrImpl.updateServiceField(procInstObjid,actionInstObjid,actionFieldObjid,fldName,path,value);               
            }
        }
        finally
        {
          popEpiSessionContextQuietly();
        }
    }
    
    
    // Exception Handling 
    private void pushEpiSessionContextAndConvertExceptionToRuntime()
    {
        try
        {
            pushEpiSessionContext();
        }
        catch (Exception e)
        {
            // A failed push is rethrown as an unchecked state exception, so every public method
            // fails before it reaches its try/finally and never pops a context it did not push.
            String msg = mellano.epi.session.Msg.def.get( 69 );
            throw new EpiIllegalStateException(msg, e);                
        }
    }
    
    private void popEpiSessionContextQuietly()
    {
        try
        {
            // Errors while popping are ignored so they cannot hide the result or exception of the
            // method itself.
            popEpiSessionContext();
        }
        catch (Exception ex){}
        
    }

    /** Converts a checked exception to a runtime ClarifyException. */
    public static ClarifyException toClarifyException( Exception cause ) 
    {
        StringWriter w = new StringWriter();
        PrintWriter pw = new PrintWriter(w);
        // The message of the new exception holds the cause's message followed by its full stack
        // trace; the cause is also attached for chained access.
        pw.println(cause.getMessage());
        cause.printStackTrace( pw );
        pw.flush();
        ClarifyException clfyExp = new ClarifyException(ProcessManagerRemoteBean.class.getName(), w.toString());
        clfyExp.initCause(cause);
        return clfyExp;
    }

    /**
     * Converts a Date object to a Calendar object; a null date becomes
     * January 1, 1753.
     * @param date date to convert
     * @return Calendar representing the converted Date
     */
    private Calendar convertToCalendar( Date date )
    {
        // Built with the current time first and then overwritten by setTime, or replaced outright
        // by the fixed date when the input is null.
        Calendar cal = new GregorianCalendar();
        
        // A null date becomes 1753-01-01 rather than a null Calendar, so callers such as the sort
        // in getInstanceSummaries can call getStartTime().after() without null checks.
        if( date == null)
           cal = new GregorianCalendar(1753,Calendar.JANUARY,1);
        else
          cal.setTime(date);
        return cal;
    }

    /** Used to accumulate summary info on instances. */
    private static class RawInstanceSummary 
    {
        private String m_Objid;
        private java.util.Date m_CreationTime;
        private java.util.Date m_CompletionTime;
        private int m_Status;
        private String m_ProcessObjid;  
        private BusinessProcess m_Process;
    
        /** Construct a new instance and populate internal fields. */
       RawInstanceSummary( ResultSet resultSet) 
                    throws SQLException, BusProcNotFoundException
        {
            m_Objid = resultSet.getString(1);
            m_CreationTime = resultSet.getTimestamp(2);
            m_CompletionTime = resultSet.getTimestamp(3);
            m_Status = resultSet.getInt(4);
            m_ProcessObjid = resultSet.getString(5);
            m_Process = BusProcManagerFactory.get().getBusProcByObjid(m_ProcessObjid);
            
        }
    
        /** Construct a new instance and populate internal fields. */
        RawInstanceSummary(String objid, 
                           java.util.Date creationTime, 
                           java.util.Date completionTime, 
                           int status, 
                           BusinessProcess process) 
        {
            m_Objid = objid;
            m_CreationTime = creationTime;
            m_CompletionTime = completionTime;
            m_Status = status;
            m_ProcessObjid = process.getObjid();
            m_Process = process;
        }
    
        String getObjid() 
        {
            return m_Objid;
        }
        java.util.Date getCreationTime() 
        {
            return m_CreationTime;
        }
        java.util.Date getCompletionTime() 
        {
            return m_CompletionTime;
        }
        int getStatus() 
        {
            return m_Status;
        }
        String getProcessObjid() 
        {
            return m_ProcessObjid;
        }
        BusinessProcess getProcess() 
        {
            return m_Process;
        }
    }
    
    /**
     * Checks if the passed in string represent an APM style processId. If so
     * return true otherwise its a CPM style process so return false
     * @param processId
     * @param version
     * @return
     * @throws ClarifyException
     */
    private boolean isApmProcessId(String processId, String version )
        throws ClarifyException
    {
      boolean isApm = false;
      try
      {
        // A process is treated as APM only when ProcMgrImpl recognises this id/version pair; every
        // other pair goes to Classic.
        isApm = ProcMgrImpl.isValidProcessId(processId,version);
      }
      catch(Exception ex)
      {
        throw toClarifyException(ex);
      }
      return isApm;
    }
    
    /**
     * Checks if the passed in string represent an APM style processObjid. If
     * so return true otherwise its a Classic process objid so return false
     * @param procObjid
     * @return
     * @throws ClarifyException
     */
    private boolean isApmProcessObjid(String procObjid)
        throws ClarifyException
    {
        return ProcessInstance.isApmObjid(procObjid);
    }
    
    /**
     * Checks if the passed in string represent an APM style procInstObjid. If
     * so return true otherwise its a Classic procInstObjid so return false
     * @param procInstObjid
     * @return
     * @throws ClarifyException
     */
    private boolean isApmProcInstObjid(String procInstObjid)
        throws ClarifyException
    {
        return ProcessInstance.isApmObjid(procInstObjid);
    }
    
    /**
     * Checks if the passed in string represent an APM style actionInstObjid. 
     * If so return true otherwise its a Classic actionInstObjid so return 
     * false
     * @param actionInstObjid
     * @return
     * @throws ClarifyException
     */
    private boolean isApmStepInstObjid(String actionInstObjid)
        throws ClarifyException
    {
        return ProcessInstance.isApmObjid(actionInstObjid);
    }
}
