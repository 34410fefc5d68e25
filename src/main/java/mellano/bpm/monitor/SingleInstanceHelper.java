package mellano.bpm.monitor;

import mellano.bpm.monitor.dialog.MainFrame;

/**
 * Interface for managing single instances of process monitor.
 */
public interface SingleInstanceHelper
{
	/**
	 * Returns true once the single-instance listener is registered.
	 */
	public boolean init( MainFrame mainFrame, String argv[] );
}
