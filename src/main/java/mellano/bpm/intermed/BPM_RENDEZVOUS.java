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
 * Binds the TABLE_BPM_RENDEZVOUS row to JDBC; the intermediate class of the Rendezvous DataMap. The
 * step instances of a rendezvous are the TABLE_BPM_REND_STEP_INST rows naming it (see
 * BPM_REND_SI_NOSUS). Each switch case is a position in _cols.
 * <p>
 * CLASS_RANK is the Rendezvous class rank (Filter.rendezvousClassToRendClsRank), IS_DELEGATING and
 * IS_MARCHING hold 0/1.
 */
public class BPM_RENDEZVOUS implements JdbcIntermediate {

/** _ranks maps each attribute rank to the index of its column in _cols **/
private static final int[] _ranks;
/** _cols holds the list of attribute names sorted by database column order **/
private static final String[] _cols = {
"CLASS_RANK","IS_DELEGATING","IS_MARCHING","NUM_OUTSTANDING","NUM_UNFINISHED","OBJID",
};
/** _dependencyOrder holds the order in which this bean is depend upon loading */
private static final int _dependencyOrder = 0;
static {
  // Class loading fails here if an attribute has no column in _cols, so a bad mapping shows
  // up once, at startup.
  Attribute[] atrs = Attribute.getAttributes(BPM_RENDEZVOUS.class);
  // _ranks has one slot per attribute and is indexed by rank, so ranks must run from 0 to n-1; a
  // rank at or past n throws ArrayIndexOutOfBoundsException during class initialization.
  _ranks = new int[atrs.length];
  List cols = Arrays.asList(_cols);
  for(int i = 0; i < atrs.length; i++) {
    int origRank = atrs[i].getRank();
    // The slot holds a position in _cols, not the rank: NUM_OUTSTANDING gets 3 whatever its rank
    // is. If two attributes share a rank, the later one's position is kept.
    _ranks[ origRank ] = cols.indexOf(atrs[i].getName());
    // indexOf matches names exactly, so an attribute whose name differs from its _cols entry only
    // in case also fails here.
    if(_ranks[ origRank ] == -1) {
      String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName());
      throw new EpiIllegalStateException(msg);
    }
  }
}

  /** _loadTime holds when this bean was loaded **/
  private long _loadTime = 0;

  /**
   * Fields are boxed so that a SQL NULL stays distinct from 0.
   */
  private Short CLASS_RANK;
  private Byte IS_DELEGATING;
  private Byte IS_MARCHING;
  private Integer NUM_OUTSTANDING;
  private Integer NUM_UNFINISHED;
  private String OBJID;

  public BPM_RENDEZVOUS() { }
  public Short getCLASS_RANK() { return CLASS_RANK; }
  public Byte getIS_DELEGATING() { return IS_DELEGATING; }
  public Byte getIS_MARCHING() { return IS_MARCHING; }
  public Integer getNUM_OUTSTANDING() { return NUM_OUTSTANDING; }
  public Integer getNUM_UNFINISHED() { return NUM_UNFINISHED; }
  public String getOBJID() { return OBJID; }

  public void setCLASS_RANK(Short val) { CLASS_RANK = val; }
  public void setIS_DELEGATING(Byte val) { IS_DELEGATING = val; }
  public void setIS_MARCHING(Byte val) { IS_MARCHING = val; }
  public void setNUM_OUTSTANDING(Integer val) { NUM_OUTSTANDING = val; }
  public void setNUM_UNFINISHED(Integer val) { NUM_UNFINISHED = val; }
  public void setOBJID(String val) { OBJID = val; }

  /**
   * A zero _loadTime means the load time was never set; reading it then throws.
   */
  public long getLoadTime() {
    // setLoadTime never stores zero or less, so this check fails only before the first call that
    // returned true.
    if(_loadTime > 0) { return _loadTime; }
    String msg = Msg.def.get(42, "getLoadTime()");
    throw new EpiIllegalArgumentException(msg);
  }

  /**
   * The load time only moves forward; an equal or older time returns false and changes nothing.
   */
  public boolean setLoadTime(long loadTime) { 
    // The comparison is strict. From 0, setLoadTime(100) returns true, a second setLoadTime(100)
    // returns false, and setLoadTime(50) then leaves 100 in place.
    if(_loadTime < loadTime) { 
      _loadTime = loadTime; 
      return true;
    } else { 
      return false; 
    }
  }

  public String getTableName() { return "TABLE_BPM_RENDEZVOUS"; }

  public String getColumnName(Attribute atr) { 
    int rank = checkRank(atr);
    // The entry was found by the attribute's name, so the column name is always that name.
    return _cols[ rank ];
  }

  public int getDependencyOrder() { return _dependencyOrder; }

  /**
   * The index is the JDBC column position in rs; the case is picked by the attribute.
   */
  public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
    int rank = checkRank(atr);
    // Cases are positions in _cols. Inserting a name into _cols shifts every later case in
    // setAttribute, setParameter and isNull.
    switch (rank) {
    case 0:
    {
      short _val0 = rs.getShort(index);
      // wasNull must come right after the getter. getShort returns 0 for SQL NULL, so without this
      // check a NULL would be stored as 0.
      if(rs.wasNull()) {
        CLASS_RANK = null;
      } else {
        CLASS_RANK = JdkCompatibilityHelperFactory.get().makeShort(_val0);
      }
      break;
    }
    case 1:
    {
      byte _val1 = rs.getByte(index);
      if(rs.wasNull()) {
        IS_DELEGATING = null;
      } else {
        IS_DELEGATING = JdkCompatibilityHelperFactory.get().makeByte(_val1);
      }
      break;
    }
    case 2:
    {
      byte _val2 = rs.getByte(index);
      if(rs.wasNull()) {
        IS_MARCHING = null;
      } else {
        IS_MARCHING = JdkCompatibilityHelperFactory.get().makeByte(_val2);
      }
      break;
    }
    case 3:
    {
      int _val3 = rs.getInt(index);
      if(rs.wasNull()) {
        NUM_OUTSTANDING = null;
      } else {
        NUM_OUTSTANDING = JdkCompatibilityHelperFactory.get().makeInteger(_val3);
      }
      break;
    }
    case 4:
    {
      int _val4 = rs.getInt(index);
      if(rs.wasNull()) {
        NUM_UNFINISHED = null;
      } else {
        NUM_UNFINISHED = JdkCompatibilityHelperFactory.get().makeInteger(_val4);
      }
      break;
    }
    case 5:
    {
      // getString returns null for SQL NULL itself, so no wasNull check is needed.
      OBJID = rs.getString(index);
      break;
    }
    // A position with no case leaves every field unchanged and raises nothing.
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
      if( CLASS_RANK == null ) {
        // setNull must be given the column's SQL type. SMALLINT matches the Short field, and
        // TINYINT matches the Byte fields below.
        pstmt.setNull(index, java.sql.Types.SMALLINT);
      } else {
        pstmt.setShort(index, CLASS_RANK.shortValue());
      }
      break;
    }
    case 1:
    {
      if( IS_DELEGATING == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, IS_DELEGATING.byteValue());
      }
      break;
    }
    case 2:
    {
      if( IS_MARCHING == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, IS_MARCHING.byteValue());
      }
      break;
    }
    case 3:
    {
      if( NUM_OUTSTANDING == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, NUM_OUTSTANDING.intValue());
      }
      break;
    }
    case 4:
    {
      if( NUM_UNFINISHED == null ) {
        pstmt.setNull(index, java.sql.Types.INTEGER);
      } else {
        pstmt.setInt(index, NUM_UNFINISHED.intValue());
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
    default: break; // should not happen
    }
  }

  public boolean isNull(Attribute atr) { 
    int rank = checkRank(atr);
    // This reports the Java field as left by the last setter or setAttribute call, not the stored
    // column.
    switch (rank) {
    case 0:
      return CLASS_RANK == null;
    case 1:
      return IS_DELEGATING == null;
    case 2:
      return IS_MARCHING == null;
    case 3:
      return NUM_OUTSTANDING == null;
    case 4:
      return NUM_UNFINISHED == null;
    case 5:
      return OBJID == null;
    default: return false; // should not happen
    }
  }

  /**
   * A rank outside the table throws; a rank inside it gives the position in _cols.
   */
  private int checkRank(Attribute atr) {
    int rank = atr.getRank();
    // Only ranks from 0 to _ranks.length - 1 pass. With six attributes, rank 6 or -1 throws before
    // the array is read.
    if( rank < 0 || rank >= _ranks.length) {
      String msg = Msg.def.get(42, atr.getName());
      throw new EpiIllegalArgumentException(msg);
    }
    return _ranks[ rank ];
  }

}
