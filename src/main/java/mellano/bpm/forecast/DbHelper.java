/*
 * Reads process definitions and their instances from the database into plain holder objects for
 * the forecast. Each query method borrows a connection from DbUtil, runs one prepared statement,
 * copies every row into a Proc or ProcInst, and releases connection, statement and result set in
 * its finally block. Errors are printed rather than thrown, so callers get an empty or partial
 * list instead of an exception.
 */
package mellano.bpm.forecast;

import mellano.bpm.DbUtil;
import mellano.epi.datamanager.jdbc.TableNameReplacement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** Database queries for processes and their instances used by the forecast. */

public class DbHelper {

	public static class Proc {
		public String objid;
		public String name;
		public String version;

		Proc(String objid, String name, String version) {
			this.objid = objid;
			this.name = name;
			this.version = version;
		}
	}


/** All non-private processes. */

	public static List getAllProcs() {

		String allProcDefsQ = "select objid, name, version from TABLE_BPM_PROCESS" +
				" where is_private = 0 order by name";

		// Raw list of Proc; it is returned even when the query fails, so a failure looks the same
		// as having no processes.
		List retVal = new ArrayList();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DbUtil.getConnection();

			stmt = conn.prepareStatement(allProcDefsQ);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A row that cannot be read is printed and skipped, and the loop goes on with the
				// next row.
				try {
					Proc procDef = new Proc(rs.getString(1), rs.getString(2), rs.getString(3));
					retVal.add(procDef);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			DbUtil.closeDbResources(conn, stmt, rs);
		}
		return retVal;
	}

	public static class ProcInst {
		public String objid;
		public String creation_time;
		public String activation_time;
		public String completion_time;

		ProcInst(String objid, String creation_time, String activation_time, String completion_time) {
			this.objid = objid;
			this.creation_time = creation_time;
			this.activation_time = activation_time;
			this.completion_time = completion_time;
		}
	}

/** All process instances of a certain process.
    */

	public static List getProcInstsOfAProc(String ProcObjid) {
		// Rows come back oldest first by creation_time; the times stay the strings getString
		// returns and are not parsed here.
		String procInstOfAProcQ = "select objid, creation_time, activation_time, completion_time from TABLE_BPM_PROC_INST" +
				" where process2process = ? order by creation_time";

		List retVal = new ArrayList();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DbUtil.getConnection();

			// Table names in the query are rewritten by TableNameReplacement before it is
			// prepared, and the process id is bound as the only parameter.
			stmt = conn.prepareStatement(TableNameReplacement.replaceTableNames(procInstOfAProcQ));
			stmt.setString(1, ProcObjid);
			rs = stmt.executeQuery();
			while (rs.next()) {
				try {
					ProcInst inst =
							new ProcInst(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
					retVal.add(inst);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			DbUtil.closeDbResources(conn, stmt, rs);
		}
		return retVal;
	}
}
