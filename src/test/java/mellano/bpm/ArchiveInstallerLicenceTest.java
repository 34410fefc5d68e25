/*
 * Tests two static checks of ArchiveInstaller against a fresh H2 database. The first is whether
 * the installer sees the CRM schema, which follows the flags value stored in adp_header. The
 * second is whether server and client licences are accepted. A CRM-type session is made current
 * before the checks, and afterwards the static CRM helper, the session and the database URL
 * property are all reset.
 */
package mellano.bpm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.session.CboSessionContext;
import mellano.epi.session.EpiSessionContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The archive installer's licence check on a CRM schema: the CRM stand-in holds no licence. */
class ArchiveInstallerLicenceTest {
    private static String previousDbUrl;

    @TempDir
    Path dir;

    private static void setFlags(long flags) throws Exception {
        // Uses the same default connector that is passed to the installer, so the installer reads
        // the row written here; adp_header must already exist, since only a delete and an insert
        // are run.
        try (Connection c = JdbcConnector.getDefault().getConnection(); Statement s = c.createStatement()) {
            // Emptying the table first leaves exactly one header row, so each call replaces the
            // flags instead of adding another row.
            s.execute("delete from adp_header");
            s.execute("insert into adp_header (flags) values (" + flags + ")");
        }
    }

    @Test
    void crmSchemaIsSeenAndItsLicencesAreRefused() throws Exception {
        // AUTO_SERVER lets several connections open the same file database; setProperty returns
        // the old URL so the finally block can restore or clear it.
        previousDbUrl = System.setProperty(JdbcConnector.urlPropertyCN, "jdbc:h2:" + dir.resolve("apm") + ";AUTO_SERVER=TRUE");
        EpiSessionContext sess = EpiSessionContext.create(CboSessionContext.class);
        sess.setCurrentSession();
        try {
            setFlags(0x0001);
            assertFalse(ArchiveInstaller.doClfyTablesExist(JdbcConnector.getDefault()));
            // Only the flags value changes between the two checks, so the installer's answer comes
            // from this header row.
            setFlags(0x2001);
            assertTrue(ArchiveInstaller.doClfyTablesExist(JdbcConnector.getDefault()));

            assertFalse(ArchiveInstaller.isServerLicenseValid());
            assertFalse(ArchiveInstaller.isClientLicenseValid());
        } finally {
            // The installer made the CRM helper the process-wide one; drop it so later tests run
            // outside CRM mode.
            java.lang.reflect.Field f = CboHelperFactory.class.getDeclaredField("cboHelper");
            f.setAccessible(true);
            f.set(null, null);
            sess.unsetCurrentSession();
            if (previousDbUrl == null) System.clearProperty(JdbcConnector.urlPropertyCN); else System.setProperty(JdbcConnector.urlPropertyCN, previousDbUrl);
        }
    }
}
