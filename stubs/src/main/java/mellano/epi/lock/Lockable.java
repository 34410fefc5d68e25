/* Stand-in for the platform library (mellano.epi.lock): an object that can be locked by the lock manager. */
package mellano.epi.lock;

/**
 * An object the lock manager locks by identity of the stored object: objects of the same class
 * with the same getId() share one lock, whichever copy is passed.
 */
public interface Lockable {
}
