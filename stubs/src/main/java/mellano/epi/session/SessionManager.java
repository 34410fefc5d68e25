/* Stand-in for the platform library (mellano.epi.session): the session manager service. */
package mellano.epi.session;

/**
 * The session manager: how long idle client sessions live, and whether the server is in a
 * graceful shutdown (finishing work, taking none).
 */
public interface SessionManager {

    boolean isGracefulShutdown();

    void setGracefulShutdown(boolean gracefulShutdown);

    /** Idle time after which an expiring session ends, in milliseconds. */
    long getSessionTimeoutMillis();
}
