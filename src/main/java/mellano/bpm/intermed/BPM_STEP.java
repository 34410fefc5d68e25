/*
 * Maps one row of the TABLE_BPM_STEP table onto a bean of twenty nullable fields, seventeen
 * Strings and three Bytes, and back, for a JDBC data layer that addresses each value through an
 * Attribute. Once per class load, the static block builds _ranks, which maps each attribute's rank
 * to its position in _cols. Every public method keyed by an Attribute passes through checkRank and
 * then switches on that position, whose case labels 0 to 19 follow the alphabetical order of
 * _cols. The load time starts at 0, cannot be read until it is set, and only advances.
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
import java.util.Arrays;
import java.util.List;

public class BPM_STEP implements JdbcIntermediate {

/** _ranks maps each attribute rank to the index of its column in _cols **/
private static final int[] _ranks;
/** _cols holds the list of attribute names sorted by database column order **/
private static final String[] _cols = {
"AIF_OPERATION_ID","ASSIGNEE_EXPR","ASSIGNEE_TYPE","CAT_ITEMS","DESCRIPTION","ID","NAME","OBJID","PARENT2PROCESS","REF_PROC_NAME","REF_PROC_VERSION","REF_STEP_NAME","SHOWPAGE_NAME","START_FUNC","STEP_TYPE","SUBPROCESS_NAME","SUBPROCESS_PACKAGE","SUBPROCESS_SEARCH_PKG","SUBPROCESS_VERSION","SVC_NAME",
};
/** _dependencyOrder holds the order in which this bean is depend upon loading */
private static final int _dependencyOrder = 0;
static {
  // Builds the rank-to-column table once per class load. A name absent from _cols stops the class
  // from loading with an EpiIllegalStateException. Ranks must run from 0 to the attribute count
  // minus one, since they index _ranks directly.
  Attribute[] atrs = Attribute.getAttributes(BPM_STEP.class);
  _ranks = new int[atrs.length];
  // Wrapping _cols as a List gives indexOf, which returns -1 when no column has the attribute's
  // name; that -1 is the signal checked below.
  List cols = Arrays.asList(_cols);
  for(int i = 0; i < atrs.length; i++) {
    int origRank = atrs[i].getRank();
    // Example: an attribute named STEP_TYPE maps to 14, its position in _cols, so setAttribute,
    // setParameter and isNull reach the STEP_TYPE branch through case 14.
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
   * Each field holds one column value of the row; null stands for SQL NULL in every one, which is
   * why the numeric columns use the wrapper type Byte.
   */
  private String AIF_OPERATION_ID;
  private String ASSIGNEE_EXPR;
  private Byte ASSIGNEE_TYPE;
  private String CAT_ITEMS;
  private String DESCRIPTION;
  private String ID;
  private String NAME;
  private String OBJID;
  private String PARENT2PROCESS;
  private String REF_PROC_NAME;
  private String REF_PROC_VERSION;
  private String REF_STEP_NAME;
  private String SHOWPAGE_NAME;
  private String START_FUNC;
  private Byte STEP_TYPE;
  private String SUBPROCESS_NAME;
  private String SUBPROCESS_PACKAGE;
  private Byte SUBPROCESS_SEARCH_PKG;
  private String SUBPROCESS_VERSION;
  private String SVC_NAME;

  /**
   * Leaves every column null and the load time at 0, so unless the fields are filled first,
   * setParameter binds only NULLs.
   */
  public BPM_STEP() { }
  public String getAIF_OPERATION_ID() { return AIF_OPERATION_ID; }
  public String getASSIGNEE_EXPR() { return ASSIGNEE_EXPR; }
  public Byte getASSIGNEE_TYPE() { return ASSIGNEE_TYPE; }
  public String getCAT_ITEMS() { return CAT_ITEMS; }
  public String getDESCRIPTION() { return DESCRIPTION; }
  public String getID() { return ID; }
  public String getNAME() { return NAME; }
  public String getOBJID() { return OBJID; }
  public String getPARENT2PROCESS() { return PARENT2PROCESS; }
  public String getREF_PROC_NAME() { return REF_PROC_NAME; }
  public String getREF_PROC_VERSION() { return REF_PROC_VERSION; }
  public String getREF_STEP_NAME() { return REF_STEP_NAME; }
  public String getSHOWPAGE_NAME() { return SHOWPAGE_NAME; }
  public String getSTART_FUNC() { return START_FUNC; }
  public Byte getSTEP_TYPE() { return STEP_TYPE; }
  public String getSUBPROCESS_NAME() { return SUBPROCESS_NAME; }
  public String getSUBPROCESS_PACKAGE() { return SUBPROCESS_PACKAGE; }
  public Byte getSUBPROCESS_SEARCH_PKG() { return SUBPROCESS_SEARCH_PKG; }
  public String getSUBPROCESS_VERSION() { return SUBPROCESS_VERSION; }
  public String getSVC_NAME() { return SVC_NAME; }

  /**
   * These setters write the fields directly, with no check and no change to the load time.
   */
  public void setAIF_OPERATION_ID(String val) { AIF_OPERATION_ID = val; }
  public void setASSIGNEE_EXPR(String val) { ASSIGNEE_EXPR = val; }
  public void setASSIGNEE_TYPE(Byte val) { ASSIGNEE_TYPE = val; }
  public void setCAT_ITEMS(String val) { CAT_ITEMS = val; }
  public void setDESCRIPTION(String val) { DESCRIPTION = val; }
  public void setID(String val) { ID = val; }
  public void setNAME(String val) { NAME = val; }
  public void setOBJID(String val) { OBJID = val; }
  public void setPARENT2PROCESS(String val) { PARENT2PROCESS = val; }
  public void setREF_PROC_NAME(String val) { REF_PROC_NAME = val; }
  public void setREF_PROC_VERSION(String val) { REF_PROC_VERSION = val; }
  public void setREF_STEP_NAME(String val) { REF_STEP_NAME = val; }
  public void setSHOWPAGE_NAME(String val) { SHOWPAGE_NAME = val; }
  public void setSTART_FUNC(String val) { START_FUNC = val; }
  public void setSTEP_TYPE(Byte val) { STEP_TYPE = val; }
  public void setSUBPROCESS_NAME(String val) { SUBPROCESS_NAME = val; }
  public void setSUBPROCESS_PACKAGE(String val) { SUBPROCESS_PACKAGE = val; }
  public void setSUBPROCESS_SEARCH_PKG(Byte val) { SUBPROCESS_SEARCH_PKG = val; }
  public void setSUBPROCESS_VERSION(String val) { SUBPROCESS_VERSION = val; }
  public void setSVC_NAME(String val) { SVC_NAME = val; }

  /**
   * Refuses to answer while the load time is still 0, the value it keeps until setLoadTime
   * succeeds with a positive number.
   */
  public long getLoadTime() {
    if(_loadTime > 0) { return _loadTime; }
    String msg = Msg.def.get(42, "getLoadTime()");
    throw new EpiIllegalArgumentException(msg);
  }

  /**
   * The returned flag tells whether the time advanced: starting from 0, setLoadTime(50) returns
   * true, then a later setLoadTime(50) or setLoadTime(40) returns false and keeps 50. A zero or
   * negative argument is never stored.
   */
  public boolean setLoadTime(long loadTime) { 
    if(_loadTime < loadTime) { 
      _loadTime = loadTime; 
      return true;
    } else { 
      return false; 
    }
  }

  public String getTableName() { return "TABLE_BPM_STEP"; }

  /**
   * Example: for an attribute named SVC_NAME, checkRank returns 19 and this returns the column
   * name SVC_NAME from _cols.
   */
  public String getColumnName(Attribute atr) { 
    int rank = checkRank(atr);
    return _cols[ rank ];
  }

  public int getDependencyOrder() { return _dependencyOrder; }

  /**
   * Copies the value at the given result-set position into the one field chosen by the attribute
   * and leaves all other fields untouched. The index is the JDBC column position and has no link
   * to the rank or the case number.
   */
  public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
    {
      // getString already returns null for SQL NULL, so the text columns need no wasNull check.
      String _val0 = rs.getString(index);
      AIF_OPERATION_ID = _val0;
      break;
    }
    case 1:
    {
      String _val1 = rs.getString(index);
      ASSIGNEE_EXPR = _val1;
      break;
    }
    case 2:
    {
      // getByte returns 0 for SQL NULL, so wasNull, asked right after this read and before any
      // other column is read, decides between null and a real 0. The same pattern repeats in cases
      // 14 and 17.
      byte _val2 = rs.getByte(index);
      if(rs.wasNull()) {
        ASSIGNEE_TYPE = null;
      } else {
        ASSIGNEE_TYPE = JdkCompatibilityHelperFactory.get().makeByte(_val2);
      }
      break;
    }
    case 3:
    {
      String _val3 = rs.getString(index);
      CAT_ITEMS = _val3;
      break;
    }
    case 4:
    {
      String _val4 = rs.getString(index);
      DESCRIPTION = _val4;
      break;
    }
    case 5:
    {
      String _val5 = rs.getString(index);
      ID = _val5;
      break;
    }
    case 6:
    {
      String _val6 = rs.getString(index);
      NAME = _val6;
      break;
    }
    case 7:
    {
      String _val7 = rs.getString(index);
      OBJID = _val7;
      break;
    }
    case 8:
    {
      String _val8 = rs.getString(index);
      PARENT2PROCESS = _val8;
      break;
    }
    case 9:
    {
      String _val9 = rs.getString(index);
      REF_PROC_NAME = _val9;
      break;
    }
    case 10:
    {
      String _val10 = rs.getString(index);
      REF_PROC_VERSION = _val10;
      break;
    }
    case 11:
    {
      String _val11 = rs.getString(index);
      REF_STEP_NAME = _val11;
      break;
    }
    case 12:
    {
      String _val12 = rs.getString(index);
      SHOWPAGE_NAME = _val12;
      break;
    }
    case 13:
    {
      String _val13 = rs.getString(index);
      START_FUNC = _val13;
      break;
    }
    case 14:
    {
      byte _val14 = rs.getByte(index);
      if(rs.wasNull()) {
        STEP_TYPE = null;
      } else {
        STEP_TYPE = JdkCompatibilityHelperFactory.get().makeByte(_val14);
      }
      break;
    }
    case 15:
    {
      String _val15 = rs.getString(index);
      SUBPROCESS_NAME = _val15;
      break;
    }
    case 16:
    {
      String _val16 = rs.getString(index);
      SUBPROCESS_PACKAGE = _val16;
      break;
    }
    case 17:
    {
      byte _val17 = rs.getByte(index);
      if(rs.wasNull()) {
        SUBPROCESS_SEARCH_PKG = null;
      } else {
        SUBPROCESS_SEARCH_PKG = JdkCompatibilityHelperFactory.get().makeByte(_val17);
      }
      break;
    }
    case 18:
    {
      String _val18 = rs.getString(index);
      SUBPROCESS_VERSION = _val18;
      break;
    }
    case 19:
    {
      String _val19 = rs.getString(index);
      SVC_NAME = _val19;
      break;
    }
    default: break; // should not happen
    }
  }

  /**
   * Binds the attribute's field to the given placeholder position of the statement; that position
   * is unrelated to the case number.
   */
  public void setParameter(PreparedStatement pstmt, int index, Attribute atr) throws SQLException {
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
    {
      if( AIF_OPERATION_ID == null ) {
        // Passing the VARCHAR type code to setNull gives the driver a typed NULL for the text
        // columns.
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, AIF_OPERATION_ID);
      }
      break;
    }
    case 1:
    {
      if( ASSIGNEE_EXPR == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ASSIGNEE_EXPR);
      }
      break;
    }
    case 2:
    {
      // Byte columns are bound as TINYINT. The null test comes first because setByte unboxes
      // ASSIGNEE_TYPE, which throws a NullPointerException when it is null.
      if( ASSIGNEE_TYPE == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, ASSIGNEE_TYPE);
      }
      break;
    }
    case 3:
    {
      if( CAT_ITEMS == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, CAT_ITEMS);
      }
      break;
    }
    case 4:
    {
      if( DESCRIPTION == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, DESCRIPTION);
      }
      break;
    }
    case 5:
    {
      if( ID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, ID);
      }
      break;
    }
    case 6:
    {
      if( NAME == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, NAME);
      }
      break;
    }
    case 7:
    {
      if( OBJID == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, OBJID);
      }
      break;
    }
    case 8:
    {
      if( PARENT2PROCESS == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, PARENT2PROCESS);
      }
      break;
    }
    case 9:
    {
      if( REF_PROC_NAME == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, REF_PROC_NAME);
      }
      break;
    }
    case 10:
    {
      if( REF_PROC_VERSION == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, REF_PROC_VERSION);
      }
      break;
    }
    case 11:
    {
      if( REF_STEP_NAME == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, REF_STEP_NAME);
      }
      break;
    }
    case 12:
    {
      if( SHOWPAGE_NAME == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, SHOWPAGE_NAME);
      }
      break;
    }
    case 13:
    {
      if( START_FUNC == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, START_FUNC);
      }
      break;
    }
    case 14:
    {
      if( STEP_TYPE == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        // Same unboxing order as case 2, here for STEP_TYPE; case 17 repeats it for
        // SUBPROCESS_SEARCH_PKG.
        pstmt.setByte(index, STEP_TYPE);
      }
      break;
    }
    case 15:
    {
      if( SUBPROCESS_NAME == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, SUBPROCESS_NAME);
      }
      break;
    }
    case 16:
    {
      if( SUBPROCESS_PACKAGE == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, SUBPROCESS_PACKAGE);
      }
      break;
    }
    case 17:
    {
      if( SUBPROCESS_SEARCH_PKG == null ) {
        pstmt.setNull(index, java.sql.Types.TINYINT);
      } else {
        pstmt.setByte(index, SUBPROCESS_SEARCH_PKG);
      }
      break;
    }
    case 18:
    {
      if( SUBPROCESS_VERSION == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, SUBPROCESS_VERSION);
      }
      break;
    }
    case 19:
    {
      if( SVC_NAME == null ) {
        pstmt.setNull(index, java.sql.Types.VARCHAR);
      } else {
        pstmt.setString(index, SVC_NAME);
      }
      break;
    }
    default: break; // should not happen
    }
  }

  /**
   * Uses the same null test that setParameter uses to choose setNull, so true here means that
   * column would be bound as NULL.
   */
  public boolean isNull(Attribute atr) { 
    int rank = checkRank(atr);
    switch (rank) {
    case 0:
      return AIF_OPERATION_ID == null;
    case 1:
      return ASSIGNEE_EXPR == null;
    case 2:
      return ASSIGNEE_TYPE == null;
    case 3:
      return CAT_ITEMS == null;
    case 4:
      return DESCRIPTION == null;
    case 5:
      return ID == null;
    case 6:
      return NAME == null;
    case 7:
      return OBJID == null;
    case 8:
      return PARENT2PROCESS == null;
    case 9:
      return REF_PROC_NAME == null;
    case 10:
      return REF_PROC_VERSION == null;
    case 11:
      return REF_STEP_NAME == null;
    case 12:
      return SHOWPAGE_NAME == null;
    case 13:
      return START_FUNC == null;
    case 14:
      return STEP_TYPE == null;
    case 15:
      return SUBPROCESS_NAME == null;
    case 16:
      return SUBPROCESS_PACKAGE == null;
    case 17:
      return SUBPROCESS_SEARCH_PKG == null;
    case 18:
      return SUBPROCESS_VERSION == null;
    case 19:
      return SVC_NAME == null;
    default: return false; // should not happen
    }
  }

  /**
   * Shared guard for all attribute-keyed methods: a rank below 0, or at or beyond the number of
   * attributes found at class load, throws an EpiIllegalArgumentException before any array access.
   * Otherwise the stored column index is returned, always within 0 to 19, because entries are
   * either indexOf results the static block accepted or the default 0.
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
