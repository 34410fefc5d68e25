/*
 * Tests that a ContextInst survives commits across sessions. A context is created and committed in
 * one session, changed in a later transaction, and read back from the database in a fresh session.
 * A second test shows that a cardinality constraint failing at commit rolls the change back and
 * reports the constraint's passback and object. Each session is made current on the thread, and
 * leaveSession rolls back any open transaction and releases the last session after each test.
 */
package mellano.bpm;

import mellano.epi.datamanager.CardinalityConstraintException;
import mellano.epi.datamanager.ConstraintType;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.session.EpiSessionContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A process context (ContextInst, implemented by the data manager from its data map) created,
 * changed and committed in one session, and loaded again from its row in another.
 */
class ContextInstPersistenceTest {

    @TempDir
    static Path dbDir;

    private EpiSessionContext session;

    private static String previousDbUrl;

    @BeforeAll
    static void useFreshDatabase() {
        // Uses the literal property name and keeps the previous value so forgetDatabase can
        // restore or clear it; all tests in the class share this one database file.
        previousDbUrl = System.setProperty("apm.db.url", "jdbc:h2:" + dbDir.resolve("apm") + ";AUTO_SERVER=TRUE");
    }

    @AfterAll
    static void forgetDatabase() {
        if (previousDbUrl == null) System.clearProperty("apm.db.url"); else System.setProperty("apm.db.url", previousDbUrl);
    }

    @AfterEach
    void leaveSession() {
        if (session != null) {
            // Rolls back a transaction that a failed assertion left open, so no uncommitted change
            // stays behind.
            if (session.getTransaction().isActive()) {
                session.rollbackTransaction();
            }
            session.unsetCurrentSession();
        }
    }

    private void newSession() {
        // Only one session is current at a time: the previous one is released before the new one
        // takes over, so the new session loads its own objects, as
        // changedContextIsLoadedAgainInANewSession checks.
        if (session != null) {
            session.unsetCurrentSession();
        }
        session = EpiSessionContext.create();
        session.setCurrentSession();
    }

    private String createContext(int amount) {
        session.beginTransaction();
        Map var = new HashMap();
        var.put("amount", Integer.valueOf(amount));
        // isNew stays true until the commit writes the row and is false afterwards; the returned
        // id is the primary key that later lookups use.
        ContextInst ctx = ContextInst.create(new BusinessProcess(), var);
        assertTrue(ctx.isNew());
        session.commitTransaction();
        assertFalse(ctx.isNew());
        return ctx.getId();
    }

    @Test
    void changedContextIsLoadedAgainInANewSession() {
        newSession();
        String id = createContext(5);
        // queryByPrimaryKey reads the row from the database; the change below runs inside a
        // transaction so that the commit stores it.
        ContextInst ctx = (ContextInst) DataManagerFactory.get().queryByPrimaryKey(ContextInst.class, id);
        session.beginTransaction();
        // Putting a value into the map from getVar is enough for the commit to store it, since the
        // new session reads 7 back.
        ctx.getVar().put("amount", Integer.valueOf(7));
        session.commitTransaction();

        newSession();
        ContextInst back = (ContextInst) DataManagerFactory.get().queryByPrimaryKey(ContextInst.class, id);
        // The new session yields a different object for the same id, and findByPrimaryKey then
        // returns that same object.
        assertNotSame(ctx, back);
        assertSame(back, DataManagerFactory.get().findByPrimaryKey(ContextInst.class, id));
        assertEquals(Integer.valueOf(7), back.getRtVar().get("amount"));
    }

    @Test
    void failedConstraintRollsTheCommitBack() {
        newSession();
        String id = createContext(1);
        ContextInst ctx = (ContextInst) DataManagerFactory.get().queryByPrimaryKey(ContextInst.class, id);
        session.beginTransaction();
        ctx.getVar().put("amount", Integer.valueOf(2));
        // assertZeroRowsCN demands that no row meets "objid is not null"; here the commit throws,
        // and the exception carries the passback text and the object the constraint was added to.
        ctx.addCardinalityConstraint(ConstraintType.assertZeroRowsCN, "objid is not null", "passed back");
        CardinalityConstraintException e =
                assertThrows(CardinalityConstraintException.class, () -> session.commitTransaction());
        assertEquals("passed back", e.getConstraintPassback());
        assertSame(ctx, e.getOnObj());

        newSession();
        ContextInst back = (ContextInst) DataManagerFactory.get().queryByPrimaryKey(ContextInst.class, id);
        // The failed commit was rolled back, so a fresh session still reads 1, not 2.
        assertEquals(Integer.valueOf(1), back.getRtVar().get("amount"));
    }
}
