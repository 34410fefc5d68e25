package mellano.bpm;

import mellano.epi.management.Schedulable;

/**
 * Interface of the MBean for scanning expired wait dates, thus making them available.
 */
public interface WaitScannerClsMBean extends Schedulable, WaitScanner {
}
