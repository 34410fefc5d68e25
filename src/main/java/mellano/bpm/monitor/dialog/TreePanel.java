/*
 * Shows one root process instance as a lazily filled Swing tree beside a card panel of details,
 * and turns the node under the user's focus into engine actions. The constructor runs jbInit,
 * which wires the split pane, the three detail cards and every menu item to actionPerformed by
 * command string, then initFrame loads the top instance and its first level of children through
 * DialogHelper. Selection events refresh the details card and rebuild the popup menu, and the
 * first expansion of a node fetches its children. Find-error, find-step, refresh-to-path, browse
 * and expandTo flows replace the model or walk it by objid paths, sharing rootNode, currentPath
 * and the browse list state. While a model is rebuilt, the expansion listener (and in some flows
 * the selection listener) is detached so the rebuild does not trigger lazy loading or detail
 * refreshes part-way.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.FaultStatus;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepType;
import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.BrowseType;
import mellano.bpm.monitor.IconColorIntensity;
import mellano.bpm.monitor.valueobject.AdHocControlVo;
import mellano.bpm.monitor.valueobject.DependencyEndpoint;
import mellano.bpm.monitor.valueobject.DesignNode;
import mellano.bpm.monitor.valueobject.DetailsVo;
import mellano.bpm.monitor.valueobject.FaultInfoVo;
import mellano.bpm.monitor.valueobject.InstanceTreeNode;
import mellano.bpm.monitor.valueobject.NodePathInfo;
import mellano.bpm.monitor.valueobject.ObjectInfoVo;
import mellano.bpm.monitor.valueobject.ProcInstDetailsVo;
import mellano.bpm.monitor.valueobject.ProcInstNode;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.bpm.monitor.valueobject.ProcessDetailsVo;
import mellano.bpm.monitor.valueobject.StatusVo;
import mellano.bpm.monitor.valueobject.StepDetailsVo;
import mellano.bpm.monitor.valueobject.StepInstRef;
import mellano.bpm.monitor.valueobject.StepInstTreeNode;
import mellano.bpm.monitor.valueobject.SubprocessStepInstTreeNode;
import mellano.bpm.monitor.valueobject.TreeNode;
import mellano.bpm.monitor.valueobject.TreeNodesVo;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.common.util.images.IconMgr;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as the ActionListener for every popup menu item it creates, so each item's action command
 * must be one of the strings handled in actionPerformed or by doConfirmedAction.
 */
public class TreePanel extends JPanel implements ActionListener{

  
  static final long serialVersionUID = 1L; 
  /**
   * Shared localized message source; msg.get(n, args) returns numbered message n with the
   * arguments filled in, and it is also used by the field initializers below.
   */
  static DynamicLocalMsg msg = Msg.def;
  /**
   * Upper bound used by limitContextMenuName for an endpoint name placed inside a menu label;
   * longer names are cut to this many characters plus "...".
   */
  private static final int CONTEXT_MENU_LENGTH_LIMIT = 40;

  /**
   * Passed as the argument of the error message the constructor shows when jbInit fails.
   */
  String title = msg.get( 6 );

  /**
   * Position in the error list held on parentFrame.topInstanceNode; -1 means no search is in
   * progress, and findNextErrCb refetches the errors whenever it sees -1.
   */
  private int currFindErrorIndex = -1;
  /**
   * Path that menu actions work on. Rebuilds, expandTo and expandActiveCb set it, and
   * PopupListener sets it to the row under the mouse, so it can differ from the tree's selection
   * and is null after a right-click on empty space.
   */
  TreePath currentPath = null;

  
  /**
   * True when the server reports at least one reference that matches the browse options;
   * resetBrowseList sets it and it drives the frame's Next button.
   */
  private boolean browseEnabled;
  /**
   * Loaded lazily by loadBrowseList on the first Next; each entry is an objid path whose element 0
   * expandTo takes as the root and does not match.
   */
  private String[][] browseList;
  /**
   * Index of the entry last shown; -1 before the first Next, so the first Next moves to entry 0.
   */
  private int currentBrowseListIndex;
  /**
   * Options last applied by resetBrowseList; a null argument there is replaced by options read
   * from ApmMain.prefs, so after jbInit this is never null.
   */
  private BrowseOptions browseOptions;
  
  /**
   * Icon file names; each one is a key prefix in treeIconsMaps, so a name used with getIcon must
   * also be listed in IconNames or the lookup returns null.
   */
  public static String icon_upa                 = "upa_16.png" ;
  public static String icon_service_step        = "service_step_16.png" ;
  public static String icon_showpage_step       = "showpage_step_16.png" ;
  public static String icon_remote_step         = "remote_step_16.png" ;
  public static String icon_unverified_step     = "unverified_step.png" ;
  public static String icon_java_step           = "java_step.png" ;
  public static String icon_noop_step           = "noop_step.png" ;
  public static String icon_fault_step          = "fault_step.png" ;
  public static String icon_suspend_step        = "suspend_step.png" ;
  public static String icon_cancel_step         = "cancel_step.png" ;
  public static String icon_rerun_failed_step   = "rerun_failed_step.png" ;
  public static String icon_finish_failed_step  = "finish_failed_step.png" ;
  public static String icon_process             = "process_16.png";
  public static String icon_subprocess          = "subprocess_16.png" ;
  public static String icon_iter_whiledo        = "iter_whiledo_16.png" ;
  public static String icon_iter_single         = "iter_single_16.png" ;
  public static String icon_iter_serial         = "iter_serial_16.png" ;
  public static String icon_iter_parallel       = "iter_parallel_16.png" ;
  public static String icon_iter_dowhile        = "iter_dowhile_16.png" ;
  public static String icon_iter_adhoc          = "iter_adhoc_16.png" ;
  public static String icon_err_handler         = "recovfaulthdlr.png" ;
  public static String icon_cancel_handler      = "nonrecovfaulthdlr.png" ;
  public static String icon_exception           = "exception_16.png"  ;
  public static String icon_triggeredProc       = "triggeredProc_16.png" ;

  /**
   * Every icon listed here gets three variants in treeIconsMaps. It must stay declared above
   * treeIconsMaps, because static initializers run in textual order and initIconsMap reads this
   * array.
   */
  private static String[] IconNames = {
    icon_unverified_step,
    icon_service_step,
    icon_java_step,
    icon_showpage_step,
    icon_remote_step,
    icon_noop_step,
    icon_fault_step,
    icon_suspend_step,
    icon_cancel_step,
    icon_rerun_failed_step,
    icon_finish_failed_step,
    icon_upa,
    icon_process,
    icon_subprocess,
    icon_exception,
    icon_iter_whiledo,
    icon_iter_single,
    icon_iter_serial,
    icon_iter_parallel,
    icon_iter_dowhile,
    icon_iter_adhoc,
    icon_err_handler,
    icon_cancel_handler,
    icon_triggeredProc,
  };
  
  /**
   * Maps file name plus intensity name to an icon, three entries per name, so 24 names give 72
   * entries; built once when the class loads.
   */
  public static HashMap treeIconsMaps = initIconsMap();
  
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * Holds the split pane in a GridBagLayout so that the split fills the panel with a two-pixel
   * inset.
   */
  JPanel centerPanel = new JPanel();
  JSplitPane jSplitPane1 = new JSplitPane();
  JScrollPane jScrollPane1 = new JScrollPane();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JTree processTree = new JTree();
  /**
   * Card panel on the right of the split; refreshCurrentNode flips it between the three detail
   * cards named below.
   */
  JPanel jPanel1 = new JPanel();
  CardLayout cardLayout1 = new CardLayout();
  /**
   * Kept in a field so initFrame and the rebuild flows can detach and reattach the same listener
   * instance.
   */
  TreeExpansionListener expansionListener = null;

  /**
   * Replaced on each initFrame; the previous instance is removed from the tree first so mouse
   * events are not handled twice.
   */
  PopupListener popupListener = null;

  /**
   * Swing root wrapping the top instance; every rebuild replaces it, and expandTo and
   * expandPathUnderRoot start their walks from it.
   */
  MutableProcessTreeNode rootNode = null;

  /**
   * Card for the top-level process instance; the second panel serves nested process instances and
   * the third serves steps.
   */
  ProcInstDetailsPanel rootProcInstDetailsPanel = null;
  ProcInstDetailsPanel procInstDetailsPanel = null;

  StepInstDetailsPanel stepInstDetailsPanel = null;

  
  JScrollPane scrollPane1 = new JScrollPane();
  JScrollPane scrollPane2 = new JScrollPane();
  JScrollPane scrollPane3 = new JScrollPane();

  /**
   * Card names; they must match the names used when the scroll panes were added to jPanel1 for
   * CardLayout.show to find them.
   */
  static final String rootProcInstCN = "RootProcInstDetails";
  static final String procInstCN = "ProcInstDetails";
  static final String stepInstCN = "StepInstDetails";
  
  DetailsFrame parentFrame = null;
  /**
   * Objid of the root instance; initFrame reloads the top node and its details from it on each
   * refresh.
   */
  String rootProcInstId = null;
  /**
   * Root details loaded by initFrame; refreshCurrentNode reads its exec domain for step cards, so
   * it must be loaded before a step node is shown.
   */
  ProcInstDetailsVo rootProcInstDetailsVo = null;

  DetailsFrame_processTree_treeSelectionAdapter treeSelAdapter = null;
  /**
   * Reloaded by initFrame and refreshTreeSelection; its objid and exec domain scope the browse,
   * error search and step-action checks.
   */
  ProcInstTreeNode topInstanceNode = null;
  /**
   * Cleared and refilled by updateMenuAndButtons for every node, so what it contains always
   * reflects the last node passed there.
   */
  JPopupMenu jPopupMenu1 = new JPopupMenu();
  /**
   * Root actions; updateMenuAndButtons re-enables them on each rebuild, and doConfirmedAction
   * disables the chosen one before calling the engine.
   */
  JMenuItem menuItemSuspendRoot = new JMenuItem(msg.get(459), DetailsFrame.susRootIcon);
  JMenuItem menuItemResumeRoot = new JMenuItem(msg.get(391), DetailsFrame.resumeRootIcon);
  JMenuItem menuItemCancelRoot = new JMenuItem(msg.get(28), DetailsFrame.cancelRootIcon);
  JMenuItem menuItemCloseRoot = new JMenuItem(msg.get(33), DetailsFrame.closeRootIcon);
  JMenuItem menuItemFindNextErrRoot = new JMenuItem(msg.get(130), DetailsFrame.findNextErrRootIcon);
  JMenuItem menuItemRefreshRoot = new JMenuItem(msg.get(390), DetailsFrame.refreshRootIcon);

  /**
   * Node actions; make-available and finish go through doConfirmedAction, the rest have their own
   * callbacks.
   */
  JMenuItem menuItemMakeAvailNode = new JMenuItem(msg.get(233), DetailsFrame.makeAvailNodeIcon);
  JMenuItem menuItemSwitchToDiagram = new JMenuItem(msg.get(81), DetailsFrame.diagramIcon);
  JMenuItem menuItemFinishNode = new JMenuItem(msg.get(138), DetailsFrame.finishNodeIcon);
  JMenuItem menuItemDrillUp = new JMenuItem(msg.get(86),DetailsFrame.drillUpIcon);
  JMenuItem menuItemExpandActive = new JMenuItem(msg.get(111),DetailsFrame.exapndActiveIcon);
  JMenuItem menuItemCreateAdhoc = new JMenuItem(msg.get(46),DetailsFrame.createAdhocIcon);
  JMenuItem menuItemCloseAdhoc = new JMenuItem(msg.get(34),DetailsFrame.closeAdhocIcon);
  JMenuItem menuItemCreateVolatile = new JMenuItem(msg.get(65),DetailsFrame.createVolatileIcon);
  JMenuItem menuItemDependencyLFH = new JMenuItem(msg.get(68),DetailsFrame.dependencyLFHIcon);
  JMenuItem menuItemShowAsRoot = new JMenuItem(msg.get(413),DetailsFrame.showAsRootIcon);
  JMenuItem menuItemShowTriggeringStepInst = new JMenuItem(msg.get(415),DetailsFrame.triggeringStepIcon);

  
  /**
   * Submenu added only for process instances that have revisions; its four items are enabled by
   * next and previous revision availability.
   */
  JMenu menuShowRevision = new JMenu(msg.get(414));
  JMenuItem menuItemNextRevision = new JMenuItem(msg.get(239),DetailsFrame.nextRevisionIcon);
  JMenuItem menuItemPreviousRevision = new JMenuItem(msg.get(277),DetailsFrame.previousRevisionIcon);
  JMenuItem menuItemLatestRevision = new JMenuItem(msg.get(216),DetailsFrame.latestRevisionIcon);
  JMenuItem menuItemFirstRevision = new JMenuItem(msg.get(133),DetailsFrame.firstRevisionIcon);

  /**
   * Construct the panel
   */
  public TreePanel(DetailsFrame frame, ProcInstTreeNode instNode) {
    // Any exception from jbInit, including the data loads in initFrame, is reported in an error
    // dialog, and the panel keeps whatever part was built.
    try {
      parentFrame = frame;
      topInstanceNode = instNode;
      // Must be set before jbInit, because initFrame reloads the top node and its details from
      // this id.
      rootProcInstId = topInstanceNode.getObjid();
      jbInit();
    }
    catch(Exception ex) {
      DialogException dlge = new DialogException(msg.get( 179, title ), ex, 179);
      ErrorPanel.createErrorDialog(parentFrame, dlge);
    }
  }

  /**
   * Initialize the icon map
   */  
  //------------------------------------------------------------------------
  private static HashMap initIconsMap() {
    // Initial capacity of three entries per name matches the three variants added per icon.
    HashMap retVal = new HashMap( IconNames.length*3 );
    for (int i = 0; i < IconNames.length; i++) {
      // Keys are formed by string concatenation, which calls the intensity's toString, so
      // getIcon's lookup key matches as long as that name is the same on both sides.
      retVal.put( IconNames[i] + IconColorIntensity.normalCN, IconMgr.getIconByName(IconNames[i]) );
      retVal.put( IconNames[i] + IconColorIntensity.dimmedCN, IconMgr.getDimmedIconByName(IconNames[i]) );
      retVal.put( IconNames[i] + IconColorIntensity.greyCN, IconMgr.getGreyScaleIconByName(IconNames[i]) );
    }
    return retVal;    
  }
  //=========================================================================    
  /**
   * get requested icon
   */  
  //------------------------------------------------------------------------
  public static ImageIcon getIcon( String iconName, IconColorIntensity intensity  ){      
    // Example: getIcon("process_16.png", dimmed) looks up "process_16.png" followed by the dimmed
    // intensity's name; an unlisted name gives null.
    return (ImageIcon) treeIconsMaps.get( iconName + intensity.toString() );
  }
  //=========================================================================    

  /**
   * Component initialization
   */
  //------------------------------------------------------------------------
  void jbInit() throws Exception {
    setLayout(borderLayout1);
    centerPanel.setLayout(gridBagLayout1);
    jSplitPane1.setDebugGraphicsOptions(0);
    // Bottom and right both refer to the second component of the split, so jPanel1 ends up on the
    // right, beside the tree.
    jSplitPane1.setBottomComponent(jPanel1);
    jSplitPane1.setDividerSize(5);
    setToolTipText("");
    jScrollPane1.getViewport().add(processTree, null);

    // CardLayout shows the first card added, the root details, until refreshCurrentNode picks
    // another.
    jPanel1.setLayout(cardLayout1);
    jPanel1.add(scrollPane1, rootProcInstCN);
    jPanel1.add(scrollPane2, stepInstCN);
    jPanel1.add(scrollPane3, procInstCN);
    
    // instantiate sub-panels
    rootProcInstDetailsPanel = new ProcInstDetailsPanel(null, topInstanceNode, new ProcInstFaultsPanel(topInstanceNode)); 
    procInstDetailsPanel = new ProcInstDetailsPanel(null, null, new ProcInstFaultsPanel(topInstanceNode)); 
    stepInstDetailsPanel = new StepInstDetailsPanel(
        parentFrame, null, topInstanceNode.getExecDomain(), new ProcInstFaultsPanel(topInstanceNode)); 
    
    scrollPane1.getViewport().add(rootProcInstDetailsPanel, null);
    scrollPane2.getViewport().add(stepInstDetailsPanel, null);    
    scrollPane3.getViewport().add(procInstDetailsPanel, null);
    
    add(centerPanel, BorderLayout.CENTER);

    // add JSplit pane
    centerPanel.add(jSplitPane1,    new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

    jSplitPane1.add(jScrollPane1, JSplitPane.LEFT);
    jScrollPane1.getViewport().add(processTree, null);
    jSplitPane1.add(jPanel1, JSplitPane.RIGHT);
    // The tree column starts 200 pixels wide.
    jSplitPane1.setDividerLocation(200);
    
    // build the menu Item actions
    menuItemSuspendRoot.setActionCommand("SuspendRootProcInst");
    menuItemSuspendRoot.addActionListener(this);

    menuItemResumeRoot.addActionListener(this);
    menuItemResumeRoot.setActionCommand("ResumeRootProcInst");
    
    menuItemCancelRoot.addActionListener(this);
    menuItemCancelRoot.setActionCommand("CancelRootProcInst");

    menuItemCloseRoot.addActionListener(this);
    menuItemCloseRoot.setActionCommand("CloseRootProcInst");

    menuItemFindNextErrRoot.addActionListener(this);
    menuItemFindNextErrRoot.setActionCommand("FindNextError");
    
    menuItemRefreshRoot.addActionListener(this);
    menuItemRefreshRoot.setActionCommand("RefreshRoot");
    
    menuItemFinishNode.addActionListener(this);
    menuItemFinishNode.setActionCommand("FinishNode");
    
    menuItemMakeAvailNode.addActionListener(this);
    menuItemMakeAvailNode.setActionCommand("MakeAvailNode");

    menuItemSwitchToDiagram.addActionListener(this);
    menuItemSwitchToDiagram.setActionCommand("Diagram");

    menuItemDrillUp.addActionListener(this);
    menuItemDrillUp.setActionCommand("DrillUp");
    
    menuItemExpandActive.addActionListener(this);
    menuItemExpandActive.setActionCommand("ExpandActive");
    
    menuItemCreateAdhoc.addActionListener(this);
    menuItemCreateAdhoc.setActionCommand("CreateAdhoc");
    
    menuItemCloseAdhoc.addActionListener(this);
    menuItemCloseAdhoc.setActionCommand("CloseAdhoc");
    
    menuItemCreateVolatile.addActionListener(this);
    menuItemCreateVolatile.setActionCommand("CreateVolatile");
    
    menuItemDependencyLFH.addActionListener(this);
    menuItemDependencyLFH.setActionCommand("DependencyLFH");
    
    menuItemShowAsRoot.addActionListener(this);
    menuItemShowAsRoot.setActionCommand("ShowAsRoot");

    menuItemShowTriggeringStepInst.addActionListener(this);
    menuItemShowTriggeringStepInst.setActionCommand("ShowTriggeringStepInst");

    menuItemNextRevision.addActionListener(this);
    menuItemNextRevision.setActionCommand("ShowNextRevision");
    
    menuItemPreviousRevision.addActionListener(this);
    menuItemPreviousRevision.setActionCommand("ShowPreviousRevision");
    
    menuItemLatestRevision.addActionListener(this);
    menuItemLatestRevision.setActionCommand("ShowLatestRevision");
    
    menuItemFirstRevision.addActionListener(this);
    menuItemFirstRevision.setActionCommand("ShowFirstRevision");
    
    // create sub-menu
    menuShowRevision.add(menuItemNextRevision);
    menuShowRevision.add(menuItemPreviousRevision);
    menuShowRevision.add(menuItemLatestRevision);
    menuShowRevision.add(menuItemFirstRevision);
    
    
    // initFrame must run first: resetBrowseList reads topInstanceNode, which initFrame reloads,
    // and it sets the frame's Next and Previous buttons.
    initFrame();
    resetBrowseList();
  }
  //=========================================================================

  /**
   * build the tree
   */
  //------------------------------------------------------------------------
  private void initFrame()
  {
    // Listeners come off before the new model is installed so that setting the selection below
    // does not call the selection handler a second time.
    processTree.removeTreeSelectionListener(treeSelAdapter);
    processTree.removeTreeExpansionListener(expansionListener);
    if (popupListener != null) {
      processTree.removeMouseListener(popupListener);
    }
    // A fresh renderer and single selection mode mean at most one path is selected, which
    // processTree_valueChanged and PopupListener rely on.
    processTree.setCellRenderer(new ProcessTreeCellRenderer());
    processTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
    treeSelAdapter = new DetailsFrame_processTree_treeSelectionAdapter(this);
    
    expansionListener = new DetailsFrame_processTree_treeExpansionAdapter(this);

    try {
      WindowUtil.startWaitCursor( parentFrame );

      // Reloads the top node by objid so status-driven menus use current state; the exec domain
      // comes from the node being replaced.
      topInstanceNode = DialogHelper.getTopInstanceNodeById( rootProcInstId, topInstanceNode.getExecDomain() );
        
      rootProcInstDetailsVo = DialogHelper.getProcInstDetailsVoById(rootProcInstId, topInstanceNode.getExecDomain());
      rootProcInstDetailsPanel.getGeneralPanel().populatePanel(rootProcInstDetailsVo);
      rootProcInstDetailsPanel.setVo( rootProcInstDetailsVo );
      
    } catch (Exception e) {
      // When the details load fails, the message names the objid of details loaded by an earlier
      // call, or a fixed message when none were ever loaded.
      DialogException dlge = new DialogException( msg.get( 120, 
          (rootProcInstDetailsVo == null)?
              msg.get( 199 ) : 
                rootProcInstDetailsVo.getObjid() ), e, 120 );
      ErrorPanel.createErrorDialog(parentFrame, dlge);             
    }finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
    // The top node has no parent instance, hence the null second argument.
    rootNode = new MutableProcessTreeNode( topInstanceNode, null );
    DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    
    popupListener = new PopupListener(jPopupMenu1, this);
    processTree.addMouseListener(popupListener);

    
    
    // Starts empty so that a failed child load still yields a root with no children instead of
    // leaving the array unset.
    TreeNode[] instanceNodes = TreeNode.EMPTY_TREE_NODE_ARRAY;
    try {
      WindowUtil.startWaitCursor( parentFrame );;
      instanceNodes = DialogHelper.getProcInstChildrenById(rootProcInstId, topInstanceNode.getDesignId(), topInstanceNode.getExecDomain());
    } catch (Exception e) {
      DialogException dlge = new DialogException( msg.get( 117 ), e, 117 );
      ErrorPanel.createErrorDialog(parentFrame, dlge);             
    }finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }

    // Children keep the server's order, index i, and name topInstanceNode as their parent
    // instance.
    for ( int i = 0; i < instanceNodes.length; i++ ) {
      MutableProcessTreeNode node = new MutableProcessTreeNode( instanceNodes[i], topInstanceNode );
      rootNode.add( node );
      ((DefaultTreeModel) processTree.getModel()).insertNodeInto(
          node, rootNode, i );
    }
    
    processTree.setModel(treeModel);
    
    TreePath rootPath = new TreePath(rootNode.getPath() );
    currentPath = rootPath;
    
    processTree.setSelectionPath( currentPath );
    
    // Fills the root details card before listeners return, since the programmatic selection above
    // raised no event.
    refreshCurrentNode((TreeNode)(rootNode.getUserObject()));
    
    // Marks the root's children as already loaded, so the first expansion event does not fetch
    // them again.
    rootNode.setExpanded(true);

    updateMenuAndButtons( (TreeNode) rootNode.getUserObject() );
    
    // Reattached only after the selection is set, so later user clicks and expansions reach the
    // handlers again.
    processTree.addTreeSelectionListener(treeSelAdapter);
    processTree.addTreeExpansionListener( expansionListener );

    if(currentPath!=null) {
      processTree.scrollPathToVisible( currentPath );
      processTree.repaint();
    }
  }
  //=========================================================================

  void refresh() {
    // Order matters: the browse list and fault info are cleared before initFrame rebuilds, so no
    // stale index or fault record survives the rebuild.
    processTree.removeAll();
    resetBrowseList();
    parentFrame.resetFaultInfo();
    initFrame();
  }

  //------------------------------------------------------------------------
  /**
   * Refresh tree and Selection path for the proper 
   * element in the tree
   * @param pathInfo
   */
  void refreshTreeSelection( NodePathInfo[] pathInfo )
  {
    // Rebuilds only the branch that leads to one element. listOfSiblingNodeArrays.get(i) holds
    // every sibling at depth i and newNodePath[i] the one to follow, matched by identity. Example:
    // newNodePath [root, S, T] adds all siblings of S under root, then all siblings of T under S,
    // and selects root/S/T; entry 0 of the sibling list is not read.
    try {

      // Restores the frame if it is minimized, so the rebuilt tree is visible.
      parentFrame.setState(Frame.NORMAL);
      WindowUtil.startWaitCursor(parentFrame);

      processTree.removeTreeExpansionListener( expansionListener );
      processTree.removeTreeSelectionListener( treeSelAdapter );

      processTree.clearSelection();
      processTree.removeAll();
      resetBrowseList();
      
      parentFrame.addTreeToolBarButtons( null );

      // The frame and the panel both hold the reloaded top node, so later reads through either
      // field see the same object.
      parentFrame.topInstanceNode = DialogHelper.getTopInstanceNodeById(parentFrame.topInstanceNode.getObjid(), parentFrame.topInstanceNode.getExecDomain());
      topInstanceNode = parentFrame.topInstanceNode;
      ObjectInfoVo infoVo = DialogHelper.findDefinitionInProcInst( parentFrame.topInstanceNode, pathInfo, parentFrame.topInstanceNode.getExecDomain());

      TreeNode[] newNodePath = infoVo.getNewNodePath();

      ProcInstTreeNode rootProcInst = (ProcInstTreeNode) newNodePath[0];
      rootNode = new MutableProcessTreeNode( rootProcInst, null );

      DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);

      Object[] selectionPath = new Object[ newNodePath.length ];
      selectionPath[0] = rootNode;
      List listOfSiblingNodeArrays = infoVo.getListOfSiblingNodeArrays();

      MutableProcessTreeNode parentNode = rootNode;
      for( int i = 1; i < selectionPath.length; i++ ) {
        TreeNode selectedNode = newNodePath[i];
        TreeNode[] siblingNodes = 
          (TreeNode[]) listOfSiblingNodeArrays.get( i );
        for ( int j = 0; j < siblingNodes.length; j++ ) {
          MutableProcessTreeNode childNode = 
            new MutableProcessTreeNode( siblingNodes[j], (TreeNode) parentNode.getUserObject() );
          // Identity comparison: the node to follow must be the very object in the sibling array.
          // If none matches, the slot stays null, the next level fails and the catch shows the
          // error dialog.
          if ( siblingNodes[j] == selectedNode ) {
            selectionPath[i] = childNode;
          }
          parentNode.add( childNode );
          treeModel.insertNodeInto( childNode, parentNode, j );
        }
        // The next level hangs under the node just chosen, so nodes beside the path get no
        // children.
        parentNode = (MutableProcessTreeNode) selectionPath[i];
      }

      processTree.setModel(treeModel);

      TreePath newSelectionPath = new TreePath(selectionPath);
      currentPath = newSelectionPath;
      processTree.getSelectionModel().setSelectionPath( currentPath );
      
      MutableProcessTreeNode currentNode = 
        (MutableProcessTreeNode) newSelectionPath.getLastPathComponent();
      TreeNode currentTreeNode = (TreeNode) currentNode.getUserObject();
      
      currentPath = newSelectionPath;
      // Menu first, then details, both for the last node of the rebuilt path, since no selection
      // listener is attached yet to do it.
      updateMenuAndButtons( currentTreeNode );
      refreshCurrentNode(currentTreeNode);  
      
      
      if(currentPath != null) {
        processTree.scrollPathToVisible(currentPath);
        processTree.repaint();
      }

    } catch (Exception e) {
      DialogException dlge = 
        new DialogException( msg.get(126), e, 126);
      ErrorPanel.createErrorDialog(parentFrame, dlge);
    } finally {
      WindowUtil.stopWaitCursor(parentFrame);
      // Listeners are reattached before expandPath, so expanding the selected node fetches its
      // children through processTree_treeExpanded.
      processTree.addTreeExpansionListener( expansionListener );
      processTree.addTreeSelectionListener( treeSelAdapter );
      
      // expand path to currPath
      if(currentPath != null) {
        processTree.expandPath(currentPath);
      }
    }
  }
  //=========================================================================
  
  void refreshSelectedNode() {
    // Uses the tree's own selection, not currentPath, and does nothing when no row is selected.
    TreePath selPath = processTree.getSelectionPath();
    if (selPath != null) {
      MutableProcessTreeNode currentNode = (MutableProcessTreeNode) selPath.getLastPathComponent();
      TreeNode currentTreeNode = (TreeNode) currentNode.getUserObject();
      refreshCurrentNode(currentTreeNode);
    }
  }
  
  //------------------------------------------------------------------------
  void refreshCurrentNode(TreeNode currentTreeNode)
  {
    // Asks the node for fresh details. Step-based details go to the step card with the root's exec
    // domain, and process details go to the root card for a top-level node or to the nested
    // process card otherwise. On failure the card stays as it was and an error dialog names the
    // node.
    CardLayout cl = (CardLayout) jPanel1.getLayout();
    try {
      DetailsVo voBase = currentTreeNode.refreshNode();
      if (voBase.isStepBased()) {
        StepDetailsVo vo = (StepDetailsVo) voBase;
        stepInstDetailsPanel.refresh( vo, rootProcInstDetailsVo.getExecDomain() );
        cl.show(jPanel1, stepInstCN);

      } else {
        ProcessDetailsVo vo = (ProcessDetailsVo) voBase;
        if ( currentTreeNode.isTopLevelNode() ) {
          rootProcInstDetailsPanel.refresh( vo );
          cl.show(jPanel1, rootProcInstCN);
        } else {
          procInstDetailsPanel.refresh( vo );
          cl.show(jPanel1, procInstCN);        
        }
      }
    } catch (Exception e) {
      DialogException dlge = new DialogException( 
          msg.get( 103, currentTreeNode.toString() ), e, 103);
      ErrorPanel.createErrorDialog(parentFrame, dlge);     
    }    
  }
  //=========================================================================

  //--------------------------------------------------------------------------
  void processTree_valueChanged(TreeSelectionEvent e) {
    // getPath reports the changed path even when it was removed, so a cleared selection also
    // refreshes that node. currentPath is not changed here; menu actions use the path
    // PopupListener records.
    try {
      WindowUtil.startWaitCursor( parentFrame );;
      MutableProcessTreeNode currentNode = (MutableProcessTreeNode) e.getPath().getLastPathComponent();
      TreeNode currentTreeNode = (TreeNode) currentNode.getUserObject();
        
      refreshCurrentNode(currentTreeNode);  
      updateMenuAndButtons( currentTreeNode );

    } finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
  }
  //=========================================================================
  
  //--------------------------------------------------------------------------
  void processTree_treeExpanded(TreeExpansionEvent e) {
    try {
      WindowUtil.startWaitCursor( parentFrame );
      MutableProcessTreeNode currentNode = (MutableProcessTreeNode) e.getPath().getLastPathComponent();
      // The node's expanded flag means its children were already fetched; collapse events are
      // ignored, so collapsing and re-expanding does not refetch.
      if (currentNode.isExpanded()) return;
      DefaultTreeModel treeModel = (DefaultTreeModel) processTree.getModel();
      TreeNode currentTreeNode = (TreeNode) currentNode.getUserObject();
      TreeNode[] children = TreeNode.EMPTY_TREE_NODE_ARRAY;
      try {
        // If the fetch fails the error is shown and the node is still marked loaded below, so it
        // stays empty until the tree is rebuilt.
        children = currentTreeNode.getChildren();
      } catch (Exception e1) {
        DialogException dlge = new DialogException( msg.get( 117 ), e1, 117 );
        ErrorPanel.createErrorDialog(parentFrame, dlge);             
      } 

      // Nodes built along a path during a rebuild already hold their siblings-level children;
      // those are dropped and the view is told, before the full fetched list is inserted in order.
      if ( currentNode.getChildCount() != 0 ) {
        currentNode.removeAllChildren();
        ((DefaultTreeModel) processTree.getModel()).nodeStructureChanged(currentNode);
      }
      for ( int i = 0; i < children.length; i++ ) {
        MutableProcessTreeNode node = new MutableProcessTreeNode( children[i], currentTreeNode );
        currentNode.add( node );
        treeModel.insertNodeInto( node, currentNode, i );
      }
      currentNode.setExpanded(true);
    } finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
  }
  //=========================================================================
  
  /**
   * Processtree tree selection adapter
   */
  //------------------------------------------------------------------------
  static class DetailsFrame_processTree_treeSelectionAdapter implements
      TreeSelectionListener {
    /**
     * Forwards selection events to the panel; a static nested class with an explicit reference to
     * it.
     */
    TreePanel adaptee;
    DetailsFrame_processTree_treeSelectionAdapter(TreePanel adaptee) {
      this.adaptee = adaptee;
    }
    public void valueChanged(TreeSelectionEvent e) {
      adaptee.processTree_valueChanged(e);
    }
  }
  //=========================================================================

  /**
   * Processtree expansion adapter
   */
  //------------------------------------------------------------------------
  static class DetailsFrame_processTree_treeExpansionAdapter implements TreeExpansionListener{
    
    TreePanel adaptee;
    DetailsFrame_processTree_treeExpansionAdapter(TreePanel adaptee) {
      this.adaptee = adaptee;
    }

    /**
     * Left empty on purpose of the expansion contract only; nothing is unloaded, so re-expanding
     * shows the cached children.
     */
    public void treeCollapsed(TreeExpansionEvent e) {
    }

    public void treeExpanded(TreeExpansionEvent e) {
      adaptee.processTree_treeExpanded(e);
    }
    
  }
  //=========================================================================


  /**
   * Processtree render controller
   */
  //------------------------------------------------------------------------
  class ProcessTreeCellRenderer extends DefaultTreeCellRenderer 
  {
    static final long serialVersionUID = 1L; 

    public Component getTreeCellRendererComponent(JTree tree, Object value, 
                                                  boolean sel, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) 
    {
      // super sets the text, colors and default icon first; the node's own icon then replaces the
      // icon only for wrapped tree nodes, and the assert applies only when assertions are enabled.
      super.getTreeCellRendererComponent( tree, value, sel,expanded,leaf,row,hasFocus);
      if (value instanceof MutableProcessTreeNode) {
        MutableProcessTreeNode currentNode = (MutableProcessTreeNode) value;
        TreeNode currentInstanceNode = (TreeNode) currentNode.getUserObject();
        
        ImageIcon icon = currentInstanceNode.getIcon();
        assert icon != null: msg.get( 463, currentInstanceNode.toString() );        
        setIcon(icon);
      }
      return this;
    }
  }
  //=========================================================================

  /**
   * Menu handler
   */
  //------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e){
    // Dispatches on the item's action command string; any string not named here goes to
    // doConfirmedAction, which asks for confirmation before acting.
    String commandName = e.getActionCommand();

    if ( commandName.equals( "FindNextError" ) ) {
      findNextErrCb();
    } else if ( commandName.equals( "RefreshRoot" ) ) {
      refresh();
    } else if ( commandName.equals( "RefreshNode" ) ) {
      refreshSelectedNode();
    } else if (commandName.equals("DrillUp")) {
      drillUpCb();
    } else if (commandName.equals("ExpandActive")) {
      expandActiveCb();
    } else if (commandName.equals("CreateAdhoc")) {
      createAdhocCb();
    } else if (commandName.equals("CloseAdhoc")) {
      closeAdhocCb();
    } else if (commandName.equals("CreateVolatile")) {
      createVolatileCb();
    } else if (commandName.equals("DependencyLFH")) {
      dependencyLFHCb();
    } else if (commandName.equals("DependencyRFH")) {
      dependencyRFHCb();
    } else if (commandName.equals("Next")) {
      nextCb();
    } else if (commandName.equals("Previous")) {
      previousCb();
    } else if (commandName.equals("EditBrowseOptions")) {
      editBrowseOptionsCb();
    } else if ( commandName.equals( "Diagram" ) ) {
      parentFrame.openDiagramBut_actionPerformed();
    } else if ( commandName.equals( "ShowAsRoot" ) ) {
      showAsRootCb();
    } else if ( commandName.equals( "ShowTriggeringStepInst" ) ) {
      showTriggeringStepInstCb();
    } else if ( commandName.equals( "ShowNextRevision" ) ) {
      showNextRevisionCb();
    } else if ( commandName.equals( "ShowPreviousRevision" ) ) {
      showPreviousRevisionCb();
    } else if ( commandName.equals( "ShowLatestRevision" ) ) {
      showLatestRevisionCb();
    } else if ( commandName.equals( "ShowFirstRevision" ) ) {
      showFirstRevisionCb();
    } else {
      doConfirmedAction(commandName);
    }
  }
  //=========================================================================
  
  //------------------------------------------------------------------------
  private void doConfirmedAction( String commandName ) {

    // Acts on currentPath, the row last right-clicked, not necessarily the selection, and returns
    // when it is null or holds no tree node.
    if ( currentPath == null ) {
      return;
    }

    TreeNode treeNode = getTreeNode(currentPath);
    if (treeNode == null) {
      return;
    }
    
    StepInstTreeNode stepInstTreeNode = null;
    ProcInstTreeNode procInstTreeNode = null;

    // A node is either a step or a process instance here; process commands run only on process
    // nodes and step commands only on step nodes.
    if ( treeNode instanceof StepInstTreeNode ) {
      stepInstTreeNode = (StepInstTreeNode) treeNode;
    } else if ( treeNode instanceof ProcInstTreeNode) {
      procInstTreeNode = (ProcInstTreeNode) treeNode;
    }
    
    String confirmPrompt = getConfirmPrompt(commandName, stepInstTreeNode);
    
    // Nothing runs unless the user confirms the prompt chosen by getConfirmPrompt.
    if ( DialogHelper.confirmActionToUser(
        this, msg.get(194), confirmPrompt ) ) {
        try {
          WindowUtil.startWaitCursor(parentFrame);
          
          if ( procInstTreeNode != null ) {
          //--------------------------------------------------------------------------
            if ( commandName.equals( "SuspendRootProcInst" ) ){
              // The item and its toolbar button are disabled before the call so the action cannot
              // be fired twice; updateMenuAndButtons re-enables them on the next menu build.
              menuItemSuspendRoot.setEnabled( false );
              parentFrame.suspendProcInstBut.setEnabled(false);
              DialogHelper.suspendProcInstById( procInstTreeNode.getObjid(), procInstTreeNode.getExecDomain() );
            } else if ( commandName.equals( "ResumeRootProcInst" ) ){
              menuItemResumeRoot.setEnabled( false );
              parentFrame.resumeProcInstBut.setEnabled(false);
              DialogHelper.resumeProcInstById( procInstTreeNode.getObjid(), procInstTreeNode.getExecDomain() );
            } else if ( commandName.equals( "CancelRootProcInst" ) ){
              menuItemCancelRoot.setEnabled( false );
              parentFrame.cancelProcInstBut.setEnabled(false);
              DialogHelper.cancelProcInstById( procInstTreeNode.getObjid(), procInstTreeNode.getExecDomain() );
            } else if (commandName.equals( "CloseRootProcInst" ) ){
              menuItemCloseRoot.setEnabled( false );
              parentFrame.closeProcInstBut.setEnabled(false);
              DialogHelper.closeProcInstById(procInstTreeNode.getObjid(), procInstTreeNode.getExecDomain());
            }
            
          } else if ( stepInstTreeNode != null ) {
          //--------------------------------------------------------------------------
                     
            if ( commandName.equals( "MakeAvailNode" ) ){
              menuItemMakeAvailNode.setEnabled( false );
              DialogHelper.makeStepInstAvailable( stepInstTreeNode.getObjid(), stepInstTreeNode.getExecDomain() );
            } else if ( commandName.equals( "FinishNode" ) ) {
              menuItemFinishNode.setEnabled( false );
              // Finishing a service step opens ServiceParamsPanel with the finish command; other
              // step types are force-finished directly with an empty map.
              if (stepInstTreeNode.getStepType() == StepType.serviceCN) {
                ServiceParamsPanel.createDialog(parentFrame, stepInstTreeNode.getObjid(),
                                         null, stepInstTreeNode.getName(), null,
                                         stepInstTreeNode.getExecDomain(), null,
                                         msg.get( 399 )+ ": ", true, "FINISH_STEP_INST_CMD", false);
              } else {
                DialogHelper.forceFinishStepInstById(stepInstTreeNode.getObjid(), null,
                                               Collections.EMPTY_MAP, true, stepInstTreeNode.getExecDomain());
              }
            }
            
          } 
          // Waits half a second on the calling thread, then refreshes the whole frame; while
          // waiting the UI does not respond.
          Thread.sleep( 500 );
          parentFrame.refresh();
        }catch (Exception ex){
          DialogException dlge = new DialogException( msg.get( 125, commandName, rootProcInstId ), ex, 125 );
          ErrorPanel.createErrorDialog(parentFrame, dlge);
        }finally{
          WindowUtil.stopWaitCursor(parentFrame);

          // expand path to currPath
          if(currentPath != null) {
            processTree.scrollPathToVisible(currentPath);
            processTree.repaint();
          }
        }
    }    
  }
  //=========================================================================
  //--------------------------------------------------------------------------
  void drillUpCb() {
    // Finds the root process instance that called this one, from the top node's calling remote
    // step objid and calling exec domain, and opens its details frame; a null result opens
    // nothing.
    try {
      WindowUtil.startWaitCursor( parentFrame );
      ProcInstTreeNode callingProcInst =
        DialogHelper.getRootProcInstByStepInstObjid(
            topInstanceNode.getCallingRemoteStepInstObjid(),
            topInstanceNode.getCallingExecDomain()
            );
      if ( callingProcInst != null ) {
        MainFrame.displayDetailsFrame( callingProcInst, false );
      }
    } catch (Exception e) {
      String m = msg.get( 101, topInstanceNode.getCallingRemoteStepInstObjid() );
      ErrorPanel.createErrorDialog( parentFrame, m, e );
    } finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
  }
  
  
  //=========================================================================

  //------------------------------------------------------------------------
  void expandActiveCb() {
    // Walks down from currentPath while exactly one child is an active non-leaf, then selects the
    // deepest node reached. Example: under an active root, child A is active and B finished, so
    // the walk goes to A; if A has two active children it stops and selects A.
    try {
      WindowUtil.startWaitCursor( parentFrame );
      InstanceTreeNode treeNode = getInstanceTreeNode(currentPath);
      if (treeNode == null || treeNode.isLeaf() || !treeNode.isActive()) {
        return;
      }
      TreePath path = currentPath;
      TreePath bottom = null;
      while (path != null) {
        bottom = path;
        // Expanding with the expansion listener attached fetches the children, so getChildNodes
        // below sees them.
        processTree.expandPath(path);
        MutableProcessTreeNode[] childNodes = getChildNodes(path);
        List activeChildNodes = new ArrayList();
        for (int i = childNodes.length-1; i >= 0; i--) {
          MutableProcessTreeNode childNode = childNodes[i];
          InstanceTreeNode childTreeNode = getInstanceTreeNode(childNode);
          if (childTreeNode != null && !childTreeNode.isLeaf() && childTreeNode.isActive()) {
            activeChildNodes.add(childNode);
          }
        }
        // Zero or several active children stop the walk; the reverse scan order does not matter
        // because only the count decides.
        if (activeChildNodes.size() == 1) {
          MutableProcessTreeNode childNode = (MutableProcessTreeNode) activeChildNodes.get(0);
          path = path.pathByAddingChild(childNode);
        } else {
          path = null;
        }
      }
      if (bottom != null) {
        currentPath = bottom;
        processTree.scrollPathToVisible(currentPath);
        processTree.getSelectionModel().setSelectionPath(currentPath);
      }
    } catch (Exception e) {
      ErrorPanel.createErrorDialog( parentFrame, e.getLocalizedMessage(), e );
    } finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
  }
  //=========================================================================

  //------------------------------------------------------------------------
  private void createAdhocCb() {
    // Only subprocess step nodes can create ad hoc work; other nodes make this a no-op.
    InstanceTreeNode treeNode = getInstanceTreeNode( currentPath );
    if ( treeNode instanceof SubprocessStepInstTreeNode ) {
      SubprocessStepInstTreeNode stepInst = (SubprocessStepInstTreeNode) treeNode;
      CreateAdHocDialog dialog = null;
      try {
        WindowUtil.startWaitCursor( parentFrame );
        AdHocControlVo adhocControl =
            DialogHelper.getAdhocControl( stepInst.getObjid() );
        dialog = new CreateAdHocDialog( parentFrame, adhocControl );
      } catch (Exception e) {
        ErrorPanel.createErrorDialog( parentFrame, e.getLocalizedMessage(), e );
      } finally {
        WindowUtil.stopWaitCursor( parentFrame );
      }
      if ( dialog != null ) {
        // When creation is possible, the dialog is shown; once setVisible returns, a non-null
        // begin path means something was created.
        if ( dialog.canCreateAdhoc() ) {
          dialog.setVisible(true);
        
          String[] pathToBeginStepInst = dialog.getPathToBeginStepInst();
          if ( pathToBeginStepInst != null ) {
            // The new element's path is the objid path down to this step plus the path from the
            // dialog, for example [R, S] + [A, B] = [R, S, A, B], and the tree is rebuilt before
            // expandTo walks it.
            String[] thisPath = makePath( treeNode );
            String[] path = appendPath( thisPath, pathToBeginStepInst );
            refresh();
            try {
              expandTo( path, false );
            } catch (Exception e) {
              ErrorPanel.createErrorDialog( parentFrame, e.getLocalizedMessage(), e );
            }
          }
        } else {
          DialogHelper.reportMsgToUser( this, msg.get(194), msg.get(209), 1 );
          dialog.dispose();
        }
      }
    }
  }
  //=========================================================================

  //------------------------------------------------------------------------
  private void closeAdhocCb() {
    // Closes ad hoc work under a subprocess step after confirmation, then rebuilds the tree and
    // reselects the same step.
    InstanceTreeNode treeNode = getInstanceTreeNode( currentPath );
    if ( treeNode instanceof SubprocessStepInstTreeNode ) {
      if ( !DialogHelper.confirmActionToUser( this,
               msg.get( 194 ), msg.get( 41 ) ) ) {
        return;
      }
      SubprocessStepInstTreeNode stepInstNode =
        (SubprocessStepInstTreeNode) treeNode;
      try {
        WindowUtil.startWaitCursor( parentFrame );
        DialogHelper.closeAdhoc( stepInstNode.getObjid() );
        // The path is built from the node's parent-instance chain, which does not depend on the
        // Swing tree, so it stays usable after refresh replaces every Swing node.
        String[] path = makePath( stepInstNode );
        refresh();
        expandTo( path, false );
      } catch (Exception e) {
        ErrorPanel.createErrorDialog( parentFrame, e.getLocalizedMessage(), e );
      } finally {
        WindowUtil.stopWaitCursor( parentFrame );
      }
    }
  }
  //=========================================================================
  
  //------------------------------------------------------------------------
  private void createVolatileCb() {
    // Only volatile design nodes directly under a process instance can be turned into instances,
    // and createVolatile returns the new element's path relative to that process instance.
    DesignNode designNode = getDesignNode( currentPath );
    if ( designNode != null ) {
      if ( designNode.isVolatile() ) {
        TreeNode parentNode = designNode.getParent();
        if ( parentNode instanceof ProcInstNode ) {
          ProcInstNode procInstNode = (ProcInstNode) parentNode;
          try {
            WindowUtil.startWaitCursor( parentFrame );
            String[] elemPath = DialogHelper.createVolatile(
                procInstNode.getObjid(), designNode.getStepObjid() );
            // A null path means nothing was created, and the tree is left as it is.
            if ( elemPath != null ) {
              String[] thisPath = makePath( procInstNode );
              String[] path = appendPath( thisPath, elemPath );
              refresh();
              expandTo( path, false );
            }
          } catch (Exception e) {
            ErrorPanel.createErrorDialog( parentFrame, e.getLocalizedMessage(), e );
          } finally {
            WindowUtil.stopWaitCursor( parentFrame );
          }
        }
      }
    }
  }
  //=========================================================================
  
  //------------------------------------------------------------------------
  private void dependencyLFHCb() {
    // Stores the endpoint on ApmMain.mainFrame, so any tree panel can later complete the
    // dependency against it with the DependencyRFH command.
    InstanceTreeNode treeNode = getInstanceTreeNode( currentPath );
    if ( treeNode instanceof DependencyEndpoint ) {
      DependencyEndpoint endPoint = (DependencyEndpoint) treeNode;
      ApmMain.mainFrame.dependencyLHS = endPoint;
    }
  }
  //=========================================================================

  //------------------------------------------------------------------------
  private void dependencyRFHCb() {
    // Pairs the stored endpoint with the endpoint at currentPath; nothing happens unless both
    // exist.
    DependencyEndpoint lhs = ApmMain.mainFrame.dependencyLHS;
    DependencyEndpoint rhs = null;
    InstanceTreeNode treeNode = getInstanceTreeNode( currentPath );
    if ( treeNode instanceof DependencyEndpoint ) {
      rhs = (DependencyEndpoint) treeNode;
    }
    if ( lhs != null && rhs != null ) {
      StatusVo statusVo = null;
      try {
        WindowUtil.startWaitCursor( parentFrame );
        // The stored endpoint's status is checked on the server, because it may have changed since
        // it was stored; a failed lookup shows an error and keeps the stored endpoint.
        statusVo = DialogHelper.getStepInstStatus( lhs.getObjid() );
      } catch (Exception e) {
        ErrorPanel.createErrorDialog( parentFrame, e.getLocalizedMessage(), e );
      } finally {
        WindowUtil.stopWaitCursor( parentFrame );
      }
      if ( statusVo != null ) {
        StepInstStatus stepInstStatus = statusVo.getStepInstStatus();
        RootProcInstStatus rootProcInstStatus = statusVo.getRootProcInstStatus();
        // A finished stored step or a closed or cancelled root rules out a dependency; the user is
        // told and the stored endpoint is cleared.
        if ( stepInstStatus == StepInstStatus.finishedCN ) {
          DialogHelper.reportMsgToUser(
              this, msg.get(194),
              msg.get(275, lhs.getName(), stepInstStatus.toString(Locale.getDefault())), 1 );
          ApmMain.mainFrame.dependencyLHS = null;
        } else if ( rootProcInstStatus == RootProcInstStatus.closedCN
               || rootProcInstStatus == RootProcInstStatus.cancelledCN ) {
          DialogHelper.reportMsgToUser(
              this, msg.get(194),
              msg.get(274, lhs.getName(), rootProcInstStatus.toString(Locale.getDefault())), 1);
          ApmMain.mainFrame.dependencyLHS = null;
        } else {
          CreateDependencyDialog dialog = new CreateDependencyDialog( parentFrame, lhs, rhs );
          dialog.setVisible(true);
          String dependencyId = dialog.getDependencyId();
          if ( dependencyId != null ) {
            try {
              // After refresh, expandTo selects the right-hand step, which fills the step card
              // through the selection listener; only then can the new dependency be selected in
              // that card.
              String[] path = makePath( rhs );
              refresh();
              expandTo( path, false );
              stepInstDetailsPanel.selectPrereqDependency(dependencyId);
            } catch (Exception e) {
              ErrorPanel.createErrorDialog(parentFrame, e.getLocalizedMessage(), e);
            }
          }
        } 
      }
    }
  }
  //=========================================================================

  //------------------------------------------------------------------------
  void nextCb() {
    try {
      WindowUtil.startWaitCursor( parentFrame );
      // The list is fetched only on the first Next. Example: three entries move the index -1, 0,
      // 1, 2 and then stop; an empty list leaves -1 and disables both buttons.
      if ( browseList == null ) {
        loadBrowseList();
      }
      if ( currentBrowseListIndex < browseList.length-1 ) {
        String[] ref = browseList[++currentBrowseListIndex];
        // Passing true lets expandTo reload the list once when the entry's path is no longer in
        // the tree.
        expandTo( ref, true );
      }
      updateBrowseButtons();
    } catch (Exception e) {
      ErrorPanel.createErrorDialog( parentFrame, Msg.def.get(92), e );
    } finally {
      WindowUtil.stopWaitCursor(parentFrame);
    }
  }
  //=========================================================================

  //------------------------------------------------------------------------
  void previousCb() {
    try {
      WindowUtil.startWaitCursor( parentFrame );
      if ( browseList == null ) {
        // Without a list there is nothing to go back to; the finally block still restores the
        // cursor.
        return;
      }
      if ( currentBrowseListIndex > 0 ) {
        String[] ref = browseList[--currentBrowseListIndex];
        expandTo( ref, true );
      }
      updateBrowseButtons();
    } catch (Exception e) {
      ErrorPanel.createErrorDialog( parentFrame, Msg.def.get(93), e );
    } finally {
      WindowUtil.stopWaitCursor(parentFrame);
    }
  }
  //=========================================================================

  //------------------------------------------------------------------------
  void editBrowseOptionsCb() {
    try {
      // Opens the browse options dialog for this panel, centered and held at its minimum size.
      BrowseOptionsDialog dlg = new BrowseOptionsDialog( this );
      WindowUtil.centerWindow( dlg );
      WindowUtil.lockInMinSize( dlg );
      dlg.setVisible( true );
    } catch (Exception e) {
      ErrorPanel.createErrorDialog( parentFrame, Msg.def.get(93), e );
    }
  }
  //=========================================================================

  //------------------------------------------------------------------------
  public void findStepInstTreeNodeCb(String stepInstObjid) {
    try {
      WindowUtil.startWaitCursor( parentFrame );
      
      // The server returns, for each depth i, every node at that depth along the way to the step,
      // and getStepInstPath().get(i) is the one to follow, matched by identity. Entry 0's first
      // element is the root.
      TreeNodesVo treeNodesVo = DialogHelper.findStepInstTreePathInProcInstById(topInstanceNode,
                                              stepInstObjid, topInstanceNode.getExecDomain());
      List nodesToStepInstPath = treeNodesVo.getTreeNodesToStepInst();
      
      Object[] selectionPath = new Object[ treeNodesVo.getStepInstPath().size() ];
      processTree.clearSelection();
      // Only the expansion listener is detached, so setting the selection below still refreshes
      // the details card and menu through the selection listener.
      processTree.removeTreeExpansionListener( expansionListener );
      processTree.removeAll();
      resetBrowseList();
      
      MutableProcessTreeNode node = 
          new MutableProcessTreeNode( 
              ((TreeNode[]) nodesToStepInstPath.get(0))[0], null );      
      rootNode = node;
      selectionPath[0] = node;
      DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
      
      for ( int i = 1; i < selectionPath.length; i++ ) {
        TreeNode[] instanceNodes = 
          (TreeNode[]) nodesToStepInstPath.get(i);        
        for ( int j = 0; j < instanceNodes.length; j++ ) {
          MutableProcessTreeNode childNode = 
            new MutableProcessTreeNode( instanceNodes[j], (TreeNode) node.getUserObject() );
          if ( instanceNodes[j] == treeNodesVo.getStepInstPath().get(i) ) {
            selectionPath[i] = childNode;
          }
          
          node.add( childNode );
          treeModel.insertNodeInto( childNode, node, j );
        }
        node = (MutableProcessTreeNode) selectionPath[i];
      }      

      processTree.setModel(treeModel);
      TreePath defaultSelectionPath = new TreePath( selectionPath );
      currentPath = defaultSelectionPath;
      processTree.getSelectionModel().setSelectionPath(currentPath);
      
      // The target is selected but not expanded, so its children load on the user's first
      // expansion.
      processTree.addTreeExpansionListener( expansionListener );
      
      // expand path to currPath
      if(currentPath != null) {
        processTree.scrollPathToVisible(currentPath);
        processTree.repaint();
      }

    } catch (Exception e) {
      DialogException dlge = 
        new DialogException(msg.get(464), e, 464);
      ErrorPanel.createErrorDialog(parentFrame, dlge);
    }finally {
      WindowUtil.stopWaitCursor(parentFrame);
    }
  }
  //=========================================================================

  //------------------------------------------------------------------------
  public void findNextErrCb() {
    // First call (index -1) fetches all errors and stores them on the frame's top node. Each later
    // call moves to the next error, and past the last one the user is told and the index returns
    // to -1 so the next call fetches again. Example: two errors give index 0, then 1, then the end
    // message.
    if ( currFindErrorIndex == -1){
      try{
        WindowUtil.startWaitCursor( parentFrame );
        parentFrame.topInstanceNode.setErrInfoVos(
            DialogHelper.findErrorsInProcInst(topInstanceNode, 
                                              topInstanceNode.getExecDomain()));
      }catch(Exception e){
        DialogException dlge = 
          new DialogException( msg.get( 112, rootProcInstId ), e, 112 );
        ErrorPanel.createErrorDialog( parentFrame, dlge );        
      }finally{
        WindowUtil.stopWaitCursor( parentFrame );
      }
      // An empty result reports the no-error message and leaves the search reset.
      if ( parentFrame.topInstanceNode.getErrInfoVos().length > 0 ) {
        currFindErrorIndex++;
        selectErrorNode();
      } else {
        DialogHelper.reportMsgToUser(this, msg.get(194), msg.get(240), 1);
        currFindErrorIndex = -1;
      } 
    } else if ( (++currFindErrorIndex) < 
        parentFrame.topInstanceNode.getErrInfoVos().length ) {
      selectErrorNode();
    } else {
      DialogHelper.reportMsgToUser( this, msg.get(194), msg.get(215), 1 );
      currFindErrorIndex = -1;
    }
    
  }

  /**
   * Rebuilds the tree along the path to the error at currFindErrorIndex, with the same
   * depth-by-depth sibling arrays and identity match used by findStepInstTreeNodeCb.
   */
  private void selectErrorNode() {
    List nodesToErrorPath = 
        parentFrame.topInstanceNode.getErrInfoVos()[currFindErrorIndex].getTreeNodesToError();

    Object[] selectionPath = new Object[parentFrame.topInstanceNode.getErrInfoVos()[currFindErrorIndex].getErrorPath().size()];
    processTree.clearSelection();
    processTree.removeTreeExpansionListener( expansionListener );
    processTree.removeAll();
    resetBrowseList();
    
    MutableProcessTreeNode node = 
        new MutableProcessTreeNode(
            ((TreeNode[]) nodesToErrorPath.get(0))[0], null );
    rootNode = node;
    selectionPath[0] = node;
    DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    
    for ( int i = 1; i < selectionPath.length; i++ ) {
      TreeNode[] instanceNodes = (TreeNode[]) nodesToErrorPath.get( i );        
      for ( int j = 0; j < instanceNodes.length; j++ ) {
        MutableProcessTreeNode childNode = 
            new MutableProcessTreeNode(
                instanceNodes[j], (TreeNode) node.getUserObject() );
        if ( instanceNodes[j] == 
          parentFrame.topInstanceNode.getErrInfoVos()[currFindErrorIndex].getErrorPath().get(i) ) {
          selectionPath[i] = childNode;
        }
        node.add( childNode );
        treeModel.insertNodeInto( childNode, node, j );
      }
      node = (MutableProcessTreeNode) selectionPath[i];
    }      
    processTree.setModel(treeModel);
    
    TreePath defaultSelectionPath = new TreePath( selectionPath );
    currentPath = defaultSelectionPath;
    processTree.getSelectionModel().setSelectionPath(currentPath);
    // Expanded while the expansion listener is detached, so no children are fetched now; the node
    // is not marked loaded and fetches on a later expansion.
    processTree.expandPath(defaultSelectionPath);
    processTree.addTreeExpansionListener( expansionListener );

    
    // expand path to currPath
    if(currentPath != null) {
      processTree.scrollPathToVisible(currentPath);
      processTree.repaint();
    }
  }
  //=========================================================================

  /**
   * This function is used to update MenuItems (depending on selected node)
   * @param treeNode The node that was selected.
   */
  //------------------------------------------------------------------------
  public void updateMenuAndButtons( TreeNode treeNode ){
    // Starts from a known state: node items enabled, drill-up disabled, frame buttons disabled and
    // the popup emptied. A null node returns here, leaving the popup empty so PopupListener shows
    // nothing.
    menuItemMakeAvailNode.setEnabled(true);
    menuItemFinishNode.setEnabled(true);

    menuItemCancelRoot.setEnabled( true );
    menuItemCloseRoot.setEnabled( true );
    menuItemResumeRoot.setEnabled( true );
    menuItemSuspendRoot.setEnabled( true );

    menuItemDrillUp.setEnabled( false );
    
    jPopupMenu1.removeAll();

    parentFrame.suspendProcInstBut.setEnabled(false);
    parentFrame.resumeProcInstBut.setEnabled(false);
    parentFrame.cancelProcInstBut.setEnabled(false);
    parentFrame.closeProcInstBut.setEnabled(false);
    parentFrame.drillUpBut.setEnabled( false );

    if ( treeNode == null ) return;

    if ( treeNode instanceof InstanceTreeNode ) {
      // A process instance with no parent instance id is the root of this tree; only it gets
      // resume, suspend, close, cancel and drill-up.
      if ( treeNode instanceof ProcInstTreeNode &&
           ((ProcInstTreeNode) treeNode).getParentInstId() == null  ) {
        
        // action for RootProcInst of this tree 

        ProcInstTreeNode procInstNode = (ProcInstTreeNode) treeNode;
        // Every root action needs admin rights with admin not denied; resume needs a suspended
        // root, suspend a workable one, and close and cancel any status other than closed or
        // cancelled.
        if ( procInstNode.getRootProcInstStatus() == RootProcInstStatus.suspendedCN
             && ApmMain.monAuthResult.isAdmin() && !ApmMain.denyAdmin
             ) {
          jPopupMenu1.add( menuItemResumeRoot );
          parentFrame.resumeProcInstBut.setEnabled(true);
        }
        if ( procInstNode.getRootProcInstStatus() == RootProcInstStatus.workableCN 
             && ApmMain.monAuthResult.isAdmin() && !ApmMain.denyAdmin
             ) {
          jPopupMenu1.add( menuItemSuspendRoot );
          parentFrame.suspendProcInstBut.setEnabled(true);
        }
        
        if( procInstNode.getRootProcInstStatus() != RootProcInstStatus.closedCN &&
            procInstNode.getRootProcInstStatus() != RootProcInstStatus.cancelledCN &&
            ApmMain.monAuthResult.isAdmin() && !ApmMain.denyAdmin
           ){
          jPopupMenu1.add( menuItemCloseRoot );
          parentFrame.closeProcInstBut.setEnabled(true);
        }
        if ( procInstNode.getRootProcInstStatus() != RootProcInstStatus.cancelledCN 
            && procInstNode.getRootProcInstStatus() != RootProcInstStatus.closedCN
            && ApmMain.monAuthResult.isAdmin() && !ApmMain.denyAdmin
           ) { 
          jPopupMenu1.add( menuItemCancelRoot );
          parentFrame.cancelProcInstBut.setEnabled(true);
        }
        
        if ( procInstNode.getCallingExecDomain() != null ) {
          menuItemDrillUp.setEnabled( true );
          parentFrame.drillUpBut.setEnabled( true );
        }
        // Drill-up is always listed for the root but enabled only when a calling exec domain
        // exists, which also makes the separator below always present for roots.
        jPopupMenu1.add( menuItemDrillUp );
        
        if (jPopupMenu1.getComponentCount() > 0) {
          jPopupMenu1.addSeparator();
        }
        
        // A top-level node can be refreshed here; any other root-like node can be opened as the
        // root of its own frame.
        if ( procInstNode.isTopLevelNode() ) {
          jPopupMenu1.add( menuItemRefreshRoot );
        } else {
          jPopupMenu1.add( menuItemShowAsRoot );
        }
        
        if ( procInstNode.hasTriggeringStepInst() ) {
          jPopupMenu1.add( menuItemShowTriggeringStepInst );
        }
        
        if ( procInstNode.hasRevisions() ) {
          jPopupMenu1.add( menuShowRevision );
          // Next and latest share one flag, and previous and first share another.
          if ( procInstNode.hasNextRevision() ) {
            menuItemNextRevision.setEnabled(true);
            menuItemLatestRevision.setEnabled(true);
          } else {
            menuItemNextRevision.setEnabled(false);
            menuItemLatestRevision.setEnabled(false);
          }
          if ( procInstNode.hasPreviousRevision() ) {
            menuItemPreviousRevision.setEnabled(true);
            menuItemFirstRevision.setEnabled(true);
          } else {
            menuItemPreviousRevision.setEnabled(false);
            menuItemFirstRevision.setEnabled(false);
          }
        } 
      } else if ( allowsActionsOnStepInsts() ) {
        if ( treeNode instanceof StepInstTreeNode ) {
          StepInstTreeNode stepInstNode = (StepInstTreeNode) treeNode;
          StepInstStatus stepInstStatus = stepInstNode.getStepInstStatus();

          // Make available is offered unless already available, and finish unless already
          // finished.
          if( stepInstStatus != StepInstStatus.availableCN) {
            jPopupMenu1.add( menuItemMakeAvailNode );
          }
          if ( stepInstStatus != StepInstStatus.finishedCN ) {
            jPopupMenu1.add( menuItemFinishNode );
          }
        } else if ( treeNode instanceof SubprocessStepInstTreeNode ) {
          SubprocessStepInstTreeNode subnode = (SubprocessStepInstTreeNode) treeNode;
          // Create and close are offered together, and only on ad hoc subprocess steps that allow
          // creation.
          if ( subnode.isAdhoc() ) {
            if ( subnode.allowCreate() ) {
              jPopupMenu1.add( menuItemCreateAdhoc );
              jPopupMenu1.add( menuItemCloseAdhoc );
            }
          }
        }                
        if ( treeNode instanceof DependencyEndpoint ) {
          DependencyEndpoint endPoint = (DependencyEndpoint) treeNode;
          if ( endPoint.isVolatile() ) {
            StepInstStatus stepInstStatus = endPoint.getStepInstStatus();
            // Only volatile endpoints whose status value lies strictly between the doubtful and
            // finished enum values, excluding both, can take part in a dependency.
            if ( stepInstStatus.value < StepInstStatus.finishedEnumValCN
                 && stepInstStatus.value > StepInstStatus.doubtfulEnumValCN ) {
              jPopupMenu1.add( menuItemDependencyLFH );
              
              DependencyEndpoint lhs = ApmMain.mainFrame.dependencyLHS;
              // The second item appears only when an endpoint is stored and it is not this node;
              // it is created fresh on each build so its label carries the stored name.
              if ( lhs != null && lhs != treeNode ) {
                String name = limitContextMenuName(lhs.getName());
                JMenuItem menuItemDependencyRFH =
                  new JMenuItem(
                      msg.get(69, name),
                      DetailsFrame.dependencyRFHIcon);
                menuItemDependencyRFH.addActionListener(this);
                menuItemDependencyRFH.setActionCommand("DependencyRFH");
                jPopupMenu1.add( menuItemDependencyRFH );
              }
            }
          }
        }
      }
      
      // Any non-leaf instance node can expand its active branch, and the item is enabled only when
      // the node itself is active.
      if (!treeNode.isLeaf()) {
        jPopupMenu1.add(menuItemExpandActive);
        menuItemExpandActive.setEnabled( ((InstanceTreeNode) treeNode).isActive() );
      }
    } else if ( treeNode instanceof DesignNode ) {
      DesignNode dnode = (DesignNode) treeNode;
      // A volatile design node directly under a process instance can be created, under the same
      // step-action rules as above.
      if ( dnode.isVolatile()
          && treeNode.getParent() instanceof ProcInstNode ) {
        if ( allowsActionsOnStepInsts() ) {
          jPopupMenu1.add( menuItemCreateVolatile );
        }
      }
    }
    // The diagram item is always last, after a separator when anything precedes it, for every
    // non-null node.
    if (jPopupMenu1.getComponentCount() > 0) {
      jPopupMenu1.addSeparator();
    }
    jPopupMenu1.add(menuItemSwitchToDiagram);
  };
  //=========================================================================
  //------------------------------------------------------------------------

  private String limitContextMenuName( String name) {
    // Example: a 45-character name becomes its first 40 characters plus "...", 43 in all; a name
    // of exactly 40 is unchanged.
    if (name.length() <= CONTEXT_MENU_LENGTH_LIMIT) {
      return name;
    }
    return name.substring( 0, CONTEXT_MENU_LENGTH_LIMIT ) + "...";
  }
  //------------------------------------------------------------------------

  private boolean allowsActionsOnStepInsts() {
    // Decided by the root instance's status, not the node's own, plus admin rights with admin not
    // denied.
    RootProcInstStatus rootStatus = topInstanceNode.getRootProcInstStatus();
    return rootStatus != RootProcInstStatus.cancelledCN
        && rootStatus != RootProcInstStatus.closedCN
        && ApmMain.monAuthResult.isAdmin() && !ApmMain.denyAdmin
        ;
  }
  //=========================================================================

  //------------------------------------------------------------------------
  public void cleanUp() {
    // Passes clean-up to the step details card.
    stepInstDetailsPanel.cleanUp();
  }
  //=========================================================================

  
  
  
  /*
   * this class is used for controlling the popup menu and the doubleClick 
   * opens diagram
   */
  //------------------------------------------------------------------------
  class PopupListener extends MouseAdapter {
    /**
     * Opens the popup on right-click and opens the diagram on a double-click at a childless row.
     */
    JPopupMenu popup;
    TreePanel treePanel;

    PopupListener(JPopupMenu popupMenu, TreePanel panel1) {
      popup = popupMenu;
      treePanel = panel1;
    }

    /**
     * The trigger is checked on both press and release, because which event is the popup trigger
     * differs between platforms.
     */
    public void mousePressed(MouseEvent e) {
      maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {        
        // The local currentPath shadows the panel field; the row under the mouse, or null, is
        // written to the panel's field for the actions to use, while the selection is left
        // unchanged.
        TreePath higlLightedPath = processTree.getSelectionPath();
        TreePath currentPath = processTree.getPathForLocation(e.getX(), e.getY());
        treePanel.currentPath = currentPath;

        // With nothing selected the menu is emptied and no popup is shown.
        if (higlLightedPath == null) {
          updateMenuAndButtons(null);
        } else {
          MutableProcessTreeNode highLightedNode = null;
          TreeNode highLightedTreeNode = null;
          MutableProcessTreeNode currentNode = null;
          TreeNode currentTreeNode = null;

          highLightedNode = (MutableProcessTreeNode) higlLightedPath.getLastPathComponent();
          highLightedTreeNode = (TreeNode) highLightedNode.getUserObject();

          if(currentPath != null) {
            currentNode = (MutableProcessTreeNode) currentPath.getLastPathComponent();
            currentTreeNode =  (TreeNode) currentNode.getUserObject();
            
            // Nodes are compared by name, so a clicked row whose name equals the selected node's
            // gets the selected node's menu, while actions still target the clicked row via
            // currentPath.
            if (highLightedTreeNode.getName().equals(currentTreeNode.getName())) {
              updateMenuAndButtons(highLightedTreeNode);
            } else {
              updateMenuAndButtons(currentTreeNode);
            }
          } else {
            updateMenuAndButtons(null);
          }
          // An empty menu is not shown; this happens when the click hit no row.
          if (popup.getComponentCount() > 0) {
            popup.show(e.getComponent(), e.getX(), e.getY());
          }
        }
      }
    }
    
    public void mouseClicked(MouseEvent e) {
      // A node whose children have not been loaded yet also has a child count of zero, so
      // double-clicking it opens the diagram too.
      if (e.getClickCount() > 1) {
        TreePath currentPath = processTree.getPathForLocation(e.getX(), e.getY());
        if (currentPath != null) {
          MutableProcessTreeNode currentNode = 
                    (MutableProcessTreeNode) currentPath.getLastPathComponent();
          if (currentNode.getChildCount() == 0) {
            parentFrame.openDiagramBut_actionPerformed();
          }
        }
      }
    }
  }
  //=================================================================================

  void resetBrowseList() {
    resetBrowseList( browseOptions );
  }
  
  void resetBrowseList( BrowseOptions browseOptions ) {
    // A null argument, as on the first call from jbInit, builds options from ApmMain.prefs; the
    // options used are kept for loadBrowseList and later resets.
    if ( browseOptions == null ) {
      browseOptions = new BrowseOptions(ApmMain.prefs);
    }
    this.browseOptions = browseOptions;
    
    BrowseType browseType = browseOptions.getBrowseType();
    String browseOperator = browseOptions.getBrowseOperator();
    LocalizedEnum browseStatus = browseOptions.getBrowseStatus();
    boolean browseTriggered = browseOptions.browseTriggered();
    
    // Drops any loaded list; Next loads it again with the current options.
    browseList = (String[][])null;
    currentBrowseListIndex = -1;
    String typeString = null;
    try {
      // Only asks whether any reference exists. Any exception, including an unsupported browse
      // type or a status of the wrong kind for the cast, disables browsing.
      switch ( browseType.value ) {
      case BrowseType.stepInstsEnumValCN:
        typeString = Msg.def.get(419);
        browseEnabled =
          DialogHelper.stepInstRefsExist(
              topInstanceNode.getObjid(), (StepInstStatus) browseStatus,
              browseOperator, browseTriggered, topInstanceNode.getExecDomain());
        break;
      case BrowseType.subprocInstsEnumValCN:
        typeString = Msg.def.get(458);
        browseEnabled =
          DialogHelper.procInstRefsExist(
              topInstanceNode.getObjid(), (ProcInstStatus) browseStatus,
              browseOperator, browseTriggered, topInstanceNode.getExecDomain());
        break;
      default:
        throw new EpiIllegalStateException(
            "unsupported browseType "
            + browseOptions.getBrowseType() );
      }
    } catch (Exception e) {
      browseEnabled = false;
    }
    parentFrame.nextBut.setEnabled(browseEnabled);
    // Previous starts disabled because the index is -1 and nothing has been visited.
    parentFrame.previousBut.setEnabled(false);
    
    // The "=" operator is left out of the tooltip, so only other operators are shown in front of
    // the status.
    String operatorString =
      browseOperator.equals("=") ? "" : browseOperator;
    String statusString = browseStatus.toString(Locale.getDefault());
    parentFrame.nextBut.setToolTipText(
        msg.get(238, operatorString, statusString, typeString));
    parentFrame.previousBut.setToolTipText(
        msg.get(276, operatorString, statusString, typeString));
    
  }
  //=================================================================================

  private void updateBrowseButtons() {
    // Requires a loaded list. Example: length 3 at index 2 disables Next; index 0 disables
    // Previous.
    parentFrame.nextBut.setEnabled(
        currentBrowseListIndex < browseList.length-1 );
    parentFrame.previousBut.setEnabled( currentBrowseListIndex > 0 );
  }
  //=================================================================================

  private void expandPathUnderRoot(String[] path) throws Exception {
    // Callers give a path that starts below the root; the root's objid is put in front because
    // expandTo skips element 0.
    InstanceTreeNode instanceRootNode = getInstanceTreeNode(
        rootNode);
    path = appendFirst(instanceRootNode.getObjid(), path);
    expandTo( path, false );
  }

  //=================================================================================
  private void expandTo( String[] path, boolean updateBrowseList ) throws Exception {
    
    // Walks path from element 1, each element the objid of a child of the node reached so far.
    // Example: [R, S, T] expands root, finds S, expands S, finds T and selects root/S/T; a
    // one-element path selects the root.
    MutableProcessTreeNode node = rootNode;
    TreePath treePath = new TreePath( node );
    
    for ( int i = 1; i < path.length; i++ ) {
      
      String objid = path[i];
      
      // Expansion fetches children through the expansion listener, so the children searched next
      // are the fetched ones.
      processTree.expandPath( treePath );
      MutableProcessTreeNode[] childNodes = getChildNodes( treePath );
      node = null;
      for ( int j = 0; j < childNodes.length; j++ ) {
        // Design-node children are never matched, because getInstanceTreeNode returns null for
        // them.
        InstanceTreeNode instanceNode =
          getInstanceTreeNode( childNodes[j] );
        if ( instanceNode != null && objid.equals( instanceNode.getObjid() ) ) {
          node = childNodes[j];
          break;
        }
      }
      // On a miss while browsing, the list is reloaded and, if it still holds exactly this path,
      // the index moves to that entry and the walk is retried once without reloading; otherwise
      // the path is reported as not found.
      if ( node == null ) {
        if ( updateBrowseList ) {
          loadBrowseList();
          // Don't always choke if not found in the new list
          // because the selected node may have changed, or may
          // have been removed from the list.
          int index = -1;
          for ( int j = 0; j < browseList.length; j++ ) {
            if ( Arrays.equals( browseList[j], path ) ) {
              index = j;
              break;
            }
          }
          if ( index >=0 ) {
            currentBrowseListIndex = index;
            expandTo( path, false ); 
            return;
          }
        }
        throw new EpiIllegalStateException(
            Msg.def.get(96, Arrays.asList(path).toString()));
      }
      
      treePath = treePath.pathByAddingChild( node );
    }
    if ( treePath != null ) {
      currentPath = treePath;
      processTree.getSelectionModel().setSelectionPath(currentPath);
      processTree.scrollPathToVisible( currentPath );
    }
  }
  //=================================================================================

  //------------------------------------------------------------------------
  private void loadBrowseList() throws Exception {
    // Refills the list for the current options; browseOptions must already be set, which jbInit
    // ensures by calling resetBrowseList.
    switch ( browseOptions.getBrowseType().value ) {
    case BrowseType.stepInstsEnumValCN:
      browseList =
        DialogHelper.getStepInstRefs(
            topInstanceNode.getObjid(),
            (StepInstStatus) browseOptions.getBrowseStatus(),
            browseOptions.getBrowseOperator(),
            browseOptions.browseTriggered(),
            topInstanceNode.getExecDomain());
      break;
    case BrowseType.subprocInstsEnumValCN:
      browseList =
        DialogHelper.getProcInstRefs(
            topInstanceNode.getObjid(),
            (ProcInstStatus) browseOptions.getBrowseStatus(),
            browseOptions.getBrowseOperator(),
            browseOptions.browseTriggered(),
            topInstanceNode.getExecDomain());
      break;
    default:
      throw new EpiIllegalStateException(
          "unsupported browseType " + browseOptions.getBrowseType() );
    }
  }
  //=================================================================================
  
  //=================================================================================
  private TreeNode getTreeNode( MutableProcessTreeNode node ) {
    // Each unwrapper returns the Swing node's user object when it is of the wanted type and null
    // otherwise, so callers use instanceof-style null checks.
    Object obj = node.getUserObject();
    if ( obj instanceof TreeNode ) {
      return (TreeNode) obj;
    }
    return null;
  }
  private InstanceTreeNode getInstanceTreeNode( MutableProcessTreeNode node ) {
    Object obj = node.getUserObject();
    if ( obj instanceof InstanceTreeNode ) {
      return (InstanceTreeNode) obj;
    }
    return null;
  }
  
  
  private ProcInstTreeNode getProcInstTreeNode(
      MutableProcessTreeNode node) {
    Object obj = node.getUserObject();
    if ( obj instanceof ProcInstTreeNode ) {
      return (ProcInstTreeNode) obj;
    }
    return null;
  }
  //=================================================================================
  private TreeNode getTreeNode( TreePath path ) {
    Object obj = path.getLastPathComponent();
    if ( obj instanceof MutableProcessTreeNode ) {
      return getTreeNode( (MutableProcessTreeNode) obj );
    }
    return null;
  }
  
  private InstanceTreeNode getInstanceTreeNode( TreePath path ) {
    Object obj = path.getLastPathComponent();
    if ( obj instanceof MutableProcessTreeNode ) {
      return getInstanceTreeNode( (MutableProcessTreeNode) obj );
    }
    return null;
  }
  
  private ProcInstTreeNode getProcInstTreeNode(TreePath path) {
    Object obj = path.getLastPathComponent();
    if ( obj instanceof MutableProcessTreeNode ) {
      return getProcInstTreeNode( (MutableProcessTreeNode) obj );
    }
    return null;
  }
  //=================================================================================
  
  //=================================================================================
  private DesignNode getDesignNode( MutableProcessTreeNode node ) {
    Object obj = node.getUserObject();
    if ( obj instanceof DesignNode ) {
      return (DesignNode) obj;
    }
    return null;
  }
  //=================================================================================

  //=================================================================================
  private DesignNode getDesignNode( TreePath path ) {
    Object obj = path.getLastPathComponent();
    if ( obj instanceof MutableProcessTreeNode ) {
      return getDesignNode( (MutableProcessTreeNode) obj );
    }
    return null;
  }
  //=================================================================================
  
  
  //=================================================================================
  private MutableProcessTreeNode[] getChildNodes( TreePath path ) {
    // Returns only the children already in the model; it never fetches, so callers expand the path
    // first.
    Object obj = path.getLastPathComponent();
    if ( obj instanceof MutableProcessTreeNode ) {
      MutableProcessTreeNode node = (MutableProcessTreeNode) obj;
      int num = node.getChildCount();
      List childList = new ArrayList();
      for ( int i = 0; i < num; i++ ) {
        javax.swing.tree.TreeNode childNode = node.getChildAt(i);
        if ( childNode instanceof MutableProcessTreeNode ) {
          childList.add( childNode );
        }
      }
      return (MutableProcessTreeNode[])
          childList.
          toArray( new MutableProcessTreeNode[ childList.size() ] );
    }
    return new MutableProcessTreeNode[0];
  }
  //=================================================================================

  //=================================================================================
  private String[] makePath( InstanceTreeNode node ) {
    // Walks up the parent-instance chain to the top and adds each objid at the front. Example:
    // step T under subprocess S under root R gives [R, S, T], the layout expandTo expects.
    LinkedList path = new LinkedList();
    while ( node != null ) {
      path.addFirst( node.getObjid() );
      node = node.getParentInstance();
    }
    return (String[])
        path.toArray( new String[ path.size() ] );
  }
  //=================================================================================

  //=================================================================================
  private static String[] appendPath( String[] path1, String[] path2 ) {
    // Concatenates the two paths; [R, S] and [A, B] give [R, S, A, B].
    String[] ret = new String[ path1.length + path2.length ];
    System.arraycopy( path1, 0, ret, 0, path1.length );
    System.arraycopy( path2, 0, ret, path1.length, path2.length );
    return ret;
  }
  //=================================================================================

  //=================================================================================
  private static String[] appendFirst( String id, String[] path ) {
    // Puts id in front; "R" and [S, T] give [R, S, T].
    String[] ret = new String[ path.length + 1 ];
    ret[0] = id;
    System.arraycopy( path, 0, ret, 1, path.length );
    return ret;
  }
  //=================================================================================

  //=================================================================================
  /**
   *
   * @return the current browse options.
   */
  BrowseOptions getBrowseOptions() {
    return browseOptions;
  }
  //=================================================================================

  //=================================================================================
  private String getConfirmPrompt(String commandName, StepInstTreeNode stepInstTreeNode) {
    // Picks message 175 for a remote-process step, message 456 or 176 for finish or make
    // available, and message 173 for all other commands, including the root actions. Each gets the
    // localized command name.
    String localizedCommandName = localize(commandName);
    boolean isStubStep = (stepInstTreeNode != null &&
        stepInstTreeNode.getStepType() == StepType.remoteProcessCN);
    String confirmPrompt = null;
    
    if (isStubStep) {
      confirmPrompt = msg.get( 175, localizedCommandName);
    }  else if (commandName.equals("FinishNode") || commandName.equals("MakeAvailNode")) {
      boolean maybeRunning = false;
      // A started step counts as maybe running when it has no fault record, or its fault is
      // manually resolved or has a resolver running; then message 456 is used.
      if (stepInstTreeNode != null && 
          stepInstTreeNode.getStepInstStatus() == StepInstStatus.startedCN) {
        FaultInfoVo faultVo = parentFrame.getFaultInfoVoForStepInst(stepInstTreeNode.getObjid());
        FaultStatus faultStatus = (faultVo != null)? faultVo.getFaultStatus() : null;
        if (faultStatus == null || faultStatus == FaultStatus.manuallyResolvedCN
                    || faultStatus == FaultStatus.resolverRunningCN) {
          maybeRunning = true;
        }
      }
      if (maybeRunning) {
        confirmPrompt = msg.get( 456, localizedCommandName );
      } else {
        confirmPrompt = msg.get( 176, localizedCommandName );
      }
    } else {
      confirmPrompt = msg.get( 173, localizedCommandName );
    }
    return confirmPrompt;
  }
  //=================================================================================

  //=================================================================================
  private void showAsRootCb() {
    // Opens this process instance in its own details frame and refreshes it, but only when it has
    // no parent instance id.
    try {
      WindowUtil.startWaitCursor( parentFrame );
      ProcInstTreeNode procInstTreeNode = getProcInstTreeNode( currentPath );
      if ( procInstTreeNode.getParentInstId() == null ) {
        DetailsFrame rootFrame =
          MainFrame.displayDetailsFrame( procInstTreeNode, false );
        rootFrame.refresh();
      }
    } catch (Exception e) {
      String m = msg.get( 106 );
      ErrorPanel.createErrorDialog( parentFrame, m, e );
    } finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
  }
  //=================================================================================

  //=================================================================================
  private void showTriggeringStepInstCb() {
    // Resolves the triggering step to its root process, opens and refreshes that frame, then
    // expands its tree down to the step. The refresh comes first because expandPathUnderRoot walks
    // that panel's rootNode, which refresh rebuilds.
    String triggeringStepInstId = null;
    try {
      WindowUtil.startWaitCursor( parentFrame );
      
      ProcInstTreeNode procInstTreeNode = getProcInstTreeNode( currentPath );
      if (procInstTreeNode != null) {
        triggeringStepInstId = procInstTreeNode.getTriggeringStepInstObjid();
        StepInstRef stepInstRef = DialogHelper.getStepInstRef(
            procInstTreeNode.getExecDomain(), triggeringStepInstId );
        ProcInstTreeNode triggeringProcInst = stepInstRef.getRootNode();
        DetailsFrame triggeringFrame =
          MainFrame.displayDetailsFrame( triggeringProcInst, false );                
        triggeringFrame.refresh();
        triggeringFrame.treePanel.expandPathUnderRoot(stepInstRef.getPathToStepInst());
      }
    } catch (Exception e) {
      String m = msg.get( 108, triggeringStepInstId );
      ErrorPanel.createErrorDialog( parentFrame, m, e );
    } finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
  }
  //=================================================================================

  //=================================================================================
  private void showNextRevisionCb() {
    // Looks up the next revision by objid in the same exec domain and opens it in its own
    // refreshed details frame.
    try {
      WindowUtil.startWaitCursor( parentFrame );
      
      ProcInstTreeNode procInstTreeNode = getProcInstTreeNode( currentPath );
      if (procInstTreeNode != null) {
        String revisionId = procInstTreeNode.getNextRevisionObjid();
        ProcInstTreeNode revisionNode = DialogHelper.getTopInstanceNodeById(revisionId, procInstTreeNode.getExecDomain());
        DetailsFrame revisionFrame =
          MainFrame.displayDetailsFrame( revisionNode, false );                
        revisionFrame.refresh();
      }
    } catch (Exception e) {
      String m = msg.get( 106 );
      ErrorPanel.createErrorDialog( parentFrame, m, e );
    } finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
  }
  //=================================================================================

  //=================================================================================
  private void showPreviousRevisionCb() {
    // Same as the next-revision case, for the previous revision's objid.
    try {
      WindowUtil.startWaitCursor( parentFrame );
      
      ProcInstTreeNode procInstTreeNode = getProcInstTreeNode( currentPath );
      if (procInstTreeNode != null) {
        String revisionId = procInstTreeNode.getPreviousRevisionObjid();
        ProcInstTreeNode revisionNode = DialogHelper.getTopInstanceNodeById(revisionId, procInstTreeNode.getExecDomain());
        DetailsFrame revisionFrame =
          MainFrame.displayDetailsFrame( revisionNode, false );                
        revisionFrame.refresh();
      }
    } catch (Exception e) {
      String m = msg.get( 107 );
      ErrorPanel.createErrorDialog( parentFrame, m, e );
    } finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
  }
  //=================================================================================

  //=================================================================================
  private void showLatestRevisionCb() {
    // DialogHelper resolves the latest revision from the node itself, and it is opened in its own
    // refreshed frame.
    try {
      WindowUtil.startWaitCursor( parentFrame );
      ProcInstTreeNode procInstTreeNode = getProcInstTreeNode( currentPath );
      if (procInstTreeNode != null) {
        ProcInstTreeNode revisionNode = DialogHelper.getLatestRevision(procInstTreeNode);
        DetailsFrame revisionFrame =
          MainFrame.displayDetailsFrame( revisionNode, false );                
        revisionFrame.refresh();
      }
    } catch (Exception e) {
      String m = msg.get( 105 );
      ErrorPanel.createErrorDialog( parentFrame, m, e );
    } finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
  }
  //=================================================================================

  //=================================================================================
  private void showFirstRevisionCb() {
    // Same as the latest-revision case, for the first revision.
    try {
      WindowUtil.startWaitCursor( parentFrame );
      ProcInstTreeNode procInstTreeNode = getProcInstTreeNode( currentPath );
      if (procInstTreeNode != null) {
        ProcInstTreeNode revisionNode = DialogHelper.getFirstRevision(procInstTreeNode);
        DetailsFrame revisionFrame =
          MainFrame.displayDetailsFrame( revisionNode, false );                
        revisionFrame.refresh();
      }
    } catch (Exception e) {
      String m = msg.get( 104 );
      ErrorPanel.createErrorDialog( parentFrame, m, e );
    } finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
  }
  //=================================================================================
  
  //=================================================================================
  private static String localize(String commandName) {
    // Looks up the command name as a key in this package's strings for the default locale.
    String retval = LocalizedStringMap.findString(
        Locale.getDefault(), "mellano.bpm.monitor.dialog",
        commandName, ArrayUtil.emptyStringArrayCN
        );
    return retval == null ? commandName : retval; // no text: the command's own name, as the enums fall back to theirs
  }
  //=================================================================================

  //=================================================================================
  private void refreshSubtree() {
    // Refreshes the whole frame, then rebuilds the menu for the node object taken from currentPath
    // before the refresh; it returns early when there is no path or no tree node.
    if ( currentPath == null ) {
      return;
    }
    TreeNode treeNode = getTreeNode(currentPath);
    if (treeNode == null) {
      return;
    }
    try {
      WindowUtil.startWaitCursor( parentFrame );;

      parentFrame.refresh();
      updateMenuAndButtons( treeNode );

    } finally {
      WindowUtil.stopWaitCursor( parentFrame );
    }
  }
  //=================================================================================
}
