package mellano.bpm;

import mellano.bpm.ejb.DelayAsyncReturnsMsg;
import mellano.bpm.ejb.ExecMode;
import mellano.bpm.ejb.ProcMgrImpl;
import mellano.bpm.ejb.StepInstFinishAsyncInput;
import mellano.epi.jms.JmsRunBean;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.SearchUtil;

import java.util.Date;
import java.util.Map;

/**
 * Helper class for utility functions related to async returns.
 */
public class AsyncReturnUtil
{
    /**
     * The standard log for this class.
     */
    private static final Log s_Log = 
        LogManagerFactory.get().find(AsyncReturnUtil.class);

    /**
     * Overall timeout for how long the process engine keeps putting an async
     * return back on JMS before it gives up.
     * 
     * If this value is zero then the engine does not poll for a step instance
     * that is missing or not yet in the returnPending status.
     */
    static int s_AsyncReturnTimeoutMillisecs = 10000;
    
        /**
         * Upper bound of the sleep between polling attempts.
         */
        static int s_AsyncReturnMaxSleepMillisecs = 200;
    
    /**
     * Adaptive search for the amount of sleep between polling attempts,
     * shared by all threads.
     */
    private static SearchUtil.AdaptiveTooHighSearch s_AsyncReturnSleepSearch;
    
    /**
     * Plug-in point that decides whether polling is enabled and is told the
     * current sleep each time a delay message is sent.
     */
    private static AsyncReturnPollerHook s_AsyncReturnPollerHook = new AsyncReturnPollerHook();
    
    /**
     * Whether async returns that arrive during a service call in the same thread
     * are kept for that thread instead of being processed right away.
     */
    private static boolean s_OptimizeAsyncReturn = false;
    
    /**
     * Applies the configuration values that are present and rebuilds the
     * adaptive sleep search.
     */
    static void init(
        Integer asyncReturnTimeoutMillisecs,
        Integer asyncReturnMaxSleepMillisecs,
        Boolean optimizeAsyncReturn)
    {
        // Only overwrite the defaults for the settings that were given
        if (asyncReturnTimeoutMillisecs != null)
        {
            // Null leaves the current value in place, so calling init again with nulls keeps the
            // settings that were applied earlier.
            s_AsyncReturnTimeoutMillisecs = asyncReturnTimeoutMillisecs.intValue(); 
        }
        if (asyncReturnMaxSleepMillisecs != null)
        {
            s_AsyncReturnMaxSleepMillisecs = asyncReturnMaxSleepMillisecs.intValue();
        }
        
        // The search is rebuilt on every call so that its upper bound follows the max sleep in
        // effect now; any estimate learned so far is thrown away.
        SearchUtil.TooHighSearchParameters sParams = new SearchUtil.TooHighSearchParameters();
        // Starting at zero means the first polls do not sleep at all, and the search only raises
        // the sleep when returns arrive too early.
        sParams.setInitialGuess(0);
        sParams.setMinimumAnswer(0);
        sParams.setMaximumAnswer(s_AsyncReturnMaxSleepMillisecs);
    
        // The wrapper is needed because the single search instance is read and updated by every
        // thread that handles a delay message.
        s_AsyncReturnSleepSearch =
            SearchUtil.synchronizedTooHighAdaptiveSearch(SearchUtil.newAdaptiveTooHighSearch(sParams));
        
        // This is applied after the search is rebuilt, but it does not depend on it; null keeps
        // the current setting.
        if (optimizeAsyncReturn != null)
        {
            s_OptimizeAsyncReturn = optimizeAsyncReturn.booleanValue();
        }
    } // end of init method definition    

    
    /**
     * Loads the step instance that the async outputs are returned to.
     * <p>
     * If the step instance is not in the database yet, or has not reached the
     * returnPending status yet, a JMS message is sent to try this again later.
     * <p>
     * <b>Note:</b> The method will occasionally return a null
     * <code>StepInst</code> object, and caller must be prepared for that
     * result.
     * 
     * @param stepInstId the id of the step instance
     * @param asyncOutputs - the asyncOutputs to finish the async step with if the
     *  <code>stepInstId</code> is in proper status to do so.
     * @param asyncInput - Input properties related to the
     *   asynchronous step instance <code>stepInstId</code> being
     *   finished.
     * @param delayMsg a possibly pre-existing message containing the information
     *  that needs to get delayed.
     * @return the step instance to finish with these async outputs, or a null
     * object if the async return was delayed.
     * @throws StepInstNotFoundException if there is no step instance with the
     *   given <code>stepInstId</code> and it cannot be polled for.
     * @throws BpmOpFailedException if the async return could not be delayed.
     */
    public static StepInst getStepInstForAsyncReturn(
        String stepInstId,
        Map asyncOutputs,
        StepInstFinishAsyncInput asyncInput,
        DelayAsyncReturnsMsg delayMsg)
        throws StepInstNotFoundException, BpmOpFailedException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "getStepInstForAsyncReturn", null,
                new Object[] {stepInstId, asyncOutputs, asyncInput, delayMsg});
        }
        // This check has to run before the database load, because a return for the step whose
        // service this thread is calling must not be finished again or sent to JMS.
        if (didDelaySync(stepInstId, asyncOutputs)) 
        { 
            // The outputs are kept for the thread that is calling the service
            StepInst none = null;
            if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
            {
                Tracer.logAfter(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "getStepInstForAsyncReturn", null,
                    none);
            }
            return none;
        }
        
        if (s_Log.canLogDebug())
        {
            String msg =
                "Processing async return values for step instance \"" 
                + stepInstId + "\".  Loading the step from persistence...";
            s_Log.debug(msg);
        }
        // Null here means the step instance was not found, which is a different case from a step
        // that exists but is still too early.
        StepInst stepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepInstId, true);
        StepInst retval = stepInst;
        if (stepInst != null)
        {
            if (didDelayAsyncReturn(stepInst, asyncOutputs, asyncInput, delayMsg, false)) 
            {
                // The step instance has not reached the returnPending status yet
                retval = null;
            }
        }
        else 
        {
            // The step instance is not in the database yet
                if (!s_AsyncReturnPollerHook.isAsyncReturnPollingEnabled())
                {
                    String msg = Msg.def.get(369, stepInstId);
                    throw new StepInstNotFoundException(stepInstId, msg, null);
                }

                ExecDomain execDomMgr = ExecutionDomainFactory.get();
                // The step instance was not found, so its own domain is unknown and the first
                // JMS-enabled domain carries the retry instead.
                ExecutionDomain ed = execDomMgr.getFirstJmsEnabledExecDomain();
                if (ed == null)
                {
                    String msg = Msg.def.get(370, 
                        stepInstId, 
                        execDomMgr.getExecutionDomainNames());
                     throw new StepInstNotFoundException(stepInstId, msg, null);
                }                
                if (s_Log.canLogDebug())
                {
                    StringBuilder bldr = new StringBuilder(600);
                    bldr.append("Step instance \"")
                        .append(stepInstId)
                        .append("\" does not exist in the database yet.  Sending a ")
                        .append("JMS message to try again later.");
                    s_Log.debug(bldr.toString());
                }
                // On a redelivered message the same message is reused, which keeps its birth time,
                // so the timeout is measured from the first attempt.
                if (delayMsg == null)
                {
                    delayMsg = new DelayAsyncReturnsMsg(
                        stepInstId,
                        asyncOutputs,
                        asyncInput,
                        ed);
                }
                retval = null;

                // If the timeout has passed, nothing is sent and the return is dropped after the
                // error is logged, but this method still returns null.
                sendToJms(delayMsg, ed, null, AsyncReturnTimeoutCheck.doCheckTimeoutCN);                
        }        

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "getStepInstForAsyncReturn", null,
                retval);
        }
        return retval;
    }
    
    /**
     * @return <code>true</code> if the async return was delayed, either kept for
     *      the thread calling the service or sent to JMS.
     *      <code>false</code> otherwise: that is, if the step is in a valid state
     *      to get the async returns and processing can proceed.
     */
    public static boolean didDelayAsyncReturn(
        StepInst stepInst,
        Map asyncOutputs,
        StepInstFinishAsyncInput finishAsyncInput,
        DelayAsyncReturnsMsg delayMsg,
        boolean checkSyncDelay)
        throws BpmOpFailedException
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "didDelayAsyncReturn", null,
                new Object[] {stepInst, asyncOutputs, finishAsyncInput, delayMsg, Boolean.valueOf(checkSyncDelay)});
        }
        // Callers that already ran the thread check pass false, which keeps the outputs from being
        // stored twice.
        if (checkSyncDelay && didDelaySync(stepInst.getId(), asyncOutputs)) 
        { 
            if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
            {
                Tracer.logAfter(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "didDelayAsyncReturn", null, true);
            }
            return true;
        }
        // With polling off, a step that is still too early is processed right away and not
        // refused.
        if (!s_AsyncReturnPollerHook.isAsyncReturnPollingEnabled())
        {
            if (s_Log.canLogDebug())
            {
                StringBuilder bldr = new StringBuilder(600);
                bldr.append("Async return values are being returned to step instance \"")
                    .append(stepInst)
                    .append("\" before it has reached the returnPending status. ")
                    .append("However, the AsyncReturnTimeoutMillisecs configuration is zero,")
                    .append(" so the process engine is not delaying these async returns but ")
                    .append("instead processing them immediately.");
                s_Log.debug(bldr.toString());
            }
            if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
            {
                Tracer.logAfter(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "didDelayAsyncReturn", null, false);
            }
            return false;
        }
                
        // Status values below 60 have not reached returnPending yet
        if (stepInst.getStatusIntern().value < StepInstStatus.returnPendingEnumValCN)
        {
            if (s_Log.canLogDebug())
            {
                s_Log.debug("Sending a JMS message to delay processing of "
                    + "the async return values until " + stepInst + 
                    "achieves the returnPending status");
            }
            // The domain is read only for a step that is still too early; a ready step returns
            // false without touching it.
            ExecutionDomain ed = stepInst.getRootProcInst().getExecutionDomain();
            // A step whose own domain cannot use JMS has its retry sent through the first
            // JMS-enabled domain; handleJmsMessage moves it back once the step is ready.
            if (!ed.isJmsEnabled())
            {
                ExecDomain edMgr = ExecutionDomainFactory.get();
                ExecutionDomain defaultEd = edMgr.getFirstJmsEnabledExecDomain();
                
                if (defaultEd == null)
                {
                    String m = Msg.def.get(371, 
                        stepInst.toString(),
                        String.valueOf(stepInst.getStatusIntern()),
                        StepInstStatus.returnPendingCN.toString(),
                        ed.getName());
                    throw new BpmOpFailedException(m, null, stepInst.getId()); 
                }
                ed = defaultEd;
            }
            if (delayMsg == null)
            {
                delayMsg = new DelayAsyncReturnsMsg(
                    stepInst.getId(),
                    asyncOutputs,
                    finishAsyncInput,
                    ed);
            }
            sendToJms(delayMsg, ed, stepInst, AsyncReturnTimeoutCheck.doCheckTimeoutCN);
            if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
            {
                Tracer.logAfter(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "didDelayAsyncReturn", null, true);
            }
            return true;
        }
        else
        {
            if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
            {
                Tracer.logAfter(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "didDelayAsyncReturn", null, false);
            }
            return false;
        }
    } // end of static didDelayAsyncReturn method definition
    
    /**
     * Sends the delay message to the given execution domain, unless the timeout
     * is checked and has expired.
     * 
     * @param delayMsg the message to send
     * @param ed the execution domain to send it to
     * @param stepInst the step instance, or <code>null</code> if it was not found
     * @param checkTimeout whether to check the async return timeout first
     */
    private static void sendToJms(
        DelayAsyncReturnsMsg delayMsg,
        ExecutionDomain ed,
        StepInst stepInst,
        AsyncReturnTimeoutCheck checkTimeout)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "sendToJms", null,
                new Object[] {delayMsg, ed, stepInst, checkTimeout});
        }
        boolean didTimeOut = false;
        if (checkTimeout == AsyncReturnTimeoutCheck.doCheckTimeoutCN)
        {
            didTimeOut = didTimeOut(delayMsg, stepInst);
        }
        if (!didTimeOut)
        {
            // The hook is told the current estimate only; this method never sleeps, and the sleep
            // happens when the message is received.
            int currentSleep = s_AsyncReturnSleepSearch.getEstimatedSolution();
            s_AsyncReturnPollerHook.isPolling(currentSleep);
            
            EpiSessionContext.getCurrentSession();
            
            // The name is recorded so the receiver can tell whether the message came through a
            // domain other than the step's own.
            delayMsg.setLastUsedExecDomainName(ed.getName());         
            ed.send(delayMsg);
        }       
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "sendToJms", null);
        }
    } // end of sendToJms method definition
    
    public static void handleJmsMessage(
        DelayAsyncReturnsMsg delayMsg)
        throws Exception
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "handleJmsMessage", null,
                new Object[] {delayMsg});
        }
        if (s_Log.canLogDebug())
        {            
            StringBuilder bldr = new StringBuilder(1500);
            bldr.append("Received an async-return delay message at ")
                .append(new Date())
                .append(".  The message was: ");
            bldr.append(delayMsg);
            s_Log.debug(bldr.toString());          
        }
        
        // The shared estimate is read before sleeping, so many threads may sleep using the same
        // value. For example, with a max of 200 the sleep always falls between 0 and 200 ms.
        int sleepTime = s_AsyncReturnSleepSearch.getEstimatedSolution();
        Thread.sleep(sleepTime);
        StepInst stepInst = getStepInstForAsyncReturn(
            delayMsg.getStepInstId(),
            delayMsg.getAsyncOutputs(),
            delayMsg.getFinishAsyncInput(),
            delayMsg);          

        boolean isStepInstNowReady = stepInst != null;
        // Finding the step ready counts as a sleep that was long enough or too long; finding it
        // not ready, which includes a message that was re-sent, pushes the estimate up.
        boolean wasSleepTooLong = isStepInstNowReady;
        s_AsyncReturnSleepSearch.addExperimentalResult(wasSleepTooLong);
        
        if (isStepInstNowReady)
        {
            // Resend to the step's own execution domain if the message was handled elsewhere
            ExecutionDomain properEd = stepInst.getRootProcInst().getExecutionDomain();
            if (properEd.isJmsEnabled())
            {
                String properEdName = properEd.getName();
                // When the domains differ the message is forwarded without a timeout check, so a
                // step that is already ready is not lost to expiry, and it is finished on the
                // receiving side.
                if (!properEdName.equals(delayMsg.getLastUsedExecDomainName())) {
                    sendToJms(
                        delayMsg, 
                        properEd, 
                        stepInst, 
                        AsyncReturnTimeoutCheck.doNotCheckTimeoutCN);
                    if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
                    {
                        Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "handleJmsMessage", null);
                    }
                    return;
                }
            }
    
            Map asyncOutputs = delayMsg.getAsyncOutputs();
            StepInstFinishAsyncInput stepInstFinishAsyncInput = delayMsg.getFinishAsyncInput();
            // Running in the same thread lets a nested async return for this step be stored by
            // didDelaySync and not sent off again.
            if (s_OptimizeAsyncReturn)
            {
                stepInstFinishAsyncInput.setExecMode(ExecMode.sameThreadCN);
            }
            ProcMgrImpl.finishAsyncStepInst(
                stepInst,
                asyncOutputs,
                stepInstFinishAsyncInput,
                false);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "handleJmsMessage", null);
        }
    } // end of handleJmsMessage method definition
    
    /**
     * @return true if the <code>delayMsg</code> is older than the async return
     *          timeout; an error is logged in that case.
     */
    private static boolean didTimeOut(
        DelayAsyncReturnsMsg delayMsg,
        StepInst stepInst)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "didTimeOut", null,
                new Object[] {delayMsg, stepInst});
        }
        // The message's birth time is compared with the configured timeout; a timeout of zero
        // turns polling off before this point is reached.
        boolean check = JmsRunBean.didTimeOut(
            delayMsg.getMillisAtBirth(), 
            s_AsyncReturnTimeoutMillisecs);
        if (check && s_Log.canLogError())
        {
            String stepInstDisplayInfo = null;
            if (stepInst == null)
            {
                stepInstDisplayInfo = delayMsg.getStepInstId();
            }
            else
            {
                stepInstDisplayInfo = stepInst.toString();
            }
            String m =
                Msg.def.get(121, stepInstDisplayInfo, delayMsg.toString());
            s_Log.error(m);
        }
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.AsyncReturnUtil", "didTimeOut", null, check);
        }
        return check;
    } // end of didTimeOut method definition
    
    /**
     * Hook that decides whether the engine polls for step instances that are
     * not ready for their async returns yet, and is told of each poll.
     */
    public static class AsyncReturnPollerHook
    {
        /**
         * @return <code>true</code> if the async return timeout is greater than zero,
         *  so async returns for steps that are not ready yet are delayed via JMS.
         */
        public boolean isAsyncReturnPollingEnabled()
        {
            // This reads the static field on every call, so a change to the timeout through init
            // takes effect right away. A negative value also turns polling off.
            return s_AsyncReturnTimeoutMillisecs > 0;
        }
        
        /**
         * Called just before each delay message is sent; the default does nothing and is meant to
         * be overridden.
         */
        public void isPolling(int currentSleepMillis){}
    }
    
    public static AsyncReturnPollerHook setAsyncReturnPollerHook(
        AsyncReturnPollerHook hook)
    {
        // The previous hook is returned so the caller can put it back, for example after a test.
        AsyncReturnPollerHook retval = s_AsyncReturnPollerHook;
        s_AsyncReturnPollerHook = hook;
        return retval;
    } // end of static setAyncRetrunPollerHook method definition

    // ===================================================================================================
    // Optimize Async Return logic:
    // ===================================================================================================
        
    /**
     * @return <code>true</code> if async returns arriving during a service call
     *   are kept for the calling thread.
     */
    public static boolean isOptimizingAsyncReturn()
    {
        return s_OptimizeAsyncReturn;
    }
    
    /**
     * @param optimizeAsyncReturn <code>true</code> if this option should get
     * turned on, and <code>false</code> if turned off.
     */
    public static void setOptimizeAsyncReturn(boolean optimizeAsyncReturn)
    {
        s_OptimizeAsyncReturn = optimizeAsyncReturn;
    }
    
    /**
     * Holds the id of the step instance whose service is being called in this
     * thread, or the async outputs stored for it.
     */
    private static final ThreadLocal s_serviceCall = new ThreadLocal();
    
    /**
     * Records the id of the step instance whose service is about to be called
     * in this thread.
     * 
     * @param stepInst the step instance for which the service is about to be called
     */
    static void startServiceCall(
        StepInst stepInst)
    {
        // Only the id is stored; didDelaySync later swaps it for the outputs, which also stops a
        // second return in the same call from matching.
        s_serviceCall.set(stepInst.getId());
    } // end of static startServiceCall method definition
    
    /**
     * Ends the service call in this thread.
     * 
     * @return the async outputs stored during the call, or <code>null</code>
     */
    static Map endServiceCall()
    {
        Map asyncOutputs = null;
        
        Object obj = s_serviceCall.get();
        // If the value is still the id String, no return arrived during the call and the result is
        // null.
        if (obj instanceof Map)
        {
            asyncOutputs = (Map)obj;
        }
        // The slot is cleared so that a later call on a pooled thread does not match an old id.
        s_serviceCall.set(null);
        return asyncOutputs;
    } // end of endServiceCall method definition
  
    private static boolean didDelaySync(
        String stepInstId,
        Map asyncOutputs) 
    {
        // A match happens only when the slot still holds the id String; once outputs are stored
        // the slot holds a Map and later returns go the normal way.
        if (s_OptimizeAsyncReturn &&
            safeEqual(s_serviceCall.get(), stepInstId))
        {
            if (s_Log.canLogDebug())
            {
                s_Log.debug("Storing the asyncOutputs for step instance \"" 
                    + stepInstId + "\". for later processing in this thread.");
            }
            s_serviceCall.set(asyncOutputs);
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private static boolean safeEqual(
        Object object,
        String stepInstId) 
    {
        // The slot may hold null, an id, or a Map of outputs, and only an id can match.
        if (object instanceof String)
        {
            return object.equals(stepInstId);
        }
        return false;
    }

    private static Log autoLogTracerLog = LogManagerFactory.get().find("mellano.bpm.AsyncReturnUtil");
} // end of AsyncReturnUtil class definition
