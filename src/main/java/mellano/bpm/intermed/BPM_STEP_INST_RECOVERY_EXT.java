/*
 * Extends the BPM_STEP_INST row with one integer column, COMMITTER_RUN, and reports the same table
 * name, TABLE_BPM_STEP_INST. The static rank table gives every attribute declared by a superclass
 * the SUPER_RANK marker. getColumnName, setAttribute, setParameter and isNull hand those
 * attributes to the superclass and handle only COMMITTER_RUN, at position 0, locally. The load
 * time lives in this class's own private field and follows the forward-only rule.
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

public class BPM_STEP_INST_RECOVERY_EXT extends BPM_STEP_INST implements JdbcIntermediate {

    private Integer COMMITTER_RUN;

    public Integer getCOMMITTER_RUN() { return COMMITTER_RUN; }

    public void setCOMMITTER_RUN(Integer val) { COMMITTER_RUN = val; }

    /**
     * These load-time methods read and write only this class's _loadTime, not any state in the
     * superclass.
     */
    public long getLoadTime() {
        if (_loadTime > 0L) {
            return _loadTime;
        } else {
            String msg = Msg.def.get(42, "getLoadTime()");
            throw new EpiIllegalArgumentException(msg);
        }
    }
    public boolean setLoadTime(long loadTime) {
        if (_loadTime < loadTime) {
            _loadTime = loadTime;
            return true;
        } else {
            return false;
        }
    }

    public String getTableName() { return "TABLE_BPM_STEP_INST"; }

    /**
     * Own attributes resolve to _cols, so COMMITTER_RUN resolves to position 0 and returns
     * "COMMITTER_RUN". Superclass attributes resolve to SUPER_RANK and take their column name from
     * the superclass.
     */
    public String getColumnName(Attribute atr) {
        int rank = checkRank(atr);
        if (rank == SUPER_RANK) {
            return super.getColumnName(atr);
        } else {
            return _cols[ rank ];
        }
    }

    public int getDependencyOrder() {
        return _dependencyOrder;
    }

    public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
        int rank = checkRank(atr);
        switch (rank) {
            case 0: {
                // getInt returns 0 for SQL NULL, so wasNull decides whether COMMITTER_RUN becomes
                // null or the boxed value.
                int _val0 = rs.getInt(index);
                if (rs.wasNull()) { COMMITTER_RUN = null; break; }
                COMMITTER_RUN = JdkCompatibilityHelperFactory.get().makeInteger(_val0); break;
            }
            // Inherited attributes are read by the superclass's own setAttribute, which applies
            // its own rank mapping.
            case SUPER_RANK: super.setAttribute(rs, index, atr); break;
        }
    }

    public void setParameter(PreparedStatement pstmt, int index, Attribute atr) throws SQLException {
        int rank = checkRank(atr);
        switch (rank) {
            case 0:
                // A null COMMITTER_RUN is bound as an INTEGER-typed NULL; otherwise the Integer is
                // unboxed into setInt.
                if (COMMITTER_RUN == null) { pstmt.setNull(index, Types.INTEGER); }
                else { pstmt.setInt(index, COMMITTER_RUN); } break;
            case SUPER_RANK: super.setParameter(pstmt, index, atr); break;
        }
    }

    public boolean isNull(Attribute atr) {
        int rank = checkRank(atr);
        switch (rank) {
            case 0:
                return COMMITTER_RUN == null;
            case SUPER_RANK:
                return super.isNull(atr);
            default:
                return false;
        }
    }

    /**
     * This field is separate from any load time kept by the superclass.
     */
    private long _loadTime = 0L;
    private static final String[] _cols = new String [] { "COMMITTER_RUN" };
    private static final int _dependencyOrder = 0;
    private static final int[] _ranks;
    // Marks attributes declared by the superclass; those are delegated to it
    private static final int SUPER_RANK = Integer.MAX_VALUE;
    static {
        // Compares each attribute's declaring class to tell this class's columns apart from
        // inherited ones. Only this class's attributes are looked up in _cols, so the -1 check can
        // fail only for an own attribute missing from _cols. Inherited attributes are always
        // stored as SUPER_RANK.
        Attribute[] atrs = Attribute.getAttributes(BPM_STEP_INST_RECOVERY_EXT.class);
        _ranks = new int[ atrs.length ];
        List cols = Arrays.asList(_cols);
        for (int i=0; i<_ranks.length; ++i) {
            int origRank = atrs[i].getRank();
            if (atrs[i].getDeclaringClass() == BPM_STEP_INST_RECOVERY_EXT.class) {
                _ranks[origRank] = cols.indexOf(atrs[i].getName());
            } else {
                _ranks[origRank] = SUPER_RANK;
            }
            if (_ranks[origRank] == -1) {
                String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName() );
                throw new EpiIllegalStateException(msg);
            }
        }
    }

    /**
     * Bounds the attribute's rank by the number of reflected attributes, including inherited ones.
     * It returns either a _cols position or SUPER_RANK.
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
