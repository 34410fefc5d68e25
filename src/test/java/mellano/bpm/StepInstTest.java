/*
 * Drives step instances of the engine end to end on an H2 file database. @BeforeAll deploys the
 * StepInstCheck and FocusCheck processes, registers the config, domain, process and in-server
 * services, and makes one EpiSessionContext current on the test thread. Tests create StepInstCheck
 * roots through ProcMgrImpl and find step instances by name with SQL. They act on them through
 * ProcMgrImpl, ProcessMonitorImpl, scanners, pollers or the recovery service, then check rows read
 * over separate JDBC connections. inNewSession swaps in a fresh session so that calls reload
 * instances from the database.
 */
package mellano.bpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import mellano.bpm.ejb.ExecMode;
import mellano.bpm.ejb.FailureSummary;
import mellano.bpm.ejb.ForceFinishStepInstInput;
import mellano.bpm.ejb.ProcMgrImpl;
import mellano.bpm.ejb.ProcMgrSessionBean;
import mellano.bpm.ejb.ProcMgrSessionHome;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.StepInstCancelInput;
import mellano.bpm.ejb.StepInstFinishAsyncInput;
import mellano.bpm.ejb.StepInstFinishInput;
import mellano.bpm.ejb.StepInstRerunInput;
import mellano.bpm.ejb.StepInstStartAndRunInput;
import mellano.bpm.ejb.UnauthorizedException;
import mellano.bpm.event.RootProcInstIsSuspendedEvent;
import mellano.bpm.event.StepInstIsAvailableEvent;
import mellano.bpm.event.StepInstIsFinishedEvent;
import mellano.bpm.event.StepInstIsStartedEvent;
import mellano.bpm.event.StepInstStatusEvent;
import mellano.bpm.expr.StepInstCheck;
import mellano.bpm.forecast.Forecast;
import mellano.bpm.forecast.ProcForecast;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.epi.appserver.EjbRegistry;
import mellano.epi.datamanager.DataManagerCls;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.event.Event;
import mellano.epi.event.EventConsumer;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerCls;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventMode;
import mellano.epi.event.SerializableEventConsumer;
import mellano.epi.session.EpiSessionContext;

import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.ejb.ProcessManagerHome;
import com.mellano.aif.repository.OperationStore;
import com.dalvatec.procmgr.ejb.ProcessManagerRemoteBean;
import com.dalvatec.procmgr.webframework.ProcessInstance;
import com.dalvatec.sam.FocusObjectImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Step instances of the process StepInstCheck (Begin, then A and B side by side, then End) run
 * through the process manager on H2: A and B are held for the user, Begin and End run in the
 * server on this thread.
 */
class StepInstTest {
    /**
     * The URL property's value before this class set it; null means the property was unset.
     */
    private static String previousDbUrl;

    /**
     * Static, so all tests share one database. Each test therefore creates its own roots and looks
     * steps up by its own root id.
     */
    @TempDir
    static Path dir;

    /**
     * The engine session that is current on the test thread between calls. inNewSession and the
     * facade test swap it out and must put it back.
     */
    private static EpiSessionContext session;
    private static InServerExecControllerCls inServer;
    /**
     * Entries read like "A StepInstIsStartedEvent". eventsOf holds the list's lock while
     * iterating, as Collections.synchronizedList requires.
     */
    private static final List statusEvents = Collections.synchronizedList(new ArrayList());

    private static final EventConsumer recorder = new EventConsumer() {
        public void eventAvailable(Event event) {
            // The cast holds because the recorder is registered only for the three step instance
            // status event types.
            StepInstStatusEvent e = (StepInstStatusEvent) event;
            statusEvents.add(e.getStepInst().getStep().getName() + " " + e.getClass().getSimpleName());
        }
    };

    @BeforeAll
    static void deployAndStartEngine() throws Exception {
        previousDbUrl = System.setProperty(JdbcConnector.urlPropertyCN, "jdbc:h2:" + dir.resolve("apm") + ";AUTO_SERVER=TRUE");
        // Registers an event manager only when none is set yet, so a manager left by an earlier
        // class is kept.
        if (!EventManagerFactory.isSet()) {
            new EventManagerCls(settings("Events")).register();
        }
        DataManagerFactory.set(new DataManagerCls());
        session = EpiSessionContext.create();
        session.setCurrentSession();

        Path xmlDir = Paths.get(StepInstTest.class.getResource("StepInstCheck.xml").toURI()).getParent();
        Path classesDir = Paths.get(StepInstCheck.class.getResource("StepInstCheck.class").toURI()).getParent();
        // Deploys both processes from the directory of the test's StepInstCheck.xml and the
        // directory of the compiled StepInstCheck class. The engine's own process, step and alarm
        // classes are named as the ones to use.
        ArchiveInstaller.deploy(new String[] {"-proc", "StepInstCheck", "-proc", "FocusCheck", "-xmlDir", xmlDir.toString(),
                "-classesDir", classesDir.toString(), "-procClass", BusinessProcess.class.getName(),
                "-stepClass", Step.class.getName(), "-alarmClass", Alarm.class.getName(), "-noexit"},
                (DataSource) null, null);

        // Each service gets a settings map carrying its name. The config names the manager, id
        // generator and time calculator classes for the engine to use.
        HashMap config = settings(ConfigCls.serviceNameCN);
        config.put("ProcInstManagerClass", ProcInstManagerCls.class.getName());
        config.put("IdGeneratorClass", IdGeneratorCls.class.getName());
        config.put("TimeCalculatorClass", TimeCalculatorCls.class.getName());
        new ConfigCls(config);
        HashMap domains = settings("BPM Execution Domains");
        domains.put("JmsEnabled", Boolean.FALSE);
        new ExecutionDomainsCls(domains).register();
        new BusProcManagerCls(settings("BPM Business Processes")).register();
        HashMap exec = settings("BPM In-Server Execution");
        // Startup recovery is switched off; the recovery tests drive RecoveryCls themselves.
        exec.put("DoRecoveryOnStartup", Boolean.FALSE);
        inServer = new InServerExecControllerCls(exec);
        inServer.register();
        inServer.startService();

        // The installer may have put its own event manager in place: the consumers go to the one
        // the engine reports to now.
        EventManager events = EventManagerFactory.get();
        events.addConsumer(recorder, StepInstIsAvailableEvent.type, EventMode.deferrableCN);
        events.addConsumer(recorder, StepInstIsStartedEvent.type, EventMode.deferrableCN);
        events.addConsumer(recorder, StepInstIsFinishedEvent.type, EventMode.deferrableCN);
    }

    @AfterAll
    static void stopEngine() {
        EventManager events = EventManagerFactory.get();
        events.removeConsumer(recorder, StepInstIsAvailableEvent.type, EventMode.deferrableCN);
        events.removeConsumer(recorder, StepInstIsStartedEvent.type, EventMode.deferrableCN);
        events.removeConsumer(recorder, StepInstIsFinishedEvent.type, EventMode.deferrableCN);
        inServer.stopService();
        session.unsetCurrentSession();
        if (previousDbUrl == null) System.clearProperty(JdbcConnector.urlPropertyCN); else System.setProperty(JdbcConnector.urlPropertyCN, previousDbUrl);
    }

    @BeforeEach
    void forgetEvents() {
        // Without this, events from earlier tests would show up in eventsOf.
        statusEvents.clear();
    }

    @Test
    void stepIsMadeAvailableStartedAndFinishedWithItsStatusEvents() throws Exception {
        // Creating the root makes A and B available to the user at once, as the event check below
        // shows.
        String procInstId = createProcInst(Collections.EMPTY_MAP);
        String a = stepInstId(procInstId, "A");
        assertEquals(StepInstStatus.availableCN, status(a));
        assertEquals(List.of("A StepInstIsAvailableEvent", "B StepInstIsAvailableEvent"), eventsOf("A", "B"));

        // Cleared so that only the events of the run remain.
        statusEvents.clear();
        FailureSummary failure = ProcMgrImpl.startAndRunStepInst(a, new StepInstStartAndRunInput()).getFailureSummary();

        // A run with no failure returns either no summary or a summary without a fault id.
        assertNull(failure == null ? null : failure.getFaultInfoId());
        assertEquals(StepInstStatus.finishedCN, status(a));
        // After the one run, runsOfA in the root's variables is 1.
        assertEquals(Integer.valueOf(1), stepInst(a).getRootProcInst().getVar().get("runsOfA"));
        assertEquals(List.of("A StepInstIsStartedEvent", "A StepInstIsFinishedEvent"), eventsOf("A", "B"));
        // End waits for B: it exists, but is not available yet
        assertEquals(StepInstStatus.flowExprFalseCN, status(stepInstId(procInstId, "End")));
    }

    @Test
    void failingStepRecordsAFault() throws Exception {
        Map var = new HashMap();
        // With failA set, the run ends in a fault whose code and message are checked by the
        // asserts below.
        var.put("failA", Boolean.TRUE);
        String a = stepInstId(createProcInst(var), "A");

        FailureSummary failure = ProcMgrImpl.startAndRunStepInst(a, new StepInstStartAndRunInput()).getFailureSummary();

        assertNotNull(failure);
        assertNotNull(failure.getFaultInfoId());
        StepInst stepInst = stepInst(a);
        // The failed step stays started and keeps this fault as its current one.
        assertEquals(StepInstStatus.startedCN, stepInst.getStatusIntern());
        FaultInfo fault = stepInst.getCurrFaultInfo();
        assertEquals(failure.getFaultInfoId(), fault.getId());
        assertEquals(IllegalStateException.class.getName(), fault.getFaultCode());
        assertEquals("A failed", fault.getFaultMsg());
        assertEquals(stepInst, fault.getFaultStepInst());
    }

    @Test
    void rerunThatFailsAgainRecordsItsNewFault() throws Exception {
        Map var = new HashMap();
        var.put("failA", Boolean.TRUE);
        String a = stepInstId(createProcInst(var), "A");
        // The first run's fault id, kept so that the rerun's fault can be told apart from it.
        String first = ProcMgrImpl.startAndRunStepInst(a, new StepInstStartAndRunInput()).getFailureSummary().getFaultInfoId();

        // The rerun happens in a fresh session, so the step and its first fault are read from the
        // database rather than from this session's memory.
        FailureSummary failure = (FailureSummary) inNewSession(
            () -> ProcMgrImpl.rerunStepInst(a, new StepInstRerunInput()).getFailureSummary());

        assertNotNull(failure.getFaultInfoId());
        assertNotEquals(first, failure.getFaultInfoId());
        // The row's current fault is now the new one, not the first.
        assertEquals(failure.getFaultInfoId(), one("select CURR_FAULT2FAULT_INFO from TABLE_BPM_STEP_INST where OBJID = ?", a));
    }

    @Test
    void refusedCancelAndStartAreThrownAndRecordNoFault() throws Exception {
        String a = stepInstId(createProcInst(Collections.EMPTY_MAP), "A");

        // With a default StepInstCancelInput the cancel is refused, and the BpmOpFailedException
        // carries UnauthorizedException as its cause.
        BpmOpFailedException e = assertThrows(BpmOpFailedException.class, () -> inNewSession(() -> {
            ProcMgrImpl.cancelStepInst(a, new StepInstCancelInput());
            return null;
        }));

        assertEquals(UnauthorizedException.class, e.getCause().getClass());

        // The refused cancel leaves the status as it was and writes no fault row.
        assertEquals("50", one("select STATUS from TABLE_BPM_STEP_INST where OBJID = ?", a));
        assertEquals("0", one("select count(*) from TABLE_BPM_FAULT_INFO where FAULT2STEP_INST = ?", a));

        // a start of the finished step is refused before the start commits anything
        inNewSession(() -> ProcMgrImpl.startAndRunStepInst(a, new StepInstStartAndRunInput()));
        // The start before this one ran A to its end. This second start of the finished step must
        // be refused and must still leave no fault row.
        assertThrows(BpmOpFailedException.class, () -> inNewSession(
            () -> ProcMgrImpl.startAndRunStepInst(a, new StepInstStartAndRunInput())));
        assertEquals("0", one("select count(*) from TABLE_BPM_FAULT_INFO where FAULT2STEP_INST = ?", a));
    }

    @Test
    void cancelledStepStaysUnavailableThroughTheStartupScan() throws Exception {
        String b = stepInstId(createProcInst(Collections.EMPTY_MAP), "B");
        // Unlike the default input in the refused cancel, this input does not require the same
        // worker, so the cancel of B goes through.
        StepInstCancelInput anyWorker = new StepInstCancelInput();
        anyWorker.setSameWorkerRequired(false);
        inNewSession(() -> {
            ProcMgrImpl.cancelStepInst(b, anyWorker);
            return null;
        });

        inNewSession(() -> {
            // The controller's scan runs in its own session and must not make the cancelled B
            // available again.
            inServer.doScan_();
            return null;
        });

        // Status and inflow bits come back joined in one text, such as "20 0".
        assertEquals("20 0", one("select STATUS || ' ' || INFLOW_BITS from TABLE_BPM_STEP_INST where OBJID = ?", b));
    }

    @Test
    void startOfANonRerunnableStepCommitsItStartedBeforeItsBodyRuns() throws Exception {
        String a = stepInstId(createProcInst(Collections.EMPTY_MAP), "A");

        assertEquals("55", inNewSession(() -> {
            // The transaction opened here is rolled back in finally. one() reads the status on a
            // connection it opens for itself while that transaction is still open.
            EpiSessionContext.getCurrentSession().beginTransaction();
            try {
                stepInst(a).startIntern(StartReason.otherCN);
                // a crash while the body runs leaves the step started, so recovery makes it doubtful
                return one("select STATUS from TABLE_BPM_STEP_INST where OBJID = ?", a);
            } finally {
                EpiSessionContext.getCurrentSession().rollbackTransaction();
            }
        }));
    }

    @Test
    void waitScannerMakesAStepWhoseWaitEndedAvailable() throws Exception {
        String b = stepInstId(createProcInst(Collections.EMPTY_MAP), "B");
        try (Connection c = JdbcConnector.getDefault().getConnection();
             PreparedStatement s = c.prepareStatement("update TABLE_BPM_STEP_INST set STATUS = 30, WAIT_TIME = ? where OBJID = ?")) {
            // The wait time is set a minute in the past together with STATUS 30, which is the row
            // the scanner must act on.
            s.setTimestamp(1, new Timestamp(System.currentTimeMillis() - 60000));
            s.setString(2, b);
            s.executeUpdate();
        }

        // The scanner is built here from its name alone and is not registered; doScan runs once on
        // this thread.
        new WaitScannerCls(settings("BPM Wait Scanner")).doScan();

        assertEquals("50", one("select STATUS from TABLE_BPM_STEP_INST where OBJID = ?", b));
    }

    @Test
    void waitScannerWithoutALimitMakesEveryStepWhoseWaitEndedAvailableBatchByBatch() throws Exception {
        String first = stepInstId(createProcInst(Collections.EMPTY_MAP), "B");
        String second = stepInstId(createProcInst(Collections.EMPTY_MAP), "B");
        for (String b : List.of(first, second)) {
            // The waits of both steps ended long ago.
            update("update TABLE_BPM_STEP_INST set STATUS = 30, WAIT_TIME = '2000-01-01 00:00:00' where OBJID = ?", b);
        }
        HashMap s = settings("BPM Wait Scanner");
        // One step per transaction with batch query optimisation off means two steps need two
        // batches, so the scan must continue past the first.
        s.put("MakeAvailTranSize", Integer.valueOf(1));
        s.put("OptimizeBatchQueriesNum", Boolean.FALSE);

        new WaitScannerCls(s).doScan();

        assertEquals("50 50", one("select STATUS from TABLE_BPM_STEP_INST where OBJID = ?", first) + " "
            + one("select STATUS from TABLE_BPM_STEP_INST where OBJID = ?", second));
    }

    @Test
    void forecastShowsHowLongAFinishedStepRan() throws Exception {
        String procInstId = createProcInst(Collections.EMPTY_MAP);
        String a = stepInstId(procInstId, "A");
        ProcMgrImpl.startAndRunStepInst(a, new StepInstStartAndRunInput());
        // START_TIME is set 3723 s before the last status change. 3600 + 120 + 3 gives 1 h 2 min 3
        // s, which is PT1H2M3S as ISO 8601 duration text.
        update("update TABLE_BPM_STEP_INST set START_TIME = DATEADD(SECOND, -3723, STATUS_CHANGE_TIME) where OBJID = ?", a);

        // ProcForecast runs over the root as read afresh, and its children are keyed by step.
        Forecast forecast = (Forecast) inNewSession(
            () -> new ProcForecast(ProcInstManagerFactory.get().getProcInst(procInstId), (String) null));

        assertEquals("PT1H2M3S", ((Forecast) forecast.getChildren().get(stepInst(a).getStep())).durationTextXml());
    }

    @Test
    void forecastOfARunningStepStartsWhenTheStepStarted() throws Exception {
        Map var = new HashMap();
        // failA leaves A started, so its forecast is that of a running step.
        var.put("failA", Boolean.TRUE);
        String procInstId = createProcInst(var);
        String a = stepInstId(procInstId, "A");
        ProcMgrImpl.startAndRunStepInst(a, new StepInstStartAndRunInput());
        // the root was started an hour before A
        update("update TABLE_BPM_PROC_INST set ACTIVATION_TIME = DATEADD(HOUR, -1, ACTIVATION_TIME) where OBJID = ?", procInstId);

        Forecast forecast = (Forecast) inNewSession(
            () -> new ProcForecast(ProcInstManagerFactory.get().getProcInst(procInstId), (String) null));

        // The child's start time must be A's own start, not the root's activation an hour earlier.
        assertEquals(stepInst(a).getStartDate().getTime(),
            ((Forecast) forecast.getChildren().get(stepInst(a).getStep())).getStartTime());
    }

    @Test
    void rootStatusEventCallsNoCallbackOfAnotherRoot() throws Exception {
        String root = createProcInst(Collections.EMPTY_MAP);
        String other = createProcInst(Collections.EMPTY_MAP);
        // a member of root's set has callbacks
        update("update TABLE_BPM_PROC_INST set CALLBACK_IND = 2 where OBJID = ?", root);
        // Collects the ids of roots whose callbacks ran; the list must stay empty.
        List called = new ArrayList();

        inNewSession(() -> {
            EpiSessionContext.getCurrentSession().beginTransaction();
            try {
                ProcInst otherRoot = ProcInstManagerFactory.get().getProcInst(other);
                // The callback is registered on the other root, for suspension events.
                otherRoot.addCallback((SerializableEventConsumer) e -> called.add(other), RootProcInstIsSuspendedEvent.type);
                ProcInst rootProcInst = ProcInstManagerFactory.get().getProcInst(root);
                // root's suspension event is handed straight to the callbacks handler. The
                // rollback afterwards discards the callback registered on the other root.
                CallBacksEventHandler.consumer.eventAvailable(new RootProcInstIsSuspendedEvent(rootProcInst, RootProcInstStatus.workableCN));
            } finally {
                EpiSessionContext.getCurrentSession().rollbackTransaction();
            }
            return null;
        });

        assertEquals(List.of(), called);
    }

    @Test
    void facadeSuspendsAnInstanceOfThisEngine() throws Exception {
        String procInstId = createProcInst(Collections.EMPTY_MAP);
        String jndiName = "/com/dalvatec/procmgr/ejb/ProcessManager";
        // Binds the facade bean under the JNDI name it is looked up by, and unbinds it in finally
        // so that other tests can bind it again.
        EjbRegistry.bindSessionBean(jndiName, ProcessManagerHome.class, ProcessManagerRemoteBean.class);
        try {
            ((ProcessManagerHome) EjbRegistry.lookup(jndiName)).create().suspendInstance(procInstId);
        } finally {
            EjbRegistry.unbind(jndiName);
        }

        // The suspend reached this engine's row in TABLE_BPM_PROC_INST.
        assertEquals("5", one("select ROOT_STATUS from TABLE_BPM_PROC_INST where OBJID = ?", procInstId));
    }

    @Test
    void facadeCreatesTheRootOfAProcessNamedByItsObjid() throws Exception {
        String jndiName = "/mellano/bpm/ejb/ProcMgrSession";
        EjbRegistry.bindSessionBean(jndiName, ProcMgrSessionHome.class, ProcMgrSessionBean.class);
        // The focus type case and its row 1 exist for the focus object of FocusCheck.
        try (Connection c = JdbcConnector.getDefault().getConnection(); Statement s = c.createStatement()) {
            s.execute("create table table_case (objid int)");
            s.execute("insert into table_case values (1)");
            s.execute("create table adp_type (type_id int, type_name varchar(30))");
            s.execute("insert into adp_type values (0, 'case')");
        }
        // A session of the CRM application, logged in like a user's. It is released and the
        // application shut down in finally.
        CboHelperCls crm = new CboHelperCls();
        Session crmSession = ((Application) crm.getApplication()).createSession();
        crmSession.predefinedLogin();
        ProcessInstance instance = new ProcessInstance(
            one("select OBJID from TABLE_BPM_PROCESS where NAME = ?", "FocusCheck"), new FocusObjectImpl("case", "1"));
        // a request of the CRM's web pages: the thread has no engine session
        session.unsetCurrentSession();
        try {
            instance.proceed(crmSession);
        } finally {
            // The engine session is set back first, so later tests find it current even if proceed
            // threw.
            session.setCurrentSession();
            crmSession.release();
            crm.shutdown();
            EjbRegistry.unbind(jndiName);
        }

        // The instance reports PM_COMPLETE, and its objid names a TABLE_BPM_PROC_INST row of
        // FocusCheck.
        assertEquals(ProcessInstance.PM_COMPLETE, instance.getStatus());
        assertEquals("FocusCheck", one("select NAME from TABLE_BPM_PROC_INST where OBJID = ?", instance.getProcInstObjid()));
    }

    @Test
    void dependencyHoldsTheFinishOfAStepUntilItsPrerequisiteFinished() throws Exception {
        String procInstId = createProcInst(Collections.EMPTY_MAP);
        String a = stepInstId(procInstId, "A");
        String b = stepInstId(procInstId, "B");
        // B may finish only once A has finished.
        ProcMgrImpl.createDependency(stepInst(a), stepInst(b), StepInstStatus.finishedCN);

        ProcMgrImpl.startAndRunStepInst(b, new StepInstStartAndRunInput());
        // While A is unfinished, B's run is held in return pending.
        assertEquals(StepInstStatus.returnPendingCN, status(b));

        // A's finish releases B. With both done, End runs in the server and finishes as well.
        ProcMgrImpl.startAndRunStepInst(a, new StepInstStartAndRunInput());
        assertEquals(StepInstStatus.finishedCN, status(a));
        assertEquals(StepInstStatus.finishedCN, status(b));
        assertEquals(StepInstStatus.finishedCN, status(stepInstId(procInstId, "End")));
    }

    @Test
    void dependencyHoldsTheAvailabilityOfAStepUntilItsPrerequisiteFinished() throws Exception {
        String procInstId = createProcInst(Collections.EMPTY_MAP);
        String a = stepInstId(procInstId, "A");
        // B runs first, so End is left waiting only for A.
        ProcMgrImpl.startAndRunStepInst(stepInstId(procInstId, "B"), new StepInstStartAndRunInput());
        String end = stepInstId(procInstId, "End");

        // End may become available only after A finishes, which counts as one pending
        // prerequisite.
        ProcMgrImpl.createDependency(stepInst(a), stepInst(end), StepInstStatus.availableCN);
        assertEquals(1, stepInst(end).getNumPendingPrereqs());

        ProcMgrImpl.startAndRunStepInst(a, new StepInstStartAndRunInput());
        // A's finish releases End, which then runs to finished on this thread.
        assertEquals(StepInstStatus.finishedCN, status(end));
    }

    @Test
    void volatileStepMadeAvailableFromTheMonitorRunsAndThenReleasesItsDependent() throws Exception {
        // The objid of StepInstCheck's Notes step, reached through the step of any instance.
        String objid = stepInst(stepInstId(createProcInst(Collections.EMPTY_MAP), "A")).getStep().getParentProcess()
            .getStepByName("Notes").getObjid();
        // Volatile instances of Notes in two further fresh roots; [0] is the first id returned.
        String first = ProcessMonitorImpl.createVolatile(createProcInst(Collections.EMPTY_MAP), objid)[0];
        String second = ProcessMonitorImpl.createVolatile(createProcInst(Collections.EMPTY_MAP), objid)[0];
        // second may become available only once first has finished.
        ProcessMonitorImpl.createDependency(first, second, StepInstStatus.availableCN);
        String status = "select STATUS from TABLE_BPM_STEP_INST where OBJID = ?";

        inNewSession(() -> {
            // first is made available regardless of what holds it, while second stays where it is
            // until first's run ends.
            ProcessMonitorImpl.makeAvailIgnoringAllImpediments(first, null);
            return null;
        });
        assertEquals("50", one(status, first));
        assertEquals("20", one(status, second));

        inNewSession(() -> ProcMgrImpl.startAndRunStepInst(first, new StepInstStartAndRunInput()));
        assertEquals("65", one(status, first));
        assertEquals("50", one(status, second));
    }

    @Test
    void forceFinishOfAServiceStepTakesItsOutputs() throws Exception {
        String service = stepInstId(createProcInst(variable("Service")), "Service");
        ForceFinishStepInstInput in = new ForceFinishStepInstInput();
        in.setExecMode(ExecMode.localBackgroundCN);
        // The outputs are given directly in the input, and the exec mode is local background.
        in.setOutputs(Collections.singletonMap("answer", "yes"));

        ProcMgrImpl.forceFinishStepInst(service, in);

        assertEquals(StepInstStatus.finishedCN, status(service));
        // The forced outputs land in the root's variables.
        assertEquals("yes", stepInst(service).getRootProcInst().getVar().get("answer"));
    }

    @Test
    void stepWaitingForAnAsyncOutputCommitsTheCountItHoldsAndFinishesWhenItReturns() throws Exception {
        String async = stepInstId(createProcInst(variable("Async")), "Async");
        String statusAndCount = "select STATUS || ' ' || CONTROL_COUNT from TABLE_BPM_STEP_INST where OBJID = ?";
        // Installs a store with an operation named late that returns an empty map. It is reset to
        // null in finally so that no later test sees it.
        OperationStore store = new OperationStore();
        store.register("late", (context, inputs, info) -> new HashMap());
        OperationStore.set(store);
        try {
            ProcMgrImpl.startAndRunStepInst(async, new StepInstStartAndRunInput());
        } finally {
            OperationStore.set(null);
        }
        // held by its one output: the startup recovery finishes only a waiting step with count 0
        assertEquals("60 1", one(statusAndCount, async));

        // The late answer arrives in a fresh session that reloads the step. The step finishes and
        // its count drops to 0.
        inNewSession(() -> ProcMgrImpl.finishAsyncStepInst(async, Map.of("answer", "late"), new StepInstFinishAsyncInput()));

        assertEquals("65 0", one(statusAndCount, async));
    }

    @Test
    void finishingAPageRunsTheNextStepsInTheCallersThread() throws Exception {
        String procInstId = createProcInst(variable("Page1"));

        // finishStepInst returns the next step it ran in this thread: Page2, which is left
        // started.
        String next = ProcMgrImpl.finishStepInst(stepInstId(procInstId, "Page1"), new StepInstFinishInput()).getStepInstId();

        assertEquals(stepInstId(procInstId, "Page2"), next);
        assertEquals(StepInstStatus.startedCN, status(next));
    }

    @Test
    void failingStepIsRetriedRetryMaxTimes() throws Exception {
        String retry = stepInstId(createProcInst(variable("Retry")), "Retry");
        String countFaults = "select count(*) from TABLE_BPM_FAULT_INFO where FAULT2STEP_INST = ?";
        RetryPollerCls poller = new RetryPollerCls(settings("BPM Retry Poller"));
        // each poll retries the step once in the pool: RetryMax 2 gives two retries, then none
        for (int poll = 0; poll < 3; poll++) {
            String faults = one(countFaults, retry);
            poller.doPoll();
            for (int wait = 0; wait < 30 && one(countFaults, retry).equals(faults); wait++) {
                Thread.sleep(100);
            }
        }
        // Three fault rows in all after the three polls.
        assertEquals("3", one(countFaults, retry));
    }

    @Test
    void recoveryTakesOverTheWorkOfACommitterWhoseHeartbeatStopped() throws Exception {
        String a = stepInstId(createProcInst(Collections.EMPTY_MAP), "A");
        // A, enqueued in a server that then died: its row's last heartbeat is a minute old
        update("update TABLE_BPM_STEP_INST set ASSIGNEE = 'BpmInServer', COMMITTER = 'deadNode' where OBJID = ?", a);
        // The recovery row for deadNode has a heartbeat a minute old. With Schedule 1000 and
        // MaxHeartbeatMiss 2 that is far past 2 × 1000.
        update("insert into TABLE_BPM_RECOVERY values ('apm', 'deadNode', 4, ?, 'deadNode')", minuteAgo());
        RecoveryCls recovery = startRecovery();
        try {
            // One pass of the scheduled task, run directly on this thread.
            recovery.doSerialScheduledTask();

            assertEquals(true, recovery.isActiveRecoveryServer());
            // deadNode's run went from 4 to 5 and its heartbeat was cleared, which means it was
            // claimed.
            assertEquals("5 null", recoveryRow("deadNode"));
            // recovered as this server's: run by its in-server controller to its end
            assertRunHereToItsEnd(a);
        } finally {
            stopRecovery(recovery);
        }
    }

    @Test
    void onlyTheFirstLiveServerClaimsAndOnlyARowPastItsMissedHeartbeats() throws Exception {
        // !live has a current heartbeat, so it, not this server, is the live recovery server.
        update("insert into TABLE_BPM_RECOVERY values ('apm', '!live', 1, ?, '!live')",
            new java.sql.Timestamp(System.currentTimeMillis()));
        update("insert into TABLE_BPM_RECOVERY values ('apm', 'deadNode', 1, ?, 'deadNode')", minuteAgo());
        RecoveryCls recovery = startRecovery();
        try {
            recovery.doSerialScheduledTask();
            assertEquals("!live", recovery.getRecoveryServer());
            // While another server is the recovery server, this one claims nothing, so deadNode
            // keeps run 1 and its heartbeat.
            assertEquals("1 beating", recoveryRow("deadNode"));

            // 2100 ms is past MaxHeartbeatMiss 2 × Schedule 1000 = 2000 ms, so !live now counts as
            // stopped.
            update("update TABLE_BPM_RECOVERY set HEARTBEAT = ? where OBJID = '!live'",
                new java.sql.Timestamp(System.currentTimeMillis() - 2100));
            recovery.doSerialScheduledTask();
            // This server now recovers. Both stopped rows are claimed, their runs raised from 1 to
            // 2 and their heartbeats cleared.
            assertEquals(recovery.getCommitter(), recovery.getRecoveryServer());
            assertEquals("2 null", recoveryRow("deadNode"));
            assertEquals("2 null", recoveryRow("!live"));
        } finally {
            stopRecovery(recovery);
        }
    }

    @Test
    void legacyRecoveryTakesOverTheWorkOfAServerNamedForItThatIsNotRunning() throws Exception {
        String a = stepInstId(createProcInst(Collections.EMPTY_MAP), "A");
        // A, enqueued in a server that ran without the recovery service: it has no row
        update("update TABLE_BPM_STEP_INST set ASSIGNEE = 'BpmInServer', COMMITTER = 'oldNode' where OBJID = ?", a);
        RecoveryCls recovery = startRecovery();
        try {
            // Legacy recovery of this server's own committer is refused.
            org.junit.jupiter.api.Assertions.assertThrows(BpmOpFailedException.class,
                () -> recovery.enableLegacyRecovery(recovery.getCommitter()));
            // Allowing legacy recovery of oldNode and then recovery of legacy instances lets the
            // task take over A, which has no recovery row.
            recovery.enableLegacyRecovery("oldNode");
            recovery.setRecoverLegacyInstances(true);

            recovery.doSerialScheduledTask();

            assertRunHereToItsEnd(a);
        } finally {
            stopRecovery(recovery);
        }
    }

    @Test
    void serverWhoseRowWasClaimedTakesNoMoreWork() throws Exception {
        RecoveryCls recovery = startRecovery();
        try {
            // This committer's first run.
            assertEquals(Integer.valueOf(1), RecoveryFactory.getCommitterRun());
            // Run 2 with no heartbeat is how a claim by another server leaves a row, as the tests
            // above show.
            update("update TABLE_BPM_RECOVERY set COMMITTER_RUN = 2, HEARTBEAT = null where OBJID = ?", recovery.getCommitter());

            recovery.doSerialScheduledTask();

            // The server stops itself and refuses to enqueue or dequeue any more work.
            assertEquals(true, recovery.isTerminated());
            assertEquals(false, recovery.beforeEnqueue());
            assertEquals(false, recovery.beforeDequeue());
            assertEquals("2 null", recoveryRow(recovery.getCommitter()));
        } finally {
            stopRecovery(recovery);
        }
    }

    /**
     * Schedule 1000 and MaxHeartbeatMiss 2 give the 2000 ms threshold the tests above rely on.
     * Each test unregisters the service through stopRecovery.
     */
    private static RecoveryCls startRecovery() throws Exception {
        HashMap s = settings("BPM Recovery");
        s.put("Schedule", "1000");
        s.put("Application", "apm");
        s.put("MaxHeartbeatMiss", Integer.valueOf(2));
        RecoveryCls recovery = new RecoveryCls(s);
        recovery.register();
        return recovery;
    }

    /** Waits until the step instance was run to its end by this server's committer. */
    private static void assertRunHereToItsEnd(String stepInstId) throws Exception {
        // Polls for up to 100 × 100 ms = 10 s until the row shows this server's committer and
        // status 65.
        for (int i = 0; i < 100 && !committerAndStatus(stepInstId).equals(Committer.get() + " 65"); i++) {
            Thread.sleep(100);
        }
        assertEquals(Committer.get() + " 65", committerAndStatus(stepInstId));
    }

    private static void stopRecovery(RecoveryCls recovery) throws Exception {
        // Unregisters before the delete, so the service is no longer active when its rows are
        // removed.
        recovery.unregister();
        update("delete from TABLE_BPM_RECOVERY where OBJID <> ?", "");
    }

    private static java.sql.Timestamp minuteAgo() {
        return new java.sql.Timestamp(System.currentTimeMillis() - 60000);
    }

    private static void update(String sql, Object value) throws Exception {
        try (Connection c = JdbcConnector.getDefault().getConnection();
             PreparedStatement s = c.prepareStatement(sql)) {
            s.setObject(1, value);
            s.executeUpdate();
        }
    }

    private static String committerAndStatus(String stepInstId) throws Exception {
        try (Connection c = JdbcConnector.getDefault().getConnection();
             PreparedStatement s = c.prepareStatement("select COMMITTER, STATUS from TABLE_BPM_STEP_INST where OBJID = ?")) {
            s.setString(1, stepInstId);
            try (ResultSet rs = s.executeQuery()) {
                rs.next();
                // The status is read as an int, so the text compares with values such as
                // Committer.get() + " 65".
                return rs.getString(1) + " " + rs.getInt(2);
            }
        }
    }

    /** "run beating" or "run null" (no heartbeat: claimed) of a row of TABLE_BPM_RECOVERY. */
    private static String recoveryRow(String committer) throws Exception {
        try (Connection c = JdbcConnector.getDefault().getConnection();
             PreparedStatement s = c.prepareStatement("select COMMITTER_RUN, HEARTBEAT from TABLE_BPM_RECOVERY where OBJID = ?")) {
            s.setString(1, committer);
            try (ResultSet rs = s.executeQuery()) {
                assertEquals(true, rs.next(), committer + " has no row");
                return rs.getInt(1) + " " + (rs.getTimestamp(2) != null ? "beating" : "null");
            }
        }
    }

    // ------------------------------------------------------------------------------------------

    private static Map variable(String name) {
        // Root variables in which only the given name is set, to TRUE.
        Map var = new HashMap();
        var.put(name, Boolean.TRUE);
        return var;
    }

    /**
     * A settings map that names the service; callers add only the keys they need.
     */
    private static HashMap settings(String name) {
        HashMap s = new HashMap();
        s.put("name", name);
        return s;
    }

    private static String createProcInst(Map var) throws Exception {
        RootCreateInput in = new RootCreateInput();
        in.setVar(var);
        // Creates a root of StepInstCheck with these variables and returns its instance id.
        return ProcMgrImpl.createRootProcInst("StepInstCheck", null, in).getProcInstId();
    }

    private static StepInst stepInst(String id) throws Exception {
        // Loads the step instance, together with its parent and root, in the current session.
        return StepInst.getStepInstAndMaybeParentAndRootProcInst(id);
    }

    private static StepInstStatus status(String stepInstId) throws Exception {
        return stepInst(stepInstId).getStatusIntern();
    }

    private static String stepInstId(String procInstId, String stepName) throws Exception {
        // Finds the step instance with the given name in the given process instance, and fails the
        // test if there is none.
        try (Connection c = JdbcConnector.getDefault().getConnection();
             PreparedStatement s = c.prepareStatement(
                 "select OBJID from TABLE_BPM_STEP_INST where PARENT2PROC_INST = ? and NAME = ?")) {
            s.setString(1, procInstId);
            s.setString(2, stepName);
            try (ResultSet rs = s.executeQuery()) {
                assertEquals(true, rs.next(), stepName + " has no instance");
                return rs.getString(1);
            }
        }
    }

    /** Runs the call in a session of its own, as a bean call does: instances are read from the database again. */
    private static Object inNewSession(Callable call) throws Exception {
        // The test's session is unset before a new one is made current, and it is set back in
        // finally whether or not the call throws.
        session.unsetCurrentSession();
        EpiSessionContext.create().setCurrentSession();
        try {
            return call.call();
        } finally {
            // Unsets the session that is current now, which is the one created above.
            EpiSessionContext.getCurrentSession().unsetCurrentSession();
            session.setCurrentSession();
        }
    }

    private static String one(String sql, String id) throws Exception {
        try (Connection c = JdbcConnector.getDefault().getConnection();
             PreparedStatement s = c.prepareStatement(sql)) {
            s.setString(1, id);
            try (ResultSet rs = s.executeQuery()) {
                // Returns the first column of the first row as text, such as a count "0" or a
                // status "50".
                rs.next();
                return rs.getString(1);
            }
        }
    }

    private static List eventsOf(String... stepNames) {
        List names = List.of(stepNames);
        List result = new ArrayList();
        // Iterating a synchronizedList requires its lock to be held by hand.
        synchronized (statusEvents) {
            for (int i = 0; i < statusEvents.size(); i++) {
                String e = (String) statusEvents.get(i);
                // The step name is the text before the first space, such as "A" in "A
                // StepInstIsAvailableEvent".
                if (names.contains(e.substring(0, e.indexOf(' ')))) {
                    result.add(e);
                }
            }
        }
        return result;
    }
}
