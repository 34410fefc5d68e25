package mellano.bpm;

import mellano.epi.management.Schedulable;

/**
 * The Retry Poller managed object public interface.
 */
public interface RetryPollerClsMBean extends Schedulable {

}
