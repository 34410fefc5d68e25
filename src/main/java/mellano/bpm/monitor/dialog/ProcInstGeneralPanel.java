/*
 * Builds a read-only Swing panel in three titled sections (general details, times, run-time data)
 * and fills it from a process details value object. The constructor lays out the components once
 * through jbInit and then calls populatePanel, which can be called again later to refill the same
 * components. populatePanel also stores the value object in processDetailsVo, and the two View
 * button handlers read it back from there. For an instance, the Variables and CDO buttons fetch
 * text from the server through DialogHelper and show it in a LargeTextDlg. For a definition or
 * null, the data section is hidden and its buttons are disabled. Failures in setup and in fetching
 * are reported in error dialogs, not thrown.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.valueobject.ProcInstDetailsVo;
import mellano.bpm.monitor.valueobject.ProcessDetailsVo;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This panel displays the General details of a process instance, or of a process definition when
 * the tree node is a design node. Variables and CDO of an instance are fetched from the server
 * only when their View button is pressed.
 */
public class ProcInstGeneralPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Every label, border title and placeholder text on this panel is looked up from this message
     * source by numeric key, so wording changes belong there.
     */
    private static final DynamicLocalMsg msg = Msg.def;

    /**
     * The last value object given to populatePanel, or null before that and after
     * populatePanel(null); viewContextText reads it, so the buttons act on whatever node is
     * currently shown.
     */
    private ProcessDetailsVo processDetailsVo = null;

    /**
     * Three sub-panels, each with its own GridBagLayout and titled border, which jbInit stacks
     * vertically.
     */
    private JPanel mainPanel = new JPanel(new GridBagLayout());
    private JPanel timePanel = new JPanel(new GridBagLayout());
    private JPanel dataPanel = new JPanel(new GridBagLayout());
    private TitledBorder generalBorder = null;
    private TitledBorder timeBorder = null;
    private TitledBorder dataBorder = null;

    private JLabel nameLbl = new JLabel();
    private JTextField nameTxtField = new JTextField();
    private JLabel objidLbl = new JLabel();
    private JTextField objidTxtField = new JTextField();
    private JLabel versionLbl = new JLabel();
    private JTextField versionTxtField = new JTextField();
    private JLabel packageLbl = new JLabel();
    private JTextField packageTxtField = new JTextField();
    private JLabel statusLbl = new JLabel();
    private JTextField statusTxtField = new JTextField();
    private JLabel rootStatusLbl = new JLabel();
    private JTextField rootStatusTxtField = new JTextField();
    private JLabel categoryLbl = new JLabel();
    private JTextField categoryTxtField = new JTextField();
    private JLabel assigneeLbl = new JLabel();
    private JTextField assigneeTxtField = new JTextField();
    private JLabel focusLbl = new JLabel();
    private JTextField focusTxtField = new JTextField();
    private JLabel execDomainLbl = new JLabel();
    private JTextField execDomainTxtField = new JTextField();
    private JLabel transientLbl = new JLabel();
    private JTextField transientTxtField = new JTextField();
    private JLabel createdByLbl = new JLabel();
    private JTextField createdByTxtField = new JTextField();
    private JLabel calledByLbl = new JLabel();
    private JTextField calledByTxtField = new JTextField();
    private JLabel descLbl = new JLabel();
    private JTextArea descTxtArea = new JTextArea();
    /**
     * Wraps descTxtArea; jbInit gives it a preferred size of 100 by 50 so a long description
     * scrolls instead of enlarging the panel.
     */
    private JScrollPane descScrollPane = new JScrollPane();

    private JLabel creationLbl = new JLabel();
    private JTextField creationTxtField = new JTextField();
    private JLabel activationLbl = new JLabel();
    private JTextField activationTxtField = new JTextField();
    private JLabel completionLbl = new JLabel();
    private JTextField completionTxtField = new JTextField();
    private JLabel durationLbl = new JLabel();
    private JTextField durationTxtField = new JTextField();

    private JLabel varLbl = new JLabel();
    /**
     * varViewBut and cdoViewBut get the same button text; only the label beside each tells them
     * apart, and populatePanel decides whether they are enabled.
     */
    private JButton varViewBut = new JButton();
    private JLabel cdoLbl = new JLabel();
    private JButton cdoViewBut = new JButton();

    /**
     * Errors during setup are shown in an error dialog rather than thrown, so the caller always
     * gets a panel back. A null value object gives an empty panel.
     */
    public ProcInstGeneralPanel(ProcessDetailsVo vo) {
        try {
            // jbInit must come first, because populatePanel only sets text and enabled state on
            // components that jbInit has already placed; if jbInit throws, populatePanel is
            // skipped.
            jbInit();
            populatePanel(vo);
        } catch (Exception ex) {
            // Key 179 serves both as the message text, built with the text of key 302 as its
            // argument, and as the exception's code.
            DialogException dlge = new DialogException(msg.get(179, msg.get(302)), ex, 179);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
    }

    /**
     * Sets the texts, styles the value fields, builds the borders, places every component and
     * wires the buttons; it should run once per instance, since a second call would register each
     * button listener again.
     */
    void jbInit() throws Exception {
        nameLbl.setText(msg.get(299));
        objidLbl.setText(msg.get(300));
        versionLbl.setText(msg.get(308));
        packageLbl.setText(msg.get(301));
        statusLbl.setText(msg.get(305));
        rootStatusLbl.setText(msg.get(303));
        categoryLbl.setText(msg.get(288));
        assigneeLbl.setText(msg.get(286));
        focusLbl.setText(msg.get(297));
        execDomainLbl.setText(msg.get(296));
        transientLbl.setText(msg.get(306));
        createdByLbl.setText(msg.get(291));
        calledByLbl.setText(msg.get(287));
        descLbl.setText(msg.get(293));
        creationLbl.setText(msg.get(292));
        activationLbl.setText(msg.get(285));
        completionLbl.setText(msg.get(290));
        durationLbl.setText(msg.get(295));
        varLbl.setText(msg.get(307));
        cdoLbl.setText(msg.get(289));
        varViewBut.setText(msg.get(309));
        cdoViewBut.setText(msg.get(309));

        // These are the same seventeen fields that populatePanel blanks for a null value object,
        // so a field added to the panel must be added to both arrays.
        JTextField[] fields = {nameTxtField, objidTxtField, versionTxtField, packageTxtField,
            statusTxtField, rootStatusTxtField, categoryTxtField, assigneeTxtField, focusTxtField,
            execDomainTxtField, transientTxtField, createdByTxtField, calledByTxtField,
            creationTxtField, activationTxtField, completionTxtField, durationTxtField};
        for (int i = 0; i < fields.length; i++) {
            // Read-only, with MainFrame's shared background and border, so the values read as a
            // display rather than as inputs.
            fields[i].setEditable(false);
            fields[i].setBackground(MainFrame.odd);
            fields[i].setBorder(MainFrame.custBorder);
        }
        descTxtArea.setEditable(false);
        descTxtArea.setFont(ApmMain.textAreaFont);
        descTxtArea.setBackground(MainFrame.odd);
        descTxtArea.setBorder(MainFrame.custBorder);
        // Only the horizontal policy is set here; the vertical scroll bar keeps the JScrollPane
        // default.
        descScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        descScrollPane.setPreferredSize(new Dimension(100, 50));
        // Adding the text area to the viewport makes it the scrolled view of descScrollPane.
        descScrollPane.getViewport().add(descTxtArea, null);

        generalBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            msg.get(298), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
            ApmMain.labelsFont);
        timeBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            msg.get(294), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
            ApmMain.labelsFont);
        dataBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            msg.get(304), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
            ApmMain.labelsFont);
        mainPanel.setBorder(generalBorder);
        timePanel.setBorder(timeBorder);
        dataPanel.setBorder(dataBorder);

        // general details: two label/value pairs per row
        addPair(mainPanel, nameLbl, nameTxtField, 0, 0);
        addPair(mainPanel, objidLbl, objidTxtField, 2, 0);
        addPair(mainPanel, versionLbl, versionTxtField, 0, 1);
        addPair(mainPanel, packageLbl, packageTxtField, 2, 1);
        addPair(mainPanel, statusLbl, statusTxtField, 0, 2);
        addPair(mainPanel, rootStatusLbl, rootStatusTxtField, 2, 2);
        addPair(mainPanel, categoryLbl, categoryTxtField, 0, 3);
        addPair(mainPanel, assigneeLbl, assigneeTxtField, 2, 3);
        addPair(mainPanel, execDomainLbl, execDomainTxtField, 0, 4);
        addPair(mainPanel, transientLbl, transientTxtField, 2, 4);
        addPair(mainPanel, createdByLbl, createdByTxtField, 0, 5);
        addPair(mainPanel, calledByLbl, calledByTxtField, 2, 5);
        // Focus and description span columns 1 to 3 (gridwidth 3), so they take the full width
        // beneath the two-pair rows built by addPair.
        mainPanel.add(focusLbl, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        mainPanel.add(focusTxtField, new GridBagConstraints(1, 6, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        // The NORTHWEST anchor keeps this label level with the top of the description area when
        // that area grows taller.
        mainPanel.add(descLbl, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        // The only component in mainPanel with weighty 1.0, so any extra height given to the
        // general section goes to the description.
        mainPanel.add(descScrollPane, new GridBagConstraints(1, 7, 3, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        // times
        addPair(timePanel, creationLbl, creationTxtField, 0, 0);
        addPair(timePanel, activationLbl, activationTxtField, 2, 0);
        addPair(timePanel, completionLbl, completionTxtField, 0, 1);
        addPair(timePanel, durationLbl, durationTxtField, 2, 1);

        // run time data
        dataPanel.add(varLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        // The right inset of 10 here and the left inset of 10 on cdoLbl put a gap between the
        // Variables group and the CDO group.
        dataPanel.add(varViewBut, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 10), 0, 0));
        dataPanel.add(cdoLbl, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 2, 2), 0, 0));
        // weightx 1.0 on the last button alone takes up the spare width to its right, which keeps
        // both groups packed to the left.
        dataPanel.add(cdoViewBut, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        // Each listener runs on the Swing event thread and calls the callback there, so the server
        // fetch it starts blocks the UI until it returns.
        varViewBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewVarCb();
            }
        });
        cdoViewBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewCdoCb();
            }
        });

        // mainPanel gets weighty 1.0 and fills both ways, so resizing this panel stretches the
        // general section, while the times and data rows stretch only horizontally.
        setLayout(new GridBagLayout());
        add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(10, 10, 2, 10), 0, 0));
        add(timePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 2, 10), 0, 0));
        add(dataPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 10, 10), 0, 0));
    }

    /**
     * Puts the label at column col with no weight and the field at col + 1 with weightx 1.0 and a
     * horizontal fill; for example col 2, row 1 puts the package label in column 2 and its field
     * in column 3, so calls with col 0 and col 2 give two pairs per row across four columns.
     */
    private static void addPair(JPanel panel, JLabel label, JTextField field, int col, int row) {
        panel.add(label, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        panel.add(field, new GridBagConstraints(col + 1, row, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Fills the panel. A ProcInstDetailsVo shows the instance values; a plain ProcessDetailsVo
     * (a process definition) shows the definition values and the shared "not available" text for
     * everything that belongs to an instance; null blanks the panel.
     */
    public void populatePanel(ProcessDetailsVo vo) {
        // Stored before the null check, so after populatePanel(null) a later View click finds no
        // instance and does nothing.
        processDetailsVo = vo;
        if (vo == null) {
            JTextField[] fields = {nameTxtField, objidTxtField, versionTxtField, packageTxtField,
                statusTxtField, rootStatusTxtField, categoryTxtField, assigneeTxtField, focusTxtField,
                execDomainTxtField, transientTxtField, createdByTxtField, calledByTxtField,
                creationTxtField, activationTxtField, completionTxtField, durationTxtField};
            for (int i = 0; i < fields.length; i++) {
                fields[i].setText("");
            }
            descTxtArea.setText("");
            varViewBut.setEnabled(false);
            cdoViewBut.setEnabled(false);
            dataPanel.setVisible(false);
            return;
        }
        nameTxtField.setText(vo.getName());
        versionTxtField.setText(vo.getVersion());
        packageTxtField.setText(vo.getProcessPackage());
        categoryTxtField.setText(vo.getCategory());
        assigneeTxtField.setText(vo.getAssignee());
        // Set from the definition here first; the instance branch overwrites it with the
        // instance's own execution domain.
        execDomainTxtField.setText(toText(vo.getExecutionDomain()));
        transientTxtField.setText(String.valueOf(vo.isTransient()));
        descTxtArea.setText(vo.getDescription());
        // Moves the caret back to the start, so the scroll pane shows the beginning of the
        // description.
        descTxtArea.setCaretPosition(0);

        // The instanceof test picks the branch: only a ProcInstDetailsVo carries the instance-only
        // values such as objid, status, times and context id.
        if (vo instanceof ProcInstDetailsVo) {
            ProcInstDetailsVo instVo = (ProcInstDetailsVo) vo;
            objidTxtField.setText(instVo.getObjid());
            statusTxtField.setText(toText(instVo.getStatus()));
            rootStatusTxtField.setText(toText(instVo.getRootStatus()));
            focusTxtField.setText(toText(instVo.getFocus()));
            // The instance runs in its own execution domain, which may differ from the
            // definition's.
            execDomainTxtField.setText(toText(instVo.getExecDomain()));
            createdByTxtField.setText(toText(instVo.getCreatedByPackage()));
            calledByTxtField.setText(getCalledByText(instVo));
            creationTxtField.setText(DialogHelper.formatDate(instVo.getCreationTime()));
            activationTxtField.setText(DialogHelper.formatDate(instVo.getActivationTime()));
            completionTxtField.setText(DialogHelper.formatDate(instVo.getCompletionTime()));
            // The duration arrives in seconds, and DialogHelper turns it into display text.
            durationTxtField.setText(DialogHelper.getFormattedDurationString(instVo.getDurationInSec()));
            // Variables and CDO live in the instance's context; CDO only for processes that
            // keep the legacy CDO.
            dataPanel.setVisible(true);
            // Both buttons need a context instance id, and CDO also needs hasLegacyCdo; for
            // example, an id with no legacy CDO enables Variables and leaves CDO disabled.
            varViewBut.setEnabled(instVo.getContextInstObjId() != null);
            cdoViewBut.setEnabled(instVo.getContextInstObjId() != null && instVo.hasLegacyCdo());
        } else {
            // A definition has no instance values, so each instance-only field gets the
            // placeholder from key 195, the same text toText uses for null.
            String na = msg.get(195);
            objidTxtField.setText(na);
            statusTxtField.setText(na);
            rootStatusTxtField.setText(na);
            // For a definition, the focus field shows the definition's focus type instead of an
            // instance focus.
            focusTxtField.setText(toText(vo.getFocusType()));
            createdByTxtField.setText(na);
            calledByTxtField.setText(na);
            creationTxtField.setText(na);
            activationTxtField.setText(na);
            completionTxtField.setText(na);
            durationTxtField.setText(na);
            varViewBut.setEnabled(false);
            cdoViewBut.setEnabled(false);
            dataPanel.setVisible(false);
        }
    }

    /**
     * The calling process instance, followed by its execution domain when the call came from
     * another domain; the "not available" text for a root instance.
     */
    private static String getCalledByText(ProcInstDetailsVo instVo) {
        // With no parent objid the result is the placeholder; with parent "P1" and calling domain
        // "D2" it is "P1 (D2)"; with no calling domain it is just "P1".
        String parent = instVo.getParentObjid();
        if (parent == null) {
            return msg.get(195);
        }
        String callingDomain = instVo.getCallingExecDomain();
        return (callingDomain == null) ? parent : parent + " (" + callingDomain + ")";
    }

    private static String toText(Object value) {
        // Null becomes the placeholder text, so these fields never show the word "null"; any other
        // value shows its toString form.
        return (value == null) ? msg.get(195) : value.toString();
    }

    void viewVarCb() {
        // viewVarCb and viewCdoCb differ only in the flag they pass to viewContextText.
        viewContextText(false);
    }

    void viewCdoCb() {
        viewContextText(true);
    }

    /** Shows the instance's variables, or its CDO, fetched from the server. */
    private void viewContextText(boolean cdo) {
        // Returns without a message when the panel shows a definition or nothing.
        if (!(processDetailsVo instanceof ProcInstDetailsVo)) {
            return;
        }
        ProcInstDetailsVo instVo = (ProcInstDetailsVo) processDetailsVo;
        // The owner frame is looked up once, and both the error dialog and the result dialog use
        // it.
        Frame frame = (Frame) WindowUtil.getWindow(this);
        String text = null;
        try {
            // Starting the wait cursor inside the try means the finally block stops it on every
            // path, including the early return from the catch.
            WindowUtil.startWaitCursor(this);
            // Both fetches are keyed by the context instance id together with the instance's
            // execution domain, and they differ only in the DialogHelper method called.
            text = cdo ? DialogHelper.getCdoByContextInstId(instVo.getContextInstObjId(), instVo.getExecDomain())
                       : DialogHelper.getVarByContextInstId(instVo.getContextInstObjId(), instVo.getExecDomain());
        } catch (Exception e) {
            // The same key serves as message text and as error code: 113 when fetching CDO, 124
            // when fetching variables.
            int m = cdo ? 113 : 124;
            DialogException dlge = new DialogException(msg.get(m), e, m);
            ErrorPanel.createErrorDialog(frame, dlge);
            return;
        } finally {
            WindowUtil.stopWaitCursor(this);
        }
        // The title is the Variables or CDO label followed by the instance name, and a null result
        // is shown as the placeholder text.
        LargeTextDlg dlg = new LargeTextDlg(frame, msg.get(cdo ? 289 : 307) + " - " + instVo.getName(),
                                            (text == null) ? msg.get(195) : text, false);
        // The dialog is centered before it is made visible, so it first appears already in place.
        WindowUtil.centerWindow(dlg);
        dlg.setVisible(true);
    }
}
