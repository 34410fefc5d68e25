package mellano.bpm;

/**
 * The <code>AlarmCallback</code> interface specifies a method to perform
 * database scan and work that scan result.
 */
public interface AlarmCallback
{
   /**
    * Performs database scan and works expired alarms.
    * 
    * @throws Exception if the scan fails
    */
   public void doScan() throws Exception;
}
