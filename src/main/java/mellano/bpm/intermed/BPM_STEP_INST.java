/*
 * Moves one TABLE_BPM_STEP_INST row between 35 boxed Java fields and JDBC. At class load, the
 * static block builds _ranks from Attribute.getAttributes, turning each attribute rank into an
 * index into _cols. Every per-column call (getColumnName, setAttribute, setParameter, isNull)
 * first passes its Attribute through checkRank to get that index. setAttribute fills one field
 * from a ResultSet column, setParameter binds one field into a PreparedStatement, and isNull
 * reports whether a field is null. Adding or moving a column means changing _cols, a field, its
 * accessors and the matching case in all three switches together.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.EpiClob;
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
 * Binds the TABLE_BPM_STEP_INST row (step instances, including subprocess and adhoc-control step
 * instances) to JDBC. The intermediate class of the StepInst and SubprocessStepInst DataMaps;
 * BPM_STEP_INST_RECOVERY_EXT adds COMMITTER_RUN. Each switch case is a position in _cols.
 * <p>
 * STEP2STEP keys TABLE_BPM_STEP; PARENT2PROC_INST and ROOT2PROC_INST key TABLE_BPM_PROC_INST;
 * CURR_FAULT2FAULT_INFO keys TABLE_BPM_FAULT_INFO. STATUS and ACTIVE_STATUS hold StepInstStatus values
 * (Filter.statusToActiveStatus), KIND the iteration type (Filter.stepToStepInstKind), the HAS_, DO_ and
 * _ALARMS columns flags as 0/1, INFLOW_BITS and OUTFLOW_BITS the flow bit vectors, PARAMS the param
 * info text and ALLOW_CREATE and ITER_COUNT the counters of adhoc and subprocess step instances.
 */
public class BPM_STEP_INST implements JdbcIntermediate {

/** _ranks maps each attribute rank to the index of its column in _cols **/
private static final int[] _ranks;
/** _cols holds the list of attribute names sorted by database column order **/
private static final String[] _cols = {
"ACTIVE_STATUS","ALLOW_CREATE","ASSIGNEE","ASYNC_RETURNED_PARAMS","COMMITTER","COMMITTER_THREAD",
"CONTROL_COUNT","CURR_FAULT2FAULT_INFO","DO_FINISH_ON_RESUME","DO_MAKE_AVAIL_ON_RESUME",
"HAS_DEPENDENTS","HAS_MARCHING_REND","HAS_REND","HAS_RET_PEND_CALLED","INFLOW_BITS","ITER_COUNT",
"KIND","NAME","NUM_OR_PREREQS","NUM_PENDING","NUM_PENDING_PREREQS","OBJID","OUTFLOW_BITS",
"OVERDUE_TIME","PARAMS","PARENT2PROC_INST","ROOT2PROC_INST","START_TIME","STATUS",
"STATUS_CHANGE_TIME","STEP2STEP","TARGETED_BY_ALARMS","TRIGGERS_ALARMS","WAIT_TIME","WORKER",
};
/** _dependencyOrder holds the order in which this bean is depend upon loading */
private static final int _dependencyOrder = 0;
static {
  // Class loading fails here if an attribute has no column in _cols, so a bad mapping shows
  // up once, at startup.
  Attribute[] atrs = Attribute.getAttributes(BPM_STEP_INST.class);
  // _ranks gets one slot per attribute and is indexed by attribute rank, so the ranks must run
  // from 0 to count minus one; a rank at or above the count throws ArrayIndexOutOfBoundsException
  // during class initialization.
  _ranks = new int[atrs.length];
  // The list view lets indexOf find a column by name; the search is linear but runs only once per
  // attribute, at class load.
  List cols = Arrays.asList(_cols);
  for(int i = 0; i < atrs.length; i++) {
    // The rank chooses the slot and the name chooses the value, so the two can differ: an
    // attribute of rank 3 named "KIND" stores 16 in _ranks[3].
    int origRank = atrs[i].getRank();
    // indexOf uses String.equals, so the match is exact and case-sensitive, and a name that is
    // missing from _cols gives -1.
    _ranks[ origRank ] = cols.indexOf(atrs[i].getName());
    if(_ranks[ origRank ] == -1) {
      // Message 54 takes the declaring class name and the attribute name, so the failure names the
      // exact attribute that has no column.
      String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName());
      throw new EpiIllegalStateException(msg);
    }
  }
}

  /** _loadTime holds when this bean was loaded **/
  private long _loadTime = 0;

  /**
   * A null in any boxed field stands for SQL NULL; setAttribute writes null when the column was
   * NULL, and setParameter binds NULL when the field is null.
   */
  private Byte ACTIVE_STATUS;
  private Integer ALLOW_CREATE;
  private String ASSIGNEE;
  private String ASYNC_RETURNED_PARAMS;
  private String COMMITTER;
  private String COMMITTER_THREAD;
  private Integer CONTROL_COUNT;
  private String CURR_FAULT2FAULT_INFO;
  private Byte DO_FINISH_ON_RESUME;
  private Byte DO_MAKE_AVAIL_ON_RESUME;
  private Byte HAS_DEPENDENTS;
  private Byte HAS_MARCHING_REND;
  private Byte HAS_REND;
  private Byte HAS_RET_PEND_CALLED;
  /**
   * INFLOW_BITS and OUTFLOW_BITS are Long and bound as BIGINT, so each flow bit vector keeps all
   * 64 bits.
   */
  private Long INFLOW_BITS;
  private Integer ITER_COUNT;
  private Byte KIND;
  private String NAME;
  private Integer NUM_OR_PREREQS;
  private Integer NUM_PENDING;
  private Integer NUM_PENDING_PREREQS;
  private String OBJID;
  private Long OUTFLOW_BITS;
  /**
   * The Timestamp fields are read with getTimestamp, which itself returns null for SQL NULL, so
   * their cases need no wasNull check.
   */
  private Timestamp OVERDUE_TIME;
  /**
   * PARAMS is the only field that passes through EpiClob when read and when bound; every other
   * String uses getString and setString.
   */
  private String PARAMS;
  private String PARENT2PROC_INST;
  private String ROOT2PROC_INST;
  private Timestamp START_TIME;
  private Byte STATUS;
  private Timestamp STATUS_CHANGE_TIME;
  private String STEP2STEP;
  private Byte TARGETED_BY_ALARMS;
  private Byte TRIGGERS_ALARMS;
  private Timestamp WAIT_TIME;
  private String WORKER;

  /**
   * A new bean has every field null and _loadTime 0, so getLoadTime throws until setLoadTime
   * stores a positive time.
   */
  public BPM_STEP_INST() { }
  /**
   * Getters return the stored object itself, so null means the column was NULL or was never
   * loaded.
   */
  public Byte getACTIVE_STATUS() { return ACTIVE_STATUS; }
  public Integer getALLOW_CREATE() { return ALLOW_CREATE; }
  public String getASSIGNEE() { return ASSIGNEE; }
  public String getASYNC_RETURNED_PARAMS() { return ASYNC_RETURNED_PARAMS; }
  public String getCOMMITTER() { return COMMITTER; }
  public String getCOMMITTER_THREAD() { return COMMITTER_THREAD; }
  public Integer getCONTROL_COUNT() { return CONTROL_COUNT; }
  public String getCURR_FAULT2FAULT_INFO() { return CURR_FAULT2FAULT_INFO; }
  public Byte getDO_FINISH_ON_RESUME() { return DO_FINISH_ON_RESUME; }
  public Byte getDO_MAKE_AVAIL_ON_RESUME() { return DO_MAKE_AVAIL_ON_RESUME; }
  public Byte getHAS_DEPENDENTS() { return HAS_DEPENDENTS; }
  public Byte getHAS_MARCHING_REND() { return HAS_MARCHING_REND; }
  public Byte getHAS_REND() { return HAS_REND; }
  public Byte getHAS_RET_PEND_CALLED() { return HAS_RET_PEND_CALLED; }
  public Long getINFLOW_BITS() { return INFLOW_BITS; }
  public Integer getITER_COUNT() { return ITER_COUNT; }
  public Byte getKIND() { return KIND; }
  public String getNAME() { return NAME; }
  public Integer getNUM_OR_PREREQS() { return NUM_OR_PREREQS; }
  public Integer getNUM_PENDING() { return NUM_PENDING; }
  public Integer getNUM_PENDING_PREREQS() { return NUM_PENDING_PREREQS; }
  public String getOBJID() { return OBJID; }
  public Long getOUTFLOW_BITS() { return OUTFLOW_BITS; }
  /**
   * Timestamp is mutable, and the getter hands out the field's own object, so changing the
   * returned value changes this bean's field as well.
   */
  public Timestamp getOVERDUE_TIME() { return OVERDUE_TIME; }
  public String getPARAMS() { return PARAMS; }
  public String getPARENT2PROC_INST() { return PARENT2PROC_INST; }
  public String getROOT2PROC_INST() { return ROOT2PROC_INST; }
  public Timestamp getSTART_TIME() { return START_TIME; }
  public Byte getSTATUS() { return STATUS; }
  public Timestamp getSTATUS_CHANGE_TIME() { return STATUS_CHANGE_TIME; }
  public String getSTEP2STEP() { return STEP2STEP; }
  public Byte getTARGETED_BY_ALARMS() { return TARGETED_BY_ALARMS; }
  public Byte getTRIGGERS_ALARMS() { return TRIGGERS_ALARMS; }
  public Timestamp getWAIT_TIME() { return WAIT_TIME; }
  public String getWORKER() { return WORKER; }

  /**
   * Setters only assign. They leave _loadTime as it is, and a null argument makes the next
   * setParameter for that column bind SQL NULL.
   */
  public void setACTIVE_STATUS(Byte val) { ACTIVE_STATUS = val; }
  public void setALLOW_CREATE(Integer val) { ALLOW_CREATE = val; }
  public void setASSIGNEE(String val) { ASSIGNEE = val; }
  public void setASYNC_RETURNED_PARAMS(String val) { ASYNC_RETURNED_PARAMS = val; }
  public void setCOMMITTER(String val) { COMMITTER = val; }
  public void setCOMMITTER_THREAD(String val) { COMMITTER_THREAD = val; }
  public void setCONTROL_COUNT(Integer val) { CONTROL_COUNT = val; }
  public void setCURR_FAULT2FAULT_INFO(String val) { CURR_FAULT2FAULT_INFO = val; }
  public void setDO_FINISH_ON_RESUME(Byte val) { DO_FINISH_ON_RESUME = val; }
  public void setDO_MAKE_AVAIL_ON_RESUME(Byte val) { DO_MAKE_AVAIL_ON_RESUME = val; }
  public void setHAS_DEPENDENTS(Byte val) { HAS_DEPENDENTS = val; }
  public void setHAS_MARCHING_REND(Byte val) { HAS_MARCHING_REND = val; }
  public void setHAS_REND(Byte val) { HAS_REND = val; }
  public void setHAS_RET_PEND_CALLED(Byte val) { HAS_RET_PEND_CALLED = val; }
  public void setINFLOW_BITS(Long val) { INFLOW_BITS = val; }
  public void setITER_COUNT(Integer val) { ITER_COUNT = val; }
  public void setKIND(Byte val) { KIND = val; }
  public void setNAME(String val) { NAME = val; }
  public void setNUM_OR_PREREQS(Integer val) { NUM_OR_PREREQS = val; }
  public void setNUM_PENDING(Integer val) { NUM_PENDING = val; }
  public void setNUM_PENDING_PREREQS(Integer val) { NUM_PENDING_PREREQS = val; }
  public void setOBJID(String val) { OBJID = val; }
  public void setOUTFLOW_BITS(Long val) { OUTFLOW_BITS = val; }
  public void setOVERDUE_TIME(Timestamp val) { OVERDUE_TIME = val; }
  public void setPARAMS(String val) { PARAMS = val; }
  public void setPARENT2PROC_INST(String val) { PARENT2PROC_INST = val; }
  public void setROOT2PROC_INST(String val) { ROOT2PROC_INST = val; }
  public void setSTART_TIME(Timestamp val) { START_TIME = val; }
  public void setSTATUS(Byte val) { STATUS = val; }
  public void setSTATUS_CHANGE_TIME(Timestamp val) { STATUS_CHANGE_TIME = val; }
  public void setSTEP2STEP(String val) { STEP2STEP = val; }
  public void setTARGETED_BY_ALARMS(Byte val) { TARGETED_BY_ALARMS = val; }
  public void setTRIGGERS_ALARMS(Byte val) { TRIGGERS_ALARMS = val; }
  public void setWAIT_TIME(Timestamp val) { WAIT_TIME = val; }
  public void setWORKER(String val) { WORKER = val; }

  /**
   * A zero _loadTime means the load time was never set; reading it then throws.
   */
  public long getLoadTime() {
    // setLoadTime accepts only values above the current one, starting from 0, so _loadTime is
    // either 0 or positive; 0 is the only value that throws.
    if(_loadTime > 0) { return _loadTime; }
    // Message 42 gets the method name here; checkRank uses the same code with an attribute name.
    String msg = Msg.def.get(42, "getLoadTime()");
    throw new EpiIllegalArgumentException(msg);
  }

  /**
   * The load time only moves forward; an equal or older time returns false and changes nothing.
   */
  public boolean setLoadTime(long loadTime) { 
    // The comparison is strict. With _loadTime at 1000, setLoadTime(1000) returns false and keeps
    // 1000, while setLoadTime(1001) stores it and returns true. On a new bean, 0 or any negative
    // time is refused.
    if(_loadTime < loadTime) { 
      _loadTime = loadTime; 
      return true;
    } else { 
      return false; 
    }
  }

  /**
   * The table name is fixed, and column names come from getColumnName. Reads may still go through
   * other sources that share these columns.
   */
  public String getTableName() { return "TABLE_BPM_STEP_INST"; }

  public String getColumnName(Attribute atr) { 
    // checkRank already returns the _cols index, so no further mapping is needed. For the
    // attribute named "WORKER" it gives 34, and this returns "WORKER".
    int rank = checkRank(atr);
    return _cols[ rank ];
  }

  /**
   * The value is the constant 0 for every bean of this class.
   */
  public int getDependencyOrder() { return _dependencyOrder; }

  /**
   * The index is the JDBC column position in rs; the case is picked by the attribute.
   */
  public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
    // From here on, rank is the column position in _cols, not the attribute's own rank. Case 0 is
    // ACTIVE_STATUS, whatever that attribute's rank is.
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
    {
      // getByte returns 0 for SQL NULL, so wasNull must be called straight after it, before any
      // other read on rs, to tell a stored 0 from NULL.
      byte _val0 = rs.getByte(index);
      if(rs.wasNull()) {
        ACTIVE_STATUS = null;
      } else {
        // The helper boxes the primitive. Only a non-null column reaches this branch, so a stored
        // 0 becomes Byte 0, not null.
        ACTIVE_STATUS = JdkCompatibilityHelperFactory.get().makeByte(_val0);
      }
      break;
    }
    case 1:
    {
      // getInt also returns 0 on NULL, so the same wasNull check keeps an ALLOW_CREATE of NULL
      // separate from a count of 0.
      int _val1 = rs.getInt(index);
      if(rs.wasNull()) {
        ALLOW_CREATE = null;
      } else {
        ALLOW_CREATE = JdkCompatibilityHelperFactory.get().makeInteger(_val1);
      }
      break;
    }
    case 2:
    {
      // getString returns null for SQL NULL, so a String column is copied straight into its field
      // without a wasNull check.
      ASSIGNEE = rs.getString(index);
      break;
    }
    case 3:
    {
      ASYNC_RETURNED_PARAMS = rs.getString(index);
      break;
    }
    case 4:
    {
      COMMITTER = rs.getString(index);
      break;
    }
    case 5:
    {
      COMMITTER_THREAD = rs.getString(index);
      break;
    }
    case 6:
    {
      int _val6 = rs.getInt(index);
      if(rs.wasNull()) {
        CONTROL_COUNT = null;
      } else {
        CONTROL_COUNT = JdkCompatibilityHelperFactory.get().makeInteger(_val6);
      }
      break;
    }
    case 7:
    {
      CURR_FAULT2FAULT_INFO = rs.getString(index);
      break;
    }
    case 8:
    {
      byte _val8 = rs.getByte(index);
      if(rs.wasNull()) {
        DO_FINISH_ON_RESUME = null;
      } else {
        DO_FINISH_ON_RESUME = JdkCompatibilityHelperFactory.get().makeByte(_val8);
      }
      break;
    }
    case 9:
    {
      byte _val9 = rs.getByte(index);
      if(rs.wasNull()) {
        DO_MAKE_AVAIL_ON_RESUME = null;
      } else {
        DO_MAKE_AVAIL_ON_RESUME = JdkCompatibilityHelperFactory.get().makeByte(_val9);
      }
      break;
    }
    case 10:
    {
      byte _val10 = rs.getByte(index);
      if(rs.wasNull()) {
        HAS_DEPENDENTS = null;
      } else {
        HAS_DEPENDENTS = JdkCompatibilityHelperFactory.get().makeByte(_val10);
      }
      break;
    }
    case 11:
    {
      byte _val11 = rs.getByte(index);
      if(rs.wasNull()) {
        HAS_MARCHING_REND = null;
      } else {
        HAS_MARCHING_REND = JdkCompatibilityHelperFactory.get().makeByte(_val11);
      }
      break;
    }
    case 12:
    {
      byte _val12 = rs.getByte(index);
      if(rs.wasNull()) {
        HAS_REND = null;
      } else {
        HAS_REND = JdkCompatibilityHelperFactory.get().makeByte(_val12);
      }
      break;
    }
    case 13:
    {
      byte _val13 = rs.getByte(index);
      if(rs.wasNull()) {
        HAS_RET_PEND_CALLED = null;
      } else {
        HAS_RET_PEND_CALLED = JdkCompatibilityHelperFactory.get().makeByte(_val13);
      }
      break;
    }
    case 14:
    {
      // getLong returns 0 on NULL; without the wasNull check, an empty bit vector and a NULL
      // column would both come back as 0.
      long _val14 = rs.getLong(index);
      if(rs.wasNull()) {
        INFLOW_BITS = null;
      } else {
        INFLOW_BITS = JdkCompatibilityHelperFactory.get().makeLong(_val14);
      }
      break;
    }
    case 15:
    {
      int _val15 = rs.getInt(index);
      if(rs.wasNull()) {
        ITER_COUNT = null;
      } else {
        ITER_COUNT = JdkCompatibilityHelperFactory.get().makeInteger(_val15);
      }
      break;
    }
    case 16:
    {
      byte _val16 = rs.getByte(index);
      if(rs.wasNull()) {
        KIND = null;
      } else {
        KIND = JdkCompatibilityHelperFactory.get().makeByte(_val16);
      }
      break;
    }
    case 17:
    {
      NAME = rs.getString(index);
      break;
    }
    case 18:
    {
      int _val18 = rs.getInt(index);
      if(rs.wasNull()) {
        NUM_OR_PREREQS = null;
      } else {
        NUM_OR_PREREQS = JdkCompatibilityHelperFactory.get().makeInteger(_val18);
      }
      break;
    }
    case 19:
    {
      int _val19 = rs.getInt(index);
      if(rs.wasNull()) {
        NUM_PENDING = null;
      } else {
        NUM_PENDING = JdkCompatibilityHelperFactory.get().makeInteger(_val19);
      }
      break;
    }
    case 20:
    {
      int _val20 = rs.getInt(index);
      if(rs.wasNull()) {
        NUM_PENDING_PREREQS = null;
      } else {
        NUM_PENDING_PREREQS = JdkCompatibilityHelperFactory.get().makeInteger(_val20);
      }
      break;
    }
    case 21:
    {
      OBJID = rs.getString(index);
      break;
    }
    case 22:
    {
      long _val22 = rs.getLong(index);
      if(rs.wasNull()) {
        OUTFLOW_BITS = null;
      } else {
        OUTFLOW_BITS = JdkCompatibilityHelperFactory.get().makeLong(_val22);
      }
      break;
    }
    case 23:
    {
      // A NULL OVERDUE_TIME comes back from getTimestamp as null, which isNull then reports as
      // true.
      OVERDUE_TIME = rs.getTimestamp(index);
      break;
    }
    case 24:
    {
      // The CLOB column is read through EpiClob.getString instead of rs.getString; setParameter
      // writes it back through EpiClob.setClob.
      PARAMS = EpiClob.getString(rs, index);
      break;
    }
    case 25:
    {
      PARENT2PROC_INST = rs.getString(index);
      break;
    }
    case 26:
    {
      ROOT2PROC_INST = rs.getString(index);
      break;
    }
    case 27:
    {
      START_TIME = rs.getTimestamp(index);
      break;
    }
    case 28:
    {
      byte _val28 = rs.getByte(index);
      if(rs.wasNull()) {
        STATUS = null;
      } else {
        STATUS = JdkCompatibilityHelperFactory.get().makeByte(_val28);
      }
      break;
    }
    case 29:
    {
      STATUS_CHANGE_TIME = rs.getTimestamp(index);
      break;
    }
    case 30:
    {
      STEP2STEP = rs.getString(index);
      break;
    }
    case 31:
    {
      byte _val31 = rs.getByte(index);
      if(rs.wasNull()) {
        TARGETED_BY_ALARMS = null;
      } else {
        TARGETED_BY_ALARMS = JdkCompatibilityHelperFactory.get().makeByte(_val31);
      }
      break;
    }
    case 32:
    {
      byte _val32 = rs.getByte(index);
      if(rs.wasNull()) {
        TRIGGERS_ALARMS = null;
      } else {
        TRIGGERS_ALARMS = JdkCompatibilityHelperFactory.get().makeByte(_val32);
      }
      break;
    }
    case 33:
    {
      WAIT_TIME = rs.getTimestamp(index);
      break;
    }
    case 34:
    {
      WORKER = rs.getString(index);
      break;
    }
    // This is reached only if checkRank returns an index outside 0 to 34. No field is changed and
    // no error is raised.
    default: break; // should not happen
    }
  }

  /**
   * Null fields are bound with setNull and the SQL type of their column.
   */
  public void setParameter(PreparedStatement pstmt, int index, Attribute atr) throws SQLException {
    // Uses the same index mapping as setAttribute, so case numbers here must stay in step with the
    // read switch and with _cols.
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
    {
      if( ACTIVE_STATUS == null ) {
        // The SQL type given to setNull matches the type used on read: TINYINT for Byte, INTEGER
        // for Integer, BIGINT for Long, VARCHAR for String, TIMESTAMP for Timestamp.
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, ACTIVE_STATUS.byteValue());
      }
      break;
    }
    case 1:
    {
      if( ALLOW_CREATE == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, ALLOW_CREATE.intValue());
      }
      break;
    }
    case 2:
    {
      if( ASSIGNEE == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ASSIGNEE);
      }
      break;
    }
    case 3:
    {
      if( ASYNC_RETURNED_PARAMS == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ASYNC_RETURNED_PARAMS);
      }
      break;
    }
    case 4:
    {
      if( COMMITTER == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, COMMITTER);
      }
      break;
    }
    case 5:
    {
      if( COMMITTER_THREAD == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, COMMITTER_THREAD);
      }
      break;
    }
    case 6:
    {
      if( CONTROL_COUNT == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, CONTROL_COUNT.intValue());
      }
      break;
    }
    case 7:
    {
      if( CURR_FAULT2FAULT_INFO == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, CURR_FAULT2FAULT_INFO);
      }
      break;
    }
    case 8:
    {
      if( DO_FINISH_ON_RESUME == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, DO_FINISH_ON_RESUME.byteValue());
      }
      break;
    }
    case 9:
    {
      if( DO_MAKE_AVAIL_ON_RESUME == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, DO_MAKE_AVAIL_ON_RESUME.byteValue());
      }
      break;
    }
    case 10:
    {
      if( HAS_DEPENDENTS == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, HAS_DEPENDENTS.byteValue());
      }
      break;
    }
    case 11:
    {
      if( HAS_MARCHING_REND == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, HAS_MARCHING_REND.byteValue());
      }
      break;
    }
    case 12:
    {
      if( HAS_REND == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, HAS_REND.byteValue());
      }
      break;
    }
    case 13:
    {
      if( HAS_RET_PEND_CALLED == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, HAS_RET_PEND_CALLED.byteValue());
      }
      break;
    }
    case 14:
    {
      if( INFLOW_BITS == null ) {
        // The BIGINT null type pairs with the setLong in the other branch; an unboxed Long gives
        // the full 64-bit value.
        pstmt.setNull(index, java.sql.Types.BIGINT);
      } else {
        pstmt.setLong(index, INFLOW_BITS.longValue());
      }
      break;
    }
    case 15:
    {
      if( ITER_COUNT == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, ITER_COUNT.intValue());
      }
      break;
    }
    case 16:
    {
      if( KIND == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, KIND.byteValue());
      }
      break;
    }
    case 17:
    {
      if( NAME == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, NAME);
      }
      break;
    }
    case 18:
    {
      if( NUM_OR_PREREQS == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, NUM_OR_PREREQS.intValue());
      }
      break;
    }
    case 19:
    {
      if( NUM_PENDING == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, NUM_PENDING.intValue());
      }
      break;
    }
    case 20:
    {
      if( NUM_PENDING_PREREQS == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, NUM_PENDING_PREREQS.intValue());
      }
      break;
    }
    case 21:
    {
      if( OBJID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, OBJID);
      }
      break;
    }
    case 22:
    {
      if( OUTFLOW_BITS == null ) {
        pstmt.setNull(index, java.sql.Types.BIGINT);
      } else {
        pstmt.setLong(index, OUTFLOW_BITS.longValue());
      }
      break;
    }
    case 23:
    {
      if( OVERDUE_TIME == null ) {
        // Timestamp values are bound as they are with setTimestamp, with no conversion.
        pstmt.setNull(index, java.sql.Types.TIMESTAMP);
      } else {
        pstmt.setTimestamp(index, OVERDUE_TIME);
      }
      break;
    }
    case 24:
    {
      if( PARAMS == null ) {
        // PARAMS is bound as CLOB NULL when null. Otherwise it goes through EpiClob.setClob, which
        // takes the value first and then the statement and index, the reverse of the pstmt
        // setters.
        pstmt.setNull(index, java.sql.Types.CLOB);
      } else {
        EpiClob.setClob(PARAMS, pstmt, index);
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
      if( ROOT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ROOT2PROC_INST);
      }
      break;
    }
    case 27:
    {
      if( START_TIME == null ) {
        pstmt.setNull(index, java.sql.Types.TIMESTAMP);
      } else {
        pstmt.setTimestamp(index, START_TIME);
      }
      break;
    }
    case 28:
    {
      if( STATUS == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, STATUS.byteValue());
      }
      break;
    }
    case 29:
    {
      if( STATUS_CHANGE_TIME == null ) {
        pstmt.setNull(index, java.sql.Types.TIMESTAMP);
      } else {
        pstmt.setTimestamp(index, STATUS_CHANGE_TIME);
      }
      break;
    }
    case 30:
    {
      if( STEP2STEP == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, STEP2STEP);
      }
      break;
    }
    case 31:
    {
      if( TARGETED_BY_ALARMS == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, TARGETED_BY_ALARMS.byteValue());
      }
      break;
    }
    case 32:
    {
      if( TRIGGERS_ALARMS == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, TRIGGERS_ALARMS.byteValue());
      }
      break;
    }
    case 33:
    {
      if( WAIT_TIME == null ) {
        pstmt.setNull(index, java.sql.Types.TIMESTAMP);
      } else {
        pstmt.setTimestamp(index, WAIT_TIME);
      }
      break;
    }
    case 34:
    {
      if( WORKER == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, WORKER);
      }
      break;
    }
    // An out-of-range index binds nothing, so the parameter at index keeps whatever was bound to
    // it before.
    default: break; // should not happen
    }
  }

  public boolean isNull(Attribute atr) { 
    // Reports the bean's field, not the database. After setAttribute reads a NULL column, or after
    // a setter stores null, the answer is true.
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
      return ACTIVE_STATUS == null;
    case 1:
      return ALLOW_CREATE == null;
    case 2:
      return ASSIGNEE == null;
    case 3:
      return ASYNC_RETURNED_PARAMS == null;
    case 4:
      return COMMITTER == null;
    case 5:
      return COMMITTER_THREAD == null;
    case 6:
      return CONTROL_COUNT == null;
    case 7:
      return CURR_FAULT2FAULT_INFO == null;
    case 8:
      return DO_FINISH_ON_RESUME == null;
    case 9:
      return DO_MAKE_AVAIL_ON_RESUME == null;
    case 10:
      return HAS_DEPENDENTS == null;
    case 11:
      return HAS_MARCHING_REND == null;
    case 12:
      return HAS_REND == null;
    case 13:
      return HAS_RET_PEND_CALLED == null;
    case 14:
      return INFLOW_BITS == null;
    case 15:
      return ITER_COUNT == null;
    case 16:
      return KIND == null;
    case 17:
      return NAME == null;
    case 18:
      return NUM_OR_PREREQS == null;
    case 19:
      return NUM_PENDING == null;
    case 20:
      return NUM_PENDING_PREREQS == null;
    case 21:
      return OBJID == null;
    case 22:
      return OUTFLOW_BITS == null;
    case 23:
      return OVERDUE_TIME == null;
    case 24:
      return PARAMS == null;
    case 25:
      return PARENT2PROC_INST == null;
    case 26:
      return ROOT2PROC_INST == null;
    case 27:
      return START_TIME == null;
    case 28:
      return STATUS == null;
    case 29:
      return STATUS_CHANGE_TIME == null;
    case 30:
      return STEP2STEP == null;
    case 31:
      return TARGETED_BY_ALARMS == null;
    case 32:
      return TRIGGERS_ALARMS == null;
    case 33:
      return WAIT_TIME == null;
    case 34:
      return WORKER == null;
    // An index outside 0 to 34 reports not null, which is unlike setParameter, where the same
    // index binds nothing.
    default: return false; // should not happen
    }
  }

  /**
   * A rank outside the table throws; a rank inside it gives the position in _cols.
   */
  private int checkRank(Attribute atr) {
    // The rank is the attribute's own rank, which the static block used as the slot in _ranks.
    int rank = atr.getRank();
    // The bound is the attribute count (_ranks.length), not the 35 columns in _cols. With 35
    // attributes, ranks 35 and -1 both throw.
    if( rank < 0 || rank >= _ranks.length) {
      // Message 42 gets the attribute name, so the error points to the attribute whose rank is out
      // of bounds.
      String msg = Msg.def.get(42, atr.getName());
      throw new EpiIllegalArgumentException(msg);
    }
    // The static block rejects -1 when it builds the table, so the index returned here is never
    // -1.
    return _ranks[ rank ];
  }

}
