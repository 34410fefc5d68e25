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

/**
 *	Intermediate table class for the recovery extension columns of TABLE_BPM_PROC_INST.
 */
public class BPM_PROC_INST_RECOVERY_EXT extends BPM_PROC_INST implements JdbcIntermediate
{
	/**
	 *	Column index in _cols for each attribute rank of Attribute.getAttributes(BPM_PROC_INST_RECOVERY_EXT.class).
	 */
	private static final int _ranks[];

	/**
	 *	Column names that this class is responsible for.
	 */
	private static final String _cols[] =
	{
		"COMMITTER_RUN",
	};

	/**
	 *	Table order relative to loading, less to more.
	 */
	private static final int _dependencyOrder = 0;

	/**
	 *	Rank marking attributes that are handled by the super class.
	 */
	private static final int _superRank = 2147483647;

	/**
	 *	Last load time of this object.
	 */
	private long _loadTime;

	/**
	 *	Instance variable to hold the database value for COMMITTER_RUN.
	 */
	private Integer COMMITTER_RUN;

	/**
	 *	Get the value of COMMITTER_RUN column.
	 */
	public Integer getCOMMITTER_RUN()
	{
		return COMMITTER_RUN;
	}

	/**
	 *	Set the value of COMMITTER_RUN column.
	 */
	public void setCOMMITTER_RUN(Integer val)
	{
		COMMITTER_RUN = val;
	}

	/**
	 *	Get the last load time for this object.
	 */
	public long getLoadTime()
	{
		if ( _loadTime > 0 )
			return _loadTime;
		throw new EpiIllegalArgumentException(Msg.def.get(42, "getLoadTime()"));
	}

	/**
	 *	Set the last load time for this object to the greater of the specified time or the existing load time.
	 *	@return true iff input value was greater, thus set.
	 */
	public boolean setLoadTime(long loadTime)
	{
		// Only a strictly newer time replaces the stored one, so an equal or older load returns
		// false and changes nothing.
		if ( _loadTime < loadTime )
		{
			_loadTime = loadTime;
			return true;
		}
		return false;
	}

	/**
	 *	Get the table name for this content.
	 */
	public String getTableName()
	{
		return "TABLE_BPM_PROC_INST";
	}

	/**
	 *	Get the column name for the input attribute in this table.
	 */
	public String getColumnName(Attribute atr)
	{
		int rank = checkRank(atr);
		// Columns of the super class are resolved by BPM_PROC_INST itself; only COMMITTER_RUN
		// lives in this class's _cols.
		if ( rank == _superRank )
			return super.getColumnName(atr);
		return _cols[rank];
	}

	/**
	 *	Get the load/write order of this content.
	 */
	public int getDependencyOrder()
	{
		return _dependencyOrder;
	}

	/**
	 *	Set the data for the input attribute from the result set.
	 *	@param rs the result set to read.
	 *	@param index the running index into the result set, 1-based.
	 *	@param atr which attribute to read.
	 */
	public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException
	{
		int rank = checkRank(atr);
		switch ( rank )
		{
			case 0:
				int rawInt0 = rs.getInt(index);
				// getInt gives 0 for NULL, so wasNull keeps a missing COMMITTER_RUN as null rather
				// than 0.
				if ( rs.wasNull() )
					COMMITTER_RUN = null;
				else
					COMMITTER_RUN = JdkCompatibilityHelperFactory.get().makeInteger(rawInt0);
				break;
			// This literal equals _superRank; a case label needs a constant, and both values must
			// stay equal or inherited attributes would be silently skipped.
			case 2147483647:
				super.setAttribute(rs, index, atr);
				break;
		}
	}

	/**
	 *	Get the data from attribute atr and set it in the PreparedStatement.
	 *	@param pstmt the statement to write values into.
	 *	@param index the running index into the statement, 1-based.
	 *	@param atr the attribute to get value from.
	 */
	public void setParameter(PreparedStatement pstmt, int index, Attribute atr) throws SQLException
	{
		int rank = checkRank(atr);
		switch ( rank )
		{
			case 0:
				if ( COMMITTER_RUN == null )
					pstmt.setNull(index, Types.INTEGER);
				else
					pstmt.setInt(index, COMMITTER_RUN);
				break;
			case 2147483647:
				super.setParameter(pstmt, index, atr);
				break;
		}
	}

	/**
	 *	Check if the value of the input attribute is null.
	 */
	public boolean isNull(Attribute atr)
	{
		int rank = checkRank(atr);
		boolean isnull = false;
		switch ( rank )
		{
			case 0:
				isnull = COMMITTER_RUN == null;
				break;
			// Inherited attributes are checked by the super class; a rank matching neither case
			// leaves the result false.
			case 2147483647:
				isnull = super.isNull(atr);
				break;
		}
		return isnull;
	}

	/**
	 *	Static initializer maps each attribute rank of this class to its column index in _cols;
	 *	attributes declared by a super class get the super rank.
	 */
	static
	{
		Attribute atrs[] = Attribute.getAttributes(BPM_PROC_INST_RECOVERY_EXT.class);
		_ranks = new int[ atrs.length ];
		List cols = Arrays.asList(_cols);
		for ( int i = 0; i < atrs.length; ++i )
		{
			int origRank = atrs[i].getRank();
			// Only attributes declared in this class are looked up by name; inherited ones are
			// sent to the super class through the marker rank, so they never hit the -1 failure.
			if ( atrs[i].getDeclaringClass() == BPM_PROC_INST_RECOVERY_EXT.class )
				_ranks[origRank] = cols.indexOf(atrs[i].getName());
			else
				_ranks[origRank] = _superRank;
			if ( _ranks[origRank] == -1 )
				throw new EpiIllegalStateException(Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName()));
		}
	}

	/**
	 *	Translate the input attribute's rank into the index of this content's column,
	 *	or the super rank for attributes of the super class. The attribute rank is
	 *	relative to the Attribute.getAttributes(BPM_PROC_INST_RECOVERY_EXT.class) array.
	 *	@param atr the attribute of this object to get the rank from.
	 *	@return the rank of this content's column that contains the data pointed to by atr.
	 *	@exception EpiIllegalArgumentException if the rank is invalid.
	 */
	private int checkRank(Attribute atr)
	{
		int rank = atr.getRank();
		if ( rank < 0 || rank >= _ranks.length )
			throw new EpiIllegalArgumentException(Msg.def.get(42, atr.getName()));
		return _ranks[rank];
	}
}
