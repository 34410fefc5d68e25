package mellano.bpm.monitor;

import mellano.bpm.DbUtil;
import mellano.epi.common.util.PropertiesPrefSection;
import mellano.epi.datamanager.EpiClob;
import mellano.epi.datamanager.jdbc.JdbcConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** 
 * MonitorPrefSection is a utility class that allows to save user related preferences to the DB
 */
public class MonitorPrefSection extends PropertiesPrefSection implements Serializable {
    static final long serialVersionUID = 1L;
    
    /**
     * The key of the preference property to indicate whether to ask about exceeded grid size limit. Note that the value will also consists of the user's choice upon confirming the dialog
    */
    public static final String USR_PREF_GRID_SIZE_EXCEED_DLG_BOOL_KEY = "USR_PREF_GRID_SIZE_EXCEED_DLG_BOOL_KEY";
    
    /**
     * The key of the preference property to indicate what is the Grid Size
     */
    public static final String USR_PREF_GRID_SIZE_INT_KEY ="USR_PREF_GRID_SIZE_INT_KEY";     
    
    /**
    ** The key for a preference value indicating the title of the detailed property sheet panel.
    */
    public static final String USR_PREF_DETAILED_TITLE = "USR_PREF_DETAILED_TITLE";
    
    /**
    ** The key for a preference value indicating the default format to use when displaying a date.
    */
    public static final String USR_PREF_DATE_FORMAT_KEY = "USR_PREF_DATE_FORMAT_KEY";    
    
    /**
     * The key of the preference property to indicate the list of saved filters
     */
    public static final String USR_PREF_RECOVERY_FILTER = "USR_PREF_RECOVERY_FILTER";     
    
    /**
     * The key of the preference property to indicate the Server Timeout
     */
    public static final String USR_PREF_SERVER_TIMEOUT = "USR_PREF_SERVER_TIMEOUT";
    
  /**
   * The key of the preference property to indicate the user's Browse History search criteria
   */
    public static final String USR_PREF_BROWSE_TYPE = "USR_PREF_BROWSE_TYPE";
    public static final String USR_PREF_BROWSE_OPERATOR = "USR_PREF_BROWSE_OPERATOR";
    public static final String USR_PREF_BROWSE_STATUS = "USR_PREF_BROWSE_STATUS";    
    public static final String USR_PREF_BROWSE_TRIGGERED = "USR_PREF_BROWSE_TRIGGERED";    
    
    
        /** 
      * The key of the preference property to indicate whether background color for a Step Instance with a FINISHED status should be added to the look and feel
   */
    public static final String USR_PREF_STEP_BGC_FINISHED = "USR_PREF_STEP_BGC_FINISHED";    
    /** 
      * The key of the preference property to indicate whether background color for a Step Instance with a STARTED status should be added to the look and feel
   */
    public static final String USR_PREF_STEP_BGC_STARTED = "USR_PREF_STEP_BGC_STARTED";    
    /** 
      * The key of the preference property to indicate whether background color for a Step Instance with a AVAILABLE status should be added to the look and feel
   */
    public static final String USR_PREF_STEP_BGC_AVAILABLE = "USR_PREF_STEP_BGC_AVAILABLE";    
    /** 
      * The key of the preference property to indicate whether background color for a Step Instance with a UNREACHED status should be added to the look and feel
   */
    public static final String USR_PREF_STEP_BGC_UNREACHED = "USR_PREF_STEP_BGC_UNREACHED";        
    
    
    
    public static final String USR_PREF_PROC_BGC_COMPLETE = "USR_PREF_PROC_BGC_COMPLETE";    
    public static final String USR_PREF_PROC_BGC_ACTIVE = "USR_PREF_PROC_BGC_ACTIVE";    
    public static final String USR_PREF_PROC_BGC_UNREACHED = "USR_PREF_PROC_BGC_UNREACHED";       
    
    /**
     * SQL for the preferences table insert
     */
    private static String insertPrefsSQLCN = "INSERT INTO table_bpm_mon_prefs (objid, user_name, data) VALUES(?,?,?)";

    /**
     * SQL for the preferences table update
     */
    private static String updatePrefsSQLCN = "UPDATE table_bpm_mon_prefs SET DATA = ? WHERE USER_NAME = ?";
    
    /**
     * SQL for the preferences table select
     */    
    private static String selectPrefsSQLCN = "SELECT objid, user_name, data FROM table_bpm_mon_prefs WHERE USER_NAME = ?";
    
    /**
     * SQL for the preferences table exists
     */  
    private static String existsPrefsSQLCN = "SELECT COUNT(*) FROM table_bpm_mon_prefs WHERE USER_NAME = ?";
    
    /** 
     * Constructor
     * @param userName user name
     */
    public MonitorPrefSection(String userName) {
        // The user name is the row key: every query matches it against USER_NAME.
        super(userName);
    }
    
    /**
     * Returns the user name
     * @return String user name
     */
    public String getUserName() {
        // name is the inherited field set from the constructor argument.
        return name;
    }
    
    
    /**
     * Loads from DB a row related to the given user name
     * @param name user name
     */ 
    public static MonitorPrefSection loadFromDb(String name) throws Exception {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        String data = null;
        // This starts with empty properties, so a missing row or no connection yields an empty
        // section, never null.
        MonitorPrefSection retVal = new MonitorPrefSection(name);
        try {

            conn = DbUtil.getConnection();
            if (conn != null) {
                pStmt = conn.prepareStatement(selectPrefsSQLCN);
                pStmt.setString(1, name);
                rs = pStmt.executeQuery();
                // Only the first matching row is read; any other rows for the same user are
                // ignored.
                if (rs.next()) {
                   
                    data = EpiClob.getString(rs, 3);
                    // The column holds the text written by Properties.store in saveToDb or update,
                    // so load restores the same keys.
                    ByteArrayInputStream bis = new ByteArrayInputStream(data.getBytes());
                    retVal.prefProps.load(bis);
                }
            }

        } finally {
            // This runs on success and on failure, releasing whatever was opened.
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
        
        return retVal;
    }
   
    
    
    /**
     * Check existence of a row related to the given user name
     */
    public boolean existsInDb() throws Exception {
    Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        // The result stays false when no connection is available.
        boolean retVal = false;
        try {

            conn = DbUtil.getConnection();
            if (conn != null) {
                pStmt = conn.prepareStatement(existsPrefsSQLCN);
                pStmt.setString(1, name);
                rs = pStmt.executeQuery();
                // COUNT(*) always returns exactly one row, so the result of next() needs no check.
                rs.next();
                retVal = rs.getInt(1) > 0;
            }

        } finally {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
        
        return retVal;
    }    
    
    
    
    /**
     * Writes to DB a row related to this object
     */      
    public boolean saveToDb() throws Exception {
        boolean retValue = false;

        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        // Existence is checked on its own connection before the write. An existing row is
        // overwritten, otherwise a new row is inserted.
        if(existsInDb()) {
            update();
        } else {
            try {
                conn = DbUtil.getConnection();
                if (conn != null) {
                    pStmt = conn.prepareStatement(insertPrefsSQLCN);
                    // Each inserted row gets a fresh objid from the table's sequence.
                    pStmt.setString(1, nextPrefObjid());
                    pStmt.setString(2, name);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Writes every property in Properties text form with no header comment;
                    // loadFromDb reads this back.
                    prefProps.store(bos, null);
                    // Parameter 3 is the data column, following the objid, user_name, data order
                    // of the insert.
                    EpiClob.setClob(bos.toString(), pStmt, 3);
                    retValue = pStmt.execute();
                    // The explicit commit keeps the row when the connection does not auto-commit.
                    conn.commit();
                }
            } finally {
                DbUtil.closeDbResources(conn, pStmt, rs);
            }
        }

        return retValue;
    }    
    
    
    /**
    ** Writes to DB updating the values of an existing row
    */      
    private void update() throws Exception {

        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {
            conn = DbUtil.getConnection();
            if (conn != null) {                
                pStmt = conn.prepareStatement(updatePrefsSQLCN);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                prefProps.store(bos, null);
                // Parameter 1 is DATA and 2 is USER_NAME, matching the order in updatePrefsSQLCN.
                // This replaces the whole stored text.
                EpiClob.setClob(bos.toString(), pStmt, 1);                
                pStmt.setString(2, name);
                pStmt.execute();
                conn.commit();
            }
        } finally {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }

    }    
    
    
    /**
    ** Generates new objid for inserting actual preferences rows
    */
    private String nextPrefObjid() throws Exception {
        // The objid comes from the connector's generator keyed by this table name.
        JdbcConnector jdbcConn = getJdbcConnector();
        return jdbcConn.getNextObjid("table_bpm_mon_prefs");
    }
    
    
    /**
    ** Gets the JDBC connector (encapsulates the DbUtil call)
    * @return JDBC Connector
    */
    private JdbcConnector getJdbcConnector() {
        return DbUtil.getJdbcConnector();
    }

}
