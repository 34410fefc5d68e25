/*
 * Maps one row of the TABLE_BPM_PROCESS table onto a Java object, and moves column values between
 * JDBC and its fields. At class load, a static block matches each Attribute reported for this
 * class against the column list. It builds a table from the attribute's rank to the column's
 * position. Every per-column method (getColumnName, setAttribute, setParameter, isNull) goes
 * through checkRank to turn an Attribute into that position. It then uses the position as a switch
 * case to reach the matching field. Instances also carry a load time that can only move forward,
 * and reading it before it is set throws.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.EpiClob;
import mellano.epi.datamanager.jdbc.JdbcIntermediate;
import mellano.epi.datamanager.jdbc.Msg;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.reflect.Attribute;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Each instance holds the values of one row; wrapper types such as Byte and Integer let every
 * column hold SQL NULL as Java null, kept apart from zero.
 */
public class BPM_PROCESS implements JdbcIntermediate {

    /**
     * Indexed by Attribute rank, each entry holds the position of that attribute's column in
     * _cols. That position is the case number used by every switch below.
     */
    private static final int _ranks[];
    /**
     * Column names in a fixed order; a name's index here is its position, and the switch cases in
     * setAttribute, setParameter and isNull are numbered by this order. Inserting, removing or
     * reordering a name without renumbering those cases would send values to the wrong field.
     */
    private static final String _cols[] = {
        "ASSIGNEE_EXPR",
        "ASSIGNEE_TYPE",
        "BYTECODE",
        "CATEGORY",
        "CREATION_TIME",
        "DEFINITION",
        "DEFINITION_VERSION",
        "DEPLOY_COUNT",
        "DESCRIPTION",
        "DIAGRAM",
        "FOCUS_KIND",
        "FOCUS_TYPE",
        "ID",
        "INPUT_PARAMS",
        "IS_PRIVATE",
        "IS_REFERENCE",
        "MANGLED_NAME",
        "NAME",
        "OBJID",
        "OUTPUT_PARAMS",
        "PACKAGE_NAME",
        "PROCESS_TYPE",
        "SAVE_COUNT",
        "STATUS",
        "STEP_CATEGORIES",
        "SUPPRESSES_VFY_ERRORS",
        "UPDATE_TIME",
        "UPDATE_WHO",
        "VALID_TESTERS",
        "VERSION"    };
    /**
     * Returned unchanged by getDependencyOrder; no method here reads it otherwise.
     */
    private static final int _dependencyOrder = 0;
    
    static {
        // Runs once when the class initializes, so the rank table is complete before any instance
        // method can call checkRank.
        Attribute[] atrs = Attribute.getAttributes(BPM_PROCESS.class);
        // The table has one slot per attribute, so each rank from getRank must lie between 0 and
        // the attribute count minus one for the assignment below to fit.
        _ranks = new int[atrs.length];
        // A fixed-size list view over _cols, used only so indexOf can search names; each lookup is
        // a linear scan, done once per attribute at class load.
        List cols = Arrays.asList(_cols);
        for (int i = 0; i < atrs.length; i++) {    
            int origRank = atrs[i].getRank();
            // Example: an attribute named NAME with rank 3 stores _ranks[3] = 17, since NAME is
            // the eighteenth entry of _cols; later calls with that attribute then land in case 17
            // and touch the NAME field.
            _ranks[origRank] = cols.indexOf(atrs[i].getName());
            // indexOf gives -1 when the attribute's name matches no column exactly, including a
            // difference in case.
            if (_ranks[origRank] == -1) {
                String msg =
                    Msg.def.get(
                        54,
                        atrs[i].getDeclaringClass().getName(),
                        atrs[i].getName());
                // Thrown from a static initializer, this unchecked exception makes class
                // initialization fail. The JVM wraps it in ExceptionInInitializerError, and later
                // attempts to use the class fail with NoClassDefFoundError.
                throw new EpiIllegalStateException(msg);
            }
        }
    }
    
    /**
     * Zero means no load time has been recorded; getLoadTime refuses to answer until setLoadTime
     * stores a positive value.
     */
    private long _loadTime = 0l;
    /**
     * One field per column, named exactly as in _cols; each starts as null until setAttribute or a
     * setter fills it.
     */
    private String ASSIGNEE_EXPR;
    private Byte ASSIGNEE_TYPE;
    private String BYTECODE;
    private String CATEGORY; 
    /**
     * java.sql.Timestamp is mutable, and the getter and setter hand over this same object, so a
     * caller that changes it changes this row's value too.
     */
    private java.sql.Timestamp CREATION_TIME;
    private String DEFINITION;
    private Integer DEFINITION_VERSION; 
    private Integer DEPLOY_COUNT;
    private String DESCRIPTION; 
    private String DIAGRAM; 
    private Byte FOCUS_KIND; 
    private String FOCUS_TYPE; 
    private String ID; 
    private String INPUT_PARAMS;
    private Byte IS_PRIVATE;
    private Byte IS_REFERENCE;
    private String MANGLED_NAME; 
    private String NAME;
    private String OBJID; 
    private String OUTPUT_PARAMS; 
    private String PACKAGE_NAME; 
    private Byte PROCESS_TYPE; 
    private Integer SAVE_COUNT; 
    private Byte STATUS; 
    private String STEP_CATEGORIES; 
    private Byte SUPPRESSES_VFY_ERRORS; 
    private java.sql.Timestamp UPDATE_TIME; 
    private String UPDATE_WHO; 
    private String VALID_TESTERS; 
    private String VERSION;
    
    public BPM_PROCESS() {
    }
    
        
    /**
     * Getters return the stored field as is, null included, with no conversion and no use of the
     * load time.
     */
    public String getASSIGNEE_EXPR() {
        return this.ASSIGNEE_EXPR;
    }
    
        
    public Byte getASSIGNEE_TYPE() {
        return this.ASSIGNEE_TYPE;
    }
    
        
    public String getBYTECODE() {
        return this.BYTECODE;
    }
    
        
    public String getCATEGORY() {
        return this.CATEGORY;
    }
    
        
    /**
     * Returns the held Timestamp object itself, not a copy.
     */
    public java.sql.Timestamp getCREATION_TIME() {
        return this.CREATION_TIME;
    }
    
        
    public String getDEFINITION() {
        return this.DEFINITION;
    }
    
        
    public Integer getDEFINITION_VERSION() {
        return this.DEFINITION_VERSION;
    }
    
        
    public Integer getDEPLOY_COUNT() {
        return this.DEPLOY_COUNT;
    }
    
        
    public String getDESCRIPTION() {
        return this.DESCRIPTION;
    }
    
        
    public String getDIAGRAM() {
        return this.DIAGRAM;
    }
    
        
    public Byte getFOCUS_KIND() {
        return this.FOCUS_KIND;
    }
    
        
    public String getFOCUS_TYPE() {
        return this.FOCUS_TYPE;
    }
    
        
    public String getID() {
        return this.ID;
    }
    
        
    public String getINPUT_PARAMS() {
        return this.INPUT_PARAMS;
    }
    
        
    public Byte getIS_PRIVATE() {
        return this.IS_PRIVATE;
    }
    
        
    public Byte getIS_REFERENCE() {
        return this.IS_REFERENCE;
    }
    
        
    public String getMANGLED_NAME() {
        return this.MANGLED_NAME;
    }
    
        
    public String getNAME() {
        return this.NAME;
    }
    
        
    public String getOBJID() {
        return this.OBJID;
    }
    
        
    public String getOUTPUT_PARAMS() {
        return this.OUTPUT_PARAMS;
    }
    
        
    public String getPACKAGE_NAME() {
        return this.PACKAGE_NAME;
    }
    
        
    public Byte getPROCESS_TYPE() {
        return this.PROCESS_TYPE;
    }
    
        
    public Integer getSAVE_COUNT() {
        return this.SAVE_COUNT;
    }
    
        
    public Byte getSTATUS() {
        return this.STATUS;
    }
    
        
    public String getSTEP_CATEGORIES() {
        return this.STEP_CATEGORIES;
    }
    
        
    public Byte getSUPPRESSES_VFY_ERRORS() {
        return this.SUPPRESSES_VFY_ERRORS;
    }
    
        
    public java.sql.Timestamp getUPDATE_TIME() {
        return this.UPDATE_TIME;
    }
    
        
    public String getUPDATE_WHO() {
        return this.UPDATE_WHO;
    }
    
        
    public String getVALID_TESTERS() {
        return this.VALID_TESTERS;
    }
    
        
    public String getVERSION() {
        return this.VERSION;
    }
    
        
    /**
     * Setters store the given value without checks; null is allowed and is later written as SQL
     * NULL by setParameter.
     */
    public void setASSIGNEE_EXPR(String val) {
        this.ASSIGNEE_EXPR = val;
    }
    
        
    public void setASSIGNEE_TYPE(Byte val) {
        this.ASSIGNEE_TYPE = val;
    }
    
        
    public void setBYTECODE(String val) {
        this.BYTECODE = val;
    }
    
        
    public void setCATEGORY(String val) {
        this.CATEGORY = val;
    }
    
        
    /**
     * Keeps a reference to the caller's Timestamp, so later changes the caller makes to that
     * object show up here.
     */
    public void setCREATION_TIME(java.sql.Timestamp val) {
        this.CREATION_TIME = val;
    }
    
        
    public void setDEFINITION(String val) {
        this.DEFINITION = val;
    }
    
        
    public void setDEFINITION_VERSION(Integer val) {
        this.DEFINITION_VERSION = val;
    }
    
        
    public void setDEPLOY_COUNT(Integer val) {
        this.DEPLOY_COUNT = val;
    }
    
        
    public void setDESCRIPTION(String val) {
        this.DESCRIPTION = val;
    }
    
        
    public void setDIAGRAM(String val) {
        this.DIAGRAM = val;
    }
    
        
    public void setFOCUS_KIND(Byte val) {
        this.FOCUS_KIND = val;
    }
    
        
    public void setFOCUS_TYPE(String val) {
        this.FOCUS_TYPE = val;
    }
    
        
    public void setID(String val) {
        this.ID = val;
    }
    
        
    public void setINPUT_PARAMS(String val) {
        this.INPUT_PARAMS = val;
    }
    
        
    public void setIS_PRIVATE(Byte val) {
        this.IS_PRIVATE = val;
    }
    
        
    public void setIS_REFERENCE(Byte val) {
        this.IS_REFERENCE = val;
    }
    
        
    public void setMANGLED_NAME(String val) {
        this.MANGLED_NAME = val;
    }
    
        
    public void setNAME(String val) {
        this.NAME = val;
    }
    
        
    public void setOBJID(String val) {
        this.OBJID = val;
    }
    
        
    public void setOUTPUT_PARAMS(String val) {
        this.OUTPUT_PARAMS = val;
    }
    
        
    public void setPACKAGE_NAME(String val) {
        this.PACKAGE_NAME = val;
    }
    
        
    public void setPROCESS_TYPE(Byte val) {
        this.PROCESS_TYPE = val;
    }
    
        
    public void setSAVE_COUNT(Integer val) {
        this.SAVE_COUNT = val;
    }
    
        
    public void setSTATUS(Byte val) {
        this.STATUS = val;
    }
    
        
    public void setSTEP_CATEGORIES(String val) {
        this.STEP_CATEGORIES = val;
    }
    
        
    public void setSUPPRESSES_VFY_ERRORS(Byte val) {
        this.SUPPRESSES_VFY_ERRORS = val;
    }
    
        
    public void setUPDATE_TIME(java.sql.Timestamp val) {
        this.UPDATE_TIME = val;
    }
    
        
    public void setUPDATE_WHO(String val) {
        this.UPDATE_WHO = val;
    }
    
        
    public void setVALID_TESTERS(String val) {
        this.VALID_TESTERS = val;
    }
    
        
    public void setVERSION(String val) {
        this.VERSION = val;
    }
    
        
    /**
     * Only a positive value counts as set; a fresh instance, or one only ever given zero or
     * negative times, throws instead of returning.
     */
    public long getLoadTime() {
        if (_loadTime > 0) {
            return _loadTime;
        }
        // Builds the error text from message entry 42 with the method's name as its argument, the
        // same entry checkRank uses for a bad rank.
        String msg = Msg.def.get(42, "getLoadTime()");
        throw new EpiIllegalArgumentException(msg);
    }
    
        
    /**
     * Keeps the largest time seen and reports whether this call raised it. Example: starting at 0,
     * setLoadTime(100) stores 100 and returns true; setLoadTime(90) then returns false and leaves
     * 100; setLoadTime(150) returns true and stores 150.
     */
    public boolean setLoadTime(long loadTime) {
        // Strict comparison, so passing the current value again returns false; a zero or negative
        // argument on a fresh instance is ignored, and getLoadTime still throws.
        if (_loadTime < loadTime) { 
            _loadTime = loadTime;
            return true;
        }
        return false;
    }
    
        
    /**
     * A fixed table name, used with the names from getColumnName to address this row's columns.
     */
    @Override
    public String getTableName() {
        return "TABLE_BPM_PROCESS";
    }
    
        
    @Override
    public String getColumnName(Attribute atr) {
        int rank = checkRank(atr);
        return _cols[rank];
    }
    
        
    /**
     * Always 0 for this class, taken from _dependencyOrder.
     */
    public int getDependencyOrder() {
        return _dependencyOrder;
    }
    
        
    /**
     * Copies the value at JDBC column index into the field chosen by the attribute. The index
     * addresses the ResultSet column, while the attribute picks the field, so the caller must pair
     * them to the same column. The position from checkRank is always in 0 to 29, so exactly one
     * case runs.
     */
    public void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException {
        int rank = checkRank(atr);
        // Case numbers follow the order of _cols; the trailing name comments must stay in step
        // with that list.
        switch (rank) { 
        case 0: //ASSIGNEE_EXPR
            ASSIGNEE_EXPR = rs.getString(index);
            break;
        case 1: //ASSIGNEE_TYPE
            { 
                // getByte returns 0 for SQL NULL, so wasNull must be checked right after this read
                // to tell a stored 0 from a missing value; otherwise NULL would load as 0.
                byte _val = rs.getByte(index);
                if (rs.wasNull()) {
                    ASSIGNEE_TYPE = null; 
                } else {
                    // Boxes the primitive through the helper only when the column held a real
                    // value.
                    ASSIGNEE_TYPE = JdkCompatibilityHelperFactory.get().makeByte(_val); 
                }
            }
            break;
        case 2: //BYTECODE
            // Text columns of CLOB type are read through EpiClob rather than getString. The
            // wasNull check afterward forces the field to null when the driver reports the last
            // value read as SQL NULL.
            BYTECODE = EpiClob.getString(rs, index);
            if (rs.wasNull()) {
                BYTECODE = null;
            }
            break;
        case 3: //CATEGORY
            // getString already returns null for SQL NULL, so plain text columns need no wasNull
            // check.
            CATEGORY = rs.getString(index);
            break;
        case 4: //CREATION_TIME
            // getTimestamp returns null for SQL NULL, so the field becomes null directly.
            CREATION_TIME = rs.getTimestamp(index);
            break;
        case 5: //DEFINITION
            DEFINITION = EpiClob.getString(rs, index);
            if (rs.wasNull()) {
                DEFINITION = null;
            }
            break;
        case 6: //DEFINITION_VERSION
            { 
                // Same pattern as the byte columns: getInt yields 0 for NULL, and wasNull keeps
                // NULL apart from a stored 0.
                int _val = rs.getInt(index);
                if (rs.wasNull()) {
                    DEFINITION_VERSION = null; 
                } else {
                    DEFINITION_VERSION = JdkCompatibilityHelperFactory.get().makeInteger(_val); 
                }
            }
            break;
        case 7: //DEPLOY_COUNT
            { 
                int _val = rs.getInt(index);
                if (rs.wasNull()) {
                    DEPLOY_COUNT = null; 
                } else {
                    DEPLOY_COUNT = JdkCompatibilityHelperFactory.get().makeInteger(_val); 
                }
            }
            break;
        case 8: //DESCRIPTION
            DESCRIPTION = rs.getString(index);
            break;
        case 9: //DIAGRAM
            DIAGRAM = EpiClob.getString(rs, index);
            if (rs.wasNull()) {
                DIAGRAM = null;
            }
            break;
        case 10: //FOCUS_KIND
            { 
                byte _val = rs.getByte(index);
                if (rs.wasNull()) {
                    FOCUS_KIND = null; 
                } else {
                    FOCUS_KIND = JdkCompatibilityHelperFactory.get().makeByte(_val); 
                }
            }
            break;
        case 11: //FOCUS_TYPE
            FOCUS_TYPE = rs.getString(index);
            break;
        case 12: //ID
            ID = rs.getString(index);
            break;
        case 13: //INPUT_PARAMS
            INPUT_PARAMS = EpiClob.getString(rs, index);
            if (rs.wasNull()) {
                INPUT_PARAMS = null;
            }
            break;
        case 14: //IS_PRIVATE
            { 
                byte _val = rs.getByte(index);
                if (rs.wasNull()) {
                    IS_PRIVATE = null; 
                } else {
                    IS_PRIVATE = JdkCompatibilityHelperFactory.get().makeByte(_val); 
                }
            }
            break;
        case 15: //IS_REFERENCE
            { 
                byte _val = rs.getByte(index);
                if (rs.wasNull()) {
                    IS_REFERENCE = null; 
                } else {
                    IS_REFERENCE = JdkCompatibilityHelperFactory.get().makeByte(_val); 
                }
            }
            break;
        case 16: //MANGLED_NAME
            MANGLED_NAME = rs.getString(index);
            break;
        case 17: //NAME
            NAME = rs.getString(index);
            break;
        case 18: //OBJID
            OBJID = rs.getString(index);
            break;
        case 19: //OUTPUT_PARAMS
            OUTPUT_PARAMS = EpiClob.getString(rs, index);
            if (rs.wasNull()) {
                OUTPUT_PARAMS = null;
            }
            break;
        case 20: //PACKAGE_NAME
            PACKAGE_NAME = rs.getString(index);
            break;
        case 21: //PROCESS_TYPE
            { 
                byte _val = rs.getByte(index);
                if (rs.wasNull()) {
                    PROCESS_TYPE = null; 
                } else {
                    PROCESS_TYPE = JdkCompatibilityHelperFactory.get().makeByte(_val); 
                }
            }
            break;
        case 22: //SAVE_COUNT
            { 
                int _val = rs.getInt(index);
                if (rs.wasNull()) {
                    SAVE_COUNT = null; 
                } else {
                    SAVE_COUNT = JdkCompatibilityHelperFactory.get().makeInteger(_val); 
                }
            }
            break;
        case 23: //STATUS
            { 
                byte _val = rs.getByte(index);
                if (rs.wasNull()) {
                    STATUS = null; 
                } else {
                    STATUS = JdkCompatibilityHelperFactory.get().makeByte(_val); 
                }
            }
            break;
        case 24: //STEP_CATEGORIES
            STEP_CATEGORIES = rs.getString(index);
            break;
        case 25: //SUPPRESSES_VFY_ERRORS
            { 
                byte _val = rs.getByte(index);
                if (rs.wasNull()) {
                    SUPPRESSES_VFY_ERRORS = null; 
                } else {
                    SUPPRESSES_VFY_ERRORS = JdkCompatibilityHelperFactory.get().makeByte(_val); 
                }
            }
            break;
        case 26: //UPDATE_TIME
            UPDATE_TIME = rs.getTimestamp(index);
            break;
        case 27: //UPDATE_WHO
            UPDATE_WHO = rs.getString(index);
            break;
        case 28: //VALID_TESTERS
            VALID_TESTERS = rs.getString(index);
            break;
        case 29: //VERSION
            VERSION = rs.getString(index);
            break;
        }
    }
    
        
    /**
     * Binds this row's value for the chosen column to the statement parameter at index. Null
     * fields are bound with setNull and a SQL type code matching the column kind, and other values
     * use the typed setter. This mirrors setAttribute, so a value written here and read back lands
     * in the same field.
     */
    public void setParameter(PreparedStatement pstmt, int index, Attribute atr) throws SQLException {
        int rank = checkRank(atr);
        // Same position numbering as setAttribute; each case writes exactly one parameter and
        // nothing else on the statement.
        switch (rank) {
        case 0: //ASSIGNEE_EXPR
            if (ASSIGNEE_EXPR == null) {
                // setNull needs a type code; VARCHAR is used for every plain text column, TINYINT
                // for Byte, INTEGER for Integer, TIMESTAMP for Timestamp and CLOB for the long
                // text columns.
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, ASSIGNEE_EXPR);
            }
            break;
        case 1: //ASSIGNEE_TYPE
            if (ASSIGNEE_TYPE == null) {
                pstmt.setNull(index, java.sql.Types.TINYINT);
            } else { 
                // byteValue unboxes only after the null check above, so no NullPointerException
                // can arise here.
                pstmt.setByte(index, ASSIGNEE_TYPE.byteValue());
            }
            break;
        case 2: //BYTECODE
            if (BYTECODE == null) {
                // NULL CLOB values go through setNull with the CLOB code; non-null text is handed
                // to EpiClob.setClob instead of setString.
                pstmt.setNull(index, java.sql.Types.CLOB);
            } else { 
                EpiClob.setClob(BYTECODE, pstmt, index);
            }
            break;
        case 3: //CATEGORY
            if (CATEGORY == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, CATEGORY);
            }
            break;
        case 4: //CREATION_TIME
            if (CREATION_TIME == null) {
                pstmt.setNull(index, java.sql.Types.TIMESTAMP);
            } else { 
                pstmt.setTimestamp(index, CREATION_TIME);
            }
            break;
        case 5: //DEFINITION
            if (DEFINITION == null) {
                pstmt.setNull(index, java.sql.Types.CLOB);
            } else { 
                EpiClob.setClob(DEFINITION, pstmt, index);
            }
            break;
        case 6: //DEFINITION_VERSION
            if (DEFINITION_VERSION == null) {
                pstmt.setNull(index, java.sql.Types.INTEGER);
            } else { 
                // Unboxing happens only on the non-null branch, matching the null check just
                // above.
                pstmt.setInt(index, DEFINITION_VERSION.intValue());
            }
            break;
        case 7: //DEPLOY_COUNT
            if (DEPLOY_COUNT == null) {
                pstmt.setNull(index, java.sql.Types.INTEGER);
            } else { 
                pstmt.setInt(index, DEPLOY_COUNT.intValue());
            }
            break;
        case 8: //DESCRIPTION
            if (DESCRIPTION == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, DESCRIPTION);
            }
            break;
        case 9: //DIAGRAM
            if (DIAGRAM == null) {
                pstmt.setNull(index, java.sql.Types.CLOB);
            } else { 
                EpiClob.setClob(DIAGRAM, pstmt, index);
            }
            break;
        case 10: //FOCUS_KIND
            if (FOCUS_KIND == null) {
                pstmt.setNull(index, java.sql.Types.TINYINT);
            } else { 
                pstmt.setByte(index, FOCUS_KIND.byteValue());
            }
            break;
        case 11: //FOCUS_TYPE
            if (FOCUS_TYPE == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, FOCUS_TYPE);
            }
            break;
        case 12: //ID
            if (ID == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, ID);
            }
            break;
        case 13: //INPUT_PARAMS
            if (INPUT_PARAMS == null) {
                pstmt.setNull(index, java.sql.Types.CLOB);
            } else { 
                EpiClob.setClob(INPUT_PARAMS, pstmt, index);
            }
            break;
        case 14: //IS_PRIVATE
            if (IS_PRIVATE == null) {
                pstmt.setNull(index, java.sql.Types.TINYINT);
            } else { 
                pstmt.setByte(index, IS_PRIVATE.byteValue());
            }
            break;
        case 15: //IS_REFERENCE
            if (IS_REFERENCE == null) {
                pstmt.setNull(index, java.sql.Types.TINYINT);
            } else { 
                pstmt.setByte(index, IS_REFERENCE.byteValue());
            }
            break;
        case 16: //MANGLED_NAME
            if (MANGLED_NAME == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, MANGLED_NAME);
            }
            break;
        case 17: //NAME
            if (NAME == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, NAME);
            }
            break;
        case 18: //OBJID
            if (OBJID == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, OBJID);
            }
            break;
        case 19: //OUTPUT_PARAMS
            if (OUTPUT_PARAMS == null) {
                pstmt.setNull(index, java.sql.Types.CLOB);
            } else { 
                EpiClob.setClob(OUTPUT_PARAMS, pstmt, index);
            }
            break;
        case 20: //PACKAGE_NAME
            if (PACKAGE_NAME == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, PACKAGE_NAME);
            }
            break;
        case 21: //PROCESS_TYPE
            if (PROCESS_TYPE == null) {
                pstmt.setNull(index, java.sql.Types.TINYINT);
            } else { 
                pstmt.setByte(index, PROCESS_TYPE.byteValue());
            }
            break;
        case 22: //SAVE_COUNT
            if (SAVE_COUNT == null) {
                pstmt.setNull(index, java.sql.Types.INTEGER);
            } else { 
                pstmt.setInt(index, SAVE_COUNT.intValue());
            }
            break;
        case 23: //STATUS
            if (STATUS == null) {
                pstmt.setNull(index, java.sql.Types.TINYINT);
            } else { 
                pstmt.setByte(index, STATUS.byteValue());
            }
            break;
        case 24: //STEP_CATEGORIES
            if (STEP_CATEGORIES == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, STEP_CATEGORIES);
            }
            break;
        case 25: //SUPPRESSES_VFY_ERRORS
            if (SUPPRESSES_VFY_ERRORS == null) {
                pstmt.setNull(index, java.sql.Types.TINYINT);
            } else { 
                pstmt.setByte(index, SUPPRESSES_VFY_ERRORS.byteValue());
            }
            break;
        case 26: //UPDATE_TIME
            if (UPDATE_TIME == null) {
                pstmt.setNull(index, java.sql.Types.TIMESTAMP);
            } else { 
                pstmt.setTimestamp(index, UPDATE_TIME);
            }
            break;
        case 27: //UPDATE_WHO
            if (UPDATE_WHO == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, UPDATE_WHO);
            }
            break;
        case 28: //VALID_TESTERS
            if (VALID_TESTERS == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, VALID_TESTERS);
            }
            break;
        case 29: //VERSION
            if (VERSION == null) {
                pstmt.setNull(index, java.sql.Types.VARCHAR);
            } else { 
                pstmt.setString(index, VERSION);
            }
            break;
        }
    }
    
        
    /**
     * Reports whether the field for the given attribute currently holds null. The position comes
     * from checkRank, so an out-of-range rank throws here as well instead of returning.
     */
    public boolean isNull(Attribute atr) {
        int rank = checkRank(atr);
        switch (rank) { 
        case 0:
            return ASSIGNEE_EXPR == null;
        case 1:
            return ASSIGNEE_TYPE == null;
        case 2:
            return BYTECODE == null;
        case 3:
            return CATEGORY == null;
        case 4:
            return CREATION_TIME == null;
        case 5:
            return DEFINITION == null;
        case 6:
            return DEFINITION_VERSION == null;
        case 7:
            return DEPLOY_COUNT == null;
        case 8:
            return DESCRIPTION == null;
        case 9:
            return DIAGRAM == null;
        case 10:
            return FOCUS_KIND == null;
        case 11:
            return FOCUS_TYPE == null;
        case 12:
            return ID == null;
        case 13:
            return INPUT_PARAMS == null;
        case 14:
            return IS_PRIVATE == null;
        case 15:
            return IS_REFERENCE == null;
        case 16:
            return MANGLED_NAME == null;
        case 17:
            return NAME == null;
        case 18:
            return OBJID == null;
        case 19:
            return OUTPUT_PARAMS == null;
        case 20:
            return PACKAGE_NAME == null;
        case 21:
            return PROCESS_TYPE == null;
        case 22:
            return SAVE_COUNT == null;
        case 23:
            return STATUS == null;
        case 24:
            return STEP_CATEGORIES == null;
        case 25:
            return SUPPRESSES_VFY_ERRORS == null;
        case 26:
            return UPDATE_TIME == null;
        case 27:
            return UPDATE_WHO == null;
        case 28:
            return VALID_TESTERS == null;
        case 29:
            return VERSION == null;
        }
        // Reached only for a position outside 0 to 29. Positions come from indexOf over _cols, and
        // the static block rejects -1, so every stored position hits a case above.
        return false;
    }
    
        
    /**
     * Turns an attribute into its column position and is the single gate all per-column methods
     * pass through.
     */
    private int checkRank(Attribute atr) {
        int rank = atr.getRank();
        // Rejects a rank below 0 or at least the attribute count. For example, with 30 attributes,
        // rank 30 or -1 throws EpiIllegalArgumentException naming the attribute, and rank 29
        // passes.
        if (rank < 0 || rank >= _ranks.length) {
            String msg = Msg.def.get(42, atr.getName());
            throw new EpiIllegalArgumentException(msg);
        }
        // Returns the position stored by the static block, which is the index into _cols and the
        // case number in each switch.
        return _ranks[rank];
    }
}
