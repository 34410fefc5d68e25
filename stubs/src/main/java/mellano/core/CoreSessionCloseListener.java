/* Stand-in for the platform library (mellano.core): told when a core session closes. */
package mellano.core;

/**
 * Called when the CoreSession it was registered with closes.
 */
public interface CoreSessionCloseListener {

    void onSessionClose(CoreSession session);
}
