/*
 * Shows a modal dialog for editing monitor preferences: maximum grid size, a checkbox preference,
 * the date format, detailed title, server timeout and diagram background colors. The constructor
 * runs jbInit, which fills the widgets from the MonitorPrefSection and from static fields of
 * ApmMain. OK checks both spinners, then writes every value back to the preferences and ApmMain,
 * stores changed colors, refreshes SvgUtil and the legend, saves the preferences to the database,
 * and closes the dialog. Color pickers register in a static list that save or discard empties.
 * displayUserPrefsDlg shows the dialog and compares static before/after grid sizes to report a
 * change.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.MonitorPrefSection;
import mellano.bpm.monitor.MonitorUtil;
import mellano.bpm.monitor.SvgUtil;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * Modal preferences editor; use displayUserPrefsDlg to show it and learn whether the maximum grid
 * size changed.
 */
public class UserPrefsDlg extends JDialog {

    static final long serialVersionUID = 1L;
    /**
     * Message source for every label and error text, looked up by number and shared by all
     * instances.
     */
    static DynamicLocalMsg msg = Msg.def;
    static final String title = msg.get(194);

    /**
     * Read in jbInit, written on OK, and handed to each ColorPicker as the store for its key.
     */
    private MonitorPrefSection prefs = null;

    private JSpinner maxGridSizeSpinner = new JSpinner();

    private JCheckBox gridSizeCheckBox = new JCheckBox();

    private JButton okBut   = new JButton();
    private JButton cancelBut = new JButton();

    private TitledBorder gridSizePrefsBorder = null;

    /**
     * Kept as a field so OK can read the committed grid size from the model rather than the editor
     * text.
     */
    private SpinnerNumberModel spinnerModel = null;

    private JCheckBox detailedTitleCheckBox = new JCheckBox();
    /**
     * Value of the detailed-title preference when the dialog opened; OK compares against it so the
     * title is rebuilt only on a real change.
     */
    private boolean detailedTitleValue;

    private JSpinner timeoutSpinner = new JSpinner();

    private JRadioButton useSystemDefault = new JRadioButton();

    private JRadioButton useCustomPattern = new JRadioButton();

    private ButtonGroup group = new ButtonGroup();

    private JTextField  customPatternTxtField  = new JTextField();

    /**
     * Lower bound of the grid size spinner; the upper bound comes from the server info at run
     * time.
     */
    static final int MIN_VAL = 2;
    static final int INCR_VAL = 1;
    /**
     * Shared by every instance; both written by jbInit, finalValue again by a successful OK,
     * and read by displayUserPrefsDlg after the modal dialog returns.
     */
    static int initialValue = MIN_VAL, finalValue = MIN_VAL;
    /**
     * Server timeout range is 0 to 3600 (60*60), stepping by 1.
     */
    static final int MIN_SERVER_TIMEOUT_VAL = 0,
                     MAX_SERVER_TIMEOUT_VAL = 60*60;

    //Construct the dialog
    public UserPrefsDlg(Frame frame, String title, boolean modal, MonitorPrefSection prefs) {
        super(frame, title, modal);
        this.prefs = prefs;

        // A failure while building the widgets is shown in an error dialog, and the partly built
        // dialog is still returned to the caller.
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            DialogException dlge = new DialogException(msg.get(179, title), ex, 179);
            ErrorPanel.createErrorDialog(this,dlge);
        }
    }

    /*
    Returns true if grid size changed, otherwise false
     */
    public static boolean displayUserPrefsDlg(Frame parentFrame, String title, MonitorPrefSection prefs) {
        UserPrefsDlg dlg = new UserPrefsDlg((Frame)WindowUtil.getWindow(parentFrame), title, true, prefs);
        WindowUtil.centerWindow(dlg);
        WindowUtil.lockInMinSize(dlg);
        // Blocks here because the dialog is modal, until OK or Cancel calls dispose or the window
        // is closed.
        dlg.setVisible(true);
        // initialValue and finalValue are static and both reset in jbInit; finalValue changes
        // again only on OK. After Cancel or closing the window they are equal, so the result
        // reports "unchanged".
        return initialValue != finalValue;
    }

    //Component initialization
    private void jbInit() throws Exception {
        gridSizeCheckBox.setText(msg.get(416));
        gridSizeCheckBox.setSelected(prefs.getBoolean("USR_PREF_GRID_SIZE_EXCEED_DLG_BOOL_KEY", false));

        // Both statics start equal to the current grid size, so a later comparison shows a change
        // only if OK stores a different value.
        finalValue = initialValue = ApmMain.userDefinedMaxGridSize;

        // SpinnerNumberModel throws IllegalArgumentException if the current size lies outside
        // MIN_VAL..server maximum; the constructor's catch then reports it.
        spinnerModel  = new SpinnerNumberModel(initialValue, MIN_VAL, MonitorUtil.getServerInfo().getMaxGridSize(), INCR_VAL);
        maxGridSizeSpinner.setModel(spinnerModel);

        detailedTitleValue = prefs.getBoolean("USR_PREF_DETAILED_TITLE", true);
        detailedTitleCheckBox.setSelected(detailedTitleValue);
        detailedTitleCheckBox.setText(msg.get(70));

        // Starts from the timeout currently in ApmMain, limited to 0..3600.
        timeoutSpinner.setModel(new SpinnerNumberModel(ApmMain.serverTimeout, MIN_SERVER_TIMEOUT_VAL, MAX_SERVER_TIMEOUT_VAL, 1));

        gridSizePrefsBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg.get(8), 0, 0);
        JPanel gridSizePrefsPanel = new JPanel(new GridBagLayout());
        gridSizePrefsPanel.setBorder(gridSizePrefsBorder);

        JLabel label = new JLabel();
        label.setText(msg.get(235));

        // Label in column 1, spinner in column 2 widened by 30 pixels of internal padding.
        gridSizePrefsPanel.add( label,
                new GridBagConstraints(
                1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 10), 0, 0));
        gridSizePrefsPanel.add( maxGridSizeSpinner,
                new GridBagConstraints(
                2, 1, 1, 1, 0.2, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 10), 30, 0));
        // Empty filler in column 3 with weight 0.8 takes most of the extra width, so label and
        // spinner stay at the left.
        gridSizePrefsPanel.add( new JPanel(),
                new GridBagConstraints(
                3, 1, 1, 1, 0.8, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        //date format
        useSystemDefault.setText(msg.get(470));
        useCustomPattern.setText(msg.get(468));
        group.add(useSystemDefault);
        group.add(useCustomPattern);
        useSystemDefault.addActionListener(new UserPrefsDlg_dateFormat_actionAdapter(this));
        useCustomPattern.addActionListener(new UserPrefsDlg_dateFormat_actionAdapter(this));
        // The field shows the current format even in system-default mode, so switching to custom
        // starts from it.
        customPatternTxtField.setText(DialogHelper.getDateFormat());
        String format = prefs.getString("USR_PREF_DATE_FORMAT_KEY", null);
        // A stored pattern means custom mode; a missing key (null) means the system default.
        boolean useCustom = format != null;
        useSystemDefault.setSelected(!useCustom);
        useCustomPattern.setSelected(useCustom);
        // The field is editable only in custom mode; dateFormat_actionPerformed keeps this in step
        // with the radio buttons.
        customPatternTxtField.setEnabled(useCustom);

        JPanel dateFormatPanel = new JPanel(new BorderLayout(5,5));
        dateFormatPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg.get(66), 0, 0));
        dateFormatPanel.add(useSystemDefault, BorderLayout.NORTH);
        dateFormatPanel.add(useCustomPattern, BorderLayout.WEST);
        dateFormatPanel.add(customPatternTxtField, BorderLayout.CENTER);

        JPanel timeoutPanel = new JPanel();
        timeoutPanel.add(new JLabel(msg.get(462)));
        timeoutPanel.add(timeoutSpinner);
        
        //buttons
        okBut.setText(msg.get(200));
        okBut.addActionListener(new UserPrefsDlg_okBut_actionAdapter(this));
        // Asks for focus on OK before the dialog is visible.
        okBut.requestFocus();
        cancelBut.setSelected(false);
        cancelBut.setText(msg.get(171));
        cancelBut.addActionListener(new UserPrefsDlg_cancelBut_actionAdapter(this));

        // With COMMIT, leaving the field commits valid text but keeps invalid text, so OK's
        // commitEdit still meets it and reports the error.
        JSpinner.NumberEditor editor = (JSpinner.NumberEditor) maxGridSizeSpinner.getEditor();
        editor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT);

        editor = (JSpinner.NumberEditor) timeoutSpinner.getEditor();
        editor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT);

        //The General panel
        JPanel generalPanel = new JPanel(new GridBagLayout());
        generalPanel.add(gridSizePrefsPanel,
                new GridBagConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 0, 10), 0, 0));
        generalPanel.add(dateFormatPanel,
                new GridBagConstraints(
                0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 0, 10), 0, 0));
        generalPanel.add(detailedTitleCheckBox,
                new GridBagConstraints(
                0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 0, 10), 0, 0));
        generalPanel.add(timeoutPanel,
                new GridBagConstraints(
                0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 0, 10), 0, 0));


        //The diagram colors panel
        ColorPicker.discard(); // drop pickers left over from an earlier dialog
        // One column of equal-height cells: step colors above, process colors below.
        JPanel diagramPanel = new JPanel(new GridLayout(0,1, 2, 2));
        JPanel stepColorsPanel = new JPanel(new GridLayout(0,1, 2, 2));
        stepColorsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg.get(270), 0, 0));
        stepColorsPanel.add(new ColorPicker(msg.get(272), prefs, "USR_PREF_STEP_BGC_UNREACHED", SvgUtil.STEP_BACKGROUND_COLOR_FOR_UNREACHED));
        stepColorsPanel.add(new ColorPicker(msg.get(269), prefs, "USR_PREF_STEP_BGC_AVAILABLE", SvgUtil.STEP_BACKGROUND_COLOR_FOR_AVAILABLE));
        stepColorsPanel.add(new ColorPicker(msg.get(273), prefs, "USR_PREF_STEP_BGC_STARTED", SvgUtil.STEP_BACKGROUND_COLOR_FOR_STARTED));
        stepColorsPanel.add(new ColorPicker(msg.get(271), prefs, "USR_PREF_STEP_BGC_FINISHED", SvgUtil.STEP_BACKGROUND_COLOR_FOR_FINISHED));
        JPanel procColorsPanel = new JPanel(new GridLayout(0,1, 2, 2));
        procColorsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msg.get(266), 0, 0));
        procColorsPanel.add(new ColorPicker(msg.get(268), prefs, "USR_PREF_PROC_BGC_UNREACHED", SvgUtil.PROC_BACKGROUND_COLOR_FOR_UNREACHED));
        procColorsPanel.add(new ColorPicker(msg.get(265), prefs, "USR_PREF_PROC_BGC_ACTIVE", SvgUtil.PROC_BACKGROUND_COLOR_FOR_ACTIVE));
        procColorsPanel.add(new ColorPicker(msg.get(267), prefs, "USR_PREF_PROC_BGC_COMPLETE", SvgUtil.PROC_BACKGROUND_COLOR_FOR_COMPLETE));
        diagramPanel.add(stepColorsPanel);
        // Placing the process panel at NORTH of a BorderLayout keeps it at its preferred height
        // instead of stretching it to fill its grid cell.
        JPanel dummy = new JPanel(new BorderLayout());
        dummy.add(procColorsPanel, BorderLayout.NORTH);
        diagramPanel.add(dummy);

        //The tabbedPane
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.add(msg.get(263), generalPanel);
        tabbedPane.add(msg.get(262), diagramPanel);


        //The buttons panel
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.add(okBut, null);
        buttonsPanel.add(cancelBut, null);

        //putting it all together
        JPanel prefPanel = new JPanel(new BorderLayout());
        prefPanel.add(tabbedPane, BorderLayout.CENTER);
        prefPanel.add(buttonsPanel, BorderLayout.SOUTH);
        getContentPane().add(prefPanel);

        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okBut);
        //add clipboard support
        ClipboardListener.addCopyListeners(this);
        // Paste support goes only to the custom date pattern field.
        ClipboardListener.addPasteListener(customPatternTxtField);
    }

    /**
     * Checks both spinners first and returns before writing anything if either fails, then stores
     * every value, colors and finally the database copy.
     */
    void okBut_actionPerformed(ActionEvent e) {
        try {
            // NumberEditor's formatter takes the model's bounds, so text that doesn't parse or
            // lies outside MIN_VAL..server maximum throws ParseException here.
            maxGridSizeSpinner.commitEdit();
        } catch (ParseException ex) {
            DialogHelper.reportMsgToUser(this,
                                         title,
                                         msg.get(212,
                                                 String.valueOf(MIN_VAL),
                                                 String.valueOf(MonitorUtil.getServerInfo().getMaxGridSize())),
                                         JOptionPane.ERROR_MESSAGE);
            // reset the editor to a valid value within the bounds
            ((JSpinner.DefaultEditor) maxGridSizeSpinner.getEditor()).getTextField().setValue(maxGridSizeSpinner.getValue());
            // The dialog stays open with no preference changed, so the user can correct the value.
            return;

        }

        try {
            timeoutSpinner.commitEdit();
        } catch (ParseException ex) {
            DialogHelper.reportMsgToUser(this, title, msg.get(214, String.valueOf(MIN_SERVER_TIMEOUT_VAL), String.valueOf(MAX_SERVER_TIMEOUT_VAL)), JOptionPane.ERROR_MESSAGE);
            // reset the editor to a valid value within the bounds
            ((JSpinner.DefaultEditor) timeoutSpinner.getEditor()).getTextField().setValue(timeoutSpinner.getValue());
            return;
        }

        // Sets the static read by displayUserPrefsDlg; e.g. opened at 5 and committed at 8 makes
        // it report a change.
        finalValue = spinnerModel.getNumber().intValue();
        prefs.setBoolean("USR_PREF_GRID_SIZE_EXCEED_DLG_BOOL_KEY", gridSizeCheckBox.isSelected());
        prefs.setInt("USR_PREF_GRID_SIZE_INT_KEY", finalValue);
        ApmMain.userDefinedMaxGridSize = finalValue;

        boolean newDetailedTitleValue = detailedTitleCheckBox.isSelected();
        // Only a changed value is stored and triggers ApmMain.updateTitle.
        if (newDetailedTitleValue != detailedTitleValue) {
            prefs.setBoolean("USR_PREF_DETAILED_TITLE", newDetailedTitleValue);
            ApmMain.updateTitle();
        }

        // Safe to read after commitEdit succeeded; the value is stored and applied to ApmMain at
        // once.
        int timeout = ((Number)timeoutSpinner.getValue()).intValue();
        prefs.setInt("USR_PREF_SERVER_TIMEOUT", timeout);
        ApmMain.serverTimeout = timeout;

        try {
            // A failure here is shown as an error, but the rest of OK still runs and the dialog
            // still closes.
            if (useCustomPattern.isSelected()) {
                String dateFormat = customPatternTxtField.getText();
                DialogHelper.setDateFormat(dateFormat);
                prefs.setString("USR_PREF_DATE_FORMAT_KEY", dateFormat);
            } else {
                // Passing null returns DialogHelper to the system default, and the key is removed
                // so the next open selects the default radio.
                DialogHelper.setDateFormat(null);
                prefs.remove("USR_PREF_DATE_FORMAT_KEY");
            }
        } catch (Exception e0) {
            DialogException dlge = new DialogException(msg.get(211), e0, 211);
            ErrorPanel.createErrorDialog(this,dlge);
        }

        // Writes only the pickers whose color changed and empties the shared list.
        ColorPicker.save(); // save changes in the color chooser(s)
        // Runs after the colors are written so SvgUtil picks up the new values.
        SvgUtil.initSettings(prefs);
        LegendDialog.updateLegend(); // in case something changed...

        try {
            // The wait cursor covers the database save; finally restores it even when the save
            // fails.
            WindowUtil.startWaitCursor(this);
            DialogHelper.saveUserPrefsToDb(prefs);
        } catch (Exception e1) {
            DialogException dlge = new DialogException(msg.get(128), e1, 128);
            ErrorPanel.createErrorDialog(this,dlge);
        }
        finally {
            WindowUtil.stopWaitCursor(this);
        }

        // Closing ends the blocking setVisible call in displayUserPrefsDlg.
        dispose();
    }

    void cancelBut_actionPerformed(ActionEvent e) {
        // Drops any chosen colors without writing them; finalValue is untouched, so the dialog
        // reports "unchanged".
        ColorPicker.discard();
        dispose();
    }

    void dateFormat_actionPerformed(ActionEvent e) {
        // Both radio buttons share this handler; the field is enabled exactly when the system
        // default is not selected.
        customPatternTxtField.setEnabled(!useSystemDefault.isSelected());
    }

    // helper classes:

    class UserPrefsDlg_okBut_actionAdapter implements ActionListener {
        /**
         * Inner adapter that forwards the OK click to the dialog method; the two adapters below do
         * the same for Cancel and the date radio buttons.
         */
        UserPrefsDlg adaptee;

        UserPrefsDlg_okBut_actionAdapter(UserPrefsDlg adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.okBut_actionPerformed(e);
        }
    }

    class UserPrefsDlg_cancelBut_actionAdapter implements ActionListener {
        UserPrefsDlg adaptee;

        UserPrefsDlg_cancelBut_actionAdapter(UserPrefsDlg adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.cancelBut_actionPerformed(e);
        }
    }

    class UserPrefsDlg_dateFormat_actionAdapter implements ActionListener {
        UserPrefsDlg adaptee;

        UserPrefsDlg_dateFormat_actionAdapter(UserPrefsDlg adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.dateFormat_actionPerformed(e);
        }
    }

    /*
    A color picker component to set the various background colors for
    the BPMonitor diagrams.
     */
    private static class ColorPicker extends JPanel {

        private static final long serialVersionUID = 1L;
        /**
         * Static list shared by all pickers: each constructor appends, and save or discard empties
         * it; jbInit discards first so only the current dialog's pickers remain.
         */
        private static List pickers = new ArrayList();

        private MonitorPrefSection prefs; // user prefs
        private String key; // preference key to save the color under
        private JButton button;
        private ColorIcon icon;
        /**
         * Color when the picker was made; icon.color holds the user's current choice, and save
         * compares the two.
         */
        private Color color;

        public ColorPicker(String label, MonitorPrefSection prefs, String key, String value) {
            super(new BorderLayout());
            this.prefs = prefs;
            this.key = key;
            // Expects a prefix then three comma-separated integers in parentheses; e.g.
            // "fill:rgb(10,20,30)" splits into "fill:rgb", "10", "20", "30".
            StringTokenizer st = new StringTokenizer(value,"(,)");
            st.nextToken(); // "fill:rgb"
            int red = Integer.parseInt(st.nextToken());
            int green = Integer.parseInt(st.nextToken());
            int blue = Integer.parseInt(st.nextToken());
            color = new Color(red, green, blue);
            icon = new ColorIcon(color);
            button = new JButton(icon);
            button.setMargin(new Insets(1, 1, 1, 1));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // showDialog returns null when the chooser is cancelled, leaving the icon
                    // color as it was.
                    Color selectedColor = JColorChooser.showDialog(ColorPicker.this.getParent(), msg.get(264), color);
                    if (selectedColor != null) {
                        // The choice is held only in the icon until ColorPicker.save writes it to
                        // the preferences.
                        icon.color = selectedColor;
                    }
                    button.revalidate();
                }
            });
            add(new JLabel(label), BorderLayout.WEST);
            add(button, BorderLayout.EAST);
            // pickers list will be used when saving changes
            pickers.add(this);
        }

        /*
        Persists all changes in one go.
         */
        private static void save() {
            ColorPicker picker;
            Color c;
            String newValue;
            int n = pickers.size();
            for (int i=0; i<n; i++) {
                picker = (ColorPicker)pickers.get(i);
                // Unchanged colors are skipped, so their keys are not written.
                if (!picker.icon.color.equals(picker.color)) {
                    c =  picker.icon.color;
                    // Written back in the same prefix-and-three-numbers form that the constructor
                    // parses.
                    newValue = "fill:rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
                    picker.prefs.setString(picker.key, newValue);
                }
            }
            pickers.clear();
        }

        /*
        Discards the cached list of color pickers in the UI.
         */
        private static void discard() {
            pickers.clear();
        }

    }

    private static class ColorIcon implements Icon {

        /**
         * Fixed 48x16 swatch size reported to Swing for button layout.
         */
        private static final int width = 48;
        private static final int height = 16;
        private Color color;

        private ColorIcon(Color color) {
            this.color = color;
        }

        public int getIconHeight() {
            return height;
        }

        public int getIconWidth() {
            return width;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            // Fills then outlines the same rounded rectangle with corner arcs of 6 pixels, giving
            // the swatch a black border.
            g.fillRoundRect(x, y, width, height, 6, 6);
            g.setColor(Color.black);
            g.drawRoundRect(x, y, width, height, 6, 6);
        }

    }

}
