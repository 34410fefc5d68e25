/*
 * Moves one process-instance row between JDBC and typed fields, one column at a time. When the
 * class loads, the static block builds _ranks from the attribute list; every per-column call then
 * goes through checkRank, which turns an attribute's rank into a position in _cols. getColumnName,
 * setAttribute, setParameter and isNull all switch on that position. setAttribute copies a
 * ResultSet column into its field, setParameter binds a field into a PreparedStatement, and isNull
 * reports a field's state, so a field filled by one call is what the others see. _loadTime is
 * per-bean state, read through getLoadTime and advanced through setLoadTime.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.jdbc.JdbcIntermediate;
import mellano.epi.datamanager.jdbc.Msg;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.reflect.Attribute;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

/**
 * Binds the TABLE_BPM_PROC_INST row (process instances, root and sub) to JDBC. The intermediate
 * class of the ProcInst DataMap; BPM_PROC_INST_RECOVERY_EXT adds COMMITTER_RUN. Each switch case
 * is a position in _cols, so _cols, the fields and the switches change together.
 * <p>
 * Keys to other rows are objids: PROCESS2PROCESS (TABLE_BPM_PROCESS), SUBPROCESS2STEP (TABLE_BPM_STEP),
 * PARENT2PROC_INST, ROOT2PROC_INST, ITER_CTL2STEP_INST, BEGIN2STEP_INST, END2STEP_INST and
 * CONTEXT_INST2CONTEXT_INST. STATUS, ROOT_STATUS, IS_IGNORE_SUSP and CALLBACK_IND hold enum values,
 * OVERDUE_TIME the overdue date (Filter.longToDate), FOCUS_* the focus (Filter.focusTo...).
 */
public class BPM_PROC_INST implements JdbcIntermediate {

/** _ranks maps each attribute rank to the index of its column in _cols **/
private static final int[] _ranks;
/** _cols holds the list of attribute names sorted by database column order **/
private static final String[] _cols = {
"ACTIVATION_TIME","ASSIGNEE","BEGIN2STEP_INST","CALENDAR_NAME","CALLBACK_IND","COMMITTER",
"COMMITTER_THREAD","COMPLETION_TIME","CONTEXT_INST2CONTEXT_INST","CONTROL_COUNT",
"CREATED_BY_PACKAGE","CREATION_TIME","END2STEP_INST","EXEC_DOMAIN","FOCUS_OBJID","FOCUS_PATH_ID",
"FOCUS_TABLE_NUM","IS_IGNORE_SUSP","ITER_CTL2STEP_INST","ITER_SEQNUM","JMS_PRIORITY",
"JMS_QUEUE_NAME","NAME","OBJID","OVERDUE_TIME","PARENT2PROC_INST","PROCESS2PROCESS",
"REM_EXEC_DOMAIN","REM_STEP_INST_ID","ROOT2PROC_INST","ROOT_STATUS","ROOT_TEST_TAG","STATUS",
"SUBPROCESS2STEP",
};
/** _dependencyOrder holds the order in which this bean is depend upon loading */
private static final int _dependencyOrder = 0;
static {
  // Class loading fails here if an attribute has no column in _cols, so a bad mapping shows
  // up once, at startup.
  Attribute[] atrs = Attribute.getAttributes(BPM_PROC_INST.class);
  // The table is sized by the number of attributes, not by the 34 names in _cols, and checkRank
  // bounds ranks by this same length, so the attribute count defines the valid rank range.
  _ranks = new int[atrs.length];
  // The List view exists only so indexOf can find a name's position; indexOf returns the first
  // match, or -1 when the name is absent.
  List cols = Arrays.asList(_cols);
  for(int i = 0; i < atrs.length; i++) {
    // The attribute's own rank picks the slot, so the loop order of atrs does not matter; only the
    // rank-to-position pairs end up stored.
    int origRank = atrs[i].getRank();
    // Example: OBJID is at index 23 of _cols, so if the OBJID attribute had rank 5, _ranks[5]
    // would become 23, and later calls for that attribute would land in case 23 of each switch.
    _ranks[ origRank ] = cols.indexOf(atrs[i].getName());
    // A -1 here means an attribute name has no matching column name; throwing from a static
    // initializer makes the class fail to load.
    if(_ranks[ origRank ] == -1) {
      String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName());
      throw new EpiIllegalStateException(msg);
    }
  }
}

  /** _loadTime holds when this bean was loaded **/
  private long _loadTime = 0;

  /**
   * The fields follow the order of _cols, and the numbering of every switch case below depends on
   * that order. Reference types are used so a null field can stand for SQL NULL in both
   * directions.
   */
  private Timestamp ACTIVATION_TIME;
  private String ASSIGNEE;
  private String BEGIN2STEP_INST;
  private String CALENDAR_NAME;
  /**
   * Byte rather than byte lets SQL NULL stay distinct from 0; the column is read with getByte and
   * bound as TINYINT.
   */
  private Byte CALLBACK_IND;
  private String COMMITTER;
  private String COMMITTER_THREAD;
  private Timestamp COMPLETION_TIME;
  private String CONTEXT_INST2CONTEXT_INST;
  /**
   * Integer rather than int keeps SQL NULL distinct from 0; this holds for FOCUS_TABLE_NUM and
   * JMS_PRIORITY too.
   */
  private Integer CONTROL_COUNT;
  private String CREATED_BY_PACKAGE;
  private Timestamp CREATION_TIME;
  private String END2STEP_INST;
  private String EXEC_DOMAIN;
  private String FOCUS_OBJID;
  private String FOCUS_PATH_ID;
  private Integer FOCUS_TABLE_NUM;
  private Byte IS_IGNORE_SUSP;
  private String ITER_CTL2STEP_INST;
  private String ITER_SEQNUM;
  private Integer JMS_PRIORITY;
  private String JMS_QUEUE_NAME;
  private String NAME;
  private String OBJID;
  private Timestamp OVERDUE_TIME;
  private String PARENT2PROC_INST;
  private String PROCESS2PROCESS;
  private String REM_EXEC_DOMAIN;
  private String REM_STEP_INST_ID;
  private String ROOT2PROC_INST;
  private Byte ROOT_STATUS;
  private String ROOT_TEST_TAG;
  private Byte STATUS;
  private String SUBPROCESS2STEP;

  /**
   * A new bean has every column field null and _loadTime at 0, so getLoadTime throws until
   * setLoadTime is given a positive value.
   */
  public BPM_PROC_INST() { }
  public Timestamp getACTIVATION_TIME() { return ACTIVATION_TIME; }
  public String getASSIGNEE() { return ASSIGNEE; }
  public String getBEGIN2STEP_INST() { return BEGIN2STEP_INST; }
  public String getCALENDAR_NAME() { return CALENDAR_NAME; }
  public Byte getCALLBACK_IND() { return CALLBACK_IND; }
  public String getCOMMITTER() { return COMMITTER; }
  public String getCOMMITTER_THREAD() { return COMMITTER_THREAD; }
  public Timestamp getCOMPLETION_TIME() { return COMPLETION_TIME; }
  public String getCONTEXT_INST2CONTEXT_INST() { return CONTEXT_INST2CONTEXT_INST; }
  public Integer getCONTROL_COUNT() { return CONTROL_COUNT; }
  public String getCREATED_BY_PACKAGE() { return CREATED_BY_PACKAGE; }
  public Timestamp getCREATION_TIME() { return CREATION_TIME; }
  public String getEND2STEP_INST() { return END2STEP_INST; }
  public String getEXEC_DOMAIN() { return EXEC_DOMAIN; }
  public String getFOCUS_OBJID() { return FOCUS_OBJID; }
  public String getFOCUS_PATH_ID() { return FOCUS_PATH_ID; }
  public Integer getFOCUS_TABLE_NUM() { return FOCUS_TABLE_NUM; }
  public Byte getIS_IGNORE_SUSP() { return IS_IGNORE_SUSP; }
  public String getITER_CTL2STEP_INST() { return ITER_CTL2STEP_INST; }
  public String getITER_SEQNUM() { return ITER_SEQNUM; }
  public Integer getJMS_PRIORITY() { return JMS_PRIORITY; }
  public String getJMS_QUEUE_NAME() { return JMS_QUEUE_NAME; }
  public String getNAME() { return NAME; }
  public String getOBJID() { return OBJID; }
  public Timestamp getOVERDUE_TIME() { return OVERDUE_TIME; }
  public String getPARENT2PROC_INST() { return PARENT2PROC_INST; }
  public String getPROCESS2PROCESS() { return PROCESS2PROCESS; }
  public String getREM_EXEC_DOMAIN() { return REM_EXEC_DOMAIN; }
  public String getREM_STEP_INST_ID() { return REM_STEP_INST_ID; }
  public String getROOT2PROC_INST() { return ROOT2PROC_INST; }
  public Byte getROOT_STATUS() { return ROOT_STATUS; }
  public String getROOT_TEST_TAG() { return ROOT_TEST_TAG; }
  public Byte getSTATUS() { return STATUS; }
  public String getSUBPROCESS2STEP() { return SUBPROCESS2STEP; }

  public void setACTIVATION_TIME(Timestamp val) { ACTIVATION_TIME = val; }
  public void setASSIGNEE(String val) { ASSIGNEE = val; }
  public void setBEGIN2STEP_INST(String val) { BEGIN2STEP_INST = val; }
  public void setCALENDAR_NAME(String val) { CALENDAR_NAME = val; }
  public void setCALLBACK_IND(Byte val) { CALLBACK_IND = val; }
  public void setCOMMITTER(String val) { COMMITTER = val; }
  public void setCOMMITTER_THREAD(String val) { COMMITTER_THREAD = val; }
  public void setCOMPLETION_TIME(Timestamp val) { COMPLETION_TIME = val; }
  public void setCONTEXT_INST2CONTEXT_INST(String val) { CONTEXT_INST2CONTEXT_INST = val; }
  public void setCONTROL_COUNT(Integer val) { CONTROL_COUNT = val; }
  public void setCREATED_BY_PACKAGE(String val) { CREATED_BY_PACKAGE = val; }
  public void setCREATION_TIME(Timestamp val) { CREATION_TIME = val; }
  public void setEND2STEP_INST(String val) { END2STEP_INST = val; }
  public void setEXEC_DOMAIN(String val) { EXEC_DOMAIN = val; }
  public void setFOCUS_OBJID(String val) { FOCUS_OBJID = val; }
  public void setFOCUS_PATH_ID(String val) { FOCUS_PATH_ID = val; }
  public void setFOCUS_TABLE_NUM(Integer val) { FOCUS_TABLE_NUM = val; }
  public void setIS_IGNORE_SUSP(Byte val) { IS_IGNORE_SUSP = val; }
  public void setITER_CTL2STEP_INST(String val) { ITER_CTL2STEP_INST = val; }
  public void setITER_SEQNUM(String val) { ITER_SEQNUM = val; }
  public void setJMS_PRIORITY(Integer val) { JMS_PRIORITY = val; }
  public void setJMS_QUEUE_NAME(String val) { JMS_QUEUE_NAME = val; }
  public void setNAME(String val) { NAME = val; }
  public void setOBJID(String val) { OBJID = val; }
  public void setOVERDUE_TIME(Timestamp val) { OVERDUE_TIME = val; }
  public void setPARENT2PROC_INST(String val) { PARENT2PROC_INST = val; }
  public void setPROCESS2PROCESS(String val) { PROCESS2PROCESS = val; }
  public void setREM_EXEC_DOMAIN(String val) { REM_EXEC_DOMAIN = val; }
  public void setREM_STEP_INST_ID(String val) { REM_STEP_INST_ID = val; }
  public void setROOT2PROC_INST(String val) { ROOT2PROC_INST = val; }
  public void setROOT_STATUS(Byte val) { ROOT_STATUS = val; }
  public void setROOT_TEST_TAG(String val) { ROOT_TEST_TAG = val; }
  public void setSTATUS(Byte val) { STATUS = val; }
  public void setSUBPROCESS2STEP(String val) { SUBPROCESS2STEP = val; }

  /**
   * A zero _loadTime means the load time was never set; reading it then throws.
   */
  public long getLoadTime() {
    // _loadTime starts at 0 and setLoadTime only raises it, so it is never negative; the only
    // throwing case is a bean whose load time was never advanced.
    if(_loadTime > 0) { return _loadTime; }
    String msg = Msg.def.get(42, "getLoadTime()");
    throw new EpiIllegalArgumentException(msg);
  }

  /**
   * The load time only moves forward; an equal or older time returns false and changes nothing.
   */
  public boolean setLoadTime(long loadTime) { 
    // Example: with _loadTime at 100, setLoadTime(100) returns false, while setLoadTime(150)
    // stores 150 and returns true. On a fresh bean, setLoadTime(0) or any negative value returns
    // false, because 0 is not less than 0.
    if(_loadTime < loadTime) { 
      _loadTime = loadTime; 
      return true;
    } else { 
      return false; 
    }
  }

  public String getTableName() { return "TABLE_BPM_PROC_INST"; }

  public String getColumnName(Attribute atr) { 
    // The position from checkRank indexes _cols directly, so the column name always matches the
    // switch case that setAttribute and setParameter use for the same attribute.
    int rank = checkRank(atr);
    return _cols[ rank ];
  }

  public int getDependencyOrder() { return _dependencyOrder; }

  /**
   * The index is the JDBC column position in rs; the case is picked by the attribute.
   */
  public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
    // checkRank runs before rs is touched, so an out-of-range rank throws without reading any
    // column.
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
    {
      // Under JDBC, getTimestamp and getString return null for SQL NULL, so these cases need no
      // wasNull check.
      ACTIVATION_TIME = rs.getTimestamp(index);
      break;
    }
    case 1:
    {
      ASSIGNEE = rs.getString(index);
      break;
    }
    case 2:
    {
      BEGIN2STEP_INST = rs.getString(index);
      break;
    }
    case 3:
    {
      CALENDAR_NAME = rs.getString(index);
      break;
    }
    case 4:
    {
      // getByte returns 0 for SQL NULL, so wasNull must be checked right after it, before any
      // other read on rs, or a NULL would turn into a stored 0.
      byte _val4 = rs.getByte(index);
      if(rs.wasNull()) {
        CALLBACK_IND = null;
      } else {
        CALLBACK_IND = JdkCompatibilityHelperFactory.get().makeByte(_val4);
      }
      break;
    }
    case 5:
    {
      COMMITTER = rs.getString(index);
      break;
    }
    case 6:
    {
      COMMITTER_THREAD = rs.getString(index);
      break;
    }
    case 7:
    {
      COMPLETION_TIME = rs.getTimestamp(index);
      break;
    }
    case 8:
    {
      CONTEXT_INST2CONTEXT_INST = rs.getString(index);
      break;
    }
    case 9:
    {
      // getInt also returns 0 for SQL NULL, so this case follows the same read-then-wasNull order
      // as the byte columns.
      int _val9 = rs.getInt(index);
      if(rs.wasNull()) {
        CONTROL_COUNT = null;
      } else {
        CONTROL_COUNT = JdkCompatibilityHelperFactory.get().makeInteger(_val9);
      }
      break;
    }
    case 10:
    {
      CREATED_BY_PACKAGE = rs.getString(index);
      break;
    }
    case 11:
    {
      CREATION_TIME = rs.getTimestamp(index);
      break;
    }
    case 12:
    {
      END2STEP_INST = rs.getString(index);
      break;
    }
    case 13:
    {
      EXEC_DOMAIN = rs.getString(index);
      break;
    }
    case 14:
    {
      FOCUS_OBJID = rs.getString(index);
      break;
    }
    case 15:
    {
      FOCUS_PATH_ID = rs.getString(index);
      break;
    }
    case 16:
    {
      // FOCUS_TABLE_NUM uses the same null handling as CONTROL_COUNT; a SQL NULL leaves the field
      // null rather than 0.
      int _val16 = rs.getInt(index);
      if(rs.wasNull()) {
        FOCUS_TABLE_NUM = null;
      } else {
        FOCUS_TABLE_NUM = JdkCompatibilityHelperFactory.get().makeInteger(_val16);
      }
      break;
    }
    case 17:
    {
      byte _val17 = rs.getByte(index);
      if(rs.wasNull()) {
        IS_IGNORE_SUSP = null;
      } else {
        IS_IGNORE_SUSP = JdkCompatibilityHelperFactory.get().makeByte(_val17);
      }
      break;
    }
    case 18:
    {
      ITER_CTL2STEP_INST = rs.getString(index);
      break;
    }
    case 19:
    {
      ITER_SEQNUM = rs.getString(index);
      break;
    }
    case 20:
    {
      // JMS_PRIORITY is read as int and boxed only when the column is not NULL.
      int _val20 = rs.getInt(index);
      if(rs.wasNull()) {
        JMS_PRIORITY = null;
      } else {
        JMS_PRIORITY = JdkCompatibilityHelperFactory.get().makeInteger(_val20);
      }
      break;
    }
    case 21:
    {
      JMS_QUEUE_NAME = rs.getString(index);
      break;
    }
    case 22:
    {
      NAME = rs.getString(index);
      break;
    }
    case 23:
    {
      OBJID = rs.getString(index);
      break;
    }
    case 24:
    {
      // OVERDUE_TIME is copied as stored; any conversion between the timestamp and a date happens
      // outside this class.
      OVERDUE_TIME = rs.getTimestamp(index);
      break;
    }
    case 25:
    {
      PARENT2PROC_INST = rs.getString(index);
      break;
    }
    case 26:
    {
      PROCESS2PROCESS = rs.getString(index);
      break;
    }
    case 27:
    {
      REM_EXEC_DOMAIN = rs.getString(index);
      break;
    }
    case 28:
    {
      REM_STEP_INST_ID = rs.getString(index);
      break;
    }
    case 29:
    {
      ROOT2PROC_INST = rs.getString(index);
      break;
    }
    case 30:
    {
      // ROOT_STATUS and STATUS, at positions 30 and 32, are separate columns and are read through
      // separate cases.
      byte _val30 = rs.getByte(index);
      if(rs.wasNull()) {
        ROOT_STATUS = null;
      } else {
        ROOT_STATUS = JdkCompatibilityHelperFactory.get().makeByte(_val30);
      }
      break;
    }
    case 31:
    {
      ROOT_TEST_TAG = rs.getString(index);
      break;
    }
    case 32:
    {
      byte _val32 = rs.getByte(index);
      if(rs.wasNull()) {
        STATUS = null;
      } else {
        STATUS = JdkCompatibilityHelperFactory.get().makeByte(_val32);
      }
      break;
    }
    case 33:
    {
      SUBPROCESS2STEP = rs.getString(index);
      break;
    }
    // A position with no case leaves every field unchanged.
    default: break; // should not happen
    }
  }

  /**
   * Null fields are bound with setNull and the SQL type of their column.
   */
  public void setParameter(PreparedStatement pstmt, int index, Attribute atr) throws SQLException {
    // The index is the 1-based JDBC parameter position in pstmt, picked by the caller, while the
    // attribute selects which field is bound there.
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
    {
      if( ACTIVATION_TIME == null ) {
        // The SQL type passed to setNull matches the type the same column is read with in
        // setAttribute: TIMESTAMP here, VARCHAR for strings, TINYINT for Byte fields and INTEGER
        // for Integer fields.
        pstmt.setNull(index, java.sql.Types.TIMESTAMP);
      } else {
        pstmt.setTimestamp(index, ACTIVATION_TIME);
      }
      break;
    }
    case 1:
    {
      if( ASSIGNEE == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ASSIGNEE);
      }
      break;
    }
    case 2:
    {
      if( BEGIN2STEP_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, BEGIN2STEP_INST);
      }
      break;
    }
    case 3:
    {
      if( CALENDAR_NAME == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, CALENDAR_NAME);
      }
      break;
    }
    case 4:
    {
      if( CALLBACK_IND == null ) {
        // byteValue is reached only after the null test, so unboxing here cannot meet a null.
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, CALLBACK_IND.byteValue());
      }
      break;
    }
    case 5:
    {
      if( COMMITTER == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, COMMITTER);
      }
      break;
    }
    case 6:
    {
      if( COMMITTER_THREAD == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, COMMITTER_THREAD);
      }
      break;
    }
    case 7:
    {
      if( COMPLETION_TIME == null ) {
        pstmt.setNull(index, java.sql.Types.TIMESTAMP);
      } else {
        pstmt.setTimestamp(index, COMPLETION_TIME);
      }
      break;
    }
    case 8:
    {
      if( CONTEXT_INST2CONTEXT_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, CONTEXT_INST2CONTEXT_INST);
      }
      break;
    }
    case 9:
    {
      if( CONTROL_COUNT == null ) {
        // CONTROL_COUNT is unboxed with intValue only on the non-null branch; a null count is
        // written as SQL NULL, not 0.
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, CONTROL_COUNT.intValue());
      }
      break;
    }
    case 10:
    {
      if( CREATED_BY_PACKAGE == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, CREATED_BY_PACKAGE);
      }
      break;
    }
    case 11:
    {
      if( CREATION_TIME == null ) {
        pstmt.setNull(index, java.sql.Types.TIMESTAMP);
      } else {
        pstmt.setTimestamp(index, CREATION_TIME);
      }
      break;
    }
    case 12:
    {
      if( END2STEP_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, END2STEP_INST);
      }
      break;
    }
    case 13:
    {
      if( EXEC_DOMAIN == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, EXEC_DOMAIN);
      }
      break;
    }
    case 14:
    {
      if( FOCUS_OBJID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, FOCUS_OBJID);
      }
      break;
    }
    case 15:
    {
      if( FOCUS_PATH_ID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, FOCUS_PATH_ID);
      }
      break;
    }
    case 16:
    {
      if( FOCUS_TABLE_NUM == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, FOCUS_TABLE_NUM.intValue());
      }
      break;
    }
    case 17:
    {
      if( IS_IGNORE_SUSP == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, IS_IGNORE_SUSP.byteValue());
      }
      break;
    }
    case 18:
    {
      if( ITER_CTL2STEP_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ITER_CTL2STEP_INST);
      }
      break;
    }
    case 19:
    {
      if( ITER_SEQNUM == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ITER_SEQNUM);
      }
      break;
    }
    case 20:
    {
      if( JMS_PRIORITY == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, JMS_PRIORITY.intValue());
      }
      break;
    }
    case 21:
    {
      if( JMS_QUEUE_NAME == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, JMS_QUEUE_NAME);
      }
      break;
    }
    case 22:
    {
      if( NAME == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, NAME);
      }
      break;
    }
    case 23:
    {
      if( OBJID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, OBJID);
      }
      break;
    }
    case 24:
    {
      if( OVERDUE_TIME == null ) {
        // OVERDUE_TIME is bound with the same null rule as the other timestamp columns.
        pstmt.setNull(index, java.sql.Types.TIMESTAMP);
      } else {
        pstmt.setTimestamp(index, OVERDUE_TIME);
      }
      break;
    }
    case 25:
    {
      if( PARENT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, PARENT2PROC_INST);
      }
      break;
    }
    case 26:
    {
      if( PROCESS2PROCESS == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, PROCESS2PROCESS);
      }
      break;
    }
    case 27:
    {
      if( REM_EXEC_DOMAIN == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, REM_EXEC_DOMAIN);
      }
      break;
    }
    case 28:
    {
      if( REM_STEP_INST_ID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, REM_STEP_INST_ID);
      }
      break;
    }
    case 29:
    {
      if( ROOT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ROOT2PROC_INST);
      }
      break;
    }
    case 30:
    {
      if( ROOT_STATUS == null ) {
        // ROOT_STATUS uses the TINYINT null type, so the NULL written here reads back as null
        // through the wasNull branch in setAttribute.
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, ROOT_STATUS.byteValue());
      }
      break;
    }
    case 31:
    {
      if( ROOT_TEST_TAG == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ROOT_TEST_TAG);
      }
      break;
    }
    case 32:
    {
      if( STATUS == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, STATUS.byteValue());
      }
      break;
    }
    case 33:
    {
      if( SUBPROCESS2STEP == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, SUBPROCESS2STEP);
      }
      break;
    }
    default: break; // should not happen
    }
  }

  public boolean isNull(Attribute atr) { 
    // The answer reflects only the field in this bean, which is null until set by a setter or by
    // setAttribute; it does not query the database.
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
      return ACTIVATION_TIME == null;
    case 1:
      return ASSIGNEE == null;
    case 2:
      return BEGIN2STEP_INST == null;
    case 3:
      return CALENDAR_NAME == null;
    case 4:
      return CALLBACK_IND == null;
    case 5:
      return COMMITTER == null;
    case 6:
      return COMMITTER_THREAD == null;
    case 7:
      return COMPLETION_TIME == null;
    case 8:
      return CONTEXT_INST2CONTEXT_INST == null;
    case 9:
      return CONTROL_COUNT == null;
    case 10:
      return CREATED_BY_PACKAGE == null;
    case 11:
      return CREATION_TIME == null;
    case 12:
      return END2STEP_INST == null;
    case 13:
      return EXEC_DOMAIN == null;
    case 14:
      return FOCUS_OBJID == null;
    case 15:
      return FOCUS_PATH_ID == null;
    case 16:
      return FOCUS_TABLE_NUM == null;
    case 17:
      return IS_IGNORE_SUSP == null;
    case 18:
      return ITER_CTL2STEP_INST == null;
    case 19:
      return ITER_SEQNUM == null;
    case 20:
      return JMS_PRIORITY == null;
    case 21:
      return JMS_QUEUE_NAME == null;
    case 22:
      return NAME == null;
    case 23:
      return OBJID == null;
    case 24:
      return OVERDUE_TIME == null;
    case 25:
      return PARENT2PROC_INST == null;
    case 26:
      return PROCESS2PROCESS == null;
    case 27:
      return REM_EXEC_DOMAIN == null;
    case 28:
      return REM_STEP_INST_ID == null;
    case 29:
      return ROOT2PROC_INST == null;
    case 30:
      return ROOT_STATUS == null;
    case 31:
      return ROOT_TEST_TAG == null;
    case 32:
      return STATUS == null;
    case 33:
      return SUBPROCESS2STEP == null;
    // A position with no case reports false, meaning not null.
    default: return false; // should not happen
    }
  }

  /**
   * A rank outside the table throws; a rank inside it gives the position in _cols.
   */
  private int checkRank(Attribute atr) {
    // The rank comes from the attribute, not from a column index, and _ranks turns it into a
    // position in _cols.
    int rank = atr.getRank();
    // Only ranks from 0 to the attribute count minus one are accepted; for example, with 34
    // attributes, rank 34 or -1 throws.
    if( rank < 0 || rank >= _ranks.length) {
      String msg = Msg.def.get(42, atr.getName());
      throw new EpiIllegalArgumentException(msg);
    }
    // The value returned here is the _cols position that every switch in this class cases on.
    return _ranks[ rank ];
  }

}
