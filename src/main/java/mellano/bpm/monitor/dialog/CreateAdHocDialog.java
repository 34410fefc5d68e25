/*
 * Modal dialog that starts an ad hoc step for the control described by an AdHocControlVo. init
 * turns the control's processes and reference steps into name arrays: all processes, the latest
 * version of each base name, and the subsets of those two that have reference steps. jbInit lays
 * out the form and wires listeners so that the check boxes rebuild the process combo, which in
 * turn refreshes the step combo and the focus fields. OK gathers the choices, calls
 * DialogHelper.createAdhoc and keeps the returned path for getPathToBeginStepInst. init must run
 * before jbInit, because the layout code reads the arrays and the bound process that init
 * computes.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.BusinessProcess;
import mellano.bpm.FocusKind;
import mellano.bpm.monitor.valueobject.AdHocControlVo;
import mellano.bpm.monitor.valueobject.BusinessProcessVo;
import mellano.bpm.monitor.valueobject.ReferenceStepVo;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class CreateAdHocDialog extends JDialog {
    static final long serialVersionUID = 1;

    /**
     * Shared source of localized text; the title and every label, check box, border and button
     * text below are looked up from it by number.
     */
    static  DynamicLocalMsg msg = Msg.def;

    private JFrame parentFrame;
    private AdHocControlVo adhocControl;

    /**
     * Full process names as returned by getName, sorted case-insensitively in init.
     */
    private String[] allProcesses;
    /**
     * One full name per base name, the one whose version sorts last; sorted case-insensitively in
     * init.
     */
    private String[] latestProcsses;
    /**
     * Entries of allProcesses that have reference steps, kept in allProcesses order.
     */
    private String[] referenceProcesses;
    /**
     * Entries of latestProcsses that have reference steps, kept in latestProcsses order.
     */
    private String[] latestReferenceProcsses;
    // maps process name (with version) to process vo
    private HashMap process2vo;
    
    // maps process name to reference step names [String]
    private Map refProcess2Steps;

    /**
     * Stays null unless OK led to a successful DialogHelper.createAdhoc call.
     */
    private String[] pathToBeginStepInst;

    JLabel processLabel = new JLabel();
    JLabel stepLabel = new JLabel();
    JLabel iterationItemLabel = new JLabel();
    JLabel focusKindLabel = new JLabel();
    JLabel focusTypeLabel = new JLabel();
    JLabel focusObjidLabel = new JLabel();

    JComboBox processComboBox = new JComboBox();
    JComboBox stepComboBox = new JComboBox();
    JCheckBox showLatestCheckBox = new JCheckBox();
    JCheckBox showReferenceCheckBox = new JCheckBox();
    JCheckBox overrideCheckBox = new JCheckBox();
    JCheckBox makeAvailCheckBox = new JCheckBox();
    JCheckBox closeCheckBox = new JCheckBox();
    JCheckBox useParentFocus = new JCheckBox();
    JTextField iterationItemText = new JTextField();
    JTextField focusKindText = new JTextField();
    JTextField focusTypeText = new JTextField();
    JTextField focusObjidText = new JTextField();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();

    JPanel mainPanel = new JPanel();
    JPanel processBindingPanel = new JPanel();
    JPanel dataBindingPanel = new JPanel();
    JPanel buttonsPanel = new JPanel();


    /**
     * Null means the user picks freely; otherwise the combo shows only this name unless override
     * is ticked. computeLatest may swap a base name for a full name, and init clears it when no
     * known process has that name.
     */
    private String boundProcess;
    private boolean usingLatest;
    private FocusKind parentFocusKind;
    private String parentFocusType;
    private String parentFocusObjId;
    private boolean allowOverride;


    /**
     * init must come before jbInit, and pack before centering, so the window is centred at its
     * final size.
     */
    public CreateAdHocDialog(JFrame frame, AdHocControlVo adhocControl) throws Exception {
        super(frame, msg.get(60), true);
        this.parentFrame = frame;
        this.adhocControl = adhocControl;

        init();
        jbInit();
        pack();
        WindowUtil.centerWindow(this);
        WindowUtil.lockInMinSize(this);
    }


    /**
     * Read by the caller once the modal dialog returns; null after Cancel or a failed creation.
     */
    public String[] getPathToBeginStepInst() {
        return pathToBeginStepInst;
    }


    /**
     * Pairs a full process name with its sortable version so that Collections.sort puts the
     * highest version last. Ordering is plain String comparison of the sortable form, so it
     * matches version order only as far as BusinessProcess.convertToSortableVersion makes it.
     */
    private static class ProcessVersion implements Comparable {

        private String name;
        private String sortableVersion;

        public int compareTo(Object o) {
            ProcessVersion other = (ProcessVersion)o;
            return this.sortableVersion.compareTo(other.sortableVersion);
        }

        private ProcessVersion(String name, String sortableVersion) {
            this.name = name;
            this.sortableVersion = sortableVersion;
        }
    }


    /**
     * Copies the control's settings into fields, then builds the arrays in a fixed order:
     * computeLatest reads allProcesses and may rewrite boundProcess, and computeReferences filters
     * the two arrays already sorted, so the reference arrays come out sorted too.
     */
    private void init() {
        boundProcess = adhocControl.getBoundProcess();
        usingLatest = adhocControl.usingLatest();

        parentFocusObjId = adhocControl.getParentFocusObjid();
        parentFocusKind = adhocControl.getParentFocusKind();
        parentFocusType = adhocControl.getParentFocusType();

        allowOverride = adhocControl.allowOverride();

        computeAll();
        if (allProcesses.length > 1) {
            Arrays.sort(allProcesses, String.CASE_INSENSITIVE_ORDER);
        }

        computeLatest();
        if (latestProcsses.length > 1) {
            Arrays.sort(latestProcsses, String.CASE_INSENSITIVE_ORDER);
        }

        computeReferences();
        
        // This check comes after computeLatest because a base name bound with usingLatest only
        // becomes a full process-map key there. Example: bound "X" with usingLatest false stays
        // "X"; if no process is named exactly "X", the dialog falls back to free choice.
        if (boundProcess != null  && !process2vo.containsKey(boundProcess)) {
            boundProcess = null;
        }
    }


    /**
     * If two value objects share a name, the array keeps both entries but the map keeps only the
     * later object.
     */
    private void computeAll() {
        BusinessProcessVo[] voList = adhocControl.getProcesses();
        allProcesses = new String[voList.length];
        process2vo = new HashMap(voList.length);
        for (int i = 0; i < voList.length; i++) {
            allProcesses[i] = voList[i].getName();
            process2vo.put(allProcesses[i], voList[i]);
        }
    }


    /**
     * Groups full names by base name, using explodeFullName to split each name into the two
     * buffers, then keeps the name whose sortable version sorts last. Example: three names with
     * one base name give a single entry, the highest of the three. The result follows HashMap
     * order, which is why init sorts it afterwards.
     */
    private void computeLatest() {
        Map process2Versions = new HashMap();
        for (int i = 0; i < allProcesses.length; i++) {
            String name = allProcesses[i];
            StringBuffer baseNameBuffer = new StringBuffer();
            StringBuffer versionBuffer = new StringBuffer();
            BusinessProcess.explodeFullName(name, baseNameBuffer, versionBuffer);
            String baseName = baseNameBuffer.toString();
            String version = versionBuffer.toString();
            String sortableVersion = BusinessProcess.convertToSortableVersion(version);
            List versions = (List)process2Versions.get(baseName);
            if (versions == null) {
                versions = new ArrayList();
                process2Versions.put(baseName, versions);
            }
            versions.add(new ProcessVersion(name, sortableVersion));
        }

        // Exactly one slot per distinct base name, so every slot is filled by the loop below.
        this.latestProcsses = new String[process2Versions.size()];
        int i = 0;
        for (Iterator it = process2Versions.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            String baseName = (String)e.getKey();
            List versions = (List)e.getValue();
            if (versions.size() > 1) {
                Collections.sort(versions);
            }
            String latestProcessName = ((ProcessVersion)versions.get(versions.size() - 1)).name;
            latestProcsses[i++] = latestProcessName;
            // A bound base name with usingLatest set is replaced by the latest full name, so it
            // matches the combo entries and the process-map keys.
            if (boundProcess != null && usingLatest && baseName.equals(boundProcess)) {
                boundProcess = latestProcessName;
            }
        }
    }

    /**
     * Groups reference step names under their process name and sorts each group case-insensitively
     * for the step combo. Processes with reference steps but not in allProcesses stay in the map
     * yet appear in neither reference array.
     */
    private void computeReferences() {
        ReferenceStepVo[] referenceSteps = adhocControl.getReferenceSteps();
        
        refProcess2Steps = new HashMap();
        for (int i = 0; i < referenceSteps.length; i++) {
            ReferenceStepVo step = referenceSteps[i];
            String processName = step.getProcessName();
            List stepNames = (List)refProcess2Steps.get(processName);
            if (stepNames == null) {
                stepNames = new ArrayList();
                refProcess2Steps.put(processName, stepNames);
            }
            stepNames.add(step.getName());
        }
        
        for (Iterator it = refProcess2Steps.values().iterator(); it.hasNext(); ) {
            List stepNames = (List)it.next();
            if (stepNames.size() > 1) {
                Collections.sort(stepNames, String.CASE_INSENSITIVE_ORDER);
            }
        }
        
        // Walking the sorted arrays, rather than the map keys, keeps the reference lists in the
        // same order as the unfiltered lists.
        List refList = new ArrayList(refProcess2Steps.size());
        for (int i = 0; i < allProcesses.length; i++) {
            String proc = allProcesses[i];
            if (refProcess2Steps.containsKey(proc)) {
                refList.add(proc);
            }
        }
        this.referenceProcesses = (String[])
            refList.toArray(new String[refList.size()]);
    
        // The list is reused for the latest subset; clearing it keeps the first subset's entries
        // out.
        refList.clear();
        for (int i = 0; i < latestProcsses.length; i++) {
            String proc = latestProcsses[i];
            if (refProcess2Steps.containsKey(proc)) {
                refList.add(proc);
            }
        }
        this.latestReferenceProcsses = (String[])
            refList.toArray(new String[refList.size()]);
    }


    /**
     * Builds the form, sets the initial check box state and wires every listener. Text comes from
     * msg, so no string here is fixed.
     */
    private void jbInit() throws Exception {
        mainPanel.setLayout(new GridBagLayout());
        processBindingPanel.setLayout(new GridBagLayout());
        dataBindingPanel.setLayout(new GridBagLayout());
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        processLabel.setText(msg.get(56));
        stepLabel.setText(msg.get(59));
        iterationItemLabel.setText(msg.get(52));
        focusKindLabel.setText(msg.get(49));
        focusTypeLabel.setText(msg.get(51));
        focusObjidLabel.setText(msg.get(50));
        stepLabel.setText(msg.get(59));

        showLatestCheckBox.setText(msg.get(57));
        showReferenceCheckBox.setText(msg.get(58));
        overrideCheckBox.setText(msg.get(54));
        makeAvailCheckBox.setText(msg.get(53));
        closeCheckBox.setText(msg.get(47));
        useParentFocus.setText(msg.get(61));

        okButton.setText(msg.get(200));
        cancelButton.setText(msg.get(171));

        processBindingPanel.setBorder(new TitledBorder(msg.get(55)));
        dataBindingPanel.setBorder(new TitledBorder(msg.get(48)));

        // With no bound process the dialog opens filtered to latest versions and, when any exist,
        // to processes with reference steps.
        if (boundProcess == null) {
            showLatestCheckBox.setSelected(true);
            if (referenceProcesses.length > 0) {
                showReferenceCheckBox.setSelected(true);
            }
        }
        overrideCheckBox.setSelected(false);
        // Override can only be ticked when a process is bound and the control allows overriding
        // it.
        overrideCheckBox.setEnabled(boundProcess != null && allowOverride);

        // Filled once before the combo listener below exists, which is why updateDataPanel is also
        // called by hand further down.
        updateProcessCombo();

        // Any of the three check boxes rebuilds the process list, and that rebuild also refreshes
        // the step list.
        ActionListener bindingListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateProcessCombo();
            }
        };

        showLatestCheckBox.addActionListener(bindingListener);
        showReferenceCheckBox.addActionListener(bindingListener);
        overrideCheckBox.addActionListener(bindingListener);

        // A new process selection changes both the available reference steps and the focus kind
        // and type shown.
        processComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateStepCombo();
                updateDataPanel();
            }
        });

        // Focus kind and type come from the chosen process and are shown only; the object id is
        // the only focus field the user can type.
        focusKindText.setEditable(false);
        focusTypeText.setEditable(false);
        updateDataPanel();

        // Passing true is sound here, because updateDataPanel enables this box only for focus
        // kinds that take an object id.
        useParentFocus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateFocusObjid(true);
            }
        });

        // Add stuff to panels

        getContentPane().add(mainPanel);

        processBindingPanel.add(processLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        processBindingPanel.add(processComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
        processBindingPanel.add(stepLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        processBindingPanel.add(stepComboBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
        processBindingPanel.add(showLatestCheckBox, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 7, 10, 10), 0, 0));
        processBindingPanel.add(showReferenceCheckBox, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 7, 10, 10), 0, 0));
        processBindingPanel.add(overrideCheckBox, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 7, 10, 10), 0, 0));

        dataBindingPanel.add(focusKindLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        dataBindingPanel.add(focusKindText, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
        dataBindingPanel.add(focusTypeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        dataBindingPanel.add(focusTypeText, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
        dataBindingPanel.add(focusObjidLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        dataBindingPanel.add(focusObjidText, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
        dataBindingPanel.add(useParentFocus, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 7, 10, 10), 0, 0));
        dataBindingPanel.add(iterationItemLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        dataBindingPanel.add(iterationItemText, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));

        buttonsPanel.add(okButton, null);
        buttonsPanel.add(cancelButton, null);

        mainPanel.add(processBindingPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 7, 10, 10), 0, 0));
        mainPanel.add(dataBindingPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 7, 10, 10), 0, 0));
        mainPanel.add(makeAvailCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 7, 10, 10), 0, 0));
        mainPanel.add(closeCheckBox, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 7, 10, 10), 0, 0));

        mainPanel.add(buttonsPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 136, 14, 8), 7, 3));

        // On failure createAdhoc has already shown an error, and the dialog stays open so the user
        // can change the input and retry.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (createAdhoc()) {
                    // If the adhoc step was not created, do not dispose dialog
                    dispose();
                }
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // Pressing Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);

        ClipboardListener.addCopyListeners(this);
    }


    /**
     * With a bound process and no override, the combo holds just that name and the filters are
     * locked. Otherwise the two filter boxes pick one of four arrays: latest with reference gives
     * latestReferenceProcsses, latest alone latestProcsses, reference alone referenceProcesses,
     * and neither allProcesses.
     */
    private void updateProcessCombo() {
        processComboBox.removeAllItems();

        if (boundProcess != null  && !overrideCheckBox.isSelected()) {
            processComboBox.addItem(boundProcess);
            processComboBox.setEnabled(false);
            showLatestCheckBox.setEnabled(false);
            showReferenceCheckBox.setEnabled(false);
        }
        else {
            String[] processNames;
            if (showLatestCheckBox.isSelected()) {
                if (showReferenceCheckBox.isSelected()) {
                    processNames = latestReferenceProcsses;
                }
                else {
                    processNames = latestProcsses;
                }
            }
            else {
                if (showReferenceCheckBox.isSelected()) {
                    processNames = referenceProcesses;
                }
                else {
                    processNames = allProcesses;
                }
            }
            for (int i = 0; i < processNames.length; i++) {
                processComboBox.addItem(processNames[i]);
            }
            // When overriding, the bound process is preselected so the override starts from it.
            if (boundProcess != null) {
                // Have a bound procs, but overriding
                processComboBox.setSelectedItem(boundProcess);
            }
            processComboBox.setEnabled(true);
            showLatestCheckBox.setEnabled(true);
            showReferenceCheckBox.setEnabled(true);
        }
        
        // The step list depends on the selected process, so it is rebuilt after every process
        // rebuild.
        updateStepCombo();
    }

    
    /**
     * Leaves the step combo empty and disabled unless the user is choosing freely and the selected
     * process has reference steps; in that case createAdhoc sends a null step name.
     */
    private void updateStepCombo() {
        stepComboBox.removeAllItems();
        stepComboBox.setEnabled(false);
        
        if (boundProcess == null  || overrideCheckBox.isSelected()) {
            String processName = (String)processComboBox.getSelectedItem();
            if (processName != null) {
                List stepNames = (List)refProcess2Steps.get(processName);
                if (stepNames != null) {
                    for (int i = 0; i < stepNames.size(); i++) {
                        stepComboBox.addItem(stepNames.get(i));
                    }
                    stepComboBox.setEnabled(true);
                }
            }
        }
    }

    
    /**
     * Shows the chosen process's focus kind and type and decides whether the parent's focus can be
     * reused. An empty combo gives a null selection, hence the early return. Every combo entry
     * comes from allProcesses or a bound name checked in init, so the map lookup finds a value
     * object.
     */
    private void updateDataPanel() {
        String processName = (String)processComboBox.getSelectedItem();
        if (processName == null) {
            return;
        }

        BusinessProcessVo processVo = (BusinessProcessVo)process2vo.get(processName);

        FocusKind focusKind = processVo.getFocusKind();
        focusKindText.setText(focusKind.toString(Locale.getDefault()));

        String focusType = processVo.getFocusType();
        focusTypeText.setText(focusType);

        boolean hasFocusObjid = false;
        // These two focus kinds take no object id, so the id field ends up disabled and parent
        // focus cannot be offered.
        if (focusKind == FocusKind.rootContextCN || focusKind == FocusKind.noFocusCN) {
            useParentFocus.setSelected(false);
            useParentFocus.setEnabled(false);
        }
        else {
            hasFocusObjid = true;
            // Parent focus is offered, and ticked by default, only when both kind and type match
            // the parent; eq lets two null types count as equal.
            if (parentFocusKind == focusKind && eq(parentFocusType, focusType)) {
                useParentFocus.setSelected(true);
                useParentFocus.setEnabled(true);
            }
            else {
                useParentFocus.setSelected(false);
                useParentFocus.setEnabled(false);
            }
        }
        updateFocusObjid(hasFocusObjid);
    }


    /**
     * With parent focus ticked the field shows the parent's object id, or empty if it is null, and
     * is locked. Otherwise it is cleared and editable only when the process takes an object id.
     */
    private void updateFocusObjid(boolean hasFocusObjid) {
        if (useParentFocus.isSelected()) {
            focusObjidText.setText(parentFocusObjId != null ? parentFocusObjId : "");
            focusObjidText.setEnabled(false);
        }
        else {
            focusObjidText.setText("");
            focusObjidText.setEnabled(hasFocusObjid);
        }
    }


    /**
     * Process and step names stay null when a bound process is used without override. The wait
     * cursor is reset in finally on success and on failure, and returning false keeps the dialog
     * open after the error dialog.
     */
    private boolean createAdhoc() {
        String processName = null;
        String stepName = null;
        if (boundProcess == null || overrideCheckBox.isSelected()) {
            processName = (String)processComboBox.getSelectedItem();
            stepName = (String)stepComboBox.getSelectedItem();
        }
        boolean makeAvail = makeAvailCheckBox.isSelected();
        boolean closeAdhoc = closeCheckBox.isSelected();
        String focusString = getFocusString();
        String iterationItem = getIterationItem();
        try {
            WindowUtil.startWaitCursor(parentFrame);
            pathToBeginStepInst = DialogHelper.createAdhoc(adhocControl.getObjid(),
            		processName, stepName, focusString, 
                	iterationItem, makeAvail, closeAdhoc);
            return true;
        }
        catch (Exception e) {
            ErrorPanel.createErrorDialog(parentFrame, e.getLocalizedMessage(), e);
            return false;
        }
        finally {
            WindowUtil.stopWaitCursor(parentFrame);
        }
    }


    /**
     * Builds the focus string from the chosen process's kind and type and the typed object id.
     * Example: type "T" and id "42" give "C:T:42" for crmSchemaCN and "J::T:42" for jdbcCN. Any
     * other kind, or an empty id, gives null.
     */
    private String getFocusString() {
        String ret = null;
        String focusObjid = focusObjidText.getText();
        if (focusObjid != null && focusObjid.length() > 0) {
            String processName = (String)processComboBox.getSelectedItem();
            BusinessProcessVo processVo = (BusinessProcessVo)process2vo.get(processName);
            FocusKind focusKind = processVo.getFocusKind();
            String focusType = processVo.getFocusType();
            if (focusKind == FocusKind.crmSchemaCN) {
                ret = "C:" + focusType + ":" + focusObjid;
            }
            else if (focusKind == FocusKind.jdbcCN) {
                ret = "J::" + focusType + ":" + focusObjid;
            }
        }
        return ret;
    }
    
    
    /**
     * An empty field is sent as null, not as an empty string.
     */
    private String getIterationItem() {
        String item = iterationItemText.getText();
        if (item == null || item.length() == 0) {
            return null;
        }
        else {
            return item;
        }
    }


    /**
     * False only when no process is bound and the control lists no processes, as then the combo
     * would be empty.
     */
    public boolean canCreateAdhoc() {
        return boundProcess != null  || allProcesses.length > 0;
    }

    /**
     * Null-safe equality: two nulls are equal, and one null against a non-null is not.
     */
    private boolean eq(String s1, String s2) {
        return s1 == null && s2 == null || s1 != null && s1.equals(s2);
    }
}
