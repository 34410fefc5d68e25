/*
 * Marker interface for PollerCls that adds no members to Schedulable.
 */
package mellano.bpm;

import mellano.epi.management.Schedulable;

public interface PollerClsMBean extends Schedulable
{
}
