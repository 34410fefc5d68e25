package mellano.bpm;

/**
 ** Interface that defines an alarm scanner, which scans for
 ** {@link AlarmInst} objects that are due.
 **/
public interface AlarmScanner
{
    /**
     ** Turns on or off scanning on a given scanner.
     ** @param turnOn turn on scanning if <tt>true</tt>; turn it off
     **  if <tt>false</tt>
     */
    public void enableScan(boolean turnOn);

    /**
     ** Return whether alarm scanning is turned on for this scanner.
     ** 
     ** @return whether alarm scanning is turned on for this scanner.
     **/
    public boolean isScanEnabled();

    /**
     ** Return whether this scanner is the <em>only</em> scanner in the
     ** runtime engine.
     **/
    public boolean isOnlyOneScanner();
}
