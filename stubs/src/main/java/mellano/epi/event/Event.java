/* Stand-in for the platform library (mellano.epi.event): base of the events reported to the event manager. */
package mellano.epi.event;

import java.io.Serializable;

/**
 * Something that happened, reported to the event manager and handed to the consumers of its
 * type.
 */
public abstract class Event implements Serializable {

    static final long serialVersionUID = 1L;

    /** The type whose consumers receive this event. */
    public abstract EventType getEventType();

    /** The text of toString(); subclasses append their fields. */
    protected StringBuffer toStringBuffer() {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName());
        return sb;
    }

    public String toString() {
        return toStringBuffer().toString();
    }
}
