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
import java.util.Arrays;
import java.util.List;

/**
 * Binds the TABLE_BPM_DEPENDENCY row (a dependency of a dependent step instance on a prerequisite
 * one) to JDBC; the intermediate class of the Dependency DataMap. Each switch case is a position in
 * _cols.
 * <p>
 * DEP2STEP_INST and PREREQ2STEP_INST key TABLE_BPM_STEP_INST, DEP_ROOT2PROC_INST and
 * PREREQ_ROOT2PROC_INST their root process instances. TRIGGER_STATUS and DEP_STATUS hold StepInstStatus
 * values, IS_READY 0/1, CLASS_RANK the Dependency class rank (Filter.dependencyClassToDepClsRank).
 */
public class BPM_DEPENDENCY implements JdbcIntermediate {

/** _ranks maps each attribute rank to the index of its column in _cols **/
private static final int[] _ranks;
/** _cols holds the list of attribute names sorted by database column order **/
private static final String[] _cols = {
"CLASS_RANK","DEP2STEP_INST","DEP_ROOT2PROC_INST","DEP_STATUS","IS_READY","OBJID",
"PREREQ2STEP_INST","PREREQ_ROOT2PROC_INST","TRIGGER_STATUS",
};
/** _dependencyOrder holds the order in which this bean is depend upon loading */
private static final int _dependencyOrder = 0;
static {
  // Class loading fails here if an attribute has no column in _cols, so a bad mapping shows
  // up once, at startup.
  Attribute[] atrs = Attribute.getAttributes(BPM_DEPENDENCY.class);
  // Ranks must run from 0 to the attribute count minus one, or class loading fails with an index
  // error.
  _ranks = new int[atrs.length];
  List cols = Arrays.asList(_cols);
  for(int i = 0; i < atrs.length; i++) {
    int origRank = atrs[i].getRank();
    // indexOf needs the attribute name to equal its column string exactly.
    _ranks[ origRank ] = cols.indexOf(atrs[i].getName());
    if(_ranks[ origRank ] == -1) {
      // Message 54 names the declaring class and the unmapped attribute.
      String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName());
      throw new EpiIllegalStateException(msg);
    }
  }
}

  /** _loadTime holds when this bean was loaded **/
  private long _loadTime = 0;

  /**
   * Wrapper types let CLASS_RANK and the status bytes hold SQL NULL apart from 0.
   */
  private Short CLASS_RANK;
  private String DEP2STEP_INST;
  private String DEP_ROOT2PROC_INST;
  private Byte DEP_STATUS;
  private Byte IS_READY;
  private String OBJID;
  private String PREREQ2STEP_INST;
  private String PREREQ_ROOT2PROC_INST;
  private Byte TRIGGER_STATUS;

  public BPM_DEPENDENCY() { }
  public Short getCLASS_RANK() { return CLASS_RANK; }
  public String getDEP2STEP_INST() { return DEP2STEP_INST; }
  public String getDEP_ROOT2PROC_INST() { return DEP_ROOT2PROC_INST; }
  public Byte getDEP_STATUS() { return DEP_STATUS; }
  public Byte getIS_READY() { return IS_READY; }
  public String getOBJID() { return OBJID; }
  public String getPREREQ2STEP_INST() { return PREREQ2STEP_INST; }
  public String getPREREQ_ROOT2PROC_INST() { return PREREQ_ROOT2PROC_INST; }
  public Byte getTRIGGER_STATUS() { return TRIGGER_STATUS; }

  public void setCLASS_RANK(Short val) { CLASS_RANK = val; }
  public void setDEP2STEP_INST(String val) { DEP2STEP_INST = val; }
  public void setDEP_ROOT2PROC_INST(String val) { DEP_ROOT2PROC_INST = val; }
  public void setDEP_STATUS(Byte val) { DEP_STATUS = val; }
  public void setIS_READY(Byte val) { IS_READY = val; }
  public void setOBJID(String val) { OBJID = val; }
  public void setPREREQ2STEP_INST(String val) { PREREQ2STEP_INST = val; }
  public void setPREREQ_ROOT2PROC_INST(String val) { PREREQ_ROOT2PROC_INST = val; }
  public void setTRIGGER_STATUS(Byte val) { TRIGGER_STATUS = val; }

  /**
   * A zero _loadTime means the load time was never set; reading it then throws.
   */
  public long getLoadTime() {
    // _loadTime only rises from 0, so 0 means never set.
    if(_loadTime > 0) { return _loadTime; }
    String msg = Msg.def.get(42, "getLoadTime()");
    throw new EpiIllegalArgumentException(msg);
  }

  /**
   * The load time only moves forward; an equal or older time returns false and changes nothing.
   */
  public boolean setLoadTime(long loadTime) { 
    // The comparison is strict: at 100, setLoadTime(100) returns false and setLoadTime(101)
    // returns true.
    if(_loadTime < loadTime) { 
      _loadTime = loadTime; 
      return true;
    } else { 
      return false; 
    }
  }

  public String getTableName() { return "TABLE_BPM_DEPENDENCY"; }

  public String getColumnName(Attribute atr) { 
    int rank = checkRank(atr);
    // The rank goes through _ranks, so attribute rank order may differ from column order.
    return _cols[ rank ];
  }

  public int getDependencyOrder() { return _dependencyOrder; }

  /**
   * The index is the JDBC column position in rs; the case is picked by the attribute.
   */
  public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
    int rank = checkRank(atr);
    // The cases follow _cols: 0 CLASS_RANK, 1 to 2 dependent ids, 3 DEP_STATUS, 4 IS_READY, 5
    // OBJID, 6 to 7 prerequisite ids, 8 TRIGGER_STATUS.
    switch (rank) {
    case 0:
    {
      // getShort gives 0 for SQL NULL, so wasNull must follow at once to keep a null rank null.
      short _val0 = rs.getShort(index);
      if(rs.wasNull()) {
        CLASS_RANK = null;
      } else {
        CLASS_RANK = JdkCompatibilityHelperFactory.get().makeShort(_val0);
      }
      break;
    }
    case 1:
    {
      DEP2STEP_INST = rs.getString(index);
      break;
    }
    case 2:
    {
      DEP_ROOT2PROC_INST = rs.getString(index);
      break;
    }
    case 3:
    {
      // getByte gives 0 for SQL NULL, so the status would read as a real 0 without the wasNull
      // check.
      byte _val3 = rs.getByte(index);
      if(rs.wasNull()) {
        DEP_STATUS = null;
      } else {
        DEP_STATUS = JdkCompatibilityHelperFactory.get().makeByte(_val3);
      }
      break;
    }
    case 4:
    {
      // IS_READY can be null as well as 0 or 1.
      byte _val4 = rs.getByte(index);
      if(rs.wasNull()) {
        IS_READY = null;
      } else {
        IS_READY = JdkCompatibilityHelperFactory.get().makeByte(_val4);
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
      PREREQ2STEP_INST = rs.getString(index);
      break;
    }
    case 7:
    {
      PREREQ_ROOT2PROC_INST = rs.getString(index);
      break;
    }
    case 8:
    {
      byte _val8 = rs.getByte(index);
      if(rs.wasNull()) {
        TRIGGER_STATUS = null;
      } else {
        TRIGGER_STATUS = JdkCompatibilityHelperFactory.get().makeByte(_val8);
      }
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
      // SMALLINT matches the Short field and setShort.
      if( CLASS_RANK == null ) {
        pstmt.setNull(index, java.sql.Types.SMALLINT);
      } else {
        pstmt.setShort(index, CLASS_RANK.shortValue());
      }
      break;
    }
    case 1:
    {
      if( DEP2STEP_INST == null ) {
        // String ids bind as VARCHAR when null, matching setString.
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, DEP2STEP_INST);
      }
      break;
    }
    case 2:
    {
      if( DEP_ROOT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, DEP_ROOT2PROC_INST);
      }
      break;
    }
    case 3:
    {
      // Byte fields bind as TINYINT when null, matching setByte.
      if( DEP_STATUS == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, DEP_STATUS.byteValue());
      }
      break;
    }
    case 4:
    {
      if( IS_READY == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, IS_READY.byteValue());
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
      if( PREREQ2STEP_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, PREREQ2STEP_INST);
      }
      break;
    }
    case 7:
    {
      if( PREREQ_ROOT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, PREREQ_ROOT2PROC_INST);
      }
      break;
    }
    case 8:
    {
      if( TRIGGER_STATUS == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, TRIGGER_STATUS.byteValue());
      }
      break;
    }
    default: break; // should not happen
    }
  }

  /**
   * This reflects the field as last loaded or set, not the row in the database.
   */
  public boolean isNull(Attribute atr) { 
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
      return CLASS_RANK == null;
    case 1:
      return DEP2STEP_INST == null;
    case 2:
      return DEP_ROOT2PROC_INST == null;
    case 3:
      return DEP_STATUS == null;
    case 4:
      return IS_READY == null;
    case 5:
      return OBJID == null;
    case 6:
      return PREREQ2STEP_INST == null;
    case 7:
      return PREREQ_ROOT2PROC_INST == null;
    case 8:
      return TRIGGER_STATUS == null;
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
    // The result is a position in _cols, from 0 to 8.
    return _ranks[ rank ];
  }

}
