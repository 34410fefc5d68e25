/*
 * Builds a Swing form that lists step instances chosen by a filter and lets an administrator mark,
 * unmark, rerun or finish them. showRecoveryForm creates the panel, wraps it in a BasePanel and a
 * frame, and calls loadFilters to fill the filter combo. The List button leads to listCb, which
 * queries with the selected filter and package into stepInstVos. fillTable then copies those rows
 * into simpleModel, with each value object kept as its row passback. Selection changes call
 * selectionChangedCb, which enables the action buttons. Run, finish and rerun actions end by
 * listing again, and filter edits end by reloading the filters.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.StepType;
import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.DbHelper;
import mellano.bpm.monitor.MonitorPrefSection;
import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.valueobject.RecoveryStepInstGridVo;
import mellano.epi.common.ui.BasePanel;
import mellano.epi.common.ui.CommonInputPanel;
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
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * The recovery form: lists step instances that need attention (in error, overdue, all of them or
 * those marked for rerun, or by a filter of the user's own), and lets an administrator mark or
 * unmark them for rerun, rerun the marked ones, or rerun or finish a single one.
 */
public class RecoveryFormPanel extends CommonInputPanel implements ActionListener
{
    static final long serialVersionUID = 1L;
    /**
     * Shared message source; every label, tooltip and error text on the form is fetched from it by
     * number.
     */
    static DynamicLocalMsg msg = Msg.def;

    /** Columns of the step instance grid, also used by the filter builder's Run. */
    public static String[] colNames = { msg.get(368), msg.get(369), msg.get(381), msg.get(377),
                                        msg.get(379), msg.get(376), msg.get(375), msg.get(366) };

    /**
     * Action commands that actionPerformed dispatches on, so each button must be given one through
     * initButton or setActionCommand.
     */
    static final String LIST_CMD = "List";
    static final String MARK_CMD = "Mark";
    static final String UNMARK_CMD = "UnMark";
    static final String RERUN_MARKED_CMD = "RerunMarked";
    static final String RUN_CMD = "Run";
    static final String FINISH_CMD = "Finish";
    static final String NEW_FILTER_CMD = "NewFilter";
    static final String EDIT_FILTER_CMD = "EditFilter";
    static final String DELETE_FILTER_CMD = "DeleteFilter";
    static final String CLOSE_CMD = "Close";

    /**
     * Icons are loaded once per class and shared by every instance of the form.
     */
    private static ImageIcon newFilterIcon = IconMgr.getIconByName("attr_16.png");
    private static ImageIcon editFilterIcon = IconMgr.getIconByName("edit_16.png");
    private static ImageIcon deleteFilterIcon = IconMgr.getIconByName("minus_sign_16.png");

    /** The one open recovery form, if any. */
    private static MonitorBaseFrame recoveryFrame = null;

    /**
     * Rows from the last listing. It is never null, starts empty and is replaced as a whole by
     * listCb, so fillTable can always size its array from it.
     */
    private RecoveryStepInstGridVo[] stepInstVos = new RecoveryStepInstGridVo[0];

    private JPanel filterPanel = new JPanel(new GridBagLayout());
    private JLabel filterLbl = new JLabel();
    private JComboBox filterCombo = new JComboBox();
    private JComboBox packageCombo = new JComboBox();
    private JButton newFilterBut = new JButton();
    private JButton editFilterBut = new JButton();
    private JButton deleteFilterBut = new JButton();
    private JButton listBut = new JButton();

    private JPanel stepInstsPanel = new JPanel(new BorderLayout());
    /**
     * Holds the rows in model order, each with its value object as passback; markCb reads and
     * writes it by model index, while the table shows it through the sorter.
     */
    private SimpleTableModel simpleModel = new SimpleTableModel(colNames, (Object[][]) null);
    private JTable stepInstsTable = new JTable() {
        static final long serialVersionUID = 1L;

        public TableCellRenderer getCellRenderer(int row, int column) {
            JLabel label = (JLabel) super.getCellRenderer(row, column);
            // Stripes rows by view index: rows 0, 2, 4 get the even colour and rows 1, 3, 5 the
            // odd one. The cast requires each column's renderer to be a JLabel; any other renderer
            // would throw ClassCastException.
            if (row % 2 == 1)
                label.setBackground(MainFrame.odd);
            else
                label.setBackground(MainFrame.even);
            return (TableCellRenderer) label;
        }
    };
    /**
     * The sorter wraps simpleModel and listens on the table header, so view rows can differ from
     * model rows once a column is sorted.
     */
    private TableSorter sortedTableModel = new TableSorter(simpleModel, stepInstsTable.getTableHeader());

    private JPanel stepInfoPanel = new JPanel(new GridBagLayout());
    private JLabel stepNameLbl = new JLabel();
    private JTextField stepNameTxtField = new JTextField();
    private JLabel stepTypeLbl = new JLabel();
    private JTextField stepTypeTxtField = new JTextField();

    /**
     * One row with any number of columns and a 5-pixel gap, so all action buttons get the same
     * width.
     */
    private JPanel actionsPanel = new JPanel(new GridLayout(1, 0, 5, 0));
    private JButton markBut = new JButton();
    private JButton unmarkBut = new JButton();
    private JButton rerunMarkedBut = new JButton();
    private JButton runBut = new JButton();
    private JButton finishBut = new JButton();

    public RecoveryFormPanel()
    {
        try
        {
            // A failure while building is shown as an error dialog rather than thrown, so the
            // caller still gets a panel, possibly only partly built.
            jbInit();
        }
        catch (Exception ex)
        {
            DialogException dlge = new DialogException(msg.get(179, msg.get(382)), ex, 179);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
    }

    /**
     * Opens the recovery form, or brings the open one to the front.
     */
    public static void showRecoveryForm()
    {
        // Only one form is kept open; a second request restores the existing frame from minimized
        // and raises it.
        if (recoveryFrame != null)
        {
            recoveryFrame.setState(Frame.NORMAL);
            recoveryFrame.toFront();
            return;
        }
        RecoveryFormPanel inputPanel = new RecoveryFormPanel();
        BasePanel basePanel = new BasePanel(inputPanel);
        // The Close button reports CLOSE_CMD to this panel, and actionPerformed turns that into
        // cancel.
        JButton closeBut = basePanel.addButton(msg.get(172), BasePanel.BUTTON_LOCATION_RIGHT, inputPanel);
        closeBut.setActionCommand(CLOSE_CMD);
        recoveryFrame = new MonitorBaseFrame(msg.get(382), basePanel, "upa_16.png");
        recoveryFrame.setIconImage(ApmMain.default_image.getImage());
        // The frame becomes the close notifier so that cancel can dispose it.
        inputPanel.closeNotifier = recoveryFrame;
        WindowUtil.centerWindow(recoveryFrame);
        // Filters are loaded before the frame is shown, so the form opens with the combo filled
        // and the last-used filter selected.
        inputPanel.loadFilters();
        recoveryFrame.setVisible(true);
    }

    void jbInit() throws Exception
    {
        // Four titled sections are stacked in grid rows 0 to 3. Only the grid row has a vertical
        // weight of 1.0, so it alone takes any extra height.
        setLayout(new GridBagLayout());
        TitledBorder filterBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            msg.get(359), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
        TitledBorder stepInstsBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            msg.get(385), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
        TitledBorder stepInfoBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            msg.get(374), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
        TitledBorder actionsBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            msg.get(348), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
        filterPanel.setBorder(filterBorder);
        stepInstsPanel.setBorder(stepInstsBorder);
        stepInfoPanel.setBorder(stepInfoBorder);
        actionsPanel.setBorder(actionsBorder);

        // filter selection
        filterLbl.setText(msg.get(359));
        // The three filter buttons get a null text, so they show only their icon and tooltip.
        initButton(newFilterBut, null, msg.get(367), NEW_FILTER_CMD);
        newFilterBut.setIcon(newFilterIcon);
        initButton(editFilterBut, null, msg.get(350), EDIT_FILTER_CMD);
        editFilterBut.setIcon(editFilterIcon);
        initButton(deleteFilterBut, null, msg.get(349), DELETE_FILTER_CMD);
        deleteFilterBut.setIcon(deleteFilterIcon);
        initButton(listBut, msg.get(362), msg.get(363), LIST_CMD);
        // The package combo narrows the list to the user's package; "all packages" is no
        // restriction.
        packageCombo.addItem(msg.get(170));
        // When the user has a current package, it is added and preselected. Index 0 stays the "all
        // packages" entry, which listCb turns into no package restriction.
        if (ApmMain.monAuthResult.getCurrentPackage() != null)
        {
            packageCombo.addItem(ApmMain.monAuthResult.getCurrentPackage());
            packageCombo.setSelectedIndex(1);
        }
        // Any change in the filter combo refreshes the filter buttons; this also fires while
        // loadFilters clears and refills the combo.
        filterCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateFilterButtons();
            }
        });
        filterPanel.add(filterLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
        filterPanel.add(filterCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        filterPanel.add(newFilterBut, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        filterPanel.add(editFilterBut, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
        filterPanel.add(deleteFilterBut, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 2), 0, 0));
        filterPanel.add(packageCombo, new GridBagConstraints(5, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 2, 2), 0, 0));
        filterPanel.add(listBut, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 10, 2, 5), 0, 0));

        // step instances grid
        stepInstsTable.setModel(sortedTableModel);
        // Multiple selection lets mark and unmark act on many rows at once, while run and finish
        // require exactly one selected row.
        stepInstsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        stepInstsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        stepInstsTable.setPreferredScrollableViewportSize(new Dimension(700, 250));
        stepInstsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Intermediate events during a drag are skipped, so the buttons update once, when
                // the selection settles.
                if (!e.getValueIsAdjusting())
                    selectionChangedCb();
            }
        });
        stepInstsPanel.add(new JScrollPane(stepInstsTable), BorderLayout.CENTER);

        // selected step
        stepNameLbl.setText(msg.get(378));
        stepTypeLbl.setText(msg.get(380));
        // Both info fields are read-only and only echo the single selected row.
        JTextField[] fields = {stepNameTxtField, stepTypeTxtField};
        for (int i = 0; i < fields.length; i++)
        {
            fields[i].setEditable(false);
            fields[i].setBorder(MainFrame.custBorder);
            fields[i].setBackground(MainFrame.odd);
        }
        stepInfoPanel.add(stepNameLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
        stepInfoPanel.add(stepNameTxtField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        stepInfoPanel.add(stepTypeLbl, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 2, 2), 0, 0));
        stepInfoPanel.add(stepTypeTxtField, new GridBagConstraints(3, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 5), 0, 0));

        // actions
        initButton(markBut, msg.get(364), msg.get(365), MARK_CMD);
        initButton(unmarkBut, msg.get(383), msg.get(384), UNMARK_CMD);
        initButton(rerunMarkedBut, msg.get(370), msg.get(371), RERUN_MARKED_CMD);
        initButton(runBut, msg.get(372), msg.get(373), RUN_CMD);
        initButton(finishBut, msg.get(360), msg.get(361), FINISH_CMD);
        actionsPanel.add(markBut);
        actionsPanel.add(unmarkBut);
        actionsPanel.add(rerunMarkedBut);
        actionsPanel.add(runBut);
        actionsPanel.add(finishBut);
        // A left-aligned FlowLayout wraps the actions panel so the buttons keep their preferred
        // width instead of stretching across the whole row.
        JPanel actionsRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        actionsRow.add(actionsPanel);

        add(filterPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5), 0, 0));
        add(stepInstsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));
        add(stepInfoPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
        add(actionsRow, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), 0, 0));
        // Sets the initial state: with no rows and an empty combo, only rerun-marked (for an
        // admin) can be enabled.
        selectionChangedCb();
        updateFilterButtons();
    }

    private void initButton(JButton but, String text, String toolTip, String cmd)
    {
        // A null text keeps an existing text or icon-only look; every button reports to this
        // panel's actionPerformed.
        if (text != null)
            but.setText(text);
        but.setToolTipText(toolTip);
        but.setMargin(new Insets(2, 5, 2, 5));
        but.setActionCommand(cmd);
        but.addActionListener(this);
    }

    /**
     * Fills the filter combo: the predefined recovery filters, then the user's private filters
     * and the shared ones. The filter chosen last time (kept in the user preferences) is
     * selected again.
     */
    void loadFilters()
    {
        // The saved name is read first, because clearing and refilling the combo changes its
        // selection.
        String selName = ApmMain.prefs.getString(MonitorPrefSection.USR_PREF_RECOVERY_FILTER, null);
        filterCombo.removeAllItems();
        try
        {
            // Predefined filters are loaded in their own try block, so if they fail the error is
            // shown and the user's filters still load.
            MonitorSqlFilter[] predefined = Filters.getPredefinedFiltersForRecoveryForm();
            for (int i = 0; i < predefined.length; i++)
                filterCombo.addItem(predefined[i]);
        }
        catch (Exception e)
        {
            DialogException dlge = new DialogException(msg.get(352), e, 352);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
        try
        {
            WindowUtil.startWaitCursor(this);
            // Only entries 0 (private filters) and 2 (shared filters) of the returned list are
            // used here; each is expected to be a MonitorSqlFilter array.
            List allFilters = DialogHelper.getStepInstRecoveryGridFilters(ApmMain.monAuthResult.getUserName());
            // private filters first, then every shared filter the user may run
            MonitorSqlFilter[] privateFilters = (MonitorSqlFilter[]) allFilters.get(0);
            MonitorSqlFilter[] sharedFilters = (MonitorSqlFilter[]) allFilters.get(2);
            for (int i = 0; i < privateFilters.length; i++)
                filterCombo.addItem(privateFilters[i]);
            for (int i = 0; i < sharedFilters.length; i++)
                filterCombo.addItem(sharedFilters[i]);
        }
        catch (Exception e)
        {
            DialogException dlge = new DialogException(msg.get(122), e, 122);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
        finally
        {
            WindowUtil.stopWaitCursor(this);
        }
        // Matches by toString, the same text savePreferences stores, and the first equal item
        // wins. With no saved name or no match, the combo keeps Swing's default, which is the
        // first item added.
        for (int i = 0; selName != null && i < filterCombo.getItemCount(); i++)
        {
            if (selName.equals(filterCombo.getItemAt(i).toString()))
            {
                filterCombo.setSelectedIndex(i);
                break;
            }
        }
        // Called explicitly because a setSelectedIndex that doesn't change the selection fires no
        // action event.
        updateFilterButtons();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Commands not listed here are ignored.
        String cmd = e.getActionCommand();
        if (LIST_CMD.equals(cmd))
            listCb();
        else if (MARK_CMD.equals(cmd))
            markCb(true);
        else if (UNMARK_CMD.equals(cmd))
            markCb(false);
        else if (RERUN_MARKED_CMD.equals(cmd))
            rerunMarkedCb();
        else if (RUN_CMD.equals(cmd))
            runCb();
        else if (FINISH_CMD.equals(cmd))
            finishCb();
        else if (NEW_FILTER_CMD.equals(cmd))
            editFilterCb(true);
        else if (EDIT_FILTER_CMD.equals(cmd))
            editFilterCb(false);
        else if (DELETE_FILTER_CMD.equals(cmd))
            deleteFilterCb();
        else if (CLOSE_CMD.equals(cmd))
            cancel();
    }

    /**
     * Closing the form keeps the chosen filter for next time.
     */
    public void cancel()
    {
        // The static reference is cleared after disposal, so the next showRecoveryForm builds a
        // fresh form instead of raising a disposed one.
        super.cancel();
        if (closeNotifier != null)
            closeNotifier.winDispose();
        recoveryFrame = null;
    }

    public void savePreferences()
    {
        Object filter = filterCombo.getSelectedItem();
        if (filter != null)
            ApmMain.prefs.setString(MonitorPrefSection.USR_PREF_RECOVERY_FILTER, filter.toString());
    }

    private MonitorSqlFilter getSelectedFilter()
    {
        // The combo holds only MonitorSqlFilter items, so the cast holds; the result is null when
        // the combo is empty.
        return (MonitorSqlFilter) filterCombo.getSelectedItem();
    }

    /**
     * A filter of the user's own may be edited or deleted; the predefined ones only run.
     */
    void updateFilterButtons()
    {
        MonitorSqlFilter filter = getSelectedFilter();
        // A creator of "NO_USER" marks the predefined filters. Edit is allowed for any other
        // creator, but delete only when isEditable accepts the current user, so a filter shared by
        // someone else may be editable yet not deletable.
        boolean isUserFilter = filter != null && !"NO_USER".equals(filter.getCreator());
        editFilterBut.setEnabled(isUserFilter);
        deleteFilterBut.setEnabled(isUserFilter && filter.isEditable(ApmMain.monAuthResult.getUserName()));
        listBut.setEnabled(filter != null);
    }

    /**
     * Runs the selected filter and shows the step instances it finds.
     */
    void listCb()
    {
        MonitorSqlFilter filter = getSelectedFilter();
        if (filter == null)
            return;
        try
        {
            WindowUtil.startWaitCursor(this);
            // Index 0 is "all packages" and becomes a null package. The filter object in the combo
            // is changed in place, so it keeps this package and paging afterwards.
            filter.setPackageName(packageCombo.getSelectedIndex() > 0 ? (String) packageCombo.getSelectedItem() : null);
            filter.setBeginPagingIndex(0);
            // Fetches from index 0 up to the user's maximum grid size; rows beyond that are not
            // listed.
            filter.setEndPagingIndex(ApmMain.userDefinedMaxGridSize);
            stepInstVos = DialogHelper.getRecoveryStepInstsGridVos(filter);
            // A null result is treated as no rows, which keeps stepInstVos non-null for fillTable.
            if (stepInstVos == null)
                stepInstVos = new RecoveryStepInstGridVo[0];
        }
        catch (Exception e)
        {
            // On failure the grid is emptied rather than left showing stale rows.
            stepInstVos = new RecoveryStepInstGridVo[0];
            DialogException dlge = new DialogException(msg.get(353), e, 353);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
        finally
        {
            WindowUtil.stopWaitCursor(this);
        }
        // Runs outside the try block, so the table is refreshed whether or not the query failed.
        fillTable();
    }

    private void fillTable()
    {
        // Each inner array is replaced by getRowData. Row i and its passback both come from
        // stepInstVos[i], so model index and array index stay equal.
        Object[][] data = new Object[stepInstVos.length][colNames.length];
        for (int i = 0; i < stepInstVos.length; i++)
        {
            data[i] = getRowData(stepInstVos[i]);
        }
        simpleModel.fillData(data);
        for (int i = 0; i < stepInstVos.length; i++)
            simpleModel.setRowPassback(i, stepInstVos[i]);
        // Refilling the model can drop the selection, so the step info and button states are
        // recomputed.
        selectionChangedCb();
    }

    private static Object[] getRowData(RecoveryStepInstGridVo vo)
    {
        // The order must match colNames: eight values, with the rerun mark last, because markCb
        // rewrites the column at colNames.length - 1.
        Object[] rowData = { vo.getProcInstObjid(),
                             vo.getProcessName(),
                             vo.getStepInstObjid(),
                             vo.getStepName(),
                             vo.getStepType() == null ? msg.get(195) : vo.getStepType().toString(),
                             vo.getStepInstStatus() == null ? msg.get(195) : vo.getStepInstStatus().toString(),
                             DialogHelper.formatDate(vo.getStepInstStartTime()),
                             vo.isMarkToRerun() ? msg.get(202) : msg.get(181) };
        return rowData;
    }

    /**
     * The value objects of the selected rows, in view order.
     */
    private List getSelectedVos()
    {
        List retVal = new ArrayList();
        // These are view indices, so the value objects are fetched through the sorter, which maps
        // each one to its model row.
        int[] rows = stepInstsTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
        {
            Object vo = sortedTableModel.getRowPassback(rows[i]);
            if (vo != null)
                retVal.add(vo);
        }
        return retVal;
    }

    void selectionChangedCb()
    {
        List selected = getSelectedVos();
        // Admin rights count only when the user is an admin and denyAdmin is off.
        boolean isAdmin = ApmMain.monAuthResult.isAdmin() && !ApmMain.denyAdmin;
        if (selected.size() == 1)
        {
            RecoveryStepInstGridVo vo = (RecoveryStepInstGridVo) selected.get(0);
            stepNameTxtField.setText(vo.getStepName());
            stepTypeTxtField.setText(vo.getStepType() == null ? msg.get(195) : vo.getStepType().toString());
        }
        else
        {
            stepNameTxtField.setText("");
            stepTypeTxtField.setText("");
        }
        markBut.setEnabled(isAdmin && selected.size() > 0);
        unmarkBut.setEnabled(isAdmin && selected.size() > 0);
        runBut.setEnabled(isAdmin && selected.size() == 1);
        finishBut.setEnabled(isAdmin && selected.size() == 1);
        // Rerun-marked does not depend on the selection, because it queries the marked instances
        // itself.
        rerunMarkedBut.setEnabled(isAdmin);
    }

    /**
     * Marks (or unmarks) every selected step instance for rerun and shows the new marks.
     */
    void markCb(boolean mark)
    {
        List selected = getSelectedVos();
        // Declared outside the loop so that the catch block can name the step instance that
        // failed. A failure stops the loop: instances already handled keep their new mark, and
        // later ones are left as they were.
        RecoveryStepInstGridVo vo = null;
        try
        {
            WindowUtil.startWaitCursor(this);
            for (Iterator it = selected.iterator(); it.hasNext(); )
            {
                vo = (RecoveryStepInstGridVo) it.next();
                if (mark)
                    DialogHelper.markStepInstForRerun(vo.getStepInstObjid());
                else
                    DialogHelper.unmarkStepInstForRerun(vo.getStepInstObjid());
                // The local flag changes only after the server call for that instance has returned
                // without error.
                vo.setMarkToRerun(mark);
            }
        }
        catch (Exception e)
        {
            int code = mark ? 354 : 358;
            DialogException dlge = new DialogException(msg.get(code, vo.getStepInstObjid()), e, code);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
        finally
        {
            WindowUtil.stopWaitCursor(this);
        }
        // The marked column is rewritten in place; the rows keep their order and selection.
        int markedCol = colNames.length - 1;
        // Scans every model row, because the selected value objects were changed in place. For
        // example, if view rows 1 and 3 were marked, their model rows get the new text wherever
        // the sort put them.
        for (int row = 0; row < simpleModel.getRowCount(); row++)
        {
            RecoveryStepInstGridVo rowVo = (RecoveryStepInstGridVo) simpleModel.getRowPassback(row);
            simpleModel.setValueAt(rowVo.isMarkToRerun() ? msg.get(202) : msg.get(181), row, markedCol);
        }
    }

    /**
     * Reruns every step instance marked for rerun, after the user confirms, each in the
     * execution domain of its process instance.
     */
    void rerunMarkedCb()
    {
        // If the user declines, nothing is queried or run.
        if (!DialogHelper.confirmActionToUser(this, msg.get(44), msg.get(43)))
            return;
        try
        {
            WindowUtil.startWaitCursor(this);
            // Uses its own marked-for-rerun filter, independent of both the selection and the
            // combo.
            MonitorSqlFilter markedFilter = Filters.getRecoveryAllMarkedToRerunFilter();
            RecoveryStepInstGridVo[] marked = DialogHelper.getRecoveryStepInstsGridVos(markedFilter);
            // Groups ids by execution domain. For example, marked A and B in domain d1 and C in d2
            // give two calls: [A, B] for d1 and [C] for d2. HashMap iteration fixes no order for
            // the calls.
            Map idsByDomain = new HashMap();
            for (int i = 0; marked != null && i < marked.length; i++)
            {
                List ids = (List) idsByDomain.get(marked[i].getProcInstExecDomain());
                if (ids == null)
                {
                    ids = new ArrayList();
                    idsByDomain.put(marked[i].getProcInstExecDomain(), ids);
                }
                ids.add(marked[i].getStepInstObjid());
            }
            for (Iterator it = idsByDomain.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry entry = (Map.Entry) it.next();
                List ids = (List) entry.getValue();
                // A failure in one domain's call skips every domain not yet run, and the error
                // dialog covers the whole batch.
                DialogHelper.forceRunStepInsts((String[]) ids.toArray(new String[ids.size()]), false,
                                               (String) entry.getKey());
            }
        }
        catch (Exception e)
        {
            DialogException dlge = new DialogException(msg.get(357), e, 357);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
        finally
        {
            WindowUtil.stopWaitCursor(this);
        }
        // Lists again with the combo's filter, so the form shows the state after the rerun, even
        // if it failed.
        listCb();
    }

    /**
     * Reruns the selected step instance.
     */
    void runCb()
    {
        List selected = getSelectedVos();
        if (selected.size() != 1)
            return;
        RecoveryStepInstGridVo vo = (RecoveryStepInstGridVo) selected.get(0);
        try
        {
            WindowUtil.startWaitCursor(this);
            // Runs the instance in the execution domain of its process instance.
            DialogHelper.forceRunStepInstById(vo.getStepInstObjid(), null, false, vo.getProcInstExecDomain());
        }
        catch (Exception e)
        {
            DialogException dlge = new DialogException(msg.get(356, vo.getStepInstObjid()), e, 356);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
        finally
        {
            WindowUtil.stopWaitCursor(this);
        }
        // The grid is listed again even after a failure.
        listCb();
    }

    /**
     * Finishes the selected step instance: a service step through the service parameters
     * dialog, where its outputs can be set; any other step with no outputs.
     */
    void finishCb()
    {
        List selected = getSelectedVos();
        if (selected.size() != 1)
            return;
        RecoveryStepInstGridVo vo = (RecoveryStepInstGridVo) selected.get(0);
        Frame frame = (Frame) WindowUtil.getWindow(this);
        // Compares by identity with StepType.serviceCN; only that type goes through the parameters
        // dialog, which carries the finish command.
        if (vo.getStepType() == StepType.serviceCN)
        {
            try
            {
                ServiceParamsPanel.createDialog(frame, vo.getStepInstObjid(), null, vo.getStepName(), null,
                    vo.getProcInstExecDomain(), null, msg.get(399) + ": ", true,
                    ServiceParamsPanel.FINISH_STEP_INST_CMD, false);
            }
            catch (Exception e)
            {
                DialogException dlge = new DialogException(msg.get(355), e, 355);
                ErrorPanel.createErrorDialog(frame, dlge);
            }
        }
        else
        {
            try
            {
                WindowUtil.startWaitCursor(this);
                // Any other step type is finished with an empty output map.
                DialogHelper.forceFinishStepInstById(vo.getStepInstObjid(), null, Collections.EMPTY_MAP, true,
                                                     vo.getProcInstExecDomain());
            }
            catch (Exception e)
            {
                DialogException dlge = new DialogException(msg.get(351, vo.getStepInstObjid()), e, 351);
                ErrorPanel.createErrorDialog(frame, dlge);
            }
            finally
            {
                WindowUtil.stopWaitCursor(this);
            }
        }
        // Lists again once the dialog call or the direct finish has returned.
        listCb();
    }

    /**
     * Opens the filter builder on a new filter or on the selected one, and lists the filters
     * again afterwards with the saved one selected.
     */
    void editFilterCb(boolean isNew)
    {
        MonitorSqlFilter filter = getSelectedFilter();
        // A new filter ignores the selection; editing requires one to be selected.
        if (!isNew && filter == null)
            return;
        Frame frame = (Frame) WindowUtil.getWindow(this);
        SqlFilter result = FilterBuilderPanel.createFilterBuilderDialog(frame,
            ApmMain.monAuthResult.getUserName(), DbHelper.stepInstRecoveryGridViewCN,
            isNew ? null : filter.getName(), isNew ? false : filter.isShared());
        // Only a non-null result updates the saved name. loadFilters then reselects it, so a newly
        // saved filter becomes the current one, while a cancelled edit keeps the earlier choice.
        if (result != null)
            ApmMain.prefs.setString(MonitorPrefSection.USR_PREF_RECOVERY_FILTER, result.getName());
        loadFilters();
    }

    /**
     * Deletes the selected filter of the user's own after the user confirms.
     */
    void deleteFilterCb()
    {
        MonitorSqlFilter filter = getSelectedFilter();
        // Only checks that a filter is selected; restricting deletion to the user's own filters is
        // left to the button state set by updateFilterButtons.
        if (filter == null)
            return;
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
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
        finally
        {
            WindowUtil.stopWaitCursor(this);
        }
        // Reloads the combo. If the deleted filter was the saved preference, its name no longer
        // matches, and the first item is selected.
        loadFilters();
    }
}
