/* Stand-in for the platform library (mellano.epi.session): runs work in a session taken from the pool. */
package mellano.epi.session;

/**
 * Runs work on the current thread in a pooled session: a fresh session of the default principal,
 * bound for the work and unbound afterwards (the session bound before is bound again). A
 * transaction the work leaves open is rolled back.
 */
public class EpiSessionPool {

    public static void runInPooledSession(Runnable job) {
        EpiSessionContext.runInNewSession(new EpiSessionContext(), job);
    }
}
