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
 * Binds the TABLE_BPM_STEP_INST_PEND row (a pending activation or dependent-field check of a step
 * instance) to JDBC; the intermediate class of the StepInstPending DataMap. Each switch case is a
 * position in _cols.
 * <p>
 * KIND holds the PendingKind value, PATH the data path, VALUE the expression, ERROR_TEXT the last
 * error; STEP_INST2STEP_INST keys TABLE_BPM_STEP_INST and ROOT2PROC_INST the root process instance.
 */
public class BPM_STEP_INST_PEND implements JdbcIntermediate {

/** _ranks maps each attribute rank to the index of its column in _cols **/
private static final int[] _ranks;
/** _cols holds the list of attribute names sorted by database column order **/
private static final String[] _cols = {
"COMMITTER","ERROR_TEXT","FOCUS_PATH_ID","KIND","OBJID","PATH","ROOT2PROC_INST",
"STEP_INST2STEP_INST","VALUE",
};
/** _dependencyOrder holds the order in which this bean is depend upon loading */
private static final int _dependencyOrder = 0;
static {
  // Class loading fails here if an attribute has no column in _cols, so a bad mapping shows
  // up once, at startup.
  Attribute[] atrs = Attribute.getAttributes(BPM_STEP_INST_PEND.class);
  // Indexed by rank, so attribute ranks must run from 0 to length-1. A higher rank fails class
  // loading with an index error, and a duplicate rank overwrites the earlier entry.
  _ranks = new int[atrs.length];
  List cols = Arrays.asList(_cols);
  for(int i = 0; i < atrs.length; i++) {
    int origRank = atrs[i].getRank();
    // Names must match the _cols entries exactly, case included. For example, an attribute named
    // KIND gets index 3 here.
    _ranks[ origRank ] = cols.indexOf(atrs[i].getName());
    if(_ranks[ origRank ] == -1) {
      String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName());
      throw new EpiIllegalStateException(msg);
    }
  }
}

  /** _loadTime holds when this bean was loaded **/
  private long _loadTime = 0;

  private String COMMITTER;
  private String ERROR_TEXT;
  private String FOCUS_PATH_ID;
  /**
   * Integer rather than int, so a NULL KIND survives a load and a store.
   */
  private Integer KIND;
  private String OBJID;
  private String PATH;
  private String ROOT2PROC_INST;
  private String STEP_INST2STEP_INST;
  private String VALUE;

  public BPM_STEP_INST_PEND() { }
  public String getCOMMITTER() { return COMMITTER; }
  public String getERROR_TEXT() { return ERROR_TEXT; }
  public String getFOCUS_PATH_ID() { return FOCUS_PATH_ID; }
  public Integer getKIND() { return KIND; }
  public String getOBJID() { return OBJID; }
  public String getPATH() { return PATH; }
  public String getROOT2PROC_INST() { return ROOT2PROC_INST; }
  public String getSTEP_INST2STEP_INST() { return STEP_INST2STEP_INST; }
  public String getVALUE() { return VALUE; }

  public void setCOMMITTER(String val) { COMMITTER = val; }
  public void setERROR_TEXT(String val) { ERROR_TEXT = val; }
  public void setFOCUS_PATH_ID(String val) { FOCUS_PATH_ID = val; }
  public void setKIND(Integer val) { KIND = val; }
  public void setOBJID(String val) { OBJID = val; }
  public void setPATH(String val) { PATH = val; }
  public void setROOT2PROC_INST(String val) { ROOT2PROC_INST = val; }
  public void setSTEP_INST2STEP_INST(String val) { STEP_INST2STEP_INST = val; }
  public void setVALUE(String val) { VALUE = val; }

  /**
   * A zero _loadTime means the load time was never set; reading it then throws.
   */
  public long getLoadTime() {
    if(_loadTime > 0) { return _loadTime; }
    String msg = Msg.def.get(42, "getLoadTime()");
    throw new EpiIllegalArgumentException(msg);
  }

  /**
   * The load time only moves forward; an equal or older time returns false and changes nothing.
   */
  public boolean setLoadTime(long loadTime) { 
    if(_loadTime < loadTime) { 
      _loadTime = loadTime; 
      return true;
    } else { 
      return false; 
    }
  }

  public String getTableName() { return "TABLE_BPM_STEP_INST_PEND"; }

  public String getColumnName(Attribute atr) { 
    int rank = checkRank(atr);
    // checkRank has already turned the rank into a column position, so this indexes _cols
    // directly.
    return _cols[ rank ];
  }

  public int getDependencyOrder() { return _dependencyOrder; }

  /**
   * The index is the JDBC column position in rs; the case is picked by the attribute.
   */
  public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
    int rank = checkRank(atr);
    // The case numbers are positions in the alphabetical _cols, not ranks. Inserting a column
    // shifts every later case here, in setParameter and in isNull.
    switch (rank) {
    case 0:
    {
      COMMITTER = rs.getString(index);
      break;
    }
    case 1:
    {
      ERROR_TEXT = rs.getString(index);
      break;
    }
    case 2:
    {
      FOCUS_PATH_ID = rs.getString(index);
      break;
    }
    case 3:
    {
      // getInt returns 0 for SQL NULL, so wasNull is what keeps a null KIND apart from a stored 0.
      int _val3 = rs.getInt(index);
      if(rs.wasNull()) {
        KIND = null;
      } else {
        KIND = JdkCompatibilityHelperFactory.get().makeInteger(_val3);
      }
      break;
    }
    case 4:
    {
      OBJID = rs.getString(index);
      break;
    }
    case 5:
    {
      PATH = rs.getString(index);
      break;
    }
    case 6:
    {
      ROOT2PROC_INST = rs.getString(index);
      break;
    }
    case 7:
    {
      STEP_INST2STEP_INST = rs.getString(index);
      break;
    }
    case 8:
    {
      VALUE = rs.getString(index);
      break;
    }
    // A position with no case leaves every field unchanged and throws nothing.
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
      if( COMMITTER == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, COMMITTER);
      }
      break;
    }
    case 1:
    {
      if( ERROR_TEXT == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ERROR_TEXT);
      }
      break;
    }
    case 2:
    {
      if( FOCUS_PATH_ID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, FOCUS_PATH_ID);
      }
      break;
    }
    case 3:
    {
      // KIND is the only numeric column, so its null is bound as INTEGER rather than VARCHAR.
      if( KIND == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, KIND.intValue());
      }
      break;
    }
    case 4:
    {
      if( OBJID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, OBJID);
      }
      break;
    }
    case 5:
    {
      if( PATH == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, PATH);
      }
      break;
    }
    case 6:
    {
      if( ROOT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ROOT2PROC_INST);
      }
      break;
    }
    case 7:
    {
      if( STEP_INST2STEP_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, STEP_INST2STEP_INST);
      }
      break;
    }
    case 8:
    {
      if( VALUE == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, VALUE);
      }
      break;
    }
    // A position with no case binds nothing, leaving that parameter unset.
    default: break; // should not happen
    }
  }

  public boolean isNull(Attribute atr) { 
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
      return COMMITTER == null;
    case 1:
      return ERROR_TEXT == null;
    case 2:
      return FOCUS_PATH_ID == null;
    case 3:
      return KIND == null;
    case 4:
      return OBJID == null;
    case 5:
      return PATH == null;
    case 6:
      return ROOT2PROC_INST == null;
    case 7:
      return STEP_INST2STEP_INST == null;
    case 8:
      return VALUE == null;
    // A position with no case is reported as not null.
    default: return false; // should not happen
    }
  }

  /**
   * A rank outside the table throws; a rank inside it gives the position in _cols.
   */
  private int checkRank(Attribute atr) {
    int rank = atr.getRank();
    if( rank < 0 || rank >= _ranks.length) {
      String msg = Msg.def.get(42, atr.getName());
      throw new EpiIllegalArgumentException(msg);
    }
    // The result is a position in _cols, not the rank; the two may differ.
    return _ranks[ rank ];
  }

}
