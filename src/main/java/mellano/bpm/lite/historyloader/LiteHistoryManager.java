package mellano.bpm.lite.historyloader;

import mellano.bpm.DbUtil;
import mellano.bpm.ejb.Msg;
import mellano.core.CoreRuntimeException;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.datamanager.jdbc.TableNameReplacement;
import mellano.epi.session.EpiSessionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 *  LiteHistoryManager manages the retrieval and storing of process history - in a Lite flow this
 *  is referred to as process data. This class allows for pluggable process data stores, but is done
 *  through plugging-in the HistoryLoader.
 *  <p> To modify the behavior of the LiteHistoryManager, a HistoryLoader is set using the setter method
 *  <code>setHistoryLoader</code>
 *  <p> By default, a history loader is created that simply
 *  interacts with the database (see DefaultHistoryLoader below).
 */

public class LiteHistoryManager {
	private static final HistoryLoader defaultLoader = new DefaultHistoryLoader();
	/**
	 * Stays null until set; the first load then stores the default loader here, so a later
	 * setHistoryLoader still replaces it.
	 */
	private static HistoryLoader historyLoader = null;

	/**
	 *  Method setHistoryLoader allows for a different means of retrieving the process data. 
	 *  Implemented within the HistoryLoader is the means of retrieval.
	 */
	public static void setHistoryLoader(HistoryLoader loader) {
		historyLoader = loader;
	}
	
	/**
	 * @param	liteProcInstId String id of liteProcInst
	 *
	 * @return	Marshalled representation of history if one exists, empty string otherwise.
	 */
	public static String loadLiteHistory(String liteProcInstId) throws Exception {
		if (historyLoader == null) {
			historyLoader = defaultLoader;
		}
		
		//use history loader supplied by user.  If supplied loader returns empty-string
		//as history, then simply use the default loader to return the history.
		String history = historyLoader.loadLiteHistory(liteProcInstId);
		// A custom loader that returns null or "" falls back to the database read, so an empty
		// string here means neither source had a row.
		if ((history == null || history.length() <= 0) &&
			(historyLoader != defaultLoader)) {
			history = defaultLoader.loadLiteHistory(liteProcInstId);
		}

		return history;
	}

	/**
	 * @param	marshalledHistory String representation of marshalled history
	 * 
	 * @return	id of stored history
	 */
	public static String saveLiteHistory(String liteProcId, String marshalledHistory, Map extraValues) throws Exception {
		JdbcConnector epicon = DbUtil.getJdbcConnector();
		String objid = epicon.getNextObjid("TABLE_BPM_LITE_PROC_INST");
		// The caller's map is modified in place; its keys become column names, and the three
		// entries below overwrite any same-named values the caller passed.
		if (extraValues == null) {
			extraValues = new HashMap();
		}
		extraValues.put("lite_proc2process", liteProcId);
		extraValues.put("history", marshalledHistory);
		extraValues.put("objid", objid);
		Connection connection = null;
		PreparedStatement pstmt = null;
		boolean beanManaged = false;
		UserTransaction userTrn = null;
		try {
			EpiSessionContext session = EpiSessionContext.getCurrentSession();
			userTrn =  session.getUserTransaction();

			// Begins and commits a transaction only when none is active; inside a caller's
			// transaction the insert commits or rolls back with it.
			if (userTrn.getStatus() == Status.STATUS_NO_TRANSACTION) {
				userTrn.begin();
				beanManaged = true;
			}

			connection = DbUtil.getConnection();
			pstmt = buildHistoryInsertStatement(connection, extraValues);
			pstmt.executeUpdate();
			if (beanManaged) {
				userTrn.commit();
			}
			
		} catch (SQLException se) {
			// Only SQLException is wrapped; other failures, including commit errors, propagate
			// unchanged.
			throw new CoreRuntimeException(Msg.def.get(33, liteProcId, marshalledHistory), se);
		} finally {
			DbUtil.closeDbResources(connection, pstmt, null);
			// A transaction begun here that the insert or the commit left open is rolled back.
			if (beanManaged && userTrn.getStatus() != Status.STATUS_NO_TRANSACTION) {
				userTrn.rollback();
			}
		}
		
		return objid;
	}
	
	private static PreparedStatement buildHistoryInsertStatement(Connection connection, Map params) throws SQLException {
		Object [] keys = params.keySet().toArray();
		// Sorting fixes the column order, so the i-th "?" matches the i-th sorted key when
		// parameters are bound below.
		Arrays.sort(keys);
		StringBuffer columns = new StringBuffer();
		StringBuffer values = new StringBuffer();
		String dateStr = null;
		// When partitioning is enabled the partitioner value is inlined as literal SQL ahead of
		// the bound columns, so parameter indexes still start at 1 for the first key.
		if (TableNameReplacement.amReplacingCN) {
			dateStr = TableNameReplacement.origTableName2partitionerInitStr("TABLE_BPM_LITE_PROC_INST");
			if (dateStr != null) {
				columns.append("PARTITIONER, ");
				values.append(dateStr);
				values.append(", ");
			}
		}
		for (int i = 0; i < keys.length; i++) {
			if (i != 0) {
				columns.append(", ");
				values.append(", ");
			}
			columns.append(keys[i]);
			values.append("?");
		}
		StringBuffer stmt = new StringBuffer();
		stmt.append("INSERT INTO ");
		stmt.append("TABLE_BPM_LITE_PROC_INST");
		stmt.append("( ");
		stmt.append(columns.toString());
		stmt.append(") VALUES (");
		stmt.append(values.toString());
		stmt.append(")");
		
		PreparedStatement pstmt = connection.prepareStatement(stmt.toString());
		for (int i = 0; i < keys.length; i++) {
			Object value = params.get(keys[i]);
			// java.util.Date values are bound as Timestamps so the time of day is kept; other
			// values go to setObject unchanged.
			if (value instanceof Date) {
				Date d = (Date) value;
				pstmt.setTimestamp(i + 1, new Timestamp(d.getTime()));
			} else {
				pstmt.setObject(i + 1, value);
			}
		}
		return pstmt;
	}
	
	public static class DefaultHistoryLoader implements HistoryLoader {

		private static final String s_loadHistoryQuery = "SELECT objid, history FROM " +
			DbUtil.liteProcInstTableActiveCN + " WHERE objid = ?";

		/**
		 * loadLiteHistory is the default mechanism used to obtain process data. It reads
		 * the history from the lite process instance table.
		 */
		@Override
		public String loadLiteHistory(String liteProcInstId) throws Exception {
			DbUtil.getJdbcConnector();
			Connection connection = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			// Returns "" when no row matches; with several rows, the last one read wins.
			String history = "";

			try {
				connection = DbUtil.getConnection();
				pstmt = connection.prepareStatement(s_loadHistoryQuery);

				pstmt.setString(1, liteProcInstId );

				rs = pstmt.executeQuery();

				while (rs.next()) {
					history = rs.getString("history");
				}
			} catch (SQLException se) {
				throw new CoreRuntimeException(Msg.def.get(32, liteProcInstId), se);
			} finally {
				// The ResultSet is not passed here; it relies on the statement close to release
				// it.
				DbUtil.closeDbResources(connection, pstmt, null);
			}
			
			return history;
		}
	}
}
