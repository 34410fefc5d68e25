/*
 * Shows the prerequisite and dependent step instances of one step instance in two sortable,
 * single-selection tables stacked vertically. Construction lays out the panels and gives both
 * tables TableSorter-wrapped SimpleTableModels, which must exist before refreshDependencyTable or
 * clearTables are called. refreshDependencyTable fetches all dependency rows for a step instance
 * id, splits them by DepVoType and hands each half to populateTable. A single left click in either
 * table stores that row's value object in selDependencyGridVo, a field shared by both tables. A
 * left double click or Enter then opens the details frame of that row's root process instance.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.valueobject.DepVoType;
import mellano.bpm.monitor.valueobject.DependencyGridVo;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.SimpleTableModel;
import mellano.epi.common.ui.TableSorter;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;

/**
 * This panel displays the Step instance details in a 2 tables :
 * Dependant Step instances & Prerequisite instances.
 */
public class StepInstDependenciesPanel extends JPanel
{
  /**
	 * serial version uid.
	 */
	static final long serialVersionUID = 1L;
  /**
   * Class-wide message source; colNames below is filled from it once at class load, and its six
   * entries must stay in the same order as the six values each row gets in populateTable.
   */
  static DynamicLocalMsg msg = Msg.def;

  /** column names.*/
  public static String[] colNames = {
  		msg.get(420), 
  		msg.get(19), 
  		msg.get(20), 
      msg.get(13), 
      msg.get(21), 
      msg.get(16)};

  /**
   * jPanel1 holds the scroll pane with the prerequisite table under the prerequisite title (the
   * border kept in dependentSIBorder); jPanel3 holds the dependent table under the dependent title
   * (the border kept in prereqSIBorder).
   */
  JPanel jPanel1 = new JPanel();
  /**
   * Nothing is added to this panel; it sits in row 2 of the layout only to take a share of the
   * spare height under the two tables.
   */
  JPanel jPanel2 = new JPanel();
  /**
   * Hosts prereqSITable inside jPanel1; jScrollPane2 does the same for dependSITable inside
   * jPanel3.
   */
  JScrollPane jScrollPane1 = new JScrollPane();
  String stepInstObjid = null;
  /**
   * Set once by the constructor and passed to MainFrame.displayDetailsFrame each time a row is
   * opened.
   */
  String execDomain = null;

  TitledBorder dependentSIBorder = null;
  TitledBorder prereqSIBorder = null;
  /**
   * Row last picked by a single left click in either table; the double-click and Enter handlers of
   * both tables open whatever it holds, so a row clicked in one table can be opened by Enter in
   * the other. Nothing here resets it, so it survives refreshes and clearTables.
   */
  DependencyGridVo selDependencyGridVo = null;
  /**
   * Last full result of DialogHelper.getDependencyGridByStepInstId; prereqSIGridVos and
   * dependSIGridVos hold its two halves after the split by DepVoType.
   */
  DependencyGridVo[] dependencyGridVos = null;
  DependencyGridVo[] prereqSIGridVos = null;
  DependencyGridVo[] dependSIGridVos = null;

  /**
   * Shows the rows of type DepVoType.dependCN; the renderer override stripes rows and gives every
   * cell the same tooltip.
   */
  JTable dependSITable = new JTable()
  {
    static final long serialVersionUID = 1L;

    /**
     * gets the cell renderer for the given cell
     * @param row - row
     * @param column - column
     * @return TableCellRenderer
     */
    public TableCellRenderer getCellRenderer(int row, int column)
    {
      // The cast requires the default renderer to be a JLabel, as DefaultTableCellRenderer is; one
      // renderer object is reused across many cells, so tooltip and colour are set again on every
      // call.
      JLabel label = (JLabel) super.getCellRenderer(row, column);
      label.setToolTipText(msg.get(15));
      // row is the view index, so the stripes keep alternating after a sort: row 3 gives 3 % 2 ==
      // 1 and takes MainFrame.odd, row 4 takes MainFrame.even.
      if ((row % 2) == 1)
        label.setBackground(MainFrame.odd);
      else
        label.setBackground(MainFrame.even);
      return (TableCellRenderer) label;
    }
  };
  /**
   * Shows every row that is not dependCN, i.e. the prerequisite side; striped like dependSITable
   * but with its own tooltip text.
   */
  JTable prereqSITable = new JTable()
  {
    static final long serialVersionUID = 1L;

    /**
     * gets the cell renderer for the given cell
     * @param row - row
     * @param column - column
     * @return TableCellRenderer
     */
    public TableCellRenderer getCellRenderer(int row, int column)
    {
      JLabel label = (JLabel) super.getCellRenderer(row, column);
      label.setToolTipText(msg.get(18));
      if ((row % 2) == 1)
        label.setBackground(MainFrame.odd);
      else
        label.setBackground(MainFrame.even);
      return (TableCellRenderer) label;
    }
  };

  /**
   * Both sorters stay null until initDependencyTables runs; the value object of a selected row is
   * read through them using the table's selected view row.
   */
  TableSorter prereqSIsortedTableModel = null;
  TableSorter dependSIsortedTableModel = null;
  SimpleTableModel prereqSimpleModel = null;
  SimpleTableModel dependSimpleModel = null;
  /**
   * Used as the layout of both jPanel1 and jPanel3; GridBagLayout keeps constraints per component,
   * so each scroll pane keeps its own.
   */
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel jPanel3 = new JPanel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JScrollPane jScrollPane2 = new JScrollPane();
  GridBagLayout gridBagLayout3 = new GridBagLayout();

  /**
   * Constructor
   * @param execDomain execDomain
   */
  public StepInstDependenciesPanel(String execDomain)
  {
    try
    {
      this.execDomain = execDomain;
      jbInit();
    }catch(Exception ex)
    {
     // Setup failures are reported through ErrorPanel, with the owner taken as the DetailsFrame
     // two parents up.
     DialogException dlge = new DialogException(
        msg.get(179,
      ((DetailsFrame)getParent().getParent()).getTitle()),ex,
      179);
     ErrorPanel.createErrorDialog(
        ((DetailsFrame)getParent().getParent()),dlge);
    }
  }

  /**
   * This function initialize the Panel layout
   * @throws java.lang.Exception Generic Exception
   */
  void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout3);
    jPanel1.setLayout(gridBagLayout1);
    jPanel3.setLayout(gridBagLayout1);
    dependentSIBorder = BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(),msg.get(17),
      TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,ApmMain.labelsFont);
    prereqSIBorder = BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(),msg.get(14),
      TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,ApmMain.labelsFont);
    jPanel1.setPreferredSize(new Dimension(200,150));
    jPanel3.setPreferredSize(new Dimension(200,150));
    jPanel1.setBorder(dependentSIBorder);
    jPanel3.setBorder(prereqSIBorder);
    // Rows 0 and 1 have weighty 1.0 and the filler jPanel2 in row 2 has 0.5, so spare height
    // splits 1 : 1 : 0.5, e.g. 250 extra pixels become 100, 100 and 50.
    this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel1.add(jScrollPane1,  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.25
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(prereqSITable, null);
    this.add(jPanel3,  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel3.add(jScrollPane2,  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.25
            ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    this.add(jPanel2,  new GridBagConstraints(0, 2, 1, 1, 1.0, 0.5
            ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jScrollPane2.getViewport().add(dependSITable, null);
    // Installs the models that refreshDependencyTable, populateTable and clearTables need, and
    // registers the row-opening listeners; until it has run, the model fields are null.
    initDependencyTables();
  }

  /**
   * This function populates the tables with the data
   * @param stepInstObjid String
   */
  public void refreshDependencyTable(String stepInstObjid)
  {
    try
    {
      // The wait cursor covers only the fetch; the finally block turns it off even when the fetch
      // throws, before the tables are rebuilt.
      WindowUtil.startWaitCursor(this);
      dependencyGridVos =
        DialogHelper.getDependencyGridByStepInstId(stepInstObjid);

    }catch(Exception e)
    {
      // The dialog text comes from message 114 with the step instance id as its argument.
      DialogException dlge =
        new DialogException(
          msg.get(114,stepInstObjid),
            e,121);
      ErrorPanel.createErrorDialog(
        ((DetailsFrame)getParent().getParent()),dlge);
    }finally
    {
      WindowUtil.stopWaitCursor(this);
    }
    // Every row goes to exactly one side: dependCN rows to the dependent list, all others to the
    // prerequisite list; e.g. 5 rows with 2 of type dependCN give 2 dependent and 3 prerequisite
    // rows. The capacity of 3 is only a starting size.
    ArrayList dependSIVos = new ArrayList(3);
    ArrayList prereqSIVos = new ArrayList(3);
    for (int i = 0; i < dependencyGridVos.length; i++)
    {
      if (dependencyGridVos[i].getDepVoType() == DepVoType.dependCN)
        dependSIVos.add(dependencyGridVos[i]);
      else
        prereqSIVos.add(dependencyGridVos[i]);
    }
    // The typed arrays are kept in fields, so the last split outlives this call.
    prereqSIGridVos =
      (DependencyGridVo[]) prereqSIVos.toArray(
          new DependencyGridVo[prereqSIVos.size()]);
    dependSIGridVos =
      (DependencyGridVo[]) dependSIVos.toArray(
          new DependencyGridVo[dependSIVos.size()]);
    // Both tables are refilled on every call, prerequisites first.
    populateTable(prereqSIGridVos,prereqSITable);
    populateTable(dependSIGridVos,dependSITable);
  }

  /**
   * This function populates the given table with the given data
   * @param vos DependencyGridVo[]
   * @param table JTable
   */
  private void populateTable(DependencyGridVo[] vos,JTable table)
  {
    // One row of six display values per value object, in colNames order; the ready flag becomes
    // the text "true" or "false".
    Object[][] data = new Object[vos.length][colNames.length];
    for (int i = 0; i < vos.length; i++)
    {
      Object[] rowdata =
      {
        String.valueOf(vos[i].getObjid()),
        vos[i].getStepInstObjid(), vos[i].getStepInstName().toString(),
        vos[i].getDependStepInstStatus().toString(),
        vos[i].getTriggerStepInstStatus().toString(),
        String.valueOf(vos[i].isReady())

      };
      data[i] = rowdata;
    }
    // Data goes into the SimpleTableModel behind the sorter, not the sorter itself, so the table's
    // model must be a TableSorter wrapping a SimpleTableModel, as initDependencyTables sets up.
    SimpleTableModel simpleModel =
      (SimpleTableModel) ((TableSorter) table.getModel()).getTableModel();
    simpleModel.fillData(data);
    // Passbacks are attached after fillData by model index, so row i keeps a link to vos[i]; the
    // mouse handlers and selectPrereqDependency get it back through the sorter.
    for (int i = 0; i < vos.length; i++){
      simpleModel.setRowPassback(i,vos[i]);
    }
    // After a fill, resizing switches from AUTO_RESIZE_ALL_COLUMNS set at init to
    // AUTO_RESIZE_SUBSEQUENT_COLUMNS, so dragging a column edge then only adjusts the columns to
    // its right.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
  }

  /**
   * Clears all the dependency tables
   */
  public void clearTables()
  {
    // Needs initDependencyTables to have run; empties both models and selections but leaves
    // selDependencyGridVo and the cached arrays as they are.
    prereqSimpleModel.clear();
    prereqSITable.clearSelection();
    dependSimpleModel.clear();
    dependSITable.clearSelection();
  }

  /**
   * Initialization of the  tables
   * @throws Exception Generic exception
   */
  private void initDependencyTables() throws Exception
  {
    // Each table starts with colNames and no data, and its sorter is given the table's header.
    prereqSimpleModel = new SimpleTableModel(colNames,(Object[][])null);
    prereqSIsortedTableModel =
      new TableSorter(prereqSimpleModel,prereqSITable.getTableHeader());
    prereqSITable.setModel(prereqSIsortedTableModel);
    prereqSITable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    // With single selection, getSelectedRow names the one row a click can have picked.
    prereqSITable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    dependSimpleModel = new SimpleTableModel(colNames,(Object[][])null);
    dependSIsortedTableModel =
      new TableSorter(dependSimpleModel,dependSITable.getTableHeader());
    dependSITable.setModel(dependSIsortedTableModel);
    dependSITable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    dependSITable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    prereqSITable.addMouseListener(
      new MouseAdapter(){
        /**
         * This function uses the mouse click function of the MouseAdapter
         * class and filters the double click
         * @param e MouseEvent
         */
        public void mouseClicked(MouseEvent e)
        {
          // The first click of a double click arrives with count 1, so the row is stored here
          // before the count-2 event that opens it.
          if (e.getClickCount() == 1 &&
              e.getButton() == MouseEvent.BUTTON1 &&
              prereqSITable.getSelectedRow() > -1 &&
              prereqSITable.getSelectedColumn() > -1){
            // The selected row is a view index, so it is passed to the sorter rather than to the
            // SimpleTableModel.
            selDependencyGridVo = (DependencyGridVo)
             prereqSIsortedTableModel.getRowPassback(
                prereqSITable.getSelectedRow());
          }
          // Opening needs a left double click, no selection change still in progress and a stored
          // row, which may have come from either table.
          if (e.getClickCount() == 2 &&
              e.getButton() == MouseEvent.BUTTON1 &&
              !prereqSITable.getSelectionModel().getValueIsAdjusting() &&
              selDependencyGridVo != null){
            try{
              WindowUtil.startWaitCursor(StepInstDependenciesPanel.this);
              // open the procinst details for the dependent step instance
              DetailsFrame frame = MainFrame.displayDetailsFrame(
                selDependencyGridVo.getRootProcInstObjid(),execDomain,false);
              if (frame != null){
                 frame.treePanel.findStepInstTreeNodeCb(selDependencyGridVo.getStepInstObjid());
              }
            }finally{
              WindowUtil.stopWaitCursor(StepInstDependenciesPanel.this);
            }
          }
        }
      });
    // Only keyReleased acts; only mouse clicks set selDependencyGridVo, so moving the selection
    // with the arrow keys alone does not change which row Enter opens.
    prereqSITable.addKeyListener(
      new KeyListener(){
        /**
         * Not used.
         * @param e KeyEvent
         */
        public void keyTyped(KeyEvent e)
        {
        }
        /**
         * Not used.
         * @param e KeyEvent
         */
        public void keyPressed(KeyEvent e)
        {
        }

       /**
         * Opens the details of the selected dependency when Enter is released
         * @param e KeyEvent
         */
        public void keyReleased(KeyEvent e)
        {
          if (e.getKeyCode()==KeyEvent.VK_ENTER &&
              selDependencyGridVo != null){
            try{
              WindowUtil.startWaitCursor(StepInstDependenciesPanel.this);
              DetailsFrame frame = MainFrame.displayDetailsFrame(
                selDependencyGridVo.getRootProcInstObjid(),execDomain,false);
              if (frame != null){
                 frame.treePanel.findStepInstTreeNodeCb(selDependencyGridVo.getStepInstObjid());
              }
            }finally{
              WindowUtil.stopWaitCursor(StepInstDependenciesPanel.this);
            }
          }
        }
    });
    dependSITable.addMouseListener(
      new MouseAdapter(){
        /**
         * This function uses the mouse click function of the MouseAdapter
         * class and filters the double click
         * @param e MouseEvent
         */
        public void mouseClicked(MouseEvent e)
        {
          if (e.getClickCount() == 1 &&
              e.getButton() == MouseEvent.BUTTON1 &&
              dependSITable.getSelectedRow() > -1 &&
              dependSITable.getSelectedColumn() > -1){
            selDependencyGridVo = (DependencyGridVo)
             dependSIsortedTableModel.getRowPassback(
                dependSITable.getSelectedRow());
          }
          // Same opening rule as the prerequisite table, with the same shared selDependencyGridVo.
          if (e.getClickCount() == 2 &&
              e.getButton() == MouseEvent.BUTTON1 &&
              !dependSITable.getSelectionModel().getValueIsAdjusting() &&
              selDependencyGridVo != null){
            try{
              WindowUtil.startWaitCursor(StepInstDependenciesPanel.this);
              DetailsFrame frame = MainFrame.displayDetailsFrame(
                selDependencyGridVo.getRootProcInstObjid(),execDomain,false);
              if (frame != null){
                 frame.treePanel.findStepInstTreeNodeCb(selDependencyGridVo.getStepInstObjid());
              }
            }finally{
              WindowUtil.stopWaitCursor(StepInstDependenciesPanel.this);
            }
          }
        }
      });
    dependSITable.addKeyListener(
      new KeyListener(){
        /**
         * Not used.
         * @param e KeyEvent
         */
        public void keyTyped(KeyEvent e)
        {
        }
        /**
         * Not used.
         * @param e KeyEvent
         */
        public void keyPressed(KeyEvent e)
        {
        }

       /**
         * Opens the details of the selected dependency when Enter is released
         * @param e KeyEvent
         */
        public void keyReleased(KeyEvent e)
        {
          if (e.getKeyCode()==KeyEvent.VK_ENTER &&
              selDependencyGridVo != null){
            try{
              WindowUtil.startWaitCursor(StepInstDependenciesPanel.this);
              // Unlike the other three open handlers, this one ignores the returned frame and does
              // no tree lookup.
              MainFrame.displayDetailsFrame(
                selDependencyGridVo.getRootProcInstObjid(),execDomain,false);
            }finally{
              WindowUtil.stopWaitCursor(StepInstDependenciesPanel.this);
            }
          }
        }
    });


  }
  
  
  
	/**
	 * select prereq dependency
	 * @param dependencyId dependencyId
	 */
	public void selectPrereqDependency(String dependencyId) {
		// The search walks the sorter in view order, so index i is the view row that
		// setRowSelectionInterval expects. If no id matches, the current selection is left as it was.
		for (int i = 0; i < prereqSIsortedTableModel.getRowCount(); i++) {
			DependencyGridVo depVo = (DependencyGridVo)prereqSIsortedTableModel.getRowPassback(i);
			if (depVo.getObjid().equals(dependencyId)) {
				// Only the table selection changes; selDependencyGridVo is not updated, so Enter
				// still opens the row last clicked with the mouse.
				prereqSITable.setRowSelectionInterval(i, i);
				break;
			}
		}
	}  
}
