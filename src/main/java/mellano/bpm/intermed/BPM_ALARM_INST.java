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
 * Binds the TABLE_BPM_ALARM_INST row (alarm instances) to JDBC; the intermediate class of the
 * AlarmInst DataMap. Each switch case is a position in _cols.
 * <p>
 * ALARM2ALARM keys TABLE_BPM_ALARM (null or "0" for none, Filter.toAlarmInst), TARGET2STEP keys
 * TABLE_BPM_STEP, TRIGGER2STEP_INST and TARGET2STEP_INST key TABLE_BPM_STEP_INST. CLASS_ID is the
 * AlarmInst class rank (Filter.alarmToAlarmInstClass), TARGET_STATUS and IS_TARGET_AT_BEGIN come from
 * the alarm (Filter.alarmToTargetStatus, alarmToIsTargetAtBegin), PROC_INST_ID is the case id.
 */
public class BPM_ALARM_INST implements JdbcIntermediate {

/** _ranks maps each attribute rank to the index of its column in _cols **/
private static final int[] _ranks;
/** _cols holds the list of attribute names sorted by database column order **/
private static final String[] _cols = {
"ALARM2ALARM","CLASS_ID","DUE_TIME","HAS_TRIGGERED","IS_TARGET_AT_BEGIN","OBJID","PARENT2PROC_INST",
"PROC_INST_ID","ROOT2PROC_INST","TARGET2STEP","TARGET2STEP_INST","TARGET_STATUS",
"TRIGGER2STEP_INST",
};
/** _dependencyOrder holds the order in which this bean is depend upon loading */
private static final int _dependencyOrder = 0;
static {
  // Class loading fails here if an attribute has no column in _cols, so a bad mapping shows
  // up once, at startup.
  Attribute[] atrs = Attribute.getAttributes(BPM_ALARM_INST.class);
  // Ranks must run from 0 to the attribute count minus one. A larger rank fails class loading with
  // an index error.
  _ranks = new int[atrs.length];
  List cols = Arrays.asList(_cols);
  for(int i = 0; i < atrs.length; i++) {
    int origRank = atrs[i].getRank();
    // indexOf compares whole strings, so an attribute name must equal its column name exactly,
    // case included.
    _ranks[ origRank ] = cols.indexOf(atrs[i].getName());
    if(_ranks[ origRank ] == -1) {
      // Message 54 names the declaring class and the attribute that has no column.
      String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName());
      throw new EpiIllegalStateException(msg);
    }
  }
}

  /** _loadTime holds when this bean was loaded **/
  private long _loadTime = 0;

  /**
   * Wrapper types keep SQL NULL apart from 0.
   */
  private String ALARM2ALARM;
  private Short CLASS_ID;
  private Timestamp DUE_TIME;
  private Byte HAS_TRIGGERED;
  private Byte IS_TARGET_AT_BEGIN;
  private String OBJID;
  private String PARENT2PROC_INST;
  private String PROC_INST_ID;
  private String ROOT2PROC_INST;
  private String TARGET2STEP;
  private String TARGET2STEP_INST;
  private Byte TARGET_STATUS;
  private String TRIGGER2STEP_INST;

  public BPM_ALARM_INST() { }
  public String getALARM2ALARM() { return ALARM2ALARM; }
  public Short getCLASS_ID() { return CLASS_ID; }
  public Timestamp getDUE_TIME() { return DUE_TIME; }
  public Byte getHAS_TRIGGERED() { return HAS_TRIGGERED; }
  public Byte getIS_TARGET_AT_BEGIN() { return IS_TARGET_AT_BEGIN; }
  public String getOBJID() { return OBJID; }
  public String getPARENT2PROC_INST() { return PARENT2PROC_INST; }
  public String getPROC_INST_ID() { return PROC_INST_ID; }
  public String getROOT2PROC_INST() { return ROOT2PROC_INST; }
  public String getTARGET2STEP() { return TARGET2STEP; }
  public String getTARGET2STEP_INST() { return TARGET2STEP_INST; }
  public Byte getTARGET_STATUS() { return TARGET_STATUS; }
  public String getTRIGGER2STEP_INST() { return TRIGGER2STEP_INST; }

  public void setALARM2ALARM(String val) { ALARM2ALARM = val; }
  public void setCLASS_ID(Short val) { CLASS_ID = val; }
  public void setDUE_TIME(Timestamp val) { DUE_TIME = val; }
  public void setHAS_TRIGGERED(Byte val) { HAS_TRIGGERED = val; }
  public void setIS_TARGET_AT_BEGIN(Byte val) { IS_TARGET_AT_BEGIN = val; }
  public void setOBJID(String val) { OBJID = val; }
  public void setPARENT2PROC_INST(String val) { PARENT2PROC_INST = val; }
  public void setPROC_INST_ID(String val) { PROC_INST_ID = val; }
  public void setROOT2PROC_INST(String val) { ROOT2PROC_INST = val; }
  public void setTARGET2STEP(String val) { TARGET2STEP = val; }
  public void setTARGET2STEP_INST(String val) { TARGET2STEP_INST = val; }
  public void setTARGET_STATUS(Byte val) { TARGET_STATUS = val; }
  public void setTRIGGER2STEP_INST(String val) { TRIGGER2STEP_INST = val; }

  /**
   * A zero _loadTime means the load time was never set; reading it then throws.
   */
  public long getLoadTime() {
    // _loadTime starts at 0 and setLoadTime can only raise it, so it is never negative, and 0
    // means never set.
    if(_loadTime > 0) { return _loadTime; }
    String msg = Msg.def.get(42, "getLoadTime()");
    throw new EpiIllegalArgumentException(msg);
  }

  /**
   * The load time only moves forward; an equal or older time returns false and changes nothing.
   */
  public boolean setLoadTime(long loadTime) { 
    // The comparison is strict: at 100, setLoadTime(100) returns false and setLoadTime(150)
    // returns true.
    if(_loadTime < loadTime) { 
      _loadTime = loadTime; 
      return true;
    } else { 
      return false; 
    }
  }

  public String getTableName() { return "TABLE_BPM_ALARM_INST"; }

  public String getColumnName(Attribute atr) { 
    int rank = checkRank(atr);
    // The rank goes through _ranks, so the order of attribute ranks need not match the order of
    // columns.
    return _cols[ rank ];
  }

  public int getDependencyOrder() { return _dependencyOrder; }

  /**
   * The index is the JDBC column position in rs; the case is picked by the attribute.
   */
  public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
    int rank = checkRank(atr);
    // The cases follow _cols: 0 ALARM2ALARM, 1 CLASS_ID, 2 DUE_TIME, 3 to 4 the byte flags, 5 to
    // 10 ids, 11 TARGET_STATUS, 12 TRIGGER2STEP_INST.
    switch (rank) {
    case 0:
    {
      ALARM2ALARM = rs.getString(index);
      break;
    }
    case 1:
    {
      // getShort gives 0 for SQL NULL, so wasNull must be read right after it to keep a null
      // CLASS_ID null.
      short _val1 = rs.getShort(index);
      if(rs.wasNull()) {
        CLASS_ID = null;
      } else {
        CLASS_ID = JdkCompatibilityHelperFactory.get().makeShort(_val1);
      }
      break;
    }
    case 2:
    {
      DUE_TIME = rs.getTimestamp(index);
      break;
    }
    case 3:
    {
      // getByte gives 0 for SQL NULL, so wasNull decides between null and a real 0.
      byte _val3 = rs.getByte(index);
      if(rs.wasNull()) {
        HAS_TRIGGERED = null;
      } else {
        HAS_TRIGGERED = JdkCompatibilityHelperFactory.get().makeByte(_val3);
      }
      break;
    }
    case 4:
    {
      byte _val4 = rs.getByte(index);
      if(rs.wasNull()) {
        IS_TARGET_AT_BEGIN = null;
      } else {
        IS_TARGET_AT_BEGIN = JdkCompatibilityHelperFactory.get().makeByte(_val4);
      }
      break;
    }
    case 5:
    {
      OBJID = rs.getString(index);
      break;
    }
    case 6:
    {
      PARENT2PROC_INST = rs.getString(index);
      break;
    }
    case 7:
    {
      PROC_INST_ID = rs.getString(index);
      break;
    }
    case 8:
    {
      ROOT2PROC_INST = rs.getString(index);
      break;
    }
    case 9:
    {
      TARGET2STEP = rs.getString(index);
      break;
    }
    case 10:
    {
      TARGET2STEP_INST = rs.getString(index);
      break;
    }
    case 11:
    {
      byte _val11 = rs.getByte(index);
      if(rs.wasNull()) {
        TARGET_STATUS = null;
      } else {
        TARGET_STATUS = JdkCompatibilityHelperFactory.get().makeByte(_val11);
      }
      break;
    }
    case 12:
    {
      TRIGGER2STEP_INST = rs.getString(index);
      break;
    }
    default: break; // should not happen
    }
  }

  /**
   * Null fields are bound with setNull and the SQL type of their column.
   */
  public void setParameter(PreparedStatement pstmt, int index, Attribute atr) throws SQLException {
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
    {
      // setNull needs the column's SQL type: VARCHAR for string fields, matching setString.
      if( ALARM2ALARM == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ALARM2ALARM);
      }
      break;
    }
    case 1:
    {
      if( CLASS_ID == null ) {
        // SMALLINT matches the Short field and setShort.
        pstmt.setNull(index, java.sql.Types.SMALLINT);
      } else {
        pstmt.setShort(index, CLASS_ID.shortValue());
      }
      break;
    }
    case 2:
    {
      if( DUE_TIME == null ) {
        pstmt.setNull(index, java.sql.Types.TIMESTAMP);
      } else {
        pstmt.setTimestamp(index, DUE_TIME);
      }
      break;
    }
    case 3:
    {
      if( HAS_TRIGGERED == null ) {
        // The Byte fields HAS_TRIGGERED, IS_TARGET_AT_BEGIN and TARGET_STATUS bind as TINYINT.
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, HAS_TRIGGERED.byteValue());
      }
      break;
    }
    case 4:
    {
      if( IS_TARGET_AT_BEGIN == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, IS_TARGET_AT_BEGIN.byteValue());
      }
      break;
    }
    case 5:
    {
      if( OBJID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, OBJID);
      }
      break;
    }
    case 6:
    {
      if( PARENT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, PARENT2PROC_INST);
      }
      break;
    }
    case 7:
    {
      if( PROC_INST_ID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, PROC_INST_ID);
      }
      break;
    }
    case 8:
    {
      if( ROOT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ROOT2PROC_INST);
      }
      break;
    }
    case 9:
    {
      if( TARGET2STEP == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, TARGET2STEP);
      }
      break;
    }
    case 10:
    {
      if( TARGET2STEP_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, TARGET2STEP_INST);
      }
      break;
    }
    case 11:
    {
      if( TARGET_STATUS == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, TARGET_STATUS.byteValue());
      }
      break;
    }
    case 12:
    {
      if( TRIGGER2STEP_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, TRIGGER2STEP_INST);
      }
      break;
    }
    default: break; // should not happen
    }
  }

  /**
   * This checks the field, not the database, so it reflects the last load or set.
   */
  public boolean isNull(Attribute atr) { 
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
      return ALARM2ALARM == null;
    case 1:
      return CLASS_ID == null;
    case 2:
      return DUE_TIME == null;
    case 3:
      return HAS_TRIGGERED == null;
    case 4:
      return IS_TARGET_AT_BEGIN == null;
    case 5:
      return OBJID == null;
    case 6:
      return PARENT2PROC_INST == null;
    case 7:
      return PROC_INST_ID == null;
    case 8:
      return ROOT2PROC_INST == null;
    case 9:
      return TARGET2STEP == null;
    case 10:
      return TARGET2STEP_INST == null;
    case 11:
      return TARGET_STATUS == null;
    case 12:
      return TRIGGER2STEP_INST == null;
    default: return false; // should not happen
    }
  }

  /**
   * A rank outside the table throws; a rank inside it gives the position in _cols.
   */
  private int checkRank(Attribute atr) {
    int rank = atr.getRank();
    // A negative rank, or one past the table, throws message 42 with the attribute name instead of
    // an index error.
    if( rank < 0 || rank >= _ranks.length) {
      String msg = Msg.def.get(42, atr.getName());
      throw new EpiIllegalArgumentException(msg);
    }
    // The result is a position in _cols, from 0 to 12, and picks the switch case.
    return _ranks[ rank ];
  }

}
