package mellano.bpm.monitor.dialog;

import mellano.epi.common.ui.BasePanel;
import mellano.epi.common.ui.CommonBaseDialog;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.common.util.PrefSection;
import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JRootPane;

/***
 * MonitorBaseDialog is defined to be a generic top level dialog for the
 * monitor that contains a BasePanel.
 *
 ***/
public class MonitorBaseDialog extends CommonBaseDialog
{
  /**
   * Class comment: a top-level dialog that hosts a BasePanel. Its location and size can optionally
   * be kept in preferences under keys that start with the dialog title.
   */
  static final long serialVersionUID = 1L;
  static DynamicLocalMsg msg = mellano.epi.common.ui.Msg.def;
  BasePanel    basePanel     = null;
  BorderLayout borderLayout3 = new BorderLayout();
  /**
   * The title is used as the prefix for the preference keys, so two dialogs with the same title
   * share the same stored bounds.
   */
  private String prefSecName = "";

  /**
   * creates a base dialog window
   *
   * @param frame
   *          the parent frame
   * @param title
   *          the title to give the dialog
   * @param panel
   *          the BasePanel to put in the dialog
   * @param iconFileName
   *          the window icon to use for this dialog window
   */
  public MonitorBaseDialog(Frame frame, String title, BasePanel panel, String iconFileName)
  {
    super(frame, title, iconFileName);
    basePanel = panel;
    prefSecName = title;
    try
    {
      jbInit();
      pack();
      // This runs after pack so that the minimum size it locks in is the packed preferred size.
      WindowUtil.lockInMinSize(this);
      if (frame != null) {
        setLocationRelativeTo(frame);
      }
    }
    catch (Exception ex)
    {
      DialogException dlge = new DialogException(msg.get(179, getTitle()), ex, 179);
      ErrorPanel.createErrorDialog(this, dlge);
    }
  }

  /**
   * creates a base dialog window
   *
   * @param dlg
   *          the parent dialog
   * @param title
   *          the title to give the dialog
   * @param panel
   *          the BasePanel to put in the dialog
   * @param iconFileName
   *          the window icon to use for this dialog window
   */
  public MonitorBaseDialog(Dialog dlg, String title, BasePanel panel, String iconFileName)
  {
    super(dlg, title, iconFileName);
    basePanel = panel;
    prefSecName = title;

    try
    {
      jbInit();
      pack();
      WindowUtil.lockInMinSize(this);
      if (dlg != null) {
        setLocationRelativeTo(dlg);
      }
    }
    catch (Exception ex)
    {
      DialogException dlge = new DialogException(msg.get(179, getTitle()), ex, 179);
      ErrorPanel.createErrorDialog(this, dlge);
    }
  }

  /**
   * creates a base dialog window whose location and size are loaded from
   * and saved in the prefs
   *
   * @param dlg
   *          the parent dialog
   * @param title
   *          the title to give the dialog
   * @param panel
   *          the BasePanel to put in the dialog
   * @param prefSection
   *          the prefs that is used to save the dialog size
   * @param iconFileName
   *          the window icon to use for this dialog window
   */
  public MonitorBaseDialog(Dialog dlg, String title, BasePanel panel, PrefSection prefSection,
      String iconFileName)
  {
    this(dlg, title, panel,iconFileName);
    // The preferences are applied only after the delegated constructor has packed the dialog, so
    // the packed size becomes the default.
    pref = prefSection;
    prefSecName = title;
    if (pref != null)
      loadDialogPref();
  }

  /**
   * creates a base dialog window whose location and size are loaded from
   * and saved in the prefs
   *
   * @param frame
   *          the parent frame
   * @param title
   *          the title to give the dialog
   * @param panel
   *          the BasePanel to put in the dialog
   * @param prefSection
   *          the prefs that is used to save the dialog size
   * @param iconFileName
   *          the window icon to use for this dialog window
   */
  public MonitorBaseDialog(Frame frame, String title, BasePanel panel, PrefSection prefSection,
      String iconFileName)
  {
    this(frame, title, panel, iconFileName);
    pref = prefSection;
    prefSecName = title;
    if (pref != null)
      loadDialogPref();
  }

  /**
   * loads the dialog prefs from the preference file. If the prefs do not exist
   * then the dialog is made to fit to the screen
   */
  @Override
  protected void loadDialogPref()
  {
    // The packed size is clamped to the screen and centred to give defaults, and stored values
    // then overwrite those defaults. For example, on a 1920x1080 screen with an 800x600 dialog,
    // the defaults are x=560 and y=240.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // fit/center screen
    Dimension winSize = this.getSize();
    if (winSize.height > screenSize.height)
    {
      winSize.height = screenSize.height;
    }
    if (winSize.width > screenSize.width)
    {
      winSize.width = screenSize.width;
    }

    prefs.put(prefSecName + "DlgX", JdkCompatibilityHelperFactory.get().makeInteger((screenSize.width - winSize.width) / 2));
    prefs.put(prefSecName + "DlgY", JdkCompatibilityHelperFactory.get().makeInteger((screenSize.height - winSize.height) / 2));
    prefs.put(prefSecName + "DlgWidth", JdkCompatibilityHelperFactory.get().makeInteger(winSize.width));
    prefs.put(prefSecName + "DlgHeight", JdkCompatibilityHelperFactory.get().makeInteger(winSize.height));
    pref.getPrefs(prefs);
    // keep the loaded bounds on screen
    int width = Math.min(screenSize.width, ((Integer)prefs.get(prefSecName + "DlgWidth")).intValue());
    int height = Math.min(screenSize.height,((Integer)prefs.get(prefSecName + "DlgHeight")).intValue());
    int x = Math.max(0, Math.min(((Integer) prefs.get(prefSecName + "DlgX")).intValue(), screenSize.width
        - width));
    int y = Math.max(0, Math.min(((Integer) prefs.get(prefSecName + "DlgY")).intValue(), screenSize.height
        - height));

    this.setLocation(x, y);
    this.setSize(width, height);
  }

  /**
   * save the dialog prefs in the preference file
   */
  @Override
  protected void saveDialogPref()
  {
    // Dialogs created without a PrefSection never write preferences.
    if (pref != null)
    {
      prefs.put(prefSecName + "DlgX", JdkCompatibilityHelperFactory.get().makeInteger(this.getX()));
      prefs.put(prefSecName + "DlgY", JdkCompatibilityHelperFactory.get().makeInteger(this.getY()));
      prefs.put(prefSecName + "DlgWidth", JdkCompatibilityHelperFactory.get().makeInteger(this.getWidth()));
      prefs.put(prefSecName + "DlgHeight", JdkCompatibilityHelperFactory.get().makeInteger(
          this.getHeight()));

      pref.setPrefs(prefs);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVisible(boolean b) {
    // A default button that is already set is kept, so the BasePanel's default button only fills
    // in when none exists.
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
    addWindowListener(new BaseDialog_this_windowAdapter(
        this));
    getContentPane().add(basePanel, BorderLayout.CENTER);
    ClipboardListener.addCopyListeners(this);
  }

  /**
   * passes the window closing event on to the base panel
   */
  void this_windowClosing(WindowEvent e)
  {
    // The close is passed to the BasePanel, which decides what to do. The window is not disposed
    // here.
    basePanel.windowClosing(e);
  }

  /**
   * BaseDialog_this_windowAdapter
   */
  static class BaseDialog_this_windowAdapter extends WindowAdapter
  {
    MonitorBaseDialog adaptee;

    BaseDialog_this_windowAdapter(MonitorBaseDialog adaptee)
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
    // The bounds are saved before dispose, while the size and position still hold their on-screen
    // values.
    saveDialogPref();
    dispose();
  }
}
