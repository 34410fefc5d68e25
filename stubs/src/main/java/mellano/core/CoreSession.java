/* Stand-in for the platform library (mellano.core): a client session of the core layer. */
package mellano.core;

/**
 * A session of the core layer: holds data under string keys for its lifetime and tells
 * registered listeners when it closes.
 */
public interface CoreSession {

    /** The value stored under <code>key</code>, or null. */
    Object getData(String key);

    /** Stores <code>value</code> under <code>key</code> for the life of the session. */
    void putData(String key, Object value);

    /** <code>listener</code> is called once when the session closes. */
    void registerSessionCloseListener(CoreSessionCloseListener listener);
}
