/*
 * Reads the BPM engine's process-wide settings from a map of initial settings, installs them into
 * factories and static fields, and exposes them afterwards through static accessors and management
 * getters and setters. The constructor reads each setting through getFromConfig, which can turn
 * class-name strings into classes or new instances. It calls setEngineMode_ first, because that
 * choice decides the lock policy, the locker handling and several mode-dependent settings that
 * follow. Nearly all state is static, so constructing another instance overwrites what an earlier
 * one set. unregister and shutdown undo or wind down parts of that setup. A nested focus manager
 * builds focus objects by kind, or parses them from strings by their first character.
 */
package mellano.bpm;

import mellano.bpm.event.ExportedEventsUtils;
import mellano.bpm.event.ProcInstIsCompleteEvent;
import mellano.bpm.event.RootProcInstIsCancelledEvent;
import mellano.bpm.event.RootProcInstIsClosedEvent;
import mellano.bpm.event.RootProcInstIsSuspendedEvent;
import mellano.bpm.event.RootProcInstIsWorkableEvent;
import mellano.bpm.lite.SerializableRootContextFocus;
import mellano.bpm.lite.TypedMapFocus;
import mellano.epi.datamanager.DataManagerCls;
import mellano.epi.datamanager.TransactionLogAnalysisType;
import mellano.epi.datamanager.clarify.CboConnector;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventMode;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.management.ManagementException;
import mellano.epi.management.ServiceableCls;
import mellano.epi.management.Unregisterable;
import mellano.epi.reflect.CacheUtility;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings live in static fields, so every caller of the static accessors sees the values read by
 * the most recent constructor or setter.
 */
public class ConfigCls
    extends ServiceableCls
    implements ConfigClsMBean, Unregisterable {
  private static final Log log = LogManagerFactory.get().find(ConfigCls.class);

  public static final String serviceNameCN = "BPM Miscellaneous Settings";

  /**
   * Set to true whenever the "IsTestFlag" key maps to any non-null value, even Boolean.FALSE; the
   * constructor never resets it to false.
   */
  static boolean isTest = false;

  /**
   * Taken from the DoDebugTransactions setting; the constructor refuses a true value unless
   * optimistic locking is in effect.
   */
  static boolean isDebugTransactionMode = false;

  /**
   * Both default to true and are overwritten by setEngineMode_ from the configured engine mode.
   */
  private static boolean doDynamicInstantiation = true;
  private static boolean doOptimisticLocking = true;

  private final static String debugTrnConfStringCN = "DoDebugTransactions";

  public final static String modeConfStringCN = "Mode";

  private static boolean enableCPMExprCompatibility = false;
  private static final String cpmExprCompStringCN = "EnableClarifyProcMgrExprCompatibility";

  private static boolean allowBpaCompatibilityCalls = false;
  private static final String compatConfStringCN = "AllowBpaCompatibilityCalls";

  private static boolean allowCpmProcessExecution = false;
  private static final String cpmProcExecConfStringCN = "AllowCpmProcessExecution";

  private static boolean fireBpaCompatibilityEvents = false;

  private static final String eventCompatConfStringCN = "FireBpaCompatibilityEvents";

  private static final String recordTransactionContentsInFaultsStringCN =
      "RecordTransactionContentsInFaults";

  /**
   * 500 is also the default passed to getFromConfig for the MonitorMaxGridSize setting, so the
   * value only changes when the key is present.
   */
  private static int monitorMaxGridSize = 500;

  /**
   * Default of 20; the MaxMissingRemoteProcInstRetries setting replaces it.
   */
  private static int maxMissingRemoteProcInstRetries = 20;

  private static final String monitorMaxGridSizeCN = "MonitorMaxGridSize";

  /**
   * The constructor assigns AlarmInst.class when no DynamicAlarmInstClass is configured;
   * getDynamicAlarmInstClass_ throws while this is null.
   */
  private static Class dynamicAlarmInstClass;

  /**
   * Milliseconds: 30 * 1000 = 30000. Only replaced by a positive SuspendStatusRefresh value in
   * optimistic, dynamic-instantiation mode.
   */
  private static long suspendStatusRefresh = 30 * 1000;

  /**
   * Records classes that checkForObsoleteBpaSubclass has already seen, so the reflection checks
   * are skipped for them on later calls; the synchronized wrapper keeps concurrent adds from
   * corrupting the set.
   */
  private static final Set validatedClasses = Collections.synchronizedSet(new HashSet());

  /**
   * Null means not yet computed; isUsingCboConnectorForBpmTables fills it on first use and then
   * returns the cached answer.
   */
  private static Boolean s_UsingCboConnectorForBpmTablesCN;

  public final static String CORE_JDBC_RESOURCE_NAME = "CoreJdbcResourceName";

  public final static String createTBsCN = "CreateTimeBombs";
  private static final String optimizeAsyncReturnCN = "OptimizeAsyncReturn";
  /**
   * Default true; the CreateTimeBombs setting replaces it at the end of the constructor.
   */
  private static boolean createTBs = true;
  public final static String USE_CRM_SERIALIZER_NAME = "UseCrmObjectSerializer";

  private static boolean s_UseCrmSerializer;

  /**
   * The order matters: the engine mode and lock policy come first, then the factory singletons,
   * and then the plain flags. The event consumers, query manager and focus manager are installed
   * afterwards. Any failure aborts construction with an exception that carries a message from
   * Msg.def.
   */
  public ConfigCls(HashMap initialSettings) throws ManagementException {
    super(initialSettings);

    // Only the key's presence is tested, so a value of Boolean.FALSE still turns the test flag on.
    if (initialSettings.get("IsTestFlag") != null) {
      isTest = true;
    }

    EngineMode defaultMode = EngineMode.OptimisticLockingDynamicInstantiationCN;
    String mode =
        (String) getFromConfig(initialSettings, modeConfStringCN, String.class,
            defaultMode.toString());
    EngineMode engineMode = null;
    // An unknown mode name is rethrown with a message that lists every valid mode from
    // EngineMode.getObjects().
    try {
      engineMode = EngineMode.valueOf(mode);
    } catch (Exception e) {
      String msg = Msg.def.get(340, mode,
          Arrays.asList(EngineMode.getObjects()).toString());
      throw new EpiIllegalStateException(msg, e);
    }

    // This must precede initStatusKeeper below, because setEngineMode_ replaces LockPolicy.sgl and
    // the status keeper is initialised on the new policy.
    setEngineMode_(engineMode);

    if (engineMode == EngineMode.OptimisticLockingDynamicInstantiationCN) {
      Long refresh = null;
      // The value must be a Long, or the cast fails. A zero or negative value is ignored, so the
      // 30000 ms default stays.
      refresh = (Long) initialSettings.get("SuspendStatusRefresh");
      if (refresh != null && refresh > 0) {
        suspendStatusRefresh = refresh;
      }
    }


    try {
      // Throws SingletonAlreadySetException if a status keeper is already in place; it is rethrown
      // as a ManagementException.
      LockPolicy.sgl.initStatusKeeper();
    } catch (SingletonAlreadySetException e) {
      throw new ManagementException(e.getMessage(), e);
    }

    try {



      // The default is null and null is not allowed, so a missing or empty ProcInstManagerClass
      // makes getFromConfig throw.
      ProcInstManager piMgr =
          (ProcInstManager) getFromConfig(initialSettings, "ProcInstManagerClass",
              ProcInstManager.class, null);
      ProcInstManagerFactory.set(piMgr);

      // Falls back to a new PartitionControllerCls when the key is absent.
      PartitionController pcCtrl =
          (PartitionController) getFromConfig(initialSettings, "PartitionControllerClass",
              PartitionController.class, new PartitionControllerCls());
      PartitionControllerFactory.set(pcCtrl);

      // Only with a CBO connector: the helper is created by class name only if none is installed
      // yet, then initialised. Any failure, including a missing class, is wrapped with message
      // 377.
      if (isUsingCboConnectorForBpmTables()) {
        try {

          if (!CboHelperFactory.isSet()) {
            CboHelper cboHelper =
                (CboHelper) Class.forName("mellano.bpm.CboHelperCls").newInstance();
            CboHelperFactory.set(cboHelper);
          }

          CboHelperFactory.get().initInAppServer();
        } catch (Exception e) {
          String msg = Msg.def.get(377);
          throw new EpiIllegalStateException(msg, e);
        }
      }

      Boolean trueOrFalse = Boolean.TRUE;
      // Defaults to TRUE, so the objid generator is initialised unless the setting is explicitly
      // false.
      Boolean requireObjidGenAtStartUp =
          (Boolean) getFromConfig(initialSettings, "RequireObjidGenAtStartUp", Boolean.class,
              trueOrFalse);
      if (requireObjidGenAtStartUp) {
        DbUtil.getJdbcConnector().initObjidGenerator();
      }

      // Required setting: a null default with isNullOkForDefault false means an absent key throws.
      IdGenerator idGen =
          (IdGenerator) getFromConfig(initialSettings, "IdGeneratorClass", IdGenerator.class, null);
      IdGeneratorFactory.set(idGen);

      // The trailing true lets this come back null. Under optimistic locking, setEngineMode_ has
      // already forced a LockerDoNothing, so a different configured locker is only reported with
      // warning 759. Under pessimistic locking, LockerCls is the fallback, and the timeout may be
      // null.
      Locker locker =
          (Locker) getFromConfig(initialSettings, "LockerClass", Locker.class, null, true);
      if (doOptimisticLocking) {
        assert LockerFactory.isSet()
            && (LockerFactory.get() instanceof LockerDoNothing) : "the Locker should have already been set to a do-nothing class";
        if (locker != null && !(locker instanceof LockerDoNothing) && log.canLogWarning()) {
          String msg = Msg.def.get(759, locker.getClass().getName());
          log.warning(msg);
        }
      } else {
        if (locker == null) {
          locker = new LockerCls();
        }
        LockerFactory.set(locker);
        Integer multiObjLockTimeoutObj =
            (Integer) getFromConfig(initialSettings, "MultiObjLockTimeoutMillisecs", Integer.class,
                null);
        LockerCls.setMultiObjLockTimeoutMillis(multiObjLockTimeoutObj);
      }

      // Required, like IdGeneratorClass.
      TimeCalculator timeCalc =
          (TimeCalculator) getFromConfig(initialSettings, "TimeCalculatorClass",
              TimeCalculator.class, null);
      TimeCalculatorFactory.set(timeCalc);

      RootStatusChangeCheck rootStatCk =
          (RootStatusChangeCheck) getFromConfig(initialSettings, "RootStatusChangeCheckClass",
              RootStatusChangeCheck.class, new RootStatusChangeCheck());
      RootStatusChangeCheck.set(rootStatCk);

      // A non-string value must be a SessionUserTestTagGenerator or a subclass of it. A class-name
      // string skips that check, so a wrong type would only fail at the cast.
      TestTagGenerator testTagGen =
          (TestTagGenerator) getFromConfig(initialSettings, "TestTagGeneratorClass",
              SessionUserTestTagGenerator.class, new SessionUserTestTagGenerator());
      TestTagGeneratorFactory.set(testTagGen);

      // A string here is loaded with Class.forName rather than instantiated, because Class.class
      // is the wanted type.
      dynamicAlarmInstClass =
          (Class) getFromConfig(initialSettings, "DynamicAlarmInstClass", Class.class,
              AlarmInst.class);

      // The default resolver depends on the connector: UnresolvedFaultPolicySuspend with a CBO
      // connector, otherwise UnresolvedFaultPolicyDoNothing. Only a non-empty configured name
      // overrides it.
      Class defaultUnresolvedFaultResolverClass = UnresolvedFaultPolicyDoNothing.class;
      if (isUsingCboConnectorForBpmTables()) {
        defaultUnresolvedFaultResolverClass = UnresolvedFaultPolicySuspend.class;
      }

      String resolveClassFromConfig =
          (String) initialSettings.get("UnresolvedFaultResolverClass");

      if (resolveClassFromConfig != null && !resolveClassFromConfig.equals("")) {
        defaultUnresolvedFaultResolverClass =
            (Class) getFromConfig(initialSettings, "UnresolvedFaultResolverClass",
                Class.class, defaultUnresolvedFaultResolverClass);
      }
      FaultInfo.setUnresolvedFaultResolverClass(defaultUnresolvedFaultResolverClass);

      Boolean allowFaultResolvingInPessimisticMode =
          (Boolean) getFromConfig(initialSettings, "AllowFaultResolvingInPessimisticMode",
              Boolean.class, Boolean.FALSE);

      FaultInfo.setAllowFaultResolvingInPessimisticMode(allowFaultResolvingInPessimisticMode);

      // The default is the field's current value, false unless an earlier construction changed it.
      Boolean enableCPMExprCompatibilityBool =
          (Boolean) getFromConfig(initialSettings, cpmExprCompStringCN, Boolean.class, enableCPMExprCompatibility ? Boolean.TRUE
              : Boolean.FALSE);
      enableCPMExprCompatibility = enableCPMExprCompatibilityBool;

      // It sits inside the try block, so a SingletonAlreadySetException from it or from any
      // factory set above becomes message 376.
      InternalBeanCaller.init();
    } catch (SingletonAlreadySetException sase) {
      String msg = Msg.def.get(376);
      throw new EpiIllegalStateException(msg, sase);
    }

    Boolean debugTrnModeBool =
        (Boolean) getFromConfig(initialSettings, debugTrnConfStringCN, Boolean.class, Boolean.FALSE);
    isDebugTransactionMode = debugTrnModeBool;
    // Debug transactions require optimistic locking; in either pessimistic mode a true
    // DoDebugTransactions aborts construction with message 386.
    if (isDebugTransactionMode && !doOptimisticLocking) {
      String msg = Msg.def.get(386, modeConfStringCN, debugTrnConfStringCN);
      throw new EpiIllegalStateException(msg);
    }

    Boolean allowBpaCompat =
        (Boolean) getFromConfig(initialSettings, compatConfStringCN, Boolean.class, Boolean.FALSE);
    allowBpaCompatibilityCalls = allowBpaCompat;

    // Defaults to TRUE, so ProcInst checks that the focus exists unless this is turned off.
    Boolean ckFocOnProcInstCreate =
        (Boolean) getFromConfig(initialSettings, "CheckFocusExistsOnProcInstCreate", Boolean.class,
            Boolean.TRUE);
    ProcInst.setCheckFocusExists(ckFocOnProcInstCreate);

    Boolean allowOpsOnSusp =
        (Boolean) getFromConfig(initialSettings, "AllowOpsOnSuspendedProcInsts", Boolean.class,
            Boolean.TRUE);
    // The setting only takes effect outside optimistic dynamic mode. In that mode a false value
    // changes nothing and only logs warning 704.
    if (engineMode != EngineMode.OptimisticLockingDynamicInstantiationCN) {
      InServerExecControllerCls.setAllowOpsOnSuspendedProcInsts(allowOpsOnSusp);
    } else if (!allowOpsOnSusp && log.canLogWarning()) {
      String msg = Msg.def.get(704);
      log.warning(msg);
    }

    Boolean allowCpmProcExec =
        (Boolean) getFromConfig(initialSettings, cpmProcExecConfStringCN, Boolean.class,
            Boolean.FALSE);
    allowCpmProcessExecution = allowCpmProcExec;

    // The default follows AllowBpaCompatibilityCalls. For example, with that setting true and no
    // FireBpaCompatibilityEvents key, events are fired.
    Boolean fireBpaCompatEvents =
        (Boolean) getFromConfig(initialSettings, eventCompatConfStringCN, Boolean.class,
            allowBpaCompat);
    fireBpaCompatibilityEvents = fireBpaCompatEvents;

    // The local variable shadows the static field, so the ConfigCls prefix is needed both to read
    // the default and to store the result.
    Integer monitorMaxGridSize =
        (Integer) getFromConfig(initialSettings, monitorMaxGridSizeCN, Integer.class, JdkCompatibilityHelperFactory.get().makeInteger(ConfigCls.monitorMaxGridSize));
    ConfigCls.monitorMaxGridSize = monitorMaxGridSize;

    Integer mmrpir =
        (Integer) getFromConfig(initialSettings, "MaxMissingRemoteProcInstRetries", Integer.class, JdkCompatibilityHelperFactory.get().makeInteger(maxMissingRemoteProcInstRetries));
    maxMissingRemoteProcInstRetries = mmrpir;

    // The defaults are AsyncReturnUtil's current static values, so absent keys leave its timeouts
    // as they were.
    Integer asyncReturnTimeoutMillisecsI = (Integer) getFromConfig(initialSettings, "AsyncReturnTimeoutMillisecs", 
        Integer.class, JdkCompatibilityHelperFactory.get().makeInteger(AsyncReturnUtil.s_AsyncReturnTimeoutMillisecs));
    Integer asyncReturnMaxSleepMillisecsI = (Integer) getFromConfig(initialSettings, "AsyncReturnMaxSleepMillisecs", 
        Integer.class, JdkCompatibilityHelperFactory.get().makeInteger(AsyncReturnUtil.s_AsyncReturnMaxSleepMillisecs));
    Boolean optimizeAsyncReturn =
        (Boolean) getFromConfig(initialSettings, optimizeAsyncReturnCN,
            Boolean.class, Boolean.FALSE);
    AsyncReturnUtil.init(asyncReturnTimeoutMillisecsI, asyncReturnMaxSleepMillisecsI,
        optimizeAsyncReturn);

    // The mere presence of an Integer ShutDownDelayTime enables the extra shutdown step; for
    // example, a value of 5000 makes shutdown sleep 5000 ms.
    Integer tempInt = (Integer) initialSettings.get("ShutDownDelayTime");
    if (tempInt != null) {
      doShutdown = true;
      shutDownDelayTime = tempInt;
    }

    Boolean createCxtInsts =
        (Boolean) getFromConfig(initialSettings, "CreateContextInstsNormally", Boolean.class,
            Boolean.TRUE);
    ProcInst.setCreateCtxInsts(createCxtInsts);

    Class cls = DbUtil.class;

    // The same callbacks consumer is registered for completion and for four root status changes,
    // all in immediate mode.
    EventManager ec = EventManagerFactory.get();
    ec.addConsumer(CallBacksEventHandler.consumer, ProcInstIsCompleteEvent.type,
        EventMode.immediateCN);
    ec.addConsumer(CallBacksEventHandler.consumer, RootProcInstIsSuspendedEvent.type,
        EventMode.immediateCN);
    ec.addConsumer(CallBacksEventHandler.consumer, RootProcInstIsWorkableEvent.type,
        EventMode.immediateCN);
    ec.addConsumer(CallBacksEventHandler.consumer, RootProcInstIsCancelledEvent.type,
        EventMode.immediateCN);
    ec.addConsumer(CallBacksEventHandler.consumer, RootProcInstIsClosedEvent.type,
        EventMode.immediateCN);

    try {
      // The query manager receives the whole settings map; any failure is wrapped as a
      // ManagementException with message 588.
      BpmQueryManager bqm = new BpmQueryManager(initialSettings);
      BpmQueryManagerFactory.set(bqm);
    } catch (Exception ex) {
      throw new ManagementException(Msg.def.get(588), ex);
    }

    // Stays null when the key is absent; no default is applied.
    eventPublisherServiceName =
        (String) initialSettings.get("EventPublisherServiceName");

    ExportedEventsUtils.init();

    // FocusManagerForServerSide is an inner class, so it is bound to this instance.
    FocusManagerFactory.setFocusManager(new FocusManagerForServerSide());

    Boolean validateDataPathsContextBool =
        (Boolean) initialSettings.get("ValidateDataPathsContext");
    // Only a present key overrides ProcExecutor's existing value.
    if (validateDataPathsContextBool != null) {
      ProcExecutor.validateDataPathsContext = validateDataPathsContextBool;
    }

    String coreJdbcResourceName = (String) initialSettings.get(CORE_JDBC_RESOURCE_NAME);
    FocusObjectHelper.init(coreJdbcResourceName);

    Boolean useCrmSerializerBool = (Boolean) getFromConfig(initialSettings,
        USE_CRM_SERIALIZER_NAME, Boolean.class, Boolean.FALSE);

    s_UseCrmSerializer = useCrmSerializerBool;

    // The transaction-logging type for fault snapshots is parsed by DataManagerCls's config helper
    // from the RecordTransactionContentsInFaults key.
    FaultSnapshot.setTxnLoggingForFaults(
        DataManagerCls.getTxnLogAnlyTypeValFromConfig(initialSettings,
            recordTransactionContentsInFaultsStringCN));
    Boolean createTimeBombs =
        (Boolean) getFromConfig(initialSettings, createTBsCN, Boolean.class, Boolean.TRUE);

    createTBs = createTimeBombs;
  }

  /**
   * Management attribute backed by FaultSnapshot's static setting, the same one the constructor
   * fills from RecordTransactionContentsInFaults.
   */
  public TransactionLogAnalysisType getTransactionLogAnalysisType() {
    return FaultSnapshot.getTxnLoggingForFaults();
  }


  public void setTransactionLogAnalysisType(final TransactionLogAnalysisType value) {
    FaultSnapshot.setTxnLoggingForFaults(value);
  }


  /**
   * These query operations delegate to the BpmQueryManager that the constructor installs and
   * unregister clears.
   */
  public String displayCustomizedQueries() {
    return BpmQueryManagerFactory.get().displayCustomizedQueries();
  }

  public String dumpBpmQueries() {
    return BpmQueryManagerFactory.get().dumpBpmQueries();
  }

  public boolean isQueryLogEnabled() {
    return BpmQueryManagerFactory.get().isQueryLogEnabled();
  }

  public void setQueryLogEnabled(boolean val) {
    BpmQueryManagerFactory.get().setQueryLogEnabled(val);
  }

  public boolean isQueryCustomizationEnabled() {
    return BpmQueryManagerFactory.get().isQueryCustomizationEnabled();
  }

  public void setQueryCustomizationEnabled(boolean val) {
    BpmQueryManagerFactory.get().setQueryCustomizationEnabled(val);
  }

  /**
   * Strict form: a missing key combined with a null default is an error.
   */
  private Object getFromConfig(HashMap config, String key, Class desiredClass, Object defaultValue) {

    return getFromConfig(config, key, desiredClass, defaultValue, false);
  }

  // A string value for a non-string setting is taken as a class name: it yields the
  // Class itself when a Class is wanted, otherwise a new instance of it.
  private Object getFromConfig(HashMap config, String key, Class desiredClass, Object defaultValue,
      boolean isNullOkForDefault) {
    // An empty string counts as absent. For example, LockerClass = "mellano.bpm.LockerCls" with
    // desiredClass Locker produces a new instance through the no-argument constructor.
    Object o = config.get(key);
    if (o != null && !"".equals(o)) {
      // The exact String class is tested. When a String is wanted, the string is returned
      // unchanged.
      if (o.getClass() == String.class && desiredClass != String.class) {
        String className = (String) o;
        if (desiredClass == Class.class) {
          try {
            o = Class.forName(className);
          } catch (Exception e) {
            String msg = Msg.def.get(325, className, key, serviceNameCN);
            throw new EpiIllegalStateException(msg, e);
          }
        } else {
          try {
            o = Class.forName(className).newInstance();
          } catch (Exception e) {
            String msg = Msg.def.get(375, key, className);
            throw new EpiIllegalStateException(msg, e);
          }
        }
      } else if (!desiredClass.isAssignableFrom(o.getClass())) {
        String msg =
            Msg.def.get(655, key, desiredClass.getName(), o.getClass().getName());
        throw new EpiIllegalStateException(msg);
      }
      return o;
    }
    // The default is returned as given, and null is allowed only when isNullOkForDefault is true.
    if (defaultValue == null && !isNullOkForDefault) {
      String msg = Msg.def.get(497, key);
      throw new EpiIllegalStateException(msg);
    }
    return defaultValue;
  }

  static long getSuspendStatusRefresh() {
    return suspendStatusRefresh;
  }

  /**
   * Class.toString adds a kind prefix, giving for example "class mellano.bpm.LockerCls" rather
   * than the bare name.
   */
  public String getBusProcManagerClass() {
    return BusProcManagerFactory.get().getClass().toString();
  }

  public String getProcInstManagerClass() {
    return ProcInstManagerFactory.get().getClass().toString();
  }

  public String getIdGeneratorClass() {
    return IdGeneratorFactory.get().getClass().toString();
  }

  public String getLockerClass() {
    return LockerFactory.get().getClass().toString();
  }

  public String getTimeCalculatorClass() {
    return TimeCalculatorFactory.get().getClass().toString();
  }

  /**
   * The sanity check runs only when assertions are enabled; then a call from outside endDataIntern
   * fails with an AssertionError.
   */
  public static boolean doDynamicInstantiation_() {

    assert (dynamicInstantiationSanityCheck());

    return doDynamicInstantiation;
  }

  private static boolean doOptimisticLocking_() {
    return doOptimisticLocking;
  }

  /**
   * Mode table: PessimisticLockingStaticInstantiation clears both flags;
   * PessimisticLockingDynamicInstantiation keeps dynamic instantiation but turns optimistic
   * locking off; OptimisticLockingDynamicInstantiation keeps both. Any other value leaves both
   * true.
   */
  public static void setEngineMode_(EngineMode engineMode) {
    boolean dynInst = true;
    boolean engineTrns = true;
    boolean multiStep = true;

    switch (engineMode.value) {
      case EngineMode.PessimisticLockingStaticInstantiationEnumValCN:
        dynInst = false;
        engineTrns = false;
        multiStep = false;
        break;

      case EngineMode.PessimisticLockingDynamicInstantiationEnumValCN:
        dynInst = true;
        engineTrns = false;
        multiStep = true;
        break;

      case EngineMode.OptimisticLockingDynamicInstantiationEnumValCN:
        dynInst = true;
        engineTrns = true;
        multiStep = true;
        break;

      default:
        break;
    }

    doDynamicInstantiation = dynInst;
    doOptimisticLocking = engineTrns;

    // Optimistic locking requires per-session caching of StepInst, and pessimistic locking forbids
    // it. By the time a mismatch throws, the flags and LockPolicy.sgl have already been replaced.
    boolean isPsc = CacheUtility.isPerSessionCaching(StepInst.class);

    if (doOptimisticLocking) {
      LockPolicy.sgl = new LockPolicyOptimistic();
      if (!isPsc) {
        String msg = Msg.def.get(569, engineMode.toString());
        throw new EpiIllegalStateException(msg);
      }
    } else {
      LockPolicy.sgl = new LockPolicyPessimistic();
      if (isPsc) {
        String msg =
            Msg.def.get(570, engineMode.toString());
        throw new EpiIllegalStateException(msg);
      }

    }
    // engineTrns equals doOptimisticLocking here; forceSet replaces any installed locker, which is
    // what the constructor's assertion relies on.
    if (engineTrns) {
      LockerFactory.forceSet(new LockerDoNothing());
    }

  }

  /**
   * Swaps the pessimistic policy held by LockPolicyOptimistic and returns the previous one, so a
   * caller can restore it afterwards.
   */
  public static LockPolicyPessimistic setLockPolicy_(LockPolicyPessimistic newSgl) {

    LockPolicyPessimistic priorSgl = LockPolicyOptimistic.setPessiPolicy(newSgl);
    return priorSgl;

  }

  public static void setDynamicAlarmInstClass_(Class cls) {
    dynamicAlarmInstClass = cls;
  }

  /**
   * Throws message 410 while the class is null, for example after setDynamicAlarmInstClass_(null).
   */
  public static Class getDynamicAlarmInstClass_() {
    Class retval = dynamicAlarmInstClass;
    if (retval == null) {
      String msg = Msg.def.get(410);
      throw new EpiIllegalStateException(msg);
    }
    return retval;
  }

  /**
   * Guard for compatibility entry points: it throws message 356, naming the setting, unless
   * AllowBpaCompatibilityCalls is on.
   */
  public static void requireBpaCompatibility() {
    if (!allowBpaCompatibilityCalls) {
      String s = Msg.def.get(356, "AllowBpaCompatibilityCalls");
      throw new EpiIllegalStateException(s);
    }
  }

  /**
   * Returns the previous value so a caller can restore it after a temporary change.
   */
  public static boolean setBpaCompatibility_(boolean isCompatible) {
    boolean retval = allowBpaCompatibilityCalls;
    allowBpaCompatibilityCalls = isCompatible;
    return retval;
  }

  public static boolean getBpaCompatibility_() {
    return allowBpaCompatibilityCalls;
  }

  public static boolean getBpaEventCompatibility() {
    return fireBpaCompatibilityEvents;
  }

  public static void setBpaEventCompatibility(boolean isEnabled) {
    fireBpaCompatibilityEvents = isEnabled;
  }

  public static boolean getAllowCpmProcessExecution() {
    return allowCpmProcessExecution;
  }

  public static void setAllowCpmProcessExecution(boolean isEnabled) {
    allowCpmProcessExecution = isEnabled;
  }

  public static int getMaxMissingRemoteProcInstRetries() {
    return maxMissingRemoteProcInstRetries;
  }

  /**
   * Only the constructor changes these, when ShutDownDelayTime is present; shutdown reads both.
   */
  private static boolean doShutdown = false;
  private static int shutDownDelayTime = 0;

  public static int getshutDownDelayTime() {
    return shutDownDelayTime;
  }

  public static int getMonitorMaxGridSize() {
    return monitorMaxGridSize;
  }

  public static void setMonitorMaxGridSize(int monitorMaxGridSize) {
    ConfigCls.monitorMaxGridSize = monitorMaxGridSize;
  }

  /**
   * Pairs a replacement method's name and signature with the older method it supersedes, plus the
   * message to throw when a subclass overrides only the old one.
   */
  static class ObsoleteMethodInfo {
    private String errorMsg;
    private String newMethName;
    private Class[] newSig;
    private String oldMethName;
    private Class[] oldSig;

    public ObsoleteMethodInfo(String errorMsg, String newMethName, Class[] newSig,
        String oldMethName, Class[] oldSig) {
      this.errorMsg = errorMsg;
      this.newMethName = newMethName;
      this.newSig = newSig;
      this.oldMethName = oldMethName;
      this.oldSig = oldSig;

    }
  }

  /**
   * The class is recorded before checking, so even a class that fails is not checked again. The
   * new method must be public on userCls, or message 496 is thrown. A subclass fails when the new
   * method is still declared by bpmConcreteCls but the old one is declared elsewhere, meaning only
   * the old method was overridden. A missing old method is ignored.
   */
  static void checkForObsoleteBpaSubclass(Class userCls, Class bpmConcreteCls,
      ObsoleteMethodInfo[] methodInfoList) {
    if (validatedClasses.contains(userCls)) {
      return;
    }
    validatedClasses.add(userCls);

    assert (bpmConcreteCls.isAssignableFrom(userCls)) : "The user class \"" + userCls.getName()
        + "\" is not a subclass of \"" + bpmConcreteCls.getName() + "\"";

    int num = methodInfoList.length;
    for (int i = 0; i < num; i++) {
      ObsoleteMethodInfo info = methodInfoList[i];

      String errorMsg = info.errorMsg;
      String newMethName = info.newMethName;
      Class[] newSig = info.newSig;
      String oldMethName = info.oldMethName;
      Class[] oldSig = info.oldSig;

      Method newMeth = null;
      try {
        newMeth = userCls.getMethod(newMethName, newSig);
      } catch (NoSuchMethodException e) {
        String msg = Msg.def.get(496, bpmConcreteCls.getName(), userCls.getName());
        throw new EpiIllegalStateException(msg, e);
      }
      try {
        Method oldMeth = userCls.getMethod(oldMethName, oldSig);
        if (newMeth.getDeclaringClass() == bpmConcreteCls
            && oldMeth.getDeclaringClass() != bpmConcreteCls) {
          throw new EpiIllegalStateException(errorMsg);
        }
      } catch (NoSuchMethodException e) {
      }
    }
  }

  /**
   * The first call decides for the life of the process, based on whether DbUtil's connector is a
   * CboConnector at that moment.
   */
  public static boolean isUsingCboConnectorForBpmTables() {
    if (s_UsingCboConnectorForBpmTablesCN == null) {
      if (DbUtil.getConnector() instanceof CboConnector) {
        s_UsingCboConnectorForBpmTablesCN = Boolean.TRUE;
      } else {
        s_UsingCboConnectorForBpmTablesCN = Boolean.FALSE;
      }
    }
    return s_UsingCboConnectorForBpmTablesCN.booleanValue();
  }

  public static boolean isClarifyProcMgrExprCompatibilityEnabled() {
    return enableCPMExprCompatibility;
  }

  /**
   * Shuts the CBO helper down if one is installed. When ShutDownDelayTime was configured, it also
   * updates root statuses through the lock policy and then sleeps that many milliseconds; an
   * interrupt only ends the sleep early.
   */
  protected void shutdown() {

    if (CboHelperFactory.isSet()) {
      CboHelperFactory.get().shutdown();
    }
    if (doShutdown) {
      LockPolicy.sgl.updateRootStatusesForShutdown();
      try {
        java.lang.Thread.sleep(shutDownDelayTime);
      } catch (InterruptedException e) {
      }
    }

  }

  /**
   * Clears the factories the constructor filled and the status keeper. LockerFactory is cleared
   * only in pessimistic mode; under optimistic locking it holds the do-nothing locker that
   * setEngineMode_ forced.
   */
  public void unregister() {
    ProcInstManagerFactory.setNull();
    IdGeneratorFactory.setNull();
    if (!doOptimisticLocking) {
      LockerFactory.setNull();
    }
    TimeCalculatorFactory.setNull();

    TestTagGeneratorFactory.setNull();

    BpmQueryManagerFactory.setNull();

    LockPolicy.sgl.uninitStatusKeeper();
  }


  /**
   * Taken from EventPublisherServiceName in the constructor; stays null when that key is absent.
   */
  private static String eventPublisherServiceName = null;

  public static String getEventPublisherServiceName() {
    return eventPublisherServiceName;
  }

  private class FocusManagerForServerSide implements FocusManager {

    FocusManagerForServerSide() {
    }

    /**
     * The CRM kind goes through CboHelperFactory, so it needs an installed helper; any kind not
     * listed throws message 336.
     */
    public Focus createFocus(FocusKind pFocusKind, String pFocusType, String pathId) {
      final FocusKind focusKind = pFocusKind;
      final String focusType = pFocusType;
      switch (focusKind.value) {
        case FocusKind.crmSchemaEnumValCN:
          return CboHelperFactory.get().newCrmFocus(focusType, pathId);

        case FocusKind.jdbcEnumValCN:
          return new JdbcFocus(focusType, pathId);

        case FocusKind.rootContextEnumValCN:
          return new RootContextFocus(focusType, pathId);

        case FocusKind.typedMapEnumValCN:
          return new TypedMapFocus(focusType, pathId);

        case FocusKind.serializableRootContextEnumValCN:
          return new SerializableRootContextFocus(focusType, pathId);


        default:
          {
            String m = Msg.def.get(336, "" + focusKind);
            throw new EpiIllegalArgumentException(m);
          }
      }
    }


    /**
     * Dispatches on the first character: R, J, C and S parse the matching focus type, and M yields
     * null. A null string leaves firstChar at 0, which falls to the default and throws message
     * 457.
     */
    public Focus valueOf(String focusString) {
      char firstChar = 0;
      if (focusString != null) {
        firstChar = focusString.charAt(0);
      }

      switch (firstChar) {
        case ('R'):
          return RootContextFocus.fromString(focusString);

        case ('M'):
          return null;

        case ('J'):
          return JdbcFocus.fromString(focusString);

        case ('C'):
          return CboHelperFactory.get().newCrmFocusFromFocusString(focusString);

        case ('S'):
          return SerializableRootContextFocus.fromString(focusString);


        default:
          {
            String m = Msg.def.get(457, focusString);
            throw new EpiIllegalArgumentException(m);
          }
      }
    }


  }

  /**
   * Both are package-private views of flags that the constructor sets from UseCrmObjectSerializer
   * and CreateTimeBombs.
   */
  static boolean isUsingCrmSerializer() {
    return s_UseCrmSerializer;
  }

  static boolean getCreateTBs() {
    return createTBs;
  }

  // True only when called from within BusinessProcess.endDataIntern.
  private static boolean dynamicInstantiationSanityCheck() {

    // Every frame of the current stack is scanned, not only the direct caller. The match is a
    // substring test on each frame's text, so any frame whose text contains that qualified name
    // counts.
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    for (int i = 0; i < stackTrace.length; i++) {
      if (stackTrace[i].toString().indexOf("mellano.bpm.BusinessProcess.endDataIntern") >= 0) {
        return true;
      }
    }
    return false;
  }
}
