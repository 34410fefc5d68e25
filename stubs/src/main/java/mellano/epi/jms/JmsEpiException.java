/* Stand-in for the platform library (mellano.epi.jms): a JMS operation failed. */
package mellano.epi.jms;

public class JmsEpiException extends Exception {

    static final long serialVersionUID = 1L;

    public JmsEpiException(String msg) {
        super(msg);
    }

    public JmsEpiException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
