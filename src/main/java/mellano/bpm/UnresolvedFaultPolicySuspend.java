/*
 * Always answers suspendRootProcInstCN for a fault. It gates resumption on a database count of the
 * root proc inst's rows in the active fault table that have fault_status 1. Any such row makes
 * allowResume throw EpiIllegalStateException; an empty count lets it return true. The connection,
 * statement and result set are released in finally on every path.
 */
package mellano.bpm;

import mellano.epi.error.AssertionException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Unresolved fault policy that suspends the root proc inst and refuses to
 * resume it while it still has active faults.
 */
public class UnresolvedFaultPolicySuspend implements UnresolvedFaultPolicy {

    private static final Log log = LogManagerCls.findLog(UnresolvedFaultPolicySuspend.class);

    public UnresolvedFaultAction resolveFault(FaultInfo err) {

        log.debug("UnresolvedFaultPolicySuspend.resolveFault");

        return UnresolvedFaultAction.suspendRootProcInstCN;

    }

    public boolean allowResume(ProcInst rootProcInst) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // The fault status is concatenated into the SQL text as a literal, while the root proc
        // inst id is bound as the single parameter at index 1.
        String query = "SELECT COUNT(*)" +
                       " FROM " + DbUtil.faultInfoTableActiveCN + " f" +
                       " WHERE f.root2proc_inst = ?" +
                       " AND f.fault_status = " + 1;
        try {
            conn = DbUtil.getConnection();
            stmt = conn.prepareStatement(query);
            stmt.setString(1, rootProcInst.getId());
            rs = stmt.executeQuery();
            if (rs.next()) {
                int count = rs.getInt(1);
                if (count>0) {
                    throw new EpiIllegalStateException(Msg.def.get(524, rootProcInst.toString()));
                }
            } else {
                // COUNT(*) yields one row even when no faults match, so an empty result is
                // reported as an AssertionException.
                throw new AssertionException(query + " returns nothing");
            }
        } catch (SQLException sqle) {
            if (log.canLogError()) {
                log.error(Msg.def.get(392, String.valueOf(rootProcInst), query), sqle);
            }
            return true;
        }  finally {
            DbUtil.closeDbResources(conn, stmt, rs);
        }
        return true;
    }
}
