package mellano.bpm;

/**
 * Marker interface for a transient root context.
 */
public interface TransientRootContext extends RootContext {

}
