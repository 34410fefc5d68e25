/*
 * Shows the general details of either a running step instance or a step pattern in a read-only
 * Swing form. It has text fields, a description area, start and change times, a service-parameter
 * table, a categories table and a fault panel. The constructors store the source object and call
 * jbInit, which builds the layout and sets up both tables. populatePanel then fills every field
 * from whatever object it is given. A double click or Enter on the parameter table opens a detail
 * dialog for that row, and the dialog is kept in paramDetailsMap under its model row. cleanUp
 * disposes these dialogs, and populatePanel calls it first so that dialogs for an earlier step do
 * not stay cached under row numbers that now mean other parameters.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.StepType;
import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.valueobject.FaultInfoVo;
import mellano.bpm.monitor.valueobject.FieldVo;
import mellano.bpm.monitor.valueobject.StepCategoryVo;
import mellano.bpm.monitor.valueobject.StepDetailsVo;
import mellano.bpm.monitor.valueobject.StepInstDetailsVo;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.SimpleTableModel;
import mellano.epi.common.ui.TableSorter;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * This panel displays the step instance General details. It also populates the step parameters table
 * and the error information.
 */
public class StepInstGeneralPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Shared lookup for localized text; every label, border title and placeholder in this panel is
     * fetched from it by a numeric key.
     */
    private static final DynamicLocalMsg msg = Msg.def;

    private JLabel idLbl = new JLabel();
    private JLabel nameLbl = new JLabel();
    private JLabel statusLbl = new JLabel();
    private JTextField nameTxtField = new JTextField();
    private JTextField functionTxtField = new JTextField();
    private JTextField idTxtField = new JTextField();
    private JScrollPane descriptionScrollPane = new JScrollPane();
    private JTextArea descriptionTxtArea = new JTextArea();
    /**
     * Holds the last step instance shown; it is set by the instance constructor and by the
     * instance branch of populatePanel.
     */
    private StepInstDetailsVo stepInstDetailsVo;
    private DetailsFrame parentFrame;
    /**
     * Holds the last step pattern shown; it is set by the pattern constructor and by the pattern
     * branch of populatePanel, which leaves stepInstDetailsVo untouched.
     */
    private StepDetailsVo stepDetailsVo;
    private FaultInfoPanel errPanel = new FaultInfoPanel();
    private JTextField startTxtField = new JTextField();
    private JTextField lastChangedTxtField = new JTextField();
    private JLabel startTimeLbl = new JLabel();
    private JLabel lastChangedLbl = new JLabel();
    private JTextField durationTxtField = new JTextField();
    private JLabel durationLbl = new JLabel();
    private JPanel mainPanel = new JPanel();
    private TitledBorder detailsBorder = null;
    private TitledBorder timeBorder = null;
    private TitledBorder dataBorder = null;
    private TitledBorder varBorder = null;
    private TitledBorder errBorder = null;
    private TitledBorder categoriesBorder = null;
    /**
     * Sorting wrapper around the categories SimpleTableModel; jbInit calls
     * initStepCategoriesTable, which creates it, so it is non-null after construction.
     */
    private TableSorter categoriesSortedTableModel = null;
    /**
     * Sorting wrapper around the parameter SimpleTableModel; the row indexes a user sees belong to
     * this wrapper, and modelIndex turns them into row indexes of the wrapped model.
     */
    private TableSorter paramsSortedTableModel = null; 
    /**
     * Maps a model row index, boxed as an Integer, to the detail JDialog opened for that row.
     * Keying by model row keeps the cache valid when the user re-sorts the table.
     */
    private Map paramDetailsMap = new HashMap();
    /**
     * Five column titles, resolved once when the class loads; their order must match the rowData
     * array built in fillSamParamsTable: name, type, path, expression, value.
     */
    private static String[] samParamsTablecolNames = {msg.get(437), msg.get(449), msg.get(441), msg.get(433), msg.get(451)};
    /**
     * FieldVo of the row last picked with a single left click; the Enter key handler opens details
     * for this object, not for the current selection.
     */
    private FieldVo selFieldVo = null;
    /**
     * Two column titles that match the name and value pairs built in fillStepCategoriesTable.
     */
    private static String[] categoriesTableColNames = {msg.get(423), msg.get(424)};
    private JLabel typeLbl = new JLabel();
    private JTextField typeTxtField = new JTextField();
    private JPanel timePanel = new JPanel();
    private JPanel categoriesPanel = new JPanel();
    private JLabel DescLbl = new JLabel();
    private JPanel dataPanel = new JPanel();
    private JScrollPane ParamsScrollPane = new JScrollPane();
    private JScrollPane categoriesScrollPane = new JScrollPane();
    private JTextField assigneeTxtField = new JTextField();
    private JLabel assigneeLbl = new JLabel();
    private JPanel ParamsPanel = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout5 = new GridBagLayout();
    private JTextField statusTxtField = new JTextField();
    private JLabel functionLbl = new JLabel();
    private GridBagLayout gridBagLayout6 = new GridBagLayout();
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    private JTextField workerTxtField = new JTextField();
    private JLabel workerLbl = new JLabel();
    /**
     * Parameter table whose renderer lookup is overridden to stripe rows and add a hover hint. The
     * cast to JLabel relies on the default Swing renderer being a DefaultTableCellRenderer, which
     * extends JLabel.
     */
    private JTable samParamsTable = new JTable() {
        static final long serialVersionUID = 1L;
        
        public TableCellRenderer getCellRenderer(int row, int column) {
               JLabel label = (JLabel) super.getCellRenderer(row, column);
               label.setToolTipText(msg.get(454));
               // Striping uses the view row, so alternation holds after sorting: row 0 gets
               // MainFrame.even, row 1 gets MainFrame.odd, row 2 gets even again.
               if (row % 2 == 1) {
                   label.setBackground(MainFrame.odd);
               } else {
                   label.setBackground(MainFrame.even);
               }
               return (TableCellRenderer) label;
        }
    };
    /**
     * Categories table with the same row striping as the parameter table but no tooltip.
     */
    private JTable stepCategoriesTable = new JTable() {
        static final long serialVersionUID = 1L;
        
        public TableCellRenderer getCellRenderer(int row, int column) {
               JLabel label = (JLabel) super.getCellRenderer(row, column);
               if (row % 2 == 1) {
                   label.setBackground(MainFrame.odd);
               } else {
                   label.setBackground(MainFrame.even);
               }
               return (TableCellRenderer) label;
        }
    };
    private GridBagLayout gridBagLayout7 = new GridBagLayout();
    
    /**
     * Builds the panel for a step instance. A failure in jbInit is reported in an error dialog and
     * not thrown, so the caller still gets a panel object, which may be only partly built.
     */
    public StepInstGeneralPanel(DetailsFrame frame, StepInstDetailsVo stepInstVo) {
     try {
      parentFrame = frame;
      stepInstDetailsVo = stepInstVo;
      jbInit();
     } catch(Exception ex) {
       DialogException dlge = new DialogException(msg.get(179, msg.get(440)), ex, 179);
       ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
     }    
    }

    /**
     * Builds the panel for a step pattern; it differs from the instance constructor only in the
     * field it stores and the message used if jbInit fails.
     */
    public StepInstGeneralPanel(DetailsFrame frame, StepDetailsVo stepVo) {
     try {
      parentFrame = frame;
      stepDetailsVo = stepVo;
      jbInit();
     } catch(Exception ex) {
       DialogException dlge = new DialogException(msg.get(179, msg.get(418)), ex, 179);
       ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
     }
    }

    /**
     * Sets label texts, makes every value field read-only with the shared background and border,
     * creates the titled borders and lays out the grid. mainPanel rows are: 0 name and id, 1
     * status and type, 2 function, 3 worker and assignee, 4 description, 5 categories, 6 times, 7
     * parameter data. It ends by setting up the two table models, which installs the parameter
     * table's mouse and key handlers.
     */
    void jbInit() throws Exception {
    	
      idLbl.setText(msg.get(439));
      nameLbl.setText(msg.get(438));
      statusLbl.setText(msg.get(448));
      startTimeLbl.setText(msg.get(447));
      lastChangedLbl.setText(msg.get(436));
      durationLbl.setText(msg.get(427));

      durationTxtField.setEditable(false);
      idTxtField.setEditable(false);
      functionTxtField.setEditable(false);
      nameTxtField.setEditable(false);
      descriptionTxtArea.setEditable(false);
      descriptionTxtArea.setFont(ApmMain.textAreaFont);
      startTxtField.setEditable(false);
      lastChangedTxtField.setEditable(false);
      durationTxtField.setEditable(false);            

      durationTxtField.setBackground(MainFrame.odd);
      idTxtField.setBackground(MainFrame.odd);
      functionTxtField.setBackground(MainFrame.odd);
      nameTxtField.setBackground(MainFrame.odd);
      descriptionTxtArea.setBackground(MainFrame.odd);
      startTxtField.setBackground(MainFrame.odd);
      lastChangedTxtField.setBackground(MainFrame.odd);
      durationTxtField.setBackground(MainFrame.odd);
      durationTxtField.setBackground(MainFrame.odd);          

      durationTxtField.setBorder(MainFrame.custBorder);
      idTxtField.setBorder(MainFrame.custBorder);
      functionTxtField.setBorder(MainFrame.custBorder);
      nameTxtField.setBorder(MainFrame.custBorder);
      descriptionTxtArea.setBorder(MainFrame.custBorder);
      startTxtField.setBorder(MainFrame.custBorder);
      lastChangedTxtField.setBorder(MainFrame.custBorder);
      durationTxtField.setBorder(MainFrame.custBorder);            
      descriptionTxtArea.setBorder(MainFrame.custBorder);
      // Titled borders share an etched frame and the application label font; only the title text
      // differs.
      detailsBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
        msg.get(434), TitledBorder.DEFAULT_JUSTIFICATION,
          TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
      dataBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            msg.get(446), TitledBorder.DEFAULT_JUSTIFICATION,
           TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
      timeBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            msg.get(426), TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
      errBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg.get(432),
        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
      categoriesBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),msg.get(422),
        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);

      mainPanel.setBorder(detailsBorder);
      timePanel.setBorder(timeBorder);
      dataPanel.setBorder(dataBorder);
      errPanel.setBorder(errBorder);
      categoriesPanel.setBorder(categoriesBorder);
      categoriesPanel.setLayout(gridBagLayout7);      
      ParamsPanel.setBorder(varBorder);
      ParamsPanel.setRequestFocusEnabled(true);
      setLayout(new GridBagLayout());
      descriptionScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      mainPanel.setBorder(detailsBorder);
      mainPanel.setLayout(gridBagLayout6);
      typeLbl.setOpaque(false);
      typeLbl.setText(msg.get(450));
      typeTxtField.setBorder(MainFrame.custBorder);
      typeTxtField.setBackground(MainFrame.odd);
      typeTxtField.setEditable(false);
      typeTxtField.setText("");
      timePanel.setLayout(gridBagLayout5);
      DescLbl.setText(msg.get(425));
      dataPanel.setLayout(gridBagLayout4);
      assigneeTxtField.setText("");
      assigneeTxtField.setEditable(false);
      assigneeTxtField.setBackground(MainFrame.odd);
      assigneeTxtField.setBorder(MainFrame.custBorder);
      assigneeLbl.setText(msg.get(421));
      ParamsPanel.setLayout(gridBagLayout1);
      statusTxtField.setText("");
      statusTxtField.setEditable( false );
      statusTxtField.setBackground(MainFrame.odd);
      statusTxtField.setBorder(MainFrame.custBorder);
      functionLbl.setText(msg.get(435));
      ParamsScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      ParamsScrollPane.setPreferredSize(new Dimension(200, 100));
      ParamsScrollPane.setRequestFocusEnabled(true);
      categoriesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      categoriesScrollPane.setPreferredSize(new Dimension(200, 80));
      categoriesScrollPane.setRequestFocusEnabled(true);      
      workerTxtField.setBorder(MainFrame.custBorder);
      workerTxtField.setBackground(MainFrame.odd);
      workerTxtField.setEditable(false);
      workerTxtField.setText("");
      workerLbl.setText(msg.get(452));
      idTxtField.setBorder(MainFrame.custBorder);
      idTxtField.setBackground(MainFrame.odd);
      idTxtField.setEditable(false);
      idTxtField.setText("");
      // timePanel grid: row 0 holds the start label at column 0, the start field at 2, the
      // last-changed label at 3 and its field at 4. Row 1 holds the duration label at 0 and a
      // duration field spanning columns 2 to 4.
      timePanel.add(startTimeLbl,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      timePanel.add(startTxtField,
                    new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      timePanel.add(lastChangedLbl,
                    new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      timePanel.add(lastChangedTxtField,
                    new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      timePanel.add(durationTxtField,
                    new GridBagConstraints(2, 1, 3, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      timePanel.add(durationLbl,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(nameTxtField,
                    new GridBagConstraints(1, 0, 1, 1, 0.8, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(idLbl,
                    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(idTxtField,
                    new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      categoriesPanel.add(categoriesScrollPane, 
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      categoriesScrollPane.getViewport().add(stepCategoriesTable, null);
      // Categories and data panels get a vertical weight of 1.0, so the extra height goes to them
      // and to the description; the time panel has a weight of 0.0 and keeps its natural height.
      mainPanel.add(categoriesPanel,
                         new GridBagConstraints(0, 5, 4, 1, 1.0, 1.0
                         ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(timePanel,
                    new GridBagConstraints(0, 6, 4, 1, 1.0, 0.0
                    ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(descriptionScrollPane,
                    new GridBagConstraints(1, 4, 3, 1, 1.0, 1.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(DescLbl,
                    new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      descriptionScrollPane.getViewport().add(descriptionTxtArea, null);
      mainPanel.add(nameLbl,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));          
      mainPanel.add(dataPanel,
                    new GridBagConstraints(0, 7, 4, 1, 1.0, 1.0
                    ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      ParamsPanel.add(ParamsScrollPane,
                      new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5
                      ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      ParamsScrollPane.getViewport().add(samParamsTable, null);
      mainPanel.add(assigneeTxtField,
                    new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(assigneeLbl,
                    new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(workerTxtField,
                    new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(workerLbl,
                    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(functionLbl,
                    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(functionTxtField,
                    new GridBagConstraints(1, 2, 4, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(statusLbl,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(statusTxtField,
                    new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(typeLbl,
                    new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      mainPanel.add(typeTxtField,
                    new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      // An ipady of 100 adds 100 pixels to the minimum height of the parameter panel, so the table
      // keeps a visible area even when the dialog is small.
      dataPanel.add(ParamsPanel,
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.5
                    ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 100));
      // mainPanel takes row 0 of the outer grid with a vertical weight of 0.75, and errPanel below
      // it takes 0.25, so extra height is split about three to one.
      add(mainPanel,
          new GridBagConstraints(0, 0, 1, 1, 0.75, 0.75
          ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
      // Besides the 200x250 preferred size, the constraints below add an ipadx of 487 and an ipady
      // of 100 to the error panel's minimum size.
      errPanel.setPreferredSize(new Dimension(200,250));
      add(errPanel,
          new GridBagConstraints(0, 1, 1, 1, 1.0, 0.25
          ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 487, 100));
      // Must run after the tables above are placed in their scroll panes; it installs the sorted
      // models that every fill and clear method later casts back to SimpleTableModel.
      initSamParamTable();
      initStepCategoriesTable();
    }

    /**
     * Showing and filling are tied together: a non-null fault makes the panel visible, and null
     * hides it and passes null through to clear it.
     */
    public void populateErrPanel(FaultInfoVo faultInfoVo){
      errPanel.setVisible(faultInfoVo != null); 
      errPanel.setFaultInfo(faultInfoVo);
    }
    
    /**
     * Hides the fault panel and resets its content; populatePanel calls this so an error from a
     * previous step is not shown for the next one.
     */
    public void clearErrPanel(){
    	errPanel.setVisible( false );
    	errPanel.setFaultInfo(null);
    }

    /**
     * Refreshes every field for the given object. It first disposes cached detail dialogs and
     * hides the fault panel, then shows the data panel only for service steps. It then fills
     * fields in one of three ways: instance, pattern, or null.
     */
    public void populatePanel(StepDetailsVo stepDetailsVo, String execDomain) {
      cleanUp();
      clearErrPanel();
      errPanel.setVisible(false);
	  // A null object or any step type other than serviceCN hides the parameter section
	  // completely.
	  boolean isDataPanelVisible = (stepDetailsVo != null && stepDetailsVo.getStepType() == StepType.serviceCN);
	  dataPanel.setVisible(isDataPanelVisible);
      // The instance test must come before the pattern test, because the cast below shows
      // StepInstDetailsVo is a StepDetailsVo and would also match the second branch.
      if (stepDetailsVo instanceof StepInstDetailsVo) { // populate values for step instance.       
        stepInstDetailsVo = (StepInstDetailsVo)stepDetailsVo;
        nameTxtField.setText(stepInstDetailsVo.getName());
        idTxtField.setText(String.valueOf(stepInstDetailsVo.getObjid()));
        functionTxtField.setText(stepInstDetailsVo.getFunction());
        assigneeTxtField.setText(stepInstDetailsVo.getAssignee());
        workerTxtField.setText(stepInstDetailsVo.getWorker());
        descriptionTxtArea.setText(stepInstDetailsVo.getDescription());
        // Type and status are converted with toString, so the instance object is expected to carry
        // both values.
        typeTxtField.setText(stepInstDetailsVo.getStepType().toString());
        statusTxtField.setText(stepInstDetailsVo.getStatus().toString());
        startTxtField.setText(DialogHelper.formatDate(stepInstDetailsVo.getStartTime()));
        lastChangedTxtField.setText(DialogHelper.formatDate(stepInstDetailsVo.getChangeTime()));        
        // Duration is given in seconds and is turned into display text by DialogHelper, as the two
        // times above are.
        durationTxtField.setText(DialogHelper.getFormattedDurationString(stepInstDetailsVo.getDurationInSec()));

        // An instance passes both the parameter definitions and its string of runtime values, so
        // fillSamParamsTable can merge the values into the rows.
        if (stepInstDetailsVo.getStepType() == StepType.serviceCN) { // service step
            fillSamParamsTable(stepInstDetailsVo.getServiceParams(), // populate values for service step instance.
                               stepInstDetailsVo.getServiceParamsStr());
        } else {
            clearSamParamsTable();
        }

        fillStepCategoriesTable(stepInstDetailsVo.getStepCategories());
      } else if (stepDetailsVo instanceof StepDetailsVo) { // populate values for step pattern.
          this.stepDetailsVo = stepDetailsVo;
          nameTxtField.setText(stepDetailsVo.getName());
          functionTxtField.setText(stepDetailsVo.getFunction());
          descriptionTxtArea.setText(stepDetailsVo.getDescription());
          typeTxtField.setText(stepDetailsVo.getStepType().toString());
          assigneeTxtField.setText(stepDetailsVo.getAssignee());
          // A pattern has no id, worker, status or timing, so these fields all show the same
          // placeholder message instead of being left blank.
          idTxtField.setText(msg.get(195));
          workerTxtField.setText(msg.get(195));
          statusTxtField.setText(msg.get(195));         
          startTxtField.setText(msg.get(195));
          lastChangedTxtField.setText(msg.get(195));
          durationTxtField.setText(msg.get(195));         
           
          if (this.stepDetailsVo.getStepType() == StepType.serviceCN) {
              // A pattern has no runtime values, so null is passed and the table shows the
              // definitions as they are.
              fillSamParamsTable(this.stepDetailsVo.getServiceParams(), null);
          } else {
              clearSamParamsTable();
          }

          fillStepCategoriesTable(stepDetailsVo.getStepCategories());
      } else {
         // With no object, text fields are blanked and both tables emptied; the worker field is
         // not among those reset here.
         nameTxtField.setText("");
         idTxtField.setText("");
         functionTxtField.setText("");
         typeTxtField.setText("");
         assigneeTxtField.setText("");
         statusTxtField.setText("");
         descriptionTxtArea.setText("");                  
         startTxtField.setText("");
         lastChangedTxtField.setText("");
         durationTxtField.setText("");         

         clearSamParamsTable();
         clearStepCategoriesTable();
      }
    }
    
    /**
     * Creates an empty five-column model, wraps it in a TableSorter bound to the table header, and
     * installs it. Single selection lets each click or Enter refer to one parameter.
     */
    private void initSamParamTable() {      
        SimpleTableModel simpleModel = new SimpleTableModel(samParamsTablecolNames, (Object[][])null);
        paramsSortedTableModel = new TableSorter(simpleModel, samParamsTable.getTableHeader());
        samParamsTable.setModel(paramsSortedTableModel);
        samParamsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        samParamsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        samParamsTable.addMouseListener(new MouseAdapter(){

            /**
             * {@inheritDoc}
             * 
             * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
             */
            public void mouseClicked(MouseEvent e) {  
                // A single left click on a real cell, after the selection has settled, records
                // that row's FieldVo; getRowPassback is called on the sorter with the view row the
                // user sees.
                if (e.getClickCount() == 1 &&
                    e.getButton() == MouseEvent.BUTTON1 && 
                    samParamsTable.getSelectedRow() > -1 &&
                    samParamsTable.getSelectedColumn() > -1 &&
                    ! samParamsTable.getSelectionModel().getValueIsAdjusting()) {
                    
                    selFieldVo = (FieldVo) paramsSortedTableModel.getRowPassback(samParamsTable.getSelectedRow());
                }
                // A double click opens the detail dialog for the selected view row. Its first
                // click already arrived with a click count of 1, so selFieldVo is set by then as
                // well.
                if (e.getClickCount() == 2 &&
                    e.getButton() == MouseEvent.BUTTON1 &&
                    !samParamsTable.getSelectionModel().getValueIsAdjusting()) {

                    displayParamDetails(samParamsTable.getSelectedRow());                     
                }         
            }
        });
        // Enter is handled on key release, and only after a row was picked by a single click; it
        // reopens details for that stored object.
        samParamsTable.addKeyListener(new KeyAdapter() {

            /**
             * {@inheritDoc}
             * 
             * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
             */
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER &&
                    selFieldVo != null) {
                    
                    displayParamDetails(selFieldVo);
                }
            }

        });
    }
    
    /**
     * Finds the view row currently holding the given object by identity and opens its details. If
     * the table was re-sorted since the click, the object is found at its new position; if it is
     * no longer in the table, nothing happens.
     */
    private void displayParamDetails(FieldVo vo) {
        int n = paramsSortedTableModel.getRowCount();
        for (int i = 0; i < n; ++i) {
                       
            if (vo == paramsSortedTableModel.getRowPassback(i)) {
                displayParamDetails(i);
                return;
            }
        }
    }

    /**
     * Converts the view row to a model row before anything else, so the cache key is the same
     * however the table is sorted. For example, view row 0 showing model row 3 uses key 3. A
     * cached dialog is reshown and brought to front; otherwise a new one is built from the
     * unsorted model and cached.
     */
    private void displayParamDetails(int row) {
        row = paramsSortedTableModel.modelIndex(row);
        // The boxed row index is obtained through the compatibility helper and is used as the map
        // key for both lookup and insertion.
        Integer Row = JdkCompatibilityHelperFactory.get().makeInteger(row);
        JDialog dlg = (JDialog) paramDetailsMap.get(Row);
        if (dlg != null) {
            if (!dlg.isVisible()) {
                dlg.setVisible(true);
            }
            dlg.toFront();
            return;
        }
        // The detail dialog reads from the wrapped SimpleTableModel, so it is given the model row,
        // not the view row.
        TableModel tableModel = paramsSortedTableModel.getTableModel();
        dlg = DialogHelper.displayTableRowDetailsDialog(parentFrame, 
                                                        msg.get(453), 
                                                        tableModel, 
                                                        row);
        paramDetailsMap.put(Row, dlg);
    }

    /**
     * Sets up the categories table like the parameter table, with a sorter on its header and
     * single selection but no mouse or key handlers.
     */
    private void initStepCategoriesTable() {
        SimpleTableModel simpleModel = new SimpleTableModel(categoriesTableColNames, (Object[][])null);
        categoriesSortedTableModel = new TableSorter(simpleModel, stepCategoriesTable.getTableHeader());
        stepCategoriesTable.setModel(categoriesSortedTableModel);
        stepCategoriesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        stepCategoriesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
    
    /**
     * Clears the wrapped SimpleTableModel, not the sorter, so that the sorter sees the same empty
     * data the fill methods would write.
     */
    private void clearStepCategoriesTable() {
        ((SimpleTableModel)categoriesSortedTableModel.getTableModel()).clear();
    }
    
    private void clearSamParamsTable() {
        ((SimpleTableModel)paramsSortedTableModel.getTableModel()).clear();
    }

    /**
     * Builds one row per parameter. When a non-empty value string is given,
     * FieldVo.mapValuesToFieldVos combines it with the definitions using the service field types;
     * an empty or null string leaves the definitions as they are. An empty result clears the table
     * and returns.
     */
    private void fillSamParamsTable(FieldVo[] vos, String paramsStr) {
        FieldVo paramVos[] = vos; 
        if (paramsStr != null && ! paramsStr.equals("")) {
            paramVos = FieldVo.mapValuesToFieldVos
                (vos, paramsStr, FieldVo.SERVICE_FIELD_TYPES);
        }     
        if (paramVos.length == 0) {
            clearSamParamsTable();
            return;
        }
        // Each row follows the column order of samParamsTablecolNames; path and expression are
        // passed through FieldVo.decodeExpression before display.
        Object[][] data = new Object[paramVos.length][samParamsTablecolNames.length];
        for (int i = 0; i < paramVos.length; i ++) {
            Object[] rowData = {paramVos[i].getName(), 
                                paramVos[i].getType().toString(), 
                                FieldVo.decodeExpression(paramVos[i].getPath()),
                                FieldVo.decodeExpression(paramVos[i].getExpr()),
                                paramVos[i].getValue()                                
                               };
            data[i] = rowData;
        }    

        // Reaches the same SimpleTableModel as paramsSortedTableModel does, through the table's
        // installed sorter.
        SimpleTableModel simpleModel = (SimpleTableModel) ((TableSorter)samParamsTable.getModel()).getTableModel();
        simpleModel.fillData(data);
        // Passbacks are set after fillData, so model row i maps back to paramVos[i]; the click
        // handler and the identity search in displayParamDetails rely on this.
        for (int i = 0; i < paramVos.length; ++i) {
            simpleModel.setRowPassback(i, paramVos[i]);
        }
    }
    
    /**
     * Null or empty input clears the table; otherwise each category becomes a name and value row.
     * Unlike the parameter table, no passback objects are stored.
     */
    private void fillStepCategoriesTable(StepCategoryVo[] vos){
    	if (vos == null || vos.length == 0) {
            clearStepCategoriesTable();
            return;
        }        
        Object[][] data = new Object[vos.length][categoriesTableColNames.length];
        for (int i = 0; i < vos.length; i ++) {
            Object[] rowData = {vos[i].getName(), vos[i].getValue()};
            data[i] = rowData;
        }
        SimpleTableModel simpleModel = (SimpleTableModel) categoriesSortedTableModel.getTableModel();
        simpleModel.fillData(data);
    }

    /**
     * Hides and disposes every cached detail dialog, then empties the map. It must run before the
     * parameter rows change, because the map keys are model row indexes that would otherwise point
     * at different parameters.
     */
    public void cleanUp(){
        Iterator it = paramDetailsMap.values().iterator();
        while (it.hasNext()) {
            JDialog dlg = (JDialog)it.next();
            dlg.setVisible(false);
            dlg.dispose();
        }
        paramDetailsMap.clear();
    }
}
