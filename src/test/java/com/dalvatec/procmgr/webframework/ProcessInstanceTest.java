/*
 * Checks how an objid chooses the engine. isApmObjid is false for null and for all-digit text,
 * even with a leading minus, and those objids are served from the older engine's tables by
 * ProcessInstance, CpmProcessManagerImpl and the ProcessManager bean. Each test that needs data
 * points JdbcConnector's URL property at an H2 file in a temp directory of its own. It then
 * creates the older engine's tables through loginWithTheOlderEnginesProcess300 and logs in a
 * session. The finally blocks release the session and restore the URL property, so no property is
 * left behind for later classes.
 */
package com.dalvatec.procmgr.webframework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import mellano.epi.appserver.EjbRegistry;
import mellano.epi.datamanager.jdbc.JdbcConnector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.Session;
import com.dalvatec.clfyclient.ClarifyException;
import com.dalvatec.procmgr.ejb.CpmProcessManagerImpl;
import com.dalvatec.procmgr.ejb.ProcessManagerHome;
import com.dalvatec.procmgr.ejb.ProcessManagerRemote;
import com.dalvatec.procmgr.ejb.ProcessManagerRemoteBean;
import com.dalvatec.xvo.ShowpageVo;

/** The split between the engine (APM) and the older engine by objid. */
class ProcessInstanceTest {
    /**
     * Holds the value the URL property had before the current test changed it, as
     * System.setProperty returns it. Null means the property was unset, so the restore clears it
     * rather than passing null, which setProperty rejects.
     */
    private static String previousDbUrl;

    /**
     * The field is not static, so JUnit gives each test its own directory and each database starts
     * with no tables. The login helper's create table statements would otherwise clash between
     * tests.
     */
    @TempDir
    Path dir;

    @Test
    void allDigitObjidsAreNotApm() {
        // All digits, so the objid is not an APM one: the instance belongs to the older engine.
        assertFalse(ProcessInstance.isApmObjid("268435457"));
        // A leading minus still counts as a number.
        assertFalse(ProcessInstance.isApmObjid("-7"));
        assertFalse(ProcessInstance.isApmObjid(null));
        // Any other character makes the objid an APM one. In "12-3" the minus is not in front, so
        // it is not read as a sign.
        assertTrue(ProcessInstance.isApmObjid("ab12"));
        assertTrue(ProcessInstance.isApmObjid("12-3"));
    }

    @Test
    void allDigitProcessObjidGoesToTheOlderEngine() throws Exception {
        Session session = null;
        try {
            session = loginWithTheOlderEnginesProcess300(
                "create table table_showpage (objid int, name varchar(30), wb_name varchar(30), showpage2process int)",
                "insert into table_showpage values (301, 'Enter order', 'orderWb', 300)");

            // "300" is all digits, so the pages come from table_showpage rows whose
            // showpage2process is 300. That is the one row inserted, whose wb_name is orderWb.
            List pages = ProcessInstance.getShowpages(session, "300");
            assertEquals(1, pages.size());
            assertEquals("orderWb", ((ShowpageVo) pages.get(0)).getWbName());
        } finally {
            if (session != null) {
                session.release();
            }
            if (previousDbUrl == null) System.clearProperty(JdbcConnector.urlPropertyCN); else System.setProperty(JdbcConnector.urlPropertyCN, previousDbUrl);
        }
    }

    @Test
    void proceedOfAnOlderEnginesProcessTurnsTheSessionsAuthorizationBackOn() throws Exception {
        Session session = null;
        try {
            session = loginWithTheOlderEnginesProcess300();

            // After proceed, Misc.DisableAuthorization must be present in the session as FALSE;
            // being absent does not pass.
            new ProcessInstance("300", null).proceed(session);
            assertEquals(Boolean.FALSE, session.getItem("Misc.DisableAuthorization"));
        } finally {
            if (session != null) {
                session.release();
            }
            if (previousDbUrl == null) System.clearProperty(JdbcConnector.urlPropertyCN); else System.setProperty(JdbcConnector.urlPropertyCN, previousDbUrl);
        }
    }

    @Test
    void theOlderEnginesInstanceGetsItsAnswerWithoutItsTables() throws Exception {
        // There is no login here, so the database has no tables and every answer below is given
        // without them.
        previousDbUrl = System.setProperty(JdbcConnector.urlPropertyCN, "jdbc:h2:" + dir.resolve("apm") + ";AUTO_SERVER=TRUE");
        String jndiName = "/com/dalvatec/procmgr/ejb/ProcessManager";
        try {
            EjbRegistry.bindSessionBean(jndiName, ProcessManagerHome.class, ProcessManagerRemoteBean.class);
            ProcessManagerRemote pm = ((ProcessManagerHome) EjbRegistry.lookup(jndiName)).create();
            // "123" is all digits, so the cancel goes to the older engine. Its failure arrives
            // wrapped, with the error code at the end of the cause's text.
            Exception e = assertThrows(Exception.class, () -> pm.cancelInstance("123"));
            assertTrue(String.valueOf(e.getCause()).endsWith("PM_INTERPRETER_NOT_AVAILABLE"), String.valueOf(e.getCause()));
            e = assertThrows(Exception.class, () -> pm.clearCache());
            assertTrue(String.valueOf(e.getCause()).endsWith("PM_INTERPRETER_NOT_AVAILABLE"), String.valueOf(e.getCause()));
            // forecastInstance answers with an empty text instead of an error.
            assertEquals("", pm.forecastInstance("123"));
        } finally {
            // Unbound in finally so that a later test can bind the same JNDI name.
            EjbRegistry.unbind(jndiName);
            if (previousDbUrl == null) System.clearProperty(JdbcConnector.urlPropertyCN); else System.setProperty(JdbcConnector.urlPropertyCN, previousDbUrl);
        }
    }

    @Test
    void workflowReturnFindsTheFirstActivityOfTheList() throws Exception {
        Session session = null;
        try {
            // The choice list gives Approve a rank of 900, and adp_type is created with no rows.
            session = loginWithTheOlderEnginesProcess300(
                "create table table_choice_item (list_name varchar(30), title varchar(30), rank int)",
                "insert into table_choice_item values ('Activity Name', 'Approve', 900)",
                "create table adp_type (type_id int, type_name varchar(30))");

            // the rank is found, so the return stops only at the focus type's relation, which no table has
            Exception e = assertThrows(ClarifyException.class,
                () -> new CpmProcessManagerImpl().workflowReturn("case", "1", "Approve", "answer", "yes"));
            assertTrue(e.getMessage().contains("PM_INVALID_RELATION_PATH_ERR"), e.getMessage());
        } finally {
            if (session != null) {
                session.release();
            }
            if (previousDbUrl == null) System.clearProperty(JdbcConnector.urlPropertyCN); else System.setProperty(JdbcConnector.urlPropertyCN, previousDbUrl);
        }
    }

    /** Points the database at a new one holding the older engine's process 300 and the given rows, and logs in. */
    private Session loginWithTheOlderEnginesProcess300(String... statements) throws Exception {
        // The URL property must be set before JdbcConnector.getDefault() opens the connection.
        // AUTO_SERVER=TRUE is H2's mode that lets several connections, even from other processes,
        // share one file database.
        previousDbUrl = System.setProperty(JdbcConnector.urlPropertyCN, "jdbc:h2:" + dir.resolve("apm") + ";AUTO_SERVER=TRUE");
        try (Connection c = JdbcConnector.getDefault().getConnection(); Statement s = c.createStatement()) {
            s.execute("create table table_process (objid int, id varchar(30), revision varchar(10), version int,"
                      + " status varchar(20), exec_mode int)");
            s.execute("insert into table_process values (300, 'Order', 'A', 1, 'Active', 0)");
            for (String sql : statements) {
                s.execute(sql);
            }
        }
        // The application is initialized only after the tables exist. predefinedLogin logs the
        // session in without any credentials from this test.
        Application app = new Application();
        app.initialize();
        Session session = app.createSession();
        session.predefinedLogin();
        return session;
    }
}
