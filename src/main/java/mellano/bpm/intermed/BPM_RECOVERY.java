/*
 * Maps one row of the TABLE_BPM_RECOVERY table onto a bean of five nullable fields and back, for a
 * JDBC data layer that addresses each value through an Attribute. When the class loads, each
 * attribute's rank is turned into the index of its column in _cols. checkRank performs that lookup
 * on every call, and the switch cases in setAttribute, setParameter and isNull are numbered by
 * that column index, so _cols, the case labels and the fields must stay in the same order. A
 * separate load timestamp only moves forward and guards reads of the load time.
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

public class BPM_RECOVERY implements JdbcIntermediate {

/** _ranks maps each attribute rank to the index of its column in _cols **/
private static final int[] _ranks;
/** _cols holds the list of attribute names sorted by database column order **/
private static final String[] _cols = {
"APPLICATION","COMMITTER","COMMITTER_RUN","HEARTBEAT","OBJID",
};
/** _dependencyOrder holds the order in which this bean is depend upon loading */
private static final int _dependencyOrder = 0;
static {
  // Runs once when the class loads. Any attribute whose name is missing from _cols stops loading
  // with an EpiIllegalStateException, and each rank must lie between 0 and the attribute count
  // minus one to fit in _ranks.
  Attribute[] atrs = Attribute.getAttributes(BPM_RECOVERY.class);
  _ranks = new int[atrs.length];
  List cols = Arrays.asList(_cols);
  for(int i = 0; i < atrs.length; i++) {
    int origRank = atrs[i].getRank();
    // Example: an attribute named HEARTBEAT gets column index 3, so _ranks at its rank holds 3,
    // whatever that rank is.
    _ranks[ origRank ] = cols.indexOf(atrs[i].getName());
    if(_ranks[ origRank ] == -1) {
      String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName());
      throw new EpiIllegalStateException(msg);
    }
  }
}

  /** _loadTime holds when this bean was loaded **/
  private long _loadTime = 0;

  private String APPLICATION;
  private String COMMITTER;
  private Integer COMMITTER_RUN;
  private Timestamp HEARTBEAT;
  private String OBJID;

  public BPM_RECOVERY() { }
  public String getAPPLICATION() { return APPLICATION; }
  public String getCOMMITTER() { return COMMITTER; }
  public Integer getCOMMITTER_RUN() { return COMMITTER_RUN; }
  public Timestamp getHEARTBEAT() { return HEARTBEAT; }
  public String getOBJID() { return OBJID; }

  public void setAPPLICATION(String val) { APPLICATION = val; }
  public void setCOMMITTER(String val) { COMMITTER = val; }
  public void setCOMMITTER_RUN(Integer val) { COMMITTER_RUN = val; }
  public void setHEARTBEAT(Timestamp val) { HEARTBEAT = val; }
  public void setOBJID(String val) { OBJID = val; }

  /**
   * Throws until setLoadTime has stored a positive time, so a freshly built bean has no readable
   * load time.
   */
  public long getLoadTime() {
    if(_loadTime > 0) { return _loadTime; }
    String msg = Msg.def.get(42, "getLoadTime()");
    throw new EpiIllegalArgumentException(msg);
  }

  /**
   * Accepts only a strictly later time: with 100 stored, 90 or 100 return false and leave it
   * unchanged, while 120 replaces it and returns true.
   */
  public boolean setLoadTime(long loadTime) { 
    if(_loadTime < loadTime) { 
      _loadTime = loadTime; 
      return true;
    } else { 
      return false; 
    }
  }

  public String getTableName() { return "TABLE_BPM_RECOVERY"; }

  public String getColumnName(Attribute atr) { 
    int rank = checkRank(atr);
    return _cols[ rank ];
  }

  public int getDependencyOrder() { return _dependencyOrder; }

  public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
    {
      String _val0 = rs.getString(index);
      APPLICATION = _val0;
      break;
    }
    case 1:
    {
      String _val1 = rs.getString(index);
      COMMITTER = _val1;
      break;
    }
    case 2:
    {
      // getInt yields 0 for SQL NULL, so wasNull, checked straight after the read, is what tells a
      // real 0 from a missing value.
      int _val2 = rs.getInt(index);
      if(rs.wasNull()) {
        COMMITTER_RUN = null;
      } else {
        COMMITTER_RUN = JdkCompatibilityHelperFactory.get().makeInteger(_val2);
      }
      break;
    }
    case 3:
    {
      Timestamp _val3 = rs.getTimestamp(index);
      HEARTBEAT = _val3;
      break;
    }
    case 4:
    {
      String _val4 = rs.getString(index);
      OBJID = _val4;
      break;
    }
    default: break; // should not happen
    }
  }

  public void setParameter(PreparedStatement pstmt, int index, Attribute atr) throws SQLException {
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
    {
      // Nulls are bound with setNull and the column's SQL type code rather than passed to the
      // typed setter.
      if( APPLICATION == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, APPLICATION);
      }
      break;
    }
    case 1:
    {
      if( COMMITTER == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, COMMITTER);
      }
      break;
    }
    case 2:
    {
      if( COMMITTER_RUN == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        // COMMITTER_RUN is unboxed here, which is why the null branch must be tested first.
        pstmt.setInt(index, COMMITTER_RUN);
      }
      break;
    }
    case 3:
    {
      if( HEARTBEAT == null ) {
        pstmt.setNull(index, java.sql.Types.TIMESTAMP);
      } else {
        pstmt.setTimestamp(index, HEARTBEAT);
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
    default: break; // should not happen
    }
  }

  public boolean isNull(Attribute atr) { 
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
      return APPLICATION == null;
    case 1:
      return COMMITTER == null;
    case 2:
      return COMMITTER_RUN == null;
    case 3:
      return HEARTBEAT == null;
    case 4:
      return OBJID == null;
    default: return false; // should not happen
    }
  }

  /**
   * Rejects ranks outside the table built at class load, then turns the rank into the column index
   * that getColumnName uses for _cols and the switches use as case labels.
   */
  private int checkRank(Attribute atr) {
    int rank = atr.getRank();
    if( rank < 0 || rank >= _ranks.length) {
      String msg = Msg.def.get(42, atr.getName());
      throw new EpiIllegalArgumentException(msg);
    }
    return _ranks[ rank ];
  }

}
