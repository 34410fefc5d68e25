/*
 * Shows the data fields of one step instance in three sortable tables stacked vertically: pre and
 * post data assignments, activity fields, and dependency fields. refreshTable fetches the FieldVo
 * array through DialogHelper. populateTables splits that array by FieldType, fills each table's
 * SimpleTableModel and attaches each FieldVo as its row's passback. Each table is a ColoredTable
 * that wraps its model in a TableSorter, colors rows from the passback and opens a cached details
 * dialog on double-click. cleanUp disposes those cached dialogs, and populateTables calls it
 * before every refill.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.valueobject.FieldType;
import mellano.bpm.monitor.valueobject.FieldVo;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.RowInfoTableModel;
import mellano.epi.common.ui.SimpleTableModel;
import mellano.epi.common.ui.TableSorter;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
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
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class PrePostAssigmentPanel extends JPanel
{
    static final long serialVersionUID = 1;
    private static final DynamicLocalMsg msg = Msg.def;
    /**
     * Header for the data-assignment table, whose rows populateTables builds as order, type text,
     * decoded path, value and decoded expression.
     */
    public static final String[] dataAssignsColNames = { msg.get(254), msg.get(252), msg.get(249), msg.get(261),
            msg.get(259) };

    /**
     * Header for the activity-field table, whose rows hold order, name, decoded path, value and
     * the satisfied flag as text.
     */
    public static final String[] actFieldsColNames = { msg.get(254), msg.get(253), msg.get(255), msg.get(261),
            msg.get(258) };

    /**
     * Header for the dependency-field table, whose six-cell rows add a required value before the
     * decoded expression.
     */
    public static final String[] depFieldsColNames = { msg.get(254), msg.get(253), msg.get(255), msg.get(261),
            msg.get(257), msg.get(256) };

    /**
     * Each table is paired with one SimpleTableModel below, and initTables wraps that model in a
     * TableSorter on the table.
     */
    private final ColoredTable dataAssignsTable = new ColoredTable();

    private final ColoredTable depFieldsTable = new ColoredTable();

    private final ColoredTable actFieldsTable = new ColoredTable();

    private final SimpleTableModel dataAssignsSimpleModel = new SimpleTableModel(dataAssignsColNames,
            (Object[][]) null);

    private final SimpleTableModel actFieldsSimpleModel = new SimpleTableModel(actFieldsColNames, (Object[][]) null);

    private final SimpleTableModel depFieldsSimpleModel = new SimpleTableModel(depFieldsColNames, (Object[][]) null);

    /**
     * Owner frame handed to each table for its details dialogs and used for the wait cursor during
     * a refresh.
     */
    private DetailsFrame parentFrame;

    /**
     * A JTable that must get its model through setRowInfoTableModel, because displayRowDetails and
     * getCellRenderer cast the installed model to TableSorter.
     */
    private static class ColoredTable extends JTable
    {
        static final long serialVersionUID = 1;

        /**
         * Details dialogs already opened, keyed by model row index, so a second double-click on
         * the same row reuses its dialog instead of building another.
         */
        private Map detailsMap = new HashMap();

        /**
         * Passed as owner to DialogHelper when a dialog is built, and stays null until
         * setParentFrame is called.
         */
        private DetailsFrame parentFrame = null;

        public ColoredTable()
        {
            setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setRowSelectionAllowed(true);
            addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // Only a left-button double-click opens details, and clicks that arrive while
                    // the selection is still adjusting are ignored.
                    if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
                        if (!getSelectionModel().getValueIsAdjusting()) displayRowDetails(getSelectedRow());
                }
            });
        }

        private void displayRowDetails(int row)
        {
            // Converts the view row to the model row, so the cache key and the data shown stay the
            // same whatever sort the header has applied.
            row = ((TableSorter) getModel()).modelIndex(row);
            Integer Row = JdkCompatibilityHelperFactory.get().makeInteger(row);
            JDialog dlg = (JDialog) detailsMap.get(Row);
            if (dlg != null)
            {
                // A cached dialog is shown again if it was closed and then raised, rather than
                // built again.
                if (!dlg.isVisible()) dlg.setVisible(true);
                dlg.toFront();
                return;
            }
            // The dialog reads from the unsorted inner model, which matches the model-row index
            // computed above.
            TableModel tableModel = ((TableSorter) getModel()).getTableModel();
            dlg = DialogHelper.displayTableRowDetailsDialog(parentFrame, msg.get(250), tableModel, row);
            detailsMap.put(Row, dlg);
        }

        public void setParentFrame(DetailsFrame frame)
        {
            parentFrame = frame;
        }

        /**
         * Hides and disposes every cached dialog and empties the cache, so the next double-click
         * builds a fresh dialog from the current rows.
         */
        public void cleanUp()
        {
            Iterator it = detailsMap.values().iterator();
            while (it.hasNext())
            {
                JDialog dlg = (JDialog) it.next();
                dlg.setVisible(false);
                dlg.dispose();
            }
            detailsMap.clear();
        }

        /**
         * Reuses the default JLabel renderer and sets its colors on each call, since that label is
         * shared across cells. Text is black when the row's passback FieldVo is satisfied and gray
         * when it is not or when there is no passback. Backgrounds alternate by view row: row 0
         * gets MainFrame.even and row 1 gets MainFrame.odd.
         */
        public TableCellRenderer getCellRenderer(int row, int column)
        {
            JLabel label = (JLabel) super.getCellRenderer(row, column);
            FieldVo vo= (FieldVo) ((TableSorter)getModel()).getRowPassback(row);
            if (vo!=null && vo.isSatisfied()) {
            	label.setForeground(Color.BLACK);
            } else {
            	label.setForeground(Color.GRAY);
            }
            if ((row % 2) == 1) label.setBackground(MainFrame.odd);
            else
                label.setBackground(MainFrame.even);
            return (TableCellRenderer) label;
        }

        /**
         * Wrapping the model in a TableSorter tied to this table's header makes header clicks sort
         * the rows, and the casts in this class rely on it.
         */
        public void setRowInfoTableModel(RowInfoTableModel dataModel)
        {
            super.setModel(new TableSorter(dataModel, getTableHeader()));
        }
    }

    public PrePostAssigmentPanel(DetailsFrame frame)
    {
        // Three equal rows hold, in order, the data assignments, the activity fields and the
        // dependency fields.
        setLayout(new GridLayout(3, 1));
        parentFrame = frame;
        TitledBorder dataAssignsBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg
                .get(247), TitledBorder.DEFAULT_POSITION, TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
        JPanel dataAssignsPanel = new JPanel(new BorderLayout());
        dataAssignsPanel.setBorder(dataAssignsBorder);
        dataAssignsPanel.setPreferredSize(new Dimension(200, 150));
        dataAssignsPanel.add(new JScrollPane(dataAssignsTable), BorderLayout.CENTER);
        
        add(dataAssignsPanel);
        TitledBorder actFieldsBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg
                .get(246), TitledBorder.DEFAULT_POSITION, TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
        JPanel actFieldsPanel = new JPanel(new BorderLayout());
        actFieldsPanel.setBorder(actFieldsBorder);
        actFieldsPanel.setPreferredSize(new Dimension(200, 150));
        actFieldsPanel.add(new JScrollPane(actFieldsTable), BorderLayout.CENTER);
        add(actFieldsPanel);
        TitledBorder depFieldsBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg
                .get(248), TitledBorder.DEFAULT_POSITION, TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
        JPanel depFieldsPanel = new JPanel(new BorderLayout());
        depFieldsPanel.setBorder(depFieldsBorder);
        depFieldsPanel.setPreferredSize(new Dimension(200, 150));
        depFieldsPanel.add(new JScrollPane(depFieldsTable), BorderLayout.CENTER);
                
        add(depFieldsPanel);

        // Models must be installed before the tables are shown or clicked, since the renderer and
        // the click handler cast the model.
        initTables();
    }

    private void initTables()
    {
        dataAssignsTable.setRowInfoTableModel(dataAssignsSimpleModel);
        dataAssignsTable.setParentFrame(parentFrame);
        actFieldsTable.setRowInfoTableModel(actFieldsSimpleModel);
        actFieldsTable.setParentFrame(parentFrame);
        depFieldsTable.setRowInfoTableModel(depFieldsSimpleModel);
        depFieldsTable.setParentFrame(parentFrame);
    }

    /**
     * Loads the fields for the given step instance and refills all three tables. If the fetch
     * fails, populateTables is not reached, the tables keep their previous rows and the error is
     * shown in a dialog. The wait cursor is cleared in finally so it does not stay on after an
     * error.
     */
    public void refreshTable(String stepInstObjid, String stepObjid, String execDomain)
    {
        FieldVo[] vos;
        try
        {
            WindowUtil.startWaitCursor(parentFrame);
            vos = DialogHelper.getStepInstDataFieldsById(stepInstObjid, stepObjid, execDomain);
            populateTables(vos);
        }
        catch (Exception e)
        {
            DialogException dlge = new DialogException(msg.get(251), e, 251);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
        finally
        {
            WindowUtil.stopWaitCursor(parentFrame);
        }
    }

    /**
     * Disposes the details dialogs of all three tables and leaves the table rows as they are.
     */
    public void cleanUp()
    {
        dataAssignsTable.cleanUp();
        actFieldsTable.cleanUp();
        depFieldsTable.cleanUp();
    }

    private void populateTables(FieldVo[] vos)
    {
        int actFieldsSize = 0;
        int depFieldsSize = 0;
        int dataAssignsSize = 0;
        int actFieldsOrder = 0;
        int depFieldsOrder = 0;
        int dataAssignsOrder = 0;
        // Cached dialogs are keyed by row index and would show the old rows after the refill, so
        // they are disposed first.
        cleanUp();
        // The first pass only counts rows per table so the arrays below are sized exactly. preCN
        // and postCN both go to the data-assignment table, and a FieldVo of any other type ends up
        // in none of the three.
        for (int i = 0; i < vos.length; i++)
        {
            if (vos[i].getType() == FieldType.preCN || vos[i].getType() == FieldType.postCN)
                dataAssignsSize++;
            else if (vos[i].getType() == FieldType.actFieldCN)
                actFieldsSize++;
            else if (vos[i].getType() == FieldType.depFieldCN)
                depFieldsSize++;
        }
        Object[][] dataAssignsData = new Object[dataAssignsSize][dataAssignsColNames.length];
        Object[][] depFieldsData = new Object[depFieldsSize][depFieldsColNames.length];
        Object[][] actFieldsData = new Object[actFieldsSize][actFieldsColNames.length];
        // The second pass builds rows in input order, and the first cell is the row's ordinal
        // within its own table as text. For types [preCN, actFieldCN, postCN] the data-assignment
        // table gets rows "0" and "1" and the activity table gets row "0".
        for (int i = 0; i < vos.length; i++)
        {
            if (vos[i].getType() == FieldType.preCN || vos[i].getType() == FieldType.postCN)
            {
                // The type's text fills the second cell, so pre and post entries can be told apart
                // in the shared table.
                Object[] rowdata = { String.valueOf(dataAssignsOrder), vos[i].getType().toString(),
                        FieldVo.decodeExpression(vos[i].getPath()), vos[i].getValue(),
                        FieldVo.decodeExpression(vos[i].getExpr()) };
                dataAssignsData[dataAssignsOrder++] = rowdata;
            }
            else if (vos[i].getType() == FieldType.actFieldCN)
            {
                Object[] rowdata = { String.valueOf(actFieldsOrder), vos[i].getName(),
                        FieldVo.decodeExpression(vos[i].getPath()), vos[i].getValue(),
                        String.valueOf(vos[i].isSatisfied())};
                actFieldsData[actFieldsOrder++] = rowdata;
            }
            else if (vos[i].getType() == FieldType.depFieldCN)
            {
                Object[] rowdata = { String.valueOf(depFieldsOrder), vos[i].getName(),
                        FieldVo.decodeExpression(vos[i].getPath()), vos[i].getValue(), vos[i].getReqValue(),
                        FieldVo.decodeExpression(vos[i].getExpr()) };
                depFieldsData[depFieldsOrder++] = rowdata;
            }
        }
        dataAssignsSimpleModel.fillData(dataAssignsData);
        actFieldsSimpleModel.fillData(actFieldsData);
        depFieldsSimpleModel.fillData(depFieldsData);
        // The counters restart so this third pass walks vos in the same order and attaches each
        // FieldVo to the row index its data went to. Passbacks are set after fillData so they
        // match the newly filled rows.
        actFieldsOrder = 0;
        depFieldsOrder = 0;
        dataAssignsOrder = 0;
        for (int i = 0; i < vos.length; i++)
        {
            if (vos[i].getType() == FieldType.preCN || vos[i].getType() == FieldType.postCN)
                dataAssignsSimpleModel.setRowPassback(dataAssignsOrder++, vos[i]);
            else if (vos[i].getType() == FieldType.actFieldCN)
                actFieldsSimpleModel.setRowPassback(actFieldsOrder++, vos[i]);
            else if (vos[i].getType() == FieldType.depFieldCN)
                depFieldsSimpleModel.setRowPassback(depFieldsOrder++, vos[i]);
        }
    }
}
