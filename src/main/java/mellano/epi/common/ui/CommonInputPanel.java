package mellano.epi.common.ui;

import java.awt.event.WindowEvent;

import javax.swing.JPanel;

/**
 * <b>CommonInputPanel</b> class: base for input panels that save their
 * preferences when cancelled or when the window closes.
 */
public class CommonInputPanel extends JPanel
{


    static final long serialVersionUID = 1;
    public WindowCloseNotifier closeNotifier = null;

    public void cancel()
    {
        // Cancelling saves preferences; subclasses override savePreferences to store their own
        // data.
        savePreferences();
    }

    public void savePreferences()
    {
    }

    public void windowClosing(WindowEvent e)
    {
      cancel();
    }
}
