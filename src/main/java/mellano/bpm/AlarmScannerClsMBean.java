/*
 * Management interface joining the scheduling contract with AlarmScanner's attributes.
 */
package mellano.bpm;

import mellano.epi.management.Schedulable;

public interface AlarmScannerClsMBean extends Schedulable, AlarmScanner {}
