package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.SvgUtil;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Stroke;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Dialog to show SVG Legend
 */
public class LegendDialog extends JDialog {

  /**
   * serialization version
   */
  static final long     serialVersionUID            = 1L;
  /**
   * pointer to parent frame
   */
  public static Frame   parentFrame                 = null;
  /**
   * pointer to this legend dialog
   */
  public static LegendDialog dlg = null;
  /**
   * Class comment: a legend dialog that is kept as a single shared instance in the static field
   * dlg, with its parent frame in parentFrame.
   */
  private static DynamicLocalMsg msg = Msg.def;

  // various legend items
  private LegendIcon stepAvailable;
  private LegendIcon stepStarted;
  private LegendIcon stepFinished;
  private LegendIcon preAvailLbl;
  private LegendIcon errLbl;
  private LegendIcon procAvailable;
  private LegendIcon procActive;
  private LegendIcon procCompleted;

  /**
   * make sure all the legend icons have the correct color
   */
  public static void updateLegend() {
    // This does nothing while no legend is open. The error icon is skipped because its colour is
    // fixed and not taken from SvgUtil.
    if (dlg != null) {
      dlg.stepAvailable.setColor(SvgUtil.STEP_BACKGROUND_COLOR_FOR_AVAILABLE);
      dlg.stepStarted.setColor(SvgUtil.STEP_BACKGROUND_COLOR_FOR_STARTED);
      dlg.stepFinished.setColor(SvgUtil.STEP_BACKGROUND_COLOR_FOR_FINISHED);
      dlg.preAvailLbl.setColor(SvgUtil.STEP_BACKGROUND_COLOR_FOR_UNREACHED);
      dlg.procAvailable.setColor(SvgUtil.PROC_BACKGROUND_COLOR_FOR_UNREACHED);
      dlg.procActive.setColor(SvgUtil.PROC_BACKGROUND_COLOR_FOR_ACTIVE);
      dlg.procCompleted.setColor(SvgUtil.PROC_BACKGROUND_COLOR_FOR_COMPLETE);
      // repaint the dialog
      dlg.getRootPane().revalidate();
      dlg.validate();
      dlg.repaint();
    }
  }

  /**
   * Constructs a new <code>LegendDialog</code>
   * 
   * @param pFrame
   *          the parent frame
   * @param title
   *          the title of the dialog
   * @param modal
   *          whether modal or not
   */
  public LegendDialog(Frame pFrame, String title, boolean modal) {
    super(pFrame, title, modal);
    parentFrame = pFrame;
    try {
      jbInit();
      pack();
    }
    catch (Exception ex) {
      DialogException dlge = new DialogException(msg.get(179, getTitle()), ex, 179);
      ErrorPanel.createErrorDialog(this, dlge);
    }
  }

  /**
   * Constructs a new <code>LegendDialog</code> using the default title
   * 
   * @param pFrame
   *          the parent frame
   */
  public LegendDialog(Frame pFrame) {
    // Legends built with the default title are modeless, so the monitor stays usable while the
    // legend is open.
    this(pFrame, msg.get(194), false);
  }

  /**
   * shows the singleton dialog and ensures it is properly centered
   */
  public static void showLegendDialog(Frame pFrame, boolean resizable) {
    // the legend dialog is a singleton - make sure only one is
    // up at a time
    if (dlg == null) {
      // Only the frame passed on the first call is used. Later calls just bring the existing
      // dialog to the front and ignore both arguments.
      dlg = new LegendDialog(pFrame);
      dlg.setResizable(resizable);
      // make sure the dialog is centered on the screen
      WindowUtil.centerWindow(dlg);
      // set the min size for the dlg
      WindowUtil.lockInMinSize(dlg);
      dlg.setVisible(true);
    }
    else {
      dlg.toFront();
    }
  }

  private void jbInit() throws Exception {
    stepAvailable = new LegendIcon(SvgUtil.STEP_BACKGROUND_COLOR_FOR_AVAILABLE);
    stepStarted = new LegendIcon(SvgUtil.STEP_BACKGROUND_COLOR_FOR_STARTED);
    stepFinished = new LegendIcon(SvgUtil.STEP_BACKGROUND_COLOR_FOR_FINISHED);
    procAvailable = new LegendIcon(SvgUtil.PROC_BACKGROUND_COLOR_FOR_UNREACHED);
    procActive = new LegendIcon(SvgUtil.PROC_BACKGROUND_COLOR_FOR_ACTIVE);
    procCompleted = new LegendIcon(SvgUtil.PROC_BACKGROUND_COLOR_FOR_COMPLETE);
    // not available icon uses a dashed black border
    preAvailLbl = new LegendIcon(SvgUtil.STEP_BACKGROUND_COLOR_FOR_UNREACHED, Color.black, true, false);
    // child error icon is white with no dash outline - use double red outline to show
    errLbl = new LegendIcon("fill:rgb(255,255,255)", Color.red, false, true);

    // Zero rows with one column means a single column that grows with each item added.
    JPanel stepStatusPanel = new JPanel(new GridLayout(0, 1, 3, 3));
    stepStatusPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg.get(457), TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION));
    stepStatusPanel.add(new LegendLabel(269, stepAvailable));
    stepStatusPanel.add(new LegendLabel(273, stepStarted));
    stepStatusPanel.add(new LegendLabel(271, stepFinished));

    JPanel procStatusPanel = new JPanel(new GridLayout(0, 1, 3, 3));
    procStatusPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg.get(345), TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION));
    procStatusPanel.add(new LegendLabel(268, procAvailable));
    procStatusPanel.add(new LegendLabel(265, procActive));
    procStatusPanel.add(new LegendLabel(267, procCompleted));

    // One row with zero columns lays the border samples out side by side.
    JPanel stepBorderPanel = new JPanel(new GridLayout(1, 0, 3, 3));
    stepBorderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg.get(417), TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION));
    stepBorderPanel.add(new LegendLabel(272, preAvailLbl));
    // The error label reads its text from message key 99 through msg.get.
    stepBorderPanel.add(new LegendLabel(99, errLbl));

    JPanel legendPanel = new JPanel(new BorderLayout(3, 3));
    legendPanel.add(stepStatusPanel, BorderLayout.WEST);
    legendPanel.add(procStatusPanel, BorderLayout.EAST);
    legendPanel.add(stepBorderPanel, BorderLayout.SOUTH);

    getContentPane().add(legendPanel);

    ClipboardListener.addCopyListeners(this);
  }

  /**
   * processWindowEvent
   * 
   * disposes and clears the singleton dialog on window closing instead of
   * passing that event on
   * 
   * @param e
   *          WindowEvent
   */
  @Override
  protected void processWindowEvent(WindowEvent e) {
    // on WINDOW_CLOSING event, dispose and clear the singleton dialog
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      if (dlg != null) {
        dlg.dispose();
        dlg = null;
      }
    }
    else {
      super.processWindowEvent(e);
    }
  }

  private static class LegendLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    LegendLabel(int lblKey, LegendIcon icon) {
      super(msg.get(lblKey), icon, SwingConstants.LEFT);
      setIconTextGap(8);
    }
  }

  /**
   * Class comment: an icon that draws a filled rectangle with a border, which can be solid or
   * dashed and single or doubled.
   */
  private static class LegendIcon implements Icon {
    /**
     * The dash pattern is 6 pixels drawn followed by 3 pixels skipped.
     */
    private final static Stroke stroke_dashed    = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] {6, 3}, 0);
    private final static Stroke stroke_solid     = new BasicStroke(1);
    private final static int    width            = 48;
    private final static int    height           = 16;

    private Color               color;
    private Color               borderColor;
    private boolean             dashed            = false;
    private boolean             doubleStroke      = false;

    private LegendIcon(String svgColor) {
      this(svgColor, Color.black, false, false);
    }

    private LegendIcon(String svgColor, Color borderColor, boolean dashed, boolean doubleStroke) {
      setColor(svgColor);
      this.borderColor = borderColor;
      this.dashed = dashed;
      this.doubleStroke = doubleStroke;
    }

    /**
     * The parser expects exactly "fill:rgb(r,g,b)". For example, "fill:rgb(255,255,255)" splits
     * into the tokens "fill:rgb", "255", "255" and "255". A different format throws a parse or
     * NoSuchElementException, and values outside 0..255 are rejected by the Color constructor.
     */
    private void setColor(String svgColor) {
      StringTokenizer st = new StringTokenizer(svgColor, "(,)");
      // skip the fill:rgb
      st.nextToken();
      int red = Integer.parseInt(st.nextToken());
      int green = Integer.parseInt(st.nextToken());
      int blue = Integer.parseInt(st.nextToken());
      color = new Color(red, green, blue);
    }

    @Override
    public int getIconHeight() {
      // The height is 20, which leaves room below the 16-pixel box and its border.
      return 20;
    }

    @Override
    public int getIconWidth() {
      return width;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
      Graphics2D g2 = (Graphics2D) g;
      g2.setColor(color);
      g2.fillRect(x, y, width, height);

      g2.setColor(borderColor);
      g2.setStroke(dashed ? stroke_dashed : stroke_solid);
      // drawRect covers width+1 by height+1 pixels, so the outline reaches one pixel past the
      // fill.
      g2.drawRect(x, y, width, height);
      if (doubleStroke)
        g2.drawRect(x + 1, y + 1, width - 2, height - 2);
    }
  }
}
