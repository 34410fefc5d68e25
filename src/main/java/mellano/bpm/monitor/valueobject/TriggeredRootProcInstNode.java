/*
 * Extends the root process instance node contract with an active flag.
 */
package mellano.bpm.monitor.valueobject;

public interface TriggeredRootProcInstNode extends RootProcInstNode {
  boolean isActive();
}
