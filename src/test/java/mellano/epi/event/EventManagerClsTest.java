/*
 * Checks that an event reported to EventManagerCls for a consumer registered in deferrable mode is
 * held back while the session's transaction is open, and is handed over once the transaction
 * commits. setUp builds and registers a manager and then binds a new session to the test thread.
 * tearDown rolls back any transaction a failing test left open before it unbinds the session, so
 * each test starts on a thread with no session.
 */
package mellano.epi.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mellano.bpm.BusinessProcess;
import mellano.bpm.event.NewBusProcsEvent;
import mellano.epi.session.EpiSessionContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Delivery of the engine's events by mode, around the session's transaction. */
class EventManagerClsTest {

    private EventManagerCls mgr;
    private EpiSessionContext session;
    /**
     * Every event the recorder is given, in the order it arrives; the assertions read it after the
     * commit.
     */
    private final List received = new ArrayList();

    private final EventConsumer recorder = new EventConsumer() {
        public void eventAvailable(Event event) {
            received.add(event);
        }
    };

    @BeforeEach
    void setUp() throws Exception {
        mgr = new EventManagerCls(new HashMap());
        mgr.register();
        session = EpiSessionContext.create();
        session.setCurrentSession();
    }

    @AfterEach
    void tearDown() {
        // Only a test that failed before committing leaves the transaction active; a passing test
        // has already ended it.
        if (session.getTransaction().isActive()) {
            session.rollbackTransaction();
        }
        session.unsetCurrentSession();
    }

    @Test
    void deferrableEventReachesConsumerOnlyAfterCommit() {
        mgr.addConsumer(recorder, NewBusProcsEvent.type, EventMode.deferrableCN);
        NewBusProcsEvent evt = new NewBusProcsEvent(new BusinessProcess[0]);

        session.beginTransaction();
        mgr.report(evt);
        // Nothing may arrive yet: in the deferrable mode the event waits for the transaction to
        // end.
        assertTrue(received.isEmpty());
        session.commitTransaction();

        // After the commit there is exactly one delivery, and it is the same event object that was
        // reported.
        assertEquals(1, received.size());
        assertSame(evt, received.get(0));
    }


}
