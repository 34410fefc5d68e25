/*
 * Exposes the process manager as a stateless session bean: each business method binds an
 * EpiSessionContext with pushEpiSessionContext, delegates to a static method (mostly on
 * ProcMgrImpl, else ProcessMonitorImpl, CboHelperFactory or BusProcManagerFactory), and unbinds it
 * with popEpiSessionContext in a finally block. Callers obtain an EpiSessionId from
 * createProcMgrSession or createNonExpiringProcMgrSession, pass it to the instance and step
 * operations, and release it with removeProcMgrSession. Unchecked exceptions raised while working
 * are converted to a checked exception the method declares, mostly BpmOpFailedException, while
 * checked exceptions from the delegate pass through unchanged. The monitor, lite-process, query
 * and history methods use the push that takes no session id.
 */
package mellano.bpm.ejb;

import mellano.bpm.BpmOpFailedException;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusProcNotFoundException;
import mellano.bpm.BusinessProcess;
import mellano.bpm.CboHelperFactory;
import mellano.bpm.PreconditionFailedException;
import mellano.bpm.ProcInstNotFoundException;
import mellano.bpm.StepInstNotFoundException;
import mellano.bpm.lite.DatabaseQuery;
import mellano.bpm.lite.FlatLiteProcess;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.ServletExecutor;
import mellano.core.CoreRuntimeException;
import mellano.core.CoreSession;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionException;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.EpiSessionNotActiveException;
import mellano.epi.session.EpiStatelessSessionBean;
import mellano.epi.session.InvalidSessionIdException;

import java.util.List;
import java.util.Map;

/**
 * Declares no instance fields of its own, so everything an operation needs arrives through its
 * arguments or the EpiSessionContext pushed for that call.
 */
public class ProcMgrSessionBean extends EpiStatelessSessionBean implements
		ProcMgr {

	static final long serialVersionUID = 1L;
	
	/**
	 * Session Bean implementation class ProcMgrSessionBean
	 */
	public ProcMgrSessionBean() {
		super();
	}
	
	public void ejbCreate() {
		// Enables the superclass option named setIffUnset when the container creates the instance,
		// so it is in effect before any business method runs.
		super.enableSetIffUnset(true);
	}    	
    
	public EpiSessionId createProcMgrSession(String principalName)
			throws EpiSessionException, EpiSessionNotActiveException  {
		try {	
		    // Session creation is handled by the superclass; any unchecked failure is reported as
		    // EpiSessionException, keeping the original as cause.
		    return createSession(principalName);
		} catch(RuntimeException anyEx) {
			throw new EpiSessionException(anyEx.getMessage(), anyEx);
		}
	}	

    public EpiSessionId createNonExpiringProcMgrSession(String principalName,
            String crmSessionId) 
        throws EpiSessionException, EpiSessionNotActiveException {
        // Goes through createProcMgrSession, so failures while creating the session are already
        // wrapped before the context is adjusted; the session created here stays in place if a
        // later step throws.
        EpiSessionId retval = createProcMgrSession(principalName);
        try {
            //Get the EpiSessionContext and mark it as non-expiring.
            EpiSessionContext ctx = EpiSessionContext.findSession(retval);
            // Turning expiry off is what distinguishes this session from one made by
            // createProcMgrSession, apart from the optional CoreSession.
            ctx.setExpires(false);
            
            // Keep the CRM session (CoreSession object)
            // in the EpiSessionContext.
            if (crmSessionId != null) {
                CoreSession coreSession = CboHelperFactory.get()
                        .getCrmSessionFromId(crmSessionId);
                ctx.setCoreSession(coreSession);
            }
            
            return retval;
        } catch (InvalidSessionIdException e) {
            // Reached when findSession rejects the id just returned; the message text is Msg.def
            // entry 35 and the lookup exception becomes the cause.
            String m = Msg.def.get(35);
            throw new EpiSessionException(m, e );
        } catch(RuntimeException anyEx) {
            throw new EpiSessionException(anyEx.getMessage(), anyEx);
        }
    }

	public void removeProcMgrSession(EpiSessionId sessionId)
			throws InvalidSessionIdException {
		try {
			 // Any unchecked failure during removal is reported as InvalidSessionIdException
			 // rather than a general session error.
			 remove(sessionId);
		} catch(RuntimeException anyEx) {
			throw new InvalidSessionIdException(anyEx.getMessage(), anyEx);
		}
	}	

	public void cancelStepInst(EpiSessionId sessionId, String stepInstId,
			StepInstCancelInput cancelInput) throws InvalidSessionIdException, 
			EpiSessionNotActiveException,
			StepInstNotFoundException, UnauthorizedException,
			BpmOpFailedException {
		try {	
		    // Shape shared by the session-bound methods: the push sits outside the inner try, so
		    // popEpiSessionContext runs only when the push succeeded, and the finally unbinds the
		    // context even when the delegate throws. Only RuntimeException is converted, here into
		    // BpmOpFailedException; per Java rules an exception thrown by the pop replaces one
		    // already in flight from the delegate.
		    pushEpiSessionContext(sessionId);
		    try {
		        ProcMgrImpl.cancelStepInst(stepInstId, cancelInput);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

	public RootCreateOutput createRootProcInst(EpiSessionId sessionId,
			String businessProcessName, String businessProcessVersion,
			RootCreateInput rootCreateInput) throws InvalidSessionIdException,
			EpiSessionNotActiveException, BusProcNotFoundException,
			BpmOpFailedException, PreconditionFailedException {
		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        // Selects the process definition by name and version; the overload below selects
		        // it by process objid, with the same context handling and wrapping.
		        return ProcMgrImpl.createRootProcInst(businessProcessName,
                        businessProcessVersion, rootCreateInput);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

	public RootCreateOutput createRootProcInst(EpiSessionId sessionId,
			String processObjid, RootCreateInput rootCreateInput)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			BusProcNotFoundException, BpmOpFailedException, PreconditionFailedException  {
		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        // Same flow as the name and version overload, with the definition chosen by objid
		        // alone.
		        return ProcMgrImpl.createRootProcInst(processObjid, rootCreateInput);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

	public StepInstStartAndRunOutput startAndRunStepInst(
			EpiSessionId sessionId, String stepInstId,
			StepInstStartAndRunInput startInput)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			PreconditionFailedException, StepInstNotFoundException,
			BpmOpFailedException {
		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        // The step instance id and start input are forwarded unchanged; the output object
		        // comes straight from ProcMgrImpl.
		        return ProcMgrImpl.startAndRunStepInst(stepInstId, startInput);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

	public StepInstRerunOutput rerunStepInst(EpiSessionId sessionId,
			String stepInstId, StepInstRerunInput runInput)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			PreconditionFailedException, StepInstNotFoundException,
			BpmOpFailedException, UnauthorizedException {
		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        // Rerun and finish below follow the same push, delegate, pop order and map
		        // unchecked failures to BpmOpFailedException.
		        return ProcMgrImpl.rerunStepInst(stepInstId, runInput);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

	public StepInstFinishOutput finishStepInst(EpiSessionId sessionId,
			String stepInstId, StepInstFinishInput finishInput)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			PreconditionFailedException, StepInstNotFoundException,
			BpmOpFailedException, UnauthorizedException {
		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        return ProcMgrImpl.finishStepInst(stepInstId, finishInput);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

	public StepInstFinishAsyncOutput finishAsyncStepInst(
			EpiSessionId sessionId, String stepInstId, Map asyncOutputs,
			StepInstFinishAsyncInput finishAsyncInput)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			StepInstNotFoundException, PreconditionFailedException,
			BpmOpFailedException, UnauthorizedException {
		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        // The asyncOutputs map is handed over as received; this method neither copies it
		        // nor checks it for null.
		        return ProcMgrImpl.finishAsyncStepInst(stepInstId, asyncOutputs,
                        finishAsyncInput);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}  

	public void failAsyncStepInst(EpiSessionId sessionId, String stepInstId,
			Throwable faultCause, FailAsyncStepInstInput failAsyncStepInstInput)
			throws StepInstNotFoundException, BpmOpFailedException,
			EpiSessionNotActiveException, InvalidSessionIdException {
		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        // faultCause is only passed along as data; the conversion applies solely to
		        // RuntimeExceptions thrown while ProcMgrImpl handles the failure.
		        ProcMgrImpl.failAsyncStepInst(stepInstId, faultCause,
                        failAsyncStepInstInput);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}
	
	public ClfyProcessInfo getClfyProcessInfo (
			EpiSessionId sessionId, String baseName, String version, String testTag)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			BusProcNotFoundException {
		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        // Unlike the step and instance operations, this lookup, getClfyShowPageInfo,
		        // getProcessVersion, isValidProcessInstObjid and runMonitorCommand report
		        // unchecked failures as InvalidSessionIdException, so a caller catching that type
		        // receives any unchecked failure of the lookup as well.
		        return ProcMgrImpl.getClfyProcessInfo(baseName, version, testTag);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new InvalidSessionIdException(anyEx.getMessage(), anyEx);
		}
	}
	
	public ClfyShowPageInfo[] getClfyShowPageInfo (
			EpiSessionId sessionId, String processObjid)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			BusProcNotFoundException {
		try {	
            pushEpiSessionContext(sessionId);
            try {
            	// Returns the array built by ProcMgrImpl for the given process objid.
            	return ProcMgrImpl.getClfyShowPageInfo(processObjid);
            } finally {
                popEpiSessionContext();
            }
		} catch(RuntimeException anyEx) {
			throw new InvalidSessionIdException(anyEx.getMessage(), anyEx);
		}
	}

    
	/**
	 * Per the inline marker the return value is the new fault id; because the method declares
	 * Exception, any checked exception from ProcMgrImpl.recoverFault reaches the caller unwrapped.
	 */
	public String /*new fault Id*/ recoverFault (EpiSessionId sessionId,
            String faultInfoId, String committer, String committerThread, boolean isLocal) throws Exception  {
		try {
            pushEpiSessionContext(sessionId);
            try {
                return ProcMgrImpl.recoverFault(faultInfoId, committer, committerThread, isLocal);
            } finally {
                popEpiSessionContext();
            }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}
	
	public void cancelRootProcInst(EpiSessionId sessionId,
			String rootProcInstId, RootCancelInput cancelInput)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			ProcInstNotFoundException, BpmOpFailedException,
			RootProcInstManagementException {
		try {	
            pushEpiSessionContext(sessionId);
            try {
                // Cancel, suspend, resume and close of a root instance all follow the same push,
                // delegate, pop order and turn unchecked failures into BpmOpFailedException.
                ProcMgrImpl.cancelRootProcInst(rootProcInstId, cancelInput);
            } finally {
                popEpiSessionContext();
            }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

	public void suspendRootProcInst(EpiSessionId sessionId,
			String rootProcInstId, RootSuspendInput suspendInput)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			ProcInstNotFoundException, BpmOpFailedException,
			RootProcInstManagementException {
		try {	
            pushEpiSessionContext(sessionId);
            try {
                ProcMgrImpl.suspendRootProcInst(rootProcInstId, suspendInput);
            } finally {
                popEpiSessionContext();
            }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}
	
	public void resumeRootProcInst(EpiSessionId sessionId,
			String rootProcInstId) throws InvalidSessionIdException,
			EpiSessionNotActiveException, ProcInstNotFoundException,
			BpmOpFailedException, RootProcInstManagementException {
		try {	
            pushEpiSessionContext(sessionId);
            try {
                // Resume takes no input object, only the root instance id.
                ProcMgrImpl.resumeRootProcInst(rootProcInstId);
            } finally {
                popEpiSessionContext();
            }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

	public void closeRootProcInst(EpiSessionId sessionId,
			String rootProcInstId, RootCloseInput closeInput)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			ProcInstNotFoundException, BpmOpFailedException,
			RootProcInstManagementException {
		try {	
            pushEpiSessionContext(sessionId);
            try {
                ProcMgrImpl.closeRootProcInst(rootProcInstId, closeInput);
            } finally {
                popEpiSessionContext();
            }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

    /**
     * This interfaces allows checking whether a given process id/version is currently deployed.
     */
	public boolean isValidProcessId(EpiSessionId sessionId, String processId,
			String version) throws InvalidSessionIdException,
			EpiSessionNotActiveException, BpmOpFailedException {
		try {	
            pushEpiSessionContext(sessionId);
            try {
                // The boolean comes from ProcMgrImpl; an unchecked failure during the check
                // surfaces as BpmOpFailedException, not as false.
                return ProcMgrImpl.isValidProcessId(processId, version);
            } finally {
                popEpiSessionContext();
            }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

    /**
     * This interfaces allows checking whether a given process objid is currently deployed.
     */
	public boolean isValidProcessObjid(EpiSessionId sessionId,
			 String processObjid) throws InvalidSessionIdException,
			EpiSessionNotActiveException, BpmOpFailedException {
		try {	
            pushEpiSessionContext(sessionId);
            try {
                return ProcMgrImpl.isValidProcessObjid(processObjid);
            } finally {
                popEpiSessionContext();
            }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

    /**
     * This interfaces allows checking whether a given process instance objid is currently active.
     */
	public boolean isValidProcessInstObjid(EpiSessionId sessionId,
			String procInstObjid) throws InvalidSessionIdException,
			EpiSessionNotActiveException, BpmOpFailedException 
	{
		try {	
            pushEpiSessionContext(sessionId);
            try {
                return ProcMgrImpl.isValidProcessInstObjid(procInstObjid);
            } finally {
                popEpiSessionContext();
            }
		} catch(RuntimeException anyEx) {
			// This check alone among the four isValid methods maps unchecked failures to
			// InvalidSessionIdException.
			throw new InvalidSessionIdException(anyEx.getMessage(), anyEx);
		}
	}

    /**
     * This interfaces allows checking whether a given step instance objid is currently active.
     */
	public boolean isValidStepInstObjid(EpiSessionId sessionId,
			String stepInstObjid) throws InvalidSessionIdException,
			EpiSessionNotActiveException, BpmOpFailedException 
	{
		try {	
            pushEpiSessionContext(sessionId);
            try {
                return ProcMgrImpl.isValidStepInstObjid(stepInstObjid);
            } finally {
                popEpiSessionContext();
            }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}
	public StepInstBackOutput back(EpiSessionId sessionId,
			String stepInstId, StepInstBackInput backInput)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			PreconditionFailedException, StepInstNotFoundException,
			BpmOpFailedException, UnauthorizedException, EpiIllegalStateException {
		try {	
            pushEpiSessionContext(sessionId);
            try {
                // EpiIllegalStateException is declared for callers, but only unchecked exceptions
                // are converted here, into BpmOpFailedException.
                return  ProcMgrImpl.back(stepInstId,backInput);
            } finally {
                popEpiSessionContext();
            }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}
	/**
	 * create an EpiSession context and
	 * run a servlet command
	 */
	public ServletExecutor runMonitorCommand(ServletExecutor command)
			throws InvalidSessionIdException, EpiSessionNotActiveException {
		
		try {
		    // Uses the push without a session id, so the caller supplies no EpiSessionId;
		    // ProcessMonitorImpl runs the command and its returned executor goes back to the
		    // caller.
		    pushEpiSessionContext();
		    try {
		        return ProcessMonitorImpl.runCommand(command);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new InvalidSessionIdException(anyEx.getMessage(), anyEx);
		}
	}	

	public String getProcessVersion ( EpiSessionId sessionId, String processBaseName,
		 	String processVersion) throws InvalidSessionIdException, EpiSessionNotActiveException, 
		 	BusProcNotFoundException{
		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        // Resolves the version string for a base name through ProcMgrImpl; unchecked
		        // failures become InvalidSessionIdException.
		        return ProcMgrImpl.getProcessVersion(processBaseName, processVersion);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new InvalidSessionIdException(anyEx.getMessage(), anyEx);
		}		 		 	
	}
	
	/*-use this method only for "lite" processes!!!-*/
	public FlatLiteProcess getFlatLiteProcess(String liteProcessName,
			String liteProcessVersion, 
			boolean requireLatestVersion, 
			int deployCount,
			String testTag)
			throws BpmOpFailedException {
		try {
		    // The unchecked-exception handler shares a try with the finally, so an
		    // IllegalArgumentException from the argument checks is wrapped as BpmOpFailedException
		    // and the context is still popped; the outer handlers turn push or pop session errors
		    // into BpmOpFailedException too, leaving that as the only checked exception.
		    pushEpiSessionContext();
		    try {
		        FlatLiteProcess flatToReturn = null;
		        
		        //obviously we need at least the name of a process to EVER
		        //do anything meaningful, even though BusProcManager labels
		        //'null' as the "latest" version, we will double insure the 
		        //settings here.
		        if (liteProcessVersion == null) {
		            //deployCount is meaningless in that case.
		            if (deployCount >= 0)
		                throw new IllegalArgumentException(Msg.def.get(30));
		            
		            //We'll also enforce 'requireLatestVersion' onto users here; one can't
		            //suggest a specific version AND suggest latest version, at the SAME TIME
		            if (!requireLatestVersion)
		                throw new IllegalArgumentException(Msg.def.get(28));
		            
		            // Null as the version asks for the latest definition; testTag is forwarded
		            // unchanged. In this branch the result is always built and never null.
		            BusinessProcess busproc = BusProcManagerFactory.get().getBusProcByVersion(
		            		liteProcessName, null, testTag);
		            flatToReturn = new FlatLiteProcess(busproc.getSavedBytesForFlatLiteProcessCreation(), busproc.getDeployCount());
		            
		            return flatToReturn;
		        }
		        
		        // Case table for a non-null version: requireLatestVersion with a negative
		        // deployCount is rejected; a negative deployCount without requireLatestVersion
		        // fetches that version unconditionally; a deployCount of zero or more fetches the
		        // latest or the given version and returns it only when the caller's copy is out of
		        // sync, otherwise null.
		        if (requireLatestVersion && deployCount < 0)
		        	throw new IllegalArgumentException(Msg.def.get(29));
		        	      		        
		        //suggested name/version, doesn't have to be latest.
		        if (!requireLatestVersion && deployCount < 0) {
		            // No deploy count was given to compare against, so the requested version is
		            // always returned.
		            BusinessProcess busproc = BusProcManagerFactory.get().getBusProcByVersion(
		            		liteProcessName, liteProcessVersion, testTag);		                
		            flatToReturn = new FlatLiteProcess(busproc.getSavedBytesForFlatLiteProcessCreation(), busproc.getDeployCount());
		        }
		        else {
		            //suggested name, enforcing latest version, 
		            //we need a deploy count greater than -1 as well. We need it to compare
		            //against currently running process's "deploy count", if it has the EXACT
		            //same version. If it does, we'll let it stay (it's in sync) otherwise we
		            //will account for a need to return a newer version.
		                
		            if (requireLatestVersion) {
		                // Example: the caller's version, once converted, equals the latest's and
		                // deployCount is 3; a latest deploy count of 3 leaves flatToReturn null,
		                // while 4 yields a FlatLiteProcess carrying count 4.
		                BusinessProcess busproc = BusProcManagerFactory.get().getBusProcByVersion(liteProcessName, null, testTag);
		                
		                if (needToReturnBusProc(busproc, liteProcessVersion, deployCount))
		                    flatToReturn = new FlatLiteProcess(busproc.getSavedBytesForFlatLiteProcessCreation(), busproc.getDeployCount());
		            }
		            else {
		                //suggested name/version, doesn't have to be latest, but we need deployCount to
		                //compare the suggested version against the currently DEPLOYED deploy count 
		                //for that version. If that's in sync, this returns null.
		                BusinessProcess busproc = BusProcManagerFactory.get().getBusProcByVersion(liteProcessName, liteProcessVersion, testTag);		                
		                
		                // Returns null when the deployed definition of this version has the same
		                // version text and the caller's deployCount.
		                if (needToReturnBusProc(busproc, liteProcessVersion, deployCount))
    			            flatToReturn = new FlatLiteProcess(busproc.getSavedBytesForFlatLiteProcessCreation(), busproc.getDeployCount());
		            }
		        }
		        
		        // A null result tells the caller its copy is current; only the two sync-checked
		        // branches can reach here with null.
		        return flatToReturn;
		    } catch(RuntimeException anyEx) {
		        throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch (EpiSessionNotActiveException ex) {
	        // Session errors from the push or pop are reported in the same type as processing
	        // errors, keeping the declared exception list to one entry.
	        throw new BpmOpFailedException(ex.getMessage(), ex);
        } catch (InvalidSessionIdException e) {
            throw new BpmOpFailedException(e.getMessage(), e);
        }
	}
	
	private boolean needToReturnBusProc(BusinessProcess busproc, 
	        String liteProcessVersion, int deployCount) {
        //if either the versions are not the same, or deploy counts not the same.
	    //convert the version back from its "sortable" form
	    liteProcessVersion = BusinessProcess.convertFromSortableVersion(liteProcessVersion);
	    
	    // A mismatch in either version text or deploy count marks the caller's copy as stale; a
	    // null busproc would throw NullPointerException here, which getFlatLiteProcess reports as
	    // BpmOpFailedException.
	    if ((!busproc.getVersion().equals(liteProcessVersion)) ||
            (busproc.getDeployCount() != deployCount))
            return true;
        else
            return false;
    }

    /**
     * Runs the given one-row queries within an EpiSession context.
     */
	public List oneRowQuery(DatabaseQuery[] queries) {
		// Declares no checked exceptions: every failure, including session errors from the push or
		// pop, surfaces as CoreRuntimeException.
		try {
			pushEpiSessionContext();
			try {
				// The queries array is forwarded as is, and the returned list comes straight from
				// the CBO helper.
				return CboHelperFactory.get().oneRowQuery(queries);
			} finally {
				// The pop's checked exception is converted inside the finally so it can be
				// rethrown there; the outer catch then wraps that CoreRuntimeException once more.
				try {
					popEpiSessionContext();
				} catch (InvalidSessionIdException ise) {
					throw new CoreRuntimeException(ise.getMessage(), ise);
				}
			}
		} catch(Exception anyEx) { 
			throw new CoreRuntimeException(anyEx.getMessage(), anyEx);
		}
	}
	
    /**
     * Save a marshalled lite process history.
     * @param liteProcId String
     * @param marshalledHistory String
     * @param extraValues Map
     */
    public String saveLiteHistory(String liteProcId, String marshalledHistory, Map extraValues) {
        try {
            pushEpiSessionContext();
            try {
                // extraValues is forwarded unchanged, and the returned string is whatever
                // ProcMgrImpl.saveLiteHistory produces.
                return ProcMgrImpl.saveLiteHistory(liteProcId, marshalledHistory, extraValues);
            } finally {
                try {
                    popEpiSessionContext();
                } catch (InvalidSessionIdException ise) {
                    throw new CoreRuntimeException(ise.getMessage(), ise);
                }
            }
        } catch (Exception ex) {
        	throw new CoreRuntimeException(ex.getMessage(), ex);               	
        }
    }
	    
    /**
     * Load the history of a lite process instance.
     * @param liteProcInstId String
     */
    public String loadLiteHistory(String liteProcInstId) {
        try {
            pushEpiSessionContext();
            try {
                // Same wrapping as saveLiteHistory: the pop's checked exception is converted in
                // the finally and all failures leave as CoreRuntimeException.
                return ProcMgrImpl.loadLiteHistory(liteProcInstId);
            } finally {
                try {
                    popEpiSessionContext();
                } catch (InvalidSessionIdException ise) {
                    throw new CoreRuntimeException(ise.getMessage(), ise);
                }
            }
        } catch (Exception ex) {
        	throw new CoreRuntimeException(ex.getMessage(), ex);               	
        }
    }	
		
	public StepInstVo getStepInstVo(EpiSessionId sessionId, String stepInstId)
			throws BpmOpFailedException, StepInstNotFoundException,
			InvalidSessionIdException, EpiSessionNotActiveException {
		try {
			pushEpiSessionContext(sessionId);
			try {
				// Read-only lookup of the step instance value object; a missing step reaches the
				// caller as StepInstNotFoundException only if ProcMgrImpl throws it as a checked
				// exception.
				return  ProcMgrImpl.getStepInstVo(stepInstId);
			} finally {
				popEpiSessionContext();
			}
		} catch(RuntimeException e) {
			throw new BpmOpFailedException(e.getMessage(), e);
		}
	}
	
	public void forceFinishStepInst(EpiSessionId sessionId, String stepInstId, ForceFinishStepInstInput forceFinishInput) 
    		throws InvalidSessionIdException, EpiSessionNotActiveException, StepInstNotFoundException,
    		BpmOpFailedException {

		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        // Force-finish and force-run below share one shape: no return value, with
		        // unchecked failures reported as BpmOpFailedException.
		        ProcMgrImpl.forceFinishStepInst(stepInstId, forceFinishInput);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}

	public void forceRunStepInst(EpiSessionId sessionId, String stepInstId, ForceRunStepInstInput forceRunInput) 
			throws InvalidSessionIdException, EpiSessionNotActiveException, StepInstNotFoundException,
			BpmOpFailedException {

		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        ProcMgrImpl.forceRunStepInst(stepInstId, forceRunInput);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}	
	

	public ServiceParamVo[] getServiceStepInstParameters(
			EpiSessionId sessionId, String stepInstId)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			StepInstNotFoundException, BpmOpFailedException {
		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        // Returns the parameter array built by ProcMgrImpl for the step instance.
		        return ProcMgrImpl.getServiceStepInstParameters(stepInstId);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}


	public void resetAlarmInsts(EpiSessionId sessionId, String stepInstId,
			AlarmInstResetInput[] alarmInstResetInputs)
			throws InvalidSessionIdException, EpiSessionNotActiveException,
			StepInstNotFoundException, BpmOpFailedException {
		try {	
		    pushEpiSessionContext(sessionId);
		    try {
		        // The whole reset array is handed over; how null or empty input is treated is left
		        // to ProcMgrImpl.resetAlarmInsts.
		        ProcMgrImpl.resetAlarmInsts(stepInstId, alarmInstResetInputs);
		    } finally {
		        popEpiSessionContext();
		    }
		} catch(RuntimeException anyEx) {
			throw new BpmOpFailedException(anyEx.getMessage(), anyEx);
		}
	}
	
}
