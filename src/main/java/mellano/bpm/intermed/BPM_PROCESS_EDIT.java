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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

/**
 *	Intermediate table class for TABLE_BPM_PROCESS_EDIT.
 */
public class BPM_PROCESS_EDIT implements JdbcIntermediate
{
	/**
	 *	Column index in _cols for each attribute rank of Attribute.getAttributes(BPM_PROCESS_EDIT.class).
	 */
	private static final int _ranks[];

	/**
	 *	Column names that this class is responsible for.
	 */
	private static final String _cols[] =
	{
		"APP_ID",
		"ASSIGNEE_EXPR",
		"ASSIGNEE_TYPE",
		"CATEGORY",
		"CREATION_TIME",
		"DEFINITION_VERSION",
		"DESCRIPTION",
		"DISPLAY_NAME",
		"FOCUS_KIND",
		"FOCUS_TYPE",
		"ID",
		"IS_PRIVATE",
		"IS_REFERENCE",
		"MANGLED_NAME",
		"NAME",
		"OBJID",
		"PACKAGE_NAME",
		"PROCESS_TYPE",
		"REMOTE_NAME",
		"SAVE_COUNT",
		"SCCS_LOCATION",
		"SCCS_REVISION",
		"STATUS",
		"STEP_CATEGORIES",
		"SUPPRESSES_VFY_ERRORS",
		"UPDATE_TIME",
		"UPDATE_WHO",
		"VERSION",
	};

	/**
	 *	Table order relative to loading, less to more.
	 */
	private static final int _dependencyOrder = 0;

	/**
	 *	Last load time of this object.
	 */
	private long _loadTime;

	/**
	 *	Instance variable to hold the database value for APP_ID.
	 */
	private String APP_ID;

	/**
	 *	Instance variable to hold the database value for ASSIGNEE_EXPR.
	 */
	private String ASSIGNEE_EXPR;

	/**
	 *	Instance variable to hold the database value for ASSIGNEE_TYPE.
	 */
	private Byte ASSIGNEE_TYPE;

	/**
	 *	Instance variable to hold the database value for CATEGORY.
	 */
	private String CATEGORY;

	/**
	 *	Instance variable to hold the database value for CREATION_TIME.
	 */
	private Timestamp CREATION_TIME;

	/**
	 *	Instance variable to hold the database value for DEFINITION_VERSION.
	 */
	private Integer DEFINITION_VERSION;

	/**
	 *	Instance variable to hold the database value for DESCRIPTION.
	 */
	private String DESCRIPTION;

	/**
	 *	Instance variable to hold the database value for DISPLAY_NAME.
	 */
	private String DISPLAY_NAME;

	/**
	 *	Instance variable to hold the database value for FOCUS_KIND.
	 */
	private Byte FOCUS_KIND;

	/**
	 *	Instance variable to hold the database value for FOCUS_TYPE.
	 */
	private String FOCUS_TYPE;

	/**
	 *	Instance variable to hold the database value for ID.
	 */
	private String ID;

	/**
	 *	Instance variable to hold the database value for IS_PRIVATE.
	 */
	private Byte IS_PRIVATE;

	/**
	 *	Instance variable to hold the database value for IS_REFERENCE.
	 */
	private Byte IS_REFERENCE;

	/**
	 *	Instance variable to hold the database value for MANGLED_NAME.
	 */
	private String MANGLED_NAME;

	/**
	 *	Instance variable to hold the database value for NAME.
	 */
	private String NAME;

	/**
	 *	Instance variable to hold the database value for OBJID.
	 */
	private String OBJID;

	/**
	 *	Instance variable to hold the database value for PACKAGE_NAME.
	 */
	private String PACKAGE_NAME;

	/**
	 *	Instance variable to hold the database value for PROCESS_TYPE.
	 */
	private Byte PROCESS_TYPE;

	/**
	 *	Instance variable to hold the database value for REMOTE_NAME.
	 */
	private String REMOTE_NAME;

	/**
	 *	Instance variable to hold the database value for SAVE_COUNT.
	 */
	private Integer SAVE_COUNT;

	/**
	 *	Instance variable to hold the database value for SCCS_LOCATION.
	 */
	private String SCCS_LOCATION;

	/**
	 *	Instance variable to hold the database value for SCCS_REVISION.
	 */
	private String SCCS_REVISION;

	/**
	 *	Instance variable to hold the database value for STATUS.
	 */
	private Byte STATUS;

	/**
	 *	Instance variable to hold the database value for STEP_CATEGORIES.
	 */
	private String STEP_CATEGORIES;

	/**
	 *	Instance variable to hold the database value for SUPPRESSES_VFY_ERRORS.
	 */
	private Byte SUPPRESSES_VFY_ERRORS;

	/**
	 *	Instance variable to hold the database value for UPDATE_TIME.
	 */
	private Timestamp UPDATE_TIME;

	/**
	 *	Instance variable to hold the database value for UPDATE_WHO.
	 */
	private String UPDATE_WHO;

	/**
	 *	Instance variable to hold the database value for VERSION.
	 */
	private String VERSION;

	/**
	 *	Get the value of APP_ID column.
	 */
	public String getAPP_ID()
	{
		return APP_ID;
	}

	/**
	 *	Get the value of ASSIGNEE_EXPR column.
	 */
	public String getASSIGNEE_EXPR()
	{
		return ASSIGNEE_EXPR;
	}

	/**
	 *	Get the value of ASSIGNEE_TYPE column.
	 */
	public Byte getASSIGNEE_TYPE()
	{
		return ASSIGNEE_TYPE;
	}

	/**
	 *	Get the value of CATEGORY column.
	 */
	public String getCATEGORY()
	{
		return CATEGORY;
	}

	/**
	 *	Get the value of CREATION_TIME column.
	 */
	public Timestamp getCREATION_TIME()
	{
		return CREATION_TIME;
	}

	/**
	 *	Get the value of DEFINITION_VERSION column.
	 */
	public Integer getDEFINITION_VERSION()
	{
		return DEFINITION_VERSION;
	}

	/**
	 *	Get the value of DESCRIPTION column.
	 */
	public String getDESCRIPTION()
	{
		return DESCRIPTION;
	}

	/**
	 *	Get the value of DISPLAY_NAME column.
	 */
	public String getDISPLAY_NAME()
	{
		return DISPLAY_NAME;
	}

	/**
	 *	Get the value of FOCUS_KIND column.
	 */
	public Byte getFOCUS_KIND()
	{
		return FOCUS_KIND;
	}

	/**
	 *	Get the value of FOCUS_TYPE column.
	 */
	public String getFOCUS_TYPE()
	{
		return FOCUS_TYPE;
	}

	/**
	 *	Get the value of ID column.
	 */
	public String getID()
	{
		return ID;
	}

	/**
	 *	Get the value of IS_PRIVATE column.
	 */
	public Byte getIS_PRIVATE()
	{
		return IS_PRIVATE;
	}

	/**
	 *	Get the value of IS_REFERENCE column.
	 */
	public Byte getIS_REFERENCE()
	{
		return IS_REFERENCE;
	}

	/**
	 *	Get the value of MANGLED_NAME column.
	 */
	public String getMANGLED_NAME()
	{
		return MANGLED_NAME;
	}

	/**
	 *	Get the value of NAME column.
	 */
	public String getNAME()
	{
		return NAME;
	}

	/**
	 *	Get the value of OBJID column.
	 */
	public String getOBJID()
	{
		return OBJID;
	}

	/**
	 *	Get the value of PACKAGE_NAME column.
	 */
	public String getPACKAGE_NAME()
	{
		return PACKAGE_NAME;
	}

	/**
	 *	Get the value of PROCESS_TYPE column.
	 */
	public Byte getPROCESS_TYPE()
	{
		return PROCESS_TYPE;
	}

	/**
	 *	Get the value of REMOTE_NAME column.
	 */
	public String getREMOTE_NAME()
	{
		return REMOTE_NAME;
	}

	/**
	 *	Get the value of SAVE_COUNT column.
	 */
	public Integer getSAVE_COUNT()
	{
		return SAVE_COUNT;
	}

	/**
	 *	Get the value of SCCS_LOCATION column.
	 */
	public String getSCCS_LOCATION()
	{
		return SCCS_LOCATION;
	}

	/**
	 *	Get the value of SCCS_REVISION column.
	 */
	public String getSCCS_REVISION()
	{
		return SCCS_REVISION;
	}

	/**
	 *	Get the value of STATUS column.
	 */
	public Byte getSTATUS()
	{
		return STATUS;
	}

	/**
	 *	Get the value of STEP_CATEGORIES column.
	 */
	public String getSTEP_CATEGORIES()
	{
		return STEP_CATEGORIES;
	}

	/**
	 *	Get the value of SUPPRESSES_VFY_ERRORS column.
	 */
	public Byte getSUPPRESSES_VFY_ERRORS()
	{
		return SUPPRESSES_VFY_ERRORS;
	}

	/**
	 *	Get the value of UPDATE_TIME column.
	 */
	public Timestamp getUPDATE_TIME()
	{
		return UPDATE_TIME;
	}

	/**
	 *	Get the value of UPDATE_WHO column.
	 */
	public String getUPDATE_WHO()
	{
		return UPDATE_WHO;
	}

	/**
	 *	Get the value of VERSION column.
	 */
	public String getVERSION()
	{
		return VERSION;
	}

	/**
	 *	Set the value of APP_ID column.
	 */
	public void setAPP_ID(String val)
	{
		APP_ID = val;
	}

	/**
	 *	Set the value of ASSIGNEE_EXPR column.
	 */
	public void setASSIGNEE_EXPR(String val)
	{
		ASSIGNEE_EXPR = val;
	}

	/**
	 *	Set the value of ASSIGNEE_TYPE column.
	 */
	public void setASSIGNEE_TYPE(Byte val)
	{
		ASSIGNEE_TYPE = val;
	}

	/**
	 *	Set the value of CATEGORY column.
	 */
	public void setCATEGORY(String val)
	{
		CATEGORY = val;
	}

	/**
	 *	Set the value of CREATION_TIME column.
	 */
	public void setCREATION_TIME(Timestamp val)
	{
		CREATION_TIME = val;
	}

	/**
	 *	Set the value of DEFINITION_VERSION column.
	 */
	public void setDEFINITION_VERSION(Integer val)
	{
		DEFINITION_VERSION = val;
	}

	/**
	 *	Set the value of DESCRIPTION column.
	 */
	public void setDESCRIPTION(String val)
	{
		DESCRIPTION = val;
	}

	/**
	 *	Set the value of DISPLAY_NAME column.
	 */
	public void setDISPLAY_NAME(String val)
	{
		DISPLAY_NAME = val;
	}

	/**
	 *	Set the value of FOCUS_KIND column.
	 */
	public void setFOCUS_KIND(Byte val)
	{
		FOCUS_KIND = val;
	}

	/**
	 *	Set the value of FOCUS_TYPE column.
	 */
	public void setFOCUS_TYPE(String val)
	{
		FOCUS_TYPE = val;
	}

	/**
	 *	Set the value of ID column.
	 */
	public void setID(String val)
	{
		ID = val;
	}

	/**
	 *	Set the value of IS_PRIVATE column.
	 */
	public void setIS_PRIVATE(Byte val)
	{
		IS_PRIVATE = val;
	}

	/**
	 *	Set the value of IS_REFERENCE column.
	 */
	public void setIS_REFERENCE(Byte val)
	{
		IS_REFERENCE = val;
	}

	/**
	 *	Set the value of MANGLED_NAME column.
	 */
	public void setMANGLED_NAME(String val)
	{
		MANGLED_NAME = val;
	}

	/**
	 *	Set the value of NAME column.
	 */
	public void setNAME(String val)
	{
		NAME = val;
	}

	/**
	 *	Set the value of OBJID column.
	 */
	public void setOBJID(String val)
	{
		OBJID = val;
	}

	/**
	 *	Set the value of PACKAGE_NAME column.
	 */
	public void setPACKAGE_NAME(String val)
	{
		PACKAGE_NAME = val;
	}

	/**
	 *	Set the value of PROCESS_TYPE column.
	 */
	public void setPROCESS_TYPE(Byte val)
	{
		PROCESS_TYPE = val;
	}

	/**
	 *	Set the value of REMOTE_NAME column.
	 */
	public void setREMOTE_NAME(String val)
	{
		REMOTE_NAME = val;
	}

	/**
	 *	Set the value of SAVE_COUNT column.
	 */
	public void setSAVE_COUNT(Integer val)
	{
		SAVE_COUNT = val;
	}

	/**
	 *	Set the value of SCCS_LOCATION column.
	 */
	public void setSCCS_LOCATION(String val)
	{
		SCCS_LOCATION = val;
	}

	/**
	 *	Set the value of SCCS_REVISION column.
	 */
	public void setSCCS_REVISION(String val)
	{
		SCCS_REVISION = val;
	}

	/**
	 *	Set the value of STATUS column.
	 */
	public void setSTATUS(Byte val)
	{
		STATUS = val;
	}

	/**
	 *	Set the value of STEP_CATEGORIES column.
	 */
	public void setSTEP_CATEGORIES(String val)
	{
		STEP_CATEGORIES = val;
	}

	/**
	 *	Set the value of SUPPRESSES_VFY_ERRORS column.
	 */
	public void setSUPPRESSES_VFY_ERRORS(Byte val)
	{
		SUPPRESSES_VFY_ERRORS = val;
	}

	/**
	 *	Set the value of UPDATE_TIME column.
	 */
	public void setUPDATE_TIME(Timestamp val)
	{
		UPDATE_TIME = val;
	}

	/**
	 *	Set the value of UPDATE_WHO column.
	 */
	public void setUPDATE_WHO(String val)
	{
		UPDATE_WHO = val;
	}

	/**
	 *	Set the value of VERSION column.
	 */
	public void setVERSION(String val)
	{
		VERSION = val;
	}

	/**
	 *	Get the last load time for this object.
	 */
	public long getLoadTime()
	{
		// Zero means the object was never loaded, so reading the time before any setLoadTime call
		// with a positive value throws instead of returning 0.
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
		// The load time only moves forward: an older or equal time is ignored and reported as
		// false, so a late, stale load cannot overwrite a newer one.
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
		return "TABLE_BPM_PROCESS_EDIT";
	}

	/**
	 *	Get the column name for the input attribute in this table.
	 */
	public String getColumnName(Attribute atr)
	{
		int rank = checkRank(atr);
		// An attribute from another class with a rank beyond this table is rejected by checkRank
		// before the array is indexed.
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
		// Case numbers follow the order of _cols; inserting a column into _cols shifts every later
		// case and must be mirrored here, in setParameter and in isNull.
		switch ( rank )
		{
			case 0:
				// String and Timestamp getters already return null for SQL NULL, so these cases
				// need no wasNull check.
				APP_ID = rs.getString(index);
				break;
			case 1:
				ASSIGNEE_EXPR = rs.getString(index);
				break;
			case 2:
				// getByte returns 0 for SQL NULL, so wasNull must be checked right after the read
				// to tell a stored 0 from a missing value.
				byte rawByte2 = rs.getByte(index);
				if ( rs.wasNull() )
					ASSIGNEE_TYPE = null;
				else
					ASSIGNEE_TYPE = JdkCompatibilityHelperFactory.get().makeByte(rawByte2);
				break;
			case 3:
				CATEGORY = rs.getString(index);
				break;
			case 4:
				CREATION_TIME = rs.getTimestamp(index);
				break;
			case 5:
				// getInt likewise returns 0 for NULL; the wasNull check keeps DEFINITION_VERSION
				// null rather than 0 when the column is empty.
				int rawInt5 = rs.getInt(index);
				if ( rs.wasNull() )
					DEFINITION_VERSION = null;
				else
					DEFINITION_VERSION = JdkCompatibilityHelperFactory.get().makeInteger(rawInt5);
				break;
			case 6:
				DESCRIPTION = rs.getString(index);
				break;
			case 7:
				DISPLAY_NAME = rs.getString(index);
				break;
			case 8:
				byte rawByte8 = rs.getByte(index);
				if ( rs.wasNull() )
					FOCUS_KIND = null;
				else
					FOCUS_KIND = JdkCompatibilityHelperFactory.get().makeByte(rawByte8);
				break;
			case 9:
				FOCUS_TYPE = rs.getString(index);
				break;
			case 10:
				ID = rs.getString(index);
				break;
			case 11:
				byte rawByte11 = rs.getByte(index);
				if ( rs.wasNull() )
					IS_PRIVATE = null;
				else
					IS_PRIVATE = JdkCompatibilityHelperFactory.get().makeByte(rawByte11);
				break;
			case 12:
				byte rawByte12 = rs.getByte(index);
				if ( rs.wasNull() )
					IS_REFERENCE = null;
				else
					IS_REFERENCE = JdkCompatibilityHelperFactory.get().makeByte(rawByte12);
				break;
			case 13:
				MANGLED_NAME = rs.getString(index);
				break;
			case 14:
				NAME = rs.getString(index);
				break;
			case 15:
				OBJID = rs.getString(index);
				break;
			case 16:
				PACKAGE_NAME = rs.getString(index);
				break;
			case 17:
				byte rawByte17 = rs.getByte(index);
				if ( rs.wasNull() )
					PROCESS_TYPE = null;
				else
					PROCESS_TYPE = JdkCompatibilityHelperFactory.get().makeByte(rawByte17);
				break;
			case 18:
				REMOTE_NAME = rs.getString(index);
				break;
			case 19:
				int rawInt19 = rs.getInt(index);
				if ( rs.wasNull() )
					SAVE_COUNT = null;
				else
					SAVE_COUNT = JdkCompatibilityHelperFactory.get().makeInteger(rawInt19);
				break;
			case 20:
				SCCS_LOCATION = rs.getString(index);
				break;
			case 21:
				SCCS_REVISION = rs.getString(index);
				break;
			case 22:
				byte rawByte22 = rs.getByte(index);
				if ( rs.wasNull() )
					STATUS = null;
				else
					STATUS = JdkCompatibilityHelperFactory.get().makeByte(rawByte22);
				break;
			case 23:
				STEP_CATEGORIES = rs.getString(index);
				break;
			case 24:
				byte rawByte24 = rs.getByte(index);
				if ( rs.wasNull() )
					SUPPRESSES_VFY_ERRORS = null;
				else
					SUPPRESSES_VFY_ERRORS = JdkCompatibilityHelperFactory.get().makeByte(rawByte24);
				break;
			case 25:
				UPDATE_TIME = rs.getTimestamp(index);
				break;
			case 26:
				UPDATE_WHO = rs.getString(index);
				break;
			case 27:
				VERSION = rs.getString(index);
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
				// A null field is bound with setNull and the column's SQL type, because the
				// primitive setters cannot take null; VARCHAR, TINYINT, INTEGER and TIMESTAMP must
				// match the column types.
				if ( APP_ID == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, APP_ID);
				break;
			case 1:
				if ( ASSIGNEE_EXPR == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, ASSIGNEE_EXPR);
				break;
			case 2:
				if ( ASSIGNEE_TYPE == null )
					pstmt.setNull(index, Types.TINYINT);
				else
					pstmt.setByte(index, ASSIGNEE_TYPE);
				break;
			case 3:
				if ( CATEGORY == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, CATEGORY);
				break;
			case 4:
				if ( CREATION_TIME == null )
					pstmt.setNull(index, Types.TIMESTAMP);
				else
					pstmt.setTimestamp(index, CREATION_TIME);
				break;
			case 5:
				if ( DEFINITION_VERSION == null )
					pstmt.setNull(index, Types.INTEGER);
				else
					pstmt.setInt(index, DEFINITION_VERSION);
				break;
			case 6:
				if ( DESCRIPTION == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, DESCRIPTION);
				break;
			case 7:
				if ( DISPLAY_NAME == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, DISPLAY_NAME);
				break;
			case 8:
				if ( FOCUS_KIND == null )
					pstmt.setNull(index, Types.TINYINT);
				else
					pstmt.setByte(index, FOCUS_KIND);
				break;
			case 9:
				if ( FOCUS_TYPE == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, FOCUS_TYPE);
				break;
			case 10:
				if ( ID == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, ID);
				break;
			case 11:
				if ( IS_PRIVATE == null )
					pstmt.setNull(index, Types.TINYINT);
				else
					pstmt.setByte(index, IS_PRIVATE);
				break;
			case 12:
				if ( IS_REFERENCE == null )
					pstmt.setNull(index, Types.TINYINT);
				else
					pstmt.setByte(index, IS_REFERENCE);
				break;
			case 13:
				if ( MANGLED_NAME == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, MANGLED_NAME);
				break;
			case 14:
				if ( NAME == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, NAME);
				break;
			case 15:
				if ( OBJID == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, OBJID);
				break;
			case 16:
				if ( PACKAGE_NAME == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, PACKAGE_NAME);
				break;
			case 17:
				if ( PROCESS_TYPE == null )
					pstmt.setNull(index, Types.TINYINT);
				else
					pstmt.setByte(index, PROCESS_TYPE);
				break;
			case 18:
				if ( REMOTE_NAME == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, REMOTE_NAME);
				break;
			case 19:
				if ( SAVE_COUNT == null )
					pstmt.setNull(index, Types.INTEGER);
				else
					pstmt.setInt(index, SAVE_COUNT);
				break;
			case 20:
				if ( SCCS_LOCATION == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, SCCS_LOCATION);
				break;
			case 21:
				if ( SCCS_REVISION == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, SCCS_REVISION);
				break;
			case 22:
				if ( STATUS == null )
					pstmt.setNull(index, Types.TINYINT);
				else
					pstmt.setByte(index, STATUS);
				break;
			case 23:
				if ( STEP_CATEGORIES == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, STEP_CATEGORIES);
				break;
			case 24:
				if ( SUPPRESSES_VFY_ERRORS == null )
					pstmt.setNull(index, Types.TINYINT);
				else
					pstmt.setByte(index, SUPPRESSES_VFY_ERRORS);
				break;
			case 25:
				if ( UPDATE_TIME == null )
					pstmt.setNull(index, Types.TIMESTAMP);
				else
					pstmt.setTimestamp(index, UPDATE_TIME);
				break;
			case 26:
				if ( UPDATE_WHO == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, UPDATE_WHO);
				break;
			case 27:
				if ( VERSION == null )
					pstmt.setNull(index, Types.VARCHAR);
				else
					pstmt.setString(index, VERSION);
				break;
		}
	}

	/**
	 *	Check if the value of the input attribute is null.
	 */
	public boolean isNull(Attribute atr)
	{
		int rank = checkRank(atr);
		// A rank with no matching case leaves the result false, though checkRank and the static
		// mapping make every reachable rank match a case.
		boolean isnull = false;
		switch ( rank )
		{
			case 0:
				isnull = APP_ID == null;
				break;
			case 1:
				isnull = ASSIGNEE_EXPR == null;
				break;
			case 2:
				isnull = ASSIGNEE_TYPE == null;
				break;
			case 3:
				isnull = CATEGORY == null;
				break;
			case 4:
				isnull = CREATION_TIME == null;
				break;
			case 5:
				isnull = DEFINITION_VERSION == null;
				break;
			case 6:
				isnull = DESCRIPTION == null;
				break;
			case 7:
				isnull = DISPLAY_NAME == null;
				break;
			case 8:
				isnull = FOCUS_KIND == null;
				break;
			case 9:
				isnull = FOCUS_TYPE == null;
				break;
			case 10:
				isnull = ID == null;
				break;
			case 11:
				isnull = IS_PRIVATE == null;
				break;
			case 12:
				isnull = IS_REFERENCE == null;
				break;
			case 13:
				isnull = MANGLED_NAME == null;
				break;
			case 14:
				isnull = NAME == null;
				break;
			case 15:
				isnull = OBJID == null;
				break;
			case 16:
				isnull = PACKAGE_NAME == null;
				break;
			case 17:
				isnull = PROCESS_TYPE == null;
				break;
			case 18:
				isnull = REMOTE_NAME == null;
				break;
			case 19:
				isnull = SAVE_COUNT == null;
				break;
			case 20:
				isnull = SCCS_LOCATION == null;
				break;
			case 21:
				isnull = SCCS_REVISION == null;
				break;
			case 22:
				isnull = STATUS == null;
				break;
			case 23:
				isnull = STEP_CATEGORIES == null;
				break;
			case 24:
				isnull = SUPPRESSES_VFY_ERRORS == null;
				break;
			case 25:
				isnull = UPDATE_TIME == null;
				break;
			case 26:
				isnull = UPDATE_WHO == null;
				break;
			case 27:
				isnull = VERSION == null;
				break;
		}
		return isnull;
	}

	/**
	 *	Static initializer maps each attribute rank of this class to its column index in _cols,
	 *	failing if an attribute has no matching column.
	 */
	static
	{
		// Ranks index the array returned here, so _ranks is sized by the attribute count and each
		// attribute's rank is taken as a slot; a rank at or above that count would fail with an
		// index error during class loading.
		Attribute atrs[] = Attribute.getAttributes(BPM_PROCESS_EDIT.class);
		_ranks = new int[ atrs.length ];
		// The list is a fixed view over _cols, used only for indexOf; positions in _cols are the
		// column indices that the switch cases in this class rely on.
		List cols = Arrays.asList(_cols);
		for ( int i = 0; i < atrs.length; ++i )
		{
			int origRank = atrs[i].getRank();
			// Columns are matched by exact attribute name, so renaming a field without renaming
			// its entry in _cols makes indexOf return -1 and class loading fails below.
			_ranks[origRank] = cols.indexOf(atrs[i].getName());
			// Failing here stops the class from loading at all, so a mismatch surfaces on first
			// use rather than as a wrong column at query time.
			if ( _ranks[origRank] == -1 )
				throw new EpiIllegalStateException(Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName()));
		}
	}

	/**
	 *	Translate the input attribute's rank into the index of this content's column.
	 *	The attribute rank is relative to the
	 *	Attribute.getAttributes(BPM_PROCESS_EDIT.class) array.
	 *	@param atr the attribute of this object to get the rank from.
	 *	@return the rank of this content's column that contains the data pointed to by atr.
	 *	@exception EpiIllegalArgumentException if the rank is invalid.
	 */
	private int checkRank(Attribute atr)
	{
		int rank = atr.getRank();
		// Ranks outside the table come from attributes of another class; they are rejected here so
		// the switches below never see an unmapped value.
		if ( rank < 0 || rank >= _ranks.length )
			throw new EpiIllegalArgumentException(Msg.def.get(42, atr.getName()));
		// The returned value is a position in _cols, not the raw rank, so every switch in this
		// class is keyed by column position: 0 is APP_ID and 27 is VERSION.
		return _ranks[rank];
	}
}
