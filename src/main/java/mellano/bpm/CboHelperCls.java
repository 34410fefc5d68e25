/*
 * Bridges the BPM engine to a CBO-based CRM layer. It builds focus objects and focus wrappers for
 * CRM and JDBC tables, and maps table names to type numbers and back through the data dictionary.
 * It also exposes sessions, the application object, password encryption, license checks, flex
 * attributes, durable serialization and single-row queries. initInAppServer registers twelve event
 * consumers that turn process and step lifecycle events into TimeBomb rows via createProcInstTB or
 * createStepInstTB and then createTB, which skip transient root instances and act only when
 * ConfigCls.getCreateTBs() is on. Many methods cast the current EpiSessionContext's core session
 * to a CBO Session, so they need such a session bound to the calling thread.
 */
package mellano.bpm;

import mellano.bpm.event.ForecastMissedEvent;
import mellano.bpm.event.ForecastRunEvent;
import mellano.bpm.event.ProcInstIsCompleteEvent;
import mellano.bpm.event.RootProcInstCreatedEvent;
import mellano.bpm.event.RootProcInstIsCancelledEvent;
import mellano.bpm.event.RootProcInstIsClosedEvent;
import mellano.bpm.event.RootProcInstIsSuspendedEvent;
import mellano.bpm.event.RootProcInstIsWorkableEvent;
import mellano.bpm.event.StepInstIsFinishedEvent;
import mellano.bpm.event.StepInstIsWaitingEvent;
import mellano.bpm.lite.DatabaseQuery;
import mellano.bpm.lite.QueryOp;
import mellano.bpm.lite.WhereClause;
import mellano.bpm.monitor.valueobject.FlexAttrVo;
import mellano.core.CoreSession;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.event.Event;
import mellano.epi.event.EventConsumer;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventMode;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.params.IntegerHolder;
import mellano.epi.util.params.StringHolder;

import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.Fields;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.ProcMgrConstants;
import com.dalvatec.procmgr.data.dao.DBUtil;
import com.dalvatec.procmgr.ejb.ProcessManagerRemoteBean;
import com.dalvatec.sam.FocusObjectImpl;
import com.dalvatec.sam.JdbcFocusObjectImpl;
import com.dalvatec.webframework.CdoManager;
import com.dalvatec.xvobase.ObjectSerializer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CboHelperCls implements CboHelper {
  /**
   * The single application object for this helper: created and initialized in the constructor,
   * used for session creation, password encryption and temporary license sessions, and set to null
   * by shutdown, after which getCrmSessionFromId and the temporary-session path of isLicenseValid
   * fail with NullPointerException.
   */
  private Application m_ClfyApplication;
  /**
   * One shared instance is handed out by every getCalendarHandler call; its class declares no
   * fields, so sharing it carries no per-caller state.
   */
  private final static CboCalendarHandler cboCalHandler =
      new CboCalendarHandler();
  /**
   * Used for the debug messages of the consumers and TimeBomb helpers; Tracer records go to
   * tracerLog instead.
   */
  private final static Log log = LogManagerFactory.get().find(CboHelperCls.class);

  public CboHelperCls() {
    m_ClfyApplication = new Application();
    m_ClfyApplication.initialize();
  }

  /*
   * This method is invoked in the process of initializing the server
   *
   */
  @Override
  public void initInAppServer() {
    // Each consumer only filters its event and forwards to createProcInstTB or createStepInstTB
    // with a fixed activity type number, so the mapping from event to number lives in the consumer
    // classes below.
    EventManagerFactory.get().addConsumer(new RootProcInstCreatedConsumer(),
        RootProcInstCreatedEvent.type, EventMode.immediateCN);
    EventManagerFactory.get().addConsumer(new RootProcInstCompletedConsumer(),
        ProcInstIsCompleteEvent.type, EventMode.immediateCN);
    EventManagerFactory.get().addConsumer(new RootProcInstSuspendedConsumer(),
        RootProcInstIsSuspendedEvent.type, EventMode.immediateCN);
    EventManagerFactory.get().addConsumer(new RootProcInstResumedConsumer(),
        RootProcInstIsWorkableEvent.type, EventMode.immediateCN);
    EventManagerFactory.get().addConsumer(new RootProcInstCancelledConsumer(),
        RootProcInstIsCancelledEvent.type, EventMode.immediateCN);
    EventManagerFactory.get().addConsumer(new RootProcInstTerminatedConsumer(),
        RootProcInstIsClosedEvent.type, EventMode.immediateCN);
    EventManagerFactory.get().addConsumer(new ForecastRunConsumer(),
        ForecastRunEvent.type, EventMode.immediateCN);
    EventManagerFactory.get().addConsumer(new ForecastMissedConsumer(),
        ForecastMissedEvent.type, EventMode.immediateCN);
    // StepInstIsWaitingEvent gets three consumers (this one and the two after the finished
    // consumer); each filters on old status or step type, so one waiting event can produce both a
    // forecast TimeBomb and a started-step TimeBomb.
    EventManagerFactory.get().addConsumer(new StepInstCreatedConsumer(),
        StepInstIsWaitingEvent.type, EventMode.immediateCN);
    EventManagerFactory.get().addConsumer(new StepInstFinishedConsumer(),
        StepInstIsFinishedEvent.type, EventMode.immediateCN);
    EventManagerFactory.get().addConsumer(new RaiseErrorStepInstStartedConsumer(),
        StepInstIsWaitingEvent.type, EventMode.immediateCN);
    EventManagerFactory.get().addConsumer(new SuspendedStepInstStartConsumer(),
        StepInstIsWaitingEvent.type, EventMode.immediateCN);

    //
    // Initialize the process manager only after all event consumers are added.
    //
    ProcessManagerRemoteBean.init();
  }

  /*
   * This method creates a new FocusObjectImpl object
   */
  @Override
  public Object newSamFocusObject(String tableName, String objid) {
    return new FocusObjectImpl(tableName,objid);
  }

  /**
   * Creates a new FocusObjectImpl object for the given step instance.
   */
  @Override
  public Object newSamFocusObjectForStepInst(StepInst stepInst) {
    // The JDBC-style name is stripped of its six-character prefix, so "TABLE_BPM_STEP_INST"
    // reaches the focus object as "BPM_STEP_INST"; the same conversion is used by the alarm,
    // process and fault-info variants.
    return newSamFocusObject(jdbcTableNameToCrmName("TABLE_BPM_STEP_INST"), stepInst.getId());
  }

  @Override
  public Object newSamFocusObjectForAlarmInst(AlarmInst alarmInst) {
    return newSamFocusObject(jdbcTableNameToCrmName("TABLE_BPM_ALARM_INST"), alarmInst.getId());
  }

  @Override
  public Object newSamFocusObjectForProcInst(ProcInst procInst) {
    return newSamFocusObject(jdbcTableNameToCrmName("TABLE_BPM_PROC_INST"), procInst.getId());
  }

  @Override
  public Object newSamFocusObjectForFaultInfo(LazyFaultInfoObjidComputer faultInfo) {
    // Unlike its sibling methods, no id is read here; the faultInfo object itself is handed to
    // LazyCboFocusObjectImpl together with the stripped table name.
    return new LazyCboFocusObjectImpl(jdbcTableNameToCrmName("TABLE_BPM_FAULT_INFO"), faultInfo);
  }

  /*
   * This method creates a new JdbcFocusObjectImpl object
   */
  @Override
  public Object newSamJdbcFocusObject(String tableName, HashMap filter, String resourceName) {
    // The JDBC focus object receives the current thread's core session, so this must run with a
    // session bound to the EpiSessionContext.
    CoreSession session = EpiSessionContext.getCurrentSession().getCoreSession();
    return new JdbcFocusObjectImpl(session, tableName, filter, resourceName);
  }

  /*
   * This method creates a new CrmFocus object
   */
  @Override
  public Focus newCrmFocus(String tableName, String objid) {
    // No table-name or kind check happens here, unlike newFocusFromMyIter; any table name is
    // wrapped as given.
    return new CrmFocus(new FocusObjectImpl(tableName,objid) );
  }

  /*
   * This method creates a new CrmFocus object. It does this by creating
   * a CrmFocus out of a focusString. Note - The CrmFocus class, like all focus
   * types, doesn't really know anything about focusStrings, it relies on
   * CrmFocus.fromString to construct an object according to the string.
   */
  @Override
  public Focus newCrmFocusFromFocusString(String focusString) {
    return CrmFocus.fromString(focusString);
  }

  /*
   * This method creates a new JdbcFocus object
   */
  @Override
  public Focus newJdbcFocus(String tableName, String pathId) {
    return new JdbcFocus(tableName, pathId);
  }

  /*
   * This method creates a new JdbcFocus object. It does this by creating
   * a JdbcFocus out of a focusString. Note - The JdbcFocus class, like all focus
   * types, doesn't really know anything about focusStrings, it relies on
   * JdbcFocus.fromString to construct an object according to the string.
   */
  @Override
  public Focus newJdbcFocusFromFocusString(String focusString) {
    return JdbcFocus.fromString(focusString);
  }

  /*
   * This method creates a new Focus object out of a myIter - which can be
   * either an instance of class FocusObjectImpl or an instance of class
   * JdbcFocusObjectImpl. There are several consistency checks before creating
   * the Focus:
   * 1. The focus kind expected by the process must match the kind of the iter
   * 2. The focus type expected by the process must match the type of the iter
   * For any other iter, null is returned.
   */
  @Override
  public Focus newFocusFromMyIter(Object myIter, BusinessProcess busProc) {
    FocusKind expectedKind = busProc.getFocusKind();
    String expectedType = busProc.getFocusType();

    // For CRM objects the table name is compared case-insensitively, so a table "Case" matches an
    // expected type "case"; String.valueOf turns a null expected type into the text "null" instead
    // of throwing.
    if (myIter instanceof FocusObjectImpl) {
      if (expectedKind != FocusKind.crmSchemaCN) {
        String m = Msg.def.get(449,
            FocusKind.crmSchemaCN.toString(),
            myIter.toString(),
            expectedKind.toString(),
            busProc.toString());
        throw new EpiIllegalStateException(m);
      }
      String tableName = samFocusObjToTypeName( (FocusObjectImpl) myIter);
      if ( !tableName.toLowerCase().equals(String.valueOf(expectedType).toLowerCase())) {
        String m = Msg.def.get(453,
            tableName,
            myIter.toString(),
            expectedType,
            busProc.toString());
        throw new EpiIllegalStateException(m);
      }
      return new CrmFocus( (FocusObjectImpl) myIter);
    }

    // For JDBC objects the comparison uses plain equals, so "BPM_X" and "bpm_x" do not match and
    // message 453 is thrown.
    if (myIter instanceof JdbcFocusObjectImpl) {
      if (expectedKind != FocusKind.jdbcCN) {
        String m = Msg.def.get(449,
            FocusKind.jdbcCN.toString(),
            myIter.toString(),
            expectedKind.toString(),
            busProc.toString());
        throw new EpiIllegalStateException(m);
      }
      String tableName = samJdbcFocusObjToTableName( (JdbcFocusObjectImpl) myIter);
      if ( ! tableName.equals(expectedType)) {
        String m = Msg.def.get(453,
            tableName,
            myIter.toString(),
            expectedType,
            busProc.toString());
        throw new EpiIllegalStateException(m);
      }
      return new JdbcFocus( (JdbcFocusObjectImpl) myIter);
    }

    // Any other object, including null, falls through to here, so callers get null rather than an
    // exception for an unsupported iterator.
    return null;
  }

  /*
   * This method returns the class of a FocusObjectImpl object
   */
  @Override
  public Class getSamFocusObjClass() {
    return FocusObjectImpl.class;
  }

  /*
   * This method retrieves the objid out of the given FocusObjectImpl
   * object
   */
  @Override
  public String samFocusObjToObjid(Object focusObj) {
    // The cast throws ClassCastException when given anything but a FocusObjectImpl; the same holds
    // for the other samFocusObjTo methods.
    FocusObjectImpl focus = (FocusObjectImpl) focusObj;
    return focus.getObjid();
  }

  /*
   * This method retrieves the type number out of the given FocusObjectImpl
   * object
   */
  @Override
  public int samFocusObjToTypeNumber(Object focusObj) {
    FocusObjectImpl focus = (FocusObjectImpl) focusObj;
    // Goes through the data dictionary lookup below, so it needs a current CBO session and throws
    // for a table the dictionary does not know.
    return getCrmTypeNumberFromName(focus.getTableName());
  }

  /*
   * This method retrieves the class name out of the given FocusObjectImpl
   */
  @Override
  public String samFocusObjToTypeName(Object focusObj) {
    FocusObjectImpl focus = (FocusObjectImpl) focusObj;
    return focus.getTableName();
  }

  /*
   * This method retrieves the class name out of the given JdbcFocusObjectImpl
   */
  @Override
  public String samJdbcFocusObjToTableName(Object focusObj) {
    JdbcFocusObjectImpl focus = (JdbcFocusObjectImpl) focusObj;
    return focus.getTableName();
    }

  /*
   * This method retrieves the Clarify type number of the given
   * CRM class name
   */
  @Override
  public int getCrmTypeNumberFromName (String typeName) {
    // Resolves the name through a data dictionary object created from the current CBO session; an
    // unknown name throws EpiIllegalArgumentException with message 474, and the dictionary object
    // is released in the finally block on every path, including the early return.
    DdDataDict dd = null;
    int typeId = -1;
    EpiSessionContext session = EpiSessionContext.getCurrentSession();
    CoreSession coreSession = session.getCoreSession();
    try {
      // -2 is the sentinel for no type; getCrmTypeNameFromNumber maps -2 back to the empty string,
      // so "" goes to -2 and back to "".
      if (typeName == null || typeName.equals("")) {
        return -2;
      }
      dd = (com.dalvatec.cbo.DdDataDict)((com.dalvatec.cbo.Session)coreSession).
          createObj("Clarify.DdDataDict");
      DdTable ddTable = dd.getTableByName(typeName);
      if (ddTable == null) {
        throw new EpiIllegalArgumentException(Msg.def.get(474, typeName));
      }
      typeId = ddTable.getId();
      ddTable.release();
    } finally {
      if (dd != null ) {
        dd.release();
      }
    }
    return typeId;
  }

  /*
   * This method retrieves the CRM class name of the given Clarify
   * type number
   */
  @Override
  public String getCrmTypeNameFromNumber (int typeNumber) {
    DdDataDict dd = null;
    // Starts as the empty string so the -2 sentinel can return it without touching the dictionary.
    String typeName = new String("");
    EpiSessionContext session = EpiSessionContext.getCurrentSession();
    CoreSession coreSession = session.getCoreSession();
    try {
      if (typeNumber == -2) {
        return typeName;
      }
      dd = (com.dalvatec.cbo.DdDataDict)((com.dalvatec.cbo.Session)coreSession).
          createObj("Clarify.DdDataDict");
      // An unknown number throws EpiIllegalArgumentException with message 475 carrying the number
      // as text; the dictionary object is still released in the finally block.
      DdTable ddTable = dd.getTableById(typeNumber);
      if (ddTable == null) {
        throw new EpiIllegalArgumentException(Msg.def.get(475, String.valueOf(typeNumber)));
      }
      typeName = ddTable.getName();
      ddTable.release();
    } finally {
      if (dd != null ) {
        dd.release();
      }
    }
    return typeName;
  }

  /*
   * This method returns a new instance of the CRM cdo manager
   */
  @Override
  public Object newCdoManager() {
    return new CdoManager();
  }

  /*
   * This method returns a new instance of the CRM cdo manager
   * based on the given Xml representation of the CdoManager
   */
  @Override
  public Object newCdoManager(String cdoMgrAsXml) {
    // The XML form replaces the new manager's state through setXML; nothing else is configured.
    CdoManager mgr = new CdoManager();
    mgr.setXML( cdoMgrAsXml);
    return mgr;
  }

  /**
   * The transient check is made on the root process instance, so a step anywhere under a transient
   * root never gets a TimeBomb.
   */
  static void createStepInstTB(StepInst stepInst, int actType) {
    if ( !stepInst.getRootProcInst().isTransient()) {
      createTB(jdbcTableNameToCrmName("TABLE_BPM_STEP_INST"), stepInst.getId(), actType);
    }
  }

  static void createProcInstTB(ProcInst procInst, int actType) {
    if ( !procInst.getRootProcInst().isTransient()) {
      createTB(jdbcTableNameToCrmName("TABLE_BPM_PROC_INST"), procInst.getId(), actType);
    }
  }

  /**
   * Apart from tracing, does nothing unless ConfigCls.getCreateTBs() is true. When enabled it
   * needs a BoContext already present in the global transaction, and actType must be a valid index
   * into ProcMgrConstants.EVENT_NAMES; otherwise the error message cannot be built and an
   * ArrayIndexOutOfBoundsException is thrown.
   */
  private static void createTB(String tableName, String id, int actType) {
    if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
      Tracer.logBefore(tracerLog, "mellano.bpm.CboHelperCls", "createTB", null,
                     new Object[] { tableName, id, new Integer(actType) });
    }

    if (ConfigCls.getCreateTBs()) {
      CoreSession coreSession = EpiSessionContext.getCurrentSession().getCoreSession();
      Session session = (Session) coreSession;
      BoContext boContext = session.findBoContextInGT_();
      if (boContext == null) {
        throw new EpiIllegalStateException(Msg.def.get(743, id, 
                                                       ProcMgrConstants.EVENT_NAMES[actType], tableName));
      }
      // The global-transaction context is assumed to be a FormContext; the generic BO for the
      // table is loaded by id and passed with actType to DBUtil.genActLogTB.
      FormContext context = (FormContext) boContext;
      Generic instBo = context.createGenericBO(tableName);
      instBo.addById(id);
      DBUtil.genActLogTB(context, instBo, actType);

      // When the data manager does not update CRM transactions itself, the context is flushed here
      // with updateAll; otherwise the pending change is left to that automatic update.
      if (!DataManagerFactory.get().getAutoUpdateCrmTransactions()) {
        boContext.updateAll();
      }
    }

    if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) {
      if (true) {
        Tracer.logAfterVoid(tracerLog, "mellano.bpm.CboHelperCls", "createTB",
                            null);
      }
      else {
        Tracer.logAfter(tracerLog, "mellano.bpm.CboHelperCls", "createTB",
                        null, ((Object)null));
      }
    }
  }

  /**
   * Both started-step consumers end up here; only throw-fault and suspend steps whose previous
   * status was dependencyUnsatisfiedCN get a TimeBomb. Example: a suspend step moving from
   * dependencyUnsatisfiedCN to waiting gets actType 6 from SuspendedStepInstStartConsumer, while
   * the same step arriving from any other status gets nothing.
   */
  private static void createTBForStepStarted(StepInstStatus oldStatus, StepInst stepInst, int actType) {
    Step step = stepInst.getStep();
    StepType stepType = step.getType();

    if (stepType == StepType.throwFaultCN || stepType == StepType.suspendCN) {
      /*
       * Only a step that previously had unsatisfied dependencies gets a TimeBomb.
       */
      if ( oldStatus == StepInstStatus.dependencyUnsatisfiedCN) {
        if (log.canLogDebug()) {
          log.debug("Creating TimeBomb for StepInstIsWaitingEvent ; "+
                stepInst.toString() + " StepType = " + stepType.toString());
        }
        createStepInstTB(stepInst, actType);
      }
    }
  }

  /**
   * Forecast TimeBombs are recorded on the process instance with activity type 8 and missed
   * forecasts with 9; both still skip transient roots.
   */
  static void createTBForForecast(ProcInst procInst) {
    createProcInstTB(procInst, 8);
  }

  static void createTBForMissedForecast(ProcInst procInst) {
    createProcInstTB(procInst, 9);
  }

  /**
   * Creates a step TimeBomb only when the step has a non-empty forecast duration that parses to a
   * positive day, hour or minute count; a duration that parses to 0, 0 and 0 creates nothing.
   */
  private static void createTBForStepForecast(StepInst stepInst, int actType) {
    Step step = stepInst.getStep();

    String durStr = step.getForecastDuration();
    if (durStr != null && durStr.length() > 0) {
      // The holders start at zero, so any part that duration2ints does not set counts as zero in
      // the positivity test below.
      IntegerHolder dayH = new IntegerHolder(0);
      IntegerHolder hourH = new IntegerHolder(0);
      IntegerHolder minH = new IntegerHolder(0);
      TimeCalculatorCls.duration2ints(durStr, dayH, hourH, minH);
      if (dayH.value > 0 || hourH.value > 0 || minH.value > 0) {
        if (log.canLogDebug()) {
          String evtName = "StepInstCreatedEvent";
          // Only the debug text depends on actType: StepInstFinishedConsumer passes 5 and gets
          // "StepInstIsFinishedEvent", StepInstCreatedConsumer passes 1 and keeps
          // "StepInstCreatedEvent" although it is triggered by StepInstIsWaitingEvent.
          if (actType == 5) {
            evtName = "StepInstIsFinishedEvent";
          }
          log.debug("Creating TimeBomb for "+evtName+"; "+
                stepInst.toString() + " ForecastDuration = " + durStr);
        }
        createStepInstTB(stepInst, actType);
      }
    }
  }

  @Override
  public String getListDelimiter(CoreSession coreSession) {
    // The cast requires a CBO session; "~" is passed as the fallback value for the environment
    // item "list_delimiter".
    return ( (com.dalvatec.cbo.Session) coreSession).getApp().getEnvConfigItem("list_delimiter", "~");
  }

  @Override
  public CoreExprHelper.CalendarHandler getCalendarHandler() {
    return cboCalHandler;
  }

  private static class RootProcInstCreatedConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      ProcInst procInst = ( (RootProcInstCreatedEvent) event).getRootProcInst();
      if (log.canLogDebug()) {
        log.debug("Creating TimeBomb for event:\n"+
            event.toString());
      }
      // Every root creation records activity type 1, with no status filter.
      createProcInstTB(procInst, 1);
    }
  }

  private static class RootProcInstCompletedConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      ProcInst procInst = ( (ProcInstIsCompleteEvent) event).getProcInst();
      // only root process instances
      if (procInst.getRootProcInst() != procInst) {
        // Completion events also arrive for sub-process instances; the identity comparison with
        // the root lets only root instances through.
        return;
      }
      if (log.canLogDebug()) {
        log.debug("Creating TimeBomb for event:\n"+
            event.toString());
      }
      createProcInstTB(procInst, 5);
    }
  }

  private static class RootProcInstSuspendedConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      ProcInst procInst = ( (RootProcInstIsSuspendedEvent) event).getRootProcInst();
      if (log.canLogDebug()) {
        log.debug("Creating TimeBomb for event:\n"+
            event.toString());
      }
      createProcInstTB(procInst, 2);
    }
  }

  private static class RootProcInstResumedConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      ProcInst procInst = ( (RootProcInstIsWorkableEvent) event).getRootProcInst();
      RootProcInstStatus oldStatus = ( (RootProcInstIsWorkableEvent) event).getOldRootStatus();
      // Only a return to workable from suspended or suspending counts as a resume; workable events
      // with any other old status are ignored.
      if (oldStatus != RootProcInstStatus.suspendedCN &&
          oldStatus != RootProcInstStatus.suspendingCN) {
        return;
      }
      if (log.canLogDebug()) {
        log.debug("Creating TimeBomb for event:\n"+
            event.toString());
      }
      createProcInstTB(procInst, 3);
    }
  }

  private static class RootProcInstCancelledConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      ProcInst procInst = ( (RootProcInstIsCancelledEvent) event).getRootProcInst();
      if (log.canLogDebug()) {
        log.debug("Creating TimeBomb for event:\n"+
            event.toString());
      }
      createProcInstTB(procInst, 4);
    }
  }

  private static class RootProcInstTerminatedConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      ProcInst procInst = ( (RootProcInstIsClosedEvent) event).getRootProcInst();
      if (log.canLogDebug()) {
        log.debug("Creating TimeBomb for event:\n"+
            event.toString());
      }
      // Closing a root instance records activity type 13.
      createProcInstTB(procInst, 13);
    }
  }

  private static class ForecastRunConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      ProcInst procInst = ( (ForecastRunEvent) event).getProcInst();
      // Unlike the root-instance consumers, the forecast consumers log nothing and forward
      // directly.
      createTBForForecast(procInst);
    }
  }

  private static class ForecastMissedConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      ProcInst procInst = ( (ForecastMissedEvent) event).getProcInst();
      createTBForMissedForecast(procInst);
    }
  }

  private static class StepInstCreatedConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      StepInstIsWaitingEvent evt = ( (StepInstIsWaitingEvent) event);
      StepInst stepInst = evt.getStepInst();

      /*
       * StepInstIsWaitingEvent is raised for several state transitions; only the
       * transition out of dependencyUnsatisfiedCN creates a forecast TimeBomb.
       */
      if (evt.getOldStatus() == StepInstStatus.dependencyUnsatisfiedCN) {
        // Activity type 1 here, so the forecast-duration check in createTBForStepForecast also
        // decides whether a TimeBomb is created.
        createTBForStepForecast(stepInst, 1);
      }
    }
  }

  private static class StepInstFinishedConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      StepInst stepInst = ( (StepInstIsFinishedEvent) event).getStepInst();
      // Finished steps go through the same forecast-duration check, so a step without a positive
      // forecast duration gets no finished TimeBomb either.
      createTBForStepForecast(stepInst, 5);
    }
  }

  private static class RaiseErrorStepInstStartedConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      StepInstIsWaitingEvent evt = ( (StepInstIsWaitingEvent) event);
      StepInst stepInst = evt.getStepInst();
      // Filters by step type here; createTBForStepStarted then also requires the old status to be
      // dependencyUnsatisfiedCN before using activity type 7.
      if (stepInst.getStep().getType() == StepType.throwFaultCN) {
        createTBForStepStarted(evt.getOldStatus(), stepInst,
                                   7);
      }
    }
  }

  private static class SuspendedStepInstStartConsumer implements EventConsumer {
    public void eventAvailable(Event event) {
      StepInstIsWaitingEvent evt = ( (StepInstIsWaitingEvent) event);
      StepInst stepInst = evt.getStepInst();
      if (stepInst.getStep().getType() == StepType.suspendCN) {
        createTBForStepStarted(evt.getOldStatus(), stepInst,
                                   6);
      }
    }
  }

  /**
   * Removes the first six characters, for example "TABLE_BPM_PROC_INST" becomes "BPM_PROC_INST".
   * The assert, which accepts either case of the prefix, runs only with assertions enabled;
   * without it any name is cut at position six, and a name shorter than six characters throws
   * StringIndexOutOfBoundsException.
   */
  private static String jdbcTableNameToCrmName(String tableName) {
    int prefixLen = "TABLE_".length();
    assert tableName.startsWith("TABLE_") || tableName.startsWith("table_")
      : "unexpected non-CRM table name \"" + tableName + "\"";
    return tableName.substring(prefixLen);
  }
  
  @Override
  public String getIdFromCrmSession(CoreSession session, StringHolder o_userName) {
    // For a CBO session, returns its session id and, when a holder is given, fills it from the
    // "user.login_name" item; any other session type yields null and leaves the holder untouched.
    if (session instanceof com.dalvatec.cbo.Session) {
      Session s = (Session) session;
      if (o_userName != null) {
        o_userName.value = (String) s.getItem("user.login_name");
      }
      return s.getSessionId();
    }
    else {
      // not a CBO session
      return null;
    }
  }
  
  @Override
  public CoreSession getCrmSessionFromId(String crmSessionId) {
    return m_ClfyApplication.createSessionFromId(crmSessionId);
  }
  
  @Override
  public Object getApplication() {
    return m_ClfyApplication;           
  }
  
  /*
   * This method encrypts the jdbc password and tests a connection with it.
   * In case of failure it just returns the given password.
   */
  @Override
  public String getDbPassword(String jdbcDriver, String jdbcUrl, String user, String password) {
    // Three outcomes: if encryption throws, the plain password comes back; if loading the driver
    // or connecting with the encrypted password throws, the plain password comes back; only when
    // the database accepts the encrypted password as the credential is the encrypted form
    // returned.
    String encryptedPassword = null;
    try {
      encryptedPassword = m_ClfyApplication.encryptDbPassword_(password);
    } catch (Exception e) {
      // if encryption fails, just return the given password
      return password;
    }

    Connection jdbcConn = null;
    try  
    {
      Class.forName(jdbcDriver);
      jdbcConn = DriverManager.getConnection(jdbcUrl, user, encryptedPassword);
    } catch (Exception e) {
      // if we cannot get connection with the encrypted password, just return the same password
      return password;
    }
    
    // The connection is only a probe, so it is closed at once and a failure to close is ignored.
    if (jdbcConn != null) {
      try {
        jdbcConn.close();
      } catch (SQLException sqle) {
      }
      
      return encryptedPassword;
    }
    else {
      return password;
    }
  }  
  
  @Override
  public boolean isLicenseValid(String licenseKey)
  {
    // Uses the caller's session when it is a CBO session and never releases it; otherwise a
    // temporary session is logged in with predefinedLogin and torn down in the finally block.
    EpiSessionContext apmSession = EpiSessionContext.getCurrentSession();
    CoreSession coreSession = apmSession.getCoreSession();
    Session session = null;
    boolean doRelease = false;
    
    if (coreSession instanceof com.dalvatec.cbo.Session) {
      session = (Session) coreSession;

    }
    else {
      // non-crm session: use a temporary predefined session
      session = m_ClfyApplication.createSession();
      session.predefinedLogin();
      doRelease = true;
    }
    
    try {
      return session.isLicenseValid(licenseKey);
    }
    finally {
      if (doRelease) {
        try {
          // Errors during logout or release are swallowed so that cleanup cannot replace the
          // license result or the exception from the check.
          session.logout();
          session.release();
        }
        catch (Exception e) {}
      }
    }
  }
  
  @Override
  public void shutdown() {
    // Releases the application and clears the field, so this helper must not be used for session
    // work afterwards.
    m_ClfyApplication.release();
    m_ClfyApplication = null;
  }
  
  @Override
  public FlexAttrVo[] getFlexAttrsForInstance(String instanceObjid, String tableName) {
      // Reads the flex fields of one row loaded by id through the global-transaction BoContext.
      // The array is sized from getCount before iterating, so the enumeration must yield no more
      // elements than that count.
      CoreSession coreSession = EpiSessionContext.getCurrentSession().getCoreSession();
      Session session = (Session)coreSession;
      BoContext boContext = session.getBoContextInGT();
      Generic instBo = boContext.createGenericBO(tableName);
      instBo.addById(instanceObjid);
      
      Fields flexAttrs = instBo.getFlexFields();
      FlexAttrVo[] retVal = new FlexAttrVo[flexAttrs.getCount()];
      int i = 0;
      while (flexAttrs.hasMoreElements()) {
        Field f = (Field) flexAttrs.nextElement();
        f.getName();
        SimpleDateFormat calFmt = null;
        String value;

        // Null values become "", Calendar values are formatted with the pattern below in the JVM
        // default time zone, and all other values use toString.
        if (f.getValue() == null) value = "";
        else 
          if (f.getValue() instanceof java.util.Calendar) {
            if (calFmt == null) {
              calFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
            }
            value = calFmt.format(((java.util.Calendar) f.getValue()).getTime());
          }
          else value = f.getValue().toString();

        retVal[i] = new FlexAttrVo(f.getName(), value);
        ++i;
      }

      return retVal;
  }

  @Override
  public byte[] serializeDurableObject(java.io.Serializable obj) {
    try {
      // Any serialization failure is rethrown as EpiIllegalStateException with message 578 and the
      // original exception as cause.
      return ObjectSerializer.serializeDurableObject(obj);
    }
    catch (Exception e) {
      String m = Msg.def.get(578);
      throw new EpiIllegalStateException(m, e);
    }
  }

  @Override
  public Object deserializeDurableObject(byte[] in) {
    try {
      // Any deserialization failure is rethrown as EpiIllegalStateException with message 576 and
      // the original exception as cause.
      return ObjectSerializer.deserializeDurableObject(in);
    }
    catch (Exception e) {
      String m = Msg.def.get(576);
      throw new EpiIllegalStateException(m, e);
    }
  }

  /**
   * Chooses a type code from the bound value's Java class: Date or Calendar 6, Float 3, Double 4,
   * Integer or Long 2, BigDecimal 8, ClfyCurrency 7, and 5 for anything else, including String and
   * null. toSQLString renders the literal with that code, then pref and suf are spliced inside it.
   */
  private static void addWhereClause(StringBuffer buf, Session clfySession, String pref,
                                     WhereClause whereClause, String suf) {
    Object val = whereClause.getBoundValue();
    int type = 5;
    if (val instanceof java.util.Date || val instanceof java.util.Calendar) {
      type = 6;
    } else if (val instanceof java.lang.Float) {
      type = 3;
    } else if (val instanceof java.lang.Double) {
      type = 4;
    } else if (val instanceof java.lang.Integer || val instanceof java.lang.Long) {
      type = 2;
    } else if (val instanceof java.math.BigDecimal) {
      type = 8;
    } else if (val instanceof com.dalvatec.xvobase.ClfyCurrency) {
      type = 7;
    }
    // len marks where the literal starts, so pref goes after its first character and suf before
    // the buffer's last character; if "abc" renders as 'abc', pref "%" and suf "%" give '%abc%'.
    // This relies on the rendered literal being enclosed by one character on each side.
    int len = buf.length();
    buf.append(clfySession.toSQLString(val, 0, type));
    // put the prefix right after the opening quote and the suffix right before the closing one
    buf.insert(len + 1, pref);
    buf.insert(buf.length() - 1, suf);
  }

  /**
   * Runs each query in order for at most one row and returns one list entry per query, null where
   * nothing matched. A fresh BoContext is created and is released in the finally block even on
   * failure.
   */
  @Override
  public List oneRowQuery(DatabaseQuery[] queries) {
    ArrayList vos = new ArrayList();
    BoContext boContext = null;

    try {
      Session clfySession =(Session)(EpiSessionContext.getCurrentSession()).getCoreSession();
      boContext = clfySession.createBoContext();
      int length = queries.length;

      for (int i = 0; i < length; i++) {
        DatabaseQuery query = queries[i];
        WhereClause[] whereClauses = query.getCriteria();
        // Criteria are ANDed and each is parenthesized; for example, equals 'open' on status and
        // startsWith 'ab' on name gives "(status  = 'open') AND (name  like 'ab%')" if strings
        // render quoted, with the double space coming from the separator plus the operator's own
        // leading space.
        StringBuffer filter = new StringBuffer();
        int num = whereClauses.length;
        for (int j = 0; j < num; j++) {
          if (j > 0) { filter.append(" AND "); }
          filter.append("(");
          filter.append(whereClauses[j].getColumnName());
          filter.append(" ");

          switch (whereClauses[j].getOperator().getValue()) {
            case QueryOp.equalsEnumValCN:
              filter.append(" = ");
              addWhereClause(filter, clfySession, "", whereClauses[j], "");
              filter.append(")");
              break;
            case QueryOp.neEnumValCN:
              filter.append(" <> ");
              addWhereClause(filter, clfySession, "", whereClauses[j], "");
              filter.append(")");
              break;
            case QueryOp.containsEnumValCN:
              filter.append(" like ");
              addWhereClause(filter, clfySession, "%", whereClauses[j], "%");
              filter.append(")");
              break;
            case QueryOp.startsWithEnumValCN:
              filter.append(" like ");
              addWhereClause(filter, clfySession, "", whereClauses[j], "%");
              filter.append(")");
              break;
            case QueryOp.endsWithEnumValCN:
              filter.append(" like ");
              addWhereClause(filter, clfySession, "%", whereClauses[j], "");
              filter.append(")");
              break;
            case QueryOp.likeEnumValCN:
              filter.append(" like ");
              addWhereClause(filter, clfySession, "", whereClauses[j], "");
              filter.append(")");
              break;
            // The null tests use no bound value, so addWhereClause is not called for them.
            case QueryOp.isNullEnumValCN:
              filter.append(" is null)");
              break;
            case QueryOp.noNullEnumValCN:
              filter.append(" is not null)");
              break;
            // gt and after share the > form, as lt and before share the < form; the bound value's
            // class decides how the literal is rendered.
            case QueryOp.gtEnumValCN:
              // fall-thru
            case QueryOp.afterEnumValCN:
              filter.append(" > ");
              addWhereClause(filter, clfySession, "", whereClauses[j], "");
              filter.append(")");
              break;
            case QueryOp.ltEnumValCN:
              // fall-thru
            case QueryOp.beforeEnumValCN:
              filter.append(" < ");
              addWhereClause(filter, clfySession, "", whereClauses[j], "");
              filter.append(")");
              break;
          }
        }
        Generic bo = boContext.createGenericBO(query.getTableName());
        bo.setDataFields("*");
        bo.setFilter(filter.toString());
        try {
          // setMaxCount(1) limits the fetch to a single row, and getCount below tells whether that
          // row exists.
          bo.setMaxCount(1);
          bo.query();
        } catch (Exception e) {
          String msg = Msg.def.get(562,
          query.getTableName(), bo.getFilter());
        throw new EpiIllegalStateException(msg, e);
        }
        int rowCount = bo.getCount();
        if (rowCount < 1) {
          vos.add(null);
        } else {
          try {
            vos.add(bo.getVo());
          } catch (Exception e) {
            String msg = Msg.def.get(563, query.getTableName());
            throw new EpiIllegalStateException(msg, e);
          }
        }
      }
    } catch (Exception e) {
      // Every failure, including the 562 and 563 wrappers thrown above, is wrapped again here with
      // the inner message, so callers always receive an EpiIllegalStateException.
      throw new EpiIllegalStateException(e.getMessage(), e);
    } finally {
      if (boContext != null) { boContext.release(); }
    }

    return vos;
  }

  /**
   * Each method casts the given CoreSession to a CBO Session and delegates date formatting or
   * parsing to it.
   */
  public static class CboCalendarHandler extends CoreExprHelper.CalendarHandler
  {
    @Override
    public String calendarToString(CoreSession coreSession, Calendar cal)
    {
      return ((Session)coreSession).toDateString(cal);
    }

    @Override
    public String calendarToString(CoreSession coreSession, Calendar cal, String pictureString)
    {
      return ((Session)coreSession).toDateString(cal,pictureString);
    }

    @Override
    public Calendar calendarFromString(CoreSession coreSession, String calStr)
    {
      try {
        // Uses the same type code 6 that addWhereClause assigns to Date and Calendar values; a
        // CboError during parsing yields null instead of an exception, while other exceptions
        // propagate.
        return (Calendar)((Session)coreSession).fromString(calStr, 6);
      }
      catch (CboError e) {
        return null;
      }
    }
  }

  /**
   * Found by the class name as a string and used only for the Tracer before and after records in
   * createTB; it is initialized with the class, before createTB can run.
   */
  private static Log tracerLog = LogManagerFactory.get().find("mellano.bpm.CboHelperCls");
}
