/*
 * Exercises SqlFilter and SqlFilterMgr against a temporary H2 file that holds only the filter
 * table. TestFilter and TestFilterMgr fill in the abstract parts with connections that
 * DriverManager opens from the static url and that are closed on release. createFilterTable runs
 * before any test: it sets url, creates the table and registers the manager with initSqlFilterMgr.
 * One test saves a filter with one condition and one column and loads it back by owner and name.
 * The other writes a row by hand whose column order is no known value and expects loading to fail.
 */
package mellano.epi.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import mellano.epi.common.util.sqlfilterdata.DisplayColumn;
import mellano.epi.common.util.sqlfilterdata.FilterCondition;
import mellano.epi.common.util.sqlfilterdata.types.DisplayColumnOrder;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.xml.IllegalValueException;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A saved filter's conditions and columns go to the filter table as XML (Generator) and come back
 * from it (Processor), through SqlFilter.saveToDb and SqlFilterMgr.loadFilterFromDb.
 */
class SqlFilterXmlTest
{
    /**
     * The table and column list are passed both to the filter constructors and to
     * initSqlFilterMgr, and the hand-written insert lists its values in the same column order.
     */
    static final String TABLE = "table_bpm_mon_filter";
    static final String COLS = "objid, name, owner, target_table, creator, data, view_type, is_shared";
    /**
     * Null until createFilterTable sets it, in which case getConnection fails and connect throws
     * IllegalStateException.
     */
    static String url;

    static Connection connect()
    {
        try
        {
            // sa with an empty password is H2's default user for a new database file.
            return DriverManager.getConnection(url, "sa", "");
        }
        catch (SQLException e)
        {
            // SQLException is wrapped in an unchecked exception, so callers that declare no
            // checked exceptions can use connect.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Closes quietly: null is skipped and a failure to close is swallowed, so releasing a
     * connection never hides a test result.
     */
    static void close(Connection conn)
    {
        try
        {
            if (conn != null)
                conn.close();
        }
        catch (SQLException e)
        {
        }
    }

    static class TestFilter extends SqlFilter
    {
        TestFilter(ResultSet rs) throws Exception
        {
            // Builds a filter from one row of the filter table, as loadFilterFromDb does through
            // createSqlFilter.
            super(rs, TABLE, COLS);
        }

        TestFilter(String user, String name, FilterCondition[] conds, DisplayColumn[] cols) throws Exception
        {
            // A new unshared custom-view filter for TABLE_PROC_INST. objid is set to "1" so the
            // saved row does not clash with the other test's hand-written row "2".
            super(user, name, "TABLE_PROC_INST", false, conds, ViewType.customCN, cols, TABLE, COLS);
            objid = "1";
        }

        /**
         * Stubs that answer empty arrays or null; isConnectionValid always says true, so every
         * connection from connect is taken as usable.
         */
        public SqlFilter copy(String srcUserName) { return null; }
        public DisplayColumn[] getDefaultDisplayColumns() { return new DisplayColumn[0]; }
        public DisplayColumn[] getHiddenDisplayColumns() { return new DisplayColumn[0]; }
        public FilterCondition[] getHiddenFilterConditions() { return new FilterCondition[0]; }
        public Connection getConnection() { return connect(); }
        public void destroyConnection(Connection conn) { close(conn); }
        public JdbcConnector getJdbcConnector() { return null; }
        public boolean isConnectionValid(Connection conn) { return true; }
    }

    static class TestFilterMgr extends SqlFilterMgr
    {
        /**
         * Each row the manager loads becomes a TestFilter.
         */
        public SqlFilter createSqlFilter(ResultSet rset) throws Exception { return new TestFilter(rset); }
        public Connection getConnection() { return connect(); }
        public void destroyConnection(Connection conn) { close(conn); }
        public boolean isConnectionValid(Connection conn) { return true; }
    }

    @BeforeAll
    static void createFilterTable() throws Exception
    {
        // A new directory on each run, so the table does not exist yet and the create below cannot
        // fail on it.
        url = "jdbc:h2:" + Files.createTempDirectory("sqlfilter").toAbsolutePath() + "/f";
        Connection conn = connect();
        Statement st = conn.createStatement();
        st.execute("create table " + TABLE + " (objid varchar(32), name varchar(80), owner varchar(80),"
            + " target_table varchar(80), creator varchar(80), data clob, view_type int, is_shared int)");
        st.close();
        close(conn);
        // Called after the table exists; it registers the manager whose connections and
        // createSqlFilter the static load relies on.
        SqlFilterMgr.initSqlFilterMgr(new TestFilterMgr(), TABLE, COLS);
    }

    @Test
    void savedFilterIsReadBackWithItsConditionsAndColumns() throws Exception
    {
        FilterCondition cond = SqlFilterMgr.createFilterCondition();
        cond.setOpenBracket("(");
        cond.setColName("STATUS");
        cond.setOperator("<>");
        // The value holds <, & and double quotes, which XML has to escape, so reading it back
        // unchanged shows that escaping survives the round trip.
        cond.setValue("a<b & \"c\"");
        DisplayColumn col = SqlFilterMgr.createDisplayColumn("NAME", DisplayColumnOrder.descendingCN);
        SqlFilter filter = new TestFilter("joe", "mine", new FilterCondition[] { cond }, new DisplayColumn[] { col });
        // as the filter builder dialog does before saving
        filter.setNewName("mine");
        filter.setNewIsShared(false);
        filter.saveToDb();

        SqlFilter back = SqlFilterMgr.loadFilterFromDb("joe", "mine", false, "TABLE_PROC_INST");

        FilterCondition[] conds = back.getConditions();
        assertEquals(1, conds.length);
        assertEquals("(", conds[0].getOpenBracket());
        assertEquals("STATUS", conds[0].getColName());
        assertEquals("<>", conds[0].getOperator());
        assertEquals("a<b & \"c\"", conds[0].getValue());
        // No close bracket was set, yet it reads back as the empty string rather than null.
        assertEquals("", conds[0].getCloseBracket());
        DisplayColumn[] cols = back.getDisplayColumns();
        assertEquals(1, cols.length);
        assertEquals("NAME", cols[0].getName());
        // assertSame: the order comes back as the enumeration's own constant, not an equal copy.
        assertSame(DisplayColumnOrder.descendingCN, cols[0].getOrder());
    }

    @Test
    void storedColumnOrderOutsideTheEnumerationIsRefused() throws Exception
    {
        Connection conn = connect();
        Statement st = conn.createStatement();
        // Values follow COLS: the data column holds XML whose Order="upwards" is no
        // DisplayColumnOrder value, view_type is 1 and is_shared is 0.
        st.execute("insert into " + TABLE + " values ('2', 'bad', 'joe', 'TABLE_PROC_INST', 'joe',"
            + " '<SqlFilterData><FilterConditions/><DisplayColumns><DisplayColumn Name=\"NAME\" Order=\"upwards\"/>"
            + "</DisplayColumns></SqlFilterData>', 1, 0)");
        st.close();
        close(conn);

        // Loading has to throw IllegalValueException rather than return the filter with some other
        // order.
        assertThrows(IllegalValueException.class, () -> SqlFilterMgr.loadFilterFromDb("joe", "bad", false, "TABLE_PROC_INST"));
    }
}
