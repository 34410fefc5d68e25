/* Stand-in for the platform library (mellano.epi.reflect): an object that may live in memory only. */
package mellano.epi.reflect;

/**
 * An object that may be marked transient: it then lives in memory only and is never written.
 */
public interface CanBeTransient {

    boolean isTransient();
}
