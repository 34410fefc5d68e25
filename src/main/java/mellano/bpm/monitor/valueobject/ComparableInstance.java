/*
 * Exposes a long start time and an int rank for an instance.
 */
package mellano.bpm.monitor.valueobject;

public interface ComparableInstance {
  public long getStartTime();
  public int getRank();
}
