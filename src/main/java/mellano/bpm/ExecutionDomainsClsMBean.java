package mellano.bpm;

import mellano.epi.management.Configurable;

/**
 * Management interface of the execution domains service.
 * 
 */
public interface ExecutionDomainsClsMBean extends Configurable {
}
