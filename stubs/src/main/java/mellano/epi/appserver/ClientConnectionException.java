/* Stand-in for the platform library (mellano.epi.appserver): a client connection failed. */
package mellano.epi.appserver;

public class ClientConnectionException extends Exception {

    static final long serialVersionUID = 1L;

    public ClientConnectionException(String msg) {
        super(msg);
    }

    public ClientConnectionException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
