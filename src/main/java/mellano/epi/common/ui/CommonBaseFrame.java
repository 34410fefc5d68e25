package mellano.epi.common.ui;

import mellano.epi.common.util.PrefSection;
import mellano.epi.common.util.images.IconMgr;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * The <b>CommonBaseFrame</b> class: a frame that sets its icon image and can
 * persist its size and position through a {@link PrefSection}.
 */
public class CommonBaseFrame extends JFrame implements WindowCloseNotifier
{
  /**
   * Same preference keys as the dialog class, so both read and write the same attribute names.
   */
  static final long serialVersionUID = 1;
  private static final String PREF_X = "DlgX";
  private static final String PREF_Y = "DlgY";
  private static final String PREF_WIDTH = "DlgWidth";
  private static final String PREF_HEIGHT = "DlgHeight";
  private ImageIcon image = IconMgr.getIconByName("upa_32.png");
  protected PrefSection pref = null;

  private Map prefs = new HashMap();

  /**
   * @param title Frame title
   * @param iconFileName File name of the icon
   */
  public CommonBaseFrame(String title, String iconFileName)
  {
    super();
    setTitle(title);
    setImageIcon(iconFileName);
  }

  /**
   * Constructor
   * @param title Frame title
   * @param iconFileName File name of the icon
   * @param prefSection Preferences strategy for saving/loading window geometry
   */
  public CommonBaseFrame(String title, String iconFileName,
                          PrefSection prefSection) {
    // Preferences are assigned only after jbInit, pack and centering, so jbInit sees a null pref.
    this(title, iconFileName);
    try
    {
      jbInit();
      pack();
      // The minimum size is always locked here; the frame has no switch to turn this off.
      WindowUtil.lockInMinSize(this);
      WindowUtil.centerWindow(this);
    }
    catch (Exception ex)
    {
      // Errors are only printed; saved preferences are still applied.
      ex.printStackTrace();
    }
    pref = prefSection;
    if (pref != null) {
      loadDialogPref();
    }
  }

  /**
   * Sets the icon image of this frame, falling back to the default image if
   * the named icon cannot be found.
   *
   * @param iconFileName File name of the icon to set on the frame, or null
   */
  public void setImageIcon(String iconFileName)
  {
    ImageIcon icon = IconMgr.getDialogIconByName(iconFileName);
      // Falls back to the class default image when the named icon is not found.
      if(icon!= null)
      {
        setIconImage(icon.getImage());
      }
      else
        setIconImage(image.getImage());
  }


  /**
   * Hide the window
   */
  public void winHide()
  {
    setVisible(false);
  }

  /**
   * Dispose the window
   */
  public void winDispose()
  {
    saveDialogPref();
    dispose();
  }

  /**
   * Exit the JVM
   */
  public void sysExit()
  {
    saveDialogPref();
    System.exit(0);
  }

  /**
   * Show the window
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
    // Same logic as the dialog, but the defaults come from the packed size only: centered on the
    // screen and clamped to it.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension winSize = getSize();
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
    // Saved values are clamped so the frame stays on screen, e.g. x=2000 on a 1920-wide screen
    // with width 800 becomes 1120.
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
}
