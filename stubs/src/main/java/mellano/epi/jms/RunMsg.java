/* Stand-in for the platform library (mellano.epi.jms): base of the work sent in a JMS message. */
package mellano.epi.jms;

/**
 * Base of work sent in a JMS message; run() does the work. A RuntimeException from run() makes
 * the message be delivered again (a limited number of times).
 */
public abstract class RunMsg implements MsgRunnable {

    static final long serialVersionUID = 1L;
}
