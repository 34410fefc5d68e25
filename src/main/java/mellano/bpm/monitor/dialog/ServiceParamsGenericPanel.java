/*
 * Shows a step instance's service parameters in a sortable table and lets the user set values for
 * the output parameters, then passes them to DialogHelper.forceFinishStepInstById. populatePanel
 * loads the parameters, overlays fault values onto output fields and wraps each row in a
 * FieldWrapper. Each wrapper works out its update flags and files synchronous outputs into
 * mapping-status sets, which setSameOptionsForAllSyncOutputs then aligns. Selecting a row loads
 * its value into the value area, and the radio buttons, checkbox and document listener write edits
 * straight back into the value column. finishStepInst reads the flagged rows, converts each cell
 * text to its declared value type and sends the resulting map. Cells hold strings: the literal
 * "null" means no value and the msg 443 marker means empty text.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.valueobject.FieldType;
import mellano.bpm.monitor.valueobject.FieldVo;
import mellano.bpm.monitor.valueobject.MappingStatus;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.SimpleTableModel;
import mellano.epi.common.ui.TableSorter;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.common.ui.ZeroOneButtonGroup;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class ServiceParamsGenericPanel extends JPanel implements DocumentListener {
    static final long serialVersionUID = 1L;
    JPanel paramsPanel = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel valuePanel = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JScrollPane jScrollPane3 = new JScrollPane();
    /**
     * setValuePanel calls setSelected(false) on both buttons for rows that are not updated, and
     * updateRowCb writes nothing unless one of them reports selected.
     */
    ButtonGroup valueButtonGroup = new ZeroOneButtonGroup();
    TitledBorder paramsBorder = null;
    TitledBorder valueBorder = null;
    static DynamicLocalMsg msg = Msg.def;

    /**
     * Set by initParamsTable; this is the sorting wrapper the table displays, and its
     * getTableModel gives the SimpleTableModel that holds the rows and their passbacks.
     */
    TableSorter sortedTableModel = null;
    /**
     * Headers follow the order of each rowData array built in fillParamsTable: name, type, path,
     * expression, value, so valueIdx (4) is the last column. They are built once at class load,
     * which works because msg is declared above.
     */
    private static String[] colNames =
            new String[]{msg.get(437), msg.get(449), msg.get(441), msg.get(433), msg.get(451)};
    private static final int nameIdx = 0;
    private static final int typeIdx = 1;
    private static final int pathIdx = 2;
    private static final int exprIdx = pathIdx;
    private static final int valueIdx = 4;
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    String m_StepInstObjid;
    String m_ExecDomain;
    String m_StepInstName;
    String m_FaultId;

    /**
     * Each FieldWrapper constructor adds a synchronous output (FieldType.outputCN) row here and to
     * one of the three sets below, chosen by its mapping status; the two setSame... methods read
     * these sets to keep those rows' flags in step.
     */
    Set m_SyncOutputs = new HashSet();
    Set m_UnmappedSyncOutputs = new HashSet();
    Set m_MappedSyncOutputs = new HashSet();
    Set m_DoubtfulSyncOutputs = new HashSet();

    /**
     * Read by every FieldWrapper constructor and by finishStepInst, so populatePanel stores it
     * before building rows. When false, no row ever gets mustBeUpdated, and the finish call passes
     * ignoreErrors as true.
     */
    boolean m_RequireMissingParams = true;
    JTable paramsTable = new JTable() {
        static final long serialVersionUID = 1L;

        // zebra coloring of rows
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Default renderers are shared between cells, so both branches must set the
            // background. Striping follows the view row, so it stays regular after sorting.
            JLabel label = (JLabel) super.getCellRenderer(row, column);
            if (row % 2 == 1) {
                label.setBackground(MainFrame.odd);
            } else {
                label.setBackground(MainFrame.even);
            }
            return (TableCellRenderer) label;
        }

    };

    JTextArea valueTxtArea = new JTextArea();
    JPanel jPanel3 = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    JRadioButton nullRadioBut = new JRadioButton();
    JRadioButton txtRadioBut = new JRadioButton();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridLayout = new GridBagLayout();
    JCheckBox updateCheckBox = new JCheckBox();

    /**
     * Leaves the table empty until populatePanel is called; a setup error is shown in an error
     * dialog instead of being thrown.
     */
    public ServiceParamsGenericPanel() {

        try {
            jbInit();
        } catch (Exception ex) {
            DialogException dlge = new DialogException(msg.get(179, msg.get(399)), ex, 179);
            ErrorPanel.createErrorDialog((Dialog) WindowUtil.getWindow(this), dlge);
        }
    }

    /**
     * Any failure during setup or loading, such as an unknown mapping status thrown from
     * FieldWrapper, is shown in an error dialog rather than thrown, and the panel stays as far as
     * it got.
     */
    public ServiceParamsGenericPanel(String stepInstObjid, String stepId, String stepInstName, String faultId,
                                     String execDomain, Map faultParams, boolean requireMissingParams) {

        try {
            jbInit();
            populatePanel(stepInstObjid, stepInstName, faultId, faultParams, execDomain, requireMissingParams);
        } catch (Exception ex) {
            DialogException dlge = new DialogException(msg.get(179, msg.get(399)), ex, 179);
            ErrorPanel.createErrorDialog((Dialog) WindowUtil.getWindow(this), dlge);
        }
    }


    //Component initialization
    private void jbInit() throws Exception {
        // The panel has two rows: paramsPanel, which takes all spare space, and jPanel3 below it.
        // paramsPanel splits its height evenly (weighty 0.5 each) between the table and the value
        // panel.
        this.setLayout(gridLayout);
        paramsBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg.get(400), 0, 0,
                                                        ApmMain.labelsFont);
        valueBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg.get(402), 0, 0,
                                                       ApmMain.labelsFont);
        paramsPanel.setBorder(paramsBorder);
        paramsPanel.setOpaque(true);
        valuePanel.setBorder(valueBorder);
        paramsPanel.setLayout(gridBagLayout1);
        jPanel2.setLayout(gridBagLayout2);
        valuePanel.setLayout(gridBagLayout3);
        // The value area starts read-only and only becomes editable when a row flagged for update
        // is selected.
        valueTxtArea.setEditable(false);
        valueTxtArea.setEnabled(false);
        valueTxtArea.setText("");
        valueTxtArea.setBorder(MainFrame.custBorder);
        // Every change to the text, including setText calls made by this class, reaches
        // updateRowCb through the DocumentListener methods below.
        valueTxtArea.getDocument().addDocumentListener(this);
        nullRadioBut.setText(msg.get(403));
        nullRadioBut.addActionListener(new ServiceParamsPanel_nullRadioBut_actionAdapter(this));
        txtRadioBut.setText(msg.get(404));
        txtRadioBut.addActionListener(new ServiceParamsPanel_txtRadioBut_actionAdapter(this));
        updateCheckBox.setText(msg.get(401));
        updateCheckBox.addActionListener(new ServiceParamsPanel_updateCheckBox_actionAdapter(this));
        jScrollPane1.setOpaque(true);
        jPanel2.setForeground(Color.black);
        jPanel3.setOpaque(true);
        this.add(paramsPanel,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                        new Insets(5, 5, 5, 5), 0, 0));
        paramsPanel.add(jPanel2,
                        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                               new Insets(5, 5, 5, 5), 0, 0));
        jPanel2.add(jScrollPane1,
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                           new Insets(5, 5, 5, 5), 0, 0));
        jScrollPane1.getViewport().add(paramsTable, null);
        this.add(jPanel3,
                 new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                        new Insets(5, 5, 5, 5), 0, 0));
        paramsPanel.add(valuePanel,
                        new GridBagConstraints(0, 1, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                               new Insets(5, 5, 5, 5), 0, 0));
        // Inside valuePanel the rows are: checkbox (0), text radio button (1), text-area scroll
        // pane (2, padded 20 pixels taller and the only part that stretches) and null radio button
        // (3).
        valuePanel.add(updateCheckBox,
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5), 0, 0));
        valuePanel.add(jScrollPane3,
                       new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                              new Insets(5, 5, 5, 5), 0, 20));
        valuePanel.add(txtRadioBut,
                       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5), 0, 0));
        valuePanel.add(nullRadioBut,
                       new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5), 0, 0));
        jScrollPane3.getViewport().add(valueTxtArea, null);
        valueButtonGroup.add(txtRadioBut);
        valueButtonGroup.add(nullRadioBut);
        // The table model must exist before the selection callback runs. With nothing selected,
        // the callback disables the checkbox and puts the value panel in its read-only state.
        initParamsTable();
        tableSelectionChangedCb(paramsTable);
        ClipboardListener.addPasteListener(valueTxtArea);
    }


    /**
     * The fields are stored before the table is filled because FieldWrapper reads
     * m_RequireMissingParams while rows are built. With a null stepInstObjid only the fields
     * change and the table keeps its earlier rows. The finally block restores the cursor even when
     * loading throws.
     */
    public void populatePanel(String stepInstObjid, String stepInstName, String faultId, Map faultParams,
                              String exec_domain, boolean requireMissingParams) throws Exception {
        try {
            WindowUtil.startWaitCursor(this);
            m_StepInstObjid = stepInstObjid;
            m_StepInstName = stepInstName;
            m_ExecDomain = exec_domain;
            m_FaultId = faultId;
            m_RequireMissingParams = requireMissingParams;
            if (m_StepInstObjid != null) {
                FieldVo[] serviceParams = DialogHelper.getStepInstServiceParamsById(m_StepInstObjid, null, m_ExecDomain);
                // Fault values replace only output and asynchronous output values. For example,
                // with faultParams {total=5}, an outputCN field named total shows 5, while an
                // input field of the same name keeps its own value. Map values are cast to String,
                // so other value types fail here with ClassCastException.
                if (faultParams != null && !faultParams.isEmpty()) {
                    for (int i = 0; i < serviceParams.length; i++) {
                        if (faultParams.containsKey(serviceParams[i].getName()) &&
                            (serviceParams[i].getType() == FieldType.outputCN ||
                             serviceParams[i].getType() == FieldType.asyncOutputCN)) {
                            serviceParams[i].setValue((String) faultParams.get(serviceParams[i].getName()));
                        }
                    }
                }
                fillParamsTable(serviceParams);
                // Must come after fillParamsTable, because the sync-output sets are filled while
                // the rows' FieldWrappers are being built.
                setSameOptionsForAllSyncOutputs(); // updates tables fields mustBeUpdated/shouldBeUpdated
            }
        } finally {
            WindowUtil.stopWaitCursor(this);
        }
    }

    /**
     * Empties the model and refreshes the value panel for the now-empty selection; the sync-output
     * sets and stored step fields are left as they were.
     */
    public void clearPanel() {
        clearParamsTable();
        tableSelectionChangedCb(paramsTable);
    }

    /**
     * Only rows flagged shouldBeUpdated are sent. A conversion error from convertValue, such as
     * NumberFormatException for the text abc in an int field, propagates before DialogHelper is
     * called. ignoreErrors is the opposite of the requireMissingParams flag given to
     * populatePanel.
     */
    public void finishStepInst() throws Exception {
        try {
            WindowUtil.startWaitCursor(this);
            Map outputs = constructOutputParamsMapsFromTable();
            boolean ignoreErrors = !m_RequireMissingParams;
            DialogHelper.forceFinishStepInstById(m_StepInstObjid, m_FaultId, outputs, ignoreErrors, m_ExecDomain);
        } finally {
            WindowUtil.stopWaitCursor(this);
        }
    }

    private Map constructOutputParamsMapsFromTable() {
        Map outputs = new HashMap();
        // Rows are read from the unsorted model, so the passback and the value cell at index i
        // belong to the same row whatever the current sort.
        SimpleTableModel model = (SimpleTableModel) sortedTableModel.getTableModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            FieldWrapper field = (FieldWrapper) model.getRowPassback(i);
            if (field.shouldBeUpdated) {
                String name = field.field.getName();
                String stringValue = (String) model.getValueAt(i, valueIdx);
                Object value;
                // The stored cell value may be null when a row with no stored value was never
                // edited. updateRowCb never writes null, and an empty text is shown as the msg 443
                // marker.
                if (msg.get(443).equals(stringValue)) {
                    value = "";
                } else if (stringValue == null || stringValue.equals("null")) {
                    value = null;
                } else {
                    value = convertValue(stringValue, field.field.getValueType());
                }
                // Two rows with the same parameter name overwrite each other, and the later model
                // row wins.
                outputs.put(name, value);

            }
        }
        return outputs;
    }

    private void clearParamsTable() {
        ((SimpleTableModel) sortedTableModel.getTableModel()).clear();
    }

    /**
     * Clears and refills the model. Each row carries its FieldWrapper as passback so its flags can
     * be found again by model index, and creating the wrappers also adds them to the sync-output
     * sets.
     */
    private void fillParamsTable(FieldVo[] paramVos) {
        SimpleTableModel tableModel = (SimpleTableModel) sortedTableModel.getTableModel();
        tableModel.clear();
        if (paramVos == null || paramVos.length == 0) {
            return;
        }
        for (int i = 0; i < paramVos.length; i++) {
            FieldWrapper field = new FieldWrapper(paramVos[i]);
            // Must match the colNames order. The value cell starts as the wrapper's display value,
            // so an empty stored value appears as the msg 443 marker.
            Object[] rowData = new Object[]{field.getName(), field.getType(), field.getPath(), field.getExpr(),
                                            field.getValue()};
            tableModel.addRow(rowData, field);
        }
    }

    private void initParamsTable() {
        // TableSorter wraps the SimpleTableModel and sorts from the header. The table shows view
        // rows, so code that reaches row passbacks must map a view index through modelIndex.
        SimpleTableModel simpleModel = new SimpleTableModel(colNames, (Object[][]) null);
        sortedTableModel = new TableSorter(simpleModel, paramsTable.getTableHeader());
        paramsTable.setModel(sortedTableModel);
        paramsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        paramsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        paramsTable.getSelectionModel().addListSelectionListener(new
                                                                         ListSelectionListener() {
                                                                             // Listens to the list
                                                                             public void valueChanged(ListSelectionEvent
                                                                                                              e) {
                                                                                 // Events fired while the selection is still
                                                                                 // adjusting, such as during a drag, are skipped, so
                                                                                 // the value panel refreshes once per settled
                                                                                 // selection.
                                                                                 if(!e.getValueIsAdjusting()) {
                                                                                     tableSelectionChangedCb(paramsTable);
                                                                                 }
                                                                             }
                                                                         });
    }

    /**
     * Reads the value from the view using the view index, but the flags from the wrapper found by
     * model index. The checkbox can be toggled only for updatable rows not forced by
     * mustBeUpdated, and the value panel is editable only while shouldBeUpdated is set. With no
     * selection, everything is disabled and cleared.
     */
    void tableSelectionChangedCb(JTable table) {
        String value = null;
        boolean editable = false;
        if (table.getSelectedRow() != -1) {
            int rowIndex = table.getSelectedRow();
            value = (String) table.getValueAt(rowIndex, valueIdx);
            // getFieldWrapper indexes the unsorted model, while getSelectedRow is a view index,
            // so the view index is converted to a model index first.
            FieldWrapper field = getFieldWrapper(sortedTableModel.modelIndex(rowIndex));
            editable = field.shouldBeUpdated;
            updateCheckBox.setEnabled(field.canBeUpdated && !field.mustBeUpdated);
            updateCheckBox.setSelected(field.shouldBeUpdated);
        } else {
            updateCheckBox.setEnabled(false);
            updateCheckBox.setSelected(false);
        }

        setValuePanel(editable, value);
    }

    /**
     * Choosing null clears the text, and the resulting document event already runs updateRowCb
     * with the null button selected. The explicit call still writes "null" when the text was
     * already empty and no event fired.
     */
    void nullRadioBut_actionPerformed(ActionEvent e) {
        if (nullRadioBut.isSelected()) {
            valueTxtArea.setText("");
            valueTxtArea.setEnabled(false);
            valueTxtArea.setEditable(false);
            valueTxtArea.setBackground(MainFrame.odd);
        } else {
            valueTxtArea.setEnabled(true);
            valueTxtArea.setBackground(MainFrame.even);
            valueTxtArea.setEditable(true);
        }
        updateRowCb();
    }

    /**
     * After switching from null the text area is empty, so updateRowCb stores the msg 443 marker
     * until the user types.
     */
    void txtRadioBut_actionPerformed(ActionEvent e) {
        if (txtRadioBut.isSelected()) {
            valueTxtArea.setEnabled(true);
            valueTxtArea.setEditable(true);
            valueTxtArea.setBackground(MainFrame.even);
        } else {
            valueTxtArea.setEnabled(false);
            valueTxtArea.setEditable(false);
            valueTxtArea.setBackground(MainFrame.odd);
        }
        updateRowCb();
    }

    /**
     * Toggles the selected row's update flag and rebuilds the value panel from the cell.
     * Unchecking then writes back the FieldVo value (the marker if empty), discarding edits in
     * this row. For a synchronous output, the new flag is copied to every row in m_SyncOutputs;
     * only their flags change, not their cells.
     */
    void updateCheckBox_actionPerformed(ActionEvent e) {
        int rowIndex = paramsTable.getSelectedRow();
        if (rowIndex > -1) {
            FieldWrapper field = getFieldWrapper(sortedTableModel.modelIndex(rowIndex));
            field.shouldBeUpdated = updateCheckBox.isSelected();
            String value = (String) paramsTable.getValueAt(rowIndex, valueIdx);
            // When enabling, the setText calls inside setValuePanel reach updateRowCb but leave
            // the cell holding the value it already had.
            setValuePanel(field.shouldBeUpdated, value);

            if (!field.shouldBeUpdated) {
                // restore original state
                paramsTable.setValueAt(field.getValue(), rowIndex, valueIdx);
            }
            if (field.field.getType() == FieldType.outputCN) {
                setSameSelectionForAllSyncOutputs(field);
            }
        }
    }

    /**
     * Writes the text area into the selected view row. Empty text becomes the msg 443 marker, so
     * no cell is ever set to "", and the null button writes the literal "null"; typed text reading
     * null is therefore stored the same way. With no row or no button selected, nothing is
     * written.
     */
    private void updateRowCb() {
        if (paramsTable.getSelectedRow() > -1) {
            if (txtRadioBut.isSelected()) {
                String txtValue = valueTxtArea.getText();
                if ("".equals(txtValue)) {
                    paramsTable.setValueAt(msg.get(443), paramsTable.getSelectedRow(), valueIdx);
                } else {
                    paramsTable.setValueAt(txtValue, paramsTable.getSelectedRow(), valueIdx);
                }
            } else if (nullRadioBut.isSelected()) {
                paramsTable.setValueAt("null", paramsTable.getSelectedRow(), valueIdx);
            }
        }
    }

    public String getStepInstName() {
        return m_StepInstName;
    }

    public String getStepInstObjid() {
        return m_StepInstObjid;
    }

    public String getExecDomain() {
        return m_ExecDomain;
    }

    /**
     * Each document change, whether typed or set by code, copies the whole text into the selected
     * row at once; there is no separate apply step.
     */
    public void removeUpdate(DocumentEvent e) {
        updateRowCb();
    }

    public void changedUpdate(DocumentEvent e) {
        updateRowCb();
    }

    public void insertUpdate(DocumentEvent e) {
        updateRowCb();
    }

    /**
     * Forwards the null radio button's action to the panel; the two adapters below do the same for
     * their controls.
     */
    class ServiceParamsPanel_nullRadioBut_actionAdapter implements ActionListener {
        ServiceParamsGenericPanel adaptee;

        ServiceParamsPanel_nullRadioBut_actionAdapter(ServiceParamsGenericPanel adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.nullRadioBut_actionPerformed(e);
        }
    }

    class ServiceParamsPanel_txtRadioBut_actionAdapter implements ActionListener {
        ServiceParamsGenericPanel adaptee;

        ServiceParamsPanel_txtRadioBut_actionAdapter(ServiceParamsGenericPanel adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.txtRadioBut_actionPerformed(e);
        }
    }

    class ServiceParamsPanel_updateCheckBox_actionAdapter implements ActionListener {
        ServiceParamsGenericPanel adaptee;

        ServiceParamsPanel_updateCheckBox_actionAdapter(ServiceParamsGenericPanel adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.updateCheckBox_actionPerformed(e);
        }
    }

    /**
     * When enabled, there are three cases. "null" selects the null button and leaves an empty,
     * disabled text area. The msg 443 marker selects the text button with empty text. Anything
     * else, including a null value, selects the text button and shows the text. When disabled, the
     * buttons and text area are turned off and cleared.
     */
    private void setValuePanel(boolean enabled, String value) {
        if (enabled) {
            valueTxtArea.setBackground(MainFrame.even);
            valueTxtArea.setEnabled(true);
            valueTxtArea.setEditable(true);
            nullRadioBut.setEnabled(true);
            txtRadioBut.setEnabled(true);
            if ("null".equals(value)) {
                nullRadioBut.setSelected(true);
                valueTxtArea.setText("");
                valueTxtArea.setEnabled(false);
                valueTxtArea.setEditable(false);
                valueTxtArea.setBackground(MainFrame.odd);
            } else if (msg.get(443).equals(value)) {
                valueTxtArea.setText("");
                txtRadioBut.setSelected(true);
            } else {
                txtRadioBut.setSelected(true);
                valueTxtArea.setText(value);
            }
        } else {
            valueTxtArea.setBackground(MainFrame.odd);
            valueTxtArea.setEnabled(false);
            valueTxtArea.setEditable(false);
            nullRadioBut.setEnabled(false);
            txtRadioBut.setEnabled(false);
            nullRadioBut.setSelected(false);
            txtRadioBut.setSelected(false);
            valueTxtArea.setText("");
        }
    }

    /**
     * Row passback holding a FieldVo and its update flags. Rows whose decoded path and expression
     * are both empty show the msg 180 text as expression and are not marked updatable. Output and
     * asynchronous output rows are updatable; they are forced only when missing parameters are
     * required and the status is notMappedCN, and pre-selected unless the status is mappedCN. For
     * example, a doubtful outputCN gets canBeUpdated and shouldBeUpdated true, mustBeUpdated
     * false, and joins m_SyncOutputs and m_DoubtfulSyncOutputs.
     */
    private class FieldWrapper {
        FieldVo field;
        String path;
        String expr;
        boolean canBeUpdated = false;
        boolean shouldBeUpdated = false;
        boolean mustBeUpdated = false;

        public FieldWrapper(FieldVo field) {
            this.field = field;
            expr = FieldVo.decodeExpression(field.getExpr());
            path = FieldVo.decodeExpression(field.getPath());
            // Both decoded results are compared with equals, so decodeExpression must return a
            // non-null string here.
            if (expr.equals("") && path.equals("")) {
                expr = msg.get(180);
            } else {
                FieldType type = field.getType();
                if (type == FieldType.outputCN || type == FieldType.asyncOutputCN) {
                    canBeUpdated = true;
                    MappingStatus mappingStatus = field.getMappingStatus();
                    mustBeUpdated = m_RequireMissingParams && mappingStatus == MappingStatus.notMappedCN;
                    shouldBeUpdated = mappingStatus != MappingStatus.mappedCN;
                    if (type == FieldType.outputCN) {
                        m_SyncOutputs.add(this);
                        // Only synchronous outputs are classified; asynchronous ones keep the
                        // flags set above and are never linked to other rows. Any status other
                        // than the three handled constants throws, which aborts populatePanel.
                        switch (mappingStatus.value) {
                        case MappingStatus.mappedEnumValCN: // mapped
                            m_MappedSyncOutputs.add(this);
                            break;
                        case MappingStatus.notMappedEnumValCN: // not mapped
                            m_UnmappedSyncOutputs.add(this);
                            break;
                        case MappingStatus.doubtfulEnumValCN: // doubtful
                            m_DoubtfulSyncOutputs.add(this);
                            break;
                        default:
                            throw new EpiIllegalStateException("unkown MappingStatus" + mappingStatus);
                        }
                    }
                }
            }
        }

        public String getName() {
            return field.getName();
        }

        /**
         * An empty stored value is shown as the msg 443 marker, matching what updateRowCb writes
         * for empty text; a null value stays null.
         */
        public String getValue() {
            String value = field.getValue();
            return "".equals(value) ? msg.get(443) : value;
        }

        public String getType() {
            return field.getType().toString();
        }

        public String getPath() {
            return path;
        }

        public String getExpr() {
            return expr;
        }
    }

    /**
     * Takes a model index, not a view index; callers convert with sortedTableModel.modelIndex
     * first.
     */
    private FieldWrapper getFieldWrapper(int rowIndex) {
        SimpleTableModel model = (SimpleTableModel) sortedTableModel.getTableModel();
        return (FieldWrapper) model.getRowPassback(rowIndex);
    }

    /**
     * Aligns synchronous outputs after loading. If any is unmapped, every mapped and doubtful one
     * is pre-selected, and forced when missing parameters are required. For example, one unmapped
     * plus two mapped outputs leaves all three checked, and with requireMissingParams true none of
     * their checkboxes can be cleared. If none is unmapped but one is doubtful, mapped outputs are
     * pre-selected but stay optional. The table is not redrawn; the flags take effect on the next
     * selection.
     */
    private void setSameOptionsForAllSyncOutputs() {
        if (!m_UnmappedSyncOutputs.isEmpty()) {
            // force doubtful and mapped outputs to be updated as well
            Set others = new HashSet(m_DoubtfulSyncOutputs);
            others.addAll(m_MappedSyncOutputs);
            for (Iterator i = others.iterator(); i.hasNext(); ) {
                FieldWrapper field = (FieldWrapper) i.next();
                field.mustBeUpdated = m_RequireMissingParams;
                field.shouldBeUpdated = true;
            }
        } else if (!m_DoubtfulSyncOutputs.isEmpty()) {
            // clear forced option for mapped, leave doubtful as 'can be updated'
            for (Iterator i = m_MappedSyncOutputs.iterator(); i.hasNext(); ) {
                FieldWrapper field = (FieldWrapper) i.next();
                field.mustBeUpdated = false;
                field.shouldBeUpdated = true;
            }
        }
    }

    /**
     * Copies the toggled row's shouldBeUpdated to every synchronous output, including the toggled
     * row itself; for example, checking one of three outputs checks all three.
     */
    private void setSameSelectionForAllSyncOutputs(FieldWrapper field) {
        // leave forced for all as is, only update shouldBeUpdated
        for (Iterator i = m_SyncOutputs.iterator(); i.hasNext(); ) {
            FieldWrapper fw = (FieldWrapper) i.next();
            fw.shouldBeUpdated = field.shouldBeUpdated;
        }
    }

    /**
     * Looks up valueType in converters first, and an exception from a converter, such as
     * NumberFormatException, is not caught here. Otherwise valueType is treated as a class name,
     * and its public static valueOf(String) is used when that returns the class or a subclass, as
     * for an enum class. Any reflection failure, or a null valueType, returns the text unchanged.
     */
    private static Object convertValue(String stringValue, String valueType) {
        if (valueType != null) {
            ValueConverter vc = (ValueConverter) converters.get(valueType);
            if (vc != null) {
                return vc.getValue(stringValue);
            } else {
                try {
                    Class cls = Class.forName(valueType);
                    Method m = cls.getMethod("valueOf", new Class[]{String.class});
                    if (Modifier.isStatic(m.getModifiers()) && cls.isAssignableFrom(m.getReturnType())) {
                        Object val = m.invoke(null, new Object[]{stringValue});
                        return val;
                    }

                } catch (Exception e) {
                    // try to return the original scalar value instead of failure
                }

            }
        }
        return stringValue;
    }

    /**
     * Turns cell text into the typed value for one value-type name; the instances below are
     * registered in converters.
     */
    private interface ValueConverter {
        Object getValue(String stringValue);
    }

    private static final ValueConverter stringConverterCN = new ValueConverter() {
        public Object getValue(String stringValue) {
            return stringValue;
        }
    };

    /**
     * Boolean.valueOf yields true only for "true" in any letter case; other text, such as "yes",
     * gives false rather than an error.
     */
    private static final ValueConverter booleanConverterCN = new ValueConverter() {
        public Object getValue(String stringValue) {
            return Boolean.valueOf(stringValue);
        }
    };

    /**
     * Byte.valueOf accepts only -128 to 127, so 200 throws NumberFormatException.
     */
    private static final ValueConverter byteConverterCN = new ValueConverter() {
        public Object getValue(String stringValue) {
            return Byte.valueOf(stringValue);
        }
    };

    private static final ValueConverter shortConverterCN = new ValueConverter() {
        public Object getValue(String stringValue) {
            return Short.valueOf(stringValue);
        }
    };

    /**
     * Text outside the int range, such as 2147483648, throws NumberFormatException.
     */
    private static final ValueConverter intConverterCN = new ValueConverter() {
        public Object getValue(String stringValue) {
            return Integer.valueOf(stringValue);
        }
    };

    private static final ValueConverter longConverterCN = new ValueConverter() {
        public Object getValue(String stringValue) {
            return Long.valueOf(stringValue);
        }
    };

    private static final ValueConverter floatConverterCN = new ValueConverter() {
        public Object getValue(String stringValue) {
            return Float.valueOf(stringValue);
        }
    };

    private static final ValueConverter doubleConverterCN = new ValueConverter() {
        public Object getValue(String stringValue) {
            return Double.valueOf(stringValue);
        }
    };


    /**
     * Text of any length other than one throws, as for "ab"; "a" becomes the Character a.
     */
    private static final ValueConverter charConverterCN = new ValueConverter() {
        public Object getValue(String stringValue) {
            if (stringValue.length() != 1) {
                throw new EpiIllegalArgumentException(Msg.def.get(90, stringValue));
            }
            return new Character(stringValue.charAt(0));
        }
    };

    /**
     * Parsing is left to DialogHelper.parseDate, whose result also feeds the calendar converter.
     */
    private static final ValueConverter dateConverterCN = new ValueConverter() {
        public Object getValue(String stringValue) {
            return DialogHelper.parseDate(stringValue);
        }
    };

    /**
     * Accepts the same text as the date converter; the Calendar from Calendar.getInstance uses the
     * default time zone and locale.
     */
    private static final ValueConverter calendarConverterCN = new ValueConverter() {
        public Object getValue(String stringValue) {
            Date date = (Date) dateConverterCN.getValue(stringValue);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal;
        }
    };

    /**
     * Keys are matched against FieldVo.getValueType in lowercase, capitalized and fully qualified
     * forms; for example, int, integer, Integer and java.lang.Integer all select the same
     * converter. The static block below runs after the converter fields declared above, so no
     * stored value is null.
     */
    private static final Map converters = new HashMap();

    static {
        converters.put("string", stringConverterCN);
        converters.put("String", stringConverterCN);
        converters.put(String.class.getName(), stringConverterCN);

        converters.put("boolean", booleanConverterCN);
        converters.put("Boolean", booleanConverterCN);
        converters.put(Boolean.class.getName(), booleanConverterCN);

        converters.put("byte", byteConverterCN);
        converters.put("Byte", byteConverterCN);
        converters.put(Byte.class.getName(), byteConverterCN);

        converters.put("short", shortConverterCN);
        converters.put("Short", shortConverterCN);
        converters.put(Short.class.getName(), shortConverterCN);

        converters.put("int", intConverterCN);
        converters.put("integer", intConverterCN);
        converters.put("Integer", intConverterCN);
        converters.put(Integer.class.getName(), intConverterCN);

        converters.put("long", longConverterCN);
        converters.put("Long", longConverterCN);
        converters.put(Long.class.getName(), longConverterCN);

        converters.put("float", floatConverterCN);
        converters.put("Float", floatConverterCN);
        converters.put(Float.class.getName(), floatConverterCN);

        converters.put("double", doubleConverterCN);
        converters.put("Double", doubleConverterCN);
        converters.put(Double.class.getName(), doubleConverterCN);

        converters.put("char", charConverterCN);
        converters.put("Char", charConverterCN);
        converters.put("character", charConverterCN);
        converters.put("Character", charConverterCN);
        converters.put(Character.class.getName(), charConverterCN);

        converters.put("date", dateConverterCN);
        converters.put("Date", dateConverterCN);
        converters.put(Date.class.getName(), dateConverterCN);

        converters.put("calendar", calendarConverterCN);
        converters.put("Calendar", calendarConverterCN);
        converters.put(Calendar.class.getName(), calendarConverterCN);
    }

}
