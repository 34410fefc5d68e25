/* Stand-in for the platform library (mellano.epi.jms): base of the work sent in a JMS message to a configured listener. */
package mellano.epi.jms;

/**
 * Base of work sent in a JMS message; see {@link RunMsg}. Subclasses that also implement
 * {@link ConfiguredListener} are told their queue and asked whether they can run yet.
 */
public abstract class BaseRunMsg implements MsgRunnable {

    static final long serialVersionUID = 1L;
}
