package mellano.epi.common.util;

import mellano.epi.common.util.sqlfilterdata.DisplayColumn;
import mellano.epi.common.util.sqlfilterdata.DisplayColumns;
import mellano.epi.common.util.sqlfilterdata.FilterCondition;
import mellano.epi.common.util.sqlfilterdata.FilterConditions;
import mellano.epi.common.util.sqlfilterdata.SqlFilterData;
import mellano.epi.common.util.sqlfilterdata.SqlFilterData_1_0Grammar;
import mellano.epi.common.util.sqlfilterdata.types.DisplayColumnOrder;
import mellano.epi.datamanager.EpiClob;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.datamanager.jdbc.SqlDialect;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.xml.Generator;
import mellano.epi.xml.Processor;
import mellano.epi.xml.internal.DoNothingEncoding;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The SqlFilter class defines a series of SQL conditions under which objects 
 * in the target table are to be displayed or used. A filter can be created 
 * from its parts or from a row of a filter table, and is persisted in that 
 * filter table. Changes made to this object are not persisted unless 
 * saveToDb() (or update() with writeToDbAtOnce set) is invoked.<P>
 * 
 * The filter table's name and its comma-separated column names are given 
 * to the constructors. The columns are used by position: objid, name, 
 * owner, target table, creator, data (the filter details as XML), 
 * view type and the shared flag.
 * 
 *@see SqlFilterMgr
 * */
public abstract class SqlFilter implements EntityResolver, Serializable {
    static final long serialVersionUID = 1L;

    /**
     * Name of the filter.
     * 
     */
    protected String name;
    
    /**
     * New name of the filter.  Used in update filter to keep the new filter name 
     */
    protected String newName;

    /**
     * New is_shared state of the filter.  Used in update filter to keep the new shared state 
     */
    protected boolean newIsShared;

    /**
     * Display name of the filter.
     */
    protected String displayName;

    /**
     * Target table for the filter, i.e., table to which the filter will be applied.
     */
    protected String table;

    /**
     * Unique Object ID for the filter.
     * 
     */
    protected String objid;

    /**
     * Determines whether the filter is shared.
     */
    protected boolean isShared;

    /**
     * Owner of the filter.
     */
    protected String owner;

    /**
     * Name of the person who created the filter.
     */
    protected String creator;

    /**
     * Filter details (conditions and display columns).
     */
    protected SqlFilterData filterData;

    /**
     * Specifies how the metrics are to be displayed (default/custom/all) to the user.
     * 
     */
    protected ViewType viewType;

    /**
     * Determines whether this filter object is "dirty" (i.e., not written to or in sync with the one saved in the database) or not.
     */
    protected boolean isDirty;

    /**
     * Default (apriori) encoding string.
     */
    protected static String defEncodingStr = new DoNothingEncoding().getEncoding();

    /**
     * Instance of a random number generator used.
     */
    protected static Random rand = new Random( System.currentTimeMillis() );

    /**
     * Name of the table containing persisted filters.
     */
    protected String filterTableName = null;

    /**
     * Comma-separated names of the columns of the filter table.
     */
    protected String filterColumnNames = null;

    /**
     * Built by init() from the filter table name and column list.
     */
    protected String insertFilterSQLCN = null;

    protected String deleteFilterCN = null;

    /**
     * Ends with "WHERE "; update() appends the conditions that select the row.
     */
    protected String updateFilterSQLCN = null;

    /**
     * Whether the SqlFilterData grammar has already been created.
     */
    protected static boolean isGrammarCreated = false;
    
    /**
     * Column types are cached across all instances under keys built by getColKey, so each target
     * table's metadata is read only once.
     */
    private static final Map colTypes = 
        JdkCompatibilityHelperFactory.get().createConcurrentHashMap();

    /**
     * Default constructor.
     */
    public SqlFilter() {
    }

    /**
     * Creates an SqlFilter from the current row of a filter table result set. It obtains the values of the columns by position.  The first column needs to have the objid in it.
     * @param rs The result set from which the SqlFilter will be created.
     */
    public SqlFilter( ResultSet rs, String filterTable, String filterColumns ) throws Exception {
        // The static flag makes sure the grammar is created only once, before any filter data is
        // parsed or built.
        if ( !isGrammarCreated ) {
            SqlFilterData_1_0Grammar.create();
            isGrammarCreated = true;
        }
        init( filterTable, filterColumns );
        // Columns are read by position, in the same order saveToDb binds them for the insert.
        objid = rs.getString( 1 );
        name = rs.getString( 2 );
        owner = rs.getString( 3 );
        table = rs.getString( 4 );
        creator = rs.getString( 5 );

        Processor processor = new Processor( false );
        // Resolving entities through this object lets the DTD load from a class resource.
        processor.setEntityResolver( this );
        String inXml = EpiClob.getString(rs, 6);

        // A stored DoNothingEncoding encoding declaration is replaced by the default encoding before parsing.
        filterData = (SqlFilterData)processor.process( fixXml( inXml ) );
        viewType = ViewType.valueOf(rs.getInt(7));
        // Only the value 1 means shared; any other value is read as private.
        isShared = ( rs.getInt( 8 ) == 1 ? true : false );
        displayName =  ( isShared ? name + " (shared)" : name );
        isDirty = false;
    }

    /**
     * Creates a new SqlFilter from the given values. The filter is marked dirty, i.e., it is not yet saved to the database.
     * 
     * @param userName Name of the user creating the filter.
     * @param filterName Name for the filter that is going to be created.
     * @param filterTargetTable Target table on which the filter is to be applied.
     * @param isFilterShared Defines if the filter is going to be a public filter (i.e., visible and accessible by all users) or not. If false, the filter will be private (i.e., available to only its creator).
     * @param filterConditions List of filter conditions that separates the result set.
     */
    public SqlFilter( String userName, String filterName, String filterTargetTable, boolean isFilterShared, FilterCondition filterConditions[], ViewType dispViewType, DisplayColumn[] columns, String filterTable, String filterColumns ) throws Exception {
        if ( !isGrammarCreated ) {
            SqlFilterData_1_0Grammar.create();
            isGrammarCreated = true;
        }
        init( filterTable, filterColumns );
        name = filterName;
        table = filterTargetTable;
        isShared = isFilterShared;
        creator = userName;
        viewType = dispViewType;
        if ( isShared ) {
            // A shared filter is stored with an owner of a single space. update() matches rows on
            // that same value, so both must stay consistent.
            owner = " ";
            displayName = filterName + " (shared)";
        } else {
            owner = creator;
            displayName = name;
        }
        setData( filterConditions, columns );
        isDirty = true;
    }

    /**
     * Creates a copy of this filter under the given name.
     */
    abstract public SqlFilter copy(String newFilterName) throws Exception;

    /**
     * Gets the default display columns.
     */
    abstract public DisplayColumn[] getDefaultDisplayColumns();
    
    abstract public DisplayColumn[] getHiddenDisplayColumns();
    
    abstract public FilterCondition[] getHiddenFilterConditions();

    /**
     * Gets a connection to work with. This method will be implemented by the derived type. Derived type should make sure that it will return this connection to the pool after the caller invokes it via the destroyConnection()
     * method.
     */
    abstract public Connection getConnection();

    /**
     * "Destroys" (e.g., puts it back) the connection gotten via the getConnection() method.
     */
    abstract public void destroyConnection( Connection conn );

    /**
     * Returns the JDBCConnector instance.
     */
    abstract public JdbcConnector getJdbcConnector();

    /**
     * Determines if given connection is valid (i.e., can it be used?).
     */
    abstract public boolean isConnectionValid( Connection conn );

    /**
     * Deletes current filter from its filter table and commits the transaction.
     */
    public boolean deleteFilter() throws Exception {
        Connection conn = null;
        try {
            conn = getConnection();
            // The row is deleted by creator, name, shared flag and target table, not by objid.
            boolean retVal = deleteFilter( this.name, this.table, this.isShared, this.filterTableName, this.creator, conn );
            return retVal;
        } finally {
            this.destroyConnection( conn );
        }
    }

    /**
     * Deletes the filter with the passed values from the filter table and commits the transaction.
     * @param filterName Name of the filter.
     * @param targetTable Target table that the filter is associated with.
     * @param isShared Determines if the filter being sought is shared or not.
     * @param userName Current user name
     * @param conn Connection to be used to delete the filter.
     */
    public static boolean deleteFilter( String filterName, String targetTable, boolean isShared, String filterTableName, String userName, Connection conn ) throws Exception {
        PreparedStatement stmt = null;
        int shared = ( isShared ? 1 : 0 );

        String query = "DELETE FROM " + filterTableName + " WHERE CREATOR = ?" + " AND NAME = ? AND IS_SHARED = ?" + " AND TARGET_TABLE = ?";
        try {
            stmt = conn.prepareStatement( query );
            stmt.setString( 1, userName );
            stmt.setString( 2, filterName );
            stmt.setInt( 3, shared );
            stmt.setString( 4, targetTable );
            stmt.executeUpdate();
            // Committing here commits any earlier uncommitted work on the same connection as well.
            conn.commit();
        } finally {
            closeStatement( stmt );
        }
        // Returns true even when no row matched; failures show up only as exceptions.
        return true;
    }

    /**
     * Executes an SqlFilter on the table and obtains a result set.
     * 
     * @param validateConditions Determines whether the conditions are to be validated before they are applied to the filter. If the conditions are invalid, a null result set is returned.
     */
    public ResultSet execute( boolean validateConditions ) throws Exception {
        ResultSet retValue = null;
        DisplayColumn[] dispCols = SqlFilterMgr.emptyDisplayColumnsArray;
        DisplayColumn[] hiddenDispCols = SqlFilterMgr.emptyDisplayColumnsArray;
        FilterCondition[] conditions = SqlFilterMgr.emptyFilteConditionArray;
        StringBuffer sqlBuffer = new StringBuffer( 100 );
        // We need to provide a "ORDER BY <columns>" statement at the end of the query since we might need to sort some of the columns.
        boolean sortingIsRequired = false;

        // The base isValidConditions() always returns false, so with validation requested this
        // returns null unless a subclass overrides it.
        if ( validateConditions && !isValidConditions() ) {
            return retValue;
        }

        sqlBuffer.append( "SELECT DISTINCT " );
        dispCols = getDisplayColumns();
        for ( int i = 0; i < dispCols.length; i++ ) {
            sqlBuffer.append( dispCols[i].getName() + "," );
            if ( dispCols[i].getOrder() != DisplayColumnOrder.noneCN ) {
                sortingIsRequired = true;
            }
        }
        
        hiddenDispCols = getHiddenDisplayColumns();
        //create the hidden fields for the filter
        for ( int i = 0; i < hiddenDispCols.length; i++ ) {
            //Handle expressions.
            boolean duplicate = false;
            // A hidden column that is also displayed gets an alias so the result columns stay
            // distinct; for example, STATUS becomes "STATUS as STATUSExpr".
            for( int j = 0; j < dispCols.length && !duplicate; j++ ) {
                if(dispCols[j].getName().equalsIgnoreCase(hiddenDispCols[i].getName())) {
                    duplicate = true;
                }
            }
            if(duplicate) {
                sqlBuffer.append( hiddenDispCols[i].getName() + " as " + hiddenDispCols[i].getName() + "Expr,");
            } else {
                sqlBuffer.append( hiddenDispCols[i].getName() + ",");
            }
        }
        
        // Turns the trailing comma of the select list into a space.
        if ( sqlBuffer.toString().endsWith( "," ) ) {
            sqlBuffer.setCharAt( sqlBuffer.length() - 1, ' ' );
        }
        
        sqlBuffer.append( " FROM " + table );

        List bindParams = new ArrayList();
        conditions = getConditions();
        // Conditions are appended back to back; each condition supplies its own brackets and
        // logical operator in getSqlText, and no AND is added between them.
        if ( conditions.length != 0 ) {
            sqlBuffer.append( " WHERE " );
            for ( int i = 0; i < conditions.length; i++ ) {
                sqlBuffer.append( getSqlText( conditions[i], bindParams ) );
            }
        }
        
        FilterCondition[] hiddenConditions = getHiddenFilterConditions();
        if( hiddenConditions != null && hiddenConditions.length > 0) {
            // Hidden conditions follow the user's conditions with an AND, or start the WHERE
            // clause when there are none.
            if (conditions.length == 0) {
                sqlBuffer.append(" WHERE ");
            } else {
                sqlBuffer.append(" AND " );
            }
           
            for( int i = 0 ; i < hiddenConditions.length ; i ++ ) {
                sqlBuffer.append(getSqlText( hiddenConditions[i], bindParams ) );
            }
        }

        // Now check to see if we need to sort some of the columns; if yes, add it to the SQL
        if ( sortingIsRequired ) {
            // Format of the sorting: 1) ORDER BY 2) col1,col2,... 3) ASC or 4) DESC
            sqlBuffer.append( " ORDER BY " );
            // The sort keys follow the display column order; ascending columns get no keyword
            // because ascending is the SQL default.
            for ( int i = 0; i < dispCols.length; i++ ) {
                if ( dispCols[i].getOrder() == DisplayColumnOrder.ascendingCN ) {
                    sqlBuffer.append( dispCols[i].getName() + "," );
                } else if ( dispCols[i].getOrder() == DisplayColumnOrder.descendingCN ) {
                    sqlBuffer.append( dispCols[i].getName() + " DESC," );
                }
            }

            if ( sqlBuffer.toString().endsWith( "," ) ) {
                sqlBuffer.setCharAt( sqlBuffer.length() - 1, ' ' );
            }
        }
        // The connection is handed back only when preparing or running the query fails. On success
        // it stays in use by the returned ResultSet.
        Connection conn = getConnection();
        try {
            PreparedStatement pStmt = conn.prepareStatement( sqlBuffer.toString() );
            int n = bindParams.size();
            // JDBC parameters are 1-based, and bindParams holds the values in the order their
            // placeholders were appended.
            for(int i=0; i<n;++i) {
                Object param = bindParams.get( i );
                pStmt.setObject( i+1, param );
            }            
            retValue = pStmt.executeQuery();
        } catch ( SQLException e ) {
            destroyConnection( conn );
            throw e;
        }
        return retValue;
    }

    /**
     * Determines whether the current user has filters of the given/current name already.
     */
    public boolean filterExists() throws Exception {
        // Checks for the current name, not newName.
        return SqlFilterMgr.filterExists( creator, name, table, isShared );
    }

    /**
     * Returns the conditions of this filter.
     * 
     */
    public FilterCondition[] getConditions() throws Exception {
        // A null filterData gives an empty array.
        Collection retValue = Collections.EMPTY_LIST;

        if ( filterData != null ) {
            retValue = filterData.getFilterConditions().getFilterCondition();
        }
        return (FilterCondition[]) retValue.toArray( new FilterCondition[retValue.size()] );
    }

    /**
     * Returns the name of the creator of the filter.
     */
    public String getCreator() {
        return creator;
    }

    /**
     * Returns the display columns, i.e., the columns to be displayed to the user.
     * 
     */
    public DisplayColumn[] getDisplayColumns() throws Exception {
        Collection retValue = Collections.EMPTY_LIST;

        // Custom views use the stored columns, default views use the subclass's defaults, and any
        // other view type uses every filterable column of the target table.
        if ( viewType == ViewType.customCN ) {
            retValue = filterData.getDisplayColumns().getDisplayColumn();
            return (DisplayColumn[]) retValue.toArray( new DisplayColumn[retValue.size()] );
        } else if ( viewType == ViewType.defaultCN ) {
            return getDefaultDisplayColumns();
        } else {
            return SqlFilterMgr.getDisplayColumnsFromTableColumns( getTableCols() );
        }
    }

    /**
     * Gets the display name of the filter.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the name of the filter.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the owner of the filter.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Returns the target table of the filter.
     */
    public String getTable() {
        return table;
    }

    /**
     * Returns the filterable columns of the target table.
     */
    public SqlFilterTableColumn[] getTableCols() throws Exception {
        List retValue = new ArrayList();
        ResultSetMetaData rsmd = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = this.getConnection();
            // The condition matches no rows, so the query only yields column metadata. Closing the
            // statement also closes its result set.
            stmt = conn.prepareStatement( "select * from " + table + " where 1=0" );
            ResultSet rs = stmt.executeQuery();
            rsmd = rs.getMetaData();
            for ( int i = 1; i <= rsmd.getColumnCount(); i++ ) {
                String colName = rsmd.getColumnName( i );
                int colDataType = rsmd.getColumnType( i );
                // The column precision is used as the column size.
                int colSize = rsmd.getPrecision( i );
                if ( SqlFilterTableColumn.isFilterableType( colDataType ) ) {
                    retValue.add( new SqlFilterTableColumn( colName, colDataType, colSize ) );
                }
            }
        } finally {
            closeStatement( stmt );
            this.destroyConnection( conn );
        }
        return (SqlFilterTableColumn[]) retValue.toArray( new SqlFilterTableColumn[retValue.size()] );
    }

    /**
     * Returns the target table on which the filter will be applied.
     */
    public String getTargetTable() {
        return table;
    }

    /**
     * Obtains the type of the view of the filter object: <code>myViewType=anSqlFilter.getViewType();</code>
     */
    public ViewType getViewType() {
        return viewType;
    }

    /**
     * Determines if the current filter is editable by the user.
     * 
     * @param userName Name of the user.
     */
    public boolean isEditable( String userName ) {
        // The comparison ignores case; creator must not be null.
        return creator.equalsIgnoreCase( userName );
    }

    /**
     * Determines if the filter is shared, i.e., visible and accessible to all users.
     */
    public boolean isShared() {
        return isShared;
    }

    /**
     * Validates the filter conditions specified for the filter. Unless overridden by derived classes, no conditions are valid.
     */
    public boolean isValidConditions() {
        return false;
    }

    /**
     * Returns values of (almost) all the member variable to help debugging.
     */
    @Override
    public String toString() {
        return "Filter Details:***************************\n" + "objid : " + objid + "\n" + "name : " + this.name + "\n" + "display name :" + this.displayName + "\n" + "table : " + this.table + "\n" + "owner : " + this.owner + "\n" + "creator : " + this.creator + "\n" + "isshared : " + this.isShared + "\n" + "ViewType : " + this.viewType + "\n" + "Data : " + this.filterData + "\n***************************";
    }

    @Override
    public InputSource resolveEntity( String publicId, String systemId ) {
        // Only this one DTD system id is resolved here, by loading the file name after the last
        // slash as a resource relative to this class. Any other id returns null.
        if ( systemId.equals( "http://www.vendor.example/DTD/SqlFilterData_1_0.dtd" ) ) {
            int lastSlashIdx = systemId.lastIndexOf( '/' );
            String fileTail = systemId.substring( lastSlashIdx + 1 );
            try {
                return ( new InputSource( SqlFilter.class.getResourceAsStream( fileTail ) ) );
            } catch ( Exception e ) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Saves the filter to the database.
     * 
     * @return True if there was nothing to save, otherwise the result of executing the statement.
     */
    public boolean saveToDb() throws Exception {
        boolean retValue = false;
        String filterDataStr = null;
        PreparedStatement pstmt = null;
        Connection conn = null;
        // if this object isn't dirty, nothing to do!
        if( !isDirty ) {
            return true;
        }
        // For an existing row, update() must run before name and shared are replaced, because its
        // WHERE clause still needs the old values. setName and setShared then mark the filter
        // dirty again, so it stays dirty after an update.
        if ( filterExists() ) {
            retValue = update();
            setName(newName);
            setShared(newIsShared);
        } else {
            // A new filter takes newName and newIsShared before the insert, so both must be set
            // first or the filter is saved with a null name and as private.
            setName(newName);
            setShared(newIsShared);
            String query = this.insertFilterSQLCN;
            try {
                // Without filter data, a null CLOB is written.
                if ( filterData != null ) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    PrintStream ps = new PrintStream( bos );
                    Generator generator = new Generator();
                    generator.generate( filterData, ps );
                    filterDataStr = bos.toString();
                }
                conn = getConnection();
                pstmt = conn.prepareStatement( query );
                pstmt.setString( 1, this.getObjid() );
                pstmt.setString( 2, name );
                pstmt.setString( 3, owner );
                pstmt.setString( 4, table );
                pstmt.setString( 5, creator );
                EpiClob.setClob(filterDataStr, pstmt, 6);
                pstmt.setInt( 7, viewType.value );
                pstmt.setInt( 8, isShared ? 1 : 0 );
                // For an INSERT, execute() returns false because the result is an update count, so
                // a successful insert returns false here.
                retValue = pstmt.execute();
                conn.commit();
            } finally {
                this.closeStatement( pstmt );
                this.destroyConnection( conn );
                // Cleared in the finally block, so the filter is no longer dirty even when the
                // insert throws.
                isDirty = false;
            }
        }
        return retValue;
    }

    /**
     * Replaces the filter conditions with the given ones.
     * @param filterConditions The new conditions of the filter.
     */
    public void setConditions( FilterCondition filterConditions[] ) throws Exception {
        FilterConditions dataConditions = new FilterConditions();
        for ( int i = 0; i < filterConditions.length; i++ ) {
            dataConditions.addFilterCondition( filterConditions[i] );
        }
        // filterData must already exist; this replaces only its conditions.
        filterData.setFilterConditions( dataConditions );
        isDirty = true;
    }

    /**
     * Adds the given (filter) display columns to this filter.
     * 
     * @param viewType Defines if the filter is going to use the defaults (e.g., when the user implicitly defines the display), specify the fields to be displayed (i.e., custom), or show all the fields.
     * @param filterDisplayCols The columns contained in the filter.
     */
    public void setDisplayColumns( ViewType viewType, DisplayColumn[] filterDisplayCols ) {
        DisplayColumns dataCols = new DisplayColumns();
        // Only a custom view keeps the given columns; other view types store an empty column list.
        if ( viewType == ViewType.customCN ) {
            for ( int i = 0; i < filterDisplayCols.length; i++ ) {
                dataCols.addDisplayColumn( filterDisplayCols[i] );
            }
        }
        filterData.setDisplayColumns( dataCols );
        this.viewType = viewType;
        isDirty = true;
    }

    /**
     * Specifies the view type of this filter.
     */
    public void setViewType( ViewType viewType ) {
        // Switching the view type always clears any custom display columns.
        setDisplayColumns( viewType, SqlFilterMgr.emptyDisplayColumnsArray );
    }

    /**
     * Sets the name of this filter to the given name.
     */
    public void setName( String filterName ) {
        this.name = filterName;
        this.displayName = ( isShared ? this.name + " (shared)" : this.name );
        isDirty = true;
    }

    /**
     * Specifies whether this filter is private to the owner or shared with the world. Note, however, that this does not affect the persistent copy yet.
     * 
     * @param shared Determines whether the filter is shared or private.
     */
    public void setShared( boolean shared ) {
        this.isShared = shared;
        if ( shared ) {
            // Same owner rule as the constructor: a single space when shared, otherwise the
            // creator.
            owner = " ";
            this.displayName = this.name + " (shared)";
        } else {
            owner = this.creator;
            this.displayName = this.name;
        }
        isDirty = true;
    }

    /**
     * Updates the data in the filter.
     * 
     * @param filterConditions Conditions that are to be applied to the SqlFilter.
     * @param viewType Defines whether only the specified or the default columns of the results will be displayed, or all don't cares.
     * @param displayCols Specifies the columns to be displayed when the results set is displayed.
     */
    public boolean update( FilterCondition[] filterConditions, ViewType viewType, DisplayColumn[] displayCols, boolean writeToDbAtOnce ) throws Exception {
        boolean retValue = false;
        this.viewType = viewType;
        setData( filterConditions, displayCols );
        if(writeToDbAtOnce) {
            // When writeToDbAtOnce is false, only the in-memory filter changes and false is
            // returned.
            retValue = update();
        }
        return retValue;
    }

    /**
     * Closes a database statement handle.
     * 
     * @param stmt Statement handle that is to be closed.
     * @return True if successful, false otherwise.
     */
    protected static boolean closeStatement( Statement stmt ) {
        try {
            if ( stmt != null ) {
                stmt.close();
            }
        } catch ( SQLException e ) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Gets the Object ID for this filter. If no Object ID has been assigned yet, a new one is obtained. Note that an ID will be persisted only when the object is saved to the database.
     */
    protected String getObjid() throws Exception {
        // The id is fetched from the connector on first use and kept. It reaches the database only
        // when the filter is saved.
        if ( this.objid == null ) {
            this.objid = this.nextFilterObjid();
        }
        return this.objid;
    }

    /**
     * Generates the SQL to be applied to the given table column.
     * 
     * @param condition Filter condition that is to be used (for generating the query).
     */
    protected String getSqlText( FilterCondition condition, List bindParams ) throws Exception {
        // The dialect is looked up for each condition. Any failure leaves it null, and the column
        // name is then used as is.
        SqlDialect sqlDialect = null;
        Connection conn = null;
        try {
            conn = getConnection();
            sqlDialect = JdbcConnector.getSqlDialect( conn );
        } catch ( Exception e ) {
        } finally {
            destroyConnection( conn );
        }

        StringBuffer retValue = new StringBuffer( 20 );

        retValue.append( ( condition.getOpenBracket() != null ? " " + condition.getOpenBracket() : " " ) );

        if ( sqlDialect != null ) {
            // The "before" and "after" operators let the dialect build the left-hand side around
            // the column; every other operator uses the bare column name.
            if ( condition.getOperator().equalsIgnoreCase( "before" ) ) {
                sqlDialect.sqlFilterBuildLHSBeforeOp( retValue, condition.getColName() );
            } else if ( condition.getOperator().equalsIgnoreCase( "after" ) ) {
                sqlDialect.sqlFilterBuildLHSAfterOp( retValue, condition.getColName() );
            } else {
                retValue.append( condition.getColName() );
            }
        } else {
            retValue.append( condition.getColName() );
        }

        // Values collected in bindParams are bound later in execute(), in the same order as the
        // text built here.
        retValue.append( SqlFilterMgr.getSqlCondition( condition.getOperator(), condition.getValue(), getSqlFilterDataType( condition.getColName() ), bindParams ) );
        retValue.append( ( condition.getCloseBracket() != null ? " " + condition.getCloseBracket() : " " ) );
        retValue.append( ( condition.getLogicalOperator() != null ? " " + condition.getLogicalOperator() : " " ) );
        return retValue.toString();
    }

    private void init( String filterTable, String filterColumns ) {
        this.filterTableName = filterTable;
        this.filterColumnNames = filterColumns;
        // The insert has exactly eight placeholders, so filterColumns must name eight columns in
        // the positional order that saveToDb binds.
        this.insertFilterSQLCN = "INSERT INTO " + filterTableName + " (" + this.filterColumnNames + ") VALUES (?,?,?,?,?,?,?,?)";
        this.deleteFilterCN = "DELETE FROM " + filterTableName + " WHERE ";
        // The update lists its column names directly and ends with "WHERE ", which update()
        // completes with its match conditions.
        this.updateFilterSQLCN = "UPDATE " + filterTableName + " SET OBJID = ?, NAME = ?, OWNER = ?," + " TARGET_TABLE = ?, CREATOR = ?, DATA = ?," + " VIEW_TYPE = ?, IS_SHARED = ? WHERE ";
    }

    /**
     * Retrieves the next filter object id from the database/table.
     */
    private String nextFilterObjid() throws Exception {
        JdbcConnector jdbcConn = getJdbcConnector();
        return jdbcConn.getNextObjid( filterTableName );
    }

    /**
     * Sets the data in the filter.
     * 
     * @param conditions Conditions that are to be applied to the SqlFilter.
     * @param columns Specifies the columns to be displayed when the results set is displayed.
     */
    private void setData( FilterCondition[] conditions, DisplayColumn[] columns ) throws Exception {
        // This always replaces the filter data with a new object built from the given arrays.
        filterData = new SqlFilterData();
        FilterConditions dataConditions = new FilterConditions();
        DisplayColumns dataCols = new DisplayColumns();

        for ( int i = 0; i < conditions.length; i++ ) {
            dataConditions.addFilterCondition( conditions[i] );
        }
        for ( int i = 0; i < columns.length; i++ ) {
            dataCols.addDisplayColumn( columns[i] );
        }

        filterData.setFilterConditions( dataConditions );
        filterData.setDisplayColumns( dataCols );
        isDirty = true;
    }

    /**
     * Updates the database with values from this object.
     */
    protected boolean update() throws Exception {
        boolean retValue = false;
        String filterDataStr = null;
        PreparedStatement pstmt = null;
        Connection conn = null;

        // Generate update statement for a filter that is shared or private
        int shared = 0;
        // This local shadows the owner field and is rebuilt from creator and isShared, so it
        // matches the owner value written for the row's current shared state.
        String owner = creator;
        if ( isShared ) {
            shared = 1;
            owner = " ";
        }

        // The WHERE part matches the stored row by its current name and shared state, while the
        // SET part writes newName and newIsShared. For example, turning private filter "A" of
        // creator "u" into shared "B" matches IS_SHARED=0, OWNER='u', NAME='A' and sets NAME='B',
        // OWNER=' ', IS_SHARED=1.
        String query = this.updateFilterSQLCN + " IS_SHARED = ? AND OWNER = ? AND TARGET_TABLE = ? AND NAME = ?";

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream( bos );
            Generator generator = new Generator();
            generator.generate( filterData, ps );
            filterDataStr = bos.toString();
            conn = getConnection();
            pstmt = conn.prepareStatement( query );
            // When no objid is set, a new one is fetched and written over the row's OBJID.
            pstmt.setString( 1, this.getObjid() );
            pstmt.setString( 2, newName );
            pstmt.setString( 3,newIsShared ? " " : creator );
            pstmt.setString( 4, table );
            pstmt.setString( 5, creator  );
            EpiClob.setClob(filterDataStr, pstmt, 6);
            pstmt.setInt( 7, viewType.value );
            pstmt.setInt( 8, newIsShared ? 1 : 0 );
            pstmt.setInt( 9, shared );
            pstmt.setString( 10, owner );
            pstmt.setString( 11, table );
            pstmt.setString( 12, name );            
            
            retValue = pstmt.execute();
            conn.commit();
        } finally {
            this.closeStatement( pstmt );
            this.destroyConnection( conn );
        }
        return retValue;
    }

    /**
     * @return the new name of the filter
     */
    public String getNewName() {
        return newName;
    }

    /**
     * @param newName the new name of the filter
     */
    public void setNewName(String newName) {
        this.newName = newName;
    }

    /**
     * @return the new shared state of the filter
     */
    public boolean isNewIsShared() {
        return newIsShared;
    }

    /**
     * @param newIsShared the new shared state of the filter
     */
    public void setNewIsShared(boolean newIsShared) {
        this.newIsShared = newIsShared;
    }
    
    // Replaces a DoNothingEncoding encoding declaration with the default encoding.
    private StringBuffer fixXml( String inXml ) {
        // The value is replaced between its quotes, so both quotes are kept. For example,
        // encoding="mellano.epi.xml.internal.DoNothingEncoding" becomes encoding="" with
        // defEncodingStr between the quotes. inXml must not be null.
        int i = inXml.indexOf("encoding=\"mellano.epi.xml.internal.DoNothingEncoding");
        if( i > -1 ) {
            int firstCh = inXml.indexOf('"', i);
            firstCh++;
            int secondCh = inXml.indexOf('"', firstCh);
            StringBuffer buf = new StringBuffer(inXml.substring(0, firstCh));
            buf.append(defEncodingStr);
            buf.append(inXml.substring(secondCh));
            return buf;
        }
        return new StringBuffer( inXml );
    }

    /**
     * retrives the sql filter data type for specified coloumn in this table  
     * 
     * @param colName the column name
     * @return the column type
     * @throws Exception
     * @throws EpiIllegalStateException if its impossible to detect the type 
     * of the column
     */
    private SqlFilterDataType getSqlFilterDataType(String colName)
        throws Exception {
        
        String key = getColKey( colName );
        SqlFilterDataType dataType = 
            (SqlFilterDataType)colTypes.get(key);
        // On a miss, every filterable column of the table is loaded and cached in one pass. A
        // column that isn't filterable is never cached, so asking for it always ends in the
        // exception below.
        if ( dataType == null ) {
            // this column type was not registered yet
            // load all table meta data and cache it
            SqlFilterTableColumn[] columns = getTableCols();
            for(int i=0; i<columns.length; ++i) {
                colTypes.put( getColKey(columns[i].getName()), 
                    columns[i].getType() );
            }            
            dataType = (SqlFilterDataType)colTypes.get( key );
            if ( dataType == null ) {
                // couldn't detect dataType for that col for some reason
                throw new EpiIllegalStateException(
                    Msg.def.get( 4, 
                    colName, getTable() ) );
            }
        }
        return dataType;
    }
    
    /**
     * Only the column part is upper-cased, so "ORDERS" and "qty" give "ORDERS@QTY", while the
     * table part stays case-sensitive.
     */
    private String getColKey( String colName ) {
        StringBuffer b = new StringBuffer();
        b.append( table ); b.append( "@" ); b.append( colName.toUpperCase() );
        return b.toString(); 
    }
}
