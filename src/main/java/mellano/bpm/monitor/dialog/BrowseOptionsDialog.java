/*
 * A modal Swing dialog that edits the browse options of a details window. The constructor reads
 * the stored options from ApmMain.prefs and jbInit presets every control from them. Changing the
 * browse type refills the status list through fillStatusCombo. OK builds a fresh BrowseOptions
 * from the controls, writes it back to the preferences, hands it to the TreePanel and closes the
 * dialog. Cancel closes the dialog without writing anything.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.ProcInstStatus;
import mellano.bpm.StepInstStatus;
import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.BrowseType;
import mellano.bpm.monitor.MonitorUtil;
import mellano.bpm.monitor.valueobject.BrowseTriggeredRootProcInsts;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Edits the browse options of a details window: what the Next and Previous buttons step through
 * (step instances or subprocess instances), compared by which operator with which status, and
 * whether triggered root process instances are included. OK stores the options in the user
 * preferences and restarts the window's browse list with them.
 */
public class BrowseOptionsDialog extends JDialog
{
    static final long serialVersionUID = 1L;
    private static final DynamicLocalMsg msg = Msg.def;

    /** The operators the server accepts for the status comparison. */
    static final String[] OPERATORS = {"<", "<=", "=", "<>", ">", ">="};

    private TreePanel treePanel;
    /**
     * Holds the stored options only to preset the controls; OK builds a new object rather than
     * changing this one.
     */
    private BrowseOptions browseOptions;

    private JPanel mainPanel = new JPanel(new GridBagLayout());
    private JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JLabel browseThroughLbl = new JLabel();
    private JComboBox browseTypeCombo = new JComboBox(BrowseType.getObjects());
    private JComboBox operatorCombo = new JComboBox(OPERATORS);
    /**
     * Starts empty; fillStatusCombo fills it, because the valid statuses depend on the selected
     * browse type.
     */
    private JComboBox statusCombo = new JComboBox();
    private JCheckBox browseTriggeredCheckBox = new JCheckBox();
    private JButton okBut = new JButton();
    private JButton cancelBut = new JButton();

    /**
     * The dialog starts from the options stored in the user preferences, which are the ones the
     * tree panel browses with unless the user changed them here.
     */
    public BrowseOptionsDialog(TreePanel treePanel)
    {
        // The final true makes the dialog modal, so showing it blocks input to the parent frame
        // until it is closed.
        super(treePanel.parentFrame, msg.get(88), true);
        this.treePanel = treePanel;
        browseOptions = new BrowseOptions(ApmMain.prefs);
        // If building the controls fails, the error is shown in an error dialog instead of being
        // thrown, and the constructor still returns.
        try
        {
            jbInit();
            pack();
        }
        catch (Exception ex)
        {
            DialogException dlge = new DialogException(msg.get(179, msg.get(88)), ex, 179);
            ErrorPanel.createErrorDialog(this, dlge);
        }
    }

    private void jbInit() throws Exception
    {
        setIconImage(ApmMain.default_image.getImage());
        browseThroughLbl.setText(msg.get(26));
        browseTriggeredCheckBox.setText(msg.get(27));
        okBut.setText(msg.get(200));
        cancelBut.setText(msg.get(171));

        // One renderer serves both combos, so they show enumeration values the same way.
        DefaultListCellRenderer renderer = new LocalizedEnumRenderer();
        browseTypeCombo.setRenderer(renderer);
        statusCombo.setRenderer(renderer);

        // The controls are preset before any listener is added below. If the type listener were
        // already attached, this call would fire it, refill the statuses with a null selection and
        // replace the stored status with the default.
        browseTypeCombo.setSelectedItem(browseOptions.getBrowseType());
        fillStatusCombo(browseOptions.getBrowseType(), browseOptions.getBrowseStatus());
        operatorCombo.setSelectedItem(browseOptions.getBrowseOperator());
        browseTriggeredCheckBox.setSelected(browseOptions.browseTriggered());
        // The user may choose only when the server allows it; otherwise the box shows the
        // server's fixed choice.
        BrowseTriggeredRootProcInsts serverOption = MonitorUtil.getServerInfo().getBrowseTriggeredRootProcInsts();
        // Only the two allow values enable the box; any other value, null included, leaves it
        // disabled.
        browseTriggeredCheckBox.setEnabled(
            serverOption == BrowseTriggeredRootProcInsts.allowDefaultDisabledCN ||
            serverOption == BrowseTriggeredRootProcInsts.allowDefaultEnabledCN);

        browseTypeCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Step instances and subprocess instances have different statuses.
                fillStatusCombo((BrowseType) browseTypeCombo.getSelectedItem(), null);
            }
        });
        okBut.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okBut_actionPerformed();
            }
        });
        cancelBut.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Nothing is written to the preferences, so the stored options stay as they were.
                setVisible(false);
                dispose();
            }
        });

        mainPanel.add(browseThroughLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
        mainPanel.add(browseTypeCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        mainPanel.add(operatorCombo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        mainPanel.add(statusCombo, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 10), 0, 0));
        mainPanel.add(browseTriggeredCheckBox, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        buttonsPanel.add(okBut);
        buttonsPanel.add(cancelBut);
        mainPanel.add(buttonsPanel, new GridBagConstraints(0, 2, 4, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(mainPanel);
        // Pressing Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(okBut);
        ClipboardListener.addCopyListeners(this);
    }

    /**
     * Lists the statuses of the browse type and selects the given one, or the type's default.
     */
    private void fillStatusCombo(BrowseType browseType, LocalizedEnum selected)
    {
        // Clearing first keeps the two status lists from mixing when the user switches browse
        // type.
        statusCombo.removeAllItems();
        LocalizedEnum[] statuses;
        LocalizedEnum defaultStatus;
        if (browseType == BrowseType.subprocInstsCN)
        {
            statuses = ProcInstStatus.getObjects();
            defaultStatus = BrowseOptions.DEFAULT_PROC_INST_STATUS;
        }
        else
        {
            statuses = StepInstStatus.getObjects();
            defaultStatus = BrowseOptions.DEFAULT_STEP_INST_STATUS;
        }
        for (int i = 0; i < statuses.length; i++)
        {
            statusCombo.addItem(statuses[i]);
        }
        // A null selection picks the type's default. For example, switching to subprocInstsCN
        // passes null from the listener, so DEFAULT_PROC_INST_STATUS is selected.
        statusCombo.setSelectedItem(selected != null ? selected : defaultStatus);
    }

    void okBut_actionPerformed()
    {
        try
        {
            // The operator combo holds the OPERATORS strings and the status combo holds
            // LocalizedEnum values, which is what these casts expect.
            BrowseOptions newOptions = new BrowseOptions((BrowseType) browseTypeCombo.getSelectedItem(),
                (String) operatorCombo.getSelectedItem(), (LocalizedEnum) statusCombo.getSelectedItem(),
                browseTriggeredCheckBox.isSelected());
            // The preferences are written before the tree panel is reset. If either step throws,
            // the catch below reports it and the dialog stays open.
            newOptions.update(ApmMain.prefs);
            treePanel.resetBrowseList(newOptions);
        }
        catch (Exception e)
        {
            DialogException dlge = new DialogException(msg.get(95), e, 95);
            ErrorPanel.createErrorDialog(this, dlge);
            // Returning here skips the close, so the user can change the options and try again, or
            // cancel.
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Shows enumeration values by their text for the default locale.
     */
    static class LocalizedEnumRenderer extends DefaultListCellRenderer
    {
        static final long serialVersionUID = 1L;

        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus)
        {
            // Values that are not LocalizedEnum, such as the operator strings, are passed on
            // unchanged to the default rendering.
            if (value instanceof LocalizedEnum)
                value = ((LocalizedEnum) value).toString(Locale.getDefault());
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }
}
