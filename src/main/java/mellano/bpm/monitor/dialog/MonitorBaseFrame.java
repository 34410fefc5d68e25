package mellano.bpm.monitor.dialog;

import mellano.epi.common.ui.BasePanel;
import mellano.epi.common.ui.CommonBaseFrame;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JRootPane;

/***
 * MonitorBaseFrame is defined to be a generic top level frame for the
 * monitor.
 *
 ***/
public class MonitorBaseFrame extends CommonBaseFrame
{
  /**
   * Class comment: a top-level frame that hosts a BasePanel and passes window closing on to that
   * panel.
   */
  static final long serialVersionUID = 1L;
  static DynamicLocalMsg msg = mellano.epi.common.ui.Msg.def;
  BasePanel    basePanel     = null;
  BorderLayout borderLayout3 = new BorderLayout();

  /**
   * creates a base frame window
   *
   * @param title
   *          the title to give the frame
   * @param panel
   *          the BasePanel to put in the frame
   * @param iconFileName
   *          the window icon to use for this frame window
   */
  public MonitorBaseFrame(String title, BasePanel panel, String iconFileName)
  {
    super(title, iconFileName);
    basePanel = panel;
    try
    {
      jbInit();
      pack();
      // This runs after pack so that the packed size becomes the minimum size.
      WindowUtil.lockInMinSize(this);
    }
    catch (Exception ex)
    {
      DialogException dlge = new DialogException(msg.get(179, getTitle()), ex, 179);
      ErrorPanel.createErrorDialog(this, dlge);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVisible(boolean b) {
    // A default button that is already set is kept, and the BasePanel's button is only used when
    // none exists.
    JRootPane pane = basePanel.getRootPane();
    if (pane != null) {
      if (pane.getDefaultButton() == null) {
        pane.setDefaultButton(basePanel.getDefaultButton());
      }
    }
    super.setVisible(b);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void jbInit() throws Exception
  {
    getContentPane().setLayout(borderLayout3);
    // Closing is forwarded to basePanel.windowClosing, and this frame does not dispose itself
    // here.
    addWindowListener(new BaseFrame_this_windowAdapter(
        this));
    getContentPane().add(basePanel, BorderLayout.CENTER);
  }

  /**
   * passes the window closing event on to the base panel
   */
  void this_windowClosing(WindowEvent e)
  {
    basePanel.windowClosing(e);
  }

  /**
   * BaseFrame_this_windowAdapter
   */
  static class BaseFrame_this_windowAdapter extends WindowAdapter
  {
    MonitorBaseFrame adaptee;

    BaseFrame_this_windowAdapter(MonitorBaseFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void windowClosing(WindowEvent e)
    {
      adaptee.this_windowClosing(e);
    }
  }

  /**
   * winDispose
   */
  @Override
  public void winDispose() {
    // The bounds are saved before dispose so the values are still current.
    saveDialogPref();
    dispose();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setImageIcon(String iconFileName) {
    // intentionally does nothing
  }

}
