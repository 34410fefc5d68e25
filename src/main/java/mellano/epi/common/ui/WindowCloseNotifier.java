package mellano.epi.common.ui;

import java.awt.Window;

/**
 *  WindowCloseNotifier is implemented by windows presenting arbitrary content. It is
 *  intended to support embedding certain windows into an MDI.
 */

public interface WindowCloseNotifier
{
 	/**
 	 * called when the window should be hidden (but the system should not be exited)
 	 */
    void winHide();
      
    /**
     * called when the window should be disposed
     */
    void winDispose();
 
    /**
     * called when the window's disposal also means the application should exit
     */
    void sysExit();

    /**
     * Called when the window should be shown again.
     */
    void winShow();

    /**
     * Returns the window that these notifications apply to.
     */
    Window getWindow();
    
}
