/*
 * On each scheduled run, asks the business-process manager singleton to pick up new business
 * processes. Any exception is logged as an error and not thrown out of the run.
 */
package mellano.bpm;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.SerialSchedulableCls;

import java.util.HashMap;

/** Scheduled task that notifies the business process manager of new business processes.
 */
public class ProcessScannerCls extends SerialSchedulableCls implements ProcessScannerClsMBean
{
	private static final Log log=LogManagerCls.findLog(ProcessScannerCls.class); 

    /**
     * Settings pass unchanged to SerialSchedulableCls, which may reject them with
     * ManagementException.
     */
    public ProcessScannerCls(HashMap initialSettings) throws ManagementException
    {
        super(initialSettings);
    }

    protected void doSerialScheduledTask()
    {
        try
        {
            BusProcManagerFactory.get().notifyNewBusProcs();
        }
        catch(Exception e)
        {
            if (log.canLogError())
                log.error(Msg.def.get(217), e);
        }
    }
}
