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
 * Binds a rendezvous step instance row (RendStepInst, the link of a step instance to its rendezvous)
 * to JDBC; the intermediate class of the RendStepInst DataMap. Rows are written to
 * TABLE_BPM_REND_STEP_INST. The view TABLE_BPM_REND_SI_NOSUS has the same columns and shows only the
 * rows whose suspension is not ignored (IS_IGNORE_SUSP = 0), the members a rendezvous counts.
 * Each switch case is a position in _cols.
 * <p>
 * STEP_INST2STEP_INST keys TABLE_BPM_STEP_INST, RENDEZVOUS2RENDEZVOUS TABLE_BPM_RENDEZVOUS and
 * ROOT2PROC_INST the root process instance of the step instance.
 */
public class BPM_REND_SI_NOSUS implements JdbcIntermediate {

/** _ranks maps each attribute rank to the index of its column in _cols **/
private static final int[] _ranks;
/** _cols holds the list of attribute names sorted by database column order **/
private static final String[] _cols = {
"IS_IGNORE_SUSP","OBJID","RENDEZVOUS2RENDEZVOUS","ROOT2PROC_INST","STEP_INST2STEP_INST",
};
/** _dependencyOrder holds the order in which this bean is depend upon loading */
private static final int _dependencyOrder = 0;
static {
  // Class loading fails here if an attribute has no column in _cols, so a bad mapping shows
  // up once, at startup.
  Attribute[] atrs = Attribute.getAttributes(BPM_REND_SI_NOSUS.class);
  // There is one slot per attribute, indexed by rank; ranks outside 0 to n-1 fail here while the
  // class loads.
  _ranks = new int[atrs.length];
  List cols = Arrays.asList(_cols);
  for(int i = 0; i < atrs.length; i++) {
    int origRank = atrs[i].getRank();
    // The stored value is a position in _cols, not a rank. For example, RENDEZVOUS2RENDEZVOUS
    // always maps to 2 and STEP_INST2STEP_INST to 4.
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
   * A NULL here also keeps the row out of the view, because NULL = 0 is not true in SQL.
   */
  private Byte IS_IGNORE_SUSP;
  private String OBJID;
  private String RENDEZVOUS2RENDEZVOUS;
  private String ROOT2PROC_INST;
  private String STEP_INST2STEP_INST;

  public BPM_REND_SI_NOSUS() { }
  public Byte getIS_IGNORE_SUSP() { return IS_IGNORE_SUSP; }
  public String getOBJID() { return OBJID; }
  public String getRENDEZVOUS2RENDEZVOUS() { return RENDEZVOUS2RENDEZVOUS; }
  public String getROOT2PROC_INST() { return ROOT2PROC_INST; }
  public String getSTEP_INST2STEP_INST() { return STEP_INST2STEP_INST; }

  public void setIS_IGNORE_SUSP(Byte val) { IS_IGNORE_SUSP = val; }
  public void setOBJID(String val) { OBJID = val; }
  public void setRENDEZVOUS2RENDEZVOUS(String val) { RENDEZVOUS2RENDEZVOUS = val; }
  public void setROOT2PROC_INST(String val) { ROOT2PROC_INST = val; }
  public void setSTEP_INST2STEP_INST(String val) { STEP_INST2STEP_INST = val; }

  /**
   * A zero _loadTime means the load time was never set; reading it then throws.
   */
  public long getLoadTime() {
    // Any value that setLoadTime stores is positive, so this throws only before the first accepted
    // setLoadTime call.
    if(_loadTime > 0) { return _loadTime; }
    String msg = Msg.def.get(42, "getLoadTime()");
    throw new EpiIllegalArgumentException(msg);
  }

  /**
   * The load time only moves forward; an equal or older time returns false and changes nothing.
   */
  public boolean setLoadTime(long loadTime) { 
    // The comparison is strict: 100 after 0 returns true, and 100 after 100 or 50 after 100
    // returns false.
    if(_loadTime < loadTime) { 
      _loadTime = loadTime; 
      return true;
    } else { 
      return false; 
    }
  }

  /**
   * The base table is returned, not the view this class is named after, so statements built from
   * this name also reach rows whose IS_IGNORE_SUSP is not 0.
   */
  public String getTableName() { return "TABLE_BPM_REND_STEP_INST"; }

  public String getColumnName(Attribute atr) { 
    int rank = checkRank(atr);
    return _cols[ rank ];
  }

  public int getDependencyOrder() { return _dependencyOrder; }

  /**
   * The index is the JDBC column position in rs; the case is picked by the attribute.
   */
  public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
    int rank = checkRank(atr);
    // Cases follow positions in _cols. A name inserted before RENDEZVOUS2RENDEZVOUS would move it
    // and the later columns up by one in all three switches.
    switch (rank) {
    case 0:
    {
      byte _val0 = rs.getByte(index);
      // getByte returns 0 for SQL NULL. Only wasNull, called right after it, separates NULL from a
      // stored 0.
      if(rs.wasNull()) {
        IS_IGNORE_SUSP = null;
      } else {
        IS_IGNORE_SUSP = JdkCompatibilityHelperFactory.get().makeByte(_val0);
      }
      break;
    }
    case 1:
    {
      // The String columns need no wasNull check, because getString returns null for SQL NULL.
      OBJID = rs.getString(index);
      break;
    }
    case 2:
    {
      RENDEZVOUS2RENDEZVOUS = rs.getString(index);
      break;
    }
    case 3:
    {
      ROOT2PROC_INST = rs.getString(index);
      break;
    }
    case 4:
    {
      STEP_INST2STEP_INST = rs.getString(index);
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
      if( IS_IGNORE_SUSP == null ) {
        // The Byte column is bound as TINYINT, and the String columns below as VARCHAR.
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, IS_IGNORE_SUSP.byteValue());
      }
      break;
    }
    case 1:
    {
      if( OBJID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, OBJID);
      }
      break;
    }
    case 2:
    {
      if( RENDEZVOUS2RENDEZVOUS == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, RENDEZVOUS2RENDEZVOUS);
      }
      break;
    }
    case 3:
    {
      if( ROOT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ROOT2PROC_INST);
      }
      break;
    }
    case 4:
    {
      if( STEP_INST2STEP_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, STEP_INST2STEP_INST);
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
      return IS_IGNORE_SUSP == null;
    case 1:
      return OBJID == null;
    case 2:
      return RENDEZVOUS2RENDEZVOUS == null;
    case 3:
      return ROOT2PROC_INST == null;
    case 4:
      return STEP_INST2STEP_INST == null;
    default: return false; // should not happen
    }
  }

  /**
   * A rank outside the table throws; a rank inside it gives the position in _cols.
   */
  private int checkRank(Attribute atr) {
    int rank = atr.getRank();
    // Only ranks from 0 to _ranks.length - 1 pass. With five attributes, rank 5 throws before the
    // array is read.
    if( rank < 0 || rank >= _ranks.length) {
      String msg = Msg.def.get(42, atr.getName());
      throw new EpiIllegalArgumentException(msg);
    }
    return _ranks[ rank ];
  }

}
