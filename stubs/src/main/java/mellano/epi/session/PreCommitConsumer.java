/* Stand-in for the platform library (mellano.epi.session): runs a session's pre-commit callbacks when its transaction is about to commit. */
package mellano.epi.session;

import mellano.epi.datamanager.TransactionBeforeCommitEvent;
import mellano.epi.event.Event;
import mellano.epi.event.EventConsumer;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventMode;

/**
 * Listens (immediately) for the transaction's before-commit event and runs the pre-commit
 * callbacks of the session bound to the committing thread, so they also run for transactions
 * committed directly rather than through the session.
 */
class PreCommitConsumer implements EventConsumer {

    private static EventManager s_RegisteredWith;

    static synchronized void ensureRegistered() {
        if (!EventManagerFactory.isSet()) {
            return;
        }
        EventManager mgr = EventManagerFactory.get();
        if (mgr != s_RegisteredWith) {
            mgr.addConsumer(new PreCommitConsumer(), TransactionBeforeCommitEvent.type, EventMode.immediateCN);
            s_RegisteredWith = mgr;
        }
    }

    public void eventAvailable(Event event) {
        if (EpiSessionContext.isSessionSet()) {
            EpiSessionContext.getCurrentSession().runPreCommitCallbacks();
        }
    }
}
