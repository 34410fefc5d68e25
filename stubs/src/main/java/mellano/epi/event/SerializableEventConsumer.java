/* Stand-in for the platform library (mellano.epi.event): an event consumer that can be serialized. */
package mellano.epi.event;

import java.io.Serializable;

public interface SerializableEventConsumer extends EventConsumer, Serializable {
}
