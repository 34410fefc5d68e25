package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.DbHelper;
import mellano.bpm.monitor.FilterType;
import mellano.bpm.monitor.MonitorPrefSection;
import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.MonitorUtil;
import mellano.bpm.monitor.valueobject.DependencyEndpoint;
import mellano.bpm.monitor.valueobject.FilterTreeNode;
import mellano.bpm.monitor.valueobject.ProcInstGridVo;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.bpm.monitor.valueobject.SqlFilterNode;
import mellano.bpm.monitor.valueobject.SqlFilterType;
import mellano.epi.common.ui.CommonBaseFrame;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.FilterBuilderPanel;
import mellano.epi.common.ui.SimpleTableModel;
import mellano.epi.common.ui.TableSorter;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.common.util.SqlFilter;
import mellano.epi.common.util.images.IconMgr;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The main window of the Process Monitor: a tree of the predefined, shared and private filters
 * of root process instances, the grid of the root process instances the selected filter finds
 * (a page at a time), a search by process instance id, and the menus for the session info, the
 * user preferences, the filter builder, the recovery form, about and exit. Double-clicking a
 * row opens the DetailsFrame of that root process instance; the open DetailsFrames are kept
 * here, one per root unless a new window is asked for.
 */
public class MainFrame extends CommonBaseFrame
{
  static final long serialVersionUID = 1L;
  static DynamicLocalMsg msg = Msg.def;

  /** Background of odd table rows and of read-only fields. */
  public static Color odd = new Color(236, 236, 236);
  /** Background of even table rows. */
  public static Color even = new Color(255, 255, 255);
  /** Border of read-only fields. */
  public static Border custBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createLineBorder(new Color(184, 207, 229)),
      BorderFactory.createEmptyBorder(1, 2, 1, 2));
  /**
   * Read once when the class loads; a later change of screen is not seen.
   */
  public static Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  /** Columns of the root process instance grid. */
  public static String[] colNames = { msg.get(224), msg.get(221), msg.get(223), msg.get(232),
                                      msg.get(230), msg.get(229), msg.get(218), msg.get(219),
                                      msg.get(220) };

  private static ImageIcon folderIcon = IconMgr.getIconByName("folder_closed.png");
  private static ImageIcon filterIcon = IconMgr.getIconByName("grid_lens_16.png");
  private static ImageIcon searchIcon = IconMgr.getIconByName("search_16.png");
  private static ImageIcon refreshIcon = IconMgr.getIconByName("refresh_16.png");
  private static ImageIcon nextIcon = IconMgr.getIconByName("next_16.png");
  private static ImageIcon previousIcon = IconMgr.getIconByName("previous_16.png");

  /**
   * The open details windows by root process instance objid; each entry is a list, since "new
   * window" may open more than one per root.
   */
  private static Map detailsFrames = new HashMap();

  /**
   * The left-hand end of a dependency being created, chosen in one details window and used in
   * another.
   */
  public DependencyEndpoint dependencyLHS = null;

  private MutableFilterTreeNode rootNode = null;
  private MutableFilterTreeNode predefinedNode = null;
  private MutableFilterTreeNode userDefinedNode = null;
  private MutableFilterTreeNode sharedNode = null;
  private MutableFilterTreeNode privateNode = null;
  private DefaultTreeModel filterTreeModel = null;
  private boolean filtersLoaded = false;

  /** The filter whose result the grid shows, and where its current page starts. */
  private MonitorSqlFilter currentFilter = null;
  private int pageBegin = 0;

  JTree filterTree = new JTree();
  JPopupMenu treePopup = new JPopupMenu();
  JMenuItem popupRunFilter = new JMenuItem();
  JMenuItem popupEditFilter = new JMenuItem();
  JMenuItem popupViewFilter = new JMenuItem();
  JMenuItem popupDeleteFilter = new JMenuItem();
  JMenuItem popupNewFilter = new JMenuItem();
  JMenuItem popupRefreshFolder = new JMenuItem();

  /**
   * Starts with no rows.
   */
  SimpleTableModel gridModel = new SimpleTableModel(colNames, (Object[][]) null);
  JTable grid = new JTable() {
    static final long serialVersionUID = 1L;

    public TableCellRenderer getCellRenderer(int row, int column) {
      // Every column's renderer must be a JLabel, or this cast throws. The same renderer is
      // reused, so the background is set again on every call.
      JLabel label = (JLabel) super.getCellRenderer(row, column);
      // The row is a view index, so the stripes follow the displayed order after sorting.
      if (row % 2 == 1)
        label.setBackground(odd);
      else
        label.setBackground(even);
      return (TableCellRenderer) label;
    }
  };
  /**
   * The grid's model is this sorter, so the row indexes the grid reports are view indexes.
   */
  TableSorter gridSorter = new TableSorter(gridModel, grid.getTableHeader());

  JToolBar toolBar = new JToolBar();
  JButton refreshBut = new JButton();
  JButton previousBut = new JButton();
  JButton nextBut = new JButton();
  JLabel intervalLbl = new JLabel();
  JLabel findLbl = new JLabel();
  JTextField findTxtField = new JTextField(12);
  JButton findBut = new JButton();
  JLabel gridTitleLbl = new JLabel();
  JLabel helpLbl = new JLabel();

  JMenuBar topMenuBar = new JMenuBar();
  JMenu menuFile = new JMenu();
  JMenuItem menuFileSessionInfo = new JMenuItem();
  JMenuItem menuFileEditPrefs = new JMenuItem();
  JMenuItem menuFileNewFilter = new JMenuItem();
  JMenuItem menuFileExit = new JMenuItem();
  JMenu menuRecovery = new JMenu();
  JMenuItem menuRecoveryForm = new JMenuItem();
  JMenu menuHelp = new JMenu();
  JMenuItem menuHelpAbout = new JMenuItem();

  /**
   * Builds the window. The filters are fetched from the server the first time the window is
   * shown, so a monitor started for one process instance with the main window hidden does not
   * fetch them.
   */
  public MainFrame(String title, String iconFileName, MonitorPrefSection prefSection)
  {
    super(title, iconFileName);
    try
    {
      initFrame();
      pack();
      WindowUtil.lockInMinSize(this);
      WindowUtil.centerWindow(this);
    }
    catch (Exception ex)
    {
      DialogException dlge = new DialogException(msg.get(179, title), ex, 179);
      ErrorPanel.createErrorDialog(this, dlge);
    }
    // The saved geometry is applied over the packed one, as CommonBaseFrame does.
    pref = prefSection;
    if (pref != null)
      loadDialogPref();
  }

  private void initFrame() throws Exception
  {
    setIconImage(ApmMain.default_image.getImage());
    // The close box goes through exitCb, which asks first and can be cancelled.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        exitCb();
      }
    });

    // menus
    menuFile.setText(msg.get(185));
    menuFile.setMnemonic(KeyEvent.VK_F);
    initMenuItem(menuFileSessionInfo, msg.get(189), KeyEvent.VK_S);
    initMenuItem(menuFileEditPrefs, msg.get(187), KeyEvent.VK_P);
    initMenuItem(menuFileNewFilter, msg.get(237), KeyEvent.VK_N);
    initMenuItem(menuFileExit, msg.get(188), KeyEvent.VK_X);
    menuFile.add(menuFileSessionInfo);
    menuFile.add(menuFileEditPrefs);
    menuFile.add(menuFileNewFilter);
    menuFile.addSeparator();
    menuFile.add(menuFileExit);
    menuRecovery.setText(msg.get(192));
    menuRecovery.setMnemonic(KeyEvent.VK_R);
    initMenuItem(menuRecoveryForm, msg.get(193), KeyEvent.VK_F);
    menuRecovery.add(menuRecoveryForm);
    menuHelp.setText(msg.get(190));
    menuHelp.setMnemonic(KeyEvent.VK_H);
    initMenuItem(menuHelpAbout, msg.get(191), KeyEvent.VK_A);
    menuHelp.add(menuHelpAbout);
    topMenuBar.add(menuFile);
    topMenuBar.add(menuRecovery);
    topMenuBar.add(menuHelp);
    setJMenuBar(topMenuBar);
    ActionListener menuListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        menuCb(e.getSource());
      }
    };
    menuFileSessionInfo.addActionListener(menuListener);
    menuFileEditPrefs.addActionListener(menuListener);
    menuFileNewFilter.addActionListener(menuListener);
    menuFileExit.addActionListener(menuListener);
    menuRecoveryForm.addActionListener(menuListener);
    menuHelpAbout.addActionListener(menuListener);

    // filter tree
    buildFilterTree();
    filterTree.setRootVisible(true);
    filterTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer();
    treeRenderer.setOpenIcon(folderIcon);
    treeRenderer.setClosedIcon(folderIcon);
    treeRenderer.setLeafIcon(filterIcon);
    filterTree.setCellRenderer(treeRenderer);
    filterTree.addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        // Only a newly selected path runs a filter. Clearing the selection, as the find does, runs
        // nothing.
        if (e.isAddedPath())
          filterSelectedCb(e.getPath());
      }
    });
    filterTree.addMouseListener(new MouseAdapter()
    {
      // Some platforms trigger popups on press and others on release, so both are checked.
      public void mousePressed(MouseEvent e)
      {
        maybeShowTreePopup(e);
      }
      public void mouseReleased(MouseEvent e)
      {
        maybeShowTreePopup(e);
      }
    });
    initMenuItem(popupRunFilter, msg.get(394), 0);
    initMenuItem(popupEditFilter, msg.get(89), 0);
    initMenuItem(popupViewFilter, msg.get(472), 0);
    initMenuItem(popupDeleteFilter, msg.get(67), 0);
    initMenuItem(popupNewFilter, msg.get(237), 0);
    initMenuItem(popupRefreshFolder, msg.get(387), 0);
    ActionListener popupListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        treePopupCb(e.getSource());
      }
    };
    popupRunFilter.addActionListener(popupListener);
    popupEditFilter.addActionListener(popupListener);
    popupViewFilter.addActionListener(popupListener);
    popupDeleteFilter.addActionListener(popupListener);
    popupNewFilter.addActionListener(popupListener);
    popupRefreshFolder.addActionListener(popupListener);
    JScrollPane treeScrollPane = new JScrollPane(filterTree);
    treeScrollPane.setMinimumSize(new Dimension(150, 100));
    treeScrollPane.setPreferredSize(new Dimension(220, 400));

    // tool bar: refresh, paging, find by id
    refreshBut.setIcon(refreshIcon);
    refreshBut.setToolTipText(msg.get(386));
    previousBut.setIcon(previousIcon);
    previousBut.setToolTipText(msg.get(228));
    nextBut.setIcon(nextIcon);
    nextBut.setToolTipText(msg.get(222));
    findLbl.setText(msg.get(223) + " ");
    findBut.setIcon(searchIcon);
    findBut.setToolTipText(msg.get(223));
    ActionListener toolBarListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        toolBarCb(e.getSource());
      }
    };
    refreshBut.addActionListener(toolBarListener);
    previousBut.addActionListener(toolBarListener);
    nextBut.addActionListener(toolBarListener);
    findBut.addActionListener(toolBarListener);
    findTxtField.addActionListener(toolBarListener);
    // Keeps the toolbar from stretching the field; the glue before it pushes the find controls to
    // the right.
    findTxtField.setMaximumSize(findTxtField.getPreferredSize());
    toolBar.setFloatable(false);
    toolBar.add(refreshBut);
    toolBar.addSeparator();
    toolBar.add(previousBut);
    toolBar.add(nextBut);
    toolBar.addSeparator();
    toolBar.add(intervalLbl);
    toolBar.add(javax.swing.Box.createHorizontalGlue());
    toolBar.add(findLbl);
    toolBar.add(findTxtField);
    toolBar.add(findBut);
    // With no filter yet, paging and refresh are off and the interval label is blank.
    updatePagingButtons(0);

    // grid
    grid.setModel(gridSorter);
    grid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    grid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    grid.setPreferredScrollableViewportSize(new Dimension(700, 400));
    grid.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && grid.getSelectedRow() > -1)
          openSelectedProcInst();
      }
    });
    grid.addKeyListener(new java.awt.event.KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_ENTER && grid.getSelectedRow() > -1)
        {
          // Consumed, so the table's own Enter handling does not move the selection to the next
          // row before the instance is opened.
          e.consume();
          openSelectedProcInst();
        }
      }
    });
    helpLbl.setText(msg.get(9));
    gridTitleLbl.setFont(ApmMain.labelsFont);
    JPanel gridPanel = new JPanel(new GridBagLayout());
    gridPanel.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    gridPanel.add(gridTitleLbl, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
    gridPanel.add(helpLbl, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 5), 0, 0));
    gridPanel.add(new JScrollPane(grid), new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane, gridPanel);
    splitPane.setOneTouchExpandable(true);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(splitPane, BorderLayout.CENTER);
    ClipboardListener.addCopyListeners(this);
    updateAdminActions();
  }

  private static void initMenuItem(JMenuItem item, String text, int mnemonic)
  {
    item.setText(text);
    if (mnemonic != 0)
      item.setMnemonic(mnemonic);
  }

  /**
   * The recovery form changes process instances, so it is offered only to an administrator who
   * was not started with admin rights denied.
   */
  void updateAdminActions()
  {
    boolean isAdmin = ApmMain.monAuthResult.isAdmin() && !ApmMain.denyAdmin;
    menuRecoveryForm.setEnabled(isAdmin);
  }

  /**
   * Showing the window the first time fetches the filters.
   */
  public void setVisible(boolean b)
  {
    if (b && !filtersLoaded)
    {
      // Set before loading, so the predefined filters are fetched only once, even when loading
      // fails. Later refreshes reload only the user's filters.
      filtersLoaded = true;
      loadFilters();
    }
    super.setVisible(b);
  }

  // ---------------------------------------------------------------------------------------
  // filter tree
  // ---------------------------------------------------------------------------------------

  /**
   * The fixed part of the tree: "Process instances" with the predefined filters and the user
   * defined ones, the latter split into shared and private.
   */
  private void buildFilterTree()
  {
    rootNode = new MutableFilterTreeNode(
        new FilterTreeNode(FilterTreeNode.PROCINSTROOT, false, FilterType.rootContainerCN));
    predefinedNode = new MutableFilterTreeNode(
        new FilterTreeNode(FilterTreeNode.PREDEFINED, false, FilterType.preDefinedContainerCN));
    // The true flag marks the user-defined folders. It is what makes the tree popup offer "new
    // filter" and "refresh" on them.
    userDefinedNode = new MutableFilterTreeNode(
        new FilterTreeNode(FilterTreeNode.USERDEFINED, true, FilterType.userDefinedContainerCN));
    // Shared and private are fixed folders that hold the user's filters; a userDefinedFolder
    // counts as a leaf in the tree, so they are predefined folders.
    sharedNode = new MutableFilterTreeNode(
        new FilterTreeNode(FilterTreeNode.SHARED, true, FilterType.preDefinedFolderCN));
    privateNode = new MutableFilterTreeNode(
        new FilterTreeNode(FilterTreeNode.PRIVATE, true, FilterType.preDefinedFolderCN));
    rootNode.add(predefinedNode);
    rootNode.add(userDefinedNode);
    userDefinedNode.add(sharedNode);
    userDefinedNode.add(privateNode);
    filterTreeModel = new DefaultTreeModel(rootNode);
    filterTree.setModel(filterTreeModel);
  }

  /**
   * Fetches the predefined and the user's filters into the tree.
   */
  void loadFilters()
  {
    // Cleared first, so loading again does not add the same filters twice.
    predefinedNode.removeAllChildren();
    try
    {
      addFilterNodes(predefinedNode, Filters.getPredefinedFiltersForProcInstGrid(), false,
                     SqlFilterType.procinstGridCN, FilterType.preDefinedFilterCN);
      addFilterNodes(predefinedNode, Filters.getPredinedFiltersForFaultyProcInstGrid(), false,
                     SqlFilterType.faultyProcinstGridCN, FilterType.preDefinedFilterCN);
    }
    catch (Exception e)
    {
      DialogException dlge = new DialogException(msg.get(119), e, 119);
      ErrorPanel.createErrorDialog(this, dlge);
    }
    // The children were changed on the node itself, not through the model, so the tree must be
    // told.
    filterTreeModel.nodeStructureChanged(predefinedNode);
    loadUserFilters();
    // The row count grows as rows expand, so this loop also opens folders nested in folders opened
    // earlier.
    for (int i = 0; i < filterTree.getRowCount(); i++)
      filterTree.expandRow(i);
  }

  /**
   * Fetches the user's private filters and the shared filters the user may run, of both the
   * process instance grid and the faulty process instance grid.
   */
  void loadUserFilters()
  {
    sharedNode.removeAllChildren();
    privateNode.removeAllChildren();
    String userName = ApmMain.monAuthResult.getUserName();
    try
    {
      WindowUtil.startWaitCursor(this);
      // each list holds the private, the user's shared and all runnable shared filters
      List procInstFilters = DialogHelper.getProcInstGridFilters(userName);
      List faultyFilters = DialogHelper.getFaultyProcInstGridFilters(userName);
      addUserFilterNodes(procInstFilters, SqlFilterType.procinstGridCN, userName);
      addUserFilterNodes(faultyFilters, SqlFilterType.faultyProcinstGridCN, userName);
    }
    catch (Exception e)
    {
      DialogException dlge = new DialogException(msg.get(122), e, 122);
      ErrorPanel.createErrorDialog(this, dlge);
    }
    finally
    {
      WindowUtil.stopWaitCursor(this);
    }
    filterTreeModel.nodeStructureChanged(sharedNode);
    filterTreeModel.nodeStructureChanged(privateNode);
    filterTree.expandPath(new TreePath(sharedNode.getPath()));
    filterTree.expandPath(new TreePath(privateNode.getPath()));
  }

  private void addUserFilterNodes(List filters, SqlFilterType type, String userName)
  {
    if (filters == null)
      return;
    // Index 1, the user's own shared filters, is not read here. Filters of both grid types go into
    // the same two folders.
    MonitorSqlFilter[] privateFilters = (MonitorSqlFilter[]) filters.get(0);
    MonitorSqlFilter[] runnableShared = (MonitorSqlFilter[]) filters.get(2);
    for (int i = 0; i < privateFilters.length; i++)
      privateNode.add(new MutableFilterTreeNode(new SqlFilterNode(privateFilters[i], true, type,
                                                                  FilterType.userDefinedFilterCN)));
    // A shared filter is the user's to change only when the user created it.
    for (int i = 0; i < runnableShared.length; i++)
      sharedNode.add(new MutableFilterTreeNode(new SqlFilterNode(runnableShared[i],
          runnableShared[i].isEditable(userName), type, FilterType.userDefinedFilterCN)));
  }

  private static void addFilterNodes(MutableFilterTreeNode parent, MonitorSqlFilter[] filters,
                                     boolean userDefined, SqlFilterType type, FilterType nodeType)
  {
    for (int i = 0; i < filters.length; i++)
      parent.add(new MutableFilterTreeNode(new SqlFilterNode(filters[i], userDefined, type, nodeType)));
  }

  private FilterTreeNode getFilterTreeNode(TreePath path)
  {
    if (path == null)
      return null;
    // Every node in this tree is a MutableFilterTreeNode holding a FilterTreeNode, as built here.
    return (FilterTreeNode) ((MutableFilterTreeNode) path.getLastPathComponent()).getUserObject();
  }

  /**
   * Selecting a filter shows the first page of what it finds.
   */
  void filterSelectedCb(TreePath path)
  {
    FilterTreeNode node = getFilterTreeNode(path);
    if (node instanceof SqlFilterNode)
      runFilter(((SqlFilterNode) node).getFilter());
  }

  void maybeShowTreePopup(MouseEvent e)
  {
    if (!e.isPopupTrigger())
      return;
    TreePath path = filterTree.getPathForLocation(e.getX(), e.getY());
    if (path == null)
      return;
    // Selecting the node lets treePopupCb read it back. When the node is a filter, selecting it
    // also runs that filter through the selection listener.
    filterTree.setSelectionPath(path);
    FilterTreeNode node = getFilterTreeNode(path);
    treePopup.removeAll();
    if (node instanceof SqlFilterNode)
    {
      treePopup.add(popupRunFilter);
      // Predefined filters are built in; a filter of another user may only be looked at.
      if (node.getNodeType() == FilterType.userDefinedFilterCN)
      {
        if (node.isEditable())
        {
          treePopup.add(popupEditFilter);
          treePopup.add(popupDeleteFilter);
        }
        else
        {
          treePopup.add(popupViewFilter);
        }
      }
    }
    else if (node.isUserDefined())
    {
      treePopup.add(popupNewFilter);
      treePopup.add(popupRefreshFolder);
    }
    if (treePopup.getComponentCount() > 0)
      treePopup.show(filterTree, e.getX(), e.getY());
  }

  void treePopupCb(Object source)
  {
    FilterTreeNode node = getFilterTreeNode(filterTree.getSelectionPath());
    if (node == null)
      return;
    // A new filter is shared only when created from the shared folder; from any other user-defined
    // folder it is private.
    if (source == popupRunFilter && node instanceof SqlFilterNode)
      runFilter(((SqlFilterNode) node).getFilter());
    else if ((source == popupEditFilter || source == popupViewFilter) && node instanceof SqlFilterNode)
      editFilterCb(((SqlFilterNode) node).getFilter());
    else if (source == popupDeleteFilter && node instanceof SqlFilterNode)
      deleteFilterCb(((SqlFilterNode) node).getFilter());
    else if (source == popupNewFilter)
      newFilterCb(node == sharedNode.getUserObject());
    else if (source == popupRefreshFolder)
      loadUserFilters();
  }

  /**
   * Opens the filter builder on a new filter of the process instance grid.
   */
  void newFilterCb(boolean isShared)
  {
    SqlFilter filter = FilterBuilderPanel.createFilterBuilderDialog(this,
        ApmMain.monAuthResult.getUserName(), DbHelper.rootProcInstGridViewCN, null, isShared);
    // Reloads only when the builder returns a filter.
    if (filter != null)
      loadUserFilters();
  }

  /**
   * Opens the filter builder on an existing filter; it saves only filters the user may edit.
   */
  void editFilterCb(MonitorSqlFilter filter)
  {
    FilterBuilderPanel.createFilterBuilderDialog(this, ApmMain.monAuthResult.getUserName(),
        filter.getTargetTable(), filter.getName(), filter.isShared());
    // The builder may have saved, copied or deleted the filter.
    loadUserFilters();
  }

  void deleteFilterCb(MonitorSqlFilter filter)
  {
    if (!DialogHelper.confirmActionToUser(this, msg.get(173), msg.get(42, filter.getDisplayName())))
      return;
    try
    {
      WindowUtil.startWaitCursor(this);
      DialogHelper.removeFilterFromDb(filter);
    }
    catch (Exception e)
    {
      DialogException dlge = new DialogException(msg.get(127, filter.getDisplayName()), e, 127);
      ErrorPanel.createErrorDialog(this, dlge);
    }
    finally
    {
      WindowUtil.stopWaitCursor(this);
    }
    loadUserFilters();
  }

  // ---------------------------------------------------------------------------------------
  // grid
  // ---------------------------------------------------------------------------------------

  /**
   * Shows the first page of the root process instances the filter finds.
   */
  void runFilter(MonitorSqlFilter filter)
  {
    // A new filter always starts on its first page.
    currentFilter = filter;
    pageBegin = 0;
    gridTitleLbl.setText(filter.getDisplayName());
    refreshGrid();
  }

  /**
   * Runs the current filter for the current page, in the user's package.
   */
  void refreshGrid()
  {
    if (currentFilter == null)
      return;
    int pageSize = ApmMain.userDefinedMaxGridSize;
    ProcInstGridVo[] vos = new ProcInstGridVo[0];
    try
    {
      WindowUtil.startWaitCursor(this);
      // Set on every refresh, so a change of the current package applies to the next page too.
      currentFilter.setPackageName(ApmMain.monAuthResult.getCurrentPackage());
      // E.g. page size 100 on the second page asks for rows 100 to 200.
      currentFilter.setBeginPagingIndex(pageBegin);
      currentFilter.setEndPagingIndex(pageBegin + pageSize);
      vos = DialogHelper.getProcInstGridVos(currentFilter);
      if (vos == null)
        vos = new ProcInstGridVo[0];
    }
    catch (Exception e)
    {
      DialogException dlge = new DialogException(msg.get(121), e, 121);
      ErrorPanel.createErrorDialog(this, dlge);
    }
    finally
    {
      WindowUtil.stopWaitCursor(this);
    }
    // Runs after a failure too; the grid is then emptied and paging is set as for no rows.
    fillGrid(vos);
    updatePagingButtons(vos.length);
    // A full page means there may be more than the grid shows.
    if (vos.length >= pageSize && pageBegin == 0 &&
        !ApmMain.prefs.getBoolean(MonitorPrefSection.USR_PREF_GRID_SIZE_EXCEED_DLG_BOOL_KEY, false))
    {
      // Shown only on the first page, and only until the user turns it off through the preference
      // key.
      ConfOptDlg.displayConfOptDlg(this, msg.get(194), msg.get(39, String.valueOf(pageSize)),
                                   MonitorPrefSection.USR_PREF_GRID_SIZE_EXCEED_DLG_BOOL_KEY);
    }
  }

  void fillGrid(ProcInstGridVo[] vos)
  {
    Object[][] data = new Object[vos.length][colNames.length];
    for (int i = 0; i < vos.length; i++)
    {
      // The order must match colNames.
      Object[] rowdata = { vos[i].getPackageName(),
                           vos[i].getName(),
                           String.valueOf(vos[i].getObjid()),
                           vos[i].getVersion(),
                           vos[i].getStatus() == null ? msg.get(195) : vos[i].getStatus().toString(),
                           vos[i].getRootStatus() == null ? msg.get(195) : vos[i].getRootStatus().toString(),
                           DialogHelper.formatDate(vos[i].getActivationTime()),
                           DialogHelper.formatDate(vos[i].getCompletionTime()),
                           DialogHelper.getFormattedDurationString(vos[i].getDurationInSec()) };
      data[i] = rowdata;
    }
    gridModel.fillData(data);
    // Each row keeps its value object, which the double-click reads whatever the sort order.
    for (int i = 0; i < vos.length; i++)
      gridModel.setRowPassback(i, vos[i]);
  }

  /**
   * Previous is possible past the first page, next after a full page; the label tells which
   * rows are shown.
   */
  private void updatePagingButtons(int rowCount)
  {
    int pageSize = ApmMain.userDefinedMaxGridSize;
    previousBut.setEnabled(currentFilter != null && pageBegin > 0);
    // The size check keeps next off when the page size is 0; otherwise any row count would reach
    // the page size.
    nextBut.setEnabled(currentFilter != null && pageSize > 0 && rowCount >= pageSize);
    refreshBut.setEnabled(currentFilter != null);
    // The later pages show their first and last row, counted from 1: begin 100 with 37 rows gives
    // 101 to 137.
    if (currentFilter == null)
      intervalLbl.setText("");
    else if (pageBegin == 0)
      intervalLbl.setText(msg.get(225, String.valueOf(rowCount)));
    else
      intervalLbl.setText(msg.get(226, String.valueOf(pageBegin + 1), String.valueOf(pageBegin + rowCount)));
    intervalLbl.setToolTipText(msg.get(227, String.valueOf(pageSize)));
  }

  void nextPageCb()
  {
    int pageSize = ApmMain.userDefinedMaxGridSize;
    int maxQuerySize = MonitorUtil.getServerInfo().getMaxQuerySize();
    // The server answers no query past its limit.
    if (pageBegin + 2 * pageSize > maxQuerySize)
    {
      // The next page would end at pageBegin plus two pages. E.g. page size 100 and limit 1000:
      // moving on from 800 reaches 1000 and is allowed; moving on from 900 would reach 1100 and is
      // refused.
      DialogHelper.reportMsgToUser(this, msg.get(194), msg.get(476, String.valueOf(maxQuerySize)),
                                   JOptionPane.WARNING_MESSAGE);
      return;
    }
    pageBegin += pageSize;
    refreshGrid();
  }

  void previousPageCb()
  {
    // Clamped at 0, so a page size changed since the last page cannot give a negative start.
    pageBegin = Math.max(0, pageBegin - ApmMain.userDefinedMaxGridSize);
    refreshGrid();
  }

  /**
   * Shows the root process instance with the given id, through a temporary filter.
   */
  void findByIdCb()
  {
    String id = findTxtField.getText().trim();
    if (id.length() == 0)
      return;
    try
    {
      MonitorSqlFilter filter = Filters.createFilterForProcInstGrid(id);
      // Cleared first, so the tree no longer shows the previous filter. Clearing does not run a
      // filter.
      filterTree.clearSelection();
      runFilter(filter);
      // Selects the found row, so Enter opens it at once.
      if (grid.getRowCount() > 0)
        grid.setRowSelectionInterval(0, 0);
    }
    catch (Exception e)
    {
      DialogException dlge = new DialogException(msg.get(97, id), e, 97);
      ErrorPanel.createErrorDialog(this, dlge);
    }
  }

  void openSelectedProcInst()
  {
    // Read through the sorter, since the selected row is a view index.
    ProcInstGridVo vo = (ProcInstGridVo) gridSorter.getRowPassback(grid.getSelectedRow());
    if (vo != null)
      displayDetailsFrame(vo.getObjid(), vo.getExecDomain(), false);
  }

  void toolBarCb(Object source)
  {
    if (source == refreshBut)
      refreshGrid();
    else if (source == nextBut)
      nextPageCb();
    else if (source == previousBut)
      previousPageCb();
    else if (source == findBut || source == findTxtField)
      findByIdCb();
  }

  // ---------------------------------------------------------------------------------------
  // menus
  // ---------------------------------------------------------------------------------------

  void menuCb(Object source)
  {
    if (source == menuFileSessionInfo)
      SessionInfoPanel.createDialog(this, msg.get(411), true, MonitorUtil.getServerInfo(), ApmMain.monAuthResult);
    else if (source == menuFileEditPrefs)
      editPrefsCb();
    else if (source == menuFileNewFilter)
      newFilterCb(false);
    else if (source == menuFileExit)
      exitCb();
    else if (source == menuRecoveryForm)
      RecoveryFormPanel.showRecoveryForm();
    else if (source == menuHelpAbout)
      AboutBox.showAboutBox(this);
  }

  /**
   * A changed grid size or date format shows at once in the grid.
   */
  void editPrefsCb()
  {
    UserPrefsDlg.displayUserPrefsDlg(this, msg.get(231), ApmMain.prefs);
    if (currentFilter != null)
    {
      // The page size may have changed, so the grid goes back to the first page.
      pageBegin = 0;
      refreshGrid();
    }
  }

  /**
   * Asks the user, then keeps the window's place and the preferences on the server, and ends
   * the monitor.
   */
  void exitCb()
  {
    if (!DialogHelper.confirmActionToUser(this, msg.get(173), msg.get(174)))
      return;
    // The window's place is kept before the preferences go to the server. The monitor ends even
    // when saving fails.
    saveDialogPref();
    try
    {
      DialogHelper.saveUserPrefsToDb(ApmMain.prefs);
    }
    catch (Exception e)
    {
      // Uses the monitor package's message table, not this package's Msg.
      DialogException dlge = new DialogException(mellano.bpm.monitor.Msg.def.get(33), e, 33);
      ErrorPanel.createErrorDialog(this, dlge);
    }
    // Ends the whole process, details windows included.
    System.exit(0);
  }

  // ---------------------------------------------------------------------------------------
  // details windows
  // ---------------------------------------------------------------------------------------

  /**
   * Opens the details of the process instance named on the command line; with none, nothing
   * happens. If they cannot be opened while the main window is hidden, the main window is
   * shown, so the monitor does not go on running with no window.
   */
  public void displayDetailsFrameFromCmdLine(String procInstId)
  {
    if (procInstId == null)
      return;
    DetailsFrame frame = displayDetailsFrame(procInstId, null, false);
    if (frame == null && !isVisible())
    {
      ApmMain.showMainWindow = true;
      setVisible(true);
    }
  }

  /**
   * Opens the details window of a root process instance, fetching its tree node first.
   *
   * @return the window, or null if the instance could not be fetched
   */
  public static DetailsFrame displayDetailsFrame(String rootProcInstId, String execDomain, boolean forceNew)
  {
    if (!forceNew)
    {
      DetailsFrame frame = findFrame(rootProcInstId);
      if (frame != null)
      {
        showFrame(frame);
        return frame;
      }
    }
    ProcInstTreeNode node = null;
    // The main window is the owner only while it is visible. A monitor started with it hidden uses
    // ApmMain.parentFrame, so error dialogs still have an owner.
    Frame parent = (ApmMain.mainFrame != null && ApmMain.mainFrame.isVisible()) ? (Frame) ApmMain.mainFrame : ApmMain.parentFrame;
    try
    {
      if (parent instanceof JFrame)
        WindowUtil.startWaitCursor((JFrame) parent);
      node = DialogHelper.getTopInstanceNodeById(rootProcInstId, execDomain);
    }
    catch (Exception e)
    {
      DialogException dlge = new DialogException(msg.get(98, rootProcInstId), e, 98);
      ErrorPanel.createErrorDialog(parent, dlge);
      return null;
    }
    finally
    {
      if (parent instanceof JFrame)
        WindowUtil.stopWaitCursor((JFrame) parent);
    }
    if (node == null)
    {
      // An instance that was not found gets the same message as a failed fetch.
      DialogException dlge = new DialogException(msg.get(98, rootProcInstId), 98);
      ErrorPanel.createErrorDialog(parent, dlge);
      return null;
    }
    return displayDetailsFrame(node, forceNew);
  }

  /**
   * Opens the details window of a root process instance, or brings its open window to the
   * front unless a new one is asked for.
   */
  public static DetailsFrame displayDetailsFrame(ProcInstTreeNode rootNode, boolean forceNew)
  {
    if (!forceNew)
    {
      DetailsFrame frame = findFrame(rootNode.getObjid());
      if (frame != null)
      {
        showFrame(frame);
        return frame;
      }
    }
    DetailsFrame frame = new DetailsFrame(rootNode);
    frame.setVisible(true);
    return frame;
  }

  private static void showFrame(DetailsFrame frame)
  {
    // Showing the window or bringing it to the front does not restore it when it is minimised.
    if (frame.getState() == Frame.ICONIFIED)
      frame.setState(Frame.NORMAL);
    frame.setVisible(true);
    frame.toFront();
  }

  /**
   * The most recently opened window of the root process instance, or null.
   */
  private static synchronized DetailsFrame findFrame(String rootProcInstId)
  {
    // All access to the map is in these static synchronized methods, which share the class lock.
    // The last entry is the most recently added window.
    List frames = (List) detailsFrames.get(rootProcInstId);
    if (frames == null || frames.isEmpty())
      return null;
    return (DetailsFrame) frames.get(frames.size() - 1);
  }

  public static synchronized void addFrameToMap(DetailsFrame frame)
  {
    String key = frame.topInstanceNode.getObjid();
    List frames = (List) detailsFrames.get(key);
    if (frames == null)
    {
      frames = new ArrayList(1);
      detailsFrames.put(key, frames);
    }
    // Adding the same window again is ignored.
    if (!frames.contains(frame))
      frames.add(frame);
  }

  /**
   * Removes the window wherever it is kept, since its root node may have been fetched again
   * while it was open.
   */
  public static synchronized void removeFrameFromMap(DetailsFrame frame)
  {
    // Lists are removed through the iterator; removing them from the map directly while iterating
    // would throw ConcurrentModificationException. An empty list is dropped, so findFrame never
    // keeps one.
    for (Iterator it = detailsFrames.values().iterator(); it.hasNext(); )
    {
      List frames = (List) it.next();
      frames.remove(frame);
      if (frames.isEmpty())
        it.remove();
    }
  }
}
