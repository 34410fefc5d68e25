package mellano.bpm;

import mellano.epi.management.Schedulable;

/** management interface for the ProcessScannerCls.
 */
public interface ProcessScannerClsMBean extends Schedulable
{
}
