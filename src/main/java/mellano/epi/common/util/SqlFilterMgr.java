package mellano.epi.common.util;

import mellano.epi.common.util.sqlfilterdata.DisplayColumn;
import mellano.epi.common.util.sqlfilterdata.FilterCondition;
import mellano.epi.common.util.sqlfilterdata.types.DisplayColumnOrder;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.ResourceCloseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads and looks up stored sql filters and builds sql conditions from them.
 */

public abstract class SqlFilterMgr {
    static DynamicLocalMsg msg = Msg.def;
    /**
     * Index 0 is a blank choice. The other entries are padded with spaces so they can be
     * concatenated straight into SQL text.
     */
    public static String [] sqlOperatorsCN   = {"   "," AND "," OR "};
    public static String [] sqlClosingBracketsCN = {"   "," ) "};
    public static String [] sqlOpeningBracketsCN = {"  "," ( "};
    /**
     * These labels must match, ignoring case, the strings tested in getSqlCondition. A label with
     * no branch there falls through to the generic case.
     */
    public static String [] stringOperatorsCN = 
           {"equals","not equals","contains","starts with","ends with","like","is null","is not null"};
    public static String [] numberOperatorsCN = 
           {"equals","not equals","greater than","less than","is null","is not null"};
    public static String [] booleanOperatorsCN = 
           {"equals","not equals","is null","is not null"};
    public static String [] dateOperatorsCN = 
           {"before","after","is null","is not null"};  
    
    public static final String trueCN="true";
    public static final String falseCN="false";
    /**
     * IS_SHARED is stored as an integer: 1 means shared, 0 means private.
     */
    public static final int dbTrue =1;
    public static final int dbfalse=0;
	/**
	 * Appended to shared filter names by getRunnableFilters and stripped again by
	 * loadFilterFromDb(String, String, String). The leading space is part of the suffix.
	 */
	public static final String sharedCN=" (shared)";
	public static final String [] emptyStringArray = new String[0];
    public static final FilterCondition [] emptyFilteConditionArray = new FilterCondition[0];
    public static final DisplayColumn [] emptyDisplayColumnsArray = new DisplayColumn[0];

    /**
     * All query methods dereference singleton and the prefixes below, so initSqlFilterMgr must run
     * first. Until then singleton.getConnection() throws NullPointerException.
     */
    private static SqlFilterMgr singleton = null;
    private static String filterTableName = null;
    private static String filterColumnNames =null;
    private static String  selectEditableFiltersCN =null;                                       
    private static String  selectRunnableFiltersCN =null;
    private static String  selectSharedFiltersCN =null;
    private static String  selectUserDefinedPrivateFiltersCN =null;
    private static String  selectUserRunnableSharedFiltersCN =null;
    private static String  selectUserDefinedSharedFiltersCN =null;
    private static String  selectFilterExistCN =null;

    private static String  selectFilterCN =null;
    
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * The result set is passed already positioned on the row. Its columns are those given as
     * filterColumns to initSqlFilterMgr.
     */
    public abstract SqlFilter createSqlFilter(ResultSet rset)   throws Exception ;

    public abstract Connection getConnection () ;
    public abstract void destroyConnection (Connection conn) ;
    public abstract boolean isConnectionValid(Connection conn) ;

    //=== Public methods    


    public static DisplayColumn createDisplayColumn (String colName, DisplayColumnOrder displayColumnOrder){
        
        DisplayColumn retValue = new DisplayColumn() ;
        retValue.setName(colName);
        retValue.setOrder(displayColumnOrder);
        return retValue;
        
    }
    
    /**
     * Creates a FilterCondition and sets all the fields with "" (empty strings)
     * @return FilterCondition
     */
    public  static FilterCondition createFilterCondition(){
        // Column name and operator are left unset.
        FilterCondition cond = new FilterCondition();
        cond.setOpenBracket("");
        cond.setLogicalOperator("");
        cond.setValue("");
        cond.setCloseBracket("");
        return cond;        
    }

   /**
    * Creates a FilterCondition
    * @return FilterCondition
    */
   public  static FilterCondition createFilterCondition(SqlFilterTableColumn[] tableCols ,String openBracket, String colName, String operartor, String value, String logicalOperator, String closeBracket){
           FilterCondition retValue = new FilterCondition();
           retValue.setOpenBracket(openBracket);
           retValue.setColName(colName);
           retValue.setOperator(operartor);
           // The value is converted through the column's getSqlValue only when a column of that
           // name exists. A null value or an unknown column stores "".
           if (value != null){
               SqlFilterTableColumn col = SqlFilterTableColumn.findTableColumnByName(tableCols ,colName);
               if (col != null)
                   retValue.setValue(col.getSqlValue(value));
               else
                   retValue.setValue("");
           } else
               retValue.setValue("");
           retValue.setLogicalOperator(logicalOperator);
           retValue.setCloseBracket(closeBracket);
           return retValue;
   }

    
    /**
     * Checks if a filter exist
     * @param userName
     * @param isSharedFilter
     * @param filterName
     * @return true if exist otherwise false
     */
    public static boolean filterExists (String userName, String filterName, String targetTable, boolean isSharedFilter) throws Exception {
        // Shared filters are stored with OWNER set to a single space, so the lookup uses " "
        // instead of the user name when isSharedFilter is true.
        Connection conn = singleton.getConnection ();
        boolean retValue = false;
        String owner = userName;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int isShared = dbfalse;
        if (isSharedFilter) {
            isShared = dbTrue;
            owner= " ";
        }
        // Only the configured table name is part of the SQL text; all caller values are bound as
        // parameters.
        String query = selectFilterExistCN + " IS_SHARED = ? AND OWNER = ? AND TARGET_TABLE = ? AND NAME = ?" ;
       try {
                stmt = conn.prepareStatement(query);	
                stmt.setInt(1, isShared);
                stmt.setString(2, owner);
                stmt.setString(3, targetTable);
                stmt.setString(4,filterName);	
                rs = stmt.executeQuery ();
                // count(*) always returns exactly one row, so the first row is read without
                // checking.
                rs.next ();
                retValue = rs.getInt(1)>0;
        } finally {
            // Statement and result set are closed, and the connection is handed back through
            // destroyConnection, even when the query throws.
            ResourceCloseUtil.closeDbResources(null , stmt, rs);
            singleton.destroyConnection( conn ) ;
        }
        return retValue;
    }
       /**
     * Checks if a filter exist
     * @param userName
     * @param isSharedFilter
     * @param filterName
     * @return true if exist otherwise false
     */
    public static boolean filterExists (String userName, String filterName, boolean isSharedFilter) throws Exception {
        Connection conn = singleton.getConnection ();
        boolean retValue = false;
        String owner = userName;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int isShared = dbfalse;
        if (isSharedFilter) {
            isShared = dbTrue;
            owner= " ";
        }
        // Without TARGET_TABLE, a filter of that name on any table counts as existing.
        String query = selectFilterExistCN + " IS_SHARED = ? AND OWNER = ? AND NAME = ?" ;
       try {
                stmt = conn.prepareStatement(query);	
                stmt.setInt(1, isShared);
                stmt.setString(2, owner);
                stmt.setString(3,filterName);	
                rs = stmt.executeQuery ();
                rs.next ();
                retValue = rs.getInt(1)>0;
        } finally {
            ResourceCloseUtil.closeDbResources(null , stmt, rs);
            singleton.destroyConnection( conn ) ;
        }
        return retValue;
    }

    
	/**
	 * Every table column becomes a display column in ascending order, in the order given.
	 */
	public static DisplayColumn[] getDisplayColumnsFromTableColumns(SqlFilterTableColumn[] tableCols){
		
		List retValue = new ArrayList (5);
		for(int i=0; i< tableCols.length; i++){
			retValue.add(createDisplayColumn(tableCols[i].getName(),DisplayColumnOrder.ascendingCN));
		}
		return (DisplayColumn[]) retValue.toArray(new DisplayColumn[retValue.size()]);
	}
	

    
    
    /**
     * queries the DB and returns the names of the filters that the user can run
     * @param userName - the creator of the private filters
     * @return the names of the filters that the user can run, shared ones marked with sharedCN
     */
    public static String[] getRunnableFilters (String userName, String targetTable) throws Exception {
        Connection conn = singleton.getConnection ();
        
        List retValue = new ArrayList (5);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        //the user can run all the shared filters and the filters he created, for the given table
        String query = selectRunnableFiltersCN + " (IS_SHARED = ? OR CREATOR = ?) AND TARGET_TABLE = ?";
        try {
            stmt = conn.prepareStatement(query);	
            stmt.setInt(1, dbTrue);
            stmt.setString(2,userName);
            stmt.setString(3, targetTable);
            rs = stmt.executeQuery ();
            while (rs.next()){
                // Column 1 is IS_SHARED and column 2 is NAME, as in selectRunnableFiltersCN. A
                // shared "Sales" is listed as "Sales (shared)".
                retValue.add(((rs.getInt(1)==dbTrue) ? (rs.getString(2) + SqlFilterMgr.sharedCN) : rs.getString(2)));
            }
        } finally {
            ResourceCloseUtil.closeDbResources(null , stmt, rs);
            singleton.destroyConnection( conn ) ;
        }
        return ((String[])retValue.toArray(new String[retValue.size()]));
    }




    /**
     * gets a condition for an sql from an operator and a value
     * @param operator
     * @param value
     */
    public static String getSqlCondition (String operator, String value, SqlFilterDataType type,  List bindParams) {
    	
        //remove quotes if there are some
       if (value.startsWith("'") && value.endsWith("'")){
            // One pair of surrounding single quotes is stripped: "'abc'" becomes "abc".
            value = value.substring(1, value.length()-1);
       }
       // Returns the SQL fragment to put after a column name. Each "?" adds exactly one entry to
       // bindParams, in order, so callers must bind the list in that order. Operators are compared
       // ignoring case.
       if ( operator.equalsIgnoreCase("contains")) {
           // "abc" is bound as "%abc%".
           bindParams.add("%"+value+"%");
           return " LIKE ?";
       } else
            if ( operator.equalsIgnoreCase("starts with")) {
                // "abc" is bound as "abc%".
                bindParams.add(value+"%");
                return " LIKE ?";
           } else
                if ( operator.equalsIgnoreCase("ends with")) {
                    // "abc" is bound as "%abc".
                    bindParams.add( "%"+value);
                    return " LIKE ?";
               } else
                   if ( operator.equalsIgnoreCase("equals")) {
                       // The value is bound as an object of the column's type; see getBindValue.
                       bindParams.add( getBindValue(value,type));
                       return " = ?";
                  } else
                     if ( operator.equalsIgnoreCase("like")) {
                         // The value is bound as given, so any wildcards the user typed take
                         // effect.
                         bindParams.add (value);
                         return " LIKE ?";
                     } else
                       if ( operator.equalsIgnoreCase("is null")) {
                           // No parameter is added for the null checks; the value is ignored.
                           return " IS NULL";
                       } else
                           if ( operator.equalsIgnoreCase("is not null")) {
                               return " IS NOT NULL";
                           } else
                                if ( operator.equalsIgnoreCase("not equals")) {
                                    bindParams.add( getBindValue(value,type));
                                    return " <> ?";	
                                } else  
                                    if ( operator.equalsIgnoreCase("less than")) {
                                        bindParams.add( getBindValue(value,type));
                                        return " < ?";
                                    } else
                                        if ( operator.equalsIgnoreCase("greater than")) {
                                            bindParams.add( getBindValue(value,type));
                                            return " > ?";	
                                        } else       
                                            if ( operator.equalsIgnoreCase("before")) {
                                                // Dates compare with < and >, bound as strings
                                                // converted to the database time zone.
                                                bindParams.add( getBindValue(value,type));
                                                return " < ?";
                                            } else
                                                if ( operator.equalsIgnoreCase("after")) {
                                                    bindParams.add( getBindValue(value,type));
                                                    return " > ?";	
                                                }else
                                                	if ( operator.equalsIgnoreCase("join")) {
														//The value is a column name, so it is not bound
														return " = " +value;	
                                               }
                                                      else {
										  	   				// Any other operator text is used as written, in
										  	   				// front of the placeholder.
										  	   				bindParams.add( getBindValue(value,type));
                                                            return operator+" ?";
                                                }                                                    

    }

        
    /**
     * queries the DB and returns the names of the shared filters the user created
     * @return the names of the user defined shared filters
     */
    public static String[] getUserDefinedSharedFilters (String userName,String targetTable) throws Exception {
        Connection conn = singleton.getConnection ();
        List retValue = new ArrayList (5);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Returns only shared filters that this user created for the table.
        String query = selectUserDefinedSharedFiltersCN + " IS_SHARED = ? AND CREATOR = ? AND TARGET_TABLE = ?";
        try {
        stmt = conn.prepareStatement(query);	
        stmt.setInt(1, dbTrue);
        stmt.setString(2,userName);
        stmt.setString(3, targetTable);
        rs = stmt.executeQuery ();
        while (rs.next()){
            retValue.add(rs.getString(1));
        }
        } finally {
            ResourceCloseUtil.closeDbResources(null , stmt, rs);
            singleton.destroyConnection( conn ) ;
        }
        return ((String[])retValue.toArray(new String[retValue.size()]));
    }


    /**
     * queries the DB and returns the names of the private filters the user created
     * @return the names of the user defined private filters
     */
    public static String [] getUserDefinedPrivateFilters (String userName, String targetTable) throws Exception {
        Connection conn = singleton.getConnection ();
        List retValue = new ArrayList (5);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Returns only private filters that this user created for the table.
        String query = selectUserDefinedPrivateFiltersCN + " IS_SHARED = ? AND CREATOR = ? AND TARGET_TABLE = ?";
        try {
            stmt = conn.prepareStatement(query);	
            stmt.setInt(1, dbfalse);
            stmt.setString(2,userName);
            stmt.setString(3, targetTable);
            rs = stmt.executeQuery ();
            while (rs.next()){
                retValue.add(rs.getString(1));
            }
        } finally {
            ResourceCloseUtil.closeDbResources(null , stmt, rs);
            singleton.destroyConnection( conn ) ;
        }
        return ((String[])retValue.toArray(new String[retValue.size()]));
    }
	

    
    /**
     * queries the DB and returns the names of the shared filters of the given table
     * @param targetTable - table the filters belong to
     * @return the names of the shared filters
     */
    public static String [] getUserRunnableSharedFilters (String targetTable) throws Exception{
        Connection conn = singleton.getConnection ();
        List retValue = new ArrayList (5);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        //the user can see only the shared filters
        String query = selectUserRunnableSharedFiltersCN + "IS_SHARED = ? and TARGET_TABLE = ?";
        try {
            stmt = conn.prepareStatement(query);	
            stmt.setInt(1, dbTrue);
            stmt.setString(2, targetTable);
            rs = stmt.executeQuery ();
            while (rs.next()){
                retValue.add(rs.getString(1));
            }
        } finally {
        ResourceCloseUtil.closeDbResources(null , stmt, rs);
            singleton.destroyConnection( conn ) ;
        }
        return ((String[])retValue.toArray(new String[retValue.size()]));
    }




	public static void initSqlFilterMgr (SqlFilterMgr _singleton, String filterTable, String filterColumns){
		
		filterTableName = filterTable;
		filterColumnNames = filterColumns;

        // Every prefix ends in "WHERE " so each method can append its own conditions. The table
        // and column names go into SQL text as given, not as bound values.
        selectEditableFiltersCN ="SELECT IS_SHARED, NAME FROM "+ filterTableName +" WHERE ";                                        
        selectRunnableFiltersCN ="SELECT IS_SHARED, NAME FROM "+ filterTableName +" WHERE ";
        selectSharedFiltersCN ="SELECT IS_SHARED, NAME FROM "+ filterTableName +" WHERE ";
        selectUserDefinedPrivateFiltersCN ="SELECT NAME FROM "+ filterTableName +" WHERE ";
        selectUserDefinedSharedFiltersCN ="SELECT NAME FROM "+ filterTableName +" WHERE ";
        selectUserRunnableSharedFiltersCN ="SELECT NAME FROM "+ filterTableName +" WHERE ";
        selectFilterExistCN ="SELECT count(*)  FROM "+ filterTableName +" WHERE ";
        // filterColumns is the column list that the subclass's createSqlFilter reads from the
        // result set.
        selectFilterCN ="SELECT "+filterColumnNames+" FROM "+ filterTableName +" WHERE "; 

        // The manager is shared by the whole class; calling this again replaces the table, queries
        // and manager for all callers.
        singleton =_singleton;
		
	}
    
    /**
     * creates a new SqlFilter object which represents the filter
	 * @param displayName, filter display name, might contain the "(shared)" addition, if not must be private.
	 * @param targetTable table in which to run the filter.
     *
     */

    public static SqlFilter loadFilterFromDb(String userName, String displayName, String targetTable) throws Exception {
        singleton.destroyConnection(singleton.getConnection ()) ;
        
        String filterName = displayName;
		boolean isSharedFilter = false;
        // "Sales (shared)" becomes name "Sales" with the shared flag set. Any name without the
        // suffix is treated as private.
        if (displayName.endsWith(sharedCN)) {
            filterName = displayName.substring (0,displayName.length()-sharedCN.length());
			isSharedFilter=true;
        }
		return loadFilterFromDb(userName , filterName, isSharedFilter, targetTable);
	}

    /**
     * creates a new SqlFilter object which represents the filter
	 * @param filterName, filter name.
	 * @param isShared, if the filter is "shared" or "private" for the given user.
	 * @param targetTable table in which to run the filter.
     *
     */
    public static SqlFilter loadFilterFromDb(String userName, String filterName, boolean isShared, String targetTable) throws Exception {
		SqlFilter retValue = null;

        Connection conn = null;
		
        // The existence check uses its own connection. A missing filter raises SqlFilterException
        // with message 0 before any load is tried.
        if (!filterExists (userName, filterName, targetTable, isShared)){
            throw new SqlFilterException (msg.get(0, filterName));
        }

        String owner = userName;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        int shared = dbfalse;
        if (isShared){
            shared = dbTrue;
            owner = " ";
        }

        String query =  selectFilterCN + " IS_SHARED = ? AND OWNER = ? AND TARGET_TABLE = ? AND NAME = ?" ;
        conn = singleton.getConnection () ;
        try {

            stmt = conn.prepareStatement(query);	
            stmt.setInt(1, shared);
            stmt.setString(2, owner);
            stmt.setString(3, targetTable);
            stmt.setString(4,filterName);
            rs = stmt.executeQuery ();
            // Moves onto the first matching row before handing the result set to createSqlFilter.
            rs.next ();
            retValue = singleton.createSqlFilter(rs);
        } finally {
            ResourceCloseUtil.closeDbResources(null , stmt, rs);
            singleton.destroyConnection( conn ) ;
        }
        return retValue;

	}



	/**
	 * Get object of appropriate type for binding into PreparedStatement.
	 * @param value String to be turned into object
	 * @param type SqlFilterDataType of the value
	 * @return object capable of being bound into PreparedStatement
	 */
	private static Object getBindValue(String value, SqlFilterDataType type) {
		// Switches on the int value because case labels must be constants, not SqlFilterDataType
		// instances.
		switch (type.value) {
			case SqlFilterDataType.stringEnumValCN:
				return value;

			case SqlFilterDataType.numberEnumValCN:
				return numberValueOf(value);

			case SqlFilterDataType.booleanEnumValCN:
				// Only "true" and "1" become TRUE. Any other string, including "TRUE" and "",
				// becomes FALSE.
				if (value.equals(trueCN)
				   || value.equalsIgnoreCase("1")) {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}

			case SqlFilterDataType.dateEnumValCN:
				return javaTimeToDbTime(value);

			case SqlFilterDataType.enumEnumValCN:
				// Enum values are bound as their numeric code.
				return numberValueOf(value);

			default:
				throw new EpiIllegalArgumentException("invalid type " + type);
		}
	}


	/**
	 * Tries the narrowest type first: "42" gives Integer, "3000000000" gives Long because it is
	 * past the int range, and "1.5" gives Double. Anything unparsable, null included, throws
	 * EpiIllegalArgumentException with message 3.
	 */
	private static Object numberValueOf(String value) {
		try {
			return Integer.valueOf(value);
		} catch (Exception e1) {
			try {
				return Long.valueOf(value);
			} catch (Exception e2) {
				try {
					return Double.valueOf(value);
				} catch (Exception e3) {
					throw new EpiIllegalArgumentException(Msg.def.get(3, value), e3);
				}
			}
		}
	}

	/**
	 * Converts the time string in local Java time zone to a time string in the JDBC connection time zone.
	 * It is expected that the format of the javsTime string will be yyyy-MM-dd HH:mm:ss
	 * @return the converted date string
	 */
	private static String javaTimeToDbTime(String javaTime) {
		try {
			//remove decimal point + zero if it is a date storad as a double
			if (javaTime.endsWith(".0")) {
				javaTime = javaTime.substring(0,javaTime.length()-2);
			}
			EpiSessionContext session = EpiSessionContext.getCurrentSession();
			// The session supplies the format. Parsing reads the value as local Java time, and the
			// result is formatted with the same pattern after conversion to database time.
			SimpleDateFormat sdf  = session.getDateFormat(DATE_FORMAT);

			// Get java Date object
			Date javaDate = sdf.parse(javaTime);

			// Convert to db time zone
			Date dbDate = session.javaTimeToDbTime(javaDate);

			// Format in the db time zone
			String dbDateString = sdf.format(dbDate);
			// Returned as a string, so it is bound as a string, not as a date.
			return dbDateString;

		} catch (ParseException e) {
			// A value that does not fit DATE_FORMAT throws EpiIllegalArgumentException with
			// message 2.
			throw new EpiIllegalArgumentException(Msg.def.get(2, javaTime, DATE_FORMAT), e);
		}
	}

    /**
     * Format date using DATE_FORMAT
     */
    public static String formatDbDate(Date javaDate) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe. It uses
        // the JVM default time zone, not the session's.
        SimpleDateFormat sdf  = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(javaDate);
    }

    /**
     * This method parses a string into a date using DATE_FORMAT.
     * An unchecked EpiIllegalArgumentException is thrown if the string cannot be parsed in the 
     * correct format.
     */
    public static Date parseDbDate(String dateString) {
        // SimpleDateFormat.parse(String) reads from the start and may ignore trailing text. It is
        // lenient by default, so out-of-range fields roll over.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        try {
            return sdf.parse(dateString);
        } catch (ParseException e) {
            String m = Msg.def.get(2, dateString, DATE_FORMAT);
            throw new EpiIllegalArgumentException(m,e);
        }
    }

}
