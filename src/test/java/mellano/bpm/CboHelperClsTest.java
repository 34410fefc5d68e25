/*
 * Tests CboHelperCls against tables created in an H2 database. oneRowQuery runs a batch of queries
 * and returns one row map, or null, per query. The other lookups convert between CRM type names
 * and type numbers. setUp points the default JDBC connector at the database, creates the tables,
 * creates the helper, then logs a session in and makes it current. tearDown undoes this, and all
 * tests share the helper, the session and the data.
 */
package mellano.bpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import mellano.bpm.lite.DatabaseQuery;
import mellano.bpm.lite.QueryOp;
import mellano.bpm.lite.WhereClause;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.session.EpiSessionContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.Session;

/** CboHelperCls over the CRM stand-in, on an H2 database with a few CRM tables. */
class CboHelperClsTest {
    private static String previousDbUrl;

    @TempDir
    static Path dir;

    static CboHelperCls helper;
    static Session session;
    static EpiSessionContext ctx;

    @BeforeAll
    static void setUp() throws Exception {
        previousDbUrl = System.setProperty(JdbcConnector.urlPropertyCN, "jdbc:h2:" + dir.resolve("apm") + ";AUTO_SERVER=TRUE");
        try (Connection c = JdbcConnector.getDefault().getConnection(); Statement s = c.createStatement()) {
            // Queries name a table without its prefix: "contact" in a query reads table_contact,
            // as the first test shows.
            s.execute("create table table_contact (objid int primary key, first_name varchar(30), last_name varchar(30))");
            s.execute("insert into table_contact values (1, 'Ann', 'Smith'), (2, 'Bob', 'Jones')");
            // adp_type is where both type lookups find the pair 45 and "contact".
            s.execute("create table adp_type (type_id int, type_name varchar(30))");
            s.execute("insert into adp_type values (45, 'contact')");
        }
        helper = new CboHelperCls();
        // The helper's application object is cast to the library's Application to open a session;
        // predefinedLogin logs it in without any credentials given here.
        session = ((Application) helper.getApplication()).createSession();
        session.predefinedLogin();
        ctx = EpiSessionContext.create();
        ctx.setCoreSession(session);
        ctx.setCurrentSession();
    }

    @AfterAll
    static void tearDown() {
        ctx.unsetCurrentSession();
        helper.shutdown();
        if (previousDbUrl == null) System.clearProperty(JdbcConnector.urlPropertyCN); else System.setProperty(JdbcConnector.urlPropertyCN, previousDbUrl);
    }

    /**
     * Builds a query with one criterion; the bound value is always passed as a string.
     */
    private static DatabaseQuery query(String table, String column, QueryOp op, String value) {
        WhereClause w = new WhereClause();
        w.setColumnName(column);
        w.setOperator(op);
        w.setBoundValue(value);
        DatabaseQuery q = new DatabaseQuery();
        q.setTableName(table);
        q.setCriteria(new WhereClause[] { w });
        return q;
    }

    @Test
    void oneRowQueryReadsTheMatchingRowOfEachQuery() {
        // Results keep the order of the queries: index 0 answers the first query and index 1 the
        // second.
        List rows = helper.oneRowQuery(new DatabaseQuery[] {
            query("contact", "last_name", QueryOp.startsWithCN, "Jo"),
            query("contact", "first_name", QueryOp.equalsCN, "Nobody") });
        assertEquals(2, rows.size());
        assertEquals("Bob", ((Map) rows.get(0)).get("first_name"));
        // Column values come back as strings, so the int objid 2 reads as "2".
        assertEquals("2", ((Map) rows.get(0)).get("objid"));
        // A query that matches nothing yields a null entry instead of being dropped, so the list
        // still has one entry per query.
        assertNull(rows.get(1));
    }

    @Test
    void oneRowQueryOnAMissingTableFails() {
        // An unknown table surfaces as an unchecked exception, not as a null entry.
        assertThrows(RuntimeException.class, () -> helper.oneRowQuery(new DatabaseQuery[] {
            query("no_such_table", "x", QueryOp.equalsCN, "1") }));
    }

    @Test
    void typeNumbersComeFromTheDataDictionary() {
        assertEquals(45, helper.getCrmTypeNumberFromName("contact"));
        assertEquals("contact", helper.getCrmTypeNameFromNumber(45));
        // An empty name is not looked up but answered with -2, while an unknown nonempty name
        // throws.
        assertEquals(-2, helper.getCrmTypeNumberFromName(""));
        assertThrows(EpiIllegalArgumentException.class, () -> helper.getCrmTypeNumberFromName("unknown"));
    }
}
