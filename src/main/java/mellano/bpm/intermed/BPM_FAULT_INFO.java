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
 * Binds the TABLE_BPM_FAULT_INFO row to JDBC; the intermediate class of the FaultInfo DataMap. Each
 * switch case is a position in _cols.
 * <p>
 * FAULT2STEP_INST and TRIGGER2STEP_INST key TABLE_BPM_STEP_INST; FAULT2PROC_INST, ROOT2PROC_INST and
 * RSLVR2PROC_INST (the resolver) key TABLE_BPM_PROC_INST. FAULT_CAUSE and FAULT_STATUS hold enum
 * values, FAULT_EXTRA_INFO the Base64 text of the ExtraFaultInfo (Filter.saveExtraFaultInfo).
 */
public class BPM_FAULT_INFO implements JdbcIntermediate {

/** _ranks maps each attribute rank to the index of its column in _cols **/
private static final int[] _ranks;
/** _cols holds the list of attribute names sorted by database column order **/
private static final String[] _cols = {
"FAULT2PROC_INST","FAULT2STEP_INST","FAULT_CAUSE","FAULT_CODE","FAULT_EXTRA_INFO","FAULT_MESSAGE",
"FAULT_STATUS","FAULT_TIME","OBJID","ROOT2PROC_INST","RSLVR2PROC_INST","TRIGGER2STEP_INST",
};
/** _dependencyOrder holds the order in which this bean is depend upon loading */
private static final int _dependencyOrder = 0;
static {
  // Class loading fails here if an attribute has no column in _cols, so a bad mapping shows
  // up once, at startup.
  Attribute[] atrs = Attribute.getAttributes(BPM_FAULT_INFO.class);
  // The table is indexed by rank, so the attribute ranks must run from 0 to atrs.length - 1. A
  // rank at or past that length throws ArrayIndexOutOfBoundsException while the class loads, and
  // if two attributes share a rank the later one overwrites the earlier entry.
  _ranks = new int[atrs.length];
  // Lookup is by exact name, so each attribute name must equal its column name in _cols, case
  // included.
  List cols = Arrays.asList(_cols);
  for(int i = 0; i < atrs.length; i++) {
    int origRank = atrs[i].getRank();
    // Rank order and column order may differ: an attribute named FAULT_CODE stores 3, its index in
    // _cols, whatever its rank.
    _ranks[ origRank ] = cols.indexOf(atrs[i].getName());
    if(_ranks[ origRank ] == -1) {
      String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName());
      throw new EpiIllegalStateException(msg);
    }
  }
}

  /** _loadTime holds when this bean was loaded **/
  private long _loadTime = 0;

  /**
   * The fields follow _cols order, and every switch below is keyed on that _cols index rather than
   * on the attribute rank.
   */
  private String FAULT2PROC_INST;
  private String FAULT2STEP_INST;
  private Byte FAULT_CAUSE;
  private String FAULT_CODE;
  private String FAULT_EXTRA_INFO;
  private String FAULT_MESSAGE;
  private Byte FAULT_STATUS;
  private Timestamp FAULT_TIME;
  private String OBJID;
  private String ROOT2PROC_INST;
  private String RSLVR2PROC_INST;
  private String TRIGGER2STEP_INST;

  public BPM_FAULT_INFO() { }
  public String getFAULT2PROC_INST() { return FAULT2PROC_INST; }
  public String getFAULT2STEP_INST() { return FAULT2STEP_INST; }
  public Byte getFAULT_CAUSE() { return FAULT_CAUSE; }
  public String getFAULT_CODE() { return FAULT_CODE; }
  public String getFAULT_EXTRA_INFO() { return FAULT_EXTRA_INFO; }
  public String getFAULT_MESSAGE() { return FAULT_MESSAGE; }
  public Byte getFAULT_STATUS() { return FAULT_STATUS; }
  public Timestamp getFAULT_TIME() { return FAULT_TIME; }
  public String getOBJID() { return OBJID; }
  public String getROOT2PROC_INST() { return ROOT2PROC_INST; }
  public String getRSLVR2PROC_INST() { return RSLVR2PROC_INST; }
  public String getTRIGGER2STEP_INST() { return TRIGGER2STEP_INST; }

  public void setFAULT2PROC_INST(String val) { FAULT2PROC_INST = val; }
  public void setFAULT2STEP_INST(String val) { FAULT2STEP_INST = val; }
  public void setFAULT_CAUSE(Byte val) { FAULT_CAUSE = val; }
  public void setFAULT_CODE(String val) { FAULT_CODE = val; }
  public void setFAULT_EXTRA_INFO(String val) { FAULT_EXTRA_INFO = val; }
  public void setFAULT_MESSAGE(String val) { FAULT_MESSAGE = val; }
  public void setFAULT_STATUS(Byte val) { FAULT_STATUS = val; }
  public void setFAULT_TIME(Timestamp val) { FAULT_TIME = val; }
  public void setOBJID(String val) { OBJID = val; }
  public void setROOT2PROC_INST(String val) { ROOT2PROC_INST = val; }
  public void setRSLVR2PROC_INST(String val) { RSLVR2PROC_INST = val; }
  public void setTRIGGER2STEP_INST(String val) { TRIGGER2STEP_INST = val; }

  /**
   * A zero _loadTime means the load time was never set; reading it then throws.
   */
  public long getLoadTime() {
    // Only a positive time counts as set, and nothing in this class clears it once set.
    if(_loadTime > 0) { return _loadTime; }
    String msg = Msg.def.get(42, "getLoadTime()");
    throw new EpiIllegalArgumentException(msg);
  }

  /**
   * The load time only moves forward; an equal or older time returns false and changes nothing.
   */
  public boolean setLoadTime(long loadTime) { 
    // Because _loadTime starts at 0, a zero or negative time is always refused, and getLoadTime
    // keeps throwing.
    if(_loadTime < loadTime) { 
      _loadTime = loadTime; 
      return true;
    } else { 
      return false; 
    }
  }

  public String getTableName() { return "TABLE_BPM_FAULT_INFO"; }

  public String getColumnName(Attribute atr) { 
    // checkRank already returns a _cols index, so this lookup always stays inside _cols.
    int rank = checkRank(atr);
    return _cols[ rank ];
  }

  public int getDependencyOrder() { return _dependencyOrder; }

  /**
   * The index is the JDBC column position in rs; the case is picked by the attribute.
   */
  public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
    int rank = checkRank(atr);
    // Cases are _cols indexes. A column added to _cols needs a case at the same index here, in
    // setParameter and in isNull.
    switch (rank) {
    case 0:
    {
      FAULT2PROC_INST = rs.getString(index);
      break;
    }
    case 1:
    {
      FAULT2STEP_INST = rs.getString(index);
      break;
    }
    case 2:
    {
      // getByte gives 0 for SQL NULL, so wasNull, read straight after it and before any other
      // column, is what tells a NULL cause from a stored 0.
      byte _val2 = rs.getByte(index);
      if(rs.wasNull()) {
        FAULT_CAUSE = null;
      } else {
        FAULT_CAUSE = JdkCompatibilityHelperFactory.get().makeByte(_val2);
      }
      break;
    }
    case 3:
    {
      FAULT_CODE = rs.getString(index);
      break;
    }
    case 4:
    {
      // This CLOB is read through EpiClob, and setParameter writes it back through
      // EpiClob.setClob.
      FAULT_EXTRA_INFO = EpiClob.getString(rs, index);
      break;
    }
    case 5:
    {
      FAULT_MESSAGE = rs.getString(index);
      break;
    }
    case 6:
    {
      // Same NULL check as FAULT_CAUSE; without it a NULL status would read as 0.
      byte _val6 = rs.getByte(index);
      if(rs.wasNull()) {
        FAULT_STATUS = null;
      } else {
        FAULT_STATUS = JdkCompatibilityHelperFactory.get().makeByte(_val6);
      }
      break;
    }
    case 7:
    {
      // getString and getTimestamp already return null for SQL NULL, so those columns need no
      // wasNull check.
      FAULT_TIME = rs.getTimestamp(index);
      break;
    }
    case 8:
    {
      OBJID = rs.getString(index);
      break;
    }
    case 9:
    {
      ROOT2PROC_INST = rs.getString(index);
      break;
    }
    case 10:
    {
      RSLVR2PROC_INST = rs.getString(index);
      break;
    }
    case 11:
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
      if( FAULT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, FAULT2PROC_INST);
      }
      break;
    }
    case 1:
    {
      if( FAULT2STEP_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, FAULT2STEP_INST);
      }
      break;
    }
    case 2:
    {
      if( FAULT_CAUSE == null ) {
        // TINYINT matches the setByte used for a set value, so the column sees one SQL type
        // whether or not the value is null.
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        // byteValue is reached only after the null test, so unboxing cannot throw here.
        pstmt.setByte(index, FAULT_CAUSE.byteValue());
      }
      break;
    }
    case 3:
    {
      if( FAULT_CODE == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, FAULT_CODE);
      }
      break;
    }
    case 4:
    {
      if( FAULT_EXTRA_INFO == null ) {
        // A null CLOB is bound with setNull; EpiClob.setClob is reached only with a non-null
        // string.
        pstmt.setNull(index, java.sql.Types.CLOB);
      } else {
        EpiClob.setClob(FAULT_EXTRA_INFO, pstmt, index);
      }
      break;
    }
    case 5:
    {
      if( FAULT_MESSAGE == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, FAULT_MESSAGE);
      }
      break;
    }
    case 6:
    {
      if( FAULT_STATUS == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, FAULT_STATUS.byteValue());
      }
      break;
    }
    case 7:
    {
      if( FAULT_TIME == null ) {
        pstmt.setNull(index, java.sql.Types.TIMESTAMP);
      } else {
        pstmt.setTimestamp(index, FAULT_TIME);
      }
      break;
    }
    case 8:
    {
      if( OBJID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, OBJID);
      }
      break;
    }
    case 9:
    {
      if( ROOT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ROOT2PROC_INST);
      }
      break;
    }
    case 10:
    {
      if( RSLVR2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, RSLVR2PROC_INST);
      }
      break;
    }
    case 11:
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

  public boolean isNull(Attribute atr) { 
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
      return FAULT2PROC_INST == null;
    case 1:
      return FAULT2STEP_INST == null;
    case 2:
      return FAULT_CAUSE == null;
    case 3:
      return FAULT_CODE == null;
    case 4:
      return FAULT_EXTRA_INFO == null;
    case 5:
      return FAULT_MESSAGE == null;
    case 6:
      return FAULT_STATUS == null;
    case 7:
      return FAULT_TIME == null;
    case 8:
      return OBJID == null;
    case 9:
      return ROOT2PROC_INST == null;
    case 10:
      return RSLVR2PROC_INST == null;
    case 11:
      return TRIGGER2STEP_INST == null;
    // An index with no case reads as not null.
    default: return false; // should not happen
    }
  }

  /**
   * A rank outside the table throws; a rank inside it gives the position in _cols.
   */
  private int checkRank(Attribute atr) {
    int rank = atr.getRank();
    // The bound is the number of attributes, which is also the length of _ranks. A negative or
    // too-large rank is refused with a message here rather than failing as an array index.
    if( rank < 0 || rank >= _ranks.length) {
      String msg = Msg.def.get(42, atr.getName());
      throw new EpiIllegalArgumentException(msg);
    }
    // Returns the _cols index, not the rank; getColumnName and all three switches key on it.
    return _ranks[ rank ];
  }

}
