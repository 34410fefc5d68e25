package mellano.epi.common.ui.pathhelper;

import mellano.bpm.ProcessType;
import mellano.epi.common.ui.SortableTableModel;
import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <p><b>Title: </b>Path helper panel<br>
 * <b>Description: </b>A panel which provides the ability to select and modify path
 * expressions.  This class is used by PathHelperDialog.
 * </p>
 *
 * <p>General notes:
 *    In some cases a selection is allowed to be empty (as selected by the constraint
 *    variable).  In this class an empty selection is a PathSelection with an empty
 *    path.
 * </p>
 *
 * <p>The input path includes the context description - for example:
 *    $Var:job.asrRevenueId.dbAccAcctInfoId.billCyclePeriod
 * </p>
 *
 * <p>Since the context is not selected from the same grid as the path fields,
 * the path selection helper works in the following fashion:</p>
 * <ul>
 * <li>currCtxData - The Context Data which is shown in the grid.</li>
 * <li>pathTextField - The path text field shows the complete path expression (starting
 *                   with the context).</li>
 * <li>selectedPath - the current PathSelection object.</li>
 * <li>showsTextField - Indicates what data is being shown in the grid.</li>
 * </ul>
 */

public class PathHelperPanel extends JPanel {
  static final long serialVersionUID = 1L;

  public static final String VALID_PATH_PROPERTY  = PathHelperPanel.class.getName() + ":ValidPath";
  public static final String SELECT_PATH_PROPERTY = PathHelperPanel.class.getName() + ":SelectPath";

  //  context names
  public static final String CDO_CONTEXT          = "$Cdo";
  public static final String VAR_CONTEXT          = "$Var";
  public static final String SESSION_CONTEXT      = "$Session";
  public static final String PROC_INST_CONTEXT    = "$ProcInst";
  public static final String LITE_PROC_INST_CONTEXT = "$LiteProcInst";
  public static final String STEP_INST_CONTEXT    = "$StepInst";
  public static final String ALARM_INST_CONTEXT   = "$AlarmInst";
  public static final String FAULT_CONTEXT        = "$Fault";
  public static final String SUBPROC_INST_CONTEXT = "$SubProcInst";
  public static final String SUBCDO_CONTEXT = "$SubCdo";

  public static final String PROC_INST_TABLE = "bpm_proc_inst";
  public static final String JDBC_PROC_INST_TABLE = "table_bpm_proc_inst";
  public static final String STEP_INST_TABLE = "bpm_step_inst";
  public static final String JDBC_STEP_INST_TABLE = "table_bpm_step_inst";
  public static final String ALARM_INST_TABLE = "bpm_alarm_inst";
  public static final String JDBC_ALARM_INST_TABLE = "table_bpm_alarm_inst";
  public static final String FAULT_TABLE = "bpm_fault_info";
  public static final String JDBC_FAULT_TABLE = "table_bpm_fault_info";

  static DynamicLocalMsg msg = Msg.def;
  private static final int NameColIndexCN          = 0;
  private static final int TypeColIndexCN          = 1;
  private static final int PathColIndexCN          = 2;
  private static String EMPTY_STRING               = "";
  private static ProcessType procType             = ProcessType.heavyServerCN;
  private static PathContext[] defaultContexts     = null;

  PathSelection selectedPath = null;
  Boolean isSelPathValid     = null;
  SelectionConstraint constraint = SelectionConstraint.requireFieldCN;
  ParseKind parseKind = ParseKind.ignoreErrorsCN;
  boolean  canEraseFully = true;
  List contexts = null;
  PathContext selectedContext    = null;
  DataPathContextData currCtxData = null;

  //  model used for displaying fields grid
  SortableTableModel pathModel = null;

  JLabel jLabel1 = new JLabel();
  JComboBox contextComboBox = new JComboBox();
  JLabel jLabel2 = new JLabel();
  JTextField pathTextField = new JTextField();
  JButton backButton = new JButton();
  JButton modButton = new JButton();
  JButton relButton = new JButton();
  JLabel jLabel3 = new JLabel();
  JTextField showsTextField = new JTextField();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable pathTable = new JTable();
  GridBagLayout gridBagLayout1 = new GridBagLayout();

  public PathHelperPanel(String initialPath, SelectionConstraint constraint,
                         ParseKind parseKind, boolean canEraseFully,
                         List contexts, PathContext defaultContext) {

    this.constraint = constraint;
    this.parseKind = parseKind;
    this.canEraseFully = canEraseFully;

    //  define selectedContext and selectedPath

    this.contexts = contexts;
    // A null or empty list is filled with the default contexts. When the caller passes an empty
    // list, the defaults are added to that same list object.
    if ((this.contexts == null) || (this.contexts.size() <= 0)) {
      PathContext[] defaultCtxs = getDefaultContexts();
      if (this.contexts == null)
        this.contexts = new ArrayList();
      for (int i = 0; i < defaultCtxs.length; i++) {
        this.contexts.add(defaultCtxs[i]);
      }
    }

    if (defaultContext == null) {

      if (initialPath != null && initialPath.length() > 0) {
        FocusContext focusCtx = null;
        // Contexts are tried in list order and the first one that reports a non-empty prefix wins.
        // focusCtx keeps the last FocusContext met before the loop stops.
        for (int i = 0; i < this.contexts.size(); i++) {
          PathContext pCtx = (PathContext)this.contexts.get(i);
          if (pCtx instanceof FocusContext) {
            focusCtx = (FocusContext)pCtx;
          }
          if (pCtx.getPathPrefix(initialPath).length() > 0) {
            defaultContext = pCtx;
            break;
          }
        }

        //   if no context matched the path and there is a focus context,
        //   prefix the path with the focus context's onSelect value and
        //   ':' (the ':' is left out when the path starts with '!')

        if (defaultContext == null && focusCtx != null &&
            initialPath.charAt(0) != '$') {
          StringBuffer pathBuf = new StringBuffer();
          pathBuf.append(focusCtx.onSelect());
          if (initialPath.charAt(0) != '!') {
            pathBuf.append(':');
          }
          pathBuf.append(initialPath);
          initialPath = pathBuf.toString();
        }
      }

      //  if the default context wasn't found then select the first
      //  one in the list of contexts

      if (defaultContext == null) {
        defaultContext = (PathContext)this.contexts.get(0);
      }
    }
    selectedContext = defaultContext;

    //  if the path requires the 'onSelect' value, use that instead of the
    //  initialPath value.

    if (selectedContext.pathRequiresOnSelect(initialPath)) {
      String onSelectPath = selectedContext.onSelect();
      if (onSelectPath != null && onSelectPath.length() > 0) {
        initialPath = onSelectPath;
      }
    }

    // selectedPath is built from the path when a non-empty path remains. Otherwise it starts as an
    // empty PathSelection until a context is selected.
    selectedPath = new PathSelection(selectedContext, EMPTY_STRING);
    if (initialPath != null && initialPath.length() > 0) {

      initialPath = PathSelection.getOriginalPath(initialPath);

      //   If the path is not parseable and errors are to be shown,
      //   report it in a dialog.

      selectedPath = getPathSelection(initialPath);
      if (this.parseKind == ParseKind.showErrorDialogCN && !selectedPath.isInitialPathParseable()) {
        JOptionPane.showMessageDialog(this,
            msg.get(40, initialPath),
            msg.get(41), JOptionPane.ERROR_MESSAGE);
      }
    }

    // Layout or initialisation failures are printed and swallowed, so the panel is still built,
    // possibly partly initialised.
    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns the default contexts for the current process type,
   * creating them on first use.
   * @return PathContext[]
   */
  public static PathContext[] getDefaultContexts() {
    // The defaults are built once and cached in a static field shared by every panel. The array is
    // rebuilt only after setProcessType changes the type. A lite client gets no contexts, a lite
    // server gets $Session only, and a heavy server gets $Cdo, $Session and $Fault.
    if (defaultContexts == null) {
      if (PathHelperPanel.isClient()) {
        defaultContexts = new PathContext[0];
      } else if (PathHelperPanel.isLiteServer()) {
        defaultContexts = new PathContext[1];
        defaultContexts[0] =
            new TextPathContext(SESSION_CONTEXT);
      } else if (PathHelperPanel.isStandardServer()) {
        DbPathInfoSource infoSource;
        infoSource = new DbPathSchemaInfo();
        defaultContexts = new PathContext[3];
        defaultContexts[0] =
            new TextPathContext(CDO_CONTEXT);
        defaultContexts[1] =
            new TextPathContext(SESSION_CONTEXT);
        defaultContexts[2] =
            new DbTablePathContext(FAULT_CONTEXT, FAULT_TABLE,
                                   infoSource);
      }
    }
    return defaultContexts;
  }

  /**
   * getSelectedPath
   *
   * @return PathSelection
   */
  public PathSelection getSelectedPath() {
    return selectedPath;
  }

  /**
   * Sets the process type; the default contexts are rebuilt on the
   * next request when the type changes.
   * @param _procType ProcessType
   */
  public static void setProcessType(ProcessType _procType) {
    // The cache is cleared only on a real change, so setting the same type again keeps the
    // existing context objects.
    if (procType != _procType) {
      procType = _procType;
      defaultContexts = null;
    }
  }

  /**
   * showDialog
   *
   * @return PathSelection
   */
  public PathSelection showDialog() {
    PathHelperDialog modalDialog =
        PathHelperDialogFactory.getPathHelperDialog();
    if (modalDialog != null) {
      // Clearing the cached state makes the next updateValidPathProperty fire VALID_PATH_PROPERTY
      // even if validity has not changed, so the dialog always gets an initial value.
      isSelPathValid = null;
      return modalDialog.showPathHelperDialog(this);
    }
    return null;
  }

  //  register with the table so you are notified when the
  //  selection changes.

  void addPathTableSelectionListener() {
    ListSelectionListener selListener =
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            // Intermediate events during a drag are ignored; only the settled selection extends
            // the path.
            if (!e.getValueIsAdjusting()) {
              int selRowIndex = pathTable.getSelectedRow();
              if (selRowIndex >= 0) {
                DataPathFieldInfo fieldInfo =
                    (DataPathFieldInfo)pathTable.getValueAt(selRowIndex,
                    PathHelperPanel.this.NameColIndexCN);
                // A single selection appends plain fields only. Relations are entered by
                // double-click, which also switches the grid to the target data.
                if (!(selectedPath instanceof DataPathSelection) ||
                    (fieldInfo.isRelation())) {
                  return;
                }
                ( (DataPathSelection) selectedPath).addPathSegment(
                    currCtxData, fieldInfo);
                pathTextField.setText(selectedPath.getPath());
                updateBackButton();
                updateModifierButton();
                updateValidPathProperty();
              }
            }
          }
        };
    pathTable.getSelectionModel().addListSelectionListener(selListener);
  }

  final StringBuffer m_typedKeys = new StringBuffer();
  long m_lastKeyPress = System.currentTimeMillis();

  private final KeyListener keyListener = new KeyAdapter() {
    public void keyPressed(KeyEvent e) {
      processKeyEvent(e);
    }
  };

  /**
   * Gives focus to pathTable and selects the first row whose name
   * starts with the keys typed so far.  Keys typed 1750 ms or more
   * apart start a new search; escape clears the typed keys.
   */
  public void processKeyEvent(KeyEvent e) {
    if (e.isAltDown() || e.isControlDown() || e.isAltGraphDown() ||
        e.isMetaDown()) {
      return;
    }

    pathTable.requestFocus();

    int keyCode = e.getKeyCode();

    // Key code 27 is Escape. It clears the typed prefix and restarts the timer without searching.
    final boolean clearBuffer = keyCode == 27;
    if (clearBuffer) {
      m_lastKeyPress = System.currentTimeMillis();
      m_typedKeys.setLength(0);
      return;
    }

    char ch = e.getKeyChar();

    //  backspace or delete
    final boolean removeLastChar = keyCode == 8
         || keyCode == 127;
    final String charStr = Character.toString(ch);
    final boolean ok = Character.isJavaIdentifierPart(ch)
         || removeLastChar || Character.isSpaceChar(ch)
        || charStr.equals(atSymbolCN) || charStr.equals("\"")
        || charStr.equals("-")
        || charStr.equals("'");
    if (!ok) {
      return;
    }

    final long now = System.currentTimeMillis();
    final long interval = now - m_lastKeyPress;
    m_lastKeyPress = now;
    // Keys less than 1750 ms apart extend the prefix. For example, "a" then "c" 500 ms later gives
    // "AC", while "c" two seconds later gives just "C". Backspace after a pause leaves the prefix
    // empty.
    if (interval < 1750) {
      if (removeLastChar) {
        final int newLength = m_typedKeys.length() == 0 ? 0
            : Math.abs(m_typedKeys.length() - 1);
        m_typedKeys.setLength(newLength);
      }
      else {
        m_typedKeys.append(ch);
      }
    }
    else {
      m_typedKeys.setLength(0);
      if (!removeLastChar) {
        m_typedKeys.append(ch);
      }
    }

    // Both the prefix and the names are upper-cased, so matching ignores case.
    final String KEY = m_typedKeys.toString().toUpperCase();

    final int n = pathModel == null ? 0 : pathModel.getRowCount();
    for (int i = 0; i < n; i++) {
      final DataPathFieldInfo fieldInfo = (DataPathFieldInfo) pathModel.getValueAt(i,
          PathHelperPanel.this.NameColIndexCN);
      String name = fieldInfo.getDisplayName();
      name = (name == null) ? "" : name.toUpperCase();
      //  if the string typed so far matches the beginning of a name, select it
      if (keysEnteredMatchesName(KEY, name)) {
        pathTable.scrollRectToVisible(pathTable.getCellRect(i, 0, true));
        // The table is single-selection, so this replaces the current row. The selection listener
        // then appends the matched field to the path, just as a click would.
        pathTable.addRowSelectionInterval(i, i);
        return;
      }
    }
  }

  /* If the keys entered contain the '@' character, they are matched against
     the beginning of the full name.  Otherwise every '@' is removed from the
     name and the keys entered are matched against the beginning of the
     remaining string. */
  private static boolean keysEnteredMatchesName(String keysEntered, String name) {
    // For example, typing "ID" matches a name "@ID...", because the '@' is dropped from the name.
    // Typing "@I" matches only names that really start with "@I".
    if (keysEntered.indexOf(atSymbolCN) >= 0) {
      return name.startsWith(keysEntered);
    }
    //  remove all '@' characters from the name before comparing
    String comparisonString = StringUtil.replaceAllLiterally(name,
        atSymbolCN, EMPTY_STRING);
    return comparisonString.startsWith(keysEntered);
  }

  //  register with the table so you are notified when this control
  //  is double-clicked.

  void addPathTableMouseAdapter() {
    MouseAdapter mouseAdapter =
        new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
              int selRowIndex = pathTable.getSelectedRow();
              if (selRowIndex >= 0) {
                DataPathFieldInfo fieldInfo =
                    (DataPathFieldInfo)pathTable.getValueAt(selRowIndex,
                    PathHelperPanel.this.NameColIndexCN);
                // The cast is safe because the grid is only shown for a DataPathSelection (see
                // updatePathGrid). The segment is added with the old currCtxData before
                // currCtxData is switched to the relation's target.
                if (fieldInfo.isRelation()) {
                  ( (DataPathSelection) selectedPath).addPathSegment(
                      currCtxData, fieldInfo);
                  pathTextField.setText(selectedPath.getPath());
                  currCtxData = fieldInfo.getTargetCtxData();
                  showsTextField.setText(String.valueOf(currCtxData));
                  updateBackButton();
                  updateModifierButton();
                  updateValidPathProperty();
                  updateRelButton();
                  updatePathGrid(null);
                }
                else {
                  // Double-clicking a plain field asks the owner to accept the path. The null old
                  // and new values still fire, because firePropertyChange only skips equal
                  // non-null values.
                  firePropertyChange(SELECT_PATH_PROPERTY, null, null);
                }
              }
            }
          }
        };
    pathTable.addMouseListener(mouseAdapter);
  }

  //  populate path data grid with appropriate fields
  //  if selFieldName is not null then select that field and scroll
  //  to it - otherwise scroll to the top field

  void buildDataPathGrid(String selFieldName) {
    // The model, renderers and listeners are set up on the first call only. Later calls just clear
    // the rows and reset sorting, so listeners are never registered twice.
    if (pathModel == null) {

      //  defined fields which are used by path model and grid
      //  (output columns)

      JTableHeader tableHeader = pathTable.getTableHeader();
      tableHeader.setReorderingAllowed(false);
      pathModel =
          new SortableTableModel(new String[] {
                                 msg.get(32), msg.get(34), msg.get(33)}
                                 , tableHeader);
      pathTable.setModel(pathModel);
      pathTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      TableColumn col = pathTable.getColumnModel().getColumn(NameColIndexCN);
      col.setCellRenderer(new NameCellRenderer());
      col = pathTable.getColumnModel().getColumn(TypeColIndexCN);
      col.setCellRenderer(new LabelCellRenderer());
      col = pathTable.getColumnModel().getColumn(PathColIndexCN);
      col.setCellRenderer(new LabelCellRenderer());
      addPathTableMouseAdapter();
      addPathTableSelectionListener();
    }
    else {
      pathModel.clear();
      pathModel.setSortingStatus(NameColIndexCN, 0);
      pathModel.setSortingStatus(TypeColIndexCN, 0);
      pathModel.setSortingStatus(PathColIndexCN, 0);
    }

    DataPathInfoSource dbInfoSource = selectedContext.getDataPathInfoSource();
    try {
      dbInfoSource.init(currCtxData);
      int fieldCnt = dbInfoSource.getFieldCount();
      for (int i = 0; i < fieldCnt; i++) {
        DataPathFieldInfo fieldInfo = dbInfoSource.getFieldInfo(i);
        Object[] rowdata = {
            fieldInfo, new FieldTypeInfo(fieldInfo),
            fieldInfo.getAdditionalInfo()};
        // Each row is tagged with its position in the info source, before sorting.
        pathModel.addRow(rowdata,
                         JdkCompatibilityHelperFactory.get().makeInteger(i));
      }

      //  sort by field name column

      pathModel.setSortingStatus(NameColIndexCN, 1);

      //  if selFieldName is passed in then try to find its index

      int selIdx = -1;
      if (selFieldName != null) {
        for (int i = 0; i < pathTable.getRowCount(); i++) {
          DataPathFieldInfo fieldInfo =
              (DataPathFieldInfo)pathTable.getValueAt(i, PathHelperPanel.this.NameColIndexCN);
          if (fieldInfo.getName().equals(selFieldName)) {
            selIdx = i;
            break;
          }
        }
      }

      //    if fieldName was passed and found then select it

      if (selIdx >= 0) {
        pathTable.getSelectionModel().setSelectionInterval(selIdx, selIdx);
      }

      //    scroll to the selected element or top element

      pathTable.scrollRectToVisible(pathTable.getCellRect(Math.max(0, selIdx),
          PathHelperPanel.this.NameColIndexCN, true));
    }
    catch (DataPathInfoException ex) {
      // A failing info source leaves the grid empty (or partly filled) and reports the error in a
      // dialog.
      JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(),
                                    msg.get(31), JOptionPane.ERROR_MESSAGE);
    }
  }

  //  create the path selection for the selected context - uses the
  //  context's data path info source when it has one

  PathSelection getPathSelection(String initPath) {
    DataPathInfoSource pathInfoSrc = null;
    if (selectedContext != null) {
      pathInfoSrc = selectedContext.getDataPathInfoSource();
    }
    // Contexts with a data path info source produce their own selection type, usually a
    // DataPathSelection. Other contexts get a plain text PathSelection.
    if (pathInfoSrc != null) {
      return pathInfoSrc.getPathSelection(selectedContext, initPath);
    }
    return new PathSelection(selectedContext, initPath);
  }

  //  initSettings - loads data and buttons

  void initSettings() {

    //  load combo box data

    if (contexts != null && contexts.size() > 0) {
      for (int i = 0; i < contexts.size(); i++) {
        PathContext pathCtx = (PathContext)contexts.get(i);
        contextComboBox.addItem(pathCtx);
      }
    }

    //  set default for combo value and path text field

    if (selectedContext != null) {
      // Items are added and selected before the action listener is attached at the end of this
      // method. This keeps the initial population from calling selectContext.
      contextComboBox.setSelectedItem(selectedContext);
    }
    if (selectedPath != null) {
      pathTextField.setText(selectedPath.getPath());
    }
    // This must run after the combo box has its selection, because editability is read from the
    // selected item.
    updatePathTextField();

    //  update 'back' button

    updateBackButton();
    updateModifierButton();

    //  update information in grid

    if ( (selectedPath != null) && (selectedPath instanceof DataPathSelection)) {
      currCtxData = ( (DataPathSelection) selectedPath).getPathContextData();
      showsTextField.setText(String.valueOf(currCtxData));
      updatePathGrid( ( (DataPathSelection) selectedPath).
                     getLastPathSegmentName());
    }
    else {
      currCtxData = null;
      showsTextField.setText(EMPTY_STRING);
      updatePathGrid(null);
    }
    updateValidPathProperty();
    // The listener is attached last, so only user changes from now on reload the context.
    contextComboBox.addActionListener(new
                                      PathHelperPanel_contextComboBox_actionAdapter(this));
  }

  //  return true if this context uses the data path context helper

  boolean isDataPathContext(PathContext pathCtx) {
    return pathCtx != null && pathCtx.getDataPathInfoSource() != null;
  }

  void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    jLabel1.setText(msg.get(30));
    jLabel2.setText(msg.get(42));
    pathTextField.setText(EMPTY_STRING);
    pathTextField.addKeyListener(new PathHelperPanel_pathTextField_keyAdapter(this));
    backButton.setMargin(new Insets(2, 2, 2, 2));
    backButton.setText(msg.get(29));
    backButton.addActionListener(new PathHelperPanel_backButton_actionAdapter(this));
    modButton.setMargin(new Insets(2, 2, 2, 2));
    modButton.setText(msg.get(35));
    modButton.addActionListener(new PathHelperPanel_modButton_actionAdapter(this));
    relButton.setMargin(new Insets(2, 2, 2, 2));
    relButton.setText(msg.get(43));
    relButton.addActionListener(new PathHelperPanel_relButton_actionAdapter(this));
    jLabel3.setText(msg.get(44));
    showsTextField.setText(EMPTY_STRING);
    showsTextField.setEditable(false);
    jScrollPane1.setMinimumSize(new Dimension(200, 100));
    jScrollPane1.setPreferredSize(new Dimension(200, 150));
    jScrollPane1.getViewport().add(pathTable);
    pathTable.setShowGrid(false);
    this.add(jLabel1,
             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 0, 0), 0, 0));
    this.add(contextComboBox,
             new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 0, 0), 0, 0));
    this.add(jLabel2,
             new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 0, 0), 0, 0));
    this.add(pathTextField,
             new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 0, 0), 0, 0));
    this.add(backButton,
             new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 0, 0), 0, 0));
    this.add(modButton,
             new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 0, 10), 0, 0));
    this.add(relButton,
             new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 0, 0), 0, 0));
    this.add(jLabel3,
             new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 0, 0), 0, 0));
    this.add(showsTextField,
             new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 0, 0), 0, 0));
    this.add(jScrollPane1,
             new GridBagConstraints(0, 3, 4, 1, 1.0, 1.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH,
                                    new Insets(12, 10, 10, 10), 0, 0));

    //  load initial data into GUI controls

    initSettings();
    // Every control forwards keys to the type-ahead search, so typing anywhere in the panel moves
    // the grid selection.
    contextComboBox.addKeyListener(keyListener);
    backButton.addKeyListener(keyListener);
    modButton.addKeyListener(keyListener);
    relButton.addKeyListener(keyListener);
    pathTextField.addKeyListener(keyListener);
    showsTextField.addKeyListener(keyListener);
    pathTable.addKeyListener(keyListener);
  }

  //  a new context was selected.  If it returns an 'onSelect()'
  //  value then reload the values, otherwise restore the previous
  //  selection in the combo box.

  void selectContext(PathContext currSelCtx) {
    // A context with no onSelect value cannot be chosen. The combo box is reset to the previous
    // context and nothing is reloaded.
    if (currSelCtx != null) {
      String initPath = currSelCtx.onSelect();
      if (initPath != null && initPath.length() > 0) {
        selectedContext = currSelCtx;
        selectedPath = getPathSelection(initPath);
        pathTextField.setText(selectedPath.getPath());
        updatePathTextField();
        updateBackButton();
        updateModifierButton();
        if (selectedPath instanceof DataPathSelection) {
          currCtxData = ( (DataPathSelection) selectedPath).getPathContextData();
          showsTextField.setText(String.valueOf(currCtxData));
          updatePathGrid( ( (DataPathSelection) selectedPath).
                         getLastPathSegmentName());
        }
        else {
          currCtxData = null;
          showsTextField.setText(EMPTY_STRING);
          updatePathGrid(null);
        }
        updateValidPathProperty();
      }
      else {
        contextComboBox.setSelectedItem(selectedContext);
      }
    }
  }

  //  update the back button - enabled only when the path text field
  //  is read-only and the selection is a data path with segments.

  void updateBackButton() {
    // Stepping back is only offered for grid-built paths, where the text field is read-only and
    // there is at least one segment to remove.
    if (!pathTextField.isEditable() && selectedPath != null &&
        selectedPath instanceof DataPathSelection &&
        ( (DataPathSelection) selectedPath).hasPathSegments()) {
      backButton.setEnabled(true);
    }
    else {
      backButton.setEnabled(false);
    }
  }

  //  update the modifier button - enabled only when the last segment
  //  of a data path is a to-many relation.

  void updateModifierButton() {
    // The filter (modifier) button applies only when the last segment is a to-many relation.
    if (selectedPath instanceof DataPathSelection) {
      modButton.setEnabled( ( (DataPathSelection) selectedPath).
                           isLastPathSegmentToManyRelation());
    }
    else {
      modButton.setEnabled(false);
    }
  }

  //  update the relation button - visible only when the data path
  //  source allows relations, enabled only when the path is valid.

  void updateRelButton() {
    DataPathInfoSource infoSource =
        selectedContext != null ? selectedContext.getDataPathInfoSource() : null;
    relButton.setVisible(infoSource != null && infoSource.allowsRelations());
    // Relations can only be added once the current path is valid.
    relButton.setEnabled( (isSelPathValid != null) && (isSelPathValid.booleanValue()));
  }

  //  update the data path grid - show/hide grid as necessary and
  //  then populate the path grid with new data if the path is a
  //  data path selection

  void updatePathGrid(String selFieldName) {
    // The grid needs both a data path selection and context data to list fields from. Otherwise it
    // is emptied and hidden.
    if ( (selectedPath instanceof DataPathSelection) && (currCtxData != null)) {
      pathTable.getTableHeader().setVisible(true);
      pathTable.setVisible(true);
      pathTable.setEnabled(true);
      buildDataPathGrid(selFieldName);
    }
    else {
      if (pathModel != null) {
        pathModel.clear();
      }
      pathTable.getTableHeader().setVisible(false);
      pathTable.setEnabled(false);
      pathTable.setVisible(false);
    }
  }

  //  update the path text field - only editable when the selected
  //  context is neither a named expression nor a data path context

  void updatePathTextField() {
    PathContext selPathContext = (PathContext)contextComboBox.getSelectedItem();
    // Named expressions and data path contexts are edited through the grid and buttons, so their
    // text field is read-only. Any other context, or none, allows free typing.
    if (selPathContext != null &&
        (selPathContext instanceof NamedExprPathContext ||
         (isDataPathContext(selPathContext)))) {
      pathTextField.setEditable(false);
      return;
    }
    pathTextField.setEditable(true);
  }

  //  update the valid path state - fires a property change when the
  //  state is first determined or when it changes.

  void updateValidPathProperty() {
    boolean isValid = selectedPath.isValidPath(constraint, canEraseFully);
    // The event fires the first time validity is known and then only when it flips. The null old
    // value makes sure listeners get every such event.
    if ( (isSelPathValid == null) || (isSelPathValid.booleanValue() != isValid)) {
      isSelPathValid = isValid ? Boolean.TRUE : Boolean.FALSE;
      firePropertyChange(VALID_PATH_PROPERTY, null, isSelPathValid);
    }

    //  update the relation button based on current path state

    updateRelButton();
  }

  //  the back button was clicked, try to select the previous
  //  field

  public void backButton_actionPerformed(ActionEvent e) {
    if (selectedPath instanceof DataPathSelection) {
      DataPathSelection dataPathSelection = (DataPathSelection) selectedPath;

      //  save current context in case you remove this segment
      //  (set it here to null and set it below when applicable)
      DataPathContextData ctxData = null;

      //  if there is a modifier on the last segment then remove it,
      //  otherwise remove the last segment
      String modifier = dataPathSelection.getLastPathSegmentModifier();
      // Each click removes one step: a modifier is removed before its segment, and only a later
      // click removes the segment itself.
      if ( (modifier != null) && (modifier.length() > 0)) {
        dataPathSelection.removeLastPathSegmentModifier();
      }
      else {
        // The context data is read before the relation segment is removed, so the grid can switch
        // to it once the segment is gone.
        if (dataPathSelection.isLastPathSegmentRelation()) {
          ctxData = dataPathSelection.getPathContextData();
        }
        else {
          // Clearing the grid selection lets the same field be picked again later, since
          // reselecting an already selected row fires no change.
          pathTable.clearSelection();
        }
        dataPathSelection.removeLastPathSegment();
      }

      pathTextField.setText(selectedPath.getPath());
      updateBackButton();
      updateModifierButton();
      if (ctxData != null) {
        currCtxData = ctxData;
        showsTextField.setText(String.valueOf(currCtxData));
        updatePathGrid(null);
      }
      updateValidPathProperty();
    }
  }

  //  the modifier button was clicked, enable the user to select
  //  a filter command for the current path segment

  public void modButton_actionPerformed(ActionEvent e) {
    if (selectedPath instanceof DataPathSelection) {
      // The dialog's result replaces the last segment's modifier; the current modifier is passed
      // in as the starting value.
      String modifier =
          OMTMRelationFilterPanel.showDialog(currCtxData,
                                             selectedContext.
                                             getDataPathInfoSource(),
                                             parseKind, this.contexts,
                                             ( (DataPathSelection)
                                              selectedPath).getPathRelation(),
                                             ( (DataPathSelection)
                                              selectedPath).

                                             getLastPathSegmentModifier());
      ( (DataPathSelection) selectedPath).addPathSegmentModifier(modifier);

      pathTextField.setText(selectedPath.getPath());
    }
  }

  //  the relation button was clicked, enable the user to select a
  //  relation to a new database table

  public void relButton_actionPerformed(ActionEvent e) {
    if (selectedPath instanceof DataPathSelection) {
      DbCorePathContext corePathContext = getCorePathContext();
      // The first DbCorePathContext in the context list drives relation picking. Without one, the
      // button does nothing.
      if (corePathContext != null) {
        corePathContext.selectRelation();
        String tableName = corePathContext.getDbTableName();
        String fieldName = corePathContext.getColumnName();
        // Both the table and the column must be non-empty, so a cancelled or incomplete choice
        // leaves the path untouched.
        if ( (tableName != null) && (tableName.length() > 0) &&
            (fieldName != null) && (fieldName.length() > 0)) {
          ( (DataPathSelection) selectedPath).addPathSegmentRelation(
              tableName, fieldName);
          pathTextField.setText(selectedPath.getPath());
          // After a relation is added, the grid lists the fields of the newly chosen table.
          currCtxData = new DbContextData(tableName);
          showsTextField.setText(String.valueOf(currCtxData));
          updateBackButton();
          updateModifierButton();
          updateValidPathProperty();
          updatePathGrid(null);
        }
      }
    }
  }

  //  the path text was modified, update the path selection and
  //  then the valid path state

  public void pathTextField_keyReleased(KeyEvent e) {
    // Typed text replaces the whole path, and validity is re-checked on each key release.
    selectedPath.setPath(pathTextField.getText());
    updateValidPathProperty();
  }

  //  implementation for context combo box action changed

  public void contextComboBox_actionPerformed(ActionEvent e) {
    PathContext currSelCtx = (PathContext)contextComboBox.getSelectedItem();
    //  load out the context on change or on reset if on db
    if (currSelCtx != selectedContext || currSelCtx instanceof DbPathContext) {
      selectContext(currSelCtx);
    }
  }

  //  listener classes
  static class PathHelperPanel_modButton_actionAdapter implements ActionListener {
    private PathHelperPanel adaptee;
    PathHelperPanel_modButton_actionAdapter(PathHelperPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.modButton_actionPerformed(e);
    }
  }

  static class PathHelperPanel_backButton_actionAdapter
      implements java.awt.event.ActionListener {
    private PathHelperPanel adaptee;
    PathHelperPanel_backButton_actionAdapter(PathHelperPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.backButton_actionPerformed(e);
    }
  }

  static class PathHelperPanel_relButton_actionAdapter
      implements java.awt.event.ActionListener {
    private PathHelperPanel adaptee;
    PathHelperPanel_relButton_actionAdapter(PathHelperPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.relButton_actionPerformed(e);
    }
  }

  static class PathHelperPanel_contextComboBox_actionAdapter
      implements java.awt.event.ActionListener {
    private PathHelperPanel adaptee;
    PathHelperPanel_contextComboBox_actionAdapter(PathHelperPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.contextComboBox_actionPerformed(e);
    }
  }

  class PathHelperPanel_pathTextField_keyAdapter extends java.awt.event.KeyAdapter {
    private PathHelperPanel adaptee;
    PathHelperPanel_pathTextField_keyAdapter(PathHelperPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void keyReleased(KeyEvent e) {
      adaptee.pathTextField_keyReleased(e);
    }
  }

  /**
   * Sort key for the type column. The order is Relation, then Field, Flex, Property, then any
   * other type. Within one rank, types compare by text ignoring case and a leading '@'.
   */
  private static class FieldTypeInfo implements Comparable {
    static final int relationRankCN = 1;
    static final int fieldRankCN    = 2;
    static final int flexRankCN     = 3;
    static final int propertyRankCN = 4;
    static final int noRankCN       = 5;

    DataPathFieldInfo fieldInfo  = null;

    public FieldTypeInfo(DataPathFieldInfo fieldInfo) {
      this.fieldInfo = fieldInfo;
    }

    public int compareTo(Object o2) {
      DataPathFieldInfo fldInfo1 = this.fieldInfo;
      DataPathFieldInfo fldInfo2 = ((FieldTypeInfo)o2).fieldInfo;

      int rank1 = getRank(fldInfo1.getType());
      int rank2 = getRank(fldInfo2.getType());
      if (rank1 == rank2) {
        String str1 = fldInfo1.getType();
        String str2 = fldInfo2.getType();
        //  strip leading '@'
        if (str1.startsWith(atSymbolCN)) {
          str1 = str1.substring(atSymbolCN.length());
        }
        if (str2.startsWith(atSymbolCN)) {
          str2 = str2.substring(atSymbolCN.length());
        }
        return str1.compareToIgnoreCase(str2);
      }
      // Different ranks never compare equal. For example, "Relation..." (rank 1) sorts before
      // "Field..." (rank 2).
      return rank1 > rank2 ? 1 : -1;
    }

    public String toString() {
      return fieldInfo.getType();
    }

    /**
     * Only the start of the type is checked, and the check is case-sensitive, so "field" falls to
     * noRankCN.
     */
    int getRank(String type) {
      if (type.startsWith("Relation")) {
        return relationRankCN;
      }
      if (type.startsWith("Field")) {
        return fieldRankCN;
      }
      if (type.startsWith("Flex")) {
        return flexRankCN;
      }
      if (type.startsWith("Property")) {
        return propertyRankCN;
      }
      return noRankCN;
    }
  }

  private static class NameCellRenderer extends JLabel
      implements TableCellRenderer {

    static final long serialVersionUID = 1L;

    public NameCellRenderer() {
      // The label must be opaque for the selection background set below to be painted.
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
      DataPathFieldInfo fieldInfo = (DataPathFieldInfo)value;
      setIcon(fieldInfo.getIcon());
      setText(fieldInfo.getDisplayName());
      if (isSelected) {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      }
      else {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }
      return this;
    }
  }

  private static class LabelCellRenderer extends JLabel
      implements TableCellRenderer {

    static final long serialVersionUID = 1L;

    public LabelCellRenderer() {}

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
      setText(value.toString());
      return this;
    }
  }

  /**
   * Returns the first DbCorePathContext in list order, or null when there is none.
   */
  private DbCorePathContext getCorePathContext() {
    if (contexts != null) {
      for (Iterator i = contexts.iterator(); i.hasNext(); ) {
        PathContext context = (PathContext) i.next();
        if (context instanceof DbCorePathContext) {
          return (DbCorePathContext) context;
        }
      }
    }
    return null;
  }

  private static final String atSymbolCN = "@";

  private static boolean isClient() {
    return procType == ProcessType.liteClientCN;
  }

  private static boolean isLite() {
    return (procType == ProcessType.liteClientCN ||
            procType == ProcessType.liteServerCN);
  }

  private static boolean isServer() {
    return (procType == ProcessType.liteServerCN ||
            procType == ProcessType.heavyServerCN);
  }

  private static boolean isLiteServer() {
    return (procType == ProcessType.liteServerCN);
  }

  private static boolean isStandardServer() {
    return (procType == ProcessType.heavyServerCN);
  }
}
