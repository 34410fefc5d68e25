/* Stand-in for the platform library (mellano.epi.datamanager): reported when a transaction is about to write its changes. */
package mellano.epi.datamanager;

import mellano.epi.event.Event;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

/**
 * Reported (immediately, in the committing thread) by the outermost commit of a transaction
 * before it writes anything, so consumers can still change the transaction's objects.
 */
public class TransactionBeforeCommitEvent extends Event {

    static final long serialVersionUID = 1L;

    public static final EventType type = EventManagerFactory.get().createEventType(TransactionBeforeCommitEvent.class);

    private final transient Transaction transaction;

    public TransactionBeforeCommitEvent(Transaction transaction) {
        this.transaction = transaction;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public EventType getEventType() {
        return type;
    }
}
