/*
 * Shows the activity log of a process instance in one sortable table inside a titled panel. The
 * constructor keeps the instance node and builds the layout and an empty table model. refreshTable
 * later fetches the log entries for that node, and populateTable writes one row per entry into the
 * SimpleTableModel behind the table's TableSorter and attaches each entry as its row's passback.
 * Errors while building the layout or fetching the log are shown in error dialogs and are not
 * thrown.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.valueobject.ActivityLogEntryVo;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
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

public class ProcInstActivityLogPanel extends JPanel
{
    static final long serialVersionUID = 1;
    static DynamicLocalMsg msg = Msg.def;

    /**
     * Header for the four cells populateTable puts in each row: name, formatted creation date,
     * user name and additional info.
     */
    public static String[] colNames = { msg.get(280), msg.get(283), msg.get(284), msg.get(281) };

    JPanel jPanel1 = new JPanel();

    JPanel jPanel2 = new JPanel();

    JScrollPane jScrollPane1 = new JScrollPane();

    /**
     * The instance whose log is loaded; refreshTable reads its objid and exec domain.
     */
    ProcInstTreeNode topInstanceNode = null;

    TitledBorder border = null;

    JTable activityTable = new JTable()
    {
        static final long serialVersionUID = 1;

        // The renderer is shared across cells, so its background is reset on each call: odd view
        // rows get MainFrame.odd and even rows get MainFrame.even.
        public TableCellRenderer getCellRenderer(int row, int column)
        {
            JLabel label = (JLabel) super.getCellRenderer(row, column);
            if ((row % 2) == 1) label.setBackground(MainFrame.odd);
            else
                label.setBackground(MainFrame.even);
            return (TableCellRenderer) label;
        }
    };

    TableSorter activitySortedTableModel = null;

    GridBagLayout gridBagLayout1 = new GridBagLayout();

    GridBagLayout gridBagLayout2 = new GridBagLayout();

    JScrollPane jScrollPane2 = new JScrollPane();

    GridBagLayout gridBagLayout3 = new GridBagLayout();

    public ProcInstActivityLogPanel(ProcInstTreeNode topInstanceNode)
    {
        try
        {
            this.topInstanceNode = topInstanceNode;
            jbInit();
        }
        catch (Exception ex)
        {
            // A failure while building the layout is shown to the user, and the constructor still
            // returns a panel.
            DialogException dlge = new DialogException(msg.get(179, msg.get(279)), ex, 179);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
    }

    void jbInit() throws Exception
    {
        setLayout(gridBagLayout3);
        jPanel1.setLayout(gridBagLayout1);
        border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg.get(282),
                TitledBorder.DEFAULT_POSITION, TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
        jScrollPane1.getViewport().add(activityTable, null);
        jPanel1.setPreferredSize(new Dimension(200, 150));
        jPanel1.setBorder(border);
        add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        jPanel1.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.25, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // jPanel2 gets no components here. It sits in grid row 2 with weighty 0.5 against
        // jPanel1's 1.0, so extra height is split two to one in favour of the log table.
        add(jPanel2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.5, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        initTable();
    }

    public void refreshTable()
    {
        // Starts empty so that when the fetch fails, populateTable still runs and leaves the table
        // with no rows.
        ActivityLogEntryVo[] logEntries = new ActivityLogEntryVo[0];
        try
        {
            WindowUtil.startWaitCursor(this);
            logEntries = DialogHelper.getActivityLogByProcInstId(topInstanceNode.getObjid(), topInstanceNode
                    .getExecDomain());
        }
        catch (Exception e)
        {
            DialogException dlge = new DialogException(msg.get(278), e, 278);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
        finally
        {
            WindowUtil.stopWaitCursor(this);
        }
        // Runs outside the try, after the wait cursor has been restored.
        populateTable(logEntries, activityTable);
    }

    private void populateTable(ActivityLogEntryVo[] logEntries, JTable table)
    {
        Object[][] data = new Object[logEntries.length][colNames.length];
        for (int i = 0; i < logEntries.length; i++)
        {
            Object[] rowdata = { logEntries[i].getName(), DialogHelper.formatDate(logEntries[i].getCreateDate()),
                    logEntries[i].getUserName(), logEntries[i].getAdditionalInfo() };
            data[i] = rowdata;
        }
        // Reaches the SimpleTableModel through the TableSorter installed by initTable, so
        // initTable must have run first.
        SimpleTableModel simpleModel = (SimpleTableModel) ((TableSorter) table.getModel()).getTableModel();
        simpleModel.fillData(data);
        // Passbacks are set after fillData, with row i pointing at entry i.
        for (int i = 0; i < logEntries.length; i++)
            simpleModel.setRowPassback(i, logEntries[i]);
        // After a fill, column resizing switches from spreading over all columns to only the
        // columns after the one being dragged.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    }

    private void initTable() throws Exception
    {
        // The model starts with no rows, and the sorter is tied to the table header so clicking a
        // header sorts the view.
        SimpleTableModel activitySimpleModel = new SimpleTableModel(colNames, (Object[][]) null);
        activitySortedTableModel = new TableSorter(activitySimpleModel, activityTable.getTableHeader());
        activityTable.setModel(activitySortedTableModel);
        activityTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        activityTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
}
