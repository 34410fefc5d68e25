/*
 * Holds one row of the TABLE_BPM_STEP_EDIT table and moves its twenty columns between JDBC and
 * Java fields. The static initializer builds a rank table that maps each reflected Attribute's
 * rank to that column's position in _cols. getColumnName, setAttribute, setParameter and isNull
 * all resolve an attribute through checkRank, then pick a field by that position. String columns
 * travel as VARCHAR and the three Byte columns as TINYINT, with null fields standing for SQL NULL.
 * A per-instance load time starts at zero and can only move forward, and reading it before it is
 * set throws.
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
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

public class BPM_STEP_EDIT implements JdbcIntermediate {

    private String AIF_OPERATION_ID;

    public String getAIF_OPERATION_ID() { return AIF_OPERATION_ID; }

    private String ASSIGNEE_EXPR;

    public String getASSIGNEE_EXPR() { return ASSIGNEE_EXPR; }

    /**
     * A boxed Byte lets the field hold SQL NULL; the same pattern applies to STEP_TYPE and
     * SUBPROCESS_SEARCH_PKG.
     */
    private Byte ASSIGNEE_TYPE;

    public Byte getASSIGNEE_TYPE() { return ASSIGNEE_TYPE; }

    private String CAT_ITEMS;

    public String getCAT_ITEMS() { return CAT_ITEMS; }

    private String DESCRIPTION;

    public String getDESCRIPTION() { return DESCRIPTION; }

    private String ID;

    public String getID() { return ID; }

    private String NAME;

    public String getNAME() { return NAME; }

    private String OBJID;

    public String getOBJID() { return OBJID; }

    private String PARENT2PROCESS;

    public String getPARENT2PROCESS() { return PARENT2PROCESS; }

    private String REF_PROC_NAME;

    public String getREF_PROC_NAME() { return REF_PROC_NAME; }

    private String REF_PROC_VERSION;

    public String getREF_PROC_VERSION() { return REF_PROC_VERSION; }

    private String REF_STEP_NAME;

    public String getREF_STEP_NAME() { return REF_STEP_NAME; }

    private String SHOWPAGE_NAME;

    public String getSHOWPAGE_NAME() { return SHOWPAGE_NAME; }

    private String START_FUNC;

    public String getSTART_FUNC() { return START_FUNC; }

    private Byte STEP_TYPE;

    public Byte getSTEP_TYPE() { return STEP_TYPE; }

    private String SUBPROCESS_NAME;

    public String getSUBPROCESS_NAME() { return SUBPROCESS_NAME; }

    private String SUBPROCESS_PACKAGE;

    public String getSUBPROCESS_PACKAGE() { return SUBPROCESS_PACKAGE; }

    private Byte SUBPROCESS_SEARCH_PKG;

    public Byte getSUBPROCESS_SEARCH_PKG() { return SUBPROCESS_SEARCH_PKG; }

    private String SUBPROCESS_VERSION;

    public String getSUBPROCESS_VERSION() { return SUBPROCESS_VERSION; }

    private String SVC_NAME;

    public String getSVC_NAME() { return SVC_NAME; }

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
     * Returns the load time only after setLoadTime has stored a positive value. While _loadTime is
     * still 0, it throws EpiIllegalArgumentException built from message 42 with "getLoadTime()".
     */
    public long getLoadTime() {
        if (_loadTime > 0L) {
            return _loadTime;
        } else {
            String msg = Msg.def.get(42, "getLoadTime()");
            throw new EpiIllegalArgumentException(msg);
        }
    }
    /**
     * Accepts only a strictly larger value. For example, with 100 stored, setLoadTime(100) returns
     * false and keeps 100, while setLoadTime(150) stores 150 and returns true. On a fresh
     * instance, 0 or a negative value is rejected because 0 < 0 is false.
     */
    public boolean setLoadTime(long loadTime) {
        if (_loadTime < loadTime) {
            _loadTime = loadTime;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The table name is fixed for every instance and does not depend on any field.
     */
    public String getTableName() { return "TABLE_BPM_STEP_EDIT"; }

    /**
     * Translates the attribute's rank through checkRank into a position in _cols. For example, an
     * attribute whose rank maps to 14 yields "STEP_TYPE".
     */
    public String getColumnName(Attribute atr) {
        int rank = checkRank(atr);
        return _cols[ rank ];
    }

    /**
     * Always returns the constant 0.
     */
    public int getDependencyOrder() {
        return _dependencyOrder;
    }

    /**
     * Copies the column at the given result-set index into the field chosen by the attribute's
     * _cols position. Each case number must match that field's position in _cols. No default case
     * is needed: every value in _ranks comes from indexOf on _cols, so it lies between 0 and 19.
     */
    public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
        int rank = checkRank(atr);
        switch (rank) {
            case 0: AIF_OPERATION_ID = rs.getString(index); break;
            case 1: ASSIGNEE_EXPR = rs.getString(index); break;
            case 2: {
                // getByte returns 0 for SQL NULL, so wasNull is checked right after the read.
                // Without that check a NULL column would become Byte 0 instead of null.
                byte _val2 = rs.getByte(index);
                if (rs.wasNull()) { ASSIGNEE_TYPE = null; break; }
                // The primitive is boxed through JdkCompatibilityHelperFactory instead of
                // autoboxing.
                ASSIGNEE_TYPE = JdkCompatibilityHelperFactory.get().makeByte(_val2); break;
            }
            case 3: CAT_ITEMS = rs.getString(index); break;
            case 4: DESCRIPTION = rs.getString(index); break;
            case 5: ID = rs.getString(index); break;
            case 6: NAME = rs.getString(index); break;
            case 7: OBJID = rs.getString(index); break;
            case 8: PARENT2PROCESS = rs.getString(index); break;
            case 9: REF_PROC_NAME = rs.getString(index); break;
            case 10: REF_PROC_VERSION = rs.getString(index); break;
            case 11: REF_STEP_NAME = rs.getString(index); break;
            case 12: SHOWPAGE_NAME = rs.getString(index); break;
            case 13: START_FUNC = rs.getString(index); break;
            case 14: {
                byte _val14 = rs.getByte(index);
                if (rs.wasNull()) { STEP_TYPE = null; break; }
                STEP_TYPE = JdkCompatibilityHelperFactory.get().makeByte(_val14); break;
            }
            case 15: SUBPROCESS_NAME = rs.getString(index); break;
            case 16: SUBPROCESS_PACKAGE = rs.getString(index); break;
            case 17: {
                byte _val17 = rs.getByte(index);
                if (rs.wasNull()) { SUBPROCESS_SEARCH_PKG = null; break; }
                SUBPROCESS_SEARCH_PKG = JdkCompatibilityHelperFactory.get().makeByte(_val17); break;
            }
            case 18: SUBPROCESS_VERSION = rs.getString(index); break;
            case 19: SVC_NAME = rs.getString(index); break;
        }
    }

    /**
     * Binds the field at the attribute's _cols position to the statement parameter at index. A
     * null field is sent through setNull with VARCHAR for string columns and TINYINT for byte
     * columns. A non-null Byte is unboxed into setByte.
     */
    public void setParameter(PreparedStatement pstmt, int index, Attribute atr) throws SQLException {
        int rank = checkRank(atr);
        switch (rank) {
            case 0:
                if (AIF_OPERATION_ID == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, AIF_OPERATION_ID); } break;
            case 1:
                if (ASSIGNEE_EXPR == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, ASSIGNEE_EXPR); } break;
            case 2:
                if (ASSIGNEE_TYPE == null) { pstmt.setNull(index, Types.TINYINT); }
                else { pstmt.setByte(index, ASSIGNEE_TYPE); } break;
            case 3:
                if (CAT_ITEMS == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, CAT_ITEMS); } break;
            case 4:
                if (DESCRIPTION == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, DESCRIPTION); } break;
            case 5:
                if (ID == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, ID); } break;
            case 6:
                if (NAME == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, NAME); } break;
            case 7:
                if (OBJID == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, OBJID); } break;
            case 8:
                if (PARENT2PROCESS == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, PARENT2PROCESS); } break;
            case 9:
                if (REF_PROC_NAME == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, REF_PROC_NAME); } break;
            case 10:
                if (REF_PROC_VERSION == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, REF_PROC_VERSION); } break;
            case 11:
                if (REF_STEP_NAME == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, REF_STEP_NAME); } break;
            case 12:
                if (SHOWPAGE_NAME == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, SHOWPAGE_NAME); } break;
            case 13:
                if (START_FUNC == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, START_FUNC); } break;
            case 14:
                if (STEP_TYPE == null) { pstmt.setNull(index, Types.TINYINT); }
                else { pstmt.setByte(index, STEP_TYPE); } break;
            case 15:
                if (SUBPROCESS_NAME == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, SUBPROCESS_NAME); } break;
            case 16:
                if (SUBPROCESS_PACKAGE == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, SUBPROCESS_PACKAGE); } break;
            case 17:
                if (SUBPROCESS_SEARCH_PKG == null) { pstmt.setNull(index, Types.TINYINT); }
                else { pstmt.setByte(index, SUBPROCESS_SEARCH_PKG); } break;
            case 18:
                if (SUBPROCESS_VERSION == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, SUBPROCESS_VERSION); } break;
            case 19:
                if (SVC_NAME == null) { pstmt.setNull(index, Types.VARCHAR); }
                else { pstmt.setString(index, SVC_NAME); } break;
        }
    }

    /**
     * Reports whether the field behind the attribute is null. The default branch returns false,
     * though checkRank only yields positions 0–19.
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
            default:
                return false;
        }
    }

    /**
     * Zero means no load time has been recorded yet; getLoadTime relies on that.
     */
    private long _loadTime = 0L;
    /**
     * The order of this array defines the case numbers in setAttribute, setParameter and isNull.
     * Reordering or inserting names means renumbering every switch to match.
     */
    private static final String[] _cols = new String [] { "AIF_OPERATION_ID", "ASSIGNEE_EXPR", "ASSIGNEE_TYPE", "CAT_ITEMS", "DESCRIPTION", "ID", "NAME", "OBJID", "PARENT2PROCESS", "REF_PROC_NAME", "REF_PROC_VERSION", "REF_STEP_NAME", "SHOWPAGE_NAME", "START_FUNC", "STEP_TYPE", "SUBPROCESS_NAME", "SUBPROCESS_PACKAGE", "SUBPROCESS_SEARCH_PKG", "SUBPROCESS_VERSION", "SVC_NAME" };
    private static final int _dependencyOrder = 0;
    /**
     * Indexed by an attribute's rank; each entry holds the position of that attribute's column
     * name in _cols.
     */
    private static final int[] _ranks;
    static {
        // For each reflected attribute, stores at _ranks[rank] the index of its name in _cols. For
        // example, an attribute named "NAME" with rank 3 gets _ranks[3] = 6. If a name is missing
        // from _cols, indexOf gives -1 and the class fails to initialize with
        // EpiIllegalStateException (message 54, naming the declaring class and attribute). A rank
        // at or above the attribute count would cause ArrayIndexOutOfBoundsException here.
        Attribute[] atrs = Attribute.getAttributes(BPM_STEP_EDIT.class);
        _ranks = new int[ atrs.length ];
        List cols = Arrays.asList(_cols);
        for (int i=0; i<_ranks.length; ++i) {
            int origRank = atrs[i].getRank();
            _ranks[origRank] = cols.indexOf(atrs[i].getName());
            if (_ranks[origRank] == -1) {
                String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName() );
                throw new EpiIllegalStateException(msg);
            }
        }
    }

    /**
     * Rejects a rank below 0 or at or beyond the number of reflected attributes, throwing
     * EpiIllegalArgumentException (message 42 with the attribute name). Otherwise it returns the
     * attribute's _cols position.
     */
    private int checkRank(Attribute atr) {
        int rank = atr.getRank();
        if (rank < 0 || rank >= _ranks.length) {
            String msg = Msg.def.get(42, atr.getName());
            throw new EpiIllegalArgumentException(msg);
        } else {
            return _ranks[rank];
        }
    }

}
