/* Stand-in for the platform library (mellano.epi.jms): work sent in a JMS message and run by the receiving bean. */
package mellano.epi.jms;

import java.io.Serializable;

/**
 * Work sent in a JMS message (serialized) and run by the message-driven bean that receives it.
 */
public interface MsgRunnable extends Runnable, Serializable {
}
