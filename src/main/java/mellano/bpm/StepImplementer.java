package mellano.bpm;

/**
 * Marker interface for step implementers; it declares no methods.
 *
 */
public interface StepImplementer
{
}
