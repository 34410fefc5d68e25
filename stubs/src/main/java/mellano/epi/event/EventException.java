/* Stand-in for the platform library (mellano.epi.event): a consumer failed on a reported event. */
package mellano.epi.event;

import mellano.epi.error.EpiRuntimeException;

/**
 * Thrown by report() when an immediate consumer fails on the event; the consumer's exception is
 * the cause.
 */
public class EventException extends EpiRuntimeException {

    static final long serialVersionUID = 1L;

    public EventException(String msg) {
        super(msg);
    }

    public EventException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
