/*
 * Lists or installs process archives: jar files whose first entry after META-INF is
 * process-class-data.xml, followed for each process by a definition XML, a class pack and an
 * optional SVG. It can also build such an archive from emitted files first. Both main and the
 * private static deploy call go, which parses the options, writes any new archive, then walks each
 * archive with an ArchiveVisitor. doVisit turns each definition into BPM_PROCESS, BPM_STEP and
 * BPM_ALARM records, and sendProcessToDbIntern inserts or updates them. A BpmIds snapshot of the
 * database is updated after each process, and writeArchiveItemsToDb commits once or rolls
 * everything back.
 */
package mellano.bpm;

import mellano.bpm.intermed.AlarmIntermed;
import mellano.bpm.intermed.BPM_ALARM;
import mellano.bpm.intermed.BPM_ALARM_EDIT;
import mellano.bpm.intermed.BPM_PROCESS;
import mellano.bpm.intermed.BPM_PROCESS_EDIT;
import mellano.bpm.intermed.BPM_STEP;
import mellano.bpm.intermed.BPM_STEP_EDIT;
import mellano.bpm.intermed.BaseIntermed;
import mellano.bpm.intermed.DeployedAlarmIntermed;
import mellano.bpm.intermed.DeployedProcessIntermed;
import mellano.bpm.intermed.DeployedStepIntermed;
import mellano.bpm.intermed.DeploymentStatus;
import mellano.bpm.intermed.EditedAlarmIntermed;
import mellano.bpm.intermed.EditedProcessIntermed;
import mellano.bpm.intermed.EditedStepIntermed;
import mellano.bpm.intermed.ProcessIntermed;
import mellano.bpm.intermed.QueryHelper;
import mellano.bpm.intermed.StepIntermed;
import mellano.core.objidgen.ObjidGenerator;
import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.appserver.SimpleAppServerInfo;
import mellano.epi.codegen.CommandFile;
import mellano.epi.codegen.TempFileHelper;
import mellano.epi.datamanager.Cursor;
import mellano.epi.datamanager.Intermediate;
import mellano.epi.datamanager.clarify.ClarifyConnection;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.datamanager.jdbc.JdbcIntermediate;
import mellano.epi.datamanager.jdbc.LocalTxnConnectorWrapper;
import mellano.epi.datamanager.jdbc.SimpleDataSource;
import mellano.epi.datamanager.jdbc.StringTruncator;
import mellano.epi.error.AssertionException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerCls;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.log.Log;
import mellano.epi.log.LogLevel;
import mellano.epi.log.LogManager;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.AttributeAccessor;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.ArgsParser;
import mellano.epi.util.Base64;
import mellano.epi.util.IoUtil;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.util.ResourceCloseUtil;
import mellano.epi.util.TimeManagerFactory;
import mellano.epi.util.TwoKeyMap;
import mellano.epi.util.params.IntegerHolder;
import mellano.epi.util.params.StringHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;
import javax.sql.DataSource;
import javax.transaction.Status;
import javax.transaction.UserTransaction;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Responsible for writing archive data to an APM database. 
 */
public class ArchiveInstaller {

  /**
   * Logger used only for warnings (signature checks, session creation, truncators not built under
   * a J2EE transaction); every use is guarded by canLogWarning.
   */
  private static final Log s_Log = LogManagerFactory.get().find(ArchiveInstaller.class); 

  /**
   * Byte values for the boolean columns: 1 for true, 0 for false. They are reused for IS_PRIVATE,
   * IS_REFERENCE, SUPPRESSES_VFY_ERRORS and SUBPROCESS_SEARCH_PKG.
   */
  private static final Byte s_trueByteCN = JdkCompatibilityHelperFactory.get().makeByte((byte)1);
  private static final Byte s_falseByteCN = JdkCompatibilityHelperFactory.get().makeByte((byte)0);
  /**
   * Bit tested against adp_header.flags in doClfyTablesExist; the schema counts as CRM only when
   * this bit is set, so flags 0x2001 give true and 0x0001 give false.
   */
  private static final long DBFLAGS_CRM_SCHEMA = 0x2000;
  public static final int CONN_TIMEOUT_MILLIS = 10000;
  /**
   * isProductionDatabase treats the database as production when this query returns no row, and as
   * non-production as soon as one row exists.
   */
  public static final String PRODUCTION_DB_QUERY = "select objid from table_config_itm where name = 'ApmNonProduction'";
  /**
   * Written to UPDATE_WHO of every parsed process; the value is "unknown" when the user.name
   * property is not set.
   */
  private static final String userCN = System.getProperty("user.name", "unknown");
  /**
   * Preset on every parsed process before its attributes are visited, so a CreationTime attribute
   * in the definition replaces it.
   */
  private static final Timestamp defaultCreationTimeCN = new Timestamp(949381200000L);
  /**
   * Assignee type and process type preset on each process, and the assignee type on each step,
   * until the definition supplies its own values.
   */
  private static final Byte defaultAssigneeTypeCN = 
    JdkCompatibilityHelperFactory.get().makeByte((byte)AssigneeType.noneCN.value);
  private static final Byte defaultProcessTypeCN =
    JdkCompatibilityHelperFactory.get().makeByte((byte)ProcessType.heavyServerCN.value);
  /**
   * Tag names of process-class-data.xml: buildSubclassData writes them, and loadClassData and
   * DatabaseAtr.addAtrMaps read them back.
   */
  private static final String bpmClassDataTagCN = "process-class-data";
  private static final String procClassDataTagCN = "proc-class";
  private static final String stepClassDataTagCN = "step-class";
  private static final String alarmClassDataTagCN = "alarm-class";
  private static final String atrClassDataTagCN = "database-atr";
  private static final String atrJavaNameTagCN = "name";
  private static final String atrDatabaseNameTagCN = "database-name";
  /**
   * loadClassData rejects an archive whose class-data root carries no version attribute, or a
   * version other than exactly "2.0".
   */
  private static final String archiveFormatVersionAtr = "version";
  private static final String archiveFormatVersionVal = "2.0";

  /**
   * Scratch buffer and byte stream shared by jarEntryToString and jarEntryToBytes. Each call
   * resets bos, so only the copy returned by toString or toByteArray survives the next call.
   */
  private byte[] buffer = new byte[32 * 1024];
  private ByteArrayOutputStream bos = new ByteArrayOutputStream();
  /**
   * Built once in the constructor and reused for the class-data XML and for every process
   * definition of every archive read by this instance.
   */
  private DocumentBuilder parser;
  /**
   * Column length handed to each StringTruncator built in Truncators.
   */
  private static final int DEFAULT_DESCRIPTION_LENGTH = 512;

  // Attribute names of BusinessProcess as written in the process definition XML.
  private static final String BusinessProcess_Id = Attribute.requireAttribute(BusinessProcess.class, "Id").getName();
  private static final String BusinessProcess_Name = Attribute.requireAttribute(BusinessProcess.class, "Name").getName();
  private static final String BusinessProcess_SaveCount = Attribute.requireAttribute(BusinessProcess.class, "SaveCount").getName();
  private static final String BusinessProcess_Description = Attribute.requireAttribute(BusinessProcess.class, "Description").getName();
  private static final String BusinessProcess_Type = Attribute.requireAttribute(BusinessProcess.class, "Type").getName();
  private static final String BusinessProcess_Category = Attribute.requireAttribute(BusinessProcess.class, "Category").getName();
  private static final String BusinessProcess_OwningProcessId = Attribute.requireAttribute(BusinessProcess.class, "OwningProcessId").getName();
  private static final String BusinessProcess_IsReferenceProcess = Attribute.requireAttribute(BusinessProcess.class, "ReferenceProcess").getName();
  private static final String BusinessProcess_CreationTime = Attribute.requireAttribute(BusinessProcess.class, "CreationTime").getName();
  private static final String BusinessProcess_FocusKind = Attribute.requireAttribute(BusinessProcess.class, "FocusKind").getName();
  private static final String BusinessProcess_FocusType = Attribute.requireAttribute(BusinessProcess.class, "FocusType").getName();
  private static final String BusinessProcess_SuppressesVerifyErrors = Attribute.requireAttribute(BusinessProcess.class, "SuppressesVerifyErrors").getName();
  private static final String BusinessProcess_AssigneeType = Attribute.requireAttribute(BusinessProcess.class, "AssigneeType").getName();
  private static final String BusinessProcess_AssigneeExpr = Attribute.requireAttribute(BusinessProcess.class, "AssigneeExpr").getName();
  private static final String BusinessProcess_Status = Attribute.requireAttribute(BusinessProcess.class, "Status").getName();
  private static final String BusinessProcess_DefinitionVersion = Attribute.requireAttribute(BusinessProcess.class, "DefinitionVersion").getName();
  private static final String BusinessProcess_Duration = Attribute.requireAttribute(BusinessProcess.class, "Duration").getName();
  private static final String BusinessProcess_PackageName = Attribute.requireAttribute(BusinessProcess.class, "PackageName").getName();
  private static final String BusinessProcess_StrCats =  Attribute.requireAttribute(BusinessProcess.class, "StrCats").getName();

  // Attribute names of Step
  private static final String Step_Id = Attribute.requireAttribute(Step.class, "Id").getName();
  private static final String Step_Name = Attribute.requireAttribute(Step.class, "Name").getName();
  private static final String Step_AssigneeType = Attribute.requireAttribute(Step.class, "AssigneeType").getName();
  private static final String Step_AssigneeExpr = Attribute.requireAttribute(Step.class, "AssigneeExpr").getName();
  private static final String Step_ForecastDuration = Attribute.requireAttribute(Step.class, "ForecastDuration").getName();
  private static final String Step_StrCatItems = Attribute.requireAttribute(Step.class, "StrCatItems").getName();
  private static final String Step_Type = Attribute.requireAttribute(Step.class, "Type").getName();
  private static final String Step_Description = Attribute.requireAttribute(Step.class, "Description").getName();
  private static final String Step_StartFunc = Attribute.requireAttribute(Step.class, "StartFunc").getName();
  private static final String Step_Showpage = Attribute.requireAttribute(Step.class, "Showpage").getName();
  private static final String Step_ServiceCall = Attribute.requireAttribute(Step.class, "ServiceCall").getName();
  private static final String Step_StepReference = Attribute.requireAttribute(Step.class, "StepReference").getName();
  
  // Attribute names of SubprocessStep
  private static final String SubprocessStep_ProxiedProcessBaseName = Attribute.requireAttribute(SubprocessStep.class, "ProxiedProcessBaseName").getName();
  private static final String SubprocessStep_ProxiedProcessPackage = Attribute.requireAttribute(SubprocessStep.class, "ProxiedProcessPackage").getName();
  private static final String SubprocessStep_ProxiedProcessSearchPackage = Attribute.requireAttribute(SubprocessStep.class, "ProxiedProcessSearchPackage").getName();
  private static final String SubprocessStep_ProxiedProcessVersion = Attribute.requireAttribute(SubprocessStep.class, "ProxiedProcessVersion").getName();
  
  // Attribute names of Alarm
  private static final String Alarm_Id = Attribute.requireAttribute(Alarm.class, "Id").getName();
  private static final String Alarm_TriggerStep = Attribute.requireAttribute(Alarm.class, "TriggerStep").getName();
  private static final String Alarm_TargetStep = Attribute.requireAttribute(Alarm.class, "TargetStep").getName();
  private static final String Alarm_Duration = Attribute.requireAttribute(Alarm.class, "Duration").getName();

  // Attribute names of StepReference
  private static final String StepReference_RefProcName = Attribute.requireAttribute(StepReference.class, "RefProcName").getName();
  private static final String StepReference_RefProcVersion = Attribute.requireAttribute(StepReference.class, "RefProcVersion").getName();
  private static final String StepReference_RefStepName = Attribute.requireAttribute(StepReference.class, "RefStepName").getName();
  
  /**
   * Null when the intermediate classes have no FORECAST_DURATION_SEC attribute. Duration
   * attributes are then ignored by parseProcess and parseStep, and
   * removeCrmAttributesIfNonexistent skips that check.
   */
  private static final AttributeAccessor s_StepForecastDurationSecAccessor = getStepForecastDurationSecAccessor();
  private static final AttributeAccessor s_ProcForecastDurationSecAccessor = getProcForecastDurationSecAccessor();
  private static final String s_CrmScriptDevState = "0";
  /**
   * Checked by handleLicenseCheckForProcess: the server key for process type 2, the client key for
   * process type 0.
   */
  private static final String SERVER_PROCESS_LICENSE_KEY = "UNIV_PM";
  private static final String CLIENT_PROCESS_LICENSE_KEY = "UNIV_SPE";

  /**
   * Set by -testers, replaced by "*" with -alltesters and cleared in scatter mode. It is written
   * to VALID_TESTERS of every process deployed in test mode.
   */
  private String validTesters = null;
  private boolean m_allTesters = false;
  private boolean isScatterMode = false;
  /**
   * Results of getDeploymentMode; visitArchiveDataItem only tells deployTestCN apart from the
   * other values.
   */
  private static final int deployTestCN = 0;
  private static final int deployBothCN = 1;
  private static final int deployNormallyCN = 2;

  /**
   * The key set of each of these three maps decides whether doVisit treats an object element as a
   * process, a step or an alarm. The inner maps send unhandled attributes to custom columns.
   */
  private Map procClsName2AtrMapMap = new HashMap();  // class name -> map of attribute name -> DatabaseAtr
  private Map stepClsName2AtrMapMap = new HashMap();
  private Map alarmClsName2AtrMapMap = new HashMap();
  /**
   * When set, go takes the XML, class and SVG directories of each -proc name from this map instead
   * of from -xmlDir, -classesDir and -svgDir.
   */
  private Map<String, ProcessEmitInfo> procName2EmitDirsMap = null;
  private boolean isBeingQuiet = false;
  private boolean isForcingOverwrites = false;
  private boolean shouldExitAtEnd = true;
  /**
   * Assigned in writeArchiveItemsToDb from the caller's ids, or freshly read from the database.
   */
  private BpmIds idSet = null;
  private boolean doList = false;
  /**
   * Both flags are forced true for listing, for -slc and for a non-CRM schema. Otherwise they hold
   * the result of the license check.
   */
  private boolean haveServerProcessLicense = false;
  private boolean haveClientProcessLicense = false;
  /**
   * A throwable from a failed license check is kept rather than thrown, so
   * handleLicenseCheckForProcess can chain it into the error of the first process that needs that
   * license.
   */
  private Throwable m_ServerLicenseCheckFailure;
  private Throwable m_ClientLicenseCheckFailure;
  private boolean m_inClarify = false;
  /**
   * Set by -slc; it makes go treat both licenses as present without checking them.
   */
  private boolean s_Slc = false;
  /**
   * Temporary archive built by go when no archive was named. The finally block of the private
   * static deploy deletes it.
   */
  private File m_FileToDeleteBeforeExiting = null;
  /**
   * Cached result of isProductionDatabase; it stays null until the first query.
   */
  private Boolean m_isProductionDB;
  private boolean m_simpleCompare = false;

  /**
   * Built once per loaded class and reused by later runs. s_Truncators comes from initialize or
   * from the first go that writes outside a J2EE transaction; s_EditTruncators comes from the
   * first sendProcessToDb call.
   */
  private static Truncators s_Truncators;
  private static Truncators s_EditTruncators;
  /**
   * Set by -forceSignatureCheck. Because it is static, it stays set for later runs in the same JVM
   * and makes every archive's signature be checked and logged.
   */
  private static boolean s_ForceSignatureCheck = false;

  // Encoding written into the APM-FILE-ENCODING manifest attribute of created archives.
  private static String s_CharsetName = Charset.defaultCharset().name();
  /**
   * Stored as DIAGRAM when a process in an archive has no .svg entry. The constructor turns off
   * external DTD loading, so the DOCTYPE here is not fetched.
   */
  private static String dummySvgText = 
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
    "<!DOCTYPE svg PUBLIC '-//W3C//DTD SVG 1.0//EN' " + 
    "'http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd'>" +
    "<svg><!-- Dummy SVG diagram for lite server process. --></svg>";

  /**
   * isDeployedProcessTransient looks for this exact text, ignoring case, inside the definition. An
   * attr with a different spacing, such as name = "Transient", does not match.
   */
  private static final String TransientStr =
    "<attr name=\"Transient\">true</attr>";

  /**
   * With "-dumpUsage file" it writes the usage HTML and exits with 0; a lone -dumpUsage falls
   * through to go. Otherwise it runs go with no connection and no archive stream, printing the
   * response unless quiet. It exits with 1 on any throwable and with 0 otherwise, unless -noexit
   * cleared shouldExitAtEnd.
   */
  public static void main(String[] args) 
  { 
    boolean shouldExit = true;
    try {

      if (args.length > 1 && args[0].equalsIgnoreCase("-dumpUsage")) {
        dumpUsage(args[1]);
        System.exit(0);
      }
      ArchiveInstaller me = new ArchiveInstaller();
      String response = me.go(args, null, null, null);
      // shouldExit is only copied after go returns. If go throws, the JVM exits with 1 even when
      // -noexit was given.
      shouldExit = me.shouldExitAtEnd;

      if( !me.isBeingQuiet )
      {
        System.out.println(response);
      }
      
    } catch (IncompatibleProcessChangesExceptions e) {
      // The wrapped message lists every incompatible change collected over all archives, one per
      // line.
      String msg = Msg.def.get(170, e.getExceptionsAsString());
      ArchiveInstallerException ex = new ArchiveInstallerException(msg, e);
      ex.printStackTrace();
      if (shouldExit) {
        System.exit(1);
      }
      
    } catch (Throwable t) {
      
      t.printStackTrace();
      
      if( shouldExit ) {
        System.exit(1);
      }
      
      return;
    }
    
    if (shouldExit) {
      System.exit(0);
    }
  }
  
  /**
   * Builds a non-validating parser that resolves no external general or parameter entities and
   * loads no external DTD, so every archive XML is parsed from its own text only.
   */
  private ArchiveInstaller() throws Exception {
    DocumentBuilderFactory factory = 
      DocumentBuilderFactory.newInstance();
    factory.setValidating(false);
    // no external entities or external DTDs are resolved
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    this.parser = factory.newDocumentBuilder();
  }
  
  /**
   * Deploys the given archive data through the given database connection.
   * @param commandLine A command line, as would normally be supplied if this were
   *                    a Java application.
   * @return Standard output text of the archive installer.
   */
  public static String deploy(String[] commandLine, Connection dbConn, InputStream archiveData) throws ArchiveInstallerException
  {
    // Deploys through the given connection; the connection is wrapped in a ClarifyConnection
    // unless it already is one.
    return deploy(commandLine, null, dbConn, null, archiveData, null);
  }
  
  /**
   * Builds an archive from the emitted files of the given processes and deploys it
   * through the given database connection.
   * 
   * @param procName2EmitDirsMap keys are process names, values are instances of {@link ArchiveInstaller.ProcessEmitInfo}
   * @param dbConn
   * @throws ArchiveInstallerException
   */
  public static String deploy(String[] commandLine, Map<String, ProcessEmitInfo> procName2EmitDirsMap, Connection dbConn, BpmIds oldIdSet) throws ArchiveInstallerException
  {
    // The map supplies the emit directories; go builds a temporary archive from them, and
    // oldIdSet, when not null, is updated in place instead of being read from the database.
    return deploy(commandLine, procName2EmitDirsMap, dbConn, null, null, oldIdSet);
  }
  
  public static String deploy(String[] commandLine, DataSource dataSource, InputStream archiveData) throws ArchiveInstallerException
  {
    // Only the data source of the default JdbcConnector can be deployed to.
    JdbcConnector jdbcConn = DbUtil.getJdbcConnector();
    DataSource requiredDataSrc = jdbcConn.getDataSource();
    // A null argument skips this check and deploys to the default connector's data source, as the
    // two-argument deploy does.
    if (dataSource != null && !requiredDataSrc.equals(dataSource)) {
      String m = Msg.def.get(470, String.valueOf(requiredDataSrc), String.valueOf(dataSource));
      throw new ArchiveInstallerException(m);
    }
    return deploy(commandLine, null, null, jdbcConn, archiveData, null);
  }
  
  /**
   * Deploys the given archive data to the default data source.
   */
  public static String deploy(String[] commandLine, InputStream archiveData) throws ArchiveInstallerException
  { 
    return deploy (commandLine, (DataSource)null, archiveData);
  }

  public static boolean isServerLicenseValid() throws ArchiveInstallerException { 
    return isLicenseValid(SERVER_PROCESS_LICENSE_KEY);
  }
  
  public static boolean isClientLicenseValid() throws ArchiveInstallerException { 
    return isLicenseValid(CLIENT_PROCESS_LICENSE_KEY);
  }

  /**
   * Prepares a deployment inside a server. It requires a user transaction in the current session
   * that is active or marked for rollback. It drops the forecast-duration attributes whose columns
   * are absent, then builds s_Truncators through a local-transaction wrapper on the default
   * connector. Any failure is wrapped with message 443.
   */
  public static void initialize() throws ArchiveInstallerException
  {
    try {
      EpiSessionContext session = EpiSessionContext.getCurrentSession();
      UserTransaction userTxn = session.getUserTransaction();
      if( userTxn == null ) {
        String m = Msg.def.get(536);
        throw new ArchiveInstallerException(m);
      }
      
      int txnStatus = userTxn.getStatus();
      // Any other status, such as no transaction at all, is reported with its numeric value.
      if( txnStatus != Status.STATUS_ACTIVE && txnStatus != Status.STATUS_MARKED_ROLLBACK) {
        String m = Msg.def.get(463, String.valueOf(txnStatus));
        throw new ArchiveInstallerException(m);
      }
      
      JdbcConnector jdbcConn = DbUtil.getJdbcConnector();
      
      removeCrmAttributesIfNonexistent(jdbcConn);
      
      LocalTxnConnectorWrapper wrapper = LocalTxnConnectorWrapper.forConnectorToJ2eeDataSource(jdbcConn); 
      try {
        s_Truncators = Truncators.forDeploy(wrapper);
      } finally {
        try {
          wrapper.rollback();
          wrapper.cleanup();
        } catch (Throwable t) {
          // Do not log here.
        }
      }
      
    } catch( Exception e ) {
      String m = Msg.def.get(443);
      throw new ArchiveInstallerException(m, e);
    }
  }

  
  /**
   * Common path of the public deploy methods. A JdbcConnector takes precedence over a plain
   * connection; with neither, go must find the JDBC options on the command line.
   * IncompatibleProcessChangesExceptions, a private type, becomes an ArchiveInstallerException
   * that lists each change; any other exception is wrapped with a generic message.
   */
  private static String deploy(String[] commandLine, Map<String, ProcessEmitInfo> procEmitDirs, Connection connection, 
                               JdbcConnector jdbcConnector, InputStream archiveData, BpmIds deployIds) throws ArchiveInstallerException
  {
    Object o = connection;
    ArchiveInstaller me = null;
    try {
      
      me = new ArchiveInstaller();
      
      me.procName2EmitDirsMap = procEmitDirs;
 
      LocalTxnConnectorWrapper connWrapper = null;
      if (jdbcConnector != null) {
        connWrapper = LocalTxnConnectorWrapper.forConnectorToJ2eeDataSource(jdbcConnector);
      } else if (o != null) { 
      
        // A connection that already is a ClarifyConnection is used as is; any other connection is
        // wrapped first.
        if (! (o instanceof ClarifyConnection)) {
          o = new ClarifyConnection((Connection)o);
        }
        connWrapper = LocalTxnConnectorWrapper.forConnection((Connection)o);
      }
      return me.go(commandLine, connWrapper, archiveData, deployIds);
      
    } catch (IncompatibleProcessChangesExceptions e) {
      String msg = Msg.def.get(170, e.getExceptionsAsString());
      throw new ArchiveInstallerException(msg, e);
    } catch (Exception e) {
      String msg = Msg.def.get(308);
      throw new ArchiveInstallerException(msg, e);
    }
    finally {
      // Remove the temporary archive file, if one was created.
      try {
        // Runs after success and after failure, so a temporary archive never outlives the call; a
        // failed delete is ignored.
        if( me != null && me.m_FileToDeleteBeforeExiting != null &&
            me.m_FileToDeleteBeforeExiting.exists() ) {
          me.m_FileToDeleteBeforeExiting.delete();
        }
        
      } catch( Throwable t ) {
        // Do not log here.
        
      }
    }
  }
  
  /**
   * Parses the command line, then creates, lists or deploys archives accordingly.  
   */
  private String go(String[] args, LocalTxnConnectorWrapper jdbcConnWrapper, InputStream preparedArchiveData, BpmIds deployIds) throws Exception
  {
     StringBuffer response = new StringBuffer();
     // Arguments pass through CommandFile.process and ArgsParser, with "-credentials" handed to
     // the parser, before the loop below reads them.
     args = CommandFile.process(args);
     ArgsParser ap = new ArgsParser(args, "-credentials");
     args = ap.getProcessedArgs();
     // Writing is implied by a supplied connection wrapper, a supplied archive stream or a
     // -jdbcDriver option. Listing overrides it below.
     boolean isWritingToDb = (jdbcConnWrapper != null);
     List archiveDataItems = new ArrayList();
     if (preparedArchiveData != null) {
       archiveDataItems.add(new ArchiveData(preparedArchiveData));
       isWritingToDb = true;
     }
     List<String> procNames = new ArrayList<String>();
     String archiveToCreate = null;
     String jdbcDriver = null;
     String jdbcUrl = null;
     String user = null;
     String password = null;
     String notifyUrl = null;
     String notifyHost = null;
     String notifyPortStr = null;
     boolean onlyTestConnection = false;
     boolean isInsideEpi = false;
     boolean liteServerOnly = false;
     String xmlDir = null;
     String classesDir = null;
     String svgDir = null;

     // An option that takes a value reads it with ++i, so the value has to follow the option
     // directly.
     for (int i = 0; i < args.length; i++) {
        String arg = args[i];
        if (arg.equalsIgnoreCase("-proc")) {
           // Process names are used only when an archive is created; they select the files that go
           // into it.
           procNames.add(args[++i]);
        } else if (arg.equalsIgnoreCase("-create")) {
           archiveToCreate = args[++i];
           // The archive named by -create is also queued as input, so after writing it go lists or
           // deploys it in the same run.
           archiveDataItems.add(new ArchiveData(archiveToCreate));
        } else if (arg.equalsIgnoreCase("-charset")) {
          s_CharsetName = args[++i]; 
        } else if (arg.equalsIgnoreCase("-xmlDir")) {
           xmlDir = args[++i];
        } else if (arg.equalsIgnoreCase("-classesDir")) {
           classesDir = args[++i];
        } else if (arg.equalsIgnoreCase("-svgDir")) {
          svgDir = args[++i];
        } else if (arg.equalsIgnoreCase("-jdbcDriver")) {
           jdbcDriver = args[++i];
           isWritingToDb = true;
        } else if (arg.equalsIgnoreCase("-jdbcUrl")) {
           jdbcUrl = args[++i];
        }
        
        else if (arg.equalsIgnoreCase("-user")) {
           user = args[++i];
        } else if (arg.equalsIgnoreCase("-password")) {
           password = args[++i];
        } else if (arg.equalsIgnoreCase("-notify")) {
          // The value has the form host:port or host:port:contextRoot. For example, "srv:8080"
          // gives an http address on srv port 8080 with path apm-mgmt/BpmRefresh.jsp.
          // "srv:8443:/ctx" followed by -ssl gives https, port 8443 and path ctx/BpmRefresh.jsp.
          // Parts after the third are ignored.
          String notifyData = args[++i];
          String[] notifyParts = notifyData.split(":");
          if (notifyParts.length < 2) {
            String msg = getUsage() + "\n\n" + Msg.def.get(322, notifyData);
            throw new ArchiveInstallerException(msg);
          }
          notifyHost = notifyParts[0];
          notifyPortStr = notifyParts[1];
          
          try {
            // Only checks that the port is an integer; the parsed value is discarded and the text
            // is used as given.
            Integer.parseInt(notifyPortStr);
          } catch (NumberFormatException e) {
            String msg = getUsage() + "\n\n" + Msg.def.get(341, notifyPortStr);
            throw new ArchiveInstallerException(msg, e);
          }
          
          String notifyContextRoot = 
             (notifyParts.length > 2 ? notifyParts[2] : "apm-mgmt");
          
          // A leading slash is dropped so the built path has one separator before the context
          // root.
          if (notifyContextRoot.charAt(0) == '/') {
            notifyContextRoot = 
               notifyContextRoot.substring(1);
          }
          
          String protocol = "http";
          
          // optional "-ssl" right after the notify argument
          if (i + 1 < args.length && args[i + 1].equals("-ssl")) {
            i++;
            protocol = "https";
          }
          
          notifyUrl = protocol + "://" + 
             notifyHost + ":" + 
             notifyPortStr + "/" +
             notifyContextRoot + "/BpmRefresh.jsp";

       } else if (arg.equalsIgnoreCase("-testers")) {
          validTesters = args[++i];
       } else if (arg.equalsIgnoreCase("-alltesters")) {
          m_allTesters = true;
        } else if (arg.equalsIgnoreCase("-scatterMode")) {
           isScatterMode = true;
        } else if (arg.equalsIgnoreCase("-list")) {
           // Listing implies quiet, so main prints only the name and version lines written by the
           // list visitor.
           doList = true;
           isBeingQuiet = true;
        } else if (arg.equalsIgnoreCase("-force")) {
           isForcingOverwrites = true;
        } else if (arg.equalsIgnoreCase("-quiet")) {
           isBeingQuiet = true;
        } else if (arg.equalsIgnoreCase("-testConnection")) {
           onlyTestConnection = true;
        } else if (arg.equalsIgnoreCase("-insideEpi")) {
           isInsideEpi = true;
        } else if (arg.equalsIgnoreCase("-liteServerOnly")) {
           liteServerOnly = true;
        }
        else if (arg.equalsIgnoreCase("-procClass")) {
           // Registers a class with an empty attribute map. A later -procClassAtr for that class
           // fills the map, and a -procClassAtr before its -procClass throws in addDatabaseAtr.
           procClsName2AtrMapMap.put(args[++i], new HashMap());
        } else if (arg.equalsIgnoreCase("-stepClass")) {
           stepClsName2AtrMapMap.put(args[++i], new HashMap());
        } else if (arg.equalsIgnoreCase("-alarmClass")) {
           alarmClsName2AtrMapMap.put(args[++i], new HashMap());
        } else if (arg.equalsIgnoreCase("-procClassAtr")) {
           // The value has the form class:javaAttribute:column; see DatabaseAtr.
           addDatabaseAtr(procClsName2AtrMapMap, args[++i]);
        } else if (arg.equalsIgnoreCase("-stepClassAtr")) {
           addDatabaseAtr(stepClsName2AtrMapMap, args[++i]);
        } else if (arg.equalsIgnoreCase("-alarmClassAtr")) {
           addDatabaseAtr(alarmClsName2AtrMapMap, args[++i]);
        } 
        // Options meant for the launcher script; they and their values are skipped.
        else if (arg.equalsIgnoreCase("-extdir") ||
                 arg.equalsIgnoreCase("-extpath") ||
                 arg.equalsIgnoreCase("-asm_home") ||
                 arg.equalsIgnoreCase("-asm_template") ||
                 arg.equalsIgnoreCase("-conf_root") ||
                 arg.equalsIgnoreCase("-jvmopt")
                 ) {
           i++;
        } else if (arg.equalsIgnoreCase("-slc")) {
          s_Slc = true;
        } else if (arg.equalsIgnoreCase("-simpleCompare")) {
          m_simpleCompare  = true;
        } else if (arg.equalsIgnoreCase("-forceSignatureCheck")) {
          s_ForceSignatureCheck = true;
        } else if (arg.equalsIgnoreCase("-noexit")) {
          shouldExitAtEnd = false;
        } else {
           // Any other argument is taken as an archive path and has to exist at parse time.
           String fileName = args[i];
           File f = new File(fileName);
           if (! f.exists()) {
              String msg = getUsage() + "\n\n" + Msg.def.get(526, fileName);
              throw new ArchiveInstallerException(msg);
           }
           archiveDataItems.add(new ArchiveData(fileName));
        }
     }
     
     // Listing reads archives only, so any JDBC option with -list is refused.
     if (doList && ((jdbcDriver != null) || (jdbcUrl != null) ||
        (password != null) || (user != null))) {
        String msg = Msg.def.get(486);
        throw new ArchiveInstallerException(msg);
     }
     
     // Both tester options together are refused; the message echoes the processed argument list.
     if (m_allTesters && validTesters != null) {
        String msg = Msg.def.get(352, splice(args, " "));
        throw new ArchiveInstallerException(msg);
     }
     
     // Order matters. Scatter mode first drops explicit testers, then -alltesters sets "*". For
     // example, "-scatterMode -testers x" leaves null, while "-scatterMode -alltesters" leaves
     // "*".
     if (isScatterMode) { 
        validTesters =  null;
     }

     if (m_allTesters) {
        validTesters =  "*";
     }

     // Outside a server it installs empty app server info, a dummy event manager, a new session
     // and a log manager at warning level. Later code such as objid generation reads the current
     // session.
     if (!isInsideEpi) {
       // Outside of a server: put empty app server info, a dummy event manager,
       // a session and a log manager in place.
       AppServerInfoFactory.set(new SimpleAppServerInfo(Collections.EMPTY_MAP));
       EventManagerFactory.set(createDummyEventManager());
       
       EpiSessionContext sess = EpiSessionContext.create();
       sess.setCurrentSession();
       
       initLogManager();
     }
     
     if (doList) {
        
        // Listing needs at least one archive, named on the command line or with -create.
        if (archiveDataItems.size() < 1) {
          String msg = getUsage() + "\n\n" + Msg.def.get(466);
          throw new ArchiveInstallerException(msg);
        }
        
     } else if ((archiveToCreate == null) && (jdbcConnWrapper == null)) {
        
        // The first missing option is reported, in the order driver, URL, user, password.
        String missing = null;
        if( jdbcDriver == null ) {
          missing = "-jdbcDriver";
        } 
        else if( jdbcUrl == null ) {
          missing = "-jdbcUrl";
        }
        else if( user == null ) {
          missing = "-user";
        }
        else if( password == null ) {
          missing = "-password";
        }
            
        if (missing != null)
        {
          String msg = getUsage() + "\n\n" + Msg.def.get(467, missing);
          throw new ArchiveInstallerException(msg);
        }
     }
     
     // Probes the given password. On any failure it asks CboHelper for the database password; if
     // the helper cannot be loaded, the password stays as given.
     if (! isInsideEpi && isWritingToDb) { 
       // If the given password doesn't connect, let the CBO helper resolve it.
       try {
         Connection conn = getJdbcConnection(jdbcDriver, jdbcUrl, user, password);
         conn.close();
       } catch (Exception e) {
         CboHelper cboHelper = null;
         try {
           cboHelper = getCboHelper();
         } catch (Exception ee) {
           cboHelper = null;
         }
         if (cboHelper != null) {
           password = cboHelper.getDbPassword(jdbcDriver, jdbcUrl, user, password);
         }
       }
     }
     
     // -testConnection ends the JVM: exit code 0 when a connection opens, -1 with the stack trace
     // printed otherwise. This also happens when go runs through deploy.
     if (onlyTestConnection) {
        try  {
           Connection conn = getJdbcConnection(jdbcDriver, jdbcUrl, user, password);
           conn.close();
        } catch (Exception e) {
           String msg = Msg.def.get(480);
           System.out.println(msg);
           e.printStackTrace(System.out);
           System.exit(-1);
        }
        System.exit(0);
     }
     
     // With no archive given, one is built into a temporary .par file from -xmlDir or the emit
     // map; with neither, message 466 is raised.
     if ((archiveToCreate == null) && (archiveDataItems.size() < 1)) {
        
        if ((xmlDir == null) && (procName2EmitDirsMap == null)) {
           String msg = Msg.def.get(466);
           throw new ArchiveInstallerException(msg);
        }
        
        // Use a temporary archive file.
        File tmpFile = 
           TempFileHelper.createTempFile("bpm_ArchiveInstaller", ".par");
        
        archiveToCreate = tmpFile.getAbsolutePath();
        archiveDataItems.add(new ArchiveData(archiveToCreate));
        m_FileToDeleteBeforeExiting = tmpFile;
     }

     // Entries are written in the order the reader expects. The manifest carries the charset,
     // process-class-data.xml comes first, then for each -proc name its .xml, ClassDefs.jar.pack
     // and .svg entries.
     if (archiveToCreate != null) {
        
        Manifest mf = new Manifest();
        Attributes mfAtr = mf.getMainAttributes();
        mfAtr.putValue("APM-FILE-ENCODING", s_CharsetName);
        mfAtr.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        
        OutputStream os = new BufferedOutputStream(new FileOutputStream(archiveToCreate));
        JarOutputStream jar = new JarOutputStream(os, mf);
        try {
           // subclass data
           byte [] subclassData = buildSubclassData().toString().getBytes();
           JarEntry subclassDataEntry = new JarEntry("process-class-data.xml");
           subclassDataEntry.setSize(subclassData.length);
           jar.putNextEntry(subclassDataEntry);
           jar.write(subclassData);
           
           // Maps each process base name to the class files found for it, including inner classes.
           Map procFileMap = new HashMap();
           if (procName2EmitDirsMap != null) {           
             searchProcessClassFiles(procName2EmitDirsMap, procFileMap);
           } else {
             searchProcessClassFiles(procNames, classesDir, procFileMap);
           }

           // Only names given with -proc get entries, even when an emit map is supplied. Each such
           // name then has to be a key of that map.
           for (String procName : procNames) {
             if (procName2EmitDirsMap != null) {
               ProcessEmitInfo emitInfo = procName2EmitDirsMap.get(procName);            
               xmlDir = emitInfo.getXmlDir();
               classesDir = emitInfo.getClassDir();
               svgDir = emitInfo.getSvgDir();
             }

             // The .xml and .svg entries are skipped when their file does not exist. The pack
             // entry is always written, even when no class files were found.
             writeJarEntry(jar, procName, procFileMap, xmlDir, ".xml");
             writeJarEntry(jar, procName, procFileMap, classesDir, "ClassDefs.jar.pack");
             writeJarEntry(jar, procName, procFileMap, svgDir, ".svg");
          }
           
        } catch (Exception e) { 
           throw e;
        } finally {
           ResourceCloseUtil.closeJarOutputStream(jar);
        }
     }

     if (doList) {
        // Both licenses are assumed for listing, so handleLicenseCheckForProcess in doVisit never
        // refuses a process that is only being printed.
        haveServerProcessLicense = true;
        haveClientProcessLicense = true;
        ArchiveVisitor listVisitor = new ArchiveVisitor() {
          
          public void visitProcess(BPM_PROCESS proc, BPM_STEP[] steps, BPM_ALARM[] alarms) 
            throws Exception
          {
            String name = proc.getNAME();
            String ver = proc.getVERSION();
            ver = BusinessProcess.convertFromSortableVersion(ver);
            // Prints the base name and the user form of the version, converted back from the
            // sortable form stored by parseProcess.
            System.out.println(name + "\t" + ver);
          }
        };
        
        visitArchiveData(archiveDataItems, listVisitor);
     } else if (isWritingToDb) {

       if (jdbcConnWrapper == null) {
         // Without a supplied wrapper, the connection is built from the JDBC options through the
         // ClarifyConnectionFactory.
         SimpleDataSource.setConnectionFactory(new SimpleDataSource.ClarifyConnectionFactory());      
         jdbcConnWrapper = LocalTxnConnectorWrapper.forJdbcDriver(jdbcDriver, jdbcUrl, user, password);
       }

       // Truncators are built once. Under a J2EE transaction they are not built here, and
       // sendProcessToDbIntern then writes descriptions untruncated unless initialize already
       // built them.
       if( s_Truncators == null ) {
         if (! jdbcConnWrapper.isUsingJ2eeTransaction()) {
           s_Truncators = Truncators.forDeploy(jdbcConnWrapper);
           jdbcConnWrapper.rollback();
         } else {
           if (s_Log.canLogWarning()) {
            String m = Msg.def.get(766);
            s_Log.warning(m);
          }
         }
       }

       JdbcConnector jdbcConn = jdbcConnWrapper.getJdbcConnector();
       boolean allok = false;
       try {
          // License checks run only for a CRM schema without -slc. A failed check is recorded
          // rather than thrown, so only processes of the unlicensed type fail later.
          m_inClarify = doClfyTablesExist(jdbcConn);
          m_ServerLicenseCheckFailure = null;
          m_ClientLicenseCheckFailure = null;
          if (s_Slc || ! m_inClarify) {
            haveServerProcessLicense = true;
            haveClientProcessLicense = true;
          } else {
            haveServerProcessLicense = safeIsServerLicenseValid();
            haveClientProcessLicense = safeIsClientLicenseValid();
          }
          
          // For a CRM schema outside a server, a session of the named class is created by
          // reflection; if that fails, a warning is logged and the current session is kept.
          if (m_inClarify && ! isInsideEpi && ! liteServerOnly) {
            try {
              EpiSessionContext sess = EpiSessionContext.create(Class.forName("mellano.epi.session.CboSessionContext"));
              sess.setCurrentSession();
            } catch (Throwable t) {
              if (s_Log.canLogWarning()) {
                String m = Msg.def.get(754, String.valueOf(t));
                s_Log.warning(m, t);
              }
            }
          }

          writeArchiveItemsToDb(jdbcConnWrapper, archiveDataItems, jdbcUrl, response, deployIds);
          allok = true;
       } finally {

          try {
            jdbcConnWrapper.cleanup();
          } catch( Exception e ) { 
            // only rethrow when no earlier exception is on its way
            if(allok)
              throw e;
          }          
       }
        
        // Runs only after a successful write. The body text between the markers of messages 695
        // and 694 is appended to the response. If either marker is missing, or the header is not
        // before the last end marker, the whole body goes into message 461.
        if (notifyUrl != null) {
           InputStream is = null;
           try {
              URL url = new URL(notifyUrl);
              is = new BufferedInputStream(url.openStream());
              byte[] data = new byte[1024];
              ByteArrayOutputStream bos = new ByteArrayOutputStream();
              int numBytes = 0;
              // Reading stops on -1 at end of stream, and also on a read that returns 0.
              while ((numBytes = is.read(data)) > 0) {
                  bos.write(data, 0, numBytes);
              }
              
              response.append("\n");
              response.append(Msg.def.get(723, notifyHost, notifyPortStr));
              response.append("\n");
              
              String fullResponse = bos.toString();
              String headerTag = Msg.def.get(695);
              String endTag = Msg.def.get(694);
              int headerIdx = fullResponse.indexOf(headerTag);
              int endTagIdx = fullResponse.lastIndexOf(endTag);
              
              if
              (
                 (headerIdx < 0) || 
                 (endTagIdx < 0) ||
                 (headerIdx >= endTagIdx) 
              )
              {
                 String msg = Msg.def.get(461, fullResponse);
                 fullResponse = msg;
              }
              else
              {
                 // For a body "<h>ok<e>" with header "<h>" and end marker "<e>", the text kept is
                 // "ok".
                 fullResponse = fullResponse.substring
                 (
                    headerIdx + headerTag.length(),
                    endTagIdx
                 );
              }
              
              response.append(fullResponse);
              response.append("\n");
              
           } catch (SSLException ssle) {
              String msg = Msg.def.get(615);
              throw new ArchiveInstallerException(msg, ssle);
           } catch (Exception e) {
              String msg = Msg.def.get(311, notifyUrl);
              throw new ArchiveInstallerException(msg, e);
           }
           finally {
              ResourceCloseUtil.closeInputStream(is);
           }
        }
     }

     return response.toString();
  }

  /**
   * Write a single jar entry, if its content is available
   * 
   * @param jar the jar output stream
   * @param procName process name the entry name is built from
   * @param dir directory holding the file
   * @param suffix suffix for the entry file name
   * @throws Exception
   */
  private void writeJarEntry(JarOutputStream jar, String procName, Map procFileMap, String dir, String suffix) throws Exception
  {
    try {
      String base = null;
      byte[] contents = null;
      
      // The class pack is built from procFileMap rather than from dir. A process without class
      // files passes an empty array to getJarredBytes.
      if (suffix.endsWith("ClassDefs.jar.pack")) {
        base = procName + suffix;
        contents = buildPack200BytesForClassFiles(procName, procFileMap);
      } else {
        base = procName + suffix;
        File file = new File(dir, base);
        if (file.exists()) {
          contents = readFileIntoByteAr(file);
        }
      }
      
      // A base name that has no file leaves contents null, and no entry is written.
      if (base != null && contents != null) {
        JarEntry baseEntry = new JarEntry(base);
        baseEntry.setSize(contents.length);
        jar.putNextEntry(baseEntry);
        jar.write(contents);
      }
    } catch (Exception e) { 
      throw e;
    } 
  }
  
  /**
   * Registers a log manager at warning level with exception logging off, for runs outside a
   * server.
   */
  private void initLogManager() throws Exception {
    HashMap s = new HashMap();
    s.put("domainName", ArchiveInstaller.class.getName());
    s.put("description", "Log Manager");
    s.put("name", "Log Manager");
    s.put("verbose", Boolean.FALSE);
    s.put("ExceptionLoggingEnabled", "false");
    s.put("DefaultLogLevel", LogLevel.warningCN.toString());
    s.put("HandleMellanoCoreLogging", Boolean.FALSE);
    LogManagerCls logMgr = new LogManagerCls(s);
    logMgr.register();
  }

  /**
   * @param procName2EmitDirsMap key is process name; value is ProcessEmitInfo
   * @param o_procFileMap to be populated: key is process baseName, value List of
   *                    java.io.File instances for generated process classes.
   * @throws FileNotFoundException
   * @throws IOException
   */
  private static void searchProcessClassFiles(Map<String, ProcessEmitInfo> procName2EmitDirsMap, Map o_procFileMap) 
      throws FileNotFoundException, IOException
  {
    // Group the process names by their emit info so each class directory is scanned once.
    Map<ProcessEmitInfo, List<String>> emitInfo2ProcNames = new HashMap<ProcessEmitInfo, List<String>>();
      
    // ProcessEmitInfo does not override equals or hashCode, so processes share a group only when
    // they share the same instance, not merely equal directory paths.
    for (Map.Entry<String, ProcessEmitInfo> entry : procName2EmitDirsMap.entrySet()) {
      ProcessEmitInfo emitInfo = entry.getValue();
      List<String> procNames = emitInfo2ProcNames.get(emitInfo);
        
      if (procNames == null) {
        procNames = new ArrayList<String>();
        emitInfo2ProcNames.put(emitInfo, procNames);
      }
        
      procNames.add(entry.getKey());
    }
  
    for (ProcessEmitInfo emitInfo : emitInfo2ProcNames.keySet()) {
      String clsDir = emitInfo.getClassDir();
      searchProcessClassFiles(emitInfo2ProcNames.get(emitInfo), clsDir, o_procFileMap);
    }  
  }
  
  /**
   * @param procNames List of process baseNames.
   * @param classesDir where the class files live
   * @param o_procFileMap Map that is populated with:
   *                    key is process baseName, value List of
   *                    java.io.File instances for generated process classes.
   * @throws FileNotFoundException
   * @throws IOException
   */
  private static void searchProcessClassFiles(List procNames, String classesDir, Map o_procFileMap) 
    throws FileNotFoundException, IOException 
  {
    // classesDir must name an existing directory, because listFiles returns null otherwise.
    File[] clsFiles = (new File(classesDir)).listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) { 
        return name.endsWith(".class");
      }
    });
    
    for (int i = 0; i < clsFiles.length; i++) {
      String fname = clsFiles[i].getName();
      // For "Order$1.class" the name becomes "Order$1", then "Order", so inner classes join their
      // process. A name starting with '$' is kept whole, because the index has to be above 0.
      String clsName = fname.substring(0, fname.length() - 6); // chop .class
      int dollarIndex = clsName.indexOf('$'); // inner classes belong to the process before the dollar
      if (dollarIndex > 0) {
        clsName = clsName.substring(0, dollarIndex);
      }

      // Class files of processes not named in procNames are ignored.
      if (procNames.contains(clsName)) {
        List files = (List) o_procFileMap.get(clsName);
        if (files == null) {
          files = new ArrayList();
          o_procFileMap.put(clsName, files);
        }
        files.add(clsFiles[i]);
      }
    }
  }
  
  /**
   * Unknown process names get an empty list, so every process yields a pack entry.
   */
  private byte[] buildPack200BytesForClassFiles(String procName, Map procFileMap)
    throws FileNotFoundException, IOException 
  {
    List emptyList = new ArrayList();
    List files = (List) procFileMap.get(procName);
    if (files == null) {
      files = emptyList;
    }
    File[] clsFiles = (File[]) files.toArray(new File[files.size()]);
    return JdkCompatibilityHelperFactory.get().getJarredBytes(clsFiles);
  }
  
  private byte[] readFileIntoByteAr(File file) 
    throws FileNotFoundException, IOException  
  {
    // The array is sized from the file length and filled by one read call.
    int len = (int) file.length();
    byte[] contents = new byte[len];
    InputStream is = new BufferedInputStream(new FileInputStream(file));
    try {
      is.read(contents);
    } finally {
      ResourceCloseUtil.closeInputStream(is);
    }
    return contents;
  }
  
  private static CboHelper getCboHelper() throws ArchiveInstallerException
  {
    // The helper class is loaded by reflection only once and registered in CboHelperFactory, so
    // later calls reuse it. A load failure is wrapped with message 510.
    if (! CboHelperFactory.isSet()) {
      try {
        CboHelper cboHelper = 
          (CboHelper)Class.forName("mellano.bpm.CboHelperCls").newInstance();
        CboHelperFactory.set(cboHelper);
      } catch (Throwable t) {
        String m = Msg.def.get(510);
        throw new ArchiveInstallerException(m, t);
      }
    }
    return CboHelperFactory.get();
  }

  /**
   * Never throws: a failure is stored in m_ServerLicenseCheckFailure and counts as no license.
   */
  private boolean safeIsServerLicenseValid() {
    try {
      return isServerLicenseValid();
    } catch (Throwable t) {
      m_ServerLicenseCheckFailure = t;
      return false;
    }
  }

  /**
   * Never throws: a failure is stored in m_ClientLicenseCheckFailure and counts as no license.
   */
  private boolean safeIsClientLicenseValid() {
    try {
      return isClientLicenseValid();
    } catch (Throwable t) {
      m_ClientLicenseCheckFailure = t;
      return false;
    }
  }

  /**
   * The current session answers directly when it implements CommonCboHelper. Otherwise the
   * reflected CboHelper is asked, and its exceptions are wrapped with message 381.
   */
  private static boolean isLicenseValid(String licenseKey) throws ArchiveInstallerException
  {
    // A session that is itself a CommonCboHelper checks the license directly.
    EpiSessionContext ctx = EpiSessionContext.getCurrentSession();
    if (ctx instanceof CommonCboHelper) {
      return ((CommonCboHelper)ctx).isLicenseValid(licenseKey);
    }
    CboHelper cboHelper = getCboHelper();
    
    try {
      return cboHelper.isLicenseValid(licenseKey);
    } catch (Exception e) {
      String m = Msg.def.get(381);
      throw new ArchiveInstallerException(m, e);
    }
  }

  /**
   * Reads the flags of table ADP_HEADER.
   * @param jdbcConnector
   * @return true if the CRM schema flag is set
   * @throws ArchiveInstallerException
   */
  public static boolean doClfyTablesExist(JdbcConnector jdbcConnector) throws ArchiveInstallerException
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String testQuery = "select flags from adp_header";
    try {
      conn = jdbcConnector.getConnection();
      pstmt = conn.prepareStatement( testQuery );
      rs = pstmt.executeQuery();
      // An empty adp_header counts as a non-CRM schema. Only the first row is read.
      if (! rs.next()) {
        return false;
      }
      long flags = rs.getLong(1);
      boolean isCrmSchema = DBFLAGS_CRM_SCHEMA == ( flags & DBFLAGS_CRM_SCHEMA);      
      return isCrmSchema;
    } catch (SQLException e) {
      String m = Msg.def.get(587, testQuery + "\n" + IoUtil.getStackTrace(e));
      throw new ArchiveInstallerException(m, e);
    } finally {
      ResourceCloseUtil.closeDbResources(conn, pstmt, rs);
    }
  }
  
  /**
   * Queries only on the first call and caches the answer for the rest of this instance's run.
   * Errors while preparing or running the query are wrapped with message 587.
   */
  private boolean isProductionDatabase(JdbcConnector jdbcConnector) throws ArchiveInstallerException {
    if (m_isProductionDB == null) {
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try {
        conn = jdbcConnector.getConnection();
        pstmt = conn.prepareStatement(PRODUCTION_DB_QUERY);
      } catch (SQLException e) {
        String m = Msg.def.get(587, IoUtil.getStackTrace(e));
        throw new ArchiveInstallerException(m, e);
      }
      try {
        rs = pstmt.executeQuery();
        // No ApmNonProduction row means production; any row means non-production.
        m_isProductionDB = ! rs.next();
      } catch (SQLException e) {
        String m = Msg.def.get(587, IoUtil.getStackTrace(e));
        throw new ArchiveInstallerException(m, e);
      } finally {
        ResourceCloseUtil.closeDbResources(conn, pstmt, rs);
      }
    }
    return m_isProductionDB;
  }
  
  private boolean isDeployedProcessTransient(ProcessIntermed proc) {
    // Only deployed records are examined, so an edited process never counts as transient.
    if (proc instanceof DeployedProcessIntermed) {
      String def = ((DeployedProcessIntermed)proc).getDEFINITION();
      return def.toUpperCase().contains(TransientStr.toUpperCase());
    }
    return false;
  }
  
  private void writeArchiveItemsToDb(LocalTxnConnectorWrapper jdbcConnectorWrapper, List archiveDataItems,
                                     String jdbcUrl, StringBuffer response, BpmIds deployIds)
    throws Exception
  {
     JdbcConnector conn = jdbcConnectorWrapper.getJdbcConnector();
     // Caller-supplied ids are updated in place, so an API caller keeps a current snapshot across
     // several deploys.
     idSet = (deployIds != null) ? deployIds : buildBpmIds(conn, DeploymentStatus.deployedCN);
     if( jdbcUrl != null ) {
       response.append(Msg.def.get(689, jdbcUrl));
       response.append("\n");
     }
     response.append(Msg.def.get(688, idSet.processIds.size() + ""));
     response.append("\n");
     
     try {
        StringBuffer warnings = new StringBuffer();
        // One commit covers every archive in the list. Any exception, including collected
        // incompatible changes, rolls back everything written in this run.
        writeToDb(conn, idSet, archiveDataItems, warnings);
        response.append(Msg.def.get(690, 
           idSet.newProcesses.size() + "", 
           idSet.refreshedProcesses.size() + ""));
        response.append("\n");
        response.append(warnings.toString());
        
        jdbcConnectorWrapper.commit();
     }
     catch (Exception e)
     {
       jdbcConnectorWrapper.rollback();
       
       throw e;
     }
  }

  private Connection getJdbcConnection( String jdbcDriver, String jdbcUrl, String user, String password ) 
    throws Exception 
  {
     // Loading the driver class lets it register with DriverManager, which then finds the driver
     // for the URL.
     Class.forName( jdbcDriver );
     Driver drv = DriverManager.getDriver( jdbcUrl );
     Properties props = new Properties();
     props.setProperty( "user", user );
     props.setProperty( "password", password );
     return drv.connect( jdbcUrl, props );	 
  }

  /**
   * Returns deployTestCN when testers are set, deployNormallyCN otherwise;
   * in scatter mode every even process index gives deployTestCN.
   */
  private int getDeploymentMode(int processIndex) {
    // With validTesters null in scatter mode, the first process of an archive (index 1) deploys
    // normally, the second test-deploys, the third deploys normally. The index restarts for each
    // archive.
    int retval = (validTesters == null ? deployNormallyCN : deployTestCN);
    if (isScatterMode && processIndex % 2 == 0)
      retval = deployTestCN;
    return retval;
  }

  
  private void writeToDb(JdbcConnector conn, BpmIds idSet, List archiveItems, 
      StringBuffer warnings) throws Exception 
  {
     // Copied once so the visitor uses the -force value of this run for every process.
     boolean force = isForcingOverwrites;
     
     ArchiveVisitor visitor = new ArchiveVisitor() {
       public void visitProcess(BPM_PROCESS _proc, BPM_STEP[] _steps, BPM_ALARM[] _alarms) throws Exception
       {
         ProcessIntermed proc = new DeployedProcessIntermed(_proc);
         if (m_inClarify) {
           // In a CRM schema, a process of type 0 gets VALID_TESTERS "0", replacing the tester
           // value doVisit set.
           if (_proc.getPROCESS_TYPE().intValue() == 0) {
             _proc.setVALID_TESTERS("0");
           }
         }
         
         
         StepIntermed[] steps = new StepIntermed[_steps.length];
         int num = steps.length;
         for( int i = 0; i < num; i++ ) {
           steps[i] = new DeployedStepIntermed(_steps[i]);
         }
         
         AlarmIntermed[] alarms = new AlarmIntermed[_alarms.length];
         int num1 = alarms.length;
         for( int i = 0; i < num1; i++ ) {
           alarms[i] = new DeployedAlarmIntermed(_alarms[i]);
         }
         
         // Writes with the deploy truncators, which may be null, and with deployed status.
         sendProcessToDbIntern(conn, s_Truncators, idSet, DeploymentStatus.deployedCN, 
                               proc, steps, alarms, warnings, force);
       }
     };
     
     visitArchiveData(archiveItems, visitor);
  }

  private void visitArchiveData(List archiveItems, ArchiveVisitor visitor)
    throws Exception
  {
    // Incompatible changes are collected across all archives so every archive is checked before
    // failing. Any other exception stops at once, wrapped with the archive name.
    List exceptions = Collections.EMPTY_LIST;
    int num = archiveItems.size();
    for( int i = 0; i < num; i++ ) 
    {
      ArchiveData item = (ArchiveData)archiveItems.get(i);
      try 
      {
         visitArchiveDataItem(item, visitor);
      } catch (IncompatibleProcessChangesExceptions e) {
     	 if (exceptions.isEmpty()) {
     	    exceptions = new ArrayList();
     	 }
     	 exceptions.addAll(e.getExceptions());
      } catch (Exception e) {
         String m = Msg.def.get(476, item.getFileName(), e.getMessage());
         throw new ArchiveInstallerException(m, e);
      }
    }

    if (!exceptions.isEmpty()) {
    	throw new IncompatibleProcessChangesExceptions(exceptions);
    }
  }
  

  /**
   * Reads one archive entry by entry, in order. META-INF entries are skipped, the next entry must
   * be process-class-data.xml, then each process takes an .xml entry, the entry after it as class
   * bytes, and an optional .svg. For example, [A.xml, A pack, A.svg, B.xml, B pack] gives A with
   * its diagram and B with the dummy SVG.
   */
  private void visitArchiveDataItem(ArchiveData archiveItem, ArchiveVisitor visitor) throws Exception {
     
    // An archive signed with the APM key needs no license check.
    boolean skipServerLicCheckForArchive = haveServerProcessLicense;
    boolean skipClientLicCheckForArchive = haveClientProcessLicense;
    // The signature is checked only when a license is missing or -forceSignatureCheck is set. A
    // failed check logs a warning and leaves the skip flags unchanged.
    if (s_ForceSignatureCheck || ! skipServerLicCheckForArchive || ! skipClientLicCheckForArchive) {
      try {
        if (archiveItem.isSignedWithApmKey()) {
          skipServerLicCheckForArchive = true;
          skipClientLicCheckForArchive = true;
        }
      } catch (Exception e) {
        if (s_Log.canLogWarning()) {
          String msg = Msg.def.get(757, archiveItem.getFileName());
          s_Log.warning(msg, e);
        }
      }
    }
    
    JarInputStream jis = archiveItem.getJarInputStream();

    String charset = null;
    Manifest mf = jis.getManifest();
    if (mf != null) {
      Attributes atr = mf.getMainAttributes();
      if (atr != null) {
        charset = atr.getValue("APM-FILE-ENCODING");
      }
    }
    if (charset == null) {
      // Archives without APM-FILE-ENCODING in the manifest are read as ISO-8859-1.
      charset = "ISO-8859-1";
    }
    
    // Skip META-INF entries
    JarEntry classDataEntry = jis.getNextJarEntry();
    while (classDataEntry != null && classDataEntry.getName().startsWith("META-INF")) {
      classDataEntry = jis.getNextJarEntry();
    }
    if (classDataEntry == null) {
      String msg = Msg.def.get(411, archiveItem.getFileName());
      throw new ArchiveInstallerException(msg);
    }

    String headerEntry = "process-class-data.xml";
    if (! classDataEntry.getName().equals(headerEntry)) {
      String msg = Msg.def.get(342, archiveItem.getFileName(), headerEntry, classDataEntry.getName());
      throw new ArchiveInstallerException(msg);
    }
    
    // First entry is class data
    String classData = jarEntryToString(classDataEntry, jis, charset);
    // Replaces the class-to-column maps with those of this archive before any of its processes is
    // parsed.
    loadClassData(classData, archiveItem.getFileName());
    
    // Next entries are process definition XMLs, class-bytes, diagrams
    int processIndex = 0;
    JarEntry xmlEntry = jis.getNextJarEntry();
    List exceptions = Collections.EMPTY_LIST;
    while (xmlEntry != null) {
        String xmlText = jarEntryToString(xmlEntry, jis, charset);
        
        // drop anything before the first tag
        xmlText = xmlText.substring(xmlText.indexOf('<'));
        
        // The entry after each definition is taken as class bytes, whatever its name.
        JarEntry bytecodeEntry = jis.getNextJarEntry();
        byte[] bytecodeData = jarEntryToBytes(bytecodeEntry, jis);

        String svgText = dummySvgText;
        JarEntry svgEntry = jis.getNextJarEntry();
        // the SVG entry is optional
        if (svgEntry != null) {
          if (svgEntry.getName().endsWith(".svg")) { 
            svgText = jarEntryToString(svgEntry, jis, "UTF-8");
            xmlEntry = jis.getNextJarEntry();
          } else if (svgEntry.getName().endsWith(".xml")) { // no SVG: this is already the next process
            // The entry after the class bytes ends with .xml, so it is the next definition and
            // this process keeps the dummy SVG.
            xmlEntry = svgEntry;
          } else {
            // Any entry name other than .svg or .xml at this position is refused with message 321.
            throw new ArchiveInstallerException(Msg.def.get(321));
          }
          
        } else {
          xmlEntry = null;
        }

        processIndex++;
        int deploymentMode = getDeploymentMode(processIndex);

        // In scatter mode a test deployment gets the "*" tester value, because go has already
        // cleared validTesters in that mode. A normal deployment gets no testers.
        String theTesters = (deploymentMode == deployTestCN) ? (isScatterMode ? "*" : validTesters) : null;
        try {
          doVisit(xmlText, bytecodeData, svgText, theTesters, skipServerLicCheckForArchive, skipClientLicCheckForArchive, visitor);
        } catch (ArchiveComparator.IncompatibleProcessChangeException e) {
        	if (exceptions.isEmpty()) {
        	  exceptions = new ArrayList();
        	}
        	exceptions.add(e);
        }
     }
     
     jis.close();
     
     if (!exceptions.isEmpty()) {
        throw new IncompatibleProcessChangesExceptions(exceptions);
     }
  }  
  
  // Create a string representation of parameters to store in 
  // Entry Parameters or Exit Parameters attributes.
  // Format: 
  //   [field]:[field description]@[field]:[field description]@...
  private StringBuffer getParamsString(Element ctxListObj, Map ctxObjId2Element) {
    // For a context list referring to two objects with attrs Name=id, Desc=key and Name=amt,
    // Desc=sum, the result is "id:key@amt:sum". A colon goes before every attr other than Name, so
    // attrs Name, Type, Desc give "a:b:c".
    StringBuffer retBuf = new StringBuffer();
    NodeList entryRefs = ctxListObj.getElementsByTagName("refer");
    for (int i = 0; i < entryRefs.getLength(); i++) {
      Element entryRef = (Element)entryRefs.item(i);
      String entryId = entryRef.getAttribute("id");
      // Each refer id has to name a ContextObject collected by doVisit.
      Element entryObj = (Element)ctxObjId2Element.get(entryId);
      if (retBuf.length() != 0) {
        retBuf.append("@");
      }
      NodeList atrs = entryObj.getElementsByTagName("attr"); 
      for (int j = 0; j < atrs.getLength(); j++){
        Element atr = (Element)atrs.item(j);
        String atrName = atr.getAttribute("name");
        if (!atrName.equals("Name")) {
          retBuf.append(":");
        }
        
        Text value = (Text) atr.getFirstChild();
        if (value != null) {
          retBuf.append(value.getNodeValue());
        }
      }
    }
    return retBuf;
  }
  
  // Populate Entry and Exit parameter description attributes of
  // the process.  
  private void setInputOutputParams(BPM_PROCESS proc, Element procElem, Map ctxObjId2Element) { 
    // getElementsByTagName searches all descendants. When several lists share a name, the last one
    // found wins. Empty results leave the parameter columns unset.
    StringBuffer inputBuf = null;
    StringBuffer outputBuf = null;
    NodeList listObjs = procElem.getElementsByTagName("list");
    for (int i = 0; i < listObjs.getLength(); i++) {
      Element listObj = (Element)listObjs.item(i);
      if ("EntryContext".equals(listObj.getAttribute("name"))) {
        inputBuf = getParamsString(listObj, ctxObjId2Element);
      }
      else if ("ExitContext".equals(listObj.getAttribute("name"))) {
        outputBuf = getParamsString(listObj, ctxObjId2Element);
      }
    }
    if (inputBuf != null && inputBuf.length() > 0) {
      proc.setINPUT_PARAMS(inputBuf.toString());
    }
    if (outputBuf != null && outputBuf.length() > 0) {
      proc.setOUTPUT_PARAMS(outputBuf.toString());
    }
  }
  
  
  /**
   * Builds one process and its steps and alarms from a definition and hands them to the visitor.
   * The passes run in a fixed order: context objects, process, ShowPages, ServiceCalls,
   * StepReferences, steps, then alarms, because steps look up the maps filled before them and
   * alarms need the step IDs.
   */
  private void doVisit(String xmlText, byte[] bytecodeData, String svgText,
                       String theTesters, 
                       boolean skipServerLicCheckForArchive, boolean skipClientLicCheckForArchive,
                       ArchiveVisitor visitor)
     throws Exception
  {

     // Class bytes are stored in the BYTECODE column as Base64 text.
     String bytecodeText = Base64.encode(bytecodeData);
     Document doc = parser.parse(new InputSource(new StringReader(xmlText)));
     NodeList objects = doc.getElementsByTagName("object");

     BPM_PROCESS proc = null;
     String procFullName = null;
     // Collect the ContextObject elements by id for the parameter descriptions.
     String ctxObjClassName = ContextObject.class.getName();
     Map ctxObjId2Element = new HashMap();
     for (int i = 0; i < objects.getLength(); i++) {
         Element obj = (Element)objects.item(i);
         String clsName = obj.getAttribute("class");
         if (ctxObjClassName.equals(clsName)) {
             String coId = obj.getAttribute("id");
             ctxObjId2Element.put(coId, obj);
         }
     }

     // The first object whose class is a registered process class becomes the process. The loop
     // then breaks, so a definition yields one process.
     for (int i = 0; i < objects.getLength(); i++) 
     {
        Element obj = (Element)objects.item(i);
        String clsName = obj.getAttribute("class");
        
        Map customAtrMap = (Map)procClsName2AtrMapMap.get(clsName);
        if (customAtrMap == null) {
           continue;
        }
        
        StringHolder procFullName_H = new StringHolder();
        proc = parseProcess(obj, customAtrMap, procFullName_H);
        // Runs before the draft check, so an unlicensed process fails with the license message
        // even when it is a draft.
        handleLicenseCheckForProcess(proc, procFullName_H.value, skipServerLicCheckForArchive, skipClientLicCheckForArchive);

        ProcessStatus procStatus = ProcessStatus.valueOf(proc.getSTATUS().intValue());
        // A draft is refused unless it is only being listed, has testers, or is a type 0 process
        // in a CRM schema.
        if (!this.doList && procStatus == ProcessStatus.draftCN &&
            (theTesters == null || theTesters.length() <= 0) && !(m_inClarify && proc.getPROCESS_TYPE().intValue() == 0))
        { 
          String msg = Msg.def.get(529);
          throw new ArchiveInstallerException(msg);
        }
        
        setInputOutputParams(proc, obj, ctxObjId2Element);

        procFullName = procFullName_H.value;
        proc.setDEFINITION(xmlText);
        proc.setBYTECODE(bytecodeText);
        proc.setDIAGRAM(svgText);
        // theTesters is null for a normal deployment, which clears VALID_TESTERS.
        proc.setVALID_TESTERS(theTesters);
        break;
     }

    // Scan objects for ShowPage and store their ids and names
    // for the step parsing.
    String showPageClassName = ShowPage.class.getName();
    Map showPageId2Name = new HashMap();
    for (int showIdx = 0; showIdx < objects.getLength(); showIdx++) {
       Element obj = (Element)objects.item(showIdx);
       String clsName = obj.getAttribute("class");
       if (showPageClassName.equals(clsName)) {
         String spId = obj.getAttribute("id");
         NodeList attrNodes = obj.getElementsByTagName("attr");
         for (int j = 0; j < attrNodes.getLength(); j++) {
            Element attrEl = (Element)attrNodes.item(j);
            if ("Name".equals(attrEl.getAttribute("name"))) {
              Text spNameNode = (Text)attrEl.getFirstChild();
              showPageId2Name.put(spId, spNameNode.getNodeValue());
              break;
            }
         }
       }
    }
    
    // Scan objects for ServiceCall steps
    String serviceCallClassName = ServiceCall.class.getName();
    Map serviceCallId2Name = new HashMap();
    for (int svcIdx = 0; svcIdx < objects.getLength(); svcIdx++) 
    {
      Element obj = (Element)objects.item(svcIdx);
      String clsName = obj.getAttribute("class");
      if (serviceCallClassName.equals(clsName)) {
        String svcCallId = obj.getAttribute("id");
        NodeList attrNodes = obj.getElementsByTagName("attr");
        for (int j = 0; j < attrNodes.getLength(); j++)
        {
          Element attrEl = (Element)attrNodes.item(j);
          if ("OperationName".equals(attrEl.getAttribute("name")))
          {
            Text svcCallNameNode = (Text)attrEl.getFirstChild();
            serviceCallId2Name.put(svcCallId, svcCallNameNode.getNodeValue());
            break;
          }
        }
      }
    }
      
    // Scan objects for StepReference steps.
    String stepRefClassName = StepReference.class.getName();
    Map stepRefId2StepRefStruct = new HashMap();
    for (int refIdx = 0; refIdx < objects.getLength(); refIdx++)
    {
      Element obj = (Element)objects.item(refIdx);
      String clsName = obj.getAttribute("class");
      if (stepRefClassName.equals(clsName))
      {
        String stepRefId = obj.getAttribute("id");
        StepRefStruct stepRefStruct = new StepRefStruct(obj);
        stepRefId2StepRefStruct.put(stepRefId, stepRefStruct);
      }
    }

    List stepList = new ArrayList();
    List alarmElementAndMapList = new ArrayList();
    Map stepObjName2id = new HashMap();
    
    for (int stepIdx = 0; stepIdx < objects.getLength(); stepIdx++) {
       Element obj = (Element)objects.item(stepIdx);
       String clsName = obj.getAttribute("class");
       Map customAtrMap = (Map)stepClsName2AtrMapMap.get(clsName);
       BPM_STEP step;
       if (customAtrMap != null) {
          step = parseStep(obj, customAtrMap, proc, showPageId2Name, serviceCallId2Name, stepRefId2StepRefStruct);
          stepList.add(step);
          
          // Alarm references are looked up in parseAlarm by their refer id, so they match only ids
          // of the form full process name, underscore, step name. For full name F and step Approve
          // the key is "F_Approve".
          stepObjName2id.put(procFullName + "_" + step.getNAME(), step.getID());
       } else {
          customAtrMap = (Map)alarmClsName2AtrMapMap.get(clsName);
          if (customAtrMap != null) {
             // alarms are parsed after all steps are known
             alarmElementAndMapList.add(obj);
             alarmElementAndMapList.add(customAtrMap);
          }
       }
    }
    
    List alarmList = new ArrayList();
    // The list holds pairs: element at even indexes, its attribute map at the following odd index.
    for (int pairIdx = 0; pairIdx < alarmElementAndMapList.size(); pairIdx += 2) {
       Element obj = (Element)alarmElementAndMapList.get(pairIdx);
       Map customAtrMap = (Map)alarmElementAndMapList.get(pairIdx+1);
       alarmList.add(parseAlarm(obj, customAtrMap, proc, stepObjName2id));
    }

    BPM_STEP[] stepArr = 
       (BPM_STEP[])stepList.toArray(new BPM_STEP[stepList.size()]);
    
    BPM_ALARM[] alarmArr = 
       (BPM_ALARM[])alarmList.toArray(new BPM_ALARM[alarmList.size()]);
    
    visitor.visitProcess(proc, stepArr, alarmArr);
  }
  
  /**
   * Type 0 needs the client license and type 2 the server license; other types pass unchecked. A
   * process is refused only when its license is missing and the archive is not signed with the APM
   * key, and a recorded check failure becomes the cause.
   */
  private void handleLicenseCheckForProcess(BPM_PROCESS proc, 
      String fullProcessName, boolean skipServerLicCheckForArchive, 
      boolean skipClientLicCheckForArchive) throws ArchiveInstallerException 
  {
    boolean hasProperLicense = true;
    boolean canSkipLicense = false;
    String licenseKeyName = null;
    Throwable licenseCheckFailure = null;
    
    switch (proc.getPROCESS_TYPE().intValue()) {
      case 0:
        hasProperLicense = haveClientProcessLicense;
        canSkipLicense = skipClientLicCheckForArchive;
        licenseKeyName = CLIENT_PROCESS_LICENSE_KEY;
        licenseCheckFailure = m_ClientLicenseCheckFailure;
        break;
        
      case 2:
        hasProperLicense = haveServerProcessLicense;
        canSkipLicense = skipServerLicCheckForArchive;
        licenseKeyName = SERVER_PROCESS_LICENSE_KEY;
        licenseCheckFailure = m_ServerLicenseCheckFailure;
        break;
    }

    if (! hasProperLicense && ! canSkipLicense) {  
      if (licenseCheckFailure != null) {
        String m = Msg.def.get(485, fullProcessName, licenseKeyName);
        throw new ArchiveInstallerException(m, licenseCheckFailure);
      } 
        
      String m = Msg.def.get(174, fullProcessName, licenseKeyName);
      throw new ArchiveInstallerException(m);
    }
  }

  /**
   * Presets the creation time, assignee and process type and the false flags, then lets the
   * visitor overwrite them from the attrs. Attrs the visitor does not handle go to custom columns,
   * and the update time and user are stamped last.
   */
  private BPM_PROCESS parseProcess(Element procEl, Map customAtrMap, StringHolder procFullName_H)
       throws Exception
  {
     final BPM_PROCESS proc = new BPM_PROCESS();
     proc.setCREATION_TIME(defaultCreationTimeCN);
     
     proc.setASSIGNEE_TYPE(defaultAssigneeTypeCN);
     proc.setPROCESS_TYPE(defaultProcessTypeCN);
     proc.setIS_PRIVATE(s_falseByteCN);
     proc.setIS_REFERENCE(s_falseByteCN);
     
     AttributeVisitor atrVisitor = new AttributeVisitor(proc, customAtrMap) {
       protected boolean visitAttribute(String aName, String aVal) {
         
         if (aName.equals(BusinessProcess_Id)) {
           
           proc.setID(aVal);
         } else if (aName.equals(BusinessProcess_SaveCount)) {
           proc.setSAVE_COUNT( Integer.valueOf(aVal) );
           
         } else if (aName.equals(BusinessProcess_Name)) {
           
          // The full name is split into base name and version. The version is stored in sortable
          // form, and messages convert it back with convertFromSortableVersion.
          proc.setMANGLED_NAME(ProcessClassLoader.getMangledNameFor(aVal));
          String fullName = aVal;
          procFullName_H.value = fullName;
          StringBuffer baseNameBuf = new StringBuffer();
          StringBuffer versionBuf = new StringBuffer();
          splitProcessName(fullName, baseNameBuf, versionBuf);
          proc.setNAME(baseNameBuf.toString());

          // setting process version, converting from "user version" to
          // "sortable version"
          String procVersion = versionBuf.toString();
          procVersion = BusinessProcess.convertToSortableVersion(procVersion);
          proc.setVERSION(procVersion);
          
         } else if (aName.equals(BusinessProcess_Description)) {
           
           proc.setDESCRIPTION(aVal);
         } else if (aName.equals(BusinessProcess_Category)) {
           
           proc.setCATEGORY(aVal);
         } else if (aName.equals(BusinessProcess_OwningProcessId)) {
           
           // AttributeVisitor skips attrs without text, so an empty OwningProcessId never gets
           // here and the process keeps IS_PRIVATE false.
           if (aVal != null && aVal.length() > 0) {
             proc.setIS_PRIVATE(s_trueByteCN);
           } else {
             proc.setIS_PRIVATE(s_falseByteCN);
           }
         } else if (aName.equals(BusinessProcess_IsReferenceProcess)) {
           
           boolean isRefProc = Boolean.valueOf(aVal).booleanValue();
           Byte boolAsByte = (isRefProc) ? s_trueByteCN : s_falseByteCN;
           proc.setIS_REFERENCE(boolAsByte);
         } else if (aName.equals(BusinessProcess_CreationTime)) {
           
           // CreationTime is in seconds; "1000" becomes a Timestamp of 1000000 milliseconds.
           long timeAsLong = Long.parseLong(aVal);
           Timestamp ts = new Timestamp(timeAsLong * 1000);
           proc.setCREATION_TIME(ts);
         } else if (aName.equals(BusinessProcess_FocusKind)) {
           
           FocusKind fKind = FocusKind.valueOf(aVal);
           proc.setFOCUS_KIND(JdkCompatibilityHelperFactory.get().makeByte((byte)fKind.value));
         } else if (aName.equals(BusinessProcess_FocusType)) {
           
           proc.setFOCUS_TYPE(aVal);
         } else if (aName.equals(BusinessProcess_SuppressesVerifyErrors)) {
           
           boolean doesSuppress = Boolean.valueOf(aVal).booleanValue();
           Byte suppressInt = (doesSuppress) ? s_trueByteCN : s_falseByteCN;
           proc.setSUPPRESSES_VFY_ERRORS(suppressInt);
         } else if (aName.equals(BusinessProcess_Type)) {
           
           ProcessType procType = ProcessType.valueOf(aVal);
           proc.setPROCESS_TYPE(JdkCompatibilityHelperFactory.get().makeByte((byte)procType.value));
         } else if (aName.equals(BusinessProcess_AssigneeType)) {
           
           AssigneeType assigneeType = AssigneeType.valueOf(aVal);
           proc.setASSIGNEE_TYPE(JdkCompatibilityHelperFactory.get().makeByte((byte)assigneeType.value));
         } else if (aName.equals(BusinessProcess_AssigneeExpr)) {
           
           proc.setASSIGNEE_EXPR(aVal);
         } else if (aName.equals(BusinessProcess_Status)) {
           
           ProcessStatus status = ProcessStatus.valueOf(aVal);
           proc.setSTATUS(JdkCompatibilityHelperFactory.get().makeByte((byte)status.value));
         } else if (aName.equals(BusinessProcess_DefinitionVersion)) {
           
           proc.setDEFINITION_VERSION(Integer.valueOf(aVal));
         } else if (aName.equals(BusinessProcess_Duration)) {
           
           // The duration is stored in seconds only when the FORECAST_DURATION_SEC attribute
           // exists; see getSecFromDuration.
           if (s_ProcForecastDurationSecAccessor != null) {
             int fcSec = getSecFromDuration(aVal);
             s_ProcForecastDurationSecAccessor.set(proc, JdkCompatibilityHelperFactory.get().makeInteger(fcSec));
           }
         } else if (aName.equals(BusinessProcess_PackageName)) {
          
          proc.setPACKAGE_NAME(aVal);
         } else if (aName.equals(BusinessProcess_StrCats)) {
          proc.setSTEP_CATEGORIES(aVal);
         }

         // signal that the attribute was not handled
         else {
           // False sends the attribute on to customAtrMap in AttributeVisitor.visit.
           return false;
         }
         
         return true;
       }
     };
     
     atrVisitor.visit(procEl);
     proc.setUPDATE_TIME(new Timestamp(TimeManagerFactory.get().getCurrentTimeMillis()));
     proc.setUPDATE_WHO(userCN);

     return proc;
  }

  /**
   * Fills a step the same way as parseProcess. Refer elements are resolved through the ShowPage,
   * ServiceCall and StepReference maps built by doVisit, and an unknown id throws with the ref id
   * and step ID.
   */
  private BPM_STEP parseStep(Element stepEl, Map customAtrMap, final BPM_PROCESS proc,
                             final Map showPageId2NameMap, final Map serviceCallId2NameMap,
                             final Map stepRefId2StepRefStruct)
     throws Exception
  {
     final BPM_STEP step = new BPM_STEP();
     step.setASSIGNEE_TYPE(defaultAssigneeTypeCN);
     
     AttributeVisitor atrVisitor = new AttributeVisitor(step, customAtrMap) {
       protected boolean visitAttribute(String aName, String aVal) {
         
         if (aName.equals(Step_Id)) {
           
           step.setID(aVal);
         } else if (aName.equals(Step_Name)) {
           
           step.setNAME(aVal);
         } else if (aName.equals(Step_AssigneeType)) {
           
           AssigneeType assigneeType = AssigneeType.valueOf(aVal);
           step.setASSIGNEE_TYPE(JdkCompatibilityHelperFactory.get().makeByte((byte)assigneeType.value));
         } else if (aName.equals(Step_AssigneeExpr)) {
           
           step.setASSIGNEE_EXPR(aVal);
         } else if (aName.equals(Step_ForecastDuration)) {
           
           if (s_StepForecastDurationSecAccessor != null) {
             int fcSec = getSecFromDuration(aVal);
             s_StepForecastDurationSecAccessor.set(step, JdkCompatibilityHelperFactory.get().makeInteger(fcSec));
           }
         } else if (aName.equals(Step_Type)) {
           
           StepType stepType = StepType.valueOf(aVal);
           step.setSTEP_TYPE(JdkCompatibilityHelperFactory.get().makeByte((byte)stepType.value));
         } else if (aName.equals(Step_Description)) {
           
           step.setDESCRIPTION(aVal);
         } else if (aName.equals(Step_StartFunc)) {
           
           step.setSTART_FUNC(aVal);
         } else if (aName.equals(SubprocessStep_ProxiedProcessBaseName)) {
           
           step.setSUBPROCESS_NAME(aVal);
         } else if (aName.equals(SubprocessStep_ProxiedProcessPackage)) { 
           
           step.setSUBPROCESS_PACKAGE(aVal);
         } else if (aName.equals(SubprocessStep_ProxiedProcessSearchPackage)) {
           
           boolean searchPkg = Boolean.valueOf(aVal).booleanValue();
           Byte boolAsByte = (searchPkg) ? s_trueByteCN : s_falseByteCN;
           step.setSUBPROCESS_SEARCH_PKG(boolAsByte);
         } else if (aName.equals(SubprocessStep_ProxiedProcessVersion)) {
           // The subprocess version is stored in sortable form, like process versions.
           String ver = BusinessProcess.convertToSortableVersion(aVal);
           step.setSUBPROCESS_VERSION(ver);
         } else if (aName.equals(Step_StrCatItems))  {
           step.setCAT_ITEMS(aVal);
         }

        // signal that the attribute was not handled
        else {
          return false;
        }
        
        return true;
       }
       
       protected void visitReference(String atrName, String refId) {
         if (atrName.equals(Step_Showpage)) { 
           String spName = (String)showPageId2NameMap.get(refId);
           if (spName == null) {
             String m = Msg.def.get(366, refId, step.getID());
             throw new EpiIllegalStateException(m);
           }
           step.setSHOWPAGE_NAME(spName);
         } else if (atrName.equals(Step_ServiceCall)) { 
           String svcName = (String)serviceCallId2NameMap.get(refId);
           if (svcName == null) {
             String m = Msg.def.get(365, refId, step.getID());
             throw new EpiIllegalStateException(m);
           }
           step.setSVC_NAME(svcName);
           // The service call name is stored both as SVC_NAME and as AIF_OPERATION_ID.
           step.setAIF_OPERATION_ID(svcName);
         } else if (atrName.equals(Step_StepReference)) {
           StepRefStruct ref = (StepRefStruct)stepRefId2StepRefStruct.get(refId);
           if (ref == null)
           {
             String m = Msg.def.get(367, refId, step.getID());
             throw new EpiIllegalStateException(m);
           }
           step.setREF_PROC_NAME(ref.getRefProcName());
           String ver = ref.getRefProcVersion();
           // An empty or missing referenced version leaves REF_PROC_VERSION unset.
           if (ver != null && ver.length() > 0)
           {
             ver = BusinessProcess.convertToSortableVersion(ver);
             step.setREF_PROC_VERSION(ver);
           }
           step.setREF_STEP_NAME(ref.getRefStepName());
         }
       }
     };
     
     atrVisitor.visit(stepEl);
     return step;
  }

  /**
   * Trigger and target refer ids are turned into step IDs through stepObjName2id. setObjids or
   * matchDatabase later replace them with step objids. With assertions disabled, an unknown step
   * leaves a null step ID.
   */
  private BPM_ALARM parseAlarm(Element alarmEl, Map customAtrMap, BPM_PROCESS proc, final Map stepObjName2id)
     throws Exception
  {
     final BPM_ALARM alarm = new BPM_ALARM();
     AttributeVisitor atrVisitor = new AttributeVisitor(alarm, customAtrMap) {
       protected boolean visitAttribute(String aName, String aVal) {
         
         if (aName.equals(Alarm_Id)) {
           
           alarm.setID(aVal);
         } else if (aName.equals(Alarm_Duration)) {
          
          // The duration text is converted to its column form by AlarmIntermed.getDurationForDb.
          alarm.setDURATION(AlarmIntermed.getDurationForDb(aVal));
         } else {
           
          return false;
         }

        return true;
       }
       
       protected void visitReference(String atrName, String refId) {
         boolean isTrigger = false;
         boolean isTarget = false;
         if (atrName.equals(Alarm_TriggerStep)) {
            isTrigger = true;
         } else if (atrName.equals(Alarm_TargetStep)) {
            isTarget = true;
         }

         if (isTrigger || isTarget) {
           String stepId = (String)stepObjName2id.get(refId);
           assert stepId != null : "could not find step: " + refId;
           if (isTrigger) {
             alarm.setTRIGGER2STEP(stepId);
           } else {
             alarm.setTARGET2STEP(stepId);
           }
         }
       }
     };

     atrVisitor.visit(alarmEl);
     return alarm;
  }

  /**
   * Populates and returns the set of IDs of the processes in a database, so that
   * callers can keep doing deploys and edits without reloading them.
   * 
   * @return idSet.containsProcessId can be used to determine if an incoming
   *         process was already resident in the db.
   * @throws Exception
   */
  public static BpmIds buildBpmIds( JdbcConnector conn, DeploymentStatus deployStatus ) throws Exception
  {
    QueryHelper helper = QueryHelper.makeHelper(deployStatus);
    BpmIds idSet = new BpmIds();
    // Reads every process with a non-null id for the given status and records each with sent
    // false, so none counts as new or refreshed.
    Cursor procCursor = conn.nativeQuery(helper.getProcessClass(), helper.getProcessQueryAtrs(),
                                         "where id is not null" );
    Intermediate proc = null;
    while( (proc = procCursor.next()) != null ) {
      ProcessIntermed intermed = helper.toProcessIntermed(proc);
      idSet.add(intermed, deployStatus, false);
    }
    procCursor.close();
    
    return idSet;
  }
  
  /*
   * Sets the objids of the process, its steps and alarms.  New objids are
   * generated only for a new process; then the alarms' step references are
   * mapped from step ID to the new step objid.
   */
  private static void setObjids( JdbcConnector conn, BpmIds ids,
                                 ProcessIntermed proc, StepIntermed[] steps, AlarmIntermed[] alarms, 
                                 String procObjid )
  {
    // For a new process with steps S1 and S2 and an alarm targeting S2, each step gets a new objid
    // and the alarm's TARGET2STEP changes from "S2" to S2's objid. A step ID not in this process
    // maps to null.
    int i = 0;
    boolean newProcess = (procObjid == null);
    HashMap stepIdToObjid = new HashMap();
    String processTableName = proc.getTableName();
    
    // Table names come from the first step and first alarm; every element of an array is taken to
    // share that table.
    String stepTableName = null;
    if (steps.length > 0) {
      stepTableName = steps[0].getTableName();
    }
    
    String alarmTableName = null;
    if (alarms.length > 0) {
      alarmTableName = alarms[0].getTableName();
    }
    
    ObjidGenerator objidGen = conn.getObjidGenerator();
                                         
    // process
    if( newProcess ) {
      procObjid = nextObjid(processTableName, objidGen);
    }
    proc.setOBJID(procObjid);
    
    // step
    for( i = 0; i < steps.length; i++ ) {
      if( newProcess ) {
        steps[i].setOBJID(nextObjid(stepTableName, objidGen));
        stepIdToObjid.put(steps[i].getID(), steps[i].getOBJID());
      }
      
      // Existing processes keep their objid from the database, and their steps and alarms only get
      // the parent link here; matchDatabase assigns their objids.
      steps[i].setPARENT2PROCESS(proc.getOBJID());
    }
    
    // alarm
    for( i = 0; i < alarms.length; i++ ) {
      if( newProcess ) {
        alarms[i].setOBJID(nextObjid(alarmTableName, objidGen));
        alarms[i].setTARGET2STEP((String)stepIdToObjid.get(alarms[i].getTARGET2STEP()));
        alarms[i].setTRIGGER2STEP((String)stepIdToObjid.get(alarms[i].getTRIGGER2STEP()));
      }
      alarms[i].setPARENT2PROCESS(proc.getOBJID());
    }
  }

  /**
   * Saves an edited process to db.
   * 
   * @param conn
   * @param idSet IDs of the processes currently in the database
   * @param _proc to be saved
   * @param _steps
   * @param _alarms
   * @param o_numNew set to the number of new processes
   * @param o_numRefreshed set to the number of refreshed processes
   */
  public static void sendProcessToDb( JdbcConnector conn, BpmIds idSet,
                                      BPM_PROCESS_EDIT _proc, BPM_STEP_EDIT[] _steps, BPM_ALARM_EDIT[] _alarms,
                                      IntegerHolder o_numNew, IntegerHolder o_numRefreshed, StringBuffer warnings ) throws Exception 
  {
    // The counts cover every process sent through idSet so far, not only this call.
    sendProcessToDb(conn, idSet, _proc, _steps, _alarms, warnings);
    o_numNew.value = idSet.newProcesses.size();
    o_numRefreshed.value = idSet.refreshedProcesses.size();
  }

  public static void sendProcessToDb(JdbcConnector conn, BpmIds idSet,
      BPM_PROCESS_EDIT _proc, BPM_STEP_EDIT[] _steps, BPM_ALARM_EDIT[] _alarms,
      StringBuffer warnings) throws Exception {
    // create the truncators for the edit tables if necessary
    if (s_EditTruncators == null) {
      Connection realConn = conn.getConnection();
      LocalTxnConnectorWrapper wrapper = LocalTxnConnectorWrapper
          .forConnection(realConn);
      s_EditTruncators = Truncators.forEdit(wrapper);
      wrapper.rollback();
      wrapper.cleanup();
      realConn.close();
    }

    EditedProcessIntermed proc = new EditedProcessIntermed(_proc);

    EditedStepIntermed[] steps = new EditedStepIntermed[_steps.length];
    int num = steps.length;
    for (int i = 0; i < num; i++) {
      steps[i] = new EditedStepIntermed(_steps[i]);
    }

    EditedAlarmIntermed[] alarms = new EditedAlarmIntermed[_alarms.length];
    int num1 = alarms.length;
    for (int i = 0; i < num1; i++) {
      alarms[i] = new EditedAlarmIntermed(_alarms[i]);
    }

    ArchiveInstaller installer = new ArchiveInstaller();
    // Edits run on a new instance with forced overwrites off, so older save counts are always
    // skipped with a warning.
    installer.sendProcessToDbIntern(conn, s_EditTruncators, idSet,
                                    DeploymentStatus.editedCN,
                                    proc, steps, alarms, warnings, false);
  }
  
  private static String splice(Object[] vals, String separator) {
    // Joins the values with the separator; null gives an empty string.
    if (vals == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < vals.length; i++) {
      sb.append(vals[i].toString());
      if (i != vals.length-1) {
        sb.append(separator);
      }
    }
    return sb.toString();
  }

  /**
   * Writes one process. Descriptions are truncated when truncators exist. A name and version held
   * by another ID is refused. A deployed, non-transient process of type 2 bound for a production
   * database must be compatible with its predecessor. Known IDs are updated and their steps and
   * alarms reconciled; unknown IDs are inserted. Either way idSet records the process.
   */
  private void sendProcessToDbIntern(JdbcConnector conn, Truncators truncators, BpmIds idSet,
                                     DeploymentStatus deployStatus, 
                                     ProcessIntermed proc, StepIntermed[] steps, AlarmIntermed[] alarms, 
                                     StringBuffer warnings, boolean force)
     throws Exception 
  {
    if( truncators != null ) {
      String procDesc = truncators.truncateProcessDescription(proc.getDESCRIPTION());
      proc.setDESCRIPTION(procDesc);
      
      for (int i = 0; i < steps.length; i++) {
        StepIntermed step = steps[i];
        String stepDesc = truncators.truncateStepDescription(step.getDESCRIPTION());
        step.setDESCRIPTION(stepDesc);
      }
    }
    
    // -- see if there's naming trouble
    Object existingIdObj = idSet.nameVersionToIdMap.get(proc.getNAME(), proc.getVERSION());
    
    // If the database holds name N, version V under ID X and the incoming process has N, V and ID
    // Y, message 310 is raised; the same ID passes.
    if( existingIdObj != null )
    {
      if( ! existingIdObj.equals(proc.getID()) )
      {
        String msg = Msg.def.get(310, proc.getNAME(), proc.getVERSION(), proc.getID(), 
                                 String.valueOf(existingIdObj));
                                 
        throw new ArchiveInstallerException(msg);
      }

      if (deployStatus == DeploymentStatus.deployedCN &&
          proc.getPROCESS_TYPE().intValue() == 2 &&
          !isDeployedProcessTransient(proc) &&
          isProductionDatabase(conn)) {
        checkCompatibility(conn, (DeployedProcessIntermed)proc, (String)existingIdObj);
      }
    }
    
    HashMap stepIdToObjid = new HashMap();
    // Non-null when the ID was already in the database, or was sent earlier in this run, because
    // idSet is updated after each process.
    String procObjid = (String)idSet.processIds.get(proc.getID());
    setObjids(conn, idSet, proc, steps, alarms, procObjid);
    QueryHelper queryHelper = QueryHelper.makeHelper(deployStatus);
    QueryHelper.StepOrAlarmHelper stepHelper = queryHelper.getStepHelper();
    QueryHelper.StepOrAlarmHelper alarmHelper = queryHelper.getAlarmHelper();
    
    if( procObjid != null ) {
      
      Integer dbSaveCount = (Integer)idSet.procId2SaveCount.get(proc.getID());
      Integer ourSaveCount = proc.getSAVE_COUNT();

      // An older save than the one in the database is only written when forced.
      if( ourSaveCount.intValue() < dbSaveCount.intValue() && ! force )
      {
        String ver = BusinessProcess.convertFromSortableVersion(proc.getVERSION());

        int msgId = isProductionDatabase(conn) ? 763 : 762;
        String m = Msg.def.get(msgId, BusinessProcess.makeFullName(proc.getNAME(), ver), 
                               ourSaveCount.toString(), dbSaveCount.toString());
        warnings.append(m);
        warnings.append("\n");
        
        return;
      }

      // -- Confirm editing clarify queue processes is ok.
      Byte dbStatus = (Byte)idSet.m_status.get(proc.getID());
      // In a CRM schema, a type 0 process whose stored status is 1 is refused unless -force was
      // given.
      if (!isForcingOverwrites && m_inClarify && dbStatus != null && proc.getPROCESS_TYPE().intValue() == 0 &&
          dbStatus.intValue() == 1)
      {
        String ver = BusinessProcess.convertFromSortableVersion(proc.getVERSION());
        String msg = Msg.def.get(522, BusinessProcess.makeFullName(proc.getNAME(), ver));
        throw new ArchiveInstallerException(msg);
      }

      if (deployStatus == DeploymentStatus.deployedCN) {
        // A missing count counts as 0, so the first redeploy stores 1; a new process starts at 0.
        Integer dbDeployCount = (Integer)idSet.procId2DeployCount.get(proc.getID());
        if (dbDeployCount == null) {
          dbDeployCount = JdkCompatibilityHelperFactory.get().makeInteger(0);
        }
        proc.setDEPLOY_COUNT(JdkCompatibilityHelperFactory.get().makeInteger(dbDeployCount.intValue() + 1));
      }
      
      // -- update the process
      Attribute[] procConstraintAtrs = {proc.get_ID_ATR()};
      conn.updateAttributes(proc.getIntermed(), proc.getUpdateAtrs(), procConstraintAtrs);

      // -- a deployed process also gets its definition, bytecode, diagram and input parameters updated
      if( deployStatus == DeploymentStatus.deployedCN ) {
        conn.updateAttributes(proc.getIntermed(), new Attribute[] {proc.get_DEFINITION_ATR()}, procConstraintAtrs);
        conn.updateAttributes(proc.getIntermed(), new Attribute[] {proc.get_BYTECODE_ATR()}, procConstraintAtrs);
        conn.updateAttributes(proc.getIntermed(), new Attribute[] {proc.get_DIAGRAM_ATR()}, procConstraintAtrs);
        conn.updateAttributes(proc.getIntermed(), new Attribute[] {proc.get_INPUT_PARAMS_ATR()}, procConstraintAtrs);
      }
      
      // Steps are matched before alarms so stepIdToObjid holds every step objid when alarm
      // references are mapped.
      matchDatabase(stepHelper, steps, proc, conn, stepIdToObjid);
      matchDatabase(alarmHelper, alarms, proc, conn, stepIdToObjid);
    } else {
      proc.setDEPLOY_COUNT(JdkCompatibilityHelperFactory.get().makeInteger(0));
      conn.insertObject(proc.getIntermed(), proc.getInsertAtrs());

      try {
        int num = steps.length;
        for( int i = 0; i < num; i++ ) {
          StepIntermed step = steps[i];
          conn.insertObject(step.getIntermed(), stepHelper.getInsertAtrs());
        }
      } catch( Exception e ) {
        // If a step insert fails, matchDatabase reconciles: steps already inserted are updated by
        // ID and the rest are inserted with new objids.
        matchDatabase(stepHelper, steps, proc, conn, stepIdToObjid);
      }

      try {
        int num = alarms.length;
        for( int i = 0; i < num; i++ ) {
          AlarmIntermed alarm = alarms[i];
          conn.insertObject(alarm.getIntermed(), alarmHelper.getInsertAtrs());
        } 
      } catch( Exception e ) {
        matchDatabase(alarmHelper, alarms, proc, conn, stepIdToObjid);
      }
    }
    
    // With sent true, an ID first seen here counts as new. An ID known before the run counts as
    // refreshed, unless it was already new in this run.
    idSet.add(proc, deployStatus, true);
  }

  /**
   * Makes the steps or alarms of the process in the database match the given
   * objects: database objects without a match are deleted, matching ones are
   * updated and the rest are inserted with new objids.
   *
   * @param helper query helper for steps or alarms
   * @param initialObjArr the current steps or alarms
   * @param proc the parent process, which must have its objid set
   * @param stepIdToObjid step ID to step objid, filled while matching steps
   */
  private static void matchDatabase(QueryHelper.StepOrAlarmHelper helper,
                                    BaseIntermed[] initialObjArr,
                                    ProcessIntermed proc, JdbcConnector conn,
                                    HashMap stepIdToObjid)
     throws Exception
  {
    // If two objects share an ID, the later one replaces the earlier in this map.
    Map id2Current = new HashMap();
    
    int num = initialObjArr.length;
    for( int i = 0; i < num; i++ ) {
      BaseIntermed currObj = initialObjArr[i];
      id2Current.put(currObj.getID(), currObj);
    }
    
    String procObjid = proc.getOBJID();
    assert procObjid != null : "process has no objid set";
    Intermediate exampleObj = helper.newExampleForProcessObjid(procObjid);
    // Reads every step or alarm row whose parent is this process.
    Cursor cursor = conn.queryByExample(exampleObj, helper.getQueryAtrs(), helper.getLikeAtrs());
    Intermediate[] dbObjs = cursor.nextAll();
    cursor.close();
    
    List objsToRemove = new ArrayList();
    
    List objsToRefesh = new ArrayList();
    
    int num1 = dbObjs.length;
    for( int i = 0; i < num1; i++ ) {
      Intermediate dbObj = dbObjs[i];
      String dbId = helper.getID(dbObj);

      if( helper.isStep(dbObj) ) {
        // Objids of all stored steps are recorded, including those about to be deleted, so alarms
        // can still map their step IDs.
        stepIdToObjid.put(dbId, helper.getOBJID(dbObj));
      }
      
      BaseIntermed currObj = (BaseIntermed)id2Current.get(dbId);
      
      if( currObj == null ) {
        objsToRemove.add(dbObj);
      } else {
        objsToRefesh.add(currObj);
      }
      
      // Matched IDs are removed, so what remains afterwards is only objects to insert. With stored
      // A and B and current B and C, A is deleted, B is updated and C is inserted.
      id2Current.remove(dbId);
    }

    Iterator removeIt = objsToRemove.iterator();
    while( removeIt.hasNext() ) {
      Intermediate obj = (Intermediate)removeIt.next();
      conn.deleteObject(obj, helper.getConstraintAtrs());
    }
    
    Iterator refreshIt = objsToRefesh.iterator();
    while( refreshIt.hasNext() ) {
      BaseIntermed obj = (BaseIntermed)refreshIt.next();
      if( obj instanceof AlarmIntermed ) {
        AlarmIntermed alarm = (AlarmIntermed)obj; // map step IDs to step objids before saving
        // Alarms are mapped from step ID to step objid just before saving.
        alarm.setTARGET2STEP((String)stepIdToObjid.get(alarm.getTARGET2STEP()));
        alarm.setTRIGGER2STEP((String)stepIdToObjid.get(alarm.getTRIGGER2STEP()));
      }

      conn.updateAttributes(obj.getIntermed(), helper.getUpdateAtrs(), helper.getConstraintAtrs());
    }

    String alarmTableName = null;
    String stepTableName = null;
    Iterator insertIt = id2Current.values().iterator();
    while( insertIt.hasNext() ) {
      BaseIntermed obj = (BaseIntermed)insertIt.next();
      ObjidGenerator objidGen = conn.getObjidGenerator();
      if( obj instanceof AlarmIntermed ) {
        AlarmIntermed alarm = (AlarmIntermed)obj;
        if (alarmTableName == null) {
          alarmTableName = alarm.getTableName();
        }
        alarm.setOBJID(nextObjid(alarmTableName, objidGen));
        alarm.setPARENT2PROCESS(proc.getOBJID());
        // An inserted alarm gets a fresh objid, the parent link and its step references mapped to
        // objids.
        alarm.setTARGET2STEP((String)stepIdToObjid.get(alarm.getTARGET2STEP()));
        alarm.setTRIGGER2STEP((String)stepIdToObjid.get(alarm.getTRIGGER2STEP()));
      } else {
        StepIntermed step = (StepIntermed)obj;
        if (stepTableName == null) {
          stepTableName = step.getTableName();
        }
        step.setOBJID(nextObjid(stepTableName, objidGen));
        step.setPARENT2PROCESS(proc.getOBJID());
        // Newly inserted steps are added to the map so alarms matched afterwards can point to
        // them.
        stepIdToObjid.put(step.getID(), step.getOBJID());
      }
      
      conn.insertObject(obj.getIntermed(), helper.getInsertAtrs());
    }
  }



  private String jarEntryToString(JarEntry entry, JarInputStream jis, String enc) throws Exception {
     bos.reset();
     int numBytes;
     // JarInputStream.read returns -1 at the end of the current entry, so the loop reads exactly
     // one entry.
     while ((numBytes = jis.read(buffer)) > 0) {
        bos.write(buffer, 0, numBytes);
     }
     return bos.toString(enc);
  }

  private byte[] jarEntryToBytes(JarEntry entry, JarInputStream jis) throws Exception {
     bos.reset();
     int numBytes;
     while ((numBytes = jis.read(buffer)) > 0)
     {
        bos.write(buffer, 0, numBytes);
     }
     return bos.toByteArray();
   }
  
  public static void splitProcessName( String fullName, StringBuffer baseNameBuf, StringBuffer versionBuf )
  {
    BusinessProcess.explodeFullName(fullName, baseNameBuf, versionBuf);
  }
  
  /**
   * The argument has the form class:javaAttribute:column, and the class must already be registered
   * by the matching -procClass, -stepClass or -alarmClass. A repeated attribute name replaces the
   * earlier column.
   */
  private void addDatabaseAtr(Map clsName2AtrMapMap, String cmdLineArg) throws Exception
  {
    DatabaseAtr atr = new DatabaseAtr(cmdLineArg);
    String javaCls = atr.getOwningJavaClassName();
    Map atrMap = (Map)clsName2AtrMapMap.get(javaCls);
    if (atrMap == null) {
      String msg = Msg.def.get(527, cmdLineArg);
      throw new EpiIllegalStateException(msg);
    }
    atrMap.put(atr.getJavaAtrName(), atr);
  }
  
  /**
   * For -procClass P with -procClassAtr P:Cost:X_COST it writes a process-class-data root at
   * version 2.0 holding a proc-class element named P, which holds a database-atr with name Cost
   * and database-name X_COST.
   */
  private StringBuffer buildSubclassData() {
     StringBuffer b = new StringBuffer();
     b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
     b.append("\n");
     b.append("<" + bpmClassDataTagCN + " version=\"2.0\">\n");
     buildSubclassDataForMap(b, procClsName2AtrMapMap, "process");
     buildSubclassDataForMap(b, stepClsName2AtrMapMap, "step");
     buildSubclassDataForMap(b, alarmClsName2AtrMapMap, "alarm");
     b.append("</" + bpmClassDataTagCN + ">\n");
     return b;
  }

  private void buildSubclassDataForMap(StringBuffer b, Map clsName2AtrMapMap, String dataType) {
    String tagName;
    if (dataType.equals("process")) {
      tagName = procClassDataTagCN;
    } else if (dataType.equals("step")) {
      tagName = stepClassDataTagCN;
    } else if (dataType.equals("alarm")) {
      tagName = alarmClassDataTagCN;
    } else {
      // Only "process", "step" and "alarm" are accepted.
      throw new AssertionException("Illegal data type \"" + dataType + "\"");
    }
      
    Iterator i = clsName2AtrMapMap.entrySet().iterator();
    while (i.hasNext()) {
       Map.Entry e = (Map.Entry)i.next();
       String jName = (String)e.getKey();
       b.append("   <");
       b.append(tagName);
       b.append(" ");
       b.append(atrJavaNameTagCN);
       b.append("=\"");
       b.append(jName);
       b.append("\">\n");
     
       Map atrMap = (Map)e.getValue();
       Iterator j = atrMap.entrySet().iterator();
       while (j.hasNext()) {
          Map.Entry atrE = (Map.Entry)j.next();
          DatabaseAtr dbAtr = (DatabaseAtr)atrE.getValue();
          b.append("      <");
          b.append(atrClassDataTagCN);
          b.append(" ");
          b.append(atrJavaNameTagCN);
          b.append("=\"");
          b.append(dbAtr.getJavaAtrName());
          b.append("\" ");
          b.append(atrDatabaseNameTagCN);
          b.append("=\"");
          b.append(dbAtr.getDbColumnName());
          b.append("\"/>\n");
       }
       b.append("   </");
       b.append(tagName);
       b.append(">\n");
    }
  }

  /**
   * Checks the format version, then replaces all three class maps with the archive's own. Maps
   * from -procClass and related options therefore only serve archive creation and are overwritten
   * by each archive read.
   */
  private void loadClassData(String classDataXml, String fileName) throws Exception
  {
     Document doc = parser.parse(new InputSource(new StringReader(classDataXml)));
     
     // The first process-class-data element supplies the version attribute.
     Element currentVersionEl = (Element)doc.getElementsByTagName(bpmClassDataTagCN).item(0);
     String currentVersion = currentVersionEl.getAttribute(archiveFormatVersionAtr);
     if (currentVersion == null || currentVersion.equals("")) {
       throw new ArchiveInstallerException(Msg.def.get(315));
     } else if (!currentVersion.equals(archiveFormatVersionVal)) {
       throw new ArchiveInstallerException(
                     Msg.def.get(464, currentVersion, fileName, archiveFormatVersionVal));
     }
  
     DatabaseAtr.addAtrMaps(doc, procClassDataTagCN, procClsName2AtrMapMap);
     DatabaseAtr.addAtrMaps(doc, stepClassDataTagCN, stepClsName2AtrMapMap);
     DatabaseAtr.addAtrMaps(doc, alarmClassDataTagCN, alarmClsName2AtrMapMap);
  }
  
  /**
   * Converts a string to an object of the given type.
   * @throws Exception if type is not supported.
   */
  public static Object convertFromString(String s, Class type) throws Exception
  {
     // Supports the listed types only. Date and Timestamp expect the JDBC escape formats,
     // java.util.Date uses the default-locale date format, and Character takes the first character
     // of the text.
     if (type == String.class) { return s; }
     else if (type == BigDecimal.class) { return new BigDecimal(s); }
     else if (type == BigInteger.class) { return new BigInteger(s); }
     else if (type == Date.class) { return Date.valueOf(s); }
     else if (type == Time.class) { return Time.valueOf(s); }
     else if (type == Timestamp.class) { 
        return Timestamp.valueOf(s);
     }
     else if (type == Integer.class) { return Integer.valueOf(s); }
     else if (type == java.util.Date.class) {
        return DateFormat.getDateInstance().parse(s);
     }
     else if (type == Boolean.class) { return Boolean.valueOf(s); }
     else if (type == Short.class) { return Short.valueOf(s); }
     else if (type == Long.class) { return Long.valueOf(s); }
     else if (type == Float.class) { return Float.valueOf(s); }
     else if (type == Double.class) { return Double.valueOf(s); }
     else if (type == Character.class) { return JdkCompatibilityHelperFactory.get().makeCharacter(s.charAt(0)); }
     else {
       String msg = Msg.def.get(646, type.getName());
       throw new ArchiveInstallerException(msg);
     }
  }
  
  private static String nextObjid( String tableName, ObjidGenerator objidGen ) {
    // Objids are generated per table through the current session, which go sets up when running
    // outside a server.
    return objidGen.next(EpiSessionContext.getCurrentSession(), tableName);
  }
  
  // ---------------------------- Inner classes ---------------------------

  public static class BpmIds {

     public Map processIds = new HashMap(); // Map of procIds to ObjIds
     public Map m_status = new HashMap(); // Map of procIds to status
     /**
      * Save counts compared with the incoming count before an update.
      */
     public Map procId2SaveCount = new HashMap();
     /**
      * Filled only for deployed status; a missing entry counts as 0 when the deploy count is
      * raised.
      */
     public Map procId2DeployCount = new HashMap();
     
     /**
      * Name and sortable version mapped to process ID, used to detect a second ID claiming the
      * same name and version.
      */
     public TwoKeyMap nameVersionToIdMap = new TwoKeyMap();
     
     public Set nameSet = new HashSet();
     
     /**
      * Counters for the response: IDs first written in this run, and IDs that existed before and
      * were written again.
      */
     private Set newProcesses = new HashSet();
     private Set refreshedProcesses = new HashSet();

     public boolean containsProcessId(String procId) {
       return processIds.containsKey(procId);
     }
     
     /**
      * With sent false the process is only recorded. With sent true and an already known ID, the
      * method counts a refresh and returns before the maps, so later checks in the run still see
      * the values first recorded.
      */
     void add(ProcessIntermed procIntermed, DeploymentStatus deployStatus, boolean sent) {
       String procId = procIntermed.getID();

       if( sent ) {
         
         if( processIds.containsKey(procId) ) {
           if( ! newProcesses.contains(procId) ) {
             refreshedProcesses.add(procId);
           }
           
           return;
         } else {
           newProcesses.add(procId);
         }
       }
       
       processIds.put(procId, procIntermed.getOBJID());
       procId2SaveCount.put(procId, procIntermed.getSAVE_COUNT());
       m_status.put(procId, procIntermed.getSTATUS());
       if (deployStatus == DeploymentStatus.deployedCN) {
         procId2DeployCount.put(procId, procIntermed.getDEPLOY_COUNT());
       }
       nameVersionToIdMap.put(procIntermed.getNAME(), procIntermed.getVERSION(), procId);
       nameSet.add(procIntermed.getNAME());
     }
  }
  
  /**
   * An archive given as a file path or as a stream. Only a file can be checked for a signature.
   */
  private static class ArchiveData {

     private String fileName;
     private InputStream inputStream;

     public ArchiveData(String fileName) {
        this.fileName = fileName;
     }

     public ArchiveData(InputStream inputStream) {
        this.inputStream = inputStream;
     }

     public String getFileName() {
        // Archives given as a stream are named by message 716 in messages.
        return ((fileName == null) ? Msg.def.get(716) : fileName);
     }

     public JarInputStream getJarInputStream() throws Exception {
        // A file is reopened on each call; a stream is wrapped as given.
        if (fileName != null) {
           InputStream s = new FileInputStream(fileName);
           s = new BufferedInputStream(s);
           return new JarInputStream(s);
        } else {
           return new JarInputStream(inputStream);
        }
     }
     
     /**
      * Returns true if the process-class-data.xml entry of the archive file is signed
      * with the APM public key.  Always false for archive data given as a stream.
      */
     public boolean isSignedWithApmKey() throws Exception {
       
       boolean retval = false;

       if (fileName != null) {
         JarFile jf = null;
         
         try {
           jf = new JarFile(fileName);
           JarEntry je = jf.getJarEntry("process-class-data.xml");
           
           if (je != null) {
             InputStream is = jf.getInputStream(je);
             byte[] buf = new byte[4096];
             while (is.read(buf) >= 0) { }; // the entry must be read fully before getCertificates returns them
             is.close();
             
             Certificate[] certs = je.getCertificates();
             // Only the first certificate of the class-data entry is compared, by its public key,
             // with the DSA key packaged with this class.
             if (certs != null && certs.length > 0 && certs[0] != null) { 
               Certificate certificate = certs[0];
               PublicKey keyFromParFile = certificate.getPublicKey();
               
               if (keyFromParFile != null) {
                 PublicKey keyFromApmLib = getKeyFromApmLibJar();
                 retval = keyFromParFile.equals(keyFromApmLib);
               }
            }
          }
        } finally {
          jf.close();
        }
      }

       // With the forced check, the outcome for each archive is logged as a warning.
       if (s_ForceSignatureCheck) {
         if (s_Log.canLogWarning()) {
           String msg = Msg.def.get(724, fileName, String.valueOf(retval));
           s_Log.warning(msg);
         }
       }

       return retval;
    }

    private static PublicKey getKeyFromApmLibJar() throws Exception {
      String fileName = "dsapublic.key";
      // The key resource is looked up next to ArchiveInstaller, read byte by byte, and decoded as
      // an X.509 encoded DSA public key.
      InputStream keyInputStream = ArchiveInstaller.class.getResourceAsStream(fileName);

      List byteList = new ArrayList();
      int encrKeyElement = 0;
      while ((encrKeyElement = keyInputStream.read()) != -1) {
        byteList.add(new Byte((byte)encrKeyElement));
      }
      keyInputStream.close();

      byte[] encrKey = new byte[byteList.size()];
      int n = encrKey.length;
      for (int i = 0; i < n; i++) {
        encrKey[i] = ((Byte)byteList.get(i)).byteValue();
      }
      X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encrKey);

      KeyFactory keyFactory = java.security.KeyFactory.getInstance("DSA");
      PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);
      return publicKey;
    }

  }
  
  private static class DatabaseAtr {
  
    /**
     * Three colon-free, non-empty parts: "P:Cost:X_COST" matches, while "P::X" and "a:b:c:d" are
     * refused with message 493.
     */
    private static Pattern re = Pattern.compile("([^:]+):([^:]+):([^:]+)");

    private String owningJavaClassName;
    private String javaAtrName;
    private String dbColumnName;
    
    public DatabaseAtr(String cmdLineArg) throws Exception {
       Matcher m = re.matcher(cmdLineArg);
       if (! m.matches()) {
          String msg = Msg.def.get(493, cmdLineArg);
          throw new ArchiveInstallerException(msg);
       }
       
       owningJavaClassName = m.group(1);
       javaAtrName = m.group(2);
       dbColumnName = m.group(3);
    }

    public DatabaseAtr(String owningJavaClassName, String javaAtrName, String dbColumnName) {
       this.owningJavaClassName = owningJavaClassName;
       this.javaAtrName = javaAtrName;
       this.dbColumnName = dbColumnName;
    }
    
    public String getOwningJavaClassName() { return owningJavaClassName; }
    public String getJavaAtrName() { return javaAtrName; }
    public String getDbColumnName() { return dbColumnName; }
    
    /**
     * Clears the map first, so the archive's class data replaces every earlier entry. Each class
     * element becomes a map from attribute name to DatabaseAtr.
     */
    public static void addAtrMaps(Document doc, String tag, Map clsName2AtrMapMap) {
       clsName2AtrMapMap.clear();
     
       NodeList classNodes = doc.getElementsByTagName(tag);
       for (int i = 0; i < classNodes.getLength(); i++) {
        Element classEl = (Element)classNodes.item(i);
        String clsName = classEl.getAttribute(atrJavaNameTagCN);
        
        Map atrMapMap = new HashMap();
        clsName2AtrMapMap.put(clsName, atrMapMap);
        
        NodeList dbAtrNodes = classEl.getElementsByTagName(atrClassDataTagCN);
        for (int j = 0; j < dbAtrNodes.getLength(); j++) {
          Element dbAtrEl = (Element)dbAtrNodes.item(j);
          String name = dbAtrEl.getAttribute(atrJavaNameTagCN);
          String dbName = dbAtrEl.getAttribute(atrDatabaseNameTagCN);
          atrMapMap.put(name, new DatabaseAtr(clsName, name, dbName));
        }
      }
    }
  
 }
  
  /**
   * Walks every attr and refer element below an object element. getElementsByTagName searches all
   * descendants, so attrs of nested objects are visited too. Attrs without a text child are
   * skipped. The rest go to visitAttribute, and unhandled ones go to a custom column when
   * customAtrMap names them.
   */
  private abstract class AttributeVisitor {

    private Map customAtrMap;
    private Intermediate intermedObj;
    
    protected AttributeVisitor(Intermediate intermedObj, Map customAtrMap) {
       this.intermedObj = intermedObj;
       this.customAtrMap = customAtrMap;
    }
    
    public void visit(Element epiObjEl) throws ArchiveInstallerException
    {
       NodeList atrs = epiObjEl.getElementsByTagName("attr");
       for (int i = 0; i < atrs.getLength(); i++) {
          Element atr = (Element)atrs.item(i);
          String atrName = atr.getAttribute("name");
          Text value = (Text)atr.getFirstChild();
          if (value != null) {
             String atrVal = value.getNodeValue();
             // attributes not handled by the visitor may be custom database attributes
             if (! visitAttribute(atrName, atrVal)) {
                DatabaseAtr dbAtr = (DatabaseAtr)customAtrMap.get(atrName);
                if (dbAtr != null) {
                   String dbName = dbAtr.getDbColumnName();
                   
                   setCustomAtr(intermedObj, dbName, atrVal);
                }
             }
          }
       }
       
       atrs = epiObjEl.getElementsByTagName("refer");
       for (int i = 0; i < atrs.getLength(); i++) {
          Element ref = (Element)atrs.item(i);
          String atrName = ref.getAttribute("name");
          // Refer elements without a name are ignored.
          if (atrName != null && ! atrName.equals("")) {
             String refId = ref.getAttribute("id");
             visitReference(atrName, refId);
          }
       }
    }
    
    private void setCustomAtr(Intermediate intermedObj, String atrName, String atrVal)
       throws ArchiveInstallerException
    {
       // The column name is upper-cased and looked up as an attribute of the record class, so
       // "x_cost" sets X_COST. Non-string values go through convertFromString, and any failure
       // becomes message 320.
       atrName = atrName.toUpperCase();
       Class intermedCls = intermedObj.getClass();
       try {
          Attribute atr = Attribute.requireAttribute(intermedCls, atrName);
          AttributeAccessor atrAcc = atr.getAccessor();
          Class atrType = atr.getType();
          if (atrType.equals(String.class)) {
             atrAcc.set(intermedObj, atrVal);
          } else {
            Object valObj = convertFromString(atrVal, atrType);
            atrAcc.set(intermedObj, valObj);
          }
       } catch (Exception e) {
          String msg = Msg.def.get(320, atrName, intermedCls.getName());
          throw new ArchiveInstallerException(msg, e);
       }
    }
    
    /**
     * @return true if the attribute was handled
     */
    protected abstract boolean visitAttribute(String aName, String aVal);
    protected void visitReference(String atrName, String refId) { }
  }
  
  private static String getUsage()
  { 
    String fileSeparator = System.getProperty("file.separator");
    assert fileSeparator != null : "can't access the file separator";
    
    // With "/" as separator the usage names sh scripts and $VAR variables; otherwise bat scripts
    // and %VAR% variables.
    boolean isUnix = "/".equals(fileSeparator);
    String scriptEnding = (isUnix) ? "sh" : "bat";
    String envVarBegin = (isUnix) ? "$" : "%";
    String envVarEnd = (isUnix) ? "" : "%";
    
    String msg = Msg.def.get(691,
       scriptEnding,
       envVarBegin,
       envVarEnd,
       fileSeparator);
    
    return msg;
  }
  
  private static void dumpUsage(String fileName) throws Exception { 
    // Wraps the usage text in a minimal HTML page inside a pre block.
    PrintStream ps = new PrintStream(new FileOutputStream(fileName));
    ps.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">");
    ps.println("<html>");
    ps.println("<head>");
    ps.println("</head>");
    ps.println("<body bgcolor=\"white\">");
    ps.println("<pre>");
    ps.println(getUsage());
    ps.println("</pre>");
    ps.println("</body>");
    ps.println("</html>");
    ps.close();
  }
  
  /**
   * Directories of one emitted process. No equals or hashCode is defined, so grouping in
   * searchProcessClassFiles is by instance.
   */
  public static class ProcessEmitInfo {
    
    private String clsDir;
    private String xmlDir;
    private String svgDir;
    
    public ProcessEmitInfo( String cDir, String xDir, String sDir ) {
      clsDir = cDir;
      xmlDir = xDir;
      svgDir = sDir;
    }
    
    public String getClassDir() {
      return clsDir;
    }
    
    public String getXmlDir() {
      return xmlDir;
    }
    
    public String getSvgDir() {
      return svgDir;
    }
  }
  
  private static class StepRefStruct
  {
    private String m_RefProcName;
    private String m_RefProcVersion;
    private String m_RefStepName;
    
    /**
     * A missing text gives null. An empty version is kept as null, so parseStep leaves
     * REF_PROC_VERSION unset.
     */
    public StepRefStruct(Element stepRefObjectEl)
    {
      NodeList attrNodes = stepRefObjectEl.getElementsByTagName("attr");
      for (int j = 0; j < attrNodes.getLength(); j++)
      {
        Element attrEl = (Element)attrNodes.item(j);
        String name = attrEl.getAttribute("name");
        Text textNode = (Text)attrEl.getFirstChild();
        String atrVal = null;
        if (textNode != null)
        {
          atrVal = textNode.getNodeValue();
        }
        
        if (StepReference_RefProcName.equals(name))
        {
          m_RefProcName = atrVal;
        }
        else if (StepReference_RefProcVersion.equals(name))
        {
          if (atrVal != null && atrVal.length() > 0)
          {
            m_RefProcVersion = atrVal;
          }
        }
        else if (StepReference_RefStepName.equals(name))
        {
          m_RefStepName = atrVal;
        }
      }
    }
    
    public String getRefProcName() { return m_RefProcName; }
    public String getRefProcVersion() { return m_RefProcVersion; }
    public String getRefStepName() { return m_RefStepName; }
  }
  
  private static AttributeAccessor getStepForecastDurationSecAccessor()
  {
    // Null when BPM_STEP has no FORECAST_DURATION_SEC attribute.
    AttributeAccessor retval = null;
    Attribute fcAtr = Attribute.getAttribute(BPM_STEP.class, "FORECAST_DURATION_SEC");
    if (fcAtr != null)
    {
      retval = fcAtr.getAccessor();
    }
    return retval;
  }
  
  private static AttributeAccessor getProcForecastDurationSecAccessor()
  {
    // Null when BPM_PROCESS has no FORECAST_DURATION_SEC attribute.
    AttributeAccessor retval = null;
    Attribute fcAtr = Attribute.getAttribute(BPM_PROCESS.class, "FORECAST_DURATION_SEC");
    if (fcAtr != null)
    {
      retval = fcAtr.getAccessor();
    }
    return retval;
  }
  
  private static int getSecFromDuration(String durationStr)
  {
    IntegerHolder o_days = new IntegerHolder();
    IntegerHolder o_hours = new IntegerHolder();
    IntegerHolder o_minutes = new IntegerHolder();
    
    TimeCalculatorCls.duration2ints(durationStr, o_days, o_hours, o_minutes);
    
    // One day, 2 hours and 3 minutes give 86400 + 7200 + 180 = 93780. The int sum wraps past
    // Integer.MAX_VALUE seconds, about 24855 days.
    return (o_days.value * 86400) +
           (o_hours.value * 3600) +
           (o_minutes.value * 60);
  }
  
  /**
   * Pairs an attribute accessor with the record class to probe. Each subclass removes the
   * attribute from its own deployed intermediate class.
   */
  private static abstract class CrmAtrCheckInfo {
    public AttributeAccessor m_AtrAccessor;
    public Class m_IntermedClass;
    
    public CrmAtrCheckInfo(AttributeAccessor atrAccessor, Class intermedClass) {
      m_AtrAccessor = atrAccessor;
      m_IntermedClass = intermedClass;
    }

    public abstract void removeAttributeFromQueries();
  }
  
  // Removes the CRM-only attributes from the queries when their columns don't exist in the database.
  private static void removeCrmAttributesIfNonexistent(JdbcConnector conn) {
    CrmAtrCheckInfo[] checkInfoArr = {
      new CrmAtrCheckInfo(s_StepForecastDurationSecAccessor, BPM_STEP.class) {
        public void removeAttributeFromQueries() {
          DeployedStepIntermed.removeAttribute(m_AtrAccessor.getAttribute());
        }
      },
      new CrmAtrCheckInfo(s_ProcForecastDurationSecAccessor, BPM_PROCESS.class) {
        public void removeAttributeFromQueries() {
          DeployedProcessIntermed.removeAttribute(m_AtrAccessor.getAttribute());
        }
      }
    };

    for (int i = 0; i < checkInfoArr.length; i++) {
      CrmAtrCheckInfo checkInfo = checkInfoArr[i];
      if (checkInfo.m_AtrAccessor != null) {
        boolean colIsPresent = false;
        Attribute atr = checkInfo.m_AtrAccessor.getAttribute();
        
        LogManager logMgr = LogManagerFactory.get();
        boolean oldSuppressVal = logMgr.setExceptionLoggingSuppressed(true);
        try {
          // the query fails if the column doesn't exist
          Cursor c = conn.nativeQuery(checkInfo.m_IntermedClass, new Attribute[] {atr}, 
                                      "where objid is null and " + atr.getName() + " is not null");
          colIsPresent = true;
          c.close();
        } catch (Exception e) { }
        finally {
          logMgr.setExceptionLoggingSuppressed(oldSuppressVal);
        }
        
        if (! colIsPresent) {
          checkInfo.removeAttributeFromQueries();
        }
      }
    }
  }
  
  /**
   * Event manager started at once, installed by go when running outside a server.
   */
  private static EventManager createDummyEventManager() throws Exception {
    HashMap conf = new HashMap();
    conf.put("name", "Dummy Event Manager");
    conf.put("verbose", Boolean.FALSE);
    conf.put("domainName", "Archive Installer");
    conf.put("auto-start", Boolean.TRUE);
    return new EventManagerCls(conf);
  }
  
  // Truncates process and step descriptions to fit their database columns.
  private static class Truncators {
    private StringTruncator m_ProcDescTruncator;
    private StringTruncator m_StepDescTruncator;

    /**
     * Both truncators share the wrapper and fall back to DEFAULT_DESCRIPTION_LENGTH. A failure is
     * wrapped with message 440.
     */
    private Truncators(LocalTxnConnectorWrapper connWrapper, ProcessIntermed procIntermed, StepIntermed stepIntermed)
      throws ArchiveInstallerException
    {
      try {

        Attribute procDescAtr = procIntermed.get_DESCRIPTION_ATR();
        JdbcIntermediate proc = (JdbcIntermediate)procIntermed.getIntermed();
        m_ProcDescTruncator = new StringTruncator(connWrapper, proc, procDescAtr, 
                                                  procIntermed.getInsertAtrs(), procIntermed.getConstraintAtrs(),
                                                  DEFAULT_DESCRIPTION_LENGTH );

        Attribute stepDescAtr = stepIntermed.get_DESCRIPTION_ATR();
        JdbcIntermediate step = (JdbcIntermediate)stepIntermed.getIntermed();
        m_StepDescTruncator = new StringTruncator(connWrapper, step, stepDescAtr,
                                                  stepIntermed.getInsertAtrs(), stepIntermed.getConstraintAtrs(),
                                                  DEFAULT_DESCRIPTION_LENGTH);
      } catch (Exception e) {
        String m = Msg.def.get(440);
        throw new ArchiveInstallerException(m, e);
      }
    }

    /**
     * Drops missing CRM columns first, so the deployed attribute lists handed to the truncators
     * match the table.
     */
    public static Truncators forDeploy(LocalTxnConnectorWrapper connWrapper) throws ArchiveInstallerException {
      removeCrmAttributesIfNonexistent(connWrapper.getJdbcConnector());

      return new Truncators(connWrapper, new DeployedProcessIntermed(), new DeployedStepIntermed());
    }

    public static Truncators forEdit(LocalTxnConnectorWrapper connWrapper) throws ArchiveInstallerException {
      // Edit truncators skip the CRM column check.
      return new Truncators(connWrapper, new EditedProcessIntermed(), new EditedStepIntermed());
    }

    public String truncateProcessDescription(String val) {
      return m_ProcDescTruncator.truncate(val);
    }

    public String truncateStepDescription(String val) {
      return m_StepDescTruncator.truncate(val);
    }
  } // end private static class Truncators

  /**
   * Loads the stored definition by ID. Reference processes compare definitions only,
   * -simpleCompare also compares definitions only, and every other case compares definitions plus
   * bytecode. An incompatible change passes through unchanged; any other error is wrapped with
   * message 275.
   */
  private void checkCompatibility(JdbcConnector connector, DeployedProcessIntermed proc, String procId) 
    throws ArchiveComparator.IncompatibleProcessChangeException, ArchiveInstallerException 
  {
    try {
      
      BPM_PROCESS newProc = (BPM_PROCESS)proc.getIntermed();
      boolean isReference = (newProc.getIS_REFERENCE() == s_trueByteCN);

      // Bytecode is loaded only for the full comparison.
      BPM_PROCESS oldProc = loadDefinition(connector, procId, proc.getNAME(), ! isReference && ! m_simpleCompare);
      String oldDefinition = oldProc.getDEFINITION();
      String newDefinition = newProc.getDEFINITION();
      
      if (isReference) {
        ArchiveComparator.compareReferenceProcessDefinitions(oldDefinition, newDefinition);
      } else if (m_simpleCompare) {
        ArchiveComparator.compareProcessDefinitions(oldDefinition, newDefinition);
      } else {
        String oldCode = oldProc.getBYTECODE(); 
        String newCode = newProc.getBYTECODE();
        ArchiveComparator.compareProcessDefinitions(oldDefinition, oldCode, newDefinition, newCode);
      }
    } catch (ArchiveComparator.IncompatibleProcessChangeException e) {

      throw e;
    } catch (Exception e) {
      throw new ArchiveInstallerException(Msg.def.get(275, proc.getNAME()), e);
    }
  }

  private BPM_PROCESS loadDefinition(JdbcConnector connector, String procId, String processName, boolean loadCode) 
      throws ArchiveInstallerException {
    Attribute[] procAtrs = loadCode ? DeployedProcessIntermed.LOAD_DEFINITION_AND_BYTECODE : DeployedProcessIntermed.LOAD_DEFINITION;
    String whereClause = "where ID = ?";
    Object[] bindAtrs = new String[] {procId};

    Cursor cursor = null;
    try {
      cursor = connector.nativeQuery(BPM_PROCESS.class, procAtrs, whereClause, bindAtrs);
      Intermediate[] intermedProcs = cursor.nextAll();

      // Exactly one row must match the ID; none or several raise message 126.
      if (intermedProcs.length != 1) {
        throw new ArchiveInstallerException( Msg.def.get(126, processName));
      }

      BPM_PROCESS proc = (BPM_PROCESS)intermedProcs[0];
      return proc;

    } catch (ArchiveInstallerException e) {
      throw e;

    } catch (Exception e) {
      throw new ArchiveInstallerException( Msg.def.get(126, processName), e );

    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
          // nothing to do here.
        }
      }
    }
  }

  // Collects the incompatible process changes of all processes of an archive.
  private static class IncompatibleProcessChangesExceptions extends Exception {
     private static final long serialVersionUID = 1L;
     /**
      * Transient, so the collected changes are not serialized with the exception.
      */
     private transient List exceptions;

     IncompatibleProcessChangesExceptions(List exceptions) {
        this.exceptions = exceptions;
     }

     List getExceptions() {
        return exceptions;
     }

     String getExceptionsAsString() {
        // One message per line; a null list gives an empty string.
        if (exceptions != null) {
           StringBuffer buf = new StringBuffer();
           Iterator it = exceptions.iterator();
           while (it.hasNext()) {
              Exception ex = (Exception) it.next();
              buf.append(ex.getMessage()).append("\n");
           }
           return buf.toString();
        } else {
           return "";
        }
     }
  }

  private interface ArchiveVisitor
  {
    /**
     * Called once per process of each archive. go's list visitor prints it, and writeToDb's
     * visitor writes it.
     */
    void visitProcess(BPM_PROCESS proc, BPM_STEP[] steps, BPM_ALARM[] alarms) throws Exception;
  }
}
