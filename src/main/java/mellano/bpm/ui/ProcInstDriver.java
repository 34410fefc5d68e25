package mellano.bpm.ui;

import mellano.bpm.CboHelperFactory;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.StepType;
import mellano.bpm.ejb.ExecMode;
import mellano.bpm.ejb.ExecOutput;
import mellano.bpm.ejb.FailureSummary;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.RootCreateOutput;
import mellano.bpm.ejb.StepInstBackInput;
import mellano.bpm.ejb.StepInstBackOutput;
import mellano.bpm.ejb.StepInstFinishInput;
import mellano.bpm.ejb.StepInstFinishOutput;
import mellano.bpm.ejb.StepInstRerunInput;
import mellano.bpm.ejb.StepInstRerunOutput;
import mellano.bpm.ejb.StepInstStartAndRunInput;
import mellano.bpm.ejb.StepInstStartAndRunOutput;
import mellano.bpm.ejb.StepInstVo;
import mellano.bpm.ejb.aif.ProcMgr;
import mellano.core.CoreSession;
import mellano.core.CoreSessionCloseListener;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionException;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.EpiSessionNotActiveException;
import mellano.epi.util.ThrowingRunnable;
import mellano.epi.util.params.StringHolder;

import com.mellano.aif.consumer.OperationInfo;
import com.mellano.aif.consumer.ServiceContext;

import java.io.Serializable;

/**
 * Drives one root procInst through foreground ProcMgr calls and caches the resulting status, root
 * id and last ShowPage step id. It is stateful, so each instance tracks a single root procInst and
 * is not guarded for concurrent use.
 */
public class ProcInstDriver implements Serializable {

    static final long serialVersionUID = 1L;

    // Message number for a null-argument error.
    private static final int NULL_ARG = 5;

    //
    // For CoreSession.getData/putData.
    //
    public final static String SESSION_ID_KEY =
            ProcInstDriver.class + ".SessionIdKey";
    /**
     * The property is only tested for presence, so any value, even an empty one, turns on
     * anonymous sessions for every instance created afterwards.
     */
    private static final String ANON_SESSION_PROPERTY_NAME =
            ProcInstDriver.class + ".UseAnonSessions";

    //
    // ProcMgr AiF CMT Service common name.
    //
    public final static String DEFAULT_CMT_SERVICE_NAME =
            "Local Container Managed";

    //
    // ProcMgr AiF BMT Service common name.
    //
    public final static String ALTERNATE_BMT_SERVICE_NAME =
            "Local Bean Managed";

    // Runtime Log instance.
    private static final Log s_Log =
            LogManagerFactory.get().find(ProcInstDriver.class);

    //
    // Current status of the root procInst. Set by processExecOutput( ).
    // Null only before the first call that executes the procInst.
    //
    private DriverStatus m_Status;

    //
    // Set by processExecOutput( ) when m_Status==SHOWPAGE.
    //
    private String m_LastShowPageStepInstId;

    // Set by processExecOutput( ).
    private String m_RootProcInstId;

    //
    // The AIF service name (common name) of the ProcMgr service.
    //
    private String m_ServiceName;

    //
    // If true we redirect all ProcMgr calls as though there was no CoreSession
    // at all, using pooled sessions.
    //
    private boolean m_UseAnonymousSessions =
            System.getProperty(ANON_SESSION_PROPERTY_NAME) != null;

    //--------------------------------------------------------------------

    //
    // Uses DEFAULT_CMT_SERVICE_NAME.
    //
    public ProcInstDriver() {
        // Delegates so that a null-name fallback lives in one place.
        this(DEFAULT_CMT_SERVICE_NAME);
    }

    //
    // Preconditions:
    //  (1) aifServiceName may be null; if null, it's as though it were passed
    //      DEFAULT_CMT_SERVICE_NAME.
    //
    public ProcInstDriver(String aifServiceName) {
        if (aifServiceName == null) {
            aifServiceName = DEFAULT_CMT_SERVICE_NAME;
        }
        m_ServiceName = aifServiceName;
    }

    //--------------------------------------------------------------------
    // Business METHODs.
    //--------------------------------------------------------------------

    //
    // Like ProcMgr.createRootProcInst( ), with argument checks. This method
    // sets input.execMode=FOREGROUND.
    //
    // Preconditions:
    //  (1) coreSession cannot be null
    //  (2) input may be null; a default input is then used.
    //  (3) processBaseName cannot be null
    //  (4) if processVersion is "0" or empty string, it is treated as null.
    // Postconditions:
    //  (1) throws EpiIllegalArgumentException if pre-condition (1,3) fails.
    //  (2) Throws ProcInstDriverException if the ProcMgr call fails.
    //  (3) Otherwise returns the RootCreateOutput from
    //      ProcMgr.createRootProcInst( ) and calls processExecOutput so
    //      getStatus( ) works right.
    //
    public RootCreateOutput createProcInst(CoreSession coreSession,
            String processBaseName, String processVersion, RootCreateInput input) {
        if (coreSession == null) {
            throw new EpiIllegalArgumentException(Msg.def.get(NULL_ARG, "coreSession"));
        }
        if (input == null) {
            input = new RootCreateInput();
        }
        if (processBaseName == null) {
            throw new EpiIllegalArgumentException(
                    Msg.def.get(NULL_ARG, "processBaseName"));
        }

        // Every call from this driver runs in the foreground so the returned output reflects where
        // execution stopped; processExecOutput depends on that.
        input.setExecMode(ExecMode.foregroundCN);

        // Both "0" and "" mean "no version requested", so ProcMgr receives null in either case.
        if ("0".equals(processVersion) || "".equals(processVersion)) {
            processVersion = null;
        }

        // Created outside the try, so a failure building the interface is not wrapped in
        // ProcInstDriverException.
        ProcMgr pm = getProcMgrInterface(coreSession);
        try {
            RootCreateOutput retval =
                    pm.createRootProcInst(getSessionId(coreSession),
                            processBaseName, processVersion, input);

            // Overwritten by processExecOutput on the next line from getRootProcInstId of the same
            // output.
            m_RootProcInstId = retval.getProcInstId();
            processExecOutput(retval);
            return retval;
        } catch (Exception e) {
            // input was defaulted above, so toString cannot hit a null input here.
            String msg = Msg.def.get(2,
                    processBaseName, processVersion, input.toString());
            throw new ProcInstDriverException(msg, e);
        }
    }

    //
    // Figures out the current status of the root procInst after an execution
    // call returns. Sets these data members:
    //  (1) m_RootProcInstId
    //  (2) if !null, m_LastShowPageStepInstId
    //  (3) m_Status
    //
    // Get all those right from output.
    //
    private void processExecOutput(ExecOutput output) {
        // Set on every execution call, so the cached id always follows the latest output.
        m_RootProcInstId = output.getRootProcInstId();

        FailureSummary failure = output.getFailureSummary();
        // The order of the checks is the priority: a waiting ShowPage wins over completion,
        // completion over fault, and the root status is consulted only when none applies.
        if (output.getStepInstId() != null) {
            m_Status = DriverStatus.showpageCN;
            // Left unchanged in every other branch, so it can be stale; getLastShowPageStepInstId
            // guards it with the status check.
            m_LastShowPageStepInstId = output.getStepInstId();
        } else if (output.isRootProcInstComplete()) {
            m_Status = DriverStatus.completeCN;
        } else if (failure != null && failure.getFaultInfoId() != null) {
            m_Status = DriverStatus.faultCN;
        } else {
            // The foreground engine execution stopped, and procInst is not
            // complete, showpage is not waiting, and there is no fault.
            // Let's get the procInst's current rootProcInstStatus and map that
            // to the correct m_Status value.
            RootProcInstStatus rootStatus = output.getRootProcInstStatus();
            // Only an assertion; with assertions disabled a null root status fails on the switch
            // below with a NullPointerException.
            assert rootStatus != null : "unexpectedly-null root status";
            // Raw status codes are mapped into the driver's own coarser status set; any unlisted
            // code counts as background.
            switch (rootStatus.value) {
                case RootProcInstStatus.closingEnumValCN:
                case RootProcInstStatus.closedEnumValCN:
                case RootProcInstStatus.cancellingEnumValCN:
                case RootProcInstStatus.cancelledEnumValCN:
                    m_Status = DriverStatus.cancelledCN;
                    break;
                case RootProcInstStatus.suspendingEnumValCN:
                case RootProcInstStatus.suspendedEnumValCN:
                    m_Status = DriverStatus.suspendedCN;
                    break;
                default:
                    // Any other status is treated as running in the
                    // background.
                    m_Status = DriverStatus.backgroundCN;
                    break;
            }
        }
    }

    //
    // Getter for m_Status. m_Status starts out null, so we fail if we get
    // called too early.
    //
    // Postcondition:
    //  (1) throws EpiIllegalStateException if m_Status is null, or
    //  (2) returns a non-null DriverStatus.
    //
    public DriverStatus getStatus() {
        if (m_Status == null) {
            String msg = Msg.def.get(3);
            throw new EpiIllegalStateException(msg);
        }
        return m_Status;
    }

    //
    // Getter for m_LastShowPageStepInstId, which is set inside
    // processExecOutput( ).
    //
    // Preconditions:
    //  (1) getStatus()==SHOWPAGE
    // Postcondition:
    //  (1) throws EpiIllegalStateException if the precondition fails, or
    //  (2) returns the id of the last ShowPage step inst.
    //
    public String getLastShowPageStepInstId() {
        // Also throws while m_Status is still null, since null is never showpage.
        if (m_Status != DriverStatus.showpageCN) {
            String msg =
                    Msg.def.get(9);
            throw new EpiIllegalStateException(msg);
        }
        assert m_LastShowPageStepInstId != null : "no last showpage";
        return m_LastShowPageStepInstId;
    }

    //
    // Getter for m_RootProcInstId, which is set inside processExecOutput( ).
    // Fails if we get called too early, when the value is still null.
    //
    // Postcondition:
    //  (1) throws EpiIllegalStateException, or
    //  (2) returns a non-null String naming the root proc inst.
    //
    public String getRootProcInstId() {
        if (m_RootProcInstId == null) {
            // An uncheckedException, not a userException, since
            // this is a programming bug.
            String msg = Msg.def.get(3);
            throw new EpiIllegalStateException(msg);
        }
        return m_RootProcInstId;
    }

    //
    // Finishes the given ShowPage step instance. DriverStatus sometimes
    // becomes 'showpage cn' after this call.
    //
    // Postconditions:
    //  (1) Throws EpiIllegalArgumentException if an argument is null.
    //  (2) Throws ProcInstDriverException if the ProcMgr call fails.
    //  (3) Otherwise calls processExecOutput( ) and returns the
    //      StepInstFinishOutput.
    //
    public StepInstFinishOutput proceed(CoreSession coreSession,
            String showPageStepInstId, StepInstFinishInput input) {
        if (coreSession == null) {
            throw new EpiIllegalArgumentException(Msg.def.get(NULL_ARG, "coreSession"));
        }

        if (showPageStepInstId == null) {
            throw new EpiIllegalArgumentException(
                    Msg.def.get(NULL_ARG, "showPageStepInstId"));
        }

        if (input == null) {
            throw new EpiIllegalArgumentException(Msg.def.get(NULL_ARG, "input"));
        }

        // Unlike the other entry points, a null input is rejected here rather than defaulted.
        input.setExecMode(ExecMode.foregroundCN);

        ProcMgr pm = getProcMgrInterface(coreSession);
        try {
            StepInstFinishOutput output =
                    pm.finishStepInst(getSessionId(coreSession),
                            showPageStepInstId, input);

            processExecOutput(output);

            return output;
        } catch (Exception e) {
            String msg = Msg.def.get(6,
                    showPageStepInstId, input.toString());
            throw new ProcInstDriverException(msg, e);
        }
    }

    //
    // Reruns the given ShowPage step instance; status is expected to be
    // showpage after the call.
    //
    // Postcondition:
    //  (1) Throws EpiIllegalArgumentException if coreSession or
    //      showPageStepInstId is null.
    //  (2) Throws ProcInstDriverException if the step instance is not a
    //      ShowPage step instance or the ProcMgr call fails.
    //  (3) Otherwise calls processExecOutput( ) and returns the
    //      StepInstRerunOutput.
    //
    public StepInstRerunOutput reshow(CoreSession coreSession,
            String showPageStepInstId, StepInstRerunInput input) {
        if (coreSession == null) {
            throw new EpiIllegalArgumentException(Msg.def.get(NULL_ARG, "coreSession"));
        }

        if (showPageStepInstId == null) {
            throw new EpiIllegalArgumentException(
                    Msg.def.get(NULL_ARG, "showPageStepInstId"));
        }

        // Be lenient about allowing null input.
        if (input == null) {
            input = new StepInstRerunInput();
        }

        input.setExecMode(ExecMode.foregroundCN);

        ProcMgr pm = getProcMgrInterface(coreSession);
        try {
            // The step type is checked with a separate call first so that a non-ShowPage step is
            // refused before any rerun happens.
            StepInstVo stepVo =
                    pm.getStepInstVo(getSessionId(coreSession),
                            showPageStepInstId);
            StepType stepType = stepVo.getStepType();
            if (stepType != StepType.showpageCN) {
                String msg = Msg.def.get(4,
                        showPageStepInstId, String.valueOf(stepType));
                // Thrown inside the try, so the caller sees it wrapped as ProcInstDriverException,
                // not as EpiIllegalArgumentException.
                throw new EpiIllegalArgumentException(msg);
            }

            StepInstRerunOutput output =
                    pm.rerunStepInst(getSessionId(coreSession),
                            showPageStepInstId, input);

            processExecOutput(output);
            // These checks run only with assertions enabled; without them a different resulting
            // step or status is returned silently.
            assert showPageStepInstId.equals(m_LastShowPageStepInstId)
                    : "failed to reach the expected ShowPage step instance"
                            + "; actual id=" + m_LastShowPageStepInstId
                            + ", expected id=" + showPageStepInstId;
            assert m_Status == DriverStatus.showpageCN
                    : "failed to reach the expected 'showpage' status"
                            + "; actual status=" + m_Status;

            return output;
        } catch (Exception e) {
            String msg = Msg.def.get(7, showPageStepInstId);
            throw new ProcInstDriverException(msg, e);
        }
    }

    //
    // Starts and runs the given step instance. DriverStatus sometimes
    // becomes 'showpage cn' after this call.
    //
    // Preconditions:
    //  (1) coreSession cannot be null
    //  (2) stepInstId cannot be null
    //  (3) input may be null; a default input is then used.
    //
    // Postcondition:
    //  (1) Throws EpiIllegalArgumentException if pre-condition (1,2) fails.
    //  (2) Throws ProcInstDriverException if the ProcMgr call fails.
    //  (3) Otherwise calls processExecOutput( ) and returns the output.
    //
    public StepInstStartAndRunOutput show(CoreSession coreSession,
            String stepInstId, StepInstStartAndRunInput input) {
        if (coreSession == null) {
            throw new EpiIllegalArgumentException(Msg.def.get(NULL_ARG, "coreSession"));
        }

        if (stepInstId == null) {
            throw new EpiIllegalArgumentException(Msg.def.get(NULL_ARG, "stepInstId"));
        }

        // Be lenient about allowing null input.
        if (input == null) {
            input = new StepInstStartAndRunInput();
        }

        input.setExecMode(ExecMode.foregroundCN);

        ProcMgr pm = getProcMgrInterface(coreSession);
        try {
            StepInstStartAndRunOutput output =
                    pm.startAndRunStepInst(getSessionId(coreSession),
                            stepInstId, input);
            processExecOutput(output);

            return output;
        } catch (Exception e) {
            String msg = Msg.def.get(8, stepInstId,
                    input.toString());
            throw new ProcInstDriverException(msg, e);
        }
    }

    // Goes back in two passes: first checks whether going back is possible,
    // then actually goes back.
    public StepInstBackOutput back(CoreSession coreSession, String stepInstId,
            StepInstBackInput input) {
        if (coreSession == null) {
            throw new EpiIllegalArgumentException(Msg.def.get(NULL_ARG, "coreSession"));
        }

        if (stepInstId == null) {
            throw new EpiIllegalArgumentException(Msg.def.get(NULL_ARG, "stepInstId"));
        }

        // Be lenient about allowing null input.
        if (input == null) {
            input = new StepInstBackInput();
        } else if (input.getCheckIfPossible()) {
            String msg = Msg.def.get(10,
                    stepInstId, "input");
            // Thrown outside the try, so it is not wrapped a second time.
            throw new ProcInstDriverException(msg, null);
        }

        ProcMgr pm = getProcMgrInterface(coreSession);
        try {
            StepInstBackOutput output = null;

            // Pass 0 only probes with checkIfPossible=true; pass 1 performs the step back. A null
            // ShowPage name from the probe ends the loop after one pass.
            here: for (int i = 0; i < 2; ++i) {

                // checkIfPossible=true on the first iteration only.
                boolean justChecking = (i == 0);
                // This mutates the caller's input, which is left with checkIfPossible=false after
                // a successful back.
                input.setCheckIfPossible(justChecking);

                output =
                        pm.back(getSessionId(coreSession), stepInstId, input);
                if (justChecking) {
                    if (output.getShowPageName() == null) {
                        // Going back is not possible; record that and stop.
                        m_Status = DriverStatus.backNotAllowedCN;
                        break here;
                    }
                } else {
                    processExecOutput(output);
                    assert m_Status == DriverStatus.showpageCN
                            : "failed to reach the expected 'showpage' status"
                                    + "; actual status=" + m_Status;
                }
            }
            // If back was not allowed, this is the probe output rather than the result of a real
            // back.
            return output;
        } catch (Exception e) {
            String msg = Msg.def.get(1, stepInstId,
                    input.toString());
            throw new ProcInstDriverException(msg, e);
        }
    }

    // Creates a ProcMgr business interface for the configured AIF service.
    public ProcMgr getProcMgrInterface(CoreSession coreSession) {
        // A new context and interface are built on every call; nothing is cached on the driver,
        // which keeps it serializable.
        ServiceContext ctx = ServiceContext.createContext(coreSession);
        OperationInfo opInfo = new OperationInfo();
        opInfo.setServiceName(m_ServiceName);
        return (ProcMgr) ctx.createBusinessInterface(ProcMgr.class, opInfo);
    }

    //--------------------------------------------------------------------

    //
    // If set, we use anonymous (pooled) sessions for ALL ProcMgr calls, even
    // if there is a CoreSession available.
    //
    public void setAnonymous() {
        m_UseAnonymousSessions = true;
    }

    //--------------------------------------------------------------------
    // MEMBER CLASS.
    //--------------------------------------------------------------------

    //
    // One of these is registered per CoreSession for which we created an APM
    // session. When the CoreSession closes, it terminates that APM session
    // once.
    //
    private class SessionCloseListener implements CoreSessionCloseListener {

        private boolean m_NeedsToTerminate = true;

        private EpiSessionId m_SessionId;

        public SessionCloseListener(EpiSessionId sessionId) {
            m_SessionId = sessionId;
        }

        // CoreSession is closing - take care to destroy our APM session.
        @Override
        public void onSessionClose(CoreSession closedSession) {
            // The flag ensures the APM session is removed only once even if close is reported more
            // than once.
            if (m_NeedsToTerminate) {
                m_NeedsToTerminate = false;
                terminateApmSession(m_SessionId);
            }
        }
    }

    //--------------------------------------------------------------------
    // HELPER METHODs.
    //--------------------------------------------------------------------

    //
    // (1) If anonymous sessions are in use, returns a pooled session id.
    //
    // (2) Otherwise gets our APM session EpiSessionId from the CoreSession
    //     data under SESSION_ID_KEY, creating it if it does not yet exist.
    //     We also register a CoreSessionCloseListener so we can forcibly end
    //     our APM session.
    //
    private EpiSessionId getSessionId(CoreSession clientSession)
            throws EpiSessionException, EpiSessionNotActiveException {

        // In anonymous mode nothing is stored in the CoreSession and no close listener is
        // registered, so no cleanup is tied to the session.
        if (m_UseAnonymousSessions) {
            return EpiSessionId.getPooledSessionId();
        }

        EpiSessionId id =
                (EpiSessionId) clientSession
                        .getData(ProcInstDriver.SESSION_ID_KEY);

        // This check and the putData below are not atomic, so two concurrent first calls on one
        // CoreSession could each create an APM session.
        if (id == null) { // must create it

            ProcMgr pm = getProcMgrInterface(clientSession);

            String userId = null;
            String defaultUser = Msg.def.get(11);
            // The holder starts with a default user name; the CboHelper may replace it with the
            // CRM user.
            StringHolder userH = new StringHolder(defaultUser);

            // Take the CRM session id and user from the CboHelper, if any.
            if (CboHelperFactory.isSet()) {
                userId =
                        CboHelperFactory.get().getIdFromCrmSession(clientSession,
                                userH);
            }

            // Finally create the APM session, and stash in CoreSession for
            // later.
            id = pm.createNonExpiringProcMgrSession(userH.value, userId);
            clientSession.putData(ProcInstDriver.SESSION_ID_KEY, id);

            // Register on-session-closed logic -
            // see SessionCloseListener class.
            CoreSessionCloseListener closeListener =
                    new SessionCloseListener(id);
            // Registered only after the id is stored, so each created id gets exactly one
            // listener.
            clientSession.registerSessionCloseListener(closeListener);
        }
        return id;
    }

    /**
     * Errors are logged rather than thrown so that a failed cleanup does not disrupt closing of
     * the CoreSession.
     */
    private void terminateApmSession(final EpiSessionId sessionToKill) {
        try {
            // Remove the APM session from within a new session context.
            Runnable job = new ThrowingRunnable() {
                @Override
                protected void runIntern() throws Exception {
                    terminateApmSession2(sessionToKill);
                }
            };
            EpiSessionContext.run(job);
        } catch (Exception e) {
            if (s_Log.canLogError()) {
                s_Log.error(Msg.def.get(0,
                        String.valueOf(sessionToKill)), e);
            }
        }
    }

    private void terminateApmSession2(EpiSessionId sessionToKill) throws Exception {
        // The current context is the one opened by EpiSessionContext.run in terminateApmSession.
        EpiSessionContext ctx = EpiSessionContext.getCurrentSession();
        ProcMgr pm = getProcMgrInterface(ctx);
        pm.removeProcMgrSession(sessionToKill);
    }

} // ProcInstDriver
