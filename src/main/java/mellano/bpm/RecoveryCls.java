package mellano.bpm;

import mellano.epi.datamanager.jdbc.DbType;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;
import mellano.epi.management.SerialSchedulableCls;
import mellano.epi.management.Unregisterable;
import mellano.epi.reflect.Persistent;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionPool;
import mellano.epi.util.TimeManagerFactory;
import mellano.epi.util.params.IntegerHolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The recovery service of servers sharing one database. Each server keeps the row of its committer
 * (named as {@link Committer#get()} gives it) in TABLE_BPM_RECOVERY: its run number, raised at each
 * start and when the run has lasted MaxCommitterRunPeriod, and a heartbeat written on the service's
 * Schedule. The active recovery server of the application (the first live committer by name) claims
 * the row of a committer whose heartbeat is older than MaxHeartbeatMiss beats (it raises the row's
 * run and clears its heartbeat), resends that committer's pending rows through
 * InServerExecController.moveWorkFromNode and recovers the step and process instances it committed
 * through the engine's recovery of InServerExecControllerCls, at most MaxRecovery, RecoveryTranSize
 * per transaction, in RecoveryOrder. A server whose row was claimed (its run changed under it) is
 * terminated: it takes no more work. Its own work left by an earlier run is recovered by the
 * controller's startup scan, which runs as the controller starts (this service is configured after
 * it), before the server takes work.
 * <p>
 * Legacy instances are those of a server that ran without this service: enableLegacyRecovery names
 * a server that is not running, and the active recovery server recovers all its work while
 * RecoverLegacyInstances is on.
 */
public class RecoveryCls extends SerialSchedulableCls implements Recovery, RecoveryClsMBean, Registerable, Unregisterable
{
	private static final Log log = LogManagerCls.findLog(RecoveryCls.class);

	public static final String localModeCN = "local";
	public static final String jmsModeCN = "jms";
	public static final String noOrderCN = "none";
	public static final String dateOrderCN = "date";

	private static final String tableCN = "TABLE_BPM_RECOVERY";
	/**
	 * Begins with "." so it follows the committer table alias.
	 */
	private static final String claimedJoinCN = ".committer = rcv.objid and rcv.heartbeat is null";

	private final String application;
	private final long periodMillis;
	private String recoveryMode = localModeCN;
	private int maxHeartbeatMiss = 3;
	private long maxCommitterRunPeriod = 0;
	private boolean recoverLegacyInstances = false;
	private String recoveryOrder = noOrderCN;
	private int recoveryTranSize = 100;
	private int maxRecovery = 0;
	private int queryFetchSize = 0;
	private boolean optimizeBatchQueriesNum = true;

	private String committer;
	private volatile Integer committerRun;
	private long runStartMillis;
	private volatile Timestamp heartbeat;
	private volatile String recoveryServer;
	/**
	 * True until register, so no beat or recovery happens before a row exists.
	 */
	private volatile boolean terminated = true;
	private final Set legacyServers = new LinkedHashSet();

	public RecoveryCls(HashMap initialSettings) throws ManagementException
	{
		super(initialSettings);
		Object app = initialSettings.get("Application");
		application = (app != null) ? app.toString().trim() : "";
		if (application.length() == 0)
		{
			throw new ManagementException(Msg.def.get(683, getName()));
		}
		String schedule = getSchedule();
		long period = 0;
		try
		{
			// The period is the first comma-separated field of the schedule, in milliseconds.
			// "5000,..." gives 5000. A missing or non-numeric field leaves 0, which is refused
			// below.
			period = (schedule == null) ? 0 : Long.parseLong(schedule.split(",")[0].trim());
		}
		catch (NumberFormatException e)
		{// refused below
		}
		if (period <= 0)
		{
			throw new ManagementException(Msg.def.get(685, getName(), schedule));
		}
		periodMillis = period;
		if (initialSettings.get("RecoveryMode") != null)
		{
			setRecoveryMode(initialSettings.get("RecoveryMode").toString());
		}
		maxHeartbeatMiss = intSetting(initialSettings, "MaxHeartbeatMiss", maxHeartbeatMiss);
		// Read as int, so at construction this is limited to about 24.8 days in milliseconds. The
		// setter takes a long.
		maxCommitterRunPeriod = intSetting(initialSettings, "MaxCommitterRunPeriod", 0);
		if (initialSettings.get("RecoverLegacyInstances") != null)
		{
			recoverLegacyInstances = ((Boolean) initialSettings.get("RecoverLegacyInstances")).booleanValue();
		}
		recoveryTranSize = intSetting(initialSettings, "RecoveryTranSize", recoveryTranSize);
		queryFetchSize = intSetting(initialSettings, "QueryFetchSize", queryFetchSize);
		if (initialSettings.get("OptimizeBatchQueriesNum") != null)
		{
			optimizeBatchQueriesNum = ((Boolean) initialSettings.get("OptimizeBatchQueriesNum")).booleanValue();
		}
		// MaxRecovery is set before RecoveryOrder, so the order check sees the configured maximum.
		setMaxRecovery(intSetting(initialSettings, "MaxRecovery", maxRecovery));
		if (initialSettings.get("RecoveryOrder") != null)
		{
			setRecoveryOrder(initialSettings.get("RecoveryOrder").toString());
		}
	}

	private static int intSetting(HashMap settings, String name, int dflt)
	{
		Object val = settings.get(name);
		// Takes a Number or a numeric string. A non-numeric string throws NumberFormatException
		// out of the constructor.
		return (val == null) ? dflt : ((val instanceof Number) ? ((Number) val).intValue() : Integer.parseInt(val.toString().trim()));
	}

	/**
	 * Starts this server's run: inserts its row, or raises the run of the row it left, then makes
	 * this the Recovery of the engine.
	 */
	public void register() throws ManagementException
	{
		committer = Committer.get();
		long now = now();
		try
		{
			Object[] row = readRow(committer);
			// A new row starts at run 1, otherwise the stored run + 1. Writes of the earlier run
			// condition on its old number, so they stop matching.
			int run = (row == null) ? 1 : ((Integer) row[1]).intValue() + 1;
			Timestamp beat = new Timestamp(now);
			// The update requires the run as read. If the row was claimed meanwhile, n is 0 and
			// registration fails. A non-null heartbeat makes a previously claimed row live again.
			int n = (row == null)
					? update("insert into " + tableCN + " (APPLICATION, COMMITTER, COMMITTER_RUN, HEARTBEAT, OBJID) values (?, ?, ?, ?, ?)",
							new Object[] { application, committer, Integer.valueOf(run), beat, committer })
					: update("update " + tableCN + " set APPLICATION = ?, COMMITTER_RUN = ?, HEARTBEAT = ? where OBJID = ? and COMMITTER_RUN = ?",
							new Object[] { application, Integer.valueOf(run), beat, committer, row[1] });
			if (n != 1)
			{
				throw new ManagementException(Msg.def.get(225, committer));
			}
			committerRun = Integer.valueOf(run);
			runStartMillis = now;
			heartbeat = beat;
			terminated = false;
			log.info(Msg.def.get(668, committer, committerRun));
			// Set last, after the fields describe the new run. A Recovery already set raises
			// SingletonAlreadySetException.
			RecoveryFactory.set(this);
		}
		catch (SQLException e)
		{
			throw new ManagementException(Msg.def.get(225, committer), e);
		}
		catch (SingletonAlreadySetException e)
		{
			throw new ManagementException(Msg.def.get(258, this.toString()), e);
		}
	}

	public void unregister()
	{
		terminated = true;
		// Clears the factory only if it still holds this instance.
		if (RecoveryFactory.getIfSet() == this)
		{
			RecoveryFactory.setNull();
		}
	}

	/**
	 * One beat: writes the heartbeat, then, with the in-server controller started, on the active
	 * recovery server, claims and recovers the dead committers' work.
	 */
	protected void doSerialScheduledTask()
	{
		if (terminated || !beat())
		{
			return;
		}
		InServerExecController ctrl = InServerExecControllerFactory.isSet() ? InServerExecControllerFactory.get() : null;
		// The heartbeat has already been written. Recovery needs a started in-server controller.
		if (!(ctrl instanceof InServerExecControllerCls) || ((InServerExecControllerCls) ctrl).isShutDown())
		{
			return;
		}
		try
		{
			// readRows sets recoveryServer, which isActiveRecoveryServer reads, so this call must
			// come first.
			List rows = readRows();
			if (!isActiveRecoveryServer())
			{
				return;
			}
			boolean claimed = false;
			long expired = now() - getExpirationPeriod();
			for (Iterator i = rows.iterator(); i.hasNext();)
			{
				Object[] row = (Object[]) i.next();
				Timestamp beat = (Timestamp) row[2];
				// A null heartbeat marks a row claimed earlier. Its work is queried again, so
				// recovery runs even when nothing new is claimed this beat.
				if (beat == null)
				{
					claimed = true;
				}
				else if (!committer.equals(row[0]) && (beat.getTime() < expired))
				{
					// |= keeps an earlier success when a later claim loses to a row changed since
					// it was read.
					claimed |= claim((String) row[0], (Integer) row[1], beat, ctrl);
				}
			}
			if (claimed)
			{
				recoverWork(false, recoveryTranSize);
			}
			runLegacyJobs();
		}
		catch (Exception e)
		{
			log.error(Msg.def.get(226, committer), e);
		}
	}

	/** Writes the heartbeat (and a new run when MaxCommitterRunPeriod has passed); false once terminated. */
	private boolean beat()
	{
		long now = now();
		Integer run = committerRun;
		// MaxCommitterRunPeriod 0 never switches runs. With 3600000, the first beat at least an
		// hour after the run started writes run + 1.
		boolean switchRun = (maxCommitterRunPeriod > 0) && (now - runStartMillis >= maxCommitterRunPeriod);
		Integer newRun = switchRun ? Integer.valueOf(run.intValue() + 1) : run;
		Timestamp beat = new Timestamp(now);
		try
		{
			// The condition on the old run and a non-null heartbeat means a row claimed by another
			// server matches nothing. This server then terminates.
			int n = update("update " + tableCN + " set HEARTBEAT = ?, COMMITTER_RUN = ? where OBJID = ? and COMMITTER_RUN = ? and HEARTBEAT is not null",
					new Object[] { beat, newRun, committer, run });
			if (n != 1)
			{
				terminated = true;
				log.error(Msg.def.get(657, committer, run));
				return false;
			}
			heartbeat = beat;
			if (switchRun)
			{
				committerRun = newRun;
				runStartMillis = now;
				log.info(Msg.def.get(668, committer, newRun));
			}
		}
		catch (SQLException e)
		{
			// A failed write leaves the run and heartbeat fields unchanged and still returns true,
			// so this beat goes on to recovery.
			log.error(Msg.def.get(154, committer), e);
		}
		return true;
	}

	/**
	 * Claims a committer's row (raises its run and clears its heartbeat, only if the row is as it
	 * was read) and resends its pending rows; true if claimed.
	 */
	private boolean claim(String deadCommitter, Integer run, Timestamp beat, InServerExecController ctrl) throws SQLException
	{
		// With a heartbeat, a committer that beat after the read keeps its row. recoverHung passes
		// null to claim the row whatever its heartbeat.
		String sql = "update " + tableCN + " set COMMITTER_RUN = ?, HEARTBEAT = null where OBJID = ? and COMMITTER_RUN = ?"
				+ ((beat != null) ? " and HEARTBEAT = ?" : "");
		Object[] vals = (beat != null)
				? new Object[] { Integer.valueOf(run.intValue() + 1), deadCommitter, run, beat }
				: new Object[] { Integer.valueOf(run.intValue() + 1), deadCommitter, run };
		if (update(sql, vals) != 1)
		{
			return false;
		}
		log.info(Msg.def.get(663, deadCommitter, run));
		// The work is moved only after the claim succeeded. Move errors are logged, but the claim
		// still counts.
		String errors = ctrl.moveWorkFromNode(deadCommitter);
		if (errors.length() > 0)
		{
			log.error(Msg.def.get(220, deadCommitter, errors));
		}
		return true;
	}

	/**
	 * Recovers, through the engine's recovery, the process and step instances of the claimed
	 * committers (legacy: of the committer of this thread); true if every instance was recovered.
	 */
	private boolean recoverWork(boolean legacy, int tranSize)
	{
		String of = Committer.get();
		if (log.canLogDebug())
		{
			log.debug(Msg.def.get(legacy ? 677 : 678, of));
		}
		// Process instances are scanned before step instances.
		Scanner procScan = new Scanner(new RecoveryScanHandler(false, legacy, tranSize));
		procScan.scan();
		Scanner stepScan = new Scanner(new RecoveryScanHandler(true, legacy, tranSize));
		stepScan.scan();
		boolean complete = procScan.wasComplete() && stepScan.wasComplete();
		if ((procScan.getTotalScanned() + stepScan.getTotalScanned() > 0) || !complete)
		{// the rows claimed earlier are queried on each beat: only work found is told
			log.info(Msg.def.get(legacy ? 664 : 667, String.valueOf(procScan.getTotalCounted())));
			log.info(Msg.def.get(legacy ? 666 : 679, String.valueOf(stepScan.getTotalCounted())));
			log.info(Msg.def.get(complete ? (legacy ? 658 : 661) : (legacy ? 659 : 660), of));
		}
		return complete;
	}

	/** Recovers the work of each server named by enableLegacyRecovery, while legacy recovery is on. */
	private void runLegacyJobs()
	{
		Object[] servers;
		synchronized (legacyServers)
		{
			// A copy taken under the lock lets enable/disable run while a long recovery is going
			// on.
			servers = legacyServers.toArray();
		}
		for (int i = 0; i < servers.length; i++)
		{
			if (!recoverLegacyInstances)
			{
				log.info(Msg.def.get(665, servers[i]));
				continue;
			}
			log.info(Msg.def.get(662, servers[i]));
			boolean complete;
			// Committer.get() in recoverWork and the legacy queries bind the named server. The
			// finally clears it so the thread is not left as that committer.
			Committer.allowPerThreadCommitter();
			Committer.setCurrentThreadCommitter((String) servers[i]);
			try
			{
				complete = recoverWork(true, recoveryTranSize);
			}
			finally
			{
				Committer.setCurrentThreadCommitter(null);
			}
			// Only a complete recovery drops the server. Otherwise it is tried again next beat.
			if (complete)
			{
				synchronized (legacyServers)
				{
					legacyServers.remove(servers[i]);
				}
			}
		}
	}

	/**
	 * The scan of the process (or step) instances to recover: the lock policy's recovery queries,
	 * joined to the claimed rows of TABLE_BPM_RECOVERY, or, for legacy, of the committer of the
	 * scanning thread.
	 */
	private class RecoveryScanHandler implements ScanHandler, ScanHandlerByUnion
	{
		private final boolean steps;
		private final boolean legacy;
		private final int tranSize;
		private final Map snapshots = new HashMap();

		RecoveryScanHandler(boolean steps, boolean legacy, int tranSize)
		{
			this.steps = steps;
			this.legacy = legacy;
			this.tranSize = tranSize;
		}

		public String[] getUnionWhereClauses()
		{
			String[] clauses = steps ? LockPolicy.sgl.getStepInstRecoveryWhereClauses() : LockPolicy.sgl.getProcInstRecoveryWhereClauses();
			String[] retval = new String[clauses.length];
			for (int i = 0; i < clauses.length; i++)
			{
				// For steps this gives "(clause) and s.committer = rcv.objid and rcv.heartbeat is
				// null". Process branches also join the root instance to alias r.
				retval[i] = "(" + clauses[i] + ")" + (steps ? "" : " and p.root2proc_inst = r.objid")
						+ (legacy ? "" : " and " + getCommitterTableAlias() + claimedJoinCN);
			}
			return retval;
		}

		public String[][] getUnionHints(DbType dbType)
		{
			return steps ? LockPolicy.sgl.getStepInstRecoveryHints(dbType) : LockPolicy.sgl.getProcInstRecoveryHints(dbType);
		}

		public String[][] getUnionAdditionalTables()
		{
			String[][] tables = steps ? LockPolicy.sgl.getStepInstAdditionalTables() : LockPolicy.sgl.getProcInstAdditionalTables();
			if (legacy)
			{
				return tables;
			}
			String[][] retval = new String[tables.length][];
			for (int i = 0; i < tables.length; i++)
			{
				retval[i] = new String[tables[i].length + 1];
				System.arraycopy(tables[i], 0, retval[i], 0, tables[i].length);
				// Each branch gets TABLE_BPM_RECOVERY as rcv, the alias claimedJoinCN uses. Legacy
				// branches have no such join.
				retval[i][tables[i].length] = tableCN + " rcv";
			}
			return retval;
		}

		public Log getLog()
		{
			return log;
		}

		public String getScannerName()
		{
			return RecoveryCls.this.getName();
		}

		public LockReason getLockReason()
		{
			return LockReason.inServerStartCN;
		}

		public int getMaxTotalSize()
		{
			return maxRecovery;
		}

		public boolean optimizeBatchQueriesNum()
		{
			return optimizeBatchQueriesNum;
		}

		public Scanner.Task[] getTasks()
		{
			return new Scanner.Task[] { new Scanner.Task(LockPolicy.sgl.getRecoveryScanMode(), Scanner.EPI_TRANSACTION, tranSize) };
		}

		public BpmQueryId getQueryId()
		{
			return steps ? LockPolicy.sgl.getRecoveryStepInstQueryId(legacy) : LockPolicy.sgl.getRecoveryProcInstQueryId(legacy);
		}

		public String getWhereClause()
		{
			return null; // the union's clauses are used
		}

		public int getTimeBindParams()
		{
			return 0;
		}

		public String getRootProcInstTableAlias()
		{
			return steps ? "p" : "r";
		}

		/** Legacy recovery binds the committer of the scanning thread; the others join the claimed rows. */
		public boolean isOnlyOneScanner()
		{
			return !legacy;
		}

		public String getCommitterTableAlias()
		{
			return steps ? "s" : "p";
		}

		public DbUtil.NativeQueryInfo[] getQueryInfo(boolean noLocks)
		{
			return new DbUtil.NativeQueryInfo[] { steps ? DbUtil.getStepInstQueryInfo() : DbUtil.getProcInstQueryInfo(),
					DbUtil.getProcInstQueryInfo() };
		}

		public String[] getTableAliases(boolean noLocks)
		{
			// Index 1 is the root process table. It must agree with getRootProcIndex,
			// getRootProcInstTableAlias and getQueryInfo.
			return steps ? new String[] { "s", "p" } : new String[] { "p", "r" };
		}

		public int getRootProcIndex(boolean noLocks)
		{
			return 1;
		}

		public int getFetchSize()
		{
			return queryFetchSize;
		}

		public String[] getHints(DbType dbType)
		{
			return new String[0];
		}

		public Object getTask(Persistent[] data, IntegerHolder numRecs)
		{
			numRecs.value = 0;
			if (steps)
			{// recovered only if still as queried
				// The snapshot is keyed by the same StepInst object that runTask receives and
				// looks up.
				snapshots.put(data[0], new InServerExecControllerCls.StepInstQuerySnapshot((StepInst) data[0]));
			}
			return data[0];
		}

		public void beforeBatch(List tasks, int numTries)
		{
			if (legacy)
			{// the query is bound: the work is committed as this server
				Committer.setCurrentThreadCommitter(null);
			}
		}

		public void afterBatch(List tasks, int numTries)
		{
		}

		public boolean isIsolatedTask(Object task, int numTries)
		{
			return false;
		}

		public boolean runTask(Object task, int numTries, int taskIdx) throws Exception
		{
			if (!steps)
			{
				InServerExecControllerCls.recoverProcInst((ProcInst) task);
				return true;
			}
			// In jms mode, step recovery runs in background exec mode, and the previous mode is
			// restored in finally.
			boolean isLocal = localModeCN.equals(recoveryMode);
			mellano.bpm.ejb.ExecMode prevMode = isLocal ? null : ProcMgrUtil.setExecMode(mellano.bpm.ejb.ExecMode.backgroundCN);
			try
			{
				InServerExecControllerCls.recoverStepInst((StepInst) task,
						(InServerExecControllerCls.StepInstQuerySnapshot) snapshots.get(task), isLocal, new FinishInfo());
			}
			finally
			{
				if (!isLocal)
				{
					ProcMgrUtil.setExecMode(prevMode);
				}
			}
			return true;
		}

		public int runTasks(List tasks, int taskIdx) throws Exception
		{
			throw new UnsupportedOperationException(); // the tasks run one at a time
		}

		public void beforeCommit(int i) throws Exception
		{
		}

		public Comparator getComparator(int taskLoop)
		{
			if (!dateOrderCN.equals(recoveryOrder))
			{
				return null;
			}
			return steps ? InServerExecControllerCls.stepInstComparator : InServerExecControllerCls.procInstComparator;
		}
	}

	// ---------------------------------------------------------------------------------------
	// the rows of TABLE_BPM_RECOVERY

	private static long now()
	{
		return TimeManagerFactory.get().getCurrentTimeMillis();
	}

	private static int update(String sql, Object[] vals) throws SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = DbUtil.getConnection();
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < vals.length; i++)
			{
				stmt.setObject(i + 1, vals[i]);
			}
			return stmt.executeUpdate();
		}
		finally
		{
			DbUtil.closeDbResources(conn, stmt, null);
		}
	}

	/** Rows { COMMITTER, COMMITTER_RUN, HEARTBEAT } of the given committer (null: of the application). */
	private List query(String committerOrNull) throws SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		List rows = new ArrayList();
		try
		{
			conn = DbUtil.getConnection();
			stmt = conn.prepareStatement("select COMMITTER, COMMITTER_RUN, HEARTBEAT from " + tableCN
					+ ((committerOrNull == null) ? " where APPLICATION = ? order by COMMITTER" : " where OBJID = ?"));
			stmt.setString(1, (committerOrNull == null) ? application : committerOrNull);
			set = stmt.executeQuery();
			while (set.next())
			{
				rows.add(new Object[] { set.getString(1), Integer.valueOf(set.getInt(2)), set.getTimestamp(3) });
			}
		}
		finally
		{
			DbUtil.closeDbResources(conn, stmt, set);
		}
		return rows;
	}

	private Object[] readRow(String server) throws SQLException
	{
		List rows = query(server);
		return rows.isEmpty() ? null : (Object[]) rows.get(0);
	}

	/** Reads the rows of the application and sets the recovery server: its first live committer. */
	private List readRows() throws SQLException
	{
		List rows = query(null);
		long expired = now() - getExpirationPeriod();
		String server = null;
		for (Iterator i = rows.iterator(); (server == null) && i.hasNext();)
		{
			Object[] row = (Object[]) i.next();
			Timestamp beat = (Timestamp) row[2];
			if ((beat != null) && (beat.getTime() >= expired))
			{
				server = (String) row[0];
			}
		}
		// Logged only on a change of server. No live row sets null without logging.
		if ((server != null) && !server.equals(recoveryServer))
		{
			log.info(Msg.def.get(671, server));
		}
		recoveryServer = server;
		return rows;
	}

	// ---------------------------------------------------------------------------------------
	// Recovery

	public String getApplication()
	{
		return application;
	}

	public String getRecoveryServer()
	{
		return recoveryServer;
	}

	public String getRecoveryMode()
	{
		return recoveryMode;
	}

	public void setRecoveryMode(String newMode) throws ManagementException
	{
		if (!localModeCN.equals(newMode) && !jmsModeCN.equals(newMode))
		{
			throw new ManagementException(Msg.def.get(277, newMode));
		}
		recoveryMode = newMode;
	}

	public int getMaxHeartbeatMiss()
	{
		return maxHeartbeatMiss;
	}

	public void setMaxHeartbeatMiss(int max)
	{
		maxHeartbeatMiss = max;
	}

	public long getMaxCommitterRunPeriod()
	{
		return maxCommitterRunPeriod;
	}

	public void setMaxCommitterRunPeriod(long newPeriodMsec)
	{
		maxCommitterRunPeriod = newPeriodMsec;
	}

	public boolean isRecoverLegacyInstances()
	{
		return recoverLegacyInstances;
	}

	public void setRecoverLegacyInstances(boolean mode)
	{
		recoverLegacyInstances = mode;
	}

	public String getRecoveryOrder()
	{
		return recoveryOrder;
	}

	/** "none" (as queried) or "date" (by status change, activation date); "date" sorts all, so needs MaxRecovery 0. */
	public void setRecoveryOrder(String newOrderBy) throws ManagementException
	{
		if (!noOrderCN.equals(newOrderBy) && !dateOrderCN.equals(newOrderBy))
		{
			throw new ManagementException(Msg.def.get(278, newOrderBy));
		}
		// Date order and MaxRecovery > 0 exclude each other, whichever is set first.
		if (dateOrderCN.equals(newOrderBy) && (maxRecovery > 0))
		{
			throw new ManagementException(Msg.def.get(279, newOrderBy, String.valueOf(maxRecovery)));
		}
		recoveryOrder = newOrderBy;
	}

	public int getRecoveryTranSize()
	{
		return recoveryTranSize;
	}

	public void setRecoveryTranSize(int newSize)
	{
		recoveryTranSize = newSize;
	}

	public int getMaxRecovery()
	{
		return maxRecovery;
	}

	public void setMaxRecovery(int newMax) throws ManagementException
	{
		if ((newMax < 0) || ((newMax > 0) && dateOrderCN.equals(recoveryOrder)))
		{
			throw new ManagementException(Msg.def.get(279, recoveryOrder, String.valueOf(newMax)));
		}
		maxRecovery = newMax;
	}

	public int getQueryFetchSize()
	{
		return queryFetchSize;
	}

	public void setQueryFetchSize(int newSize)
	{
		queryFetchSize = newSize;
	}

	public boolean isOptimizeBatchQueriesNum()
	{
		return optimizeBatchQueriesNum;
	}

	public void setOptimizeBatchQueriesNum(boolean optimize)
	{
		optimizeBatchQueriesNum = optimize;
	}

	/** The age of a heartbeat past which its committer counts as dead. */
	public long getExpirationPeriod()
	{
		// The int count is widened to long before multiplying. 3 misses × 5000 ms gives 15000 ms.
		return maxHeartbeatMiss * periodMillis;
	}

	public String getCommitter()
	{
		return committer;
	}

	public Integer getCommitterRun()
	{
		return committerRun;
	}

	public Timestamp getHeartbeat()
	{
		return heartbeat;
	}

	public boolean isActiveRecoveryServer()
	{
		// False before register, when committer is still null.
		return !terminated && (committer != null) && committer.equals(recoveryServer);
	}

	public boolean isTerminated()
	{
		return terminated;
	}

	/** Names a server that is not running whose work the active recovery server is to recover. */
	public void enableLegacyRecovery(String server) throws BpmOpFailedException
	{
		try
		{
			Object[] row = readRow(server);
			Timestamp beat = (row == null) ? null : (Timestamp) row[2];
			// A server with a live heartbeat is refused. An unknown server or a claimed row is
			// accepted.
			if ((beat != null) && (beat.getTime() >= now() - getExpirationPeriod()))
			{
				throw new BpmOpFailedException(Msg.def.get(145, server), null);
			}
		}
		catch (SQLException e)
		{
			throw new BpmOpFailedException(Msg.def.get(145, server), e);
		}
		synchronized (legacyServers)
		{
			legacyServers.add(server);
		}
	}

	public void disableLegacyRecovery(String server) throws BpmOpFailedException
	{
		synchronized (legacyServers)
		{
			if (!legacyServers.remove(server))
			{
				throw new BpmOpFailedException(Msg.def.get(144, server), null);
			}
		}
	}

	/**
	 * Claims the row of a hung server whatever its heartbeat (so it stops taking work) and recovers
	 * its work now, block instances per transaction (0: RecoveryTranSize).
	 */
	public void recoverHung(final String server, final int block) throws BpmOpFailedException
	{
		final Exception[] failure = new Exception[1];
		Runnable job = new Runnable()
		{
			public void run()
			{
				try
				{
					Object[] row = readRow(server);
					// Fails for an unknown server, this server itself, or a row whose run changed
					// since the read.
					if ((row == null) || server.equals(committer)
							|| !claim(server, (Integer) row[1], null, InServerExecControllerFactory.get()))
					{
						failure[0] = new IllegalStateException(server);
						return;
					}
					recoverWork(false, (block > 0) ? block : recoveryTranSize);
				}
				catch (Exception e)
				{
					failure[0] = e;
				}
			}
		};
		// Uses the current session if set, otherwise a pooled one. A Runnable cannot throw, so the
		// failure comes out through the array.
		if (EpiSessionContext.isSessionSet())
		{
			job.run();
		}
		else
		{
			EpiSessionPool.runInPooledSession(job);
		}
		if (failure[0] != null)
		{
			throw new BpmOpFailedException(Msg.def.get(151, server), failure[0]);
		}
	}

	/** A terminated server (its row claimed, or the service stopped) enqueues no work. */
	public boolean beforeEnqueue()
	{
		return !terminated;
	}

	/** A terminated server runs no dequeued work. */
	public boolean beforeDequeue()
	{
		return !terminated;
	}

	/**
	 * The start of the dequeued work is committed under this run; a server terminated meanwhile
	 * says so, the work being its new owner's.
	 */
	public void afterDequeue()
	{
		if (terminated && log.canLogError())
		{
			log.error(Msg.def.get(657, committer, committerRun));
		}
	}
}
