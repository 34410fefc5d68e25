/*
 * Tests run against an H2 database file in a JUnit temporary directory, using the connector
 * obtained from DbUtil. They check the schema version row in the config table, round trips of two
 * row classes through insertObject with nativeQuery or a plain update, and which roots the fault
 * view lists. The apm.db.url system property is set before the connector is fetched, and the
 * property's earlier value is restored after all tests. The helpers one and exec each take a fresh
 * connection from the connector and close it in finally, so each statement runs on a connection of
 * its own.
 */
package mellano.bpm.intermed;

import mellano.bpm.DbUtil;
import mellano.epi.datamanager.Cursor;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.reflect.Attribute;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The schema applied to a fresh H2 file by the engine's connector (DbUtil's, whose data maps load
 * the row classes by name), and rows of the row classes written and read through it.
 */
class ApmSchemaTest {

    @TempDir
    static Path dbDir;

    /**
     * Set once in useFreshDatabase; the helpers and tests take all their connections from it.
     */
    private static JdbcConnector conn;

    /**
     * The property's value before this class set it, or null when it was unset; forgetDatabase
     * restores it from here.
     */
    private static String previousDbUrl;

    @BeforeAll
    static void useFreshDatabase() {
        // System.setProperty returns the value it replaced, or null if there was none.
        // AUTO_SERVER=TRUE is H2's mixed mode, which lets more than one process open the same
        // file.
        previousDbUrl = System.setProperty("apm.db.url", "jdbc:h2:" + dbDir.resolve("apm") + ";AUTO_SERVER=TRUE");
        conn = DbUtil.getJdbcConnector();
    }

    @AfterAll
    static void forgetDatabase() {
        // The property is cleared rather than set to null, because System.setProperty throws
        // NullPointerException for a null value.
        if (previousDbUrl == null) System.clearProperty("apm.db.url"); else System.setProperty("apm.db.url", previousDbUrl);
    }

    /**
     * Runs a query with at most one String bind parameter (null means none) and returns the first
     * column of the first row, or null when no row comes back; any further rows are ignored.
     */
    private static Object one(String sql, String bind) throws Exception {
        Connection con = conn.getConnection();
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            if (bind != null) {
                ps.setString(1, bind);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        } finally {
            con.close();
        }
    }

    /**
     * Runs one statement on a connection of its own and discards the update count.
     */
    private static void exec(String sql) throws Exception {
        Connection con = conn.getConnection();
        try {
            Statement st = con.createStatement();
            st.executeUpdate(sql);
            st.close();
        } finally {
            con.close();
        }
    }

    @Test
    void stepInstRowRoundTripsThroughRecoveryExtension() throws Exception {
        // The schema version row must read "1" before any row is written here.
        assertEquals("1", one("select str_value from TABLE_CONFIG_ITM where name = ?", "ApmSchemaVersion"));

        BPM_STEP_INST_RECOVERY_EXT row = new BPM_STEP_INST_RECOVERY_EXT();
        row.setOBJID("11");
        row.setSTATUS(Byte.valueOf((byte) 55));
        // 1L << 40 is 1099511627776, beyond int range, so the column has to keep 64 bits for the
        // value to come back equal.
        row.setINFLOW_BITS(Long.valueOf(1L << 40));
        row.setPARAMS("a:O:5;");
        row.setSTART_TIME(new Timestamp(1000000L));
        row.setCOMMITTER_RUN(Integer.valueOf(3));
        // The same attribute array drives both the insert and the query, so every column written
        // is also read back.
        Attribute[] atrs = Attribute.getAttributes(BPM_STEP_INST_RECOVERY_EXT.class);
        conn.insertObject(row, atrs);

        Cursor c = conn.nativeQuery(BPM_STEP_INST_RECOVERY_EXT.class, atrs, "where OBJID = ?", new Object[] { "11" });
        BPM_STEP_INST_RECOVERY_EXT back = (BPM_STEP_INST_RECOVERY_EXT) c.next();
        c.close();
        assertEquals(Byte.valueOf((byte) 55), back.getSTATUS());
        assertEquals(Long.valueOf(1L << 40), back.getINFLOW_BITS());
        assertEquals("a:O:5;", back.getPARAMS());
        assertEquals(new Timestamp(1000000L), back.getSTART_TIME());
        assertEquals(Integer.valueOf(3), back.getCOMMITTER_RUN());
        // WORKER was never set, so its column has to come back as null rather than a default.
        assertNull(back.getWORKER());
    }

    @Test
    void pendingValueColumnTakesTheEnginesUnquotedName() throws Exception {
        // The pending row is written through the connector and then changed with the engine's own
        // SQL, where value is an unquoted column name.
        BPM_STEP_INST_PEND row = new BPM_STEP_INST_PEND();
        row.setOBJID("21");
        row.setKIND(Integer.valueOf(0));
        row.setVALUE("x");
        conn.insertObject(row, Attribute.getAttributes(BPM_STEP_INST_PEND.class));
        // the statement of PollerCls.updatePendingSqlCN
        Connection con = conn.getConnection();
        try {
            PreparedStatement ps = con.prepareStatement(
                    "update TABLE_BPM_STEP_INST_PEND set kind = ?, path = ?, value = ? where objid = ?");
            ps.setInt(1, 1);
            ps.setString(2, "$Var:due");
            ps.setString(3, "y");
            ps.setString(4, "21");
            // executeUpdate returns the number of rows changed; 1 means the row with objid 21
            // matched.
            assertEquals(1, ps.executeUpdate());
            ps.close();
        } finally {
            con.close();
        }
        assertEquals("y", one("select value from TABLE_BPM_STEP_INST_PEND where objid = ?", "21"));
    }

    @Test
    void faultViewShowsOnlyRootsWithUnresolvedFaults() throws Exception {
        // Both instances of process '1' are their own roots (root2proc_inst equals objid).
        // Instance 31's fault has fault_status 1 and instance 32's has 5, and the view is expected
        // to list 31 alone.
        exec("insert into TABLE_BPM_PROCESS (objid, id, name, version) values ('1', 'P', 'Order', '1.0')");
        exec("insert into TABLE_BPM_PROC_INST (objid, process2process, root2proc_inst, status, root_status)"
                + " values ('31', '1', '31', 5, 0)");
        exec("insert into TABLE_BPM_PROC_INST (objid, process2process, root2proc_inst, status, root_status)"
                + " values ('32', '1', '32', 5, 0)");
        exec("insert into TABLE_BPM_FAULT_INFO (objid, root2proc_inst, fault_status) values ('41', '31', 1)");
        exec("insert into TABLE_BPM_FAULT_INFO (objid, root2proc_inst, fault_status) values ('42', '32', 5)");

        List faulty = new ArrayList();
        Connection con = conn.getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery(
                    "select procinst_objid, process_name from table_bpm_root_p_i_fault_v");
            while (rs.next()) {
                faulty.add(rs.getString(1) + "/" + rs.getString(2));
            }
        } finally {
            con.close();
        }
        // Each entry is objid/process name, so "31/Order" also checks that the view carries the
        // process's name.
        assertEquals(List.of("31/Order"), faulty);
        // H2 returns count(*) as a Long; the root view counts both roots whatever their faults.
        assertEquals(Long.valueOf(2), one("select count(*) from table_bpm_root_proc_inst_v", null));
    }
}
