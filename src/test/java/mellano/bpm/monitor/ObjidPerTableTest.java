package mellano.bpm.monitor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Objids as the monitor's DbHelper gets them: one count per table, the table name's case
 * ignored, starting after the objids a table already holds.
 */
class ObjidPerTableTest {

    @TempDir
    static Path dbDir;

    private static String previousDbUrl;

    @BeforeAll
    static void useFreshDatabase() {
        // setProperty returns the previous value, kept so it can be restored after the class.
        // AUTO_SERVER lets other connections open the same file database.
        previousDbUrl = System.setProperty("apm.db.url", "jdbc:h2:" + dbDir.resolve("apm") + ";AUTO_SERVER=TRUE");
    }

    @AfterAll
    static void forgetDatabase() {
        // Clears the property when it was unset before, since setProperty rejects a null value.
        if (previousDbUrl == null) System.clearProperty("apm.db.url"); else System.setProperty("apm.db.url", previousDbUrl);
    }

    @Test
    void eachTableCountsOnItsOwn() {
        // Objids read as "a" followed by the table's own count, starting at 1 for an empty table.
        assertEquals("a1", DbHelper.getNextObjid("table_bpm_mon_prefs"));
        assertEquals("a2", DbHelper.getNextObjid("table_bpm_mon_prefs"));
        assertEquals("a1", DbHelper.getNextObjid("TABLE_BPM_PROC_INST"));
        assertEquals("a3", DbHelper.getNextObjid("TABLE_BPM_MON_PREFS"));
        // the schema's ApmSchemaVersion row holds objid 1
        assertEquals("a2", DbHelper.getNextObjid("TABLE_CONFIG_ITM"));
    }
}
