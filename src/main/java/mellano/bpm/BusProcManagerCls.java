package mellano.bpm;

import mellano.bpm.event.NewBusProcsEvent;
import mellano.bpm.intermed.BPM_ALARM;
import mellano.bpm.intermed.BPM_PROCESS;
import mellano.bpm.intermed.BPM_STEP;
import mellano.bpm.lite.LiteProcInstFactory;
import mellano.bpm.lite.LiteProcessInfo;
import mellano.epi.datamanager.Connector;
import mellano.epi.datamanager.ConnectorException;
import mellano.epi.datamanager.Cursor;
import mellano.epi.datamanager.Intermediate;
import mellano.epi.error.AssertionException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.management.ConfigurableCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;
import mellano.epi.management.services.RegistryAgent;
import mellano.epi.reflect.Attribute;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.Base64;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.util.Sys;
import mellano.epi.util.TimeManagerFactory;
import mellano.epi.util.params.StringHolder;
import mellano.epi.xml.DatFormatException;
import mellano.epi.xml.DatXmlReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class BusProcManagerCls extends ConfigurableCls
  implements BusProcManager, BusProcManagerClsMBean, Registerable {

    private static final Log log = LogManagerFactory.get().find(BusProcManagerCls.class);

    private ProcIdMap procIdMap;
    private ProcNameMap procNameMap;
    private ProcBaseNameMap procBaseNameMap;
    private StepIdMap stepIdMap;
    private AlarmIdMap alarmIdMap;

    private List stepNames;
    private boolean isStepNamesValid;
    private List allDepsteps;
    private boolean isAllDepValid;


    private BusinessProcess[] emptyBusProcArr;

    // This lock works in tandem with the boolean
    // hasScannedDatabase. We're essentially implementing double
    // locking here (it can happen that hasScannedDatabase is
    // actually true when the lock is first acquired, in which
    // case the body of the lock is bypassed).
    private Object onlyOneDbScannerIsAllowedLock = new Object();

    // When true, indicates that the entire process table has
    // been scanned at least once.
    private boolean hasScannedDatabase = false;

    private static final Attribute atr_BPM_PROCESS_ID =
       Attribute.requireAttribute(BPM_PROCESS.class, "ID");
    private static final Attribute atr_BPM_PROCESS_OBJID =
       Attribute.requireAttribute(BPM_PROCESS.class, "OBJID");

    private static final Attribute atr_BPM_PROCESS_DEFINITION_VERSION =
       Attribute.requireAttribute(BPM_PROCESS.class, "DEFINITION_VERSION");
    private static final Attribute atr_BPM_PROCESS_NAME =
       Attribute.requireAttribute(BPM_PROCESS.class, "NAME");
    private static final Attribute atr_BPM_PROCESS_VERSION =
       Attribute.requireAttribute(BPM_PROCESS.class, "VERSION");
    private static final Attribute atr_BPM_PROCESS_VALID_TESTERS =
       Attribute.requireAttribute(BPM_PROCESS.class, "VALID_TESTERS");
    private static final Attribute atr_BPM_PROCESS_DEPLOY_COUNT =
       Attribute.requireAttribute(BPM_PROCESS.class, "DEPLOY_COUNT");
    private static final Attribute atr_BPM_PROCESS_DEFINITION =
       Attribute.requireAttribute(BPM_PROCESS.class, "DEFINITION");
    private static final Attribute atr_BPM_PROCESS_BYTECODE =
       Attribute.requireAttribute(BPM_PROCESS.class, "BYTECODE");

    private static final Attribute atr_BPM_PROCESS_STATUS =
       Attribute.requireAttribute(BPM_PROCESS.class, "STATUS");

    private static final Attribute atr_BPM_STEP_PARENT2PROCESS =
       Attribute.requireAttribute(BPM_STEP.class, "PARENT2PROCESS");
    private static final Attribute atr_BPM_STEP_OBJID =
       Attribute.requireAttribute(BPM_STEP.class, "OBJID");
    private static final Attribute atr_BPM_STEP_ID =
       Attribute.requireAttribute(BPM_STEP.class, "ID");
    private static final Attribute atr_BPM_STEP_NAME =
       Attribute.requireAttribute(BPM_STEP.class, "NAME");

    private static final Attribute atr_BPM_ALARM_PARENT2PROCESS =
       Attribute.requireAttribute(BPM_ALARM.class, "PARENT2PROCESS");
    private static final Attribute atr_BPM_ALARM_OBJID =
       Attribute.requireAttribute(BPM_ALARM.class, "OBJID");
    private static final Attribute atr_BPM_ALARM_ID =
       Attribute.requireAttribute(BPM_ALARM.class, "ID");


    private static final String testTagSplitterReStr = "(,\\s*)|(\\s+)";

    private static final String apmVersionBegin = "<!-- <apm version=\"";
    private static final String apmVersionEnd = "\"/> -->";

    private static final ThreadLocal tls = new ThreadLocal();


    public BusProcManagerCls(HashMap initialSettings) throws ManagementException {
        super(initialSettings);

        procIdMap = new ProcIdMap();
        procNameMap = new ProcNameMap();
        procBaseNameMap = new ProcBaseNameMap();
        stepIdMap = new StepIdMap();
        alarmIdMap = new AlarmIdMap();
        emptyBusProcArr = new BusinessProcess[0];

        stepNames = null;
        isStepNamesValid = false;
        isAllDepValid = false;

        // allow the static-env to make its definitions known
        // and available to all users of this BusProcManagerCls
        loadStaticBpmData();

    // set the registryagent to point to this busprocmanager
    // so that a registry refresh reloads the business processes
    RegistryAgent.setBpmRegistryAgent(new RegistryAgent.BpmRegistryAgent(){
      public String refreshBusProcs() throws Exception {
        return BusProcManagerCls.this.notifyNewBusProcs();
      }
    });
    }

    private void checkSchemaVersion() {
      String query = "select str_value from TABLE_CONFIG_ITM where name = ?";
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      int schemaRev = -1;
      int currentSchemaRev = Integer.parseInt (Sys.getProperty("epi.schema.revision"));
      try {
        conn = DbUtil.getConnection();
        stmt = conn.prepareStatement(query);
        stmt.setString(1,"ApmSchemaVersion");
        rs  = stmt.executeQuery();
        if (rs.next()) {
          schemaRev = rs.getInt(1);
        }
      }
      catch (Exception e) {
          String m = Msg.def.get(617, "TABLE_CONFIG_ITM");
          throw new EpiIllegalStateException(m, e);
      }
      finally {
        DbUtil.closeDbResources(conn, stmt, rs);
      }

      if (schemaRev < currentSchemaRev) {
        String m = Msg.def.get(616, "" + currentSchemaRev, "TABLE_CONFIG_ITM", "" + schemaRev);
        throw new EpiIllegalStateException(m);
      }
    }


    ///////////////////////////////////////////////////////////////
    // Interface methods
    ///////////////////////////////////////////////////////////////

    public BusinessProcess[] loadProcesses() {
      return getAllBusProcs();
    }


    ///////////////////////////////////////////////////////////////
    // Database scanning
    ///////////////////////////////////////////////////////////////

    private void scanProcessesInDb(boolean isStartup, StringBuffer statusBuf) {
      checkSchemaVersion();
      ///////////////////////////////////////////////////////////////////
      // Read all the process IDs.
      ///////////////////////////////////////////////////////////////////
      String[] loadedNames = getLoadedBusProcNames();
      String msg = Msg.def.get(695);
      statusBuf.append(msg);
      msg = Msg.def.get(705,
                        "" + loadedNames.length,
                        "" + procIdMap.keySet().size());
      statusBuf.append(msg + "\n");

      // On a reload, these sets start with every cached id and objid, and each row seen in the
      // database is removed from them. Whatever is left no longer exists in the table and is
      // purged after the loop. At startup they stay empty.
      Set invalidProcIds = new HashSet();
      Set invalidProcObjids = new HashSet();
      if (!isStartup) {
        invalidProcIds.addAll(procIdMap.keySet());
        invalidProcObjids.addAll(procIdMap.keySetForObjid());
      }
      BPM_PROCESS[] procs = queryProcs(null);

      String lastBaseName = "";
      boolean lastWasTest = false;

      int numDirtied = 0;
      for (int i = 0; i < procs.length; ++i) {
        BPM_PROCESS proc = procs[i];

        String id = proc.getID();
        String objid = proc.getOBJID();
        String baseName = proc.getNAME();

        String[] validTesters = ArrayUtil.emptyStringArrayCN;
        String testersStr = proc.getVALID_TESTERS();
        boolean isForTesting = testersStr != null;

        if (isForTesting) {
          validTesters = testersStr.split(testTagSplitterReStr);
        }

        boolean behaveLikeStartupOnThisIteration = false;

        if (!isStartup) {
          invalidProcIds.remove(id);
          invalidProcObjids.remove(objid);

          //
          // If this is a dynamic reload, then make sure the
          // procIdMap will replace any existing IDs.
          //
          Object cacheRep = procIdMap.getInternalRep(id);
          // An id that is not cached at all is new since the last scan, so it is registered as at
          // startup.
          if (cacheRep == null) {
            behaveLikeStartupOnThisIteration = true;
          }
          else if (cacheRep instanceof String) {
            // The process is known but not loaded yet. Re-register it
            // if its valid testers have changed.
            try {
              ForTestingEntrySet testEntries = procBaseNameMap.getIds(baseName, null, null);
              ForTestingEntry entry = testEntries.findForId(id);
              if (entry != null && !entry.matchesTesters(validTesters)) {
                behaveLikeStartupOnThisIteration = true;
              }
            }
            catch (BusProcNotFoundException e) {
              if (log.canLogWarning()) {
                log.warning(Msg.def.get(760, baseName, id), e);
              }
            }
          }
          else {
            // Check if the deploy count in the existing process object is lower than the deploy count read from the db.
            // This may be the case for when we update a process during hot deployment
            BusinessProcess bp = (BusinessProcess) cacheRep;
            Integer dbDeployCount =  proc.getDEPLOY_COUNT();
            // A missing deploy count in the db is treated as 0.
            if ( dbDeployCount == null) {
              dbDeployCount = JdkCompatibilityHelperFactory.get ().makeInteger (0);
            }
            // The cached object is kept only if its deploy count is at least the database count
            // and its testers are unchanged. Otherwise it is re-registered as an id only, so it is
            // parsed again on next use. Example: cached count 2, database count 3 means it is
            // re-registered.
            if (bp.getDeployCount() >= dbDeployCount.intValue() && bp.areSameValidTesters(validTesters)) {
              if (log.canLogDebug()) {
                log.debug("Process unchanged during hot deployment and will NOT be invalidated: " + bp.getName() +
                ";  Cached deploy count: " + bp.getDeployCount() + "; DB DeployCount: "+ proc.getDEPLOY_COUNT());
              }
            } else {
              behaveLikeStartupOnThisIteration = true;
              numDirtied++;
              if (log.canLogDebug()) {
                log.debug("Process updated via hot deployment and will be invalidated and lazily reloaded from DB: " + bp.getName() +
                ";  Cached deploy count: " + bp.getDeployCount() + "; DB DeployCount: "+ proc.getDEPLOY_COUNT());
              }
            }
          }
        }

        // Rows arrive ordered by NAME ascending and VERSION descending, so the first row of each
        // base name is its newest version. Only that row goes into procBaseNameMap, plus each
        // following row while every row before it was for-testing. Example: A v3 (test), A v2
        // (non-test), A v1 registers v3 and v2 but not v1, so a non-test fallback sits behind
        // every test version. Every row still goes into procIdMap and procNameMap.
        if (isStartup || behaveLikeStartupOnThisIteration) {
          procIdMap.put(id, objid);
          String shortVersion = BusinessProcess.convertFromSortableVersion(proc.getVERSION());
          procNameMap.put(baseName, shortVersion, id);

          // lastBaseName starts as "", so the first row always counts as a new base name.
          if (! lastBaseName.equals(baseName)) {
            procBaseNameMap.put(baseName, id, proc.getVERSION(), validTesters);
          }
          else if (lastWasTest) {
            // The previous version of this base name was for-testing, so add this one too.
            procBaseNameMap.put(baseName, id, proc.getVERSION(), validTesters);
          }
        }

        lastWasTest = isForTesting && (! lastBaseName.equals(baseName) || lastWasTest);
        lastBaseName = baseName;
      }

      // remove components with invalid ids
      if(invalidProcIds.size() > 0){
        BusinessProcess[] invalidProcs = procIdMap.markInvalid(invalidProcIds, invalidProcObjids);
        procBaseNameMap.markInvalid(invalidProcIds);
        procNameMap.markInvalid(invalidProcIds);

        stepIdMap.markInvalid(invalidProcs);
        alarmIdMap.markInvalid(invalidProcs);
      }

      msg = Msg.def.get(706,
                        "" + procIdMap.keySet().size(),
                        "" + numDirtied,
                        "" + invalidProcIds.size());
      statusBuf.append("\n" + msg + "\n");

      msg = Msg.def.get(694);
      statusBuf.append(msg);

      // This is set only after a complete scan. An exception part way through leaves it false, so
      // the next lookup scans again.
      hasScannedDatabase = true;
    }


    /**
     * A null id selects the light columns of every process that has a definition, in the ordering
     * the scan relies on. A non-null id also fetches DEFINITION and BYTECODE for that single row.
     */
    private BPM_PROCESS[] queryProcs(String id) {
      Connector conn = DbUtil.getConnector();

      Attribute[] procAtrs;
      Object[] bindAtrs = null;
      String whereClause;

      if(id == null){
        // adding validTesters info to the list
        procAtrs = new Attribute[] {
            atr_BPM_PROCESS_ID,
            atr_BPM_PROCESS_NAME, atr_BPM_PROCESS_VERSION, atr_BPM_PROCESS_VALID_TESTERS,
            atr_BPM_PROCESS_DEPLOY_COUNT, atr_BPM_PROCESS_OBJID , atr_BPM_PROCESS_STATUS
          };
        // The scan's per-base-name logic depends on this ORDER BY; changing it changes which
        // versions are registered.
        whereClause = "where (DEFINITION is not null) order by NAME asc, VERSION desc";
      } else {
        procAtrs = new Attribute[] {
            atr_BPM_PROCESS_ID, atr_BPM_PROCESS_NAME, atr_BPM_PROCESS_VERSION, atr_BPM_PROCESS_DEFINITION,
            atr_BPM_PROCESS_BYTECODE, atr_BPM_PROCESS_VALID_TESTERS, atr_BPM_PROCESS_DEPLOY_COUNT,
            atr_BPM_PROCESS_OBJID, atr_BPM_PROCESS_DEFINITION_VERSION , atr_BPM_PROCESS_STATUS
          };
        whereClause = "where ID = ?";
        bindAtrs = new String[]{ id };
      }
      Cursor cursor = null;

      List busProcs = new ArrayList();
      try {
        if(id == null){
          cursor = conn.nativeQuery(BPM_PROCESS.class, procAtrs, whereClause );
        } else {
          cursor = conn.nativeQuery(BPM_PROCESS.class, procAtrs, whereClause, bindAtrs );
        }

        Intermediate[] intermedProcs = cursor.nextAll();
        int num = intermedProcs.length;

        for (int i=0; i < num; i++) {
          BPM_PROCESS proc = (BPM_PROCESS)intermedProcs[i];
          busProcs.add(proc);
        }
      }
      catch (Exception e) {
        String msg = Msg.def.get(589);
        throw new EpiIllegalStateException(msg, e);
      }
      finally {
        cleanupCursor(cursor);
      }

      return (BPM_PROCESS[]) busProcs.toArray(new BPM_PROCESS[0]);
    }


    // Only one thread loads a given process at a time; see loaderSynchronizer.
    private BusinessProcess loadSingleProcessFromDb(String procId, DatXmlReader xmlReader,
                                                    List stepList, List subprocessStepList, List alarmList)
      throws BusProcNotFoundException {

      BusinessProcess retval = null;

      BPM_PROCESS[] procs = queryProcs(procId);

      if (procs.length == 0) {
        throw new BusProcNotFoundException(procId, LookupKeyKind.idCN);
      }

      // Check that the current definition version from the system properties
      // matches the definition version of the loaded process.
      BPM_PROCESS proc = procs[0];
      // The stored definition version must equal the configured one exactly; an older or newer
      // definition is refused, each with its own message.
      int currentDefVersion = Integer.parseInt(Sys.getProperty("bpm.definition_version"));
      int actualDefVersion = proc.getDEFINITION_VERSION();
      if (actualDefVersion != currentDefVersion) {
        String ver = BusinessProcess.convertFromSortableVersion(proc.getVERSION());
        String fullProcName = BusinessProcess.makeFullName(proc.getNAME(), ver);

        String m = null;
        if (currentDefVersion > actualDefVersion)
          m = Msg.def.get(401, fullProcName, String.valueOf(currentDefVersion), String.valueOf(actualDefVersion));
        else
          m = Msg.def.get(400, fullProcName, String.valueOf(currentDefVersion), String.valueOf(actualDefVersion));

        throw new EpiIllegalStateException(m);
      }

      Collection loadedObjects = new ArrayList();

      // The xml loader is marked active on this thread while the definition is parsed.
      try {

        StringReader reader = new StringReader(proc.getDEFINITION());

        setXmlLoaderActive(true);
        loadedObjects = xmlReader.process(reader, null, false);
      }
      catch (DatFormatException dfe) {
        //
        // Make sure we unravelled this messy file from the correct version of APM
        //
        String currApmVersion = Sys.getProperty("epi.version");
        // The version check is skipped when the running version string contains "Current
        // Development".
        if (currApmVersion.indexOf("Current Development") < 0) {
          int bIdx = proc.getDEFINITION().indexOf(apmVersionBegin);
          // bIdx is tested with > 0, so a marker at the very start of the definition is treated as
          // not found.
          if (bIdx > 0) {
            bIdx += apmVersionBegin.length();
          }
          int eIdx = proc.getDEFINITION().indexOf(apmVersionEnd);

          if (bIdx > 0 && eIdx > 0 && eIdx > bIdx) {
            String procApmVersion = proc.getDEFINITION().substring(bIdx, eIdx);

            // Only a version mismatch gets its own message. A matching or missing marker falls
            // through to the generic corrupt-data error.
            if (!currApmVersion.equals(procApmVersion)) {
              throw new CorruptBusProcDataException(Msg.def.get(198, currApmVersion,procApmVersion),dfe);
            }
          }
        }
        //
        // Something else is wrong. Just go home ...
        //
        throw new CorruptBusProcDataException(Msg.def.get(197),dfe);
      }
      finally {
        // Clears the thread-local flag even when parsing fails, so isXmlLoaderActive is never left
        // true on this thread.
        setXmlLoaderActive(false);
      }


      Iterator iter = loadedObjects.iterator();
      while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof BusinessProcess) {
          BusinessProcess busProc = (BusinessProcess) obj;
          //
          // These DB IDs are transient so we must set them now.
          //
          busProc.setObjid(proc.getOBJID());
          retval = busProc;
          if (! busProc.getId().equals(procId)) {
            String msg = Msg.def.get(643, busProc.getId(), procId);
            throw new CorruptBusProcDataException(msg);
          }

          // Set the deploy count read from the db so we can later check for hot deployment
          busProc.setDeployCount(proc.getDEPLOY_COUNT());

          //set the busproc status
          if(proc.getSTATUS().intValue() == ProcessStatus.obsoleteCN.getValue()){
            busProc.setStatus(ProcessStatus.obsoleteCN);
          }

          // keep the valid testers up to date.
          String testers = proc.getVALID_TESTERS();
          if (testers != null) {
            String [] testersArr = testers.split(testTagSplitterReStr);
            busProc.setValidTesters(testersArr);
          }

          //For Server and Lite Server processes, create the classloader and load the process class and do other setup.
          String bytecodeString = proc.getBYTECODE();
          ProcessType type = busProc.getType();
          // Only server-type processes carry bytecode that is turned into a class here. Heavy ones
          // get a ProcExecutor and lite ones get a LiteProcInstFactory.
          if ((type == ProcessType.heavyServerCN) || (type == ProcessType.liteServerCN)) {
            try {
              //Create the Process Class through the process classloader.
              Class processClass = ProcessClassLoader.getProcessClass(busProc.getFullName(), ProcessClassLoader.getMangledNameFor(busProc.getName()),
                 JdkCompatibilityHelperFactory.get().unpackBytes(Base64.decode(bytecodeString)), null);
              //For Heavy Server Processes, create and set the ProcExecutor, which is contained in the process class.
              if (ProcExecutor.class.isAssignableFrom(processClass)) {
                ProcExecutor procExec = (ProcExecutor) processClass.newInstance();
                busProc.setProcExecutor(procExec);
              } else {
                //Only a Lite Server Process Class gets here.
                assert (type == ProcessType.liteServerCN);
                //For Lite Server Processes, create and set the Lite Proc Instance Factory.
                LiteProcInstFactory factory = new LiteProcInstFactory(LiteServerProcessHost.sgl(), busProc, processClass );
                busProc.setLiteProcInstFactory(factory);
              }
           } catch (Exception e) {
              String msg = Msg.def.get(343, busProc.getName());
              throw new CorruptBusProcDataException(msg, e);
           }
          }

        }
        // trap all step objects
        else if (obj instanceof Step) {
          stepList.add(obj);

          // trap all subprocess steps
          if (obj instanceof SubprocessStep) {
            subprocessStepList.add(obj);
          }
        }
        // trap all alarm objects
        else if (obj instanceof Alarm) {
          alarmList.add(obj);
        }
      }



      // Each parsed step and alarm must have a row for this process. A missing objid fails the
      // whole load rather than caching a component without an objid.
      Map stepId2objid = null;
      Map alarmId2objid = null;
      try {
        stepId2objid = loadStepObjidsFromDb(retval);
        alarmId2objid = loadAlarmObjidsFromDb(retval);
      }
      catch (ConnectorException e) {
        String msg = Msg.def.get(387, retval.getName());
        throw new BusProcNotFoundException(msg, procId, LookupKeyKind.idCN, e);
      }

      // add all remaining components : steps
      int num = stepList.size();
      for (int i = 0; i < num; i++) {
        Step s = (Step) stepList.get(i);

        String objid = (String)stepId2objid.get(s.getId());
        if (objid == null) {
          String msg = Msg.def.get(630, retval.toString(), s.toString());
          throw new BusProcNotFoundException(msg, procId, LookupKeyKind.idCN);
        }
        s.setObjid(objid);
        stepIdMap.put(s);
      }

      // add all remaining components : alarms
      int num1 = alarmList.size();
      for (int i = 0; i < num1; i++) {
        Alarm a = (Alarm) alarmList.get(i);

        String objid = (String)alarmId2objid.get(a.getId());
        if (objid == null) {
          String msg = Msg.def.get(304, retval.toString(), a.toString());
          throw new BusProcNotFoundException(msg, procId, LookupKeyKind.idCN);
        }
        a.setObjid(objid);
        alarmIdMap.put(a);
      }

      //
      // Lite client processes keep their process info and bytecode
      // as flat bytes for later lite process creation.
      //
      if (retval.getType() == ProcessType.liteClientCN){
        LiteProcessInfo lite = retval.buildLiteProcessInfo(stepId2objid);
        retval.saveBytesForFlatLiteProcessCreation(gatherBytesForFlatLiteProcess(lite,proc.getBYTECODE()));
      }
      return retval;
    }

    /**
     * Builds a jar with two entries: the serialized LiteProcessInfo, named after its class, and
     * the Base64-decoded bytecode under "pack200Bytes". Returns the jar bytes.
     */
    private byte[] gatherBytesForFlatLiteProcess(LiteProcessInfo lite, String liteByteCode){

      ByteArrayOutputStream bytesout = new ByteArrayOutputStream();
      ByteArrayOutputStream baos = null;
      ObjectOutputStream oos = null;

      try{
        baos = new ByteArrayOutputStream();
        oos = new ObjectOutputStream(baos);
        oos.writeObject(lite);
        JarOutputStream jos = new JarOutputStream(bytesout);
        //highest level of compression
        jos.setLevel(9);

        //write lite Obj stream to key:className and value:serializedBytes map
        jos.putNextEntry(new JarEntry(lite.getClass().getName()));
        jos.write(baos.toByteArray());
        jos.closeEntry();

        //write lite server process jar to key:pack200Bytes and
        //value:lspJarBytes map
        JarEntry entry = new JarEntry("pack200Bytes");
        jos.putNextEntry(entry);
        jos.write(Base64.decode(liteByteCode));
        jos.closeEntry();
        jos.close();
        byte[] result = bytesout.toByteArray();
        return result;
      }
      catch(IOException ioe){
        String msg = Msg.def.get(131);
        throw new CorruptBusProcDataException(msg, ioe);
      }
      finally {
        try{
          oos.close();
        }
        catch(IOException ioe){
          log.warning(Msg.def.get(128), ioe);
        }
      }
    }

    /**
     * Loads a process and, breadth-first, the bound child processes it refers to. Returns the
     * process for the requested id. A LinkedHashSet keeps insertion order and drops ids that are
     * queued twice.
     */
    private BusinessProcess loadProcessFromDb(String procId) throws BusProcNotFoundException{
      BusinessProcess retval = null;
      List newlyLoadedProcList = new ArrayList();

      // ids of processes still to be loaded, in insertion order
      Set procIdsToLoad = new LinkedHashSet();

      // add procId in set
      procIdsToLoad.add(procId);
      // loop until each proc has been loaded
      while(!procIdsToLoad.isEmpty()){
        // take the next proc to be loaded and remove it from the set
        procId = (String)procIdsToLoad.iterator().next();
        procIdsToLoad.remove(procId);

        // subprocess steps of the process loaded by this thread
        List subprocessStepList = new ArrayList();
        // Returns null only to the one thread chosen to load this id; other threads wait, then
        // read the cached result.
        BusinessProcess bp = loaderSynchronizer.waitForOtherThreadToLoadProcess(procId, procIdMap);
        if (bp == null) {
          try {
            bp = loadProcessFromDbInSplendidIsolation(procId, subprocessStepList);
            newlyLoadedProcList.add(bp);
          } finally {
            // Runs even when loading fails, so threads waiting on this id are always woken.
            loaderSynchronizer.notifyLoadedProcess(procId);
          }
        }

        // At this point bp is either
        // 1) just loaded from db by this thread, or
        // 2) loaded by some other thread, which also handled its children.

        // the first process is the one returned
        if (retval == null) {
          retval = bp;
        }

        // The subprocess list is filled only when this thread parsed the process. For a process
        // loaded by another thread it stays empty, and that thread queued the children.
        if( !bp.isDynamicInstantiation()) {
          try {
            Iterator i = subprocessStepList.iterator();
            while(i.hasNext()) {
              SubprocessStep sub = (SubprocessStep)i.next();
              i.remove();

              String childProcName = sub.getProxiedProcessName();

              // only bound children are loaded eagerly
              if(sub.getProcessBindingType() == ProcessBindingType.boundCN){
                // A "latest" child queues every for-testing version plus the non-test one, because
                // which one is used depends on the caller's test tag.
                if(sub.isUsingLatest()) {
                  // same lookup as getBusProcByVersion
                  StringBuffer baseName = new StringBuffer();

                  // Get baseName from fullName
                  BusinessProcess.explodeFullName(childProcName, baseName, null);
                  StringHolder nonTestProcId_H = new StringHolder();

                  ForTestingEntrySet testEntries = procBaseNameMap.getIds(baseName.toString(), nonTestProcId_H, null);
                  procIdsToLoad.addAll(testEntries.getAllIds());
                  if (nonTestProcId_H.value != null) {
                    procIdsToLoad.add(nonTestProcId_H.value);
                  }

                } else { // a fixed version: look up its id by full name
                  StringBuffer idBuf = new StringBuffer();
                  // A null result means the child is registered but not loaded, and idBuf then
                  // holds its id. An already loaded child is not queued.
                  if (procNameMap.get(childProcName, idBuf) == null) {
                    procIdsToLoad.add(idBuf.toString());
                  }
                }
              } 
            }//while
          }
          catch(BusProcNotFoundException bpnfe){
            // A missing child is reported with the parent's name.
            throw new ChildBusProcNotFoundException(bp.getName(), bpnfe);
          }
        }//if
      } // end while(!procIdsToLoad.isEmpty())

      int numLoaded = newlyLoadedProcList.size();
      if (numLoaded > 0) {
        BusinessProcess[] busProcs = (BusinessProcess[]) newlyLoadedProcList.toArray(new BusinessProcess[numLoaded]);
        logLoadedBusProcs(busProcs);
        // The event is built only when someone consumes it.
        if (EventManagerFactory.get().hasConsumers(NewBusProcsEvent.type)) {
          EventManagerFactory.get().report(new NewBusProcsEvent(busProcs));
        }
      }
      return retval;
    }

    /**
     * Parses one process and publishes it in procIdMap and procNameMap. It is published only after
     * everything parsed and all objids resolved, so other threads never see a partial process.
     */
    private BusinessProcess loadProcessFromDbInSplendidIsolation(String procId, List subprocessStepList) throws BusProcNotFoundException {
      // A fresh reader per process, since loading one process may
      // recursively trigger loading of others.
      DatXmlReader xmlReader = new DatXmlReader();

      List stepList = new ArrayList();
      List alarmList = new ArrayList();

      BusinessProcess bp = loadSingleProcessFromDb(procId, xmlReader, stepList, subprocessStepList, alarmList);

      //
      // If we got this far, then the process definition is full and complete and
      // now we have added it to the cache for future reference by everyone else.
      //
      procIdMap.put(bp);
      procNameMap.put(bp);

      return bp;
    }


    /**
     * Load the id-to-object id map for the steps of a given process.
     */
    private Map loadStepObjidsFromDb(BusinessProcess bp) throws ConnectorException {
      // Get all the steps in this process
      Connector conn = DbUtil.getConnector();

      BPM_STEP exampleStep = new BPM_STEP();
      exampleStep.setPARENT2PROCESS(bp.getObjid());

      Cursor cursor = conn.queryByExample(exampleStep, new Attribute[]{atr_BPM_STEP_OBJID,atr_BPM_STEP_ID},
                                          new Attribute[]{atr_BPM_STEP_PARENT2PROCESS});
      try {
        Intermediate[] steps  = cursor.nextAll();
        Map retval = new HashMap(steps.length);
        int num = steps.length;
        for (int i=0; i < num; i++) {
          BPM_STEP step = (BPM_STEP) steps[i];
          retval.put(step.getID(), step.getOBJID());
        }
        return retval;
      }
      finally {
        cleanupCursor(cursor);
      }
    }

    /**
     * Returns a map from alarm ID to OBJID for every alarm row of the process, matched on its
     * objid.
     */
    private Map loadAlarmObjidsFromDb(BusinessProcess bp) throws ConnectorException {

      // Get all the alarms in this process
      Connector conn = DbUtil.getConnector();

      BPM_ALARM exampleAlarm = new BPM_ALARM();
      exampleAlarm.setPARENT2PROCESS(bp.getObjid());

      Cursor cursor = conn.queryByExample(exampleAlarm, 
                                          new Attribute[]{atr_BPM_ALARM_OBJID,atr_BPM_ALARM_ID},
                                          new Attribute[]{atr_BPM_ALARM_PARENT2PROCESS});
      try {
        Intermediate[] alarms  = cursor.nextAll();
        Map retval = new HashMap(alarms.length);
        int num = alarms.length;
        for (int i=0; i < num; i++) {
          BPM_ALARM alarm = (BPM_ALARM) alarms[i];
          retval.put(alarm.getID(), alarm.getOBJID());
        }

        return retval;
      }
      finally {
        cleanupCursor(cursor);
      }
    }


    /**
     * Double-checked: the unlocked test skips the lock once a scan has completed, and the locked
     * test stops a second thread from scanning again.
     */
    private void ensureDatabaseHasBeenScanned() {
      if (!hasScannedDatabase) {
        synchronized (onlyOneDbScannerIsAllowedLock) {
          if (!hasScannedDatabase) {
            StringBuffer result = new StringBuffer();
            scanProcessesInDb(true, result);
          }
        }
      }
    }

    public String notifyNewBusProcs() {
      return notifyNewBusProcsIntern();
    }


    /**
     * Rescans under the scanner lock. If no scan has completed yet, this runs as a startup scan;
     * otherwise it is a reload that also purges deleted and changed processes.
     */
    private String notifyNewBusProcsIntern() {
        synchronized(onlyOneDbScannerIsAllowedLock){
            StringBuffer results = new StringBuffer();
            boolean isStartup = !(hasScannedDatabase);

            // Invalidate the cached step name and deployable
            // reference step lists so they are re-read on next use.
            isStepNamesValid = false;
            isAllDepValid = false;
            // Finally do the refresh
            scanProcessesInDb(isStartup, results);
            return results.toString();
        }
    }




    /////////////////////////////////
    // BUS PROCESS OPERATIONS
    /////////////////////////////////
    // Note that getXbusProcY calls can actually go to the database
    // to retrieve ID Y and then build the actual bus process object
    // from its XML definition.


    public void addAlarm(Alarm alarm) {
        alarmIdMap.put(alarm);
    }

    /**
     * Forces every registered process to load. Processes that fail are logged and left out, so the
     * result can be shorter than getAllBusProcIds.
     */
    public BusinessProcess[] getAllBusProcs() {
      ensureDatabaseHasBeenScanned();

      List retval = new ArrayList();

      Set ids = procIdMap.keySet();
      Iterator i = ids.iterator();
      while (i.hasNext()) {
        BusinessProcess proc = null;
        String procId = (String) i.next();

        try {
          proc = getBusProc(procId);
        }
        catch (BusProcNotFoundException bpnfe) {
          if (log.canLogError()) {
            String msg;
            // The message differs depending on whether the failing id is this process or a child
            // it pulls in.
            if (procId.equals(bpnfe.getBusProcId())) {
              msg = Msg.def.get(124, procId);
            }
            else {
              msg = Msg.def.get(123, procId);
            }
            log.error(msg, bpnfe);
          }
          continue;
        }

        retval.add(proc);
      }

      return (BusinessProcess[]) retval.toArray(emptyBusProcArr);
    }

    public String[] getAllBusProcNames() {
      ensureDatabaseHasBeenScanned();

      return procNameMap.getAllBusProcNames();
    }

    public String[] getAllBusProcIds() {
      ensureDatabaseHasBeenScanned();

      return procIdMap.getAllBusProcIds();
    }

    public String[] getAllBusProcObjids() {
      ensureDatabaseHasBeenScanned();

      return procIdMap.getAllBusProcObjids();
    }

    /**
     * step_type 2 is left out of the step-name list.
     */
    private String stmtStepNames =
        "select p.name, p.version, s.name from "
      + "TABLE_BPM_PROCESS p, TABLE_BPM_STEP s where p.objid = s.parent2process and s.step_type <> 2";

    /**
     * Rebuilds the sorted list of all step names. If no connection is returned, the list becomes
     * empty but is still marked valid.
     */
    private void queryBusProcsSteps() throws SQLException {

      List retVal = new ArrayList();

      Connection conn = DbUtil.getConnection();
      if(conn != null){
        PreparedStatement stmt = conn.prepareStatement(stmtStepNames);
        ResultSet rs = stmt.executeQuery();
        while(rs.next()){
           String busProcBaseName = rs.getString(1);
           String version = BusinessProcess.convertFromSortableVersion(rs.getString(2));
           String stepName = rs.getString(3);

           String fullProcName = BusinessProcess.makeFullName(busProcBaseName, version);
           retVal.add(new StepName(fullProcName, stepName));
        }
        DbUtil.closeDbResources(conn, stmt, rs);
      }
      Collections.sort(retVal);

      stepNames = retVal;
      isStepNamesValid = true;
    }


    public StepName[] getAllStepNames() {
      try {
          // Same double-checked pattern as the scan, on the same lock. A concurrent reload clears
          // isStepNamesValid.
          if (!isStepNamesValid || stepNames == null) {
            synchronized(onlyOneDbScannerIsAllowedLock){
              if (!isStepNamesValid || stepNames == null) {
                queryBusProcsSteps();
              }
            }
          }
          return (StepName[]) stepNames.toArray(new StepName[stepNames.size()]);
      }
      catch (SQLException e) {
          String m = Msg.def.get(441);
          throw new EpiIllegalStateException(m, e);
      }
    }


    /**
     * Collects the steps of every process whose is_reference column is 1. Each of those processes
     * is loaded in full.
     */
    private void queryAllDeployableReferenceSteps() {

      Connector conn = DbUtil.getConnector();

      List retVal = new ArrayList();

      Attribute[] procAtrs = new Attribute[] { atr_BPM_PROCESS_OBJID };
      String whereClause = "where "+"is_reference"+ " = 1";
      Cursor cursor = null;
      try {
        cursor = conn.nativeQuery(BPM_PROCESS.class, procAtrs, whereClause );

        Intermediate[] procs = cursor.nextAll();

        for(int i = 0; i < procs.length; i++){
           BPM_PROCESS bp = (BPM_PROCESS)procs[i];
           BusinessProcess b = getBusProcByObjid(bp.getOBJID());
           retVal.addAll(Arrays.asList(b.getSteps()));
        }

        allDepsteps = retVal;
        isAllDepValid = true;

      }
      catch (Exception e) {
        String msg = Msg.def.get(589);
        throw new EpiIllegalStateException(msg, e);
      }
      finally {
        if (cursor != null) {
          try {
            cursor.close();
          }
          catch (Exception e2) {
            // DONT care
          }
        }
      }


    }



    public Step[] getAllDeployableReferenceSteps() {
      if (!isAllDepValid || allDepsteps == null) {
        synchronized(onlyOneDbScannerIsAllowedLock){
          if (!isAllDepValid || allDepsteps == null) {
            queryAllDeployableReferenceSteps();
          }
        }
      }
      return (Step[]) allDepsteps.toArray(new Step[allDepsteps.size()]);
    }


    public BusinessProcess[] getLoadedBusProcs(String baseName) {

      return procIdMap.getLoadedBusProcs(baseName);

    }


    public BusinessProcess getBusProc(String busProcId) throws BusProcNotFoundException {
      ensureDatabaseHasBeenScanned();

      // procIdMap.get throws for an unregistered id and returns null when the id is registered but
      // not parsed, unless another thread is parsing it right now.
      BusinessProcess proc = procIdMap.get(busProcId);
      if (proc == null) {
        proc = loadProcessFromDb(busProcId);
      }
      return proc;
    }

    public BusinessProcess getBusProcByObjid(String objid) throws BusProcNotFoundException {
      ensureDatabaseHasBeenScanned();

      BusinessProcess proc = null;
      Object obj = procIdMap.getByObjid(objid);
      // A String value is the process id, not yet loaded.
      if (obj instanceof String) {
        proc = loadProcessFromDb((String)obj);
      }
      else {
        proc = (BusinessProcess) obj;
      }
      return proc;
    }

    public BusinessProcess getBusProcByName(String busProcName) throws BusProcNotFoundException {
      ensureDatabaseHasBeenScanned();

      StringBuffer idBuf = new StringBuffer();
      BusinessProcess proc = procNameMap.get(busProcName, idBuf);
      if (proc == null) {
        proc = loadProcessFromDb(idBuf.toString());
      }
      return proc;
    }


    public BusinessProcess getBusProcByVersion(String baseName, String version)
      throws BusProcNotFoundException {

      ConfigCls.requireBpaCompatibility();
      return getBusProcByVersion(baseName, version, null);
    }

    public BusinessProcess getBusProcByVersion(String baseName, String version, String testTag)
      throws BusProcNotFoundException {

      ensureDatabaseHasBeenScanned();

      // "0" and "" both mean "no version", which selects the newest version visible to the test
      // tag.
      if("0".equals(version) ||  "".equals(version) ){
        version = null;
      }

      // If version is set, don't attempt to use testTag.
      if (version != null) {
        // With an explicit version, the test tag is ignored and the lookup goes by full name.
        version = BusinessProcess.convertFromSortableVersion(version);
        String fullName = BusinessProcess.makeFullName(baseName, version);
        return getBusProcByName(fullName);
      }

      if (testTag == null) {
        testTag = TestTagGeneratorFactory.get().getTestTag();
      }

      String procId = null;

      StringHolder nonTestProcId_H = new StringHolder();
      StringHolder nonTestProcSortableVersion_H = new StringHolder();

      ForTestingEntrySet testEntries = procBaseNameMap.getIds(baseName, nonTestProcId_H, nonTestProcSortableVersion_H);

      String nonTestProcId = nonTestProcId_H.value;
      String nonTestProcSortableVersion = nonTestProcSortableVersion_H.value;

      // If the non-test bus proc is the only one in this
      // batch, then testEntries is empty and testEntry is
      // null. If there are no non-test bus procs in this
      // batch, then testEntries is not empty.
      ForTestingEntry testEntry = testEntries.findFirstForUser(testTag);

      // Resolution: with no non-test version, the tester's first matching test version is used, or
      // the lookup fails. With both, a test version wins only if it is strictly newer, compared as
      // sortable version strings.
      if (nonTestProcId == null) {
        // There is no non-test process.
        if (testEntry == null) {

          if (testEntries.isEmpty()) {
            // There is no bus proc at all with this base name.
            throw new BusProcNotFoundException(baseName, LookupKeyKind.nameCN);
          }

          // User does not have access to this bus proc.
          throw new BusProcNotAccessibleException(baseName, testEntries.getFirstValidTesters(), testTag);
        }

        procId = testEntry.procId;
      }
      else if (testEntry != null && testEntry.isNewerThan(nonTestProcSortableVersion)) {
        // A tester procId is available and it is newer than the non-tester procId
        procId = testEntry.procId;
      }
      else {
        // otherwise use the non-tester procId
        procId = nonTestProcId;
      }

      return getBusProc(procId);
    }

    /**
     * <p>Returns the latest busproc found by full qualified name that is contained inside the given package,
     * according to the following algorithm: <br>
     * - Without a package, the busproc is searched by unqualified name and must have no package.<br>
     * - If the input package contains no '.', the busproc is searched in that package and then
     * in the default package.<br>
     * - Otherwise we first look for the full qualified name of the target BP, and if found check
     * that this BP has the same package as the input package.
     * - if no matching BP was found, the last subpackage is removed from the input package and the
     * search is repeated for the remaining package.
     * - when only one package level is left, it is searched, and finally the BP is searched
     * by unqualified name.</p>
     *
     * @see #getBusProcByVersion
     */
    public BusinessProcess getBusProcByPackage(String packageName, String unqualifiedBaseName,
      String version, String testTag) throws BusProcNotFoundException {
      if (packageName == null || packageName.equals("")) {
        BusinessProcess busproc = getBusProcByVersion(unqualifiedBaseName, version, testTag);
        if (busproc.getPackageName() == null || busproc.getPackageName().equals("")) {
          return busproc;
        } else {
          throw new BusProcNotFoundException(unqualifiedBaseName, LookupKeyKind.nameCN);
        }
      }

      String packageToLookUp = packageName;
      if (packageToLookUp.indexOf('.') == -1) {
        return searchInLastPackageAndDefaultPackage(unqualifiedBaseName, version, testTag, packageToLookUp);
      }

      BusinessProcess busproc;
      // Strips one trailing package level per pass. Example: a.b.c tries a.b.c, then a.b, then
      // falls to the one-level search for a. A hit whose package differs from the one tried counts
      // as a miss.
      while (packageToLookUp.indexOf('.') != -1) {
        try {
          // Misses are expected while probing packages, so exception logging is switched off and
          // is always restored in finally.
          LogManagerFactory.get().setExceptionLoggingSuppressed(true);
          busproc = getBusProcByVersion(packageToLookUp +
            "." + unqualifiedBaseName, version, testTag);
          if (!busProcHasInvalidPackage(busproc, packageToLookUp)) {
            return busproc;
          }
          packageToLookUp = packageToLookUp.substring(0, packageToLookUp.lastIndexOf('.'));
        } catch (BusProcNotFoundException bpnfe) {
          packageToLookUp = packageToLookUp.substring(0, packageToLookUp.lastIndexOf('.'));
        } finally {
          LogManagerFactory.get().setExceptionLoggingSuppressed(false);
        }
      }
      return searchInLastPackageAndDefaultPackage(unqualifiedBaseName, version, testTag, packageToLookUp);
    }

    private BusinessProcess searchInLastPackageAndDefaultPackage(
      String unqualifiedBaseName, String version, String testTag, String packageToLookUp) {

      try {
        try {
          LogManagerFactory.get().setExceptionLoggingSuppressed(true);
          BusinessProcess busproc = getBusProcByVersion(
            packageToLookUp + "." + unqualifiedBaseName, version, testTag);
          if (busProcHasInvalidPackage(busproc, packageToLookUp)) {
            throw new BusProcNotFoundException(
              packageToLookUp + "." + unqualifiedBaseName, LookupKeyKind.nameCN);
          }
          return busproc;
        } catch (BusProcNotFoundException bnfe) {
          // Logging is turned back on before the default-package lookup, so a failure there is
          // logged normally.
          LogManagerFactory.get().setExceptionLoggingSuppressed(false);
          return getBusProcByVersion(unqualifiedBaseName, version, testTag);
        }
      } finally {
        LogManagerFactory.get().setExceptionLoggingSuppressed(false);
      }
    }

    private boolean busProcHasInvalidPackage(BusinessProcess busproc, String packageToLookUp) {
      return busproc.getPackageName() == null || !busproc.getPackageName().equals(packageToLookUp);
    }

    public Alarm getAlarm(String alarmId) throws AlarmNotFoundException {
        ensureDatabaseHasBeenScanned();
        return getAlarmIntern(alarmId, false);
    }

    public Alarm getAlarmByObjid(String objid) throws AlarmNotFoundException {
        ensureDatabaseHasBeenScanned();
        return getAlarmIntern(objid, true);
    }

    // Steps are looked up in one {objid,id} -> Step map for all processes.
    public Step getStep(String stepId) throws StepNotFoundException {
      ensureDatabaseHasBeenScanned();
      return getStepIntern(stepId, false);
    }

    public Step getStepByObjid(String objid) throws StepNotFoundException {
      ensureDatabaseHasBeenScanned();
      return getStepIntern(objid, true);
    }

    public String[] getLoadedBusProcNames() {
      return procIdMap.getLoadedBusProcNames();
    }

    /////////////////////////////////
    // MANAGEMENT OPS
    /////////////////////////////////

    public String selectLoadedBusProcNames(String busProcName)
        throws BusProcNotFoundException {
      try {
          BusinessProcess busProc = getBusProcByName(busProcName);
          return busProc.describeToManagement();
      } catch (BusProcNotFoundException e) {
          throw new EpiIllegalStateException (e.getMessage(), e);
      }
    }

    ///////////////////////////////////////////////////////////////
    // Protected methods
    ///////////////////////////////////////////////////////////////

    protected void logLoadedBusProcs(BusinessProcess[] busProcs) {
      if (log.canLogInfo()){
          StringBuffer msg = new StringBuffer(Msg.def.get(686));
          msg.append(" ");
          Arrays.sort(busProcs);
          for(int i = 0; i < busProcs.length; i++){
            msg.append("'" + busProcs[i].getName() + "', ");
          }
          log.info(msg.substring(0, msg.length()-2));
      }
    }

    public ExecutionDomain getExecutionDomain ( String execDomainName ) {
        // The execution domain is a separate entity and is
        // returned from its own factory.
        ExecDomain ed = ExecutionDomainFactory.get ();
        return ed.getNamedExecutionDomain ( execDomainName );
    }

    ///////////////////////////////////////////////////////////////
    // Private stuff
    ///////////////////////////////////////////////////////////////

    private boolean isTestingDbLookupCode = false;
    public void setIsTestingDbLookupCode(boolean isTesting) {
      isTestingDbLookupCode = isTesting;
    }



    private Random randomness = new Random(TimeManagerFactory.get().getCurrentTimeMillis());

    // When testing the db lookup code, the in-memory lookup is randomly skipped.
    private Alarm getAlarmIntern(String idOrObjid, boolean isObjid) throws AlarmNotFoundException {
      boolean doInMemoryLookup = true;
      if (isTestingDbLookupCode) {
        int rand = randomness.nextInt(2);
        doInMemoryLookup = (rand == 0);
      }

      Alarm retval = null;

      if (doInMemoryLookup) {
        if (isObjid) {
          retval = alarmIdMap.getByObjid(idOrObjid);
        }
        else {
          retval = alarmIdMap.get(idOrObjid);
        }
      }

      Exception exp = null;
      if (retval == null) {
        try{
          String procObjid = null;
          // first find the alarm in the db to get the proc objid.
          BPM_ALARM alarm = readAlarmFromDb(idOrObjid, isObjid);
          if (alarm != null) {
            procObjid = alarm.getPARENT2PROCESS();
          }

          if(procObjid != null){
            // Load the entire enclosing process so that its alarms are parsed and cached.
            getBusProcByObjid(procObjid);
            // the above call fills the in-mem cache, not the local retval.
            if (isObjid) {
              retval = alarmIdMap.getByObjid(idOrObjid);
            }
            else {
              retval = alarmIdMap.get(idOrObjid);
            }
          } //if
        }
        catch(Exception e){
          exp = e;
          // A not-found from the database read is rethrown as is. Other failures end as not-found
          // with the cause attached.
          if (e instanceof AlarmNotFoundException) {
            throw (AlarmNotFoundException)e;
          }
        }
      }

      if (retval == null) {
        throw new AlarmNotFoundException(idOrObjid, exp);
      }
      return retval;
    }

    private BPM_ALARM readAlarmFromDb(String idOrObjid, boolean isObjid) throws AlarmNotFoundException {
      Exception lowerExp = null;
      BPM_ALARM alarm = null;
      try {
        alarm = queryForAlarmProcess(idOrObjid, isObjid);
      }
      catch (Exception e) {
        lowerExp = e;
      }
      if (alarm == null) {
        throw new AlarmNotFoundException(idOrObjid, lowerExp);
      }
      return alarm;



    }


    /**
     * Returns the first matching alarm row with its parent process objid, or null when there are
     * no rows.
     */
    private BPM_ALARM queryForAlarmProcess(String idOrObjid, boolean isObjid) throws Exception {
      Connector conn = DbUtil.getConnector();

      String whereCol = "where id = ?";
      if (isObjid) {
        whereCol = "where objid = ?";
      }

      Cursor cursor = null;
      Attribute[] readAtrs = new Attribute[]{ atr_BPM_ALARM_PARENT2PROCESS, atr_BPM_ALARM_OBJID };
      String[] bindAtrs = new String[] {idOrObjid};

      try {
        cursor = conn.nativeQuery(BPM_ALARM.class, readAtrs, whereCol, bindAtrs);
        Intermediate[] intermedAlarms = cursor.nextAll();

        if (intermedAlarms.length <= 0) {
          return null;
        }
        BPM_ALARM alarmIntermed = (BPM_ALARM)intermedAlarms[0];
        return alarmIntermed;
      }
      finally {
        cleanupCursor(cursor);
      }
    }




    // Process data is lazily loaded and cached as requested: a step that is
    // not in memory is found in the db, and its enclosing process is loaded.
    private Step getStepIntern(String idOrObjid, boolean isObjid) throws StepNotFoundException {
      boolean doInMemoryLookup = true;
      if (isTestingDbLookupCode) {
        // In test mode the in-memory lookup is skipped one time in eight (nextInt(8) == 0).
        int rand = randomness.nextInt(8);
        doInMemoryLookup = (rand > 0);
      }

      Step retval = null;
      if (doInMemoryLookup) {
        if (isObjid) {
          retval = stepIdMap.getByObjid(idOrObjid);
        }
        else {
          retval = stepIdMap.get(idOrObjid);
        }
      }
      if (retval == null) {
        try{
          BPM_STEP stepIntermed = readStepFromDb(idOrObjid, isObjid);
          if (stepIntermed == null) {
            throw new StepNotFoundException(idOrObjid);
          }
          // Load the entire enclosing process so that its steps are parsed and cached.
          BusinessProcess proc = getBusProcByObjid(stepIntermed.getPARENT2PROCESS());
          // the above call fills the in-mem cache, not the local retval.
          if (isObjid) {
            retval = stepIdMap.getByObjid(idOrObjid);
          }
          else {
            retval = stepIdMap.get(idOrObjid);
          }
          // The process loaded, but the step is missing from the shared step map. Scanning the
          // process's own steps tells a real miss, logged as an error, from a cache gap, logged as
          // a warning.
          if (retval == null) {
              // If we get here, then it means one of two things:
              // 1. the objid/id couldn't be found,
              // 2. the objid/id was found, but when applied
              //    in the BP context, it doesn't resolve.
              retval = findStep(idOrObjid, isObjid, proc);
              if (retval == null) {
                 if (log.canLogError()) {
                   int msgId =  isObjid ? 172 : 171;
                   log.error(Msg.def.get(msgId, idOrObjid, proc.getFullName()));
                 }
                 throw new StepNotFoundException(idOrObjid);
              } else if (log.canLogWarning()){
                 // We found the step in the process, but not in the
                 // step cache. So this problem is minor and we record a warning.
                 int msgId =  isObjid ? 765 : 764;
                 log.warning(Msg.def.get(msgId, idOrObjid, proc.getFullName()));
              }
          } // if
        }
        catch(StepNotFoundException e){
          throw e;
        }
        catch(Exception e){
          throw new StepNotFoundException(idOrObjid, e);
        }
      } //if

      return retval;
    }

    /**
     * Linear search by objid or id in one process. Returns null if not found.
     */
    private static Step findStep(String idOrObjid, boolean isObjid, BusinessProcess proc)
    {
        Step step = null;
        Step[] steps = proc.getSteps();
        for (int i = 0; i < steps.length; ++i) {
           if ((isObjid && idOrObjid.equals(steps[i].getObjid())) ||
               (!isObjid && idOrObjid.equals(steps[i].getId())))
           {
               // found the step, break...
               step = steps[i];
               break;
           }
        }
        return step;
    }

    /**
     * Returns the first step row with its parent process objid, or null.
     */
    private BPM_STEP readStepFromDb(String idOrObjid, boolean isObjid)
      throws Exception {
      Connector conn = DbUtil.getConnector();

      Cursor cursor = null;
      BPM_STEP stepIntermed = null;
      Attribute[] readAtrs = new Attribute[]{ atr_BPM_STEP_PARENT2PROCESS, atr_BPM_STEP_OBJID };
      String[] bindAtrs = new String[] {idOrObjid};

      try {
        String whereCol = "where id = ?";
        if (isObjid) {
          whereCol = "where objid = ?";
        }

        cursor = conn.nativeQuery(BPM_STEP.class, readAtrs, whereCol, bindAtrs);
        Intermediate[] intermedSteps = cursor.nextAll();


        if (intermedSteps.length > 0) {
          stepIntermed = (BPM_STEP) intermedSteps[0];
        }
      }
      finally {
        cleanupCursor(cursor);
      }
      return stepIntermed;
    }


    private void cleanupCursor(Cursor cursor) {
      if (cursor != null) {
        try {
          cursor.close();
        }
        catch (Exception e) {
          // DONT care
        }
      }
    }


    /**
     * Parses the global data from the classpath at construction; its absence or a parse error
     * makes the constructor fail.
     */
    private void loadStaticBpmData() {
      String dataPath =  "xml/global_process_data.xml";
      InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(dataPath);
      if (inputStream == null) {
        // The global process data file must always be present.
        throw new CorruptBusProcDataException(Msg.def.get(122, dataPath)); // "No global process data available".
      }
      DatXmlReader xmlReader = new DatXmlReader();
      try {
        //These are global data. For now do not initialize.
        xmlReader.process(inputStream, null, false);
      }
      catch (DatFormatException dfe) {
        throw new CorruptBusProcDataException(Msg.def.get(197),dfe);
      }
    }

    ///////////////////////////////////////////////////////////////
    // Registerable interface methods
    ///////////////////////////////////////////////////////////////

    public void register() throws ManagementException {
      Exception excep = null;
      try {
        // Registers this instance as the factory singleton; a second registration or corrupt data
        // becomes a ManagementException.
        BusProcManagerFactory.set(this);
      }
      catch (SingletonAlreadySetException sase) {
        excep = sase;
      }
      catch (CorruptBusProcDataException cbde) {
        excep = cbde;
      }
      if (excep != null) {
        throw new ManagementException(Msg.def.get(254, this.toString()), excep);
      }
    }

    // True while a process definition is being parsed on the current thread.
    static boolean isXmlLoaderActive() { return tls.get() != null; }

    private static void setXmlLoaderActive(boolean isActive) {
      tls.set(isActive ? Boolean.TRUE : null);
    }


    // Makes sure each process is loaded by only one thread at a time.
    private LoaderSynchronizer loaderSynchronizer = new LoaderSynchronizer();


    /**
     * Drops every cached process, step and alarm, and clears hasScannedDatabase. The next lookup
     * then runs a full startup scan.
     */
    public void flushCache_() {
        Set invalidProcIds = new HashSet();
        invalidProcIds.addAll(procIdMap.keySet());
        Set invalidProcObjids = new HashSet();
        invalidProcObjids.addAll(procIdMap.keySetForObjid());
        BusinessProcess[] invalidProcs = procIdMap.markInvalid(invalidProcIds, invalidProcObjids);
        procBaseNameMap.markInvalid(invalidProcIds);
        procNameMap.markInvalid(invalidProcIds);

        stepIdMap.markInvalid(invalidProcs);
        alarmIdMap.markInvalid(invalidProcs);

        isStepNamesValid = false;
        isAllDepValid = false;
        hasScannedDatabase = false;
    }


    ///////////////////////////////////////////////////////////////////
    // INNER TYPES
    ///////////////////////////////////////////////////////////////////

    private static class ProcIdMap {
      private Map id2procOrId = JdkCompatibilityHelperFactory.get ().createConcurrentReaderHashMap();
      private Map objid2procOrId = JdkCompatibilityHelperFactory.get ().createConcurrentReaderHashMap();

      public void put(String procId, String objid) {
        id2procOrId.put(procId, procId);
        objid2procOrId.put(objid, procId);
      }

      public void put(BusinessProcess proc) {
        id2procOrId.put(proc.getId(), proc);
        objid2procOrId.put(proc.getObjid(), proc);
      }

      public BusinessProcess get(String procId) throws BusProcNotFoundException {
        Object o = id2procOrId.get(procId);
        if (o == null) {
          throw new BusProcNotFoundException(procId, LookupKeyKind.idCN);
        }

        // Registered but not parsed. This returns the copy another thread is parsing, if any, or
        // null so the caller loads it.
        if (o instanceof String) {
          return BusinessProcess.getBeingLoaded(procId);
        }

        return (BusinessProcess) o;
      }

      public Object getByObjid(String objid) throws BusProcNotFoundException {
        BusinessProcess retval = null;

        Object o = objid2procOrId.get(objid);
        if (o == null) {
          throw new BusProcNotFoundException(objid, LookupKeyKind.idCN);
        }

        return o;
      }

      public Object getInternalRep(String procId) {
        return id2procOrId.get(procId);
      }

      public Set keySet() {
        return id2procOrId.keySet();
      }

      public Set keySetForObjid() {
        return objid2procOrId.keySet();
      }

      public String[] getLoadedBusProcNames() {
        List names = new ArrayList();

        //
        // See if any of the id2proc entries are complete. If so then
        // add them to the buffer.
        //
        Collection values = id2procOrId.values();
        Iterator i = values.iterator();
        while (i.hasNext()) {
          Object o = i.next();
          if (o instanceof BusinessProcess) {
            BusinessProcess proc = (BusinessProcess) o;
            names.add(proc.getName());
          }
        }

        String retval[] = (String[]) names.toArray(new String[names.size()]);
        Arrays.sort(retval);
        return retval;
      }



      public BusinessProcess[] getLoadedBusProcs(String baseName) {
        List procs = new ArrayList();



        Collection values = id2procOrId.values();
        Iterator i = values.iterator();
        while (i.hasNext()) {
          Object o = i.next();
          if (o instanceof BusinessProcess) {
            BusinessProcess bp = (BusinessProcess) o;

            if (baseName != null) {
              if (! bp.getBaseName().equals(baseName)) {
                continue;
              }
            }

            procs.add(o);
          }
        }

        return (BusinessProcess[])procs.toArray(new BusinessProcess[procs.size()]);
      }



      /**
       * @return ( An array of removed <code>BusinessProcess</code>es )
       */
      public BusinessProcess[] markInvalid(Set procIds, Set procObjids) {
        List removedProcs = new ArrayList();
        Iterator i = procIds.iterator();
        while (i.hasNext()) {
            String id = (String)i.next();
            Object o = id2procOrId.remove(id);
            if (o instanceof BusinessProcess) {
              removedProcs.add(o);
            }
        }

        Iterator objidIter = procObjids.iterator();
        while (objidIter.hasNext()) {
          String objid = (String) objidIter.next();
          objid2procOrId.remove(objid);
        }
        return (BusinessProcess[]) removedProcs.toArray(new BusinessProcess[removedProcs.size()]);
      }

      public String[] getAllBusProcIds() {
        return (String[]) id2procOrId.keySet().toArray(new String[id2procOrId.size()]);
      }

      public String[] getAllBusProcObjids() {
        return (String[]) objid2procOrId.keySet().toArray(new String[objid2procOrId.size()]);
      }
    }

    /**
     * Steps from all processes keyed by id and by objid. Ids are assumed unique across processes,
     * since a later put overwrites an earlier one.
     */
    private static class StepIdMap {
      private Map id2step = JdkCompatibilityHelperFactory.get().createConcurrentHashMap();
      private Map objid2step = JdkCompatibilityHelperFactory.get().createConcurrentHashMap();

      public void put(Step step) {
        id2step.put(step.getId(), step);
        objid2step.put(step.getObjid(), step);
      }

      public Step get(String stepId) {
        Step retval = (Step) id2step.get(stepId);
        return retval;
      }

      public Step getByObjid(String objid) {
        Step retval = (Step) objid2step.get(objid);
        return retval;
      }

      public void markInvalid(BusinessProcess[] procs) {
        int num = procs.length;
        for (int i=0; i < num; i++) {
          BusinessProcess proc = procs[i];
          Step[] steps = proc.getSteps();

          for (int j=0; j < steps.length; j++) {
            id2step.remove(steps[j].getId());
            String objid = steps[j].getObjid();
            if (objid != null) {
              objid2step.remove(objid);
            }
          }
        }
      }

    }

    /**
     * Alarms keyed by id, and by objid when one is set. They are purged through the steps that
     * trigger them.
     */
    private static class AlarmIdMap {
      private Map id2alarm = JdkCompatibilityHelperFactory.get().createConcurrentHashMap();

      private Map objid2alarm = JdkCompatibilityHelperFactory.get().createConcurrentHashMap();

      public void put(Alarm alarm) {
        id2alarm.put(alarm.getId(), alarm);

        String objid = alarm.getObjid();
        if (objid != null) {
            objid2alarm.put(objid, alarm);
        }
      }

      public Alarm get(String alarmId) {
        Alarm retval = (Alarm) id2alarm.get(alarmId);
        return retval;
      }

      public Alarm getByObjid(String objid) {
        Alarm retval = (Alarm) objid2alarm.get(objid);
        return retval;
      }

      public void markInvalid(BusinessProcess[] procs) {
        int num = procs.length;
        for (int i=0; i < num; i++) {
          BusinessProcess proc = procs[i];
          Step[] steps = proc.getSteps();
          for (int j=0; j < steps.length; j++) {
            Step step = steps[j];
            Alarm[] alarms = step.getAlarmsTriggeredByMe();

            for (int k=0; k < alarms.length; k++) {
              id2alarm.remove(alarms[k].getId());

              String objid = alarms[k].getObjid();
              if (objid != null) {
                objid2alarm.remove(objid);
              }
            }
          }
        }
      }
    }

    /**
     * Maps full names, and base names of version "1.0", to the id and, once loaded, the process
     * object.
     */
    private static class ProcNameMap {
      // The presence of ID info for a name means that the
      // process exists in the database. But lazy loading means that
      // the process object may not be created yet; in that case it
      // is loaded from the database by its id.
      private Map name2idInfo = JdkCompatibilityHelperFactory.get().createConcurrentReaderHashMap();

      public void put(String baseName, String version, String id) {
        String fullName = BusinessProcess.makeFullName(baseName, version);

        IdInfo info = new IdInfo();

        info.id = id;
        name2idInfo.put(fullName, info);

        // version 1.0 is also reachable by the base name alone
        if(version.equals("1.0")){
          name2idInfo.put(baseName, info);
        }
      }

      public void put(BusinessProcess proc) {
        // Only the full-name entry is looked up here. The base-name alias shares the same IdInfo
        // object, so it is filled too.
        IdInfo info = (IdInfo) name2idInfo.get(proc.getName());
        if (info == null) {
          throw new AssertionException("IdInfo is not registered for \"" + proc.getName() + "\"");
        }
        info.busProc = proc;
      }

      public BusinessProcess get(String fullName, StringBuffer idBuf) throws BusProcNotFoundException {
        // An Exception is thrown if no proc ID exists for the name.
        // Otherwise the loaded BusinessProcess is returned, if it exists;
        // else the buffer is filled with the proc ID which is to be
        // retrieved from the database by the caller, and null is returned.

        IdInfo info = (IdInfo)name2idInfo.get(fullName);
        if (info == null) {
          throw new BusProcNotFoundException(fullName, LookupKeyKind.nameCN);
        }

        BusinessProcess retval = info.busProc;
        // A null result with idBuf filled tells the caller to load that id from the database.
        if (info.busProc == null) {
          // The BP may still be in the middle of being loaded.
          retval = BusinessProcess.getBeingLoaded(info.id);
          if(retval == null){
            idBuf.setLength(0);
            idBuf.append(info.id);
          }
        }
        return retval;
      }

      /**
       * This may return some obsolete names based on the lazy loading
       * model. Names ending with the implicit "-1.0" version are left out.
       */
      public String[] getAllBusProcNames() {
        String[] names = (String[]) name2idInfo.keySet().toArray(new String[0]);
        List editorNames = new ArrayList();
        String implicitVerSuffix = "-1.0";

        for(int i = 0; i < names.length; i++){
            String candidate = names[i];
            if(!candidate.endsWith(implicitVerSuffix)){
                editorNames.add(candidate);
            }
        }

        return (String[])editorNames.toArray(new String[editorNames.size()]);
      }

      /**
       * Remove the specified processes from the cache. If these
       * processes exist in the database, they will be re-registered
       * on the next database scan.
       */
      public void markInvalid(Set deadProcIds) {
        // Removing through the entry-set iterator also drops the base-name alias that shares the
        // same IdInfo.
        Set entrySet = name2idInfo.entrySet();
        Iterator i = entrySet.iterator();
        while(i.hasNext()){
          Map.Entry e = (Map.Entry)i.next();
          IdInfo info = (IdInfo)e.getValue();
          if(deadProcIds.contains(info.id)){
            info.busProc = null;
            i.remove();
          }
        }
      }
    }

    /**
     * For each base name, the newest registered non-test id and version, plus the for-testing
     * entries.
     */
    private static class ProcBaseNameMap {
      // Map [ baseName -> NewestIdInfo ]
      private Map baseName2newestIdInfo = JdkCompatibilityHelperFactory.get ().createConcurrentReaderHashMap();
      public ProcBaseNameMap() {}

      public void put(String baseName, String procId, String sortableVersion, String[] validTesters) {
        NewestIdInfo newestIdInfo = (NewestIdInfo)baseName2newestIdInfo.get(baseName);

        if (newestIdInfo == null) {
          newestIdInfo = new NewestIdInfo();
          baseName2newestIdInfo.put(baseName, newestIdInfo);
        }

        // An empty testers array means a non-test version. A later put for the same base name
        // overwrites the non-test id.
        if (validTesters.length == 0) {
          newestIdInfo.nonTestProcId = procId;
          newestIdInfo.nonTestProcSortableVersion = sortableVersion;
        }
        else {
          ForTestingEntry e = new ForTestingEntry(procId, sortableVersion, validTesters);
          newestIdInfo.forTestEntries.add(e);
        }
      }


      // The returned forTestEntries are sorted newest version first.
      public ForTestingEntrySet getIds(String baseName, StringHolder o_nonTestProcId, 
                                       StringHolder o_nonTestProcSortableVersion)
          throws BusProcNotFoundException {
        NewestIdInfo info = (NewestIdInfo)baseName2newestIdInfo.get(baseName);
        if (info == null) {
          throw new BusProcNotFoundException(baseName, LookupKeyKind.nameCN);
        }

        if (o_nonTestProcId != null) {
          o_nonTestProcId.value = info.nonTestProcId;
        }
        if (o_nonTestProcSortableVersion != null) {
          o_nonTestProcSortableVersion.value = info.nonTestProcSortableVersion;
        }
        return info.forTestEntries;
      }

      public void markInvalid(Set removedProcIds) {
        Set entrySet = baseName2newestIdInfo.entrySet();
        Iterator i = entrySet.iterator();
        while (i.hasNext()) {
          Map.Entry e = (Map.Entry)i.next();
          NewestIdInfo info = (NewestIdInfo)e.getValue();

          // null out the non-test id and the version so that
          // it will not be considered for any version search
          // any longer
          if (removedProcIds.contains(info.nonTestProcId)) {
            info.nonTestProcId = null;
            info.nonTestProcSortableVersion = null;
          }

          // drop the removed test entries
          info.forTestEntries.removeAllMatchingIds(removedProcIds);

          // clear altogether entries that will not match on any search
          if (info.nonTestProcId == null && info.forTestEntries.isEmpty()) {
            i.remove();
          }
        }
      }
    }

    private static class ForTestingEntry implements Comparable {
      private static final ForTestingEntry[] emptyEntries = new ForTestingEntry[0];

      public String procId;
      public String sortableVersion;
      public String[] validTesters;

      public ForTestingEntry(String procId, String sortableVersion, String[] validTesters) {
        assert(validTesters != null && validTesters.length > 0):("bad set of valid testers: \"" +
                                                                 (validTesters == null ? "<null>" : Arrays.asList(validTesters).toString()));
        assert(sortableVersion != null):"bad null sortable version for process id="+procId;

        this.procId = procId;
        this.sortableVersion = sortableVersion;
        this.validTesters = validTesters;
      }

      // Sorts the newest version first.
      public int compareTo(Object otherBase) {
        ForTestingEntry other = (ForTestingEntry)otherBase;
        int compareResult = other.sortableVersion.compareTo(this.sortableVersion);
        return compareResult;
      }

      /**
       * Order matters: the same testers in a different order do not match.
       */
      public boolean matchesTesters(String[] testers) {
        return Arrays.equals(testers, validTesters);
      }

      public boolean isNewerThan(String sortableVersion) {
        if (sortableVersion == null) {
            return false;
        }
        return this.sortableVersion.compareTo(sortableVersion) > 0;
      }
    }

    private static class ForTestingEntrySet {
      private List entries = new ArrayList();

      /**
       * Replaces any entry with the same procId, then re-sorts so findFirstForUser returns the
       * newest version that matches.
       */
      public void add(ForTestingEntry newEntry) {
        // Ensure no other entry with the same procId is present
        ForTestingEntry priorEntry = findForId(newEntry.procId);
        if (priorEntry != null) {
            remove(priorEntry);
        }

        entries.add(newEntry);
        // sort
        Collections.sort(entries);
      }

      public void remove(ForTestingEntry deadEntry) {
        entries.remove(deadEntry);
      }

      public boolean isEmpty() {
        return entries.isEmpty();
      }

      public void removeAllMatchingIds(Set procIds) {
        Iterator i = entries.iterator();
        while (i.hasNext()) {
          ForTestingEntry e = (ForTestingEntry)i.next();
          if (procIds.contains(e.procId)) {
            i.remove();
          }
        }
      }

      public ForTestingEntry findForId(String procId) {
        Iterator i = entries.iterator();
        while (i.hasNext()) {
          ForTestingEntry e = (ForTestingEntry)i.next();
          if (e.procId.equals(procId)) {
            return e;
          }
        }

        return null;
      }

      /**
       * Returns the newest entry that lists this user, or null.
       */
      public ForTestingEntry findFirstForUser(String user) {
        Iterator i = entries.iterator();
        while (i.hasNext()) {
          ForTestingEntry e = (ForTestingEntry)i.next();
          if (BusinessProcess.checkIsValidTester(user, e.validTesters)) {
            return e;
          }
        }

        return null;
      }

      public String[] getFirstValidTesters() {
        if (entries.isEmpty()) {
          return new String[0];
        }

        return ((ForTestingEntry)entries.get(0)).validTesters;
      }

      public List getAllIds() {
        List ids = new ArrayList();

        Iterator i = entries.iterator();
        while (i.hasNext()) {
          ForTestingEntry e = (ForTestingEntry)i.next();
          ids.add(e.procId);
        }
        return ids;
      }
    }

    private static class IdInfo {
      public String id;
      // null while the process is registered but not yet loaded.
      public BusinessProcess busProc;
    }

    private static class NewestIdInfo {
      public String nonTestProcId;
      public String nonTestProcSortableVersion;
      public ForTestingEntrySet forTestEntries = new ForTestingEntrySet();
    }

    private static class LoadInfo {
      boolean isBeingLoaded = false;
      boolean isLoaded = false;
    }

    /**
     * Per-id load coordination. Entries are never removed, so once an id is marked loaded later
     * callers never wait on it again.
     */
    private static class LoaderSynchronizer {

      private Map id2loadInfo = new HashMap();

      private LoadInfo getLoadInfo(String procId) {
        LoadInfo loadInfo = null;
        // The map lock only covers creating the per-id LoadInfo; waiting is done on that LoadInfo,
        // so loads of different ids do not block each other.
        synchronized (id2loadInfo) {
          loadInfo = (LoadInfo) id2loadInfo.get(procId);
          if (loadInfo == null) {
            loadInfo = new LoadInfo();
            id2loadInfo.put(procId, loadInfo);
          }
        }
        return loadInfo;
      }

      public BusinessProcess waitForOtherThreadToLoadProcess(String procId, ProcIdMap procIdMap)
                throws BusProcNotFoundException {
        LoadInfo loadInfo = getLoadInfo(procId);

        try {
          synchronized (loadInfo) {
            if(loadInfo.isLoaded) {
              // this proc was already loaded
            }
            else {
              if (loadInfo.isBeingLoaded) {
                do {
                  if (log.canLogInfo()) {
                    log.info("Waiting for the BusinessProcess::'" + procId + "' to be loaded ...");
                  }
                  // other thread is loading this process.
                  // block and wait until notified that it is loaded.
                  loadInfo.wait();
                  // loop again on a spurious wakeup.
                } while (loadInfo.isBeingLoaded);
              }
              else { // !isloaded && !isbeingloaded
                // I'm the only one loading this.
                loadInfo.isBeingLoaded = true;
                return null;
              } // if
            } //if
          } // synchronized
        }
        catch (InterruptedException e) {
          log.error(e.getMessage(),e);
        }

        // fetch the process loaded by the other thread.
        return procIdMap.get(procId);
      }

      public void notifyLoadedProcess(String procId) {
          LoadInfo loadInfo = getLoadInfo(procId);

        synchronized (loadInfo) {
          loadInfo.isBeingLoaded = false;
          loadInfo.isLoaded = true;
          // wake up all threads waiting for this process
          loadInfo.notifyAll();
        } //synchronized
      } //notify
    } // class

}
