package mellano.epi.common.ui;

import mellano.epi.common.util.PrefSection;
import mellano.epi.common.util.images.IconMgr;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * This class can be instantiated directly, or extended. It is a modal {@link
 * javax.swing.JDialog JDialog} with the following added functionality:
 * <ul>
 * <li>It will set its parent frame's icon image. The icon can be passed in as a
 *     parameter to the  constructor, or a default icon is used (if null is
 *     passed to {@link #CommonBaseDialog(Frame,String,String,PrefSection)}).
 * <li>The dialog can be configured to learn (persist) its size and position by
 *     providing an implementation of {@link mellano.epi.common.util.PrefSection}
 * </ul>
 */
public class CommonBaseDialog extends JDialog
  implements WindowCloseNotifier
{
  static final long serialVersionUID = 1;

  /**
   * Icon to use if a more specific one cannot be found.
   */
  private static final String DEFAULT_ICON_FILE_NAME = "bpm_32.png";

  /**
   * Allows a user to disable the minimum size lock in order to support
   * backwards compatibility with other GUI components that expect to be able
   * to have smaller than minimum sizes.
   */
  private static boolean s_DisableMinSizeLock = false;

  /**
   * Window preference attribute.
   */
  protected static final String PREF_X = "DlgX";

  /**
   * Window preference attribute.
   */
  protected static final String PREF_Y = "DlgY";

  /**
   * Window preference attribute.
   */
  protected static final String PREF_WIDTH = "DlgWidth";

  /**
   * Window preference attribute.
   */
  protected static final String PREF_HEIGHT = "DlgHeight";

  /**
   * Store default application icon image.
   */
  protected ImageIcon image = IconMgr.getIconByName("upa_32.png");

  /**
   * Store the parent of this window.
   */
  protected Window parentWindow = null;

  /**
   * Store the instance of pref.
   */
  protected PrefSection pref = null;

  /**
   * Store the value of preferences.
   */
  protected Map prefs = new HashMap();

  /**
   * If the initial dimensions of this dialog need to be different than those
   * that would be chosen by dialog box geometry manager, then supply this
   * field. Otherwise it can be null.
   */
  private Dimension initialDimensions;

  /**
   * The panel containing the base UI widgets.
   */
  private JPanel basePanel;

  /**
   * Constructor taking a Frame as its parent.
   *
   * @param frame The parent frame.
   * @param title The frame title text.
   * @param iconFileName The icon file name.
   */
  public CommonBaseDialog(Frame frame, String title, String iconFileName)
  {
    // Always modal; the title is also set explicitly after construction.
    super(frame, title, true);
    parentWindow = frame;
    setTitle(title);
    setImageIcon(iconFileName);
  }

  /**
   * Constructor taking a Dialog as its parent.
   *
   * @param dlg The parent dialog.
   * @param title The dialog title text.
   * @param iconFileName The icon file name.
   */
  public CommonBaseDialog(Dialog dlg, String title, String iconFileName)
  {
    super(dlg, title, true);
    parentWindow = dlg;
    setTitle(title);
    setImageIcon(iconFileName);
  }

  /**
   * Constructor
   * @param frame The parent frame for the dialog box
   * @param title Dialog title
   * @param iconFileName File name of the icon
   * @param prefSection Preferences strategy for saving/loading window geometry
   */
  public CommonBaseDialog(Frame frame, String title, String iconFileName,
                          PrefSection prefSection) {
    this(frame, title, iconFileName, prefSection, null, null);
  }

  /**
   * Constructor
   * @param frame The parent frame for the dialog box
   * @param title Dialog title
   * @param iconFileName File name of the icon
   * @param prefSection Preferences strategy for saving/loading window geometry
   * @param initialDimensions If the initial size of the dialog is to be other
   *                          than the "prefererd size" dictated by the
   *                          geometry manager then supply this parameter.
   *                          Otherwise it should be null.
   * @param basePanel The panel containing the base UI widgets, or null
   */
  public CommonBaseDialog(Frame frame, String title, String iconFileName,
                          PrefSection prefSection, Dimension initialDimensions,
                          JPanel basePanel)
  {
    // The frame parameter itself is replaced, so the later setLocationRelativeTo uses the created
    // frame even when the caller passed null.
    this(frame = provideDefaultFrame(frame), title, provideDefaultIconFileName(iconFileName));
    this.initialDimensions = initialDimensions;
    this.basePanel = basePanel;
    pref = prefSection;
    try
    {
      // Subclasses build their widgets in jbInit, which runs before pack so the packed size covers
      // them.
      jbInit();
      pack();
      // Explicit initial dimensions override the packed size and are also used by loadDialogPref
      // as its fallback size.
      if (this.initialDimensions != null) {
        setSize((int)this.initialDimensions.getWidth(),
                (int)this.initialDimensions.getHeight());
      }
      // The minimum size is locked after any resize here, so it reflects the initial dimensions
      // when those are given.
      if (!s_DisableMinSizeLock) {
        WindowUtil.lockInMinSize(this);
      }
      if(frame != null) setLocationRelativeTo(frame);
    }
    catch (Exception ex)
    {
      // Construction errors are only printed; the saved preferences are still loaded afterwards.
      ex.printStackTrace();
    }
    // Saved geometry is applied last, so it wins over centering on the frame.
    if (pref != null) {
      loadDialogPref();
    }
  }

  /**
   * Get a frame, creating it if null was supplied.
   * @param frameOrNull A frame, or null
   * @return A non-null Frame object
   */
  private static Frame provideDefaultFrame(Frame frameOrNull) {
    if (frameOrNull == null) {
      // A new hidden Frame becomes the owner when none is given; winDispose later disposes it too.
      frameOrNull = new Frame();
    }
    return frameOrNull;
  }

  /**
   * Get an icon file name, creating one by default if null was passed.
   * @param iconFileNameOrNull A file name, or null
   * @return A non-null icon file name
   */
  private static String provideDefaultIconFileName(String iconFileNameOrNull) {
    if( iconFileNameOrNull == null) {
      iconFileNameOrNull = DEFAULT_ICON_FILE_NAME;
    }
    return iconFileNameOrNull;
  }

  /**
   * Sets the icon image of the parent frame, falling back to the default
   * image if the named icon cannot be found.
   *
   * @param iconFileName File name of the icon to set on the dialog, or null
   */
  public void setImageIcon(String iconFileName)
  {
    ImageIcon icon = IconMgr.getDialogIconByName(iconFileName);

    // The icon goes on the owning frame; with a Dialog as parent nothing is set.
    if (getParent() instanceof Frame)
    {
      if(icon!= null)
      {
        ((Frame) getParent()).setIconImage(icon.getImage());
      }
      else
        ((Frame) getParent()).setIconImage(image.getImage());
    }
  }

  /**
   * Hide the dialog
   */
  public void winHide()
  {
    setVisible(false);
  }

  /**
   * Dispose the dialog
   */
  public void winDispose()
  {
    saveDialogPref();
    // Disposing the dialog also disposes its parent window, not just the dialog.
    if (parentWindow != null)
    {
      parentWindow.dispose();
    }
    dispose();
  }

  /**
   * Exit the JVM
   */
  public void sysExit()
  {
    // Geometry is saved before exit because System.exit does not return.
    saveDialogPref();
    System.exit(0);
  }

  /**
   * Show the dialog
   */
  public void winShow()
  {
    setVisible(true);
  }

  /**
   * Get this window
   * @return this window
   */
  public Window getWindow()
  {
    return this;
  }

  /**
   * Initialize the component hierarchy
   * @throws Exception
   */
  protected void jbInit() throws Exception
  {
  }

  /**
   * Loads Dialog Preferences
   */
  protected void loadDialogPref()
  {
    // Defaults are a window centered on the screen and clamped to it, e.g. 1920x1080 with a
    // 600x400 window gives x=660, y=340. PrefSection then overwrites whatever it has stored.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // With initialDimensions set, the clamping below changes that field's object in place.
    Dimension winSize = initialDimensions;
    if (winSize == null) {
      winSize = getSize();
    }

    if (winSize.height > screenSize.height)
    {
      winSize.height = screenSize.height;
    }
    if (winSize.width > screenSize.width)
    {
      winSize.width = screenSize.width;
    }
    prefs.put(PREF_X, JdkCompatibilityHelperFactory.get().makeInteger((screenSize.width - winSize.width) / 2));
    prefs.put(PREF_Y, JdkCompatibilityHelperFactory.get().makeInteger((screenSize.height - winSize.height) / 2));
    prefs.put(PREF_WIDTH, JdkCompatibilityHelperFactory.get().makeInteger(winSize.width));
    prefs.put(PREF_HEIGHT, JdkCompatibilityHelperFactory.get().makeInteger(winSize.height));
    pref.getPrefs(prefs);
    // Stored values are clamped again so a window saved on a larger screen stays fully visible;
    // the values must be Integers, or the casts throw.
    int width = Math.min(screenSize.width, ((Integer)prefs.get(PREF_WIDTH)).intValue());
    int height = Math.min(screenSize.height, ((Integer)prefs.get(PREF_HEIGHT)).intValue());
    int x = Math.max(0, Math.min(((Integer)prefs.get(PREF_X)).intValue(), screenSize.width - width));
    int y = Math.max(0, Math.min(((Integer)prefs.get(PREF_Y)).intValue(), screenSize.height - height));
    setLocation(x, y);
    setSize(width, height);
  }

  /**
   * Saves Dialog Preferences
   */
  protected void saveDialogPref()
  {
    // Without a PrefSection nothing is saved.
    if (pref != null)
    {
      prefs.put(PREF_X, JdkCompatibilityHelperFactory.get().makeInteger(getX()));
      prefs.put(PREF_Y, JdkCompatibilityHelperFactory.get().makeInteger(getY()));
      prefs.put(PREF_WIDTH, JdkCompatibilityHelperFactory.get().makeInteger(getWidth()));
      prefs.put(PREF_HEIGHT, JdkCompatibilityHelperFactory.get().makeInteger(getHeight()));
      pref.setPrefs(prefs);
    }
  }

  /**
   * Get the base panel.
   *
   * @return The base panel.
   */
  protected JPanel getBasePanel() {
    return this.basePanel;
  }

  /**
   * Set the static boolean value that basically disables the minimum
   * size lock feature. It is used to help with backwards compatibility
   * and should not be used in new applications.
   * <p/>
   * The correct way to fix this is to refactor the internals of the dialogs
   * to update their preferred size instead of setting it manually.
   */
  protected static void disableMinimumSizeLock() {
    // Static, so once called it affects every dialog created later in this JVM.
    s_DisableMinSizeLock = true;
  }
}
