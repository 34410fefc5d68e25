package mellano.bpm;

import mellano.epi.management.Configurable;

/**
 Java Management Extension interface for managing the server side of BPM.
*/

public interface BusProcManagerClsMBean extends Configurable
{
	public String[] getLoadedBusProcNames();
	public String selectLoadedBusProcNames(String busProcName) throws BusProcNotFoundException;
	public String notifyNewBusProcs() throws CorruptBusProcDataException;
}
