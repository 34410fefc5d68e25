/*
 * Tests run against a fresh H2 file named by the apm.db.url property. They check how attributes
 * are derived from BPM_STEP's accessors, and how the default connector inserts chosen columns of
 * BPM_STEP rows and queries them by example. The property is set before any test and its earlier
 * value is restored after all of them.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Cursor;
import mellano.epi.datamanager.Intermediate;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.reflect.Attribute;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * BPM_STEP's static block (each accessor pair an attribute, ranked by name, bound to its column)
 * and its rows found by example as BusProcManagerCls.loadStepObjidsFromDb finds them.
 */
class BpmStepRowTest {

    @TempDir
    static Path dbDir;

    private static String previousDbUrl;

    @BeforeAll
    static void useFreshDatabase() {
        // Only the property is set here; stepsOfAProcessAreFoundByExample fetches its connector
        // itself through JdbcConnector.getDefault.
        previousDbUrl = System.setProperty("apm.db.url", "jdbc:h2:" + dbDir.resolve("apm") + ";AUTO_SERVER=TRUE");
    }

    @AfterAll
    static void forgetDatabase() {
        if (previousDbUrl == null) System.clearProperty("apm.db.url"); else System.setProperty("apm.db.url", previousDbUrl);
    }

    @Test
    void staticBlockBindsEachAccessorPairToItsColumn() {
        BPM_STEP step = new BPM_STEP();
        Attribute[] atrs = Attribute.getAttributes(BPM_STEP.class);
        // There are 20 attributes. Each one's rank has to equal its array index, so the array runs
        // in rank order from 0 with no gaps, and each column name equals the attribute name.
        assertEquals(20, atrs.length);
        for (int i = 0; i < atrs.length; i++) {
            assertEquals(i, atrs[i].getRank());
            assertEquals(atrs[i].getName(), step.getColumnName(atrs[i]));
        }
        // getters without a setter (getTableName, getLoadTime) are no attributes
        assertNull(Attribute.getAttribute(BPM_STEP.class, "TableName"));
        // For a name that is no attribute, getAttribute answers null, while requireAttribute
        // throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Attribute.requireAttribute(BPM_STEP.class, "LoadTime"));
    }

    @Test
    void stepsOfAProcessAreFoundByExample() throws Exception {
        JdbcConnector conn = JdbcConnector.getDefault();
        Attribute parent = Attribute.requireAttribute(BPM_STEP.class, "PARENT2PROCESS");
        Attribute objid = Attribute.requireAttribute(BPM_STEP.class, "OBJID");
        Attribute id = Attribute.requireAttribute(BPM_STEP.class, "ID");
        Attribute type = Attribute.requireAttribute(BPM_STEP.class, "STEP_TYPE");
        // Only these four columns are written; the rows' other columns are left to the database.
        Attribute[] written = { objid, id, parent, type };
        conn.insertObject(step("1", "S1", "P1", Byte.valueOf((byte) 2)), written);
        // Step 2 gets a null STEP_TYPE, so a null byte has to come back as null.
        conn.insertObject(step("2", "S2", "P1", null), written);
        // Step 3 shares ID S1 with step 1 but belongs to P2, so matching has to go by
        // PARENT2PROCESS alone.
        conn.insertObject(step("3", "S1", "P2", Byte.valueOf((byte) 1)), written);

        BPM_STEP example = new BPM_STEP();
        example.setPARENT2PROCESS("P1");
        // The second array names the attributes whose example values form the condition. The first
        // names the columns read back, and it leaves out PARENT2PROCESS.
        Cursor c = conn.queryByExample(example, new Attribute[] { objid, id, type }, new Attribute[] { parent });
        Intermediate[] rows = c.nextAll();
        c.close();
        assertEquals(2, rows.length);
        // The query fixes no row order, so the row with objid 2 is picked by its value.
        BPM_STEP s2 = (BPM_STEP) ("2".equals(((BPM_STEP) rows[0]).getOBJID()) ? rows[0] : rows[1]);
        assertEquals("S2", s2.getID());
        assertNull(s2.getSTEP_TYPE());
        // PARENT2PROCESS was not among the columns read, so it stays null in the row read back
        // even though the row matched P1.
        assertNull(s2.getPARENT2PROCESS());
    }

    /**
     * Builds a row with only the four written attributes set.
     */
    private static BPM_STEP step(String objid, String id, String process, Byte type) {
        BPM_STEP s = new BPM_STEP();
        s.setOBJID(objid);
        s.setID(id);
        s.setPARENT2PROCESS(process);
        s.setSTEP_TYPE(type);
        return s;
    }
}
