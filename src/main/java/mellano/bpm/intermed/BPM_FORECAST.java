package mellano.bpm.intermed;

import mellano.epi.datamanager.EpiClob;
import mellano.epi.datamanager.jdbc.JdbcIntermediate;
import mellano.epi.datamanager.jdbc.Msg;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.reflect.Attribute;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Binds the TABLE_BPM_FORECAST row (the forecast XML of a root process instance) to JDBC; the
 * intermediate class of the Forecaster DataMap. ROOT2PROC_INST keys TABLE_BPM_PROC_INST.
 */
public class BPM_FORECAST implements JdbcIntermediate {

/** _ranks maps each attribute rank to the index of its column in _cols **/
private static final int[] _ranks;
/** _cols holds the list of attribute names sorted by database column order **/
private static final String[] _cols = {
"FORECAST_XML","OBJID","ROOT2PROC_INST",
};
/** _dependencyOrder holds the order in which this bean is depend upon loading */
private static final int _dependencyOrder = 0;
static {
  // Class loading fails here if an attribute has no column in _cols, so a bad mapping shows
  // up once, at startup.
  Attribute[] atrs = Attribute.getAttributes(BPM_FORECAST.class);
  // Ranks must run from 0 to atrs.length - 1. A rank past that length throws
  // ArrayIndexOutOfBoundsException during class loading.
  _ranks = new int[atrs.length];
  List cols = Arrays.asList(_cols);
  for(int i = 0; i < atrs.length; i++) {
    int origRank = atrs[i].getRank();
    // An attribute named OBJID stores 1 here, its place in _cols, whatever its own rank.
    _ranks[ origRank ] = cols.indexOf(atrs[i].getName());
    if(_ranks[ origRank ] == -1) {
      String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName());
      throw new EpiIllegalStateException(msg);
    }
  }
}

  /** _loadTime holds when this bean was loaded **/
  private long _loadTime = 0;

  private String FORECAST_XML;
  private String OBJID;
  private String ROOT2PROC_INST;

  public BPM_FORECAST() { }
  public String getFORECAST_XML() { return FORECAST_XML; }
  public String getOBJID() { return OBJID; }
  public String getROOT2PROC_INST() { return ROOT2PROC_INST; }

  public void setFORECAST_XML(String val) { FORECAST_XML = val; }
  public void setOBJID(String val) { OBJID = val; }
  public void setROOT2PROC_INST(String val) { ROOT2PROC_INST = val; }

  /**
   * A zero _loadTime means the load time was never set; reading it then throws.
   */
  public long getLoadTime() {
    // Zero is the unset value, so a bean whose load time was never accepted throws here.
    if(_loadTime > 0) { return _loadTime; }
    String msg = Msg.def.get(42, "getLoadTime()");
    throw new EpiIllegalArgumentException(msg);
  }

  /**
   * The load time only moves forward; an equal or older time returns false and changes nothing.
   */
  public boolean setLoadTime(long loadTime) { 
    // Only a strictly later time is taken; a zero or negative time is never accepted, since
    // _loadTime starts at 0.
    if(_loadTime < loadTime) { 
      _loadTime = loadTime; 
      return true;
    } else { 
      return false; 
    }
  }

  public String getTableName() { return "TABLE_BPM_FORECAST"; }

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
    // The three cases follow the three names in _cols. A new column needs a case at its index
    // here, in setParameter and in isNull.
    switch (rank) {
    case 0:
    {
      // FORECAST_XML is a CLOB, read through EpiClob and written back through EpiClob.setClob.
      FORECAST_XML = EpiClob.getString(rs, index);
      break;
    }
    case 1:
    {
      OBJID = rs.getString(index);
      break;
    }
    case 2:
    {
      ROOT2PROC_INST = rs.getString(index);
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
      if( FORECAST_XML == null ) {
        // A null forecast is bound as a CLOB-typed NULL, so EpiClob.setClob only ever sees a
        // non-null string.
        pstmt.setNull(index, java.sql.Types.CLOB);
      } else {
        EpiClob.setClob(FORECAST_XML, pstmt, index);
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
      if( ROOT2PROC_INST == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ROOT2PROC_INST);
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
      return FORECAST_XML == null;
    case 1:
      return OBJID == null;
    case 2:
      return ROOT2PROC_INST == null;
    default: return false; // should not happen
    }
  }

  /**
   * A rank outside the table throws; a rank inside it gives the position in _cols.
   */
  private int checkRank(Attribute atr) {
    int rank = atr.getRank();
    // The rank is tested against _ranks, whose length is the number of attributes; the value
    // returned is the _cols index.
    if( rank < 0 || rank >= _ranks.length) {
      String msg = Msg.def.get(42, atr.getName());
      throw new EpiIllegalArgumentException(msg);
    }
    return _ranks[ rank ];
  }

}
