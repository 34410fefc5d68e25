/*
 * Shows one process instance as a tree in its own window, with a toolbar, a File menu and a Help
 * menu around a TreePanel built from the root node. Most buttons either act here or pass their
 * event on to the tree panel. The diagram and forecast buttons each open a DetailsChildFrame (an
 * inner class) that is kept in a field and reused until it closes and calls closeChildFrame. Each
 * frame's size and location are restored from ApmMain.prefs when it is built and written back on
 * every move or resize. Fault data for the root is loaded on first lookup and cached until refresh
 * clears it. Closing a frame also closes its child frames and may end the process.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.MonitorUtil;
import mellano.bpm.monitor.valueobject.FaultInfoVo;
import mellano.bpm.monitor.valueobject.NodePathInfo;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.bpm.monitor.valueobject.TreeNode;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.common.util.images.IconMgr;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

public class DetailsFrame extends JFrame
{
  /**
   * detailsFrameCounter is shared by all instances. It goes up only after jbInit succeeds, and
   * down in handleWindowClose when the main window is hidden; reaching zero there ends the
   * process.
   */
  static final long serialVersionUID = 1L;
  static int detailsFrameCounter = 0;
  /**
   * Read once, when the class loads; the default location below is centred on this size.
   */
  private static Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  private static String pref_details_frame_x_dim_key = "pref_details_frame_x_dim";
  private static String pref_details_frame_y_dim_key = "pref_details_frame_y_dim";
  private static String pref_details_frame_x_loc_key = "pref_details_frame_x_loc";
  private static String pref_details_frame_y_loc_key = "pref_details_frame_y_loc";
  private static int def_pref_details_frame_width = 700;
  private static int def_pref_details_frame_height = 500;
  private static int def_pref_forecast_frame_width = 700;
  private static int def_pref_forecast_frame_height = 500;
  private static int def_pref_diagram_frame_width = 500;
  private static int def_pref_diagram_frame_height = 500;
  /**
   * Centres a frame of default size. For a 1920x1080 screen this gives x = (1920 - 700) / 2 = 610
   * and y = (1080 - 500) / 2 = 290.
   */
  private static int def_pref_details_frame_x_loc = 
    (screenSize.width - def_pref_details_frame_width)/2; 
  private static int def_pref_details_frame_y_loc = 
    (screenSize.height - def_pref_details_frame_height)/2;
  /**
   * Read from the shared preferences for each new frame, so each window opens with the size and
   * place last saved by any details frame, or with the defaults if none was saved.
   */
  private Dimension prefDetailsFrameDim =
    new Dimension(ApmMain.prefs.getInt(pref_details_frame_x_dim_key,def_pref_details_frame_width),
                  ApmMain.prefs.getInt(pref_details_frame_y_dim_key,def_pref_details_frame_height));
  private int prefDetailsFrameXLocation = ApmMain.prefs.getInt(pref_details_frame_x_loc_key,
      def_pref_details_frame_x_loc);
  private int prefDetailsFrameYLocation = ApmMain.prefs.getInt(pref_details_frame_y_loc_key,
      def_pref_details_frame_y_loc);
  private static DynamicLocalMsg msg = Msg.def;
  static ImageIcon susRootIcon = IconMgr.getIconByName("suspend_16.png");
  static ImageIcon resumeRootIcon = IconMgr.getIconByName("resume_16.png");
  static ImageIcon closeRootIcon = IconMgr.getIconByName("close_16.png");
  static ImageIcon cancelRootIcon = IconMgr.getIconByName("cancel_16.png");
  static ImageIcon refreshRootIcon = IconMgr.getIconByName("refresh_16.png");
  static ImageIcon findNextErrRootIcon = IconMgr.getIconByName("find_err_16.png");
  private static ImageIcon goToMainWindowIcon = IconMgr.getIconByName ("go_to_grid_16.png");
  private static ImageIcon openDiagramIcon = IconMgr.getIconByName("process_16.png");
  private static ImageIcon openForecastIcon = IconMgr.getIconByName("forecastprocess_16.png");
  private static ImageIcon nextIcon = IconMgr.getIconByName("next_16.png");
  private static ImageIcon previousIcon = IconMgr.getIconByName ("previous_16.png");
  private static ImageIcon browseOptionsIcon = IconMgr.getIconByName ("edit_16.png");
  private static ImageIcon homeIcon = IconMgr.getIconByName("home_16.png");
  private static ImageIcon forwardIcon = IconMgr.getIconByName("forward_16.png");
  private static ImageIcon backIcon = IconMgr.getIconByName("back_16.png");
  private static ImageIcon colorLegendIcon = IconMgr.getIconByName("color_16.png");
  static ImageIcon diagramIcon = IconMgr.getIconByName ("process_16.png");
  static ImageIcon makeAvailNodeIcon = IconMgr.getIconByName("fg_step_make_avail_16.png");
  static ImageIcon finishNodeIcon = IconMgr.getIconByName("fg_step_finish_16.png");
  static ImageIcon drillUpIcon = IconMgr.getIconByName("arrowup_blue16.png");
  static ImageIcon exapndActiveIcon = IconMgr.getIconByName("tree_node_16.png");
  public static ImageIcon createAdhocIcon = IconMgr.getIconByName("createAdhoc_16.png");
  public static ImageIcon closeAdhocIcon = IconMgr.getIconByName("closeAdhoc_16.png");
  public static ImageIcon createVolatileIcon = IconMgr.getIconByName("createVolatile_16.png");
  public static ImageIcon dependencyLFHIcon = IconMgr.getIconByName("dependencyLFH_16.png");
  public static ImageIcon dependencyRFHIcon = IconMgr.getIconByName("dependencyRFH_16.png");
  public static ImageIcon showAsRootIcon = IconMgr.getIconByName("showAsRoot_16.png");
  public static ImageIcon triggeringStepIcon = IconMgr.getIconByName("triggeringStep_16.png");
  public static ImageIcon nextRevisionIcon = IconMgr.getIconByName("nextRevision_16.png");
  public static ImageIcon previousRevisionIcon = IconMgr.getIconByName("previousRevision_16.png");
  public static ImageIcon latestRevisionIcon = IconMgr.getIconByName("latestRevision_16.png");
  public static ImageIcon firstRevisionIcon = IconMgr.getIconByName("firstRevision_16.png");
  private static ImageIcon forecastProcessIcon = IconMgr.getIconByName("forecastprocess_16.png");
  private static ImageIcon forecastExportIcon = IconMgr.getIconByName("forecastexport_16.png");
  
  /**
   * Action command strings; the ones set on buttons in jbInit tell treePanel.actionPerformed which
   * button raised the event it is given.
   */
  static final String SUSPEND_PROC_INST_CMD = "SuspendRootProcInst";
  static final String RESUME_PROC_INST_CMD = "ResumeRootProcInst";
  static final String CANCEL_PROC_INST_CMD = "CancelRootProcInst";
  static final String CLOSE_PROC_INST_CMD = "CloseRootProcInst";
  static final String MAKE_AVAIL_STEP_INST_CMD = "MakeAvailNode";
  static final String FINISH_STEP_INST_CMD = "FinishNode";
  static final String DRILL_UP_CMD = "DrillUp";
  static final String EXPAND_ACTIVE = "ExpandActive";
  static final String CREATE_ADHOC = "CreateAdhoc";
  static final String CLOSE_ADHOC = "CloseAdhoc";
  static final String CREATE_VOLATILE = "CreateVolatile";
  static final String DEPENDENCY_LFH = "DependencyLFH";
  static final String DEPENDENCY_RFH = "DependencyRFH";
  static final String DIAGRAM_CMD = "Diagram";
  static final String FIND_NEXT_ERR_CMD = "FindNextError";
  static final String REFRESH_ROOT_CMD = "RefreshRoot";
  static final String REFRESH_NODE_CMD = "RefreshNode";
  static final String NEXT_CMD = "Next";
  static final String PREVIOUS_CMD = "Previous";
  static final String EDIT_BROWSE_OPTIONS_CMD = "EditBrowseOptions";
  static final String SHOW_AS_ROOT_CMD = "ShowAsRoot";
  static final String SHOW_TRIGGERING_STEP_INST_CMD ="ShowTriggeringStepInst";
  static final String SHOW_NEXT_REVISION_CMD ="ShowNextRevision";
  static final String SHOW_PREVIOUS_REVISION_CMD ="ShowPreviousRevision";
  static final String SHOW_LATEST_REVISION_CMD ="ShowLatestRevision";
  static final String SHOW_FIRST_REVISION_CMD ="ShowFirstRevision";

  
  /**
   * Root of this window; the title, the tree, the diagram, the forecast and the fault lookup are
   * all built from it.
   */
  ProcInstTreeNode topInstanceNode = null;
  /**
   * Cache of the root's faults; null means not loaded yet, or cleared by resetFaultInfo so the
   * next lookup fetches again.
   */
  private FaultInfoVo[] faultInfoVos = null;
  TreePanel treePanel = null;
  /**
   * Each child field is non-null only while its window is open; closeChildFrame sets it back to
   * null so the next button press builds a new window.
   */
  private DetailsChildFrame forecastFrame = null;
  private DetailsChildFrame diagramFrame = null;
  private ComponentAdapter adapter = null;
  private JToolBar toolBar = new JToolBar();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JButton refreshProcInstBut = new JButton();
  /**
   * These buttons are package-visible, unlike most other controls here.
   */
  JButton cancelProcInstBut = new JButton();
  JButton suspendProcInstBut = new JButton();
  JButton resumeProcInstBut = new JButton();
  JButton closeProcInstBut = new JButton();
  private JButton findNextErrBut = new JButton();
  JButton drillUpBut = new JButton();
  JButton nextBut = new JButton();
  JButton previousBut = new JButton();
  private JButton browseOptionsBut = new JButton();
  private JButton goToMainWinBut = new JButton();
  private JButton openDiagramBut = new JButton();
  private JButton openForecastBut = new JButton();
  private JPanel jPanel1 = new JPanel();
  private JMenuBar topMenuBar = new JMenuBar();
  private JMenu menuFile = new JMenu();
  private JMenuItem menuFileExit = new JMenuItem();
  private JMenuItem menuFileNewWindow = new JMenuItem();
  private JMenu menuHelp = new JMenu();
  private JMenuItem menuHelpAbout = new JMenuItem();
  private GridLayout gridLayout1 = new GridLayout();

  /**
   * Builds the frame around a root node: fills the toolbar, creates the tree panel, hooks window
   * closing, then lays out the frame and registers it with MainFrame. The toolbar is filled with a
   * null node because treePanel does not exist yet, and a non-null node would make
   * addTreeToolBarButtons call into it. If jbInit throws, an error dialog is shown, and the
   * counter and the MainFrame map are left unchanged.
   */
  public DetailsFrame(ProcInstTreeNode instTreeNode)
  {
    topInstanceNode = instTreeNode;
    addTreeToolBarButtons(null);
    treePanel = new TreePanel(this,instTreeNode);
    this.addWindowListener(
      new WindowAdapter()
      {
        public void windowClosing (WindowEvent e)
        {
          handleWindowClose();
        }
      }
    );
    try
    {
      jbInit();
      detailsFrameCounter++;
      MainFrame.addFrameToMap(this);
    }
    catch (Exception ex)
    {
      DialogException dlge = new DialogException(msg.get(179,getTitle()),ex,
          179);
      ErrorPanel.createErrorDialog(this,dlge);
    }
  }

  /**
   * Sets texts, icons, action commands and listeners, then the menus, then the layout. The toolbar
   * panel sits in cell (0,0) at the top with no stretch, and the tree panel fills row 1 across two
   * columns with weight 1.0, so resizing gives all extra space to the tree. The size and location
   * from prefs are applied before the component listener is attached.
   */
  protected void jbInit () throws Exception
  {
    getContentPane().setLayout(gridBagLayout1);
    setIconImage(ApmMain.default_image.getImage());
    setTitle(topInstanceNode.getTitleForFrame());
    refreshProcInstBut.setToolTipText (msg.get(389));
    findNextErrBut.setToolTipText (msg.get(131));
    goToMainWinBut.setToolTipText(msg.get(73));
    openDiagramBut.setToolTipText(msg.get(74));
    openForecastBut.setToolTipText(msg.get(75));
    openForecastBut.setEnabled(MonitorUtil.getEnableForecasting());
    drillUpBut.setToolTipText(msg.get(87));
    cancelProcInstBut.setToolTipText (msg.get (30));
    suspendProcInstBut.setToolTipText(msg.get(460));
    closeProcInstBut.setToolTipText (msg.get(35));
    resumeProcInstBut.setToolTipText(msg.get(392));
    browseOptionsBut.setToolTipText (msg.get (25));
    refreshProcInstBut.setIcon(refreshRootIcon);
    findNextErrBut.setIcon(findNextErrRootIcon);
    goToMainWinBut.setIcon(goToMainWindowIcon);
    openDiagramBut.setIcon(openDiagramIcon);
    openForecastBut.setIcon(openForecastIcon);
    drillUpBut.setIcon(drillUpIcon);
    cancelProcInstBut.setIcon(cancelRootIcon);
    suspendProcInstBut.setIcon(susRootIcon);
    closeProcInstBut.setIcon(closeRootIcon);
    resumeProcInstBut.setIcon(resumeRootIcon);
    nextBut.setIcon (nextIcon);
    previousBut.setIcon (previousIcon);
    browseOptionsBut.setIcon (browseOptionsIcon);
    cancelProcInstBut.setActionCommand (CANCEL_PROC_INST_CMD);
    closeProcInstBut.setActionCommand (CLOSE_PROC_INST_CMD);
    suspendProcInstBut.setActionCommand (SUSPEND_PROC_INST_CMD);
    resumeProcInstBut.setActionCommand (RESUME_PROC_INST_CMD);
    nextBut.setActionCommand(NEXT_CMD);
    previousBut.setActionCommand(PREVIOUS_CMD);
    browseOptionsBut.setActionCommand(EDIT_BROWSE_OPTIONS_CMD);
    // Refresh, find-error, go-to-main, diagram, forecast and drill-up have handlers of their own
    // here. Cancel, close, resume, suspend, next, previous and browse options are passed to
    // treePanel, which tells them apart by the action commands set above.
    refreshProcInstBut.addActionListener(
      new DetailsFrame_refreshProcInstBut_actionAdapter(this));
    findNextErrBut.addActionListener(new DetailsFrame_findNextErrBut_actionAdapter(this));
    goToMainWinBut.addActionListener(new DetailsFrame_goToMainWinBut_actionAdapter(this));
    openDiagramBut.addActionListener(new DetailsFrame_openDiagramBut_actionAdapter(this));
    openForecastBut.addActionListener(new DetailsFrame_openForecastBut_actionAdapter(this));
    drillUpBut.addActionListener(new DetailsFrame_drillUpBut_actionAdapter(this));
    cancelProcInstBut.addActionListener(new DetailsFrame_treeNodeButs_actionAdapter(this));
    closeProcInstBut.addActionListener(new DetailsFrame_treeNodeButs_actionAdapter(this));
    resumeProcInstBut.addActionListener(new DetailsFrame_treeNodeButs_actionAdapter(this));
    suspendProcInstBut.addActionListener(new DetailsFrame_treeNodeButs_actionAdapter(this));
    nextBut.addActionListener(new DetailsFrame_nextBut_actionAdapter(this));
    previousBut.addActionListener(new DetailsFrame_previousBut_actionAdapter(this));
    browseOptionsBut.addActionListener(new DetailsFrame_browseOptionsBut_actionAdapter(this));
    menuFile.setText(msg.get(185));
    menuFile.setMnemonic(KeyEvent.VK_F);
    menuFileExit.setText(msg.get(188));
    menuFileExit.addActionListener(
        new DetailsFrame_jMenuFileExit_ActionAdapter(this));
    menuFileExit.setMnemonic(KeyEvent.VK_X);
    menuFileNewWindow.setText(msg.get(196));
    menuFileNewWindow.addActionListener(
        new DetailsFrame_jMenuFileNewWindow_ActionAdapter(this));
    menuFileNewWindow.setMnemonic(KeyEvent.VK_N);
    menuHelp.setText(msg.get(190));
    menuHelp.setMnemonic(KeyEvent.VK_H);
    menuHelpAbout.setText(msg.get(191));
    menuHelpAbout.addActionListener(
        new DetailsFrame_jMenuHelpAbout_ActionAdapter(this));
    menuHelpAbout.setMnemonic(KeyEvent.VK_A);
    jPanel1.setLayout(gridLayout1);
    menuFile.add(menuFileNewWindow);
    menuFile.addSeparator();
    menuFile.add (menuFileExit);
    menuHelp.add (menuHelpAbout);
    topMenuBar.add (menuFile);
    topMenuBar.add (menuHelp);
    setJMenuBar(topMenuBar);
    menuHelp.setText(msg.get(190));
    getContentPane().add(treePanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    getContentPane().add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
    jPanel1.add(toolBar, null);
    adapter = new ComponentAdapter ()
      {
        // The size is saved first, then passed back through the overridden setSize. That setSize
        // raises it to at least the default width and height, so a drag to 600x400 is stored as
        // 600x400 but shown as 700x500.
        public void componentResized(ComponentEvent event)
        {
          super.componentResized(event);
          saveSettingsToPrefs(event);
          setSize(event.getComponent().getSize());
        }
        public void componentMoved(ComponentEvent event)
        {
          super.componentMoved(event);
          saveSettingsToPrefs(event);
        }
        private void saveSettingsToPrefs(ComponentEvent event)
        {
          prefDetailsFrameDim = event.getComponent().getSize();
          ApmMain.prefs.setInt(pref_details_frame_x_dim_key,
                               prefDetailsFrameDim.width);
          ApmMain.prefs.setInt(pref_details_frame_y_dim_key,
                               prefDetailsFrameDim.height);
          // Only the right and bottom edges are limited: x becomes at most the screen width minus
          // the frame width. With a 1920-wide screen and a 700-wide frame, x = 1500 is saved as
          // 1220, so the frame fits on screen the next time it is restored.
          prefDetailsFrameXLocation =
            Math.min(event.getComponent().getX(),
                     MainFrame.screenSize.width -
                     event.getComponent().getSize().width);
          ApmMain.prefs.setInt(pref_details_frame_x_loc_key,
              prefDetailsFrameXLocation);
          prefDetailsFrameYLocation =
            Math.min(event.getComponent().getY(),
                     MainFrame.screenSize.height -
                     event.getComponent().getSize().height);
          ApmMain.prefs.setInt(pref_details_frame_y_loc_key,
              prefDetailsFrameYLocation);
        }
      };
    removeComponentListener(adapter);
    // The Dimension passed here is changed in place by the overridden setSize, so
    // prefDetailsFrameDim itself ends up raised to the minimum.
    setSize(prefDetailsFrameDim);
    setLocation(prefDetailsFrameXLocation,prefDetailsFrameYLocation);
    addComponentListener(adapter);
    ClipboardListener.addCopyListeners(this);
  }
  
  /**
   * Raises the width and height of the given Dimension to at least 700 and 500, changing the
   * caller's object, before passing it on. For example, 650x800 becomes 700x800. Only this
   * Dimension overload is overridden; setSize(int, int) goes straight to the Swing method.
   */
  public void setSize(Dimension d) {
    d.width = Math.max(d.width, def_pref_details_frame_width);
    d.height = Math.max(d.height, def_pref_details_frame_height);
    super.setSize(d);
  }

  /**
   * Clears the toolbar and adds the buttons again in a fixed order: instance actions,
   * previous/next/options, the main window button, then diagram and forecast, with gaps of 10x24
   * between the groups. With a non-null node, treePanel updates its menu and buttons between the
   * second and third gaps, so treePanel must exist by then. The main window button is enabled only
   * when the main window is shown.
   */
  public void addTreeToolBarButtons (TreeNode currentSelectedNode)
  {
    toolBar.removeAll();
    toolBar.add (refreshProcInstBut, null);
    toolBar.add (resumeProcInstBut, null);
    toolBar.add (suspendProcInstBut, null);
    toolBar.add (closeProcInstBut, null);
    toolBar.add (cancelProcInstBut,null);
    toolBar.add (drillUpBut,null);
    toolBar.addSeparator(new Dimension(10,24));
    toolBar.add(previousBut, null);
    toolBar.add(nextBut,null);
    toolBar.add(browseOptionsBut, null);
    toolBar.addSeparator(new Dimension(10,24));
    toolBar.add(goToMainWinBut);
    goToMainWinBut.setEnabled(ApmMain.showMainWindow);
    if (currentSelectedNode != null) {
      treePanel.updateMenuAndButtons(currentSelectedNode);
    }
    toolBar.addSeparator(new Dimension(10,24));
    toolBar.add(openDiagramBut);
    toolBar.add(openForecastBut);
  }

  /**
   * The wait cursor is turned off in finally, so it comes back even if refresh throws; the other
   * handlers below use the same pattern.
   */
  private void refreshProcInstBut_actionPerformed (ActionEvent e)
  {
    try {
      WindowUtil.startWaitCursor(this);
      refresh();
    } finally {
      WindowUtil.stopWaitCursor(this);
    }
  }

  /**
   * Clears the fault cache first, so fault lookups after a refresh fetch new data. With nothing
   * selected only the cache is cleared. A selected top-level node reloads the whole tree. Any
   * other node is turned into a NodePathInfo for each element of its path from the root: a path of
   * 3 tree nodes gives an array of 3, which treePanel uses to refresh and select that path again.
   */
  void refresh ()
  {
	 resetFaultInfo(); // Need to re-read root fault info
    TreePath selPath = treePanel.processTree.getSelectionPath();
    if (selPath != null)
    {

      MutableProcessTreeNode currentNode = 
        (MutableProcessTreeNode)selPath.getLastPathComponent();
      TreeNode currentTreeNode = (TreeNode)currentNode.getUserObject();
      if (currentTreeNode.isTopLevelNode())
      {
        treePanel.refresh();
      }
      else
      {
        Object[] path = selPath.getPath();
        NodePathInfo[] nodePathInfo = new NodePathInfo[path.length];
        for (int i = 0; i < path.length; i++)
        {
          MutableProcessTreeNode node = (MutableProcessTreeNode)path[i];
          nodePathInfo[i] = new NodePathInfo((TreeNode)node.getUserObject());
        }
        treePanel.refreshTreeSelection(nodePathInfo);
      }
    }
  }
  
  void resetFaultInfo() { this.faultInfoVos = null;}
  
  private void findNextErrBut_actionPerformed (ActionEvent e)
  {
    try {
      WindowUtil.startWaitCursor(this);
      treePanel.findNextErrCb();
    } finally {
      WindowUtil.stopWaitCursor(this);
    }
  }

  private void goToMainWinBut_actionPerformed (ActionEvent e)
  {
    try {
      WindowUtil.startWaitCursor(this);
      // Brings the main window forward only when it is shown and exists; otherwise the button does
      // nothing.
      if (ApmMain.showMainWindow && ApmMain.mainFrame != null)
        ApmMain.mainFrame.toFront();
    } finally {
      WindowUtil.stopWaitCursor(this);
    }
  }

  /**
   * Called by a child frame as it closes. Matching is by identity, so only the field that holds
   * that exact window is cleared, and any other frame is ignored.
   */
  private void closeChildFrame(JFrame childFrame) {
    if (childFrame == diagramFrame) {
      diagramFrame = null;
    } else if (childFrame == forecastFrame) {
      forecastFrame = null;
    }
  }
  
  /**
   * Public and takes no event, so it can also be called directly. The DiagramPanel must exist
   * before the child frame that holds it, so its owner frame is set afterwards. refreshcb runs on
   * every call, so pressing the button while the window is open lines the diagram up with the
   * current tree selection again.
   */
  public void openDiagramBut_actionPerformed ()
  {
    try {
      WindowUtil.startWaitCursor(this);
      if (diagramFrame == null) {
        DiagramPanel diagramPanel = new DiagramPanel(this,topInstanceNode);
        diagramFrame = new DetailsChildFrame(this,diagramPanel,null);
        diagramPanel.setOwnerFrame(diagramFrame);
        diagramFrame.setVisible(true);
      }
      diagramFrame.refreshcb();
    } finally {
      WindowUtil.stopWaitCursor(this);
    }
  }
  
  /**
   * Builds the forecast window only on the first press, then refreshes it and brings it to the
   * front. Its refreshcb forecasts only if that has not been done, so a second press just shows
   * the window.
   */
  private void openForecastBut_actionPerformed (ActionEvent e)
  {
    try {
      WindowUtil.startWaitCursor(this);
      if (forecastFrame == null) {
        ForecastPanel forecastPanel = new ForecastPanel(topInstanceNode);
        forecastFrame = new DetailsChildFrame(this,null,forecastPanel);
        forecastFrame.setVisible(true);
      }
      forecastFrame.refreshcb();
      forecastFrame.toFront();
    } finally {
      WindowUtil.stopWaitCursor(this);
    }
  }

  private void drillUpBut_actionPerformed (ActionEvent e)
  {
    try {
      WindowUtil.startWaitCursor(this);
      treePanel.drillUpCb();
    } finally {
      WindowUtil.stopWaitCursor(this);
    }
  }

  /**
   * Hides and disposes the window before the shared close steps, which dispose it again and may
   * end the process.
   */
  private void jMenuFileExit_actionPerformed (ActionEvent e)
  {
    setVisible(false);
    dispose();
    handleWindowClose();
  }

  private void jMenuFileNewWindow_actionPerformed (ActionEvent e)
  {
    MainFrame.displayDetailsFrame(topInstanceNode, true);
  }

  private void jMenuHelpAbout_actionPerformed (ActionEvent e)
  {
    AboutBox.showAboutBox (this);
  }
  
  /**
   * Returns the fault of the given step instance, or null. The root's faults are loaded on the
   * first call and kept. If loading fails, an error dialog is shown, the cache stays null, this
   * call returns null and the next call tries again. Faults with a null step id never match, and a
   * null stepInstId matches nothing. With several matches the latest by fault time wins.
   */
  public FaultInfoVo getFaultInfoVoForStepInst(String stepInstId) {
    if (faultInfoVos == null) {
      try {
        WindowUtil.startWaitCursor(this);
        faultInfoVos = DialogHelper.getRootProcInstFaults (topInstanceNode.getObjid(), 
            topInstanceNode.getExecDomain());
      }
      catch (Exception e) {
        DialogException dlge = new DialogException (msg.get(313), e, 313);
        ErrorPanel.createErrorDialog (this, dlge);
      }
      finally {
        WindowUtil.stopWaitCursor(this);
      }
    }
    if (faultInfoVos != null) {
      // collect the faults of this step instance
      List stepInstFaults = new ArrayList();
      for (int i = 0; i < faultInfoVos.length; i++) {
        String faultStepInstId = faultInfoVos[i].getFaultStepInstId();
        // Exact, case-sensitive match on the step instance id.
        if ((faultStepInstId != null) && faultStepInstId.equals(stepInstId))
          stepInstFaults.add(faultInfoVos[i]);
      }
      int size = stepInstFaults.size();
      if (size == 0) return null;
      if (size == 1) return (FaultInfoVo)stepInstFaults.get(0);
      // Sort by fault time so the latest fault comes last
      Collections.sort(stepInstFaults, new Comparator() {
        public int compare(Object o1, Object o2) {
          FaultInfoVo vo1 = (FaultInfoVo)o1;
          FaultInfoVo vo2 = (FaultInfoVo)o2;
          Date d1 = vo1.getFaultTime();
          Date d2 = vo2.getFaultTime();
          long t1 = (d1 != null)? d1.getTime(): 0;
          long t2 = (d2 != null)? d2.getTime(): 0;
          return (t1 < t2)? -1: ((t1 == t2)? 0: 1);
        }
      });
      return (FaultInfoVo)stepInstFaults.get(size - 1);
    }
    return null;
  }
  
  /**
   * Closes the child windows first; each one clears its own field through closeChildFrame. Then
   * the tree panel is cleaned up and the frame leaves MainFrame's map. The legend dialog is a
   * single static dialog, so closing any details frame disposes it, even one opened from another
   * window. When the main window is hidden, the last details frame to close ends the process with
   * System.exit(0).
   */
  private void handleWindowClose()
  {
    if (diagramFrame != null) {
      diagramFrame.handleWindowClose();
    }
    if (forecastFrame != null) {
      forecastFrame.handleWindowClose();
    }
    treePanel.cleanUp();
    MainFrame.removeFrameFromMap(this);
    if (LegendDialog.dlg != null)
    {
      LegendDialog.dlg.dispose();
      LegendDialog.dlg = null;
      LegendDialog.parentFrame = null;
    }
    dispose ();
    if (!ApmMain.showMainWindow)
    {
      if (--detailsFrameCounter == 0)
      {
        System.exit(0);
      }
    }
  }
  
  /**
   * A window that holds either the diagram panel or the forecast panel of its DetailsFrame; the
   * other argument is null in both places it is built here. It is an inner class, so refreshcb
   * reads the enclosing frame's tree selection. Size and location are stored under separate
   * preference keys for each kind.
   */
  class DetailsChildFrame extends JFrame {
    static final long serialVersionUID = 1L;
    private String pref_child_frame_x_dim_key = "pref_child_frame_x_dim";
    private String pref_child_frame_y_dim_key = "pref_child_frame_y_dim";
    private String pref_child_frame_x_loc_key = "pref_child_frame_x_loc";
    private String pref_child_frame_y_loc_key = "pref_child_frame_y_loc";
    private int prefChildFrameXLocation = ApmMain.prefs.getInt(pref_child_frame_x_loc_key,
        def_pref_details_frame_x_loc);
    private int prefChildFrameYLocation = ApmMain.prefs.getInt(pref_child_frame_y_loc_key,
        def_pref_details_frame_y_loc);
    private Dimension prefChildFrameDim;
    private Dimension prefChildFrameMinDim;
    private ComponentAdapter adapter = null;
    private JToolBar toolBar = new JToolBar();
    private JButton refreshProcInstBut = new JButton();
    private JButton homeBut = new JButton();
    private JButton forecastBut = new JButton();
    private JButton exportBut = new JButton();
    private JButton helpBut = new JButton();
    JButton backBut = new JButton();
    JButton forwardBut = new JButton();
    /**
     * Range -100 to 100, starting at 0; with the extent of 5 set in jbInit, the value can reach at
     * most 95.
     */
    JSlider zoomSlider = new JSlider(SwingConstants.HORIZONTAL,-100, 100, 0);
    private JPanel jPanel1 = new JPanel();
    private JButton legendBut = new JButton();
    private JMenuBar topMenuBar = new JMenuBar();
    private JMenu menuFile = new JMenu();
    private JMenuItem menuFileExit = new JMenuItem();
    private JMenu menuHelp = new JMenu();
    private JMenuItem menuHelpAbout = new JMenuItem();
    private DetailsFrame parent;
    private DiagramPanel diagramPanel;
    private ForecastPanel forecastPanel;
    private JPanel content;
    
    /**
     * The kind is chosen by which panel is non-null, and that panel must be stored before the
     * toolbar is built, because the diagram toolbar attaches the panel's zoom listener. The prefix
     * becomes part of each preference key, so a diagram window uses "pref_diagram_frame_x_dim" and
     * a forecast window "pref_forecast_frame_x_dim". The minimum size is 500x500 for diagrams and
     * 700x500 for forecasts.
     */
    private DetailsChildFrame(DetailsFrame parent, DiagramPanel diagram, ForecastPanel forecast) {
      this.parent = parent;
      diagramPanel = diagram;
      forecastPanel = forecast;
      String pref_key = null;
      if (diagramPanel != null) {
        addDiagramToolBarButtons();
        content = diagram;
        pref_key = "diagram";
        prefChildFrameMinDim = 
          new Dimension(def_pref_diagram_frame_width,def_pref_diagram_frame_height);
      } else if (forecastPanel != null) {
        addForecastingToolBarButtons();
        content = forecast;
        pref_key = "forecast";
        prefChildFrameMinDim = 
          new Dimension(def_pref_forecast_frame_width,def_pref_forecast_frame_height);
      }
      pref_child_frame_x_dim_key = "pref_" + pref_key + "_frame_x_dim";
      pref_child_frame_y_dim_key = "pref_" + pref_key + "_frame_y_dim";
      pref_child_frame_x_loc_key = "pref_" + pref_key + "_frame_x_loc";
      pref_child_frame_y_loc_key = "pref_" + pref_key + "_frame_y_loc";
      addWindowListener(
        new WindowAdapter()
        {
          public void windowClosing (WindowEvent e)
          {
            handleWindowClose();
          }
        }
      );
      try
      {
        jbInit();
      }
      catch (Exception ex)
      {
        DialogException dlge = new DialogException(msg.get(179,getTitle()),ex,
            179);
        ErrorPanel.createErrorDialog(this,dlge);
      }
    }
    /**
     * Lays out the toolbar panel at (0,0), the legend button at (1,0) on the east side, and the
     * content in row 1 across both columns filling all extra space. Help/About uses the parent's
     * adapter, so the About box is shown for the DetailsFrame. Size and location are read from
     * prefs under the kind's keys: the size defaults to the kind's minimum, the location to the
     * details frame's centred default, and both are applied before the listener is attached.
     */
    private void jbInit () throws Exception
    {
      getContentPane().setLayout(new GridBagLayout());
      setIconImage(ApmMain.default_image.getImage());
      setTitle(parent.getTitle());
      homeBut.setToolTipText (msg.get (206));
      forecastBut.setToolTipText (msg.get (71));
      exportBut.setToolTipText (msg.get (72));
      refreshProcInstBut.setToolTipText (msg.get (389));
      backBut.setToolTipText(msg.get (24));
      forwardBut.setToolTipText(msg.get (168));
      legendBut.setToolTipText(msg.get (217));
      helpBut.setToolTipText(msg.get (396));
      zoomSlider.setToolTipText(msg.get (480));
      zoomSlider.setExtent(5);
      zoomSlider.setPaintLabels(false);
      zoomSlider.setPaintTicks(false);
      zoomSlider.setPaintTrack(true);
      zoomSlider.setSnapToTicks(false);
      zoomSlider.setMinimumSize(new Dimension(100, 0));
      forecastBut.setIcon(forecastProcessIcon);
      exportBut.setIcon(forecastExportIcon);
      refreshProcInstBut.setIcon(refreshRootIcon);
      homeBut.setIcon (homeIcon);
      backBut.setIcon(backIcon);
      forwardBut.setIcon(forwardIcon);
      legendBut.setIcon(colorLegendIcon);
      helpBut.setText(msg.get(395));
      homeBut.addActionListener(
        new DetailsChildFrame_homeBut_actionAdapter(this));
      forecastBut.addActionListener(new DetailsChildFrame_forecastBut_ActionAdapter(this));
      exportBut.addActionListener(new DetailsChildFrame_exportBut_ActionAdapter(this));
      refreshProcInstBut.addActionListener(
        new DetailsChildFrame_refreshProcInstBut_actionAdapter(this));
      helpBut.addActionListener(
        new DetailsChildFrame_helpBut_actionAdapter(this));
      backBut.addActionListener(
        new DetailsChildFrame_backBut_actionAdapter(this));
      forwardBut.addActionListener(
        new DetailsChildFrame_forwardBut_actionAdapter(this));
      menuFile.setText(msg.get(185));
      menuFile.setMnemonic(KeyEvent.VK_F);
      menuFileExit.setText(msg.get(188));
      menuFileExit.addActionListener(
          new DetailsChildFrame_jMenuFileExit_ActionAdapter(this));
      menuFileExit.setMnemonic(KeyEvent.VK_X);
      menuHelp.setText(msg.get(190));
      menuHelp.setMnemonic(KeyEvent.VK_H);
      menuHelpAbout.setText(msg.get(191));
      menuHelpAbout.addActionListener(
          new DetailsFrame_jMenuHelpAbout_ActionAdapter(parent));
      menuHelpAbout.setMnemonic(KeyEvent.VK_A);
      jPanel1.setLayout(new GridLayout());
      menuFile.add (menuFileExit);
      menuHelp.add (menuHelpAbout);
      topMenuBar.add (menuFile);
      topMenuBar.add (menuHelp);
      setJMenuBar(topMenuBar);
      menuHelp.setText(msg.get(190));
      legendBut.addActionListener(new DetailsChildFrame_legendBut_actionAdapter(this));
      getContentPane().add(content, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      getContentPane().add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
      jPanel1.add(toolBar, null);
      getContentPane().add(legendBut, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      adapter = new ComponentAdapter ()
        {
          // Works like the details frame's listener: the raw size is saved, then setSize raises it
          // to this kind's minimum; x and y are saved as at most the screen size minus the frame
          // size.
          public void componentResized(ComponentEvent event)
          {
            super.componentResized(event);
            saveSettingsToPrefs(event);
            setSize(event.getComponent().getSize());
          }
          public void componentMoved(ComponentEvent event)
          {
            super.componentMoved(event);
            saveSettingsToPrefs(event);
          }
          private void saveSettingsToPrefs(ComponentEvent event)
          {
            prefChildFrameDim = event.getComponent().getSize();
            ApmMain.prefs.setInt(pref_child_frame_x_dim_key,
                                 prefChildFrameDim.width);
            ApmMain.prefs.setInt(pref_child_frame_y_dim_key,
                                 prefChildFrameDim.height);
            prefChildFrameXLocation =
              Math.min(event.getComponent().getX(),
                       MainFrame.screenSize.width -
                       prefChildFrameDim.width);
            ApmMain.prefs.setInt(pref_child_frame_x_loc_key,
                prefChildFrameXLocation);
            prefChildFrameYLocation =
              Math.min(event.getComponent().getY(),
                       MainFrame.screenSize.height -
                       prefChildFrameDim.height);
            ApmMain.prefs.setInt(pref_child_frame_y_loc_key,
                prefChildFrameYLocation);
          }
        };
      removeComponentListener(adapter);
      prefChildFrameDim =
        new Dimension(ApmMain.prefs.getInt(pref_child_frame_x_dim_key,prefChildFrameMinDim.width),
                      ApmMain.prefs.getInt(pref_child_frame_y_dim_key,prefChildFrameMinDim.height));
      prefChildFrameXLocation = ApmMain.prefs.getInt(pref_child_frame_x_loc_key,
          def_pref_details_frame_x_loc);
      prefChildFrameYLocation = ApmMain.prefs.getInt(pref_child_frame_y_loc_key,
          def_pref_details_frame_y_loc);
      setSize(prefChildFrameDim);
      setLocation(prefChildFrameXLocation,prefChildFrameYLocation);
      addComponentListener(adapter);
    }
    
    /**
     * Raises the given Dimension in place to this kind's minimum. A 400x600 diagram window becomes
     * 500x600, and the same size for a forecast becomes 700x600.
     */
    public void setSize(Dimension d) {
      d.width = Math.max(d.width, prefChildFrameMinDim.width);
      d.height = Math.max(d.height, prefChildFrameMinDim.height);
      super.setSize(d);
    }
    
    /**
     * The diagram toolbar gets home, refresh, back, forward, the zoom label and slider, and help.
     * The diagram panel's zoom listener is attached for both mouse and mouse-motion events and
     * removed again in handleWindowClose. The legend button is shown only for diagrams.
     */
    private void addDiagramToolBarButtons() {
      toolBar.removeAll();
      toolBar.add (homeBut, null);
      toolBar.add (refreshProcInstBut, null);
      toolBar.add(backBut);
      toolBar.add(forwardBut);
      toolBar.add(new JLabel(" " + msg.get(478)));
      toolBar.add(zoomSlider);
      zoomSlider.addMouseListener(diagramPanel.zoomSliderListener);
      zoomSlider.addMouseMotionListener(diagramPanel.zoomSliderListener);
      toolBar.addSeparator(new Dimension(10,24));
      toolBar.add (helpBut, null);
      legendBut.setVisible(true);
      toolBar.revalidate();
    }
    
    /**
     * The forecast toolbar has only forecast and export, and the legend button is hidden.
     */
    private void addForecastingToolBarButtons() {
      toolBar.removeAll();
      toolBar.add(forecastBut);
      toolBar.add(exportBut);
      toolBar.addSeparator(new Dimension(10,24));
      legendBut.setVisible(false);
      toolBar.revalidate();
    }
    /**
     * For a diagram, collects the user object of every tree node on the parent's selected path,
     * from root to selection, and passes them in that order. With nothing selected the array is
     * empty. For a forecast, it forecasts only if that has not been done yet; the forecast button
     * always runs a new one.
     */
    private void refreshcb () {
      if (diagramPanel != null) {
        List svgTreeNodes = new ArrayList(3);
        TreePath selPath = treePanel.processTree.getSelectionPath();
        if (selPath != null)
        {
          Object[] path = selPath.getPath();
          for (int i = 0; i < path.length; i++)
          {
            MutableProcessTreeNode node = (MutableProcessTreeNode)path[i];
            TreeNode treeNode = (TreeNode)node.getUserObject();
            svgTreeNodes.add(treeNode);
          }
        }
        diagramPanel.refreshDiagramByTreeSelection((TreeNode[])svgTreeNodes.toArray(new TreeNode[svgTreeNodes.size()]));
      } else if (forecastPanel != null) {
        if (!forecastPanel.isAlreadyForecasted()) 
          forecastPanel.forecast();
      }
    }
    /**
     * Refresh, home, back and forward are on the diagram toolbar only, so diagramPanel is set
     * whenever these handlers run.
     */
    private void refreshProcInstBut_actionPerformed (ActionEvent e)
    {
      try {
        WindowUtil.startWaitCursor(this);
        diagramPanel.refreshcb();
      } finally {
        WindowUtil.stopWaitCursor(this);
      }
    }
    private void homeBut_actionPerformed(ActionEvent e)
    {
      diagramPanel.homeButtonCb();
    }
    /**
     * Forecast and export are on the forecast toolbar only, so forecastPanel is set whenever these
     * handlers run.
     */
    private void forecastBut_actionPerformed (ActionEvent e)
    {
      try {
        WindowUtil.startWaitCursor(this);
        forecastPanel.forecast();
      } finally {
        WindowUtil.stopWaitCursor(this);
      }
    }
    private void exportBut_actionPerformed (ActionEvent e)
    {
      try {
        WindowUtil.startWaitCursor(this);
        forecastPanel.exportToMsProject();
      } finally {
        WindowUtil.stopWaitCursor(this);
      }
    }
    private void backBut_actionPerformed(ActionEvent e)
    {
      try {
        WindowUtil.startWaitCursor(this);
        diagramPanel.backButtonCb();
      } finally {
        WindowUtil.stopWaitCursor(this);
      }
    }
    private void forwardBut_actionPerformed(ActionEvent e)
    {
      try {
        WindowUtil.startWaitCursor(this);
        diagramPanel.forwardButtonCb();
      } finally {
        WindowUtil.stopWaitCursor(this);
      }
    }
    private void jMenuFileExit_actionPerformed (ActionEvent e)
    {
      handleWindowClose();
    }
    /**
     * Detaches the zoom listeners before the diagram panel is cleaned up, then tells the parent so
     * its field is cleared, and disposes the window. The parent's own close calls this for each
     * child window still open.
     */
    private void handleWindowClose()
    {
      toolBar.removeAll();
      if (diagramPanel != null) {
        zoomSlider.removeMouseListener(diagramPanel.zoomSliderListener);
        zoomSlider.removeMouseMotionListener(diagramPanel.zoomSliderListener);
        diagramPanel.cleanUp();
      }
      parent.closeChildFrame(this);
      setVisible(false);
      dispose ();
    }
  }
  /**
   * Each adapter is a static nested class that holds its frame and forwards the event; being
   * nested in this class lets it call the frame's private handlers.
   */
  private static class DetailsFrame_refreshProcInstBut_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;

    DetailsFrame_refreshProcInstBut_actionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.refreshProcInstBut_actionPerformed(e);
    }
  }
  private static class DetailsFrame_findNextErrBut_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;

    DetailsFrame_findNextErrBut_actionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.findNextErrBut_actionPerformed(e);
    }
  }
  private static class DetailsFrame_goToMainWinBut_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;

    DetailsFrame_goToMainWinBut_actionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.goToMainWinBut_actionPerformed(e);
    }
  }
  
  private static class DetailsFrame_openDiagramBut_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;

    DetailsFrame_openDiagramBut_actionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.openDiagramBut_actionPerformed();
    }
  }

  private static class DetailsFrame_openForecastBut_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;

    DetailsFrame_openForecastBut_actionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.openForecastBut_actionPerformed(e);
    }
  }

  private static class DetailsFrame_drillUpBut_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;

    DetailsFrame_drillUpBut_actionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.drillUpBut_actionPerformed(e);
    }
  }

  /**
   * Shared by cancel, close, resume and suspend; treePanel tells them apart by their action
   * commands.
   */
  private static class DetailsFrame_treeNodeButs_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;

    DetailsFrame_treeNodeButs_actionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.treePanel.actionPerformed(e);
    }
  }
  private static class DetailsChildFrame_legendBut_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsChildFrame adaptee;

    DetailsChildFrame_legendBut_actionAdapter(DetailsChildFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      // Opens the shared legend dialog for this child window.
      LegendDialog.showLegendDialog(adaptee,false);
    }
  }
  private static class DetailsFrame_nextBut_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;

    DetailsFrame_nextBut_actionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.treePanel.actionPerformed(e);
    }
  }

  private static class DetailsFrame_previousBut_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;

    DetailsFrame_previousBut_actionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.treePanel.actionPerformed(e);
    }
  }

  private static class DetailsFrame_browseOptionsBut_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;

    DetailsFrame_browseOptionsBut_actionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.treePanel.actionPerformed(e);
    }
  }
  private static class DetailsFrame_jMenuFileExit_ActionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;
    DetailsFrame_jMenuFileExit_ActionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }
    public void actionPerformed (ActionEvent e)
    {
      adaptee.jMenuFileExit_actionPerformed(e);
    }
  }
  private static class DetailsFrame_jMenuFileNewWindow_ActionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;
    DetailsFrame_jMenuFileNewWindow_ActionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }
    public void actionPerformed (ActionEvent e)
    {
      adaptee.jMenuFileNewWindow_actionPerformed(e);
    }
  }
  private static class DetailsFrame_jMenuHelpAbout_ActionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsFrame adaptee;
    DetailsFrame_jMenuHelpAbout_ActionAdapter(DetailsFrame adaptee)
    {
      this.adaptee = adaptee;
    }
    public void actionPerformed (ActionEvent e)
    {
      adaptee.jMenuHelpAbout_actionPerformed (e);
    }
  }
  private static class DetailsChildFrame_refreshProcInstBut_actionAdapter
    implements java.awt.event.ActionListener
  {
    DetailsChildFrame adaptee;

    DetailsChildFrame_refreshProcInstBut_actionAdapter(DetailsChildFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.refreshProcInstBut_actionPerformed(e);
    }
  }
  private static class DetailsChildFrame_forecastBut_ActionAdapter implements
      ActionListener {
    DetailsChildFrame adaptee;

    DetailsChildFrame_forecastBut_ActionAdapter(DetailsChildFrame adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.forecastBut_actionPerformed(e);
    }
  }

  private static class DetailsChildFrame_exportBut_ActionAdapter implements
      ActionListener {
    DetailsChildFrame adaptee;

    DetailsChildFrame_exportBut_ActionAdapter(DetailsChildFrame adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.exportBut_actionPerformed(e);
    }
  }
  private static class DetailsChildFrame_homeBut_actionAdapter
    implements ActionListener
  {
    DetailsChildFrame adaptee;

    DetailsChildFrame_homeBut_actionAdapter(DetailsChildFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.homeBut_actionPerformed(e);
    }
  }
  private static class DetailsChildFrame_backBut_actionAdapter
    implements ActionListener
  {
    DetailsChildFrame adaptee;

    DetailsChildFrame_backBut_actionAdapter(DetailsChildFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.backBut_actionPerformed(e);
    }
  }
  private static class DetailsChildFrame_forwardBut_actionAdapter
    implements ActionListener
  {
    DetailsChildFrame adaptee;

    DetailsChildFrame_forwardBut_actionAdapter(DetailsChildFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      adaptee.forwardBut_actionPerformed(e);
    }
  }

  private static class DetailsChildFrame_jMenuFileExit_ActionAdapter
    implements ActionListener
  {
    DetailsChildFrame adaptee;
    DetailsChildFrame_jMenuFileExit_ActionAdapter(DetailsChildFrame adaptee)
    {
      this.adaptee = adaptee;
    }
    public void actionPerformed (ActionEvent e)
    {
      adaptee.jMenuFileExit_actionPerformed(e);
    }
  }
  /**
   * Builds the help dialog on the first press and reuses it afterwards, so one adapter keeps at
   * most one dialog.
   */
  private static class DetailsChildFrame_helpBut_actionAdapter
    implements ActionListener
  {
    DetailsChildFrame adaptee;
    JDialog dialog = null;

    DetailsChildFrame_helpBut_actionAdapter(DetailsChildFrame adaptee)
    {
      this.adaptee = adaptee;
    }

    public void actionPerformed (ActionEvent e)
    {
      if (dialog == null)
        dialog = buildScrollHelpDlg(adaptee);
      dialog.setVisible(true);
      dialog.toFront();
    }

    /**
     * Builds a non-modal dialog showing read-only HTML text. It is packed to fit that text, then
     * made fixed-size and centred.
     */
    private static JDialog buildScrollHelpDlg (DetailsChildFrame adaptee)
    {
      JDialog dlg = new JDialog(adaptee,msg.get(397),false);
      JEditorPane help = new JEditorPane ();
      help.setEditable(false);
      help.setContentType("text/html");
      help.setText(msg.get(398));
      dlg.getContentPane().add(help, BorderLayout.CENTER);
      dlg.pack();
      dlg.setResizable(false);
      WindowUtil.centerWindow(dlg);
      WindowUtil.lockInMinSize(dlg);
      ClipboardListener.addCopyListeners(dlg);
      return dlg;
    }
  }
}
