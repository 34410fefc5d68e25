/*
 * Swing panel that lets a user choose which columns a SQL filter shows, in what order and with
 * what sort direction. The left table lists the names of the filter's table columns that are not
 * yet chosen; the right table lists the chosen display columns with an order value, and the add,
 * remove, add-all and remove-all buttons move names between the two so that each name sits in one
 * list. The three radio buttons write their view type into the filter at once and reload both
 * tables through setupViewType, and only ViewType.customCN allows names to be moved or orders
 * edited. Reordering and order edits stay in the table models until updateSqlFilter copies them
 * back into the filter. When the filter is not editable for the user, every control is disabled
 * after setup.
 */
package mellano.epi.common.ui;

import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.dialog.DialogHelper;
import mellano.epi.common.util.SqlFilter;
import mellano.epi.common.util.SqlFilterMgr;
import mellano.epi.common.util.SqlFilterTableColumn;
import mellano.epi.common.util.ViewType;
import mellano.epi.common.util.sqlfilterdata.DisplayColumn;
import mellano.epi.common.util.sqlfilterdata.types.DisplayColumnOrder;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

//-----------------------------------------------------------------------------
public class FilterViewPanel extends JPanel {
  static final long serialVersionUID = 1L;
  /**
   * Message source shared by the panel and both table models for labels, column headers and error
   * texts.
   */
  static DynamicLocalMsg msg = Msg.def;
  
  /**
   * Table name, used only to fill in error messages.
   */
  String tableName = null;
  /**
   * Filter that this panel reads its view type and display columns from and writes them back to;
   * the radio handlers and updateSqlFilter both change it.
   */
  SqlFilter sqlFilter = null;
  /**
   * User name passed to the filter's isEditable check at the end of jbInit.
   */
  String userName = null;
  /**
   * Created lazily by setupButtonGroup so the three radio buttons are grouped once only.
   */
  ButtonGroup viewButtonGroup = null;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel northPanel = new JPanel();
  JPanel centerPanel = new JPanel();
  JRadioButton defaultButton = new JRadioButton();
  JRadioButton allButton = new JRadioButton();
  JRadioButton customButton = new JRadioButton();
  JScrollPane viewFieldsScrollPane = new JScrollPane();
  JScrollPane fieldsScrollPane = new JScrollPane();
  /**
   * Right-hand table of chosen display columns; its model is created here because it needs nothing
   * from the filter.
   */
  JTable viewFieldsTable = new JTable(new ViewFieldTableModel());
  JButton downButton = new JButton();
  JButton upButton = new JButton();
  JButton removeAllButton = new JButton();
  JButton addButton = new JButton();
  JButton addAllButton = new JButton();
  JButton removeButton = new JButton();
  JPanel topPanel = new JPanel();
  JPanel centerPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel westPanel2 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel centerPanel2 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JPanel buttonsPanel1 = new JPanel();
  JPanel buttonsPanel2 = new JPanel();  
  JPanel northPanel2 = new JPanel();
  BorderLayout borderLayout6 = new BorderLayout();
  JPanel westPanel = new JPanel();
  JPanel eastPanel = new JPanel();
  BorderLayout borderLayout8 = new BorderLayout();
  BorderLayout borderLayout9 = new BorderLayout();
  JPanel westPanel3 = new JPanel();
  JPanel eastPanel3 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JPanel westPanel4 = new JPanel();
  JPanel eastPanel4 = new JPanel();
  JPanel northPanel1 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  BorderLayout borderLayout7 = new BorderLayout();
  /**
   * Left-hand table of available field names; it stays null until the constructor builds it from
   * the filter's table columns.
   */
  JTable fieldsTable = null;  
  JPanel northPanel3 = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  JPanel northPanel4 = new JPanel();
  GridLayout gridLayout2 = new GridLayout();
  BorderLayout borderLayout10 = new BorderLayout();
  
  //-----------------------------------------------------------------------------
  /**
   * Construct the panel
   */
  public FilterViewPanel(String uName, String tname, SqlFilter filter) {
    userName = uName;
    tableName = tname;
    sqlFilter = filter;

    // The fields table must exist before jbInit, which lays it out and fills it; a failure to read
    // the filter's columns is shown in an error dialog.
    try {
      fieldsTable = new JTable(new FieldTableModel(DialogHelper.getFilterTableCols((MonitorSqlFilter)sqlFilter)));
    }
    catch (Exception e) {
      DialogException dlge = new DialogException(msg.get(5, tableName), e, 5);
      ErrorPanel.createErrorDialog((Dialog)WindowUtil.getWindow(FilterViewPanel.this), dlge);
    }

    // Any failure while building the layout or loading data is shown in an error dialog instead of
    // being thrown to the caller.
    try {
      jbInit();
    }
    catch(Exception e) {
      DialogException dlge = new DialogException(msg.get(25, msg.get(64), msg.get(56)), e, 25);
      ErrorPanel.createErrorDialog((Dialog)WindowUtil.getWindow(FilterViewPanel.this), dlge);
    }
  }
  //-----------------------------------------------------------------------------
  /**
   * Enable or disable all controls
   */
  public void setEnable(boolean enable) {
    defaultButton.setEnabled(enable);
    allButton.setEnabled(enable);
    customButton.setEnabled(enable);
    fieldsTable.setEnabled(enable);
    addButton.setEnabled(enable);
    removeButton.setEnabled(enable);
    addAllButton.setEnabled(enable);
    removeAllButton.setEnabled(enable);
    viewFieldsTable.setEnabled(enable);
    upButton.setEnabled(enable);
    downButton.setEnabled(enable);    
  }
  //-----------------------------------------------------------------------------
  /**
   * Store the selected view type and display columns in the filter
   */
  public void updateSqlFilter() {
    ViewType viewType = null;    
    if (allButton.isSelected()) {
      viewType = ViewType.allCN;
    }
    else if (defaultButton.isSelected()) {
      viewType = ViewType.defaultCN;
    }
    else {
      viewType = ViewType.customCN;
    }    
    DisplayColumn[] dispCols = new DisplayColumn[viewFieldsTable.getRowCount()];
    for (int i=0; i<viewFieldsTable.getRowCount(); i++) {
      // Column 1 holds strings produced by DisplayColumnOrder toString, either from the combo box
      // choices or from fillData, so valueOf turns them back into order values.
      dispCols[i] = SqlFilterMgr.createDisplayColumn((String)viewFieldsTable.getValueAt(i, 0), DisplayColumnOrder.valueOf((String)viewFieldsTable.getValueAt(i, 1)));
    }
    sqlFilter.setDisplayColumns(viewType, dispCols);   
  }
  //-----------------------------------------------------------------------------
  /**
   * Component initialization
   */
  void jbInit() throws Exception {    
    // Builds the layout: the radio buttons sit in a row at the top, and below them a GridBagLayout
    // places the available fields table with its add/remove buttons on the left and the display
    // fields table with its down/up buttons on the right.
    this.setLayout(borderLayout1);    
    northPanel.setMaximumSize(new Dimension(32767, 10));
    centerPanel.setLayout(borderLayout2);
    defaultButton.setMargin(new Insets(2, 0, 2, 2));
    defaultButton.setText("Default");
    // The second setText call replaces the literal label, so the shown text comes from the message
    // source; the same holds for the other buttons labelled this way.
    defaultButton.setText(msg.get(60));
    defaultButton.addActionListener(new FilterViewPanel_defaultButton_actionAdapter(this));
    allButton.setMargin(new Insets(2, 0, 2, 2));
    allButton.setText("All");
    allButton.setText(msg.get(58));
    allButton.addActionListener(new FilterViewPanel_allButton_actionAdapter(this));
    customButton.setMargin(new Insets(2, 0, 2, 2));
    customButton.setText("Custom");
    customButton.setText(msg.get(59));
    customButton.addActionListener(new FilterViewPanel_customButton_actionAdapter(this));
    downButton.setMargin(new Insets(2, 10, 2, 10));
    downButton.setText("Down");
    downButton.setText(msg.get(61));
    downButton.addActionListener(new FilterViewPanel_downButton_actionAdapter(this));
    upButton.setMargin(new Insets(2, 10, 2, 10));
    upButton.setText("Up");
    upButton.setText(msg.get(66));
    upButton.addActionListener(new FilterViewPanel_upButton_actionAdapter(this));
    removeAllButton.setMargin(new Insets(2, 5, 2, 5));
    removeAllButton.setText("Remove All");
    removeAllButton.setText(msg.get(62));
    removeAllButton.addActionListener(new FilterViewPanel_removeAllButton_actionAdapter(this));
    addButton.setMargin(new Insets(2, 10, 2, 10));
    // The add and remove buttons keep their arrow labels, since no localized text is set for them.
    addButton.setText(">>");
    addButton.addActionListener(new FilterViewPanel_addButton_actionAdapter(this));
    addAllButton.setMargin(new Insets(2, 5, 2, 5));
    addAllButton.setText("Add All");
    addAllButton.setText(msg.get(57));
    addAllButton.addActionListener(new FilterViewPanel_addAllButton_actionAdapter(this));
    removeButton.setMargin(new Insets(2, 10, 2, 10));
    removeButton.setText("<<");
    removeButton.addActionListener(new FilterViewPanel_removeButton_actionAdapter(this));
    viewFieldsScrollPane.setMinimumSize(new Dimension(200, 135));
    viewFieldsScrollPane.setPreferredSize(new Dimension(200, 150));
    fieldsScrollPane.setMinimumSize(new Dimension(150, 135));
    fieldsScrollPane.setPreferredSize(new Dimension(150, 150));
    // Two rows for the down and up buttons.
    gridLayout1.setColumns(1);
    gridLayout1.setHgap(5);
    gridLayout1.setRows(2);
    gridLayout1.setVgap(5);
    // Four rows for add, remove, add all and remove all, filled in that order below.
    gridLayout2.setColumns(1);
    gridLayout2.setHgap(5);
    gridLayout2.setRows(4);
    gridLayout2.setVgap(5);    
    topPanel.setLayout(borderLayout3);
    centerPanel2.setLayout(borderLayout4);
    buttonsPanel2.setLayout(borderLayout5);
    buttonsPanel1.setLayout(borderLayout6);
    northPanel2.setLayout(gridLayout2);
    eastPanel.setLayout(borderLayout8);
    westPanel.setLayout(borderLayout9);
    eastPanel3.setLayout(borderLayout10);
    centerPanel1.setLayout(gridBagLayout2);
    northPanel1.setLayout(gridLayout1);
    eastPanel4.setLayout(borderLayout7);
    westPanel2.setMaximumSize(new Dimension(10, 32767));
    westPanel2.setMinimumSize(new Dimension(10, 10));
    westPanel3.setBorder(null);
    westPanel3.setMaximumSize(new Dimension(10, 32767));
    westPanel3.setMinimumSize(new Dimension(10, 10));
    westPanel3.setPreferredSize(new Dimension(10, 10));
    northPanel3.setBorder(null);
    northPanel3.setMaximumSize(new Dimension(32767, 20));
    northPanel3.setMinimumSize(new Dimension(10, 20));
    northPanel3.setPreferredSize(new Dimension(10, 20));
    northPanel4.setMaximumSize(new Dimension(32767, 20));
    northPanel4.setMinimumSize(new Dimension(10, 20));
    northPanel4.setPreferredSize(new Dimension(10, 20));
    // Caps the radio button area at 69 pixels high so extra height goes to the tables.
    topPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 69));
    centerPanel2.setMaximumSize(new Dimension(Integer.MAX_VALUE, 69));
    eastPanel.setMinimumSize(new Dimension(275, 135));
    eastPanel.setPreferredSize(new Dimension(275, 135));
    buttonsPanel2.setMinimumSize(new Dimension(75, 135));
    buttonsPanel2.setPreferredSize(new Dimension(75, 135));
    eastPanel4.setMinimumSize(new Dimension(65, 115));
    eastPanel4.setPreferredSize(new Dimension(65, 115));
    centerPanel1.setMinimumSize(new Dimension(549, 150));
    centerPanel.setMinimumSize(new Dimension(549, 250));
    centerPanel.setPreferredSize(new Dimension(549, 250));
    northPanel2.setBorder(null);
    northPanel2.setMaximumSize(new Dimension(32767, 115));
    northPanel1.setMaximumSize(new Dimension(32767, 32767));
    westPanel.setBorder(null);
    westPanel.setPreferredSize(new Dimension(239, 135));
    this.setMinimumSize(new Dimension(570, 265));
    this.setPreferredSize(new Dimension(570, 265));
    eastPanel3.setBorder(null);
    eastPanel3.setMaximumSize(new Dimension(32767, 32767));
    centerPanel2.add(customButton, BorderLayout.SOUTH);
    centerPanel2.add(defaultButton, BorderLayout.NORTH);    
    centerPanel2.add(allButton, BorderLayout.CENTER);
    topPanel.add(westPanel2, BorderLayout.WEST);
    topPanel.add(centerPanel2, BorderLayout.CENTER);
    northPanel2.add(addButton, null);
    northPanel2.add(removeButton, null);
    northPanel2.add(addAllButton, null);
    northPanel2.add(removeAllButton, null);
    eastPanel3.add(northPanel2, BorderLayout.NORTH);
    buttonsPanel1.add(northPanel3, BorderLayout.NORTH);
    buttonsPanel1.add(westPanel3, BorderLayout.WEST);
    buttonsPanel1.add(eastPanel3,  BorderLayout.EAST);
    fieldsScrollPane.getViewport().add(fieldsTable, null);    
    westPanel.add(fieldsScrollPane, BorderLayout.CENTER);    
    westPanel.add(buttonsPanel1, BorderLayout.EAST);    
    // Both table areas get equal weights in one GridBag row, so they share spare width evenly; the
    // right area has an extra 10 pixel right inset.
    centerPanel1.add(westPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 10, 0), 0, 0));
    northPanel1.add(downButton, null);
    northPanel1.add(upButton, null);
    eastPanel4.add(northPanel1, BorderLayout.NORTH);
    buttonsPanel2.add(northPanel4, BorderLayout.NORTH);
    buttonsPanel2.add(westPanel4, BorderLayout.WEST);
    buttonsPanel2.add(eastPanel4,  BorderLayout.EAST);    
    viewFieldsScrollPane.getViewport().add(viewFieldsTable, null);    
    eastPanel.add(viewFieldsScrollPane, BorderLayout.CENTER);    
    eastPanel.add(buttonsPanel2, BorderLayout.EAST);
    centerPanel1.add(eastPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 10, 10), 0, 0));
    centerPanel.add(topPanel, BorderLayout.NORTH);
    centerPanel.add(centerPanel1, BorderLayout.CENTER);
    this.add(northPanel, BorderLayout.NORTH);
    this.add(centerPanel, BorderLayout.CENTER);

    // Column 1 of the display table is edited with a combo box offering the three order strings,
    // which match the strings updateSqlFilter parses.
    setupComboBoxColumn(viewFieldsTable,
        viewFieldsTable.getColumnModel().getColumn(1),
        new Object[] {DisplayColumnOrder.noneCN.toString(),
                      DisplayColumnOrder.ascendingCN.toString(),
                      DisplayColumnOrder.descendingCN.toString()});

    // setupViewType loads both tables and sets button states, setupButtonGroup then marks the
    // radio button for the filter's view type, and the listeners are added last so loading does
    // not trigger them.
    setupViewType();
    setupButtonGroup();
    setupTableSelectionListener();

    // Runs after setupViewType because that method enables buttons; disabling here makes the
    // read-only state win.
    if (!sqlFilter.isEditable(userName)) {
      setEnable(false);
    }
  }
  //-----------------------------------------------------------------------------
  /**
   * Setup button group
   */
  void setupButtonGroup() {
    if (viewButtonGroup == null) {
      viewButtonGroup = new ButtonGroup();
      viewButtonGroup.add(allButton);
      viewButtonGroup.add(defaultButton);
      viewButtonGroup.add(customButton);            
    }
    switch (sqlFilter.getViewType().getValue()) {
      case ViewType.defaultEnumValCN:
        viewButtonGroup.setSelected(defaultButton.getModel(), true);
        break;
      case ViewType.customEnumValCN:
        viewButtonGroup.setSelected(customButton.getModel(), true);
        break;
      case ViewType.allEnumValCN:
        viewButtonGroup.setSelected(allButton.getModel(), true);
        break;
      default:
        break;
    }
  }
  //-----------------------------------------------------------------------------
  /**
   * Setup combo box column
   */
  void setupComboBoxColumn( JTable table, 
                            TableColumn column,
                            Object[] values) {    
    JComboBox comboBox = new JComboBox(values);
    column.setCellEditor(new DefaultCellEditor(comboBox));
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();    
    column.setCellRenderer(renderer);
  }
  //-----------------------------------------------------------------------------
  /**
   * Setup view tables
   */
  void setupViewTables() {
    ViewFieldTableModel viewTableModel = ((ViewFieldTableModel)viewFieldsTable.getModel());
    FieldTableModel fieldTableModel = ((FieldTableModel)fieldsTable.getModel());
    DisplayColumn[] dispCols = null;

    try {
      // A failure to read display columns is reported and then treated like having none.
      dispCols = sqlFilter.getDisplayColumns();
    }
    catch (Exception e) {
      DialogException dlge= new DialogException(msg.get(10, tableName), e, 10);
      ErrorPanel.createErrorDialog((Dialog)WindowUtil.getWindow(FilterViewPanel.this), dlge);
    }
    // no display columns available: show an empty view list
    if (dispCols == null) {
      dispCols = new DisplayColumn[0];
    }
    // The left list is refilled from the full column list before the display names are taken out,
    // so names moved earlier return to their starting place.
    fieldTableModel.fillData();
    viewTableModel.fillData(dispCols);

    // Each display column removes at most the first matching field name, because of the break;
    // rows are read through the table, so each match is checked against the current, already
    // shortened list.
    for (int i=0; i<dispCols.length; i++) {
      for (int rowIndex = 0; rowIndex < fieldsTable.getRowCount(); rowIndex++) {
        Object fieldName = fieldsTable.getValueAt(rowIndex, 0);
        if (dispCols[i].getName().equals(fieldName)) {
          fieldTableModel.removeRow(rowIndex);
          break;
        }
      }
    }

    // Order cells are editable only in the custom view.
    if (sqlFilter.getViewType() == ViewType.customCN) {
      viewTableModel.setIsEditable(true);
    }
    else {
      viewTableModel.setIsEditable(false);
    }
  }
  //-----------------------------------------------------------------------------
  /**
   * Setup table selection listener
   */
  void setupTableSelectionListener() {

    ListSelectionModel rowSM = fieldsTable.getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateFieldsTableButtons();
      }
    });

    rowSM = viewFieldsTable.getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateViewFieldsTableButtons();
      }
    });
  }
  //-----------------------------------------------------------------------------
  /**
   * Setup view type
   */
  void setupViewType() {
    ViewType viewType = sqlFilter.getViewType();
    setupViewTables();

    if (viewType == ViewType.customCN) {
      addAllButton.setEnabled(true);
      removeAllButton.setEnabled(true);
    }
    else {
      addAllButton.setEnabled(false);
      removeAllButton.setEnabled(false);
    }
    updateFieldsTableButtons();
    updateViewFieldsTableButtons();
  }
  //-----------------------------------------------------------------------------
  /**
   * Update fieldsTable buttons
   */
  void updateFieldsTableButtons() {
    if (sqlFilter.getViewType() == ViewType.customCN) {
      if (fieldsTable.getSelectedRowCount() > 0) {
        addButton.setEnabled(true);
      }
      else {
        addButton.setEnabled(false);
      }
      if (fieldsTable.getRowCount() > 0) {
        addAllButton.setEnabled(true);
      }
      else {
        addAllButton.setEnabled(false);
      }
    }
    else {
      addButton.setEnabled(false);
    }
  }
  //-----------------------------------------------------------------------------
  /**
   * Update viewFieldTable buttons
   */
  void updateViewFieldsTableButtons() {
    if (sqlFilter.getViewType() == ViewType.customCN) {
      int nSelRows = viewFieldsTable.getSelectedRowCount();
      if (nSelRows > 0) {
        removeButton.setEnabled(true);
      }
      else {
        removeButton.setEnabled(false);
      }

      if (nSelRows == 1) {
        downButton.setEnabled(true);
        upButton.setEnabled(true);
      }
      else {
        downButton.setEnabled(false);
        upButton.setEnabled(false);
      }
      if (viewFieldsTable.getRowCount() > 0) {
        removeAllButton.setEnabled(true);
      }
      else {
        removeAllButton.setEnabled(false);
      }
    }
    else {
      removeButton.setEnabled(false);
      downButton.setEnabled(false);
      upButton.setEnabled(false);
    }
  }
  //-----------------------------------------------------------------------------
  /**
   * Custom button action performed
   */
  void customButton_actionPerformed(ActionEvent e) {
    sqlFilter.setDisplayColumns(ViewType.customCN, new DisplayColumn[0]);
    setupViewType();
  }
  //-----------------------------------------------------------------------------
  /**
   * Default button action performed
   */
  void defaultButton_actionPerformed(ActionEvent e) {
    sqlFilter.setDisplayColumns(ViewType.defaultCN, null);
    setupViewType();
  }
  //-----------------------------------------------------------------------------
  /**
   * All button action performed
   */
  void allButton_actionPerformed(ActionEvent e) {
    sqlFilter.setDisplayColumns(ViewType.allCN, null);
    setupViewType();
  }
  //-----------------------------------------------------------------------------
  /**
   * Add button action performed
   */
  void addButton_actionPerformed(ActionEvent e) {
    FieldTableModel fieldTableModel = ((FieldTableModel)fieldsTable.getModel());
    ViewFieldTableModel viewTableModel = ((ViewFieldTableModel)viewFieldsTable.getModel());
    int[] selRows = fieldsTable.getSelectedRows();
    int i;
    for (i=0; i<selRows.length; i++) {
      viewTableModel.addRow(fieldTableModel.getValueAt(selRows[i], 0), DisplayColumnOrder.noneCN.toString());
    }
    // Removal runs from the highest selected index down so earlier removals do not shift rows
    // still to be removed; with fields A, B, C, D and rows 1 and 3 selected, D goes first, then B,
    // leaving A, C.
    for (i=selRows.length-1; i>=0; i--) {
      fieldTableModel.removeRow(selRows[i]);
    }
    updateViewFieldsTableButtons();
  }
  //-----------------------------------------------------------------------------
  /**
   * Remove button action performed
   */
  void removeButton_actionPerformed(ActionEvent e) {
    FieldTableModel fieldTableModel = ((FieldTableModel)fieldsTable.getModel());
    ViewFieldTableModel viewTableModel = ((ViewFieldTableModel)viewFieldsTable.getModel());
    int[] selRows = viewFieldsTable.getSelectedRows();
    int i;
    for (i=0; i<selRows.length; i++) {
      fieldTableModel.addRow(viewTableModel.getValueAt(selRows[i], 0));
    }
    for (i=selRows.length-1; i>=0; i--) {
      viewTableModel.removeRow(selRows[i]);
    }
    updateFieldsTableButtons();
  }
  //-----------------------------------------------------------------------------
  /**
   * Add All button action performed
   */
  void addAllButton_actionPerformed(ActionEvent e) {
    FieldTableModel fieldTableModel = ((FieldTableModel)fieldsTable.getModel());
    ViewFieldTableModel viewTableModel = ((ViewFieldTableModel)viewFieldsTable.getModel());
    int nRows = fieldsTable.getRowCount();
    int i;
    for (i=0; i<nRows; i++) {
      viewTableModel.addRow(fieldTableModel.getValueAt(i, 0), DisplayColumnOrder.noneCN.toString());
    }
    // Removing from the last row back to row 0 keeps every index valid while the list shrinks.
    for (i=nRows-1; i>=0; i--) {
      fieldTableModel.removeRow(i);
    }
    updateFieldsTableButtons();
    updateViewFieldsTableButtons();
  }
  //-----------------------------------------------------------------------------
  /**
   * Remove All button action performed
   */
  void removeAllButton_actionPerformed(ActionEvent e) {
    FieldTableModel fieldTableModel = ((FieldTableModel)fieldsTable.getModel());
    ViewFieldTableModel viewTableModel = ((ViewFieldTableModel)viewFieldsTable.getModel());
    int nRows = viewFieldsTable.getRowCount();
    int i;
    for (i=0; i<nRows; i++) {
      fieldTableModel.addRow(viewTableModel.getValueAt(i, 0));
    }
    for (i=nRows-1; i>=0; i--) {
      viewTableModel.removeRow(i);
    }
    updateFieldsTableButtons();
    updateViewFieldsTableButtons();
  }
  //-----------------------------------------------------------------------------
  /**
   * Down button action performed
   */
  void downButton_actionPerformed(ActionEvent e) {
    // The target index is clamped to the last row, so moving the last row down leaves it in place;
    // with three rows and row 2 selected, newIndex stays 2.
    int selRowIndex = viewFieldsTable.getSelectedRow();
    int newIndex = Math.min(viewFieldsTable.getRowCount() - 1, selRowIndex + 1);
    ViewFieldTableModel viewTableModel = ((ViewFieldTableModel)viewFieldsTable.getModel());
    viewTableModel.moveRow(selRowIndex, newIndex);
    // The moved row is selected again so repeated clicks keep moving the same row.
    viewFieldsTable.setRowSelectionInterval(newIndex, newIndex);
  }
  //-----------------------------------------------------------------------------
  /**
   * Up button action performed
   */
  void upButton_actionPerformed(ActionEvent e) {
    int selRowIndex = viewFieldsTable.getSelectedRow();
    // The target index is clamped to 0, so moving the first row up leaves it in place.
    int newIndex = Math.max(0, selRowIndex - 1);
    ViewFieldTableModel viewTableModel = ((ViewFieldTableModel)viewFieldsTable.getModel());
    viewTableModel.moveRow(selRowIndex, newIndex);
    viewFieldsTable.setRowSelectionInterval(newIndex, newIndex);
  }
  //-----------------------------------------------------------------------------
  /**
   * Field TableModel for JTable
   */
  static class FieldTableModel extends AbstractTableModel {
    static final long serialVersionUID = 1L;

    /**
     * Full set of table columns, kept so fillData can rebuild the list at any time.
     */
    SqlFilterTableColumn[] tableColumns = null;
    private ArrayList data = new ArrayList();

    //-----------------------------------------------------------------------------
    public FieldTableModel(SqlFilterTableColumn[] tableCols) {
      tableColumns = tableCols;
      fillData();
    }
    //-----------------------------------------------------------------------------
    /**
     * Add row to this data
     */
    public void addRow(Object field) {
      data.add(field);
      fireTableDataChanged();
    }
    //-----------------------------------------------------------------------------
    /**
     * Clear this data
     */
    public void clear() {
      data.clear();
      fireTableDataChanged();
    }
    //-----------------------------------------------------------------------------
    /**
     * Fill data
     */
    public void fillData() {
      data.clear();
      if (tableColumns != null) {
        for (int i=0; i<tableColumns.length; i++) {
          data.add(tableColumns[i].getName());
        }
      }
      fireTableDataChanged();
    }
    //-----------------------------------------------------------------------------
    /**
     * Gets the number of columns for this TableModel
     */
    public int getColumnCount() {
      return 1;
    }
    //-----------------------------------------------------------------------------
    /**
     * Gets the column name for this TableModel
     */
    public String getColumnName(int col) {
      // Every column gets the same header, since the model has only one column.
      return msg.get(65);
    }
    //-----------------------------------------------------------------------------
    /**
     * Gets the number of rows for this TableModel
     */
    public int getRowCount() {
      if (data != null) {
        return data.size();
      }
      else {
        return 0;
      }
    }
    //-----------------------------------------------------------------------------
    /**
     * Gets the value for a row column in this TableModel
     */
    public Object getValueAt(int row, int col) {
      // The column index is ignored because each row is a single name; rows past the end return
      // null.
      if (row < data.size()) {
        return data.get(row);
      }
      else {
        return null;
      }
    }
    //-----------------------------------------------------------------------------
    /**
     * Removes a row from this TableData
     */
    public void removeRow(int rowIndex) {
      // Repaints the whole table after each removal, so a bulk move fires one event per row.
      data.remove(rowIndex);
      fireTableDataChanged();
    }
    //-----------------------------------------------------------------------------
  }
  //-----------------------------------------------------------------------------
  /**
   * Filter ViewField TableModel for JTable
   */
  static class ViewFieldTableModel extends AbstractTableModel {
    static final long serialVersionUID = 1L;
    /**
     * Headers for the name column and the order column, read from the message source when the
     * model is created.
     */
    String[] columnNames = {msg.get(67),
                            msg.get(63)};
    private ArrayList data = new ArrayList();
    /**
     * Set by setupViewTables from the filter's view type and checked by isCellEditable.
     */
    boolean isEditable = false;
    //-----------------------------------------------------------------------------
    /**
     * Add row to this data
     */
    public void addRow(Object field, Object sortType) {
      Object[] rowdata = new Object[2];
      rowdata[0] = field;
      rowdata[1] = sortType;
      data.add(rowdata);
      fireTableDataChanged();
    }
    //-----------------------------------------------------------------------------
    /**
     * Clear this data
     */
    public void clear() {
      data.clear();
      fireTableDataChanged();
    }
    //-----------------------------------------------------------------------------
    /**
     * Fill data
     */
    public void fillData(DisplayColumn[] dispCols) {
      data.clear();
      for (int i=0; i<dispCols.length; i++) {
        Object[] rowdata = new Object[2];
        rowdata[0] = dispCols[i].getName();
        rowdata[1] = dispCols[i].getOrder().toString();
        data.add(rowdata);
      }
      fireTableDataChanged();
    }
    //-----------------------------------------------------------------------------
    /**
     * Gets the column class for this TableModel
     */
    public Class getColumnClass(int col) {
      // The class is taken from the value in the first row.
      return getValueAt(0, col).getClass();
    }
    //-----------------------------------------------------------------------------
    /**
     * Gets the number of columns for this TableModel
     */
    public int getColumnCount() {
      return columnNames.length;
    }
    //-----------------------------------------------------------------------------
    /**
     * Gets the column name for this TableModel
     */
    public String getColumnName(int col) {
      return columnNames[col];
    }
    //-----------------------------------------------------------------------------
    /**
     * Gets the number of rows for this TableModel
     */
    public int getRowCount() {
      if (data != null) {
        return data.size();
      }
      else {
        return 0;
      }

    }
    //-----------------------------------------------------------------------------
    /**
     * Gets the value for a row column in this TableModel
     */
    public Object getValueAt(int row, int col) {
      // Returns null for a row or column outside the stored data instead of throwing.
      if (row < data.size()) {
        Object[] rowdata = (Object[])data.get(row);
        if (col < rowdata.length) {
          return rowdata[col];
        }
      }
      return null;
    }
    //-----------------------------------------------------------------------------
    /**
     * Gets whether a cell is editable
     */
    public boolean isCellEditable(int row, int col) {
      if (isEditable) {
        if (col == 1) {
          return true;
        }
        else {
          return false;
        }
      }
      else {
        return false;
      }
    }
   //-----------------------------------------------------------------------------
    /**
     * Moves a row to a new position in this TableData.
     */
     public void moveRow(int fromIndex, int toIndex) {
       fromIndex = Math.min(Math.max(0, fromIndex), data.size() - 1);
       Object[] rowdata = (Object[])data.remove(fromIndex);
       toIndex = Math.min(Math.max(0, toIndex), data.size());
       data.add(toIndex, rowdata);
       fireTableDataChanged();
     }
    //-----------------------------------------------------------------------------
    /**
     * Removes a row from this TableData
     */
    public void removeRow(int rowIndex) {
      // Index must be in range; the list removal throws otherwise.
      data.remove(rowIndex);
      fireTableDataChanged();
    }
    //-----------------------------------------------------------------------------
    /**
     * Sets whether this table is editable
     */
    public void setIsEditable(boolean editable) {
      isEditable = editable;
    }
    //-----------------------------------------------------------------------------
    /**
     * Sets the value for a row column in this TableModel
     */
    public void setValueAt(Object value, int row, int col) {
      if (row < data.size()) {
        Object[] rowdata = (Object[])data.get(row);
        if (col < rowdata.length) {
          rowdata[col] = value;
          fireTableCellUpdated(row, col);
        }
      }
    }
    //-----------------------------------------------------------------------------
  }
  //-----------------------------------------------------------------------------
  static class FilterViewPanel_customButton_actionAdapter implements ActionListener {
    /**
     * Panel that receives the forwarded event.
     */
    FilterViewPanel adaptee;

    FilterViewPanel_customButton_actionAdapter(FilterViewPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.customButton_actionPerformed(e);
    }
  }
  //-----------------------------------------------------------------------------
  static class FilterViewPanel_defaultButton_actionAdapter implements ActionListener {
    FilterViewPanel adaptee;

    FilterViewPanel_defaultButton_actionAdapter(FilterViewPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.defaultButton_actionPerformed(e);
    }
  }
  //-----------------------------------------------------------------------------
  static class FilterViewPanel_allButton_actionAdapter implements ActionListener {
    FilterViewPanel adaptee;

    FilterViewPanel_allButton_actionAdapter(FilterViewPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.allButton_actionPerformed(e);
    }
  }
  //-----------------------------------------------------------------------------
  static class FilterViewPanel_addButton_actionAdapter implements ActionListener {
    FilterViewPanel adaptee;

    FilterViewPanel_addButton_actionAdapter(FilterViewPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.addButton_actionPerformed(e);
    }
  }
  //-----------------------------------------------------------------------------
  static class FilterViewPanel_removeButton_actionAdapter implements ActionListener {
    FilterViewPanel adaptee;

    FilterViewPanel_removeButton_actionAdapter(FilterViewPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.removeButton_actionPerformed(e);
    }
  }
  //-----------------------------------------------------------------------------
  static class FilterViewPanel_addAllButton_actionAdapter implements ActionListener {
    FilterViewPanel adaptee;

    FilterViewPanel_addAllButton_actionAdapter(FilterViewPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.addAllButton_actionPerformed(e);
    }
  }
  //-----------------------------------------------------------------------------
  static class FilterViewPanel_removeAllButton_actionAdapter implements ActionListener {
    FilterViewPanel adaptee;

    FilterViewPanel_removeAllButton_actionAdapter(FilterViewPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.removeAllButton_actionPerformed(e);
    }
  }
  //-----------------------------------------------------------------------------
  static class FilterViewPanel_downButton_actionAdapter implements ActionListener {
    FilterViewPanel adaptee;

    FilterViewPanel_downButton_actionAdapter(FilterViewPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.downButton_actionPerformed(e);
    }
  }
  //-----------------------------------------------------------------------------
  static class FilterViewPanel_upButton_actionAdapter implements ActionListener {
    FilterViewPanel adaptee;

    FilterViewPanel_upButton_actionAdapter(FilterViewPanel adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.upButton_actionPerformed(e);
    }
  }
  //-----------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------
