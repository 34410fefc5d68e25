/* Stand-in for the platform library (mellano.epi.management): decides at start-up whether a service stays out. */
package mellano.epi.management;

/**
 * Named by a service's configuration ("abort-decider"): asked before the service is built, and
 * the service is left out when it answers true.
 */
public interface StartupAbortDecider {

    boolean shouldAbort() throws Exception;
}
