/*
 * Panel that lists name and value pairs, loaded by DialogHelper.getFlexAttrsByInstId, in a
 * sortable two-column table inside a titled border. jbInit lays out the panel and ends with
 * initTable, which wraps the shared SimpleTableModel in a TableSorter bound to the table header;
 * populateTable depends on that wrapping. refreshTable loads entries for an object id, table name
 * and execution domain, and clearTable empties the same model. Rows alternate between the
 * MainFrame odd and even background colors.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.valueobject.FlexAttrVo;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.SimpleTableModel;
import mellano.epi.common.ui.TableSorter;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;

public class InstanceFlexAttrsPanel extends JPanel
{
    static final long serialVersionUID = 1L;

    static DynamicLocalMsg msg = Msg.def;

    /**
     * populateTable fills column 0 with each entry's name and column 1 with its value.
     */
    public static String colNames[] = new String[] { msg.get(136), msg.get(137) };

    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    String m_Objid;
    String m_ExecDomain;
    String m_TableName;
    TitledBorder border = null;
    /**
     * The override relies on the default renderer being a JLabel; because one renderer instance
     * serves many cells, the background is set on every call from the view row's parity, so row 0
     * gets even and row 1 gets odd.
     */
    JTable attrsTable = new JTable() {
        static final long serialVersionUID = 1L;
        public TableCellRenderer getCellRenderer(int row, int column) {
            JLabel label = (JLabel)super.getCellRenderer(row, column);
            if(row % 2 == 1)
              label.setBackground(MainFrame.odd);
            else
              label.setBackground(MainFrame.even);
            return (TableCellRenderer)label;
        }
    };

    TableSorter flexAttrsSortedTableModel = null;
    SimpleTableModel attrSimpleModel = new SimpleTableModel(colNames, (Object[][])null);
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JScrollPane jScrollPane2 = new JScrollPane();
    GridBagLayout gridBagLayout3 = new GridBagLayout();

    public InstanceFlexAttrsPanel() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            DialogException dlge = new DialogException(msg.get(179, ((DetailsFrame)getParent().getParent()).getTitle()), ex, 179);
            ErrorPanel.createErrorDialog((Frame)WindowUtil.getWindow(this), dlge);
        }
    }

    void jbInit() throws Exception {
       this.setLayout(gridBagLayout3);
        jPanel1.setLayout(gridBagLayout1);
        border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),msg.get(135), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
        jScrollPane1.getViewport().add(attrsTable, null);
        jPanel1.setPreferredSize(new Dimension(200, 150));
        jPanel1.setBorder(border);
        this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        jPanel1.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.25
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.add(jPanel2,   new GridBagConstraints(0, 2, 1, 1, 1.0, 0.5
                ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
       // initTable must run before any refreshTable call, because populateTable casts the table
       // model to TableSorter.
       initTable();
    }

    public void refreshTable(String objid, String tableName, String execDomain) {
        FlexAttrVo[] attrEntries = new FlexAttrVo[0];
        try {
            WindowUtil.startWaitCursor(this);
            // On failure attrEntries stays an empty array, so the call below empties the table
            // instead of keeping the old rows.
            attrEntries = DialogHelper.getFlexAttrsByInstId(objid, tableName, execDomain);
        }
        catch(Exception e) {
            DialogException dlge = new DialogException(msg.get(134), e, 134);
            ErrorPanel.createErrorDialog((Frame)WindowUtil.getWindow(this), dlge);
        }
        finally {
            // Runs whether or not loading succeeded, so the cursor is restored before the table is
            // filled.
            WindowUtil.stopWaitCursor(this);
        }
        populateTable(attrEntries, attrsTable);
    }

    private void populateTable(FlexAttrVo[] attrEntries, JTable table) {
        // Each inner array allocated here is replaced below by rowdata, which has one cell per
        // column.
        Object [][] data = new Object[attrEntries.length][colNames.length];
        for(int i=0; i<attrEntries.length; i++) {
            Object rowdata[] = { attrEntries[i].getName(), attrEntries[i].getValue() };
            data[i] = rowdata;
        }
        SimpleTableModel simpleModel = (SimpleTableModel) ((TableSorter)table.getModel()).getTableModel();
        simpleModel.fillData(data);
        for(int i=0; i<attrEntries.length; i++)
            simpleModel.setRowPassback(i,attrEntries[i]);
        // After a fill, dragging a column edge resizes only the columns to its right, unlike the
        // all-columns mode set in initTable.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    }

    public void clearTable() {
        // The TableSorter installed by initTable wraps this same model, which populateTable also
        // fills.
        attrSimpleModel.clear();
        attrsTable.clearSelection();
    }

    private void initTable() throws Exception {
        // attrSimpleModel stays the underlying model; the table itself only ever sees the sorter.
        flexAttrsSortedTableModel = new TableSorter(attrSimpleModel, attrsTable.getTableHeader());
        attrsTable.setModel(flexAttrsSortedTableModel);
        attrsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        attrsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
}
